package quanovex.biz.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import quanovex.biz.billing.PaidBillingStandIn;

/**
 * The remove-ads offer and the ad banner through MainActivity, with the host's part of the start
 * command (AppHost): the Play Store billing bind is answered with a billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBillingTest {

	@Before
	public void setUp() {
		// The billing tasks run inline; their results still go through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static MainActivity start(InAppBillingStandIn store) {
		AppHost.install(store);
		AppHost.newOnlineService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Unpaid: price from the catalogue shown; the tap asks the store, which does not sell; the ad stays. */
	@Test
	public void unpaidStoreShowsThePriceAndKeepsTheAd() {
		AtomicInteger buyRequests = new AtomicInteger();
		MainActivity activity = start(new InAppBillingStandIn() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				buyRequests.incrementAndGet();
				return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
			}
		});
		TextView price = activity.findViewById(R.id.textViewInAppPurchase);
		assertEquals(View.VISIBLE, price.getVisibility());
		assertEquals(activity.getString(R.string.main_activity_in_app_purchase, "$0.99"), price.getText().toString());
		assertNotNull(activity.findViewById(R.id.adView));

		price.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, buyRequests.get());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertNotNull(activity.findViewById(R.id.adView));
	}

	/** Paid: the owned purchase removes the ad view (and the offer). */
	@Test
	public void ownedPurchaseRemovesTheAdView() {
		MainActivity activity = start(new PaidBillingStandIn());
		assertNull(activity.findViewById(R.id.adView));
		assertEquals(View.GONE, activity.findViewById(R.id.textViewInAppPurchase).getVisibility());
	}

	/** Paid: the purchase result is taken only with the developer payload of the buy request. */
	@Test
	public void purchaseResultNeedsTheRequestsDeveloperPayload() {
		PaidBillingStandIn store = new PaidBillingStandIn() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				return new InAppBillingStandIn().getPurchases(apiVersion, packageName, type, continuationToken);
			}
		};
		MainActivity activity = start(store);
		activity.findViewById(R.id.textViewInAppPurchase).performClick();
		assertEquals(2017, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		activity.onActivityResult(2017, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PaidBillingStandIn.purchase(activity.getPackageName(), "forged")));
		assertEquals(activity.getString(R.string.main_activity_in_app_purchase_dev_payload_error), ShadowToast.getTextOfLatestToast());
		assertNotNull(activity.findViewById(R.id.adView));

		activity.onActivityResult(2017, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PaidBillingStandIn.purchase(activity.getPackageName(), store.lastPayload)));
		assertEquals(activity.getString(R.string.main_activity_in_app_purchase_status_ok, activity.getString(R.string.app_name)),
				ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.adView));
	}
}
