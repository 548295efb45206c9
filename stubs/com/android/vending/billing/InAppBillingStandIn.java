/*
 * Stand-in for the Play Store's in-app billing service (the binder the store hands to a bind with
 * action com.android.vending.billing.InAppBillingService.BIND). A stand-in written for this build:
 * a catalogue holding the remove-ads product with its price, and no way to pay, so it answers
 * unpaid: nothing is owned and a buy request does not complete. Only a test subclass may answer
 * otherwise.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

	/** Response codes of the billing API. */
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;

	/** One-time products: product id -> its details JSON. */
	private final Map<String, String> catalogue = new LinkedHashMap<>();

	public InAppBillingStandIn() {
		addProduct("tictactoe_remove_ads", "Remove ads", "Removes the ad banner", 990000, "USD");
	}

	private void addProduct(String productId, String title, String description, long priceMicros, String currencyCode) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setCurrency(Currency.getInstance(currencyCode));
		try {
			catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
					.put("price", format.format(priceMicros / 1e6)).put("price_amount_micros", priceMicros)
					.put("price_currency_code", currencyCode).put("title", title)
					.put("description", description).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Lists the details of the asked products that the catalogue holds. */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if ("inapp".equals(type) && ids != null) {
			for (String id : ids) {
				if (catalogue.containsKey(id)) details.add(catalogue.get(id));
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** Nothing is ever bought here, so the list of owned purchases is empty. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		return answer;
	}

	/** No payment can be made here: a known product answers BILLING_UNAVAILABLE, with no buy intent. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", catalogue.containsKey(sku) ? RESULT_BILLING_UNAVAILABLE : RESULT_ITEM_UNAVAILABLE);
		return answer;
	}
}
