package quanovex.biz.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test-only store that answers paid: the remove-ads product is owned, and a buy request gets a buy
 * intent. The developer payload of the last buy request is kept for the purchase result.
 */
public class PaidBillingStandIn extends InAppBillingStandIn {
	public String lastPayload;

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
		answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase(packageName, "payload"));
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		lastPayload = developerPayload;
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** The INAPP_PURCHASE_DATA JSON of an owned remove-ads purchase. */
	public static String purchase(String packageName, String developerPayload) {
		try {
			return new JSONObject().put("orderId", "GPA.1").put("packageName", packageName)
					.put("productId", "tictactoe_remove_ads").put("purchaseTime", 1L).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", "token").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
