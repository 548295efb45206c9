/*
 * Queries owned in-app purchases on a background thread through IInAppBillingService. The parsed
 * PurchaseList is then handed to the Context, which must implement BillingCallback. doInBackground
 * runs queryPurchases, and onPostExecute passes the result, possibly null, to deliverResult.
 */
package quanovex.biz.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasesTask extends AsyncTask<Void, Void, PurchaseList>{
	
	private final Context context;
	private final BillingCallback listener;
	private final IInAppBillingService billingService;
	
	/**
	 * The cast to BillingCallback runs before the null check, so a Context that does not implement
	 * it fails with ClassCastException even when billingService is present.
	 */
	public PurchasesTask(IInAppBillingService billingService, Context context) throws Exception{
		this.context = context;
		this.listener = (BillingCallback) context;
		if (billingService == null) throw new Exception("billingService == null");
		this.billingService = billingService;
	}
	
	@Override
	protected PurchaseList doInBackground(Void... params) {
		return queryPurchases(params);
	}
	
	@Override
	protected void onPostExecute(PurchaseList result) {
		deliverResult(result);
	}
	
	/***
	 * Функция возвращает список покупок
	 * @return  - список покупок
	 */
	protected PurchaseList queryPurchases(Void... params){

		PurchaseList result = new PurchaseList();
		
		try {
			// Uses billing API version 3 and type "inapp". The continuation token is null, so only
			// the first page returned is read.
			Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
			// A null bundle becomes a null result, not an empty list, so listeners must handle
			// null.
			if (ownedItems == null){
				result = null;
			} else {
				int response = ownedItems.getInt("RESPONSE_CODE");
				result.setResponseCode(response);
				// A nonzero RESPONSE_CODE yields an empty list that still carries the code, and
				// only code 0 gets parsed entries.
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (ownedSkus != null) {
						for (int i = 0; i < ownedSkus.size(); ++i) {
							result.add(new Purchase(new JSONObject(ownedSkus.get(i))));
						}
					}
				}
			}
		} catch (RemoteException | JSONException e) {
			e.printStackTrace();
			// On a remote or JSON failure any partly filled list is dropped, and the callback
			// receives null.
			result = null;
		}
		
		return result;
	}
	

	/***************************************************************************************
	 * Функция call back. Вызывается по завершении запроса
	 * @param result
	 ***************************************************************************************/
	protected void deliverResult(PurchaseList result)
	{
		// The base AsyncTask.onPostExecute does nothing by default. The listener is then called on
		// the UI thread.
		super.onPostExecute(result);
		
		listener.onPurchasesResult(result);
	}

}
