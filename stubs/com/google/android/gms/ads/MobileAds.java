/*
 * Stand-in for AdMob's start-up call (com.google.android.gms.ads.MobileAds). A stand-in written for
 * this build: the placeholder AdView needs no set-up, so there is nothing to initialise.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationId) {
	}
}
