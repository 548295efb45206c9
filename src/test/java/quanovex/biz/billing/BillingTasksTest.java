package quanovex.biz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The billing tasks against the Play Store stand-in, as MainActivity starts them (plain Application: the tasks need none of the app's). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTasksTest {

	/** A context that is the tasks' BillingCallback, as MainActivity is. */
	static class Listener extends ContextWrapper implements BillingCallback {
		ProductDetailsList details;
		PurchaseList purchases;
		boolean purchasesDelivered;

		Listener() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void onDetailsResult(ProductDetailsList result) {
			details = result;
		}

		@Override
		public void onPurchasesResult(PurchaseList result) {
			purchases = result;
			purchasesDelivered = true;
		}
	}

	/** Runs both tasks against the store, as onServiceConnected does, and delivers their results. */
	private static Listener query(IInAppBillingService store) throws Exception {
		Listener listener = new Listener();
		IInAppBillingService service = IInAppBillingService.Stub.asInterface(store.asBinder());
		new SkuDetailsTask(service, listener, new ArrayList<>(Collections.singletonList("tictactoe_remove_ads"))).execute().get();
		new PurchasesTask(service, listener).execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		return listener;
	}

	@Test
	public void unpaidStoreDeliversThePriceAndNoPurchases() throws Exception {
		Listener listener = query(new InAppBillingStandIn());
		assertEquals(1, listener.details.size());
		assertEquals("$0.99", listener.details.get(0).getPrice());
		assertTrue(listener.purchases.isEmpty());
	}

	@Test
	public void paidStoreReportsThePurchaseOwned() throws Exception {
		Listener listener = query(new PaidBillingStandIn());
		assertEquals(1, listener.purchases.size());
		assertTrue(listener.purchases.get(0).toString().contains("tictactoe_remove_ads"));
	}

	@Test
	public void nullBundlesFromTheStoreDoNotCrashTheTasks() throws Exception {
		Listener listener = query(new InAppBillingStandIn() {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				return null;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				return null;
			}
		});
		assertTrue(listener.details.isEmpty());
		assertTrue(listener.purchasesDelivered);
		assertNull(listener.purchases);
	}
}
