/*
 * Stand-in for AdMob's ad request (com.google.android.gms.ads.AdRequest). A stand-in written for
 * this build: the placeholder AdView shows no real ads, so a request carries nothing and test
 * devices change nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/** The id that stands for any emulator in a list of test devices. */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private AdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
