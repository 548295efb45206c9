/*
 * Stand-in for the Play Store's in-app billing service interface (com.android.vending.billing,
 * API version 3). A stand-in written for this build, not the store's own AIDL interface: it holds
 * only the calls the app makes, and Stub.asInterface hands back a service of the same process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** skusBundle holds "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST" (one JSON per product). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** The answer holds "RESPONSE_CODE" and "INAPP_PURCHASE_DATA_LIST" (one JSON per owned purchase). */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** The answer holds "RESPONSE_CODE" and, when it is 0, the PendingIntent "BUY_INTENT" of the store's buy screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	abstract static class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder of this process; null for a null or a foreign binder. */
		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
