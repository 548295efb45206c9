/*
 * Fetches product details on a background thread through IInAppBillingService for the item ids
 * given to the constructor. It parses each DETAILS_LIST entry into ProductDetails and hands the
 * ProductDetailsList to the Context, which must implement BillingCallback. doInBackground runs
 * queryDetails, and onPostExecute delivers the result.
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

public class SkuDetailsTask extends AsyncTask<Void, Void, ProductDetailsList>{
	
	private final Context context;
	private final BillingCallback listener;
	private final IInAppBillingService billingService;
	private final Bundle requestBundle;
	
	/**
	 * The Context is cast to BillingCallback before billingService is checked, so a wrong Context
	 * type throws ClassCastException first.
	 */
	public SkuDetailsTask(IInAppBillingService billingService, Context context, ArrayList<String> itemIdList) throws Exception{
		this.context = context;
		this.listener = (BillingCallback) context;
		if (billingService == null) throw new Exception("billingService == null");
		this.billingService = billingService;
		
		// The request bundle is built once here under ITEM_ID_LIST, and every query reuses it.
		this.requestBundle = new Bundle();
	    requestBundle.putStringArrayList("ITEM_ID_LIST", itemIdList);
	}
	
	@Override
	protected ProductDetailsList doInBackground(Void... params) {
		return queryDetails(params);
	}
	
	@Override
	protected void onPostExecute(ProductDetailsList result) {
		deliverResult(result);
	}
	
	/***
	 * Функция возвращает список сведений о товарах
	 * @return  - список сведений о товарах
	 */
	protected ProductDetailsList queryDetails(Void... params){

		ProductDetailsList result = new ProductDetailsList();
		
		try {
			// Uses billing API version 3 and type "inapp", the same as PurchasesTask.
			Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", requestBundle);
			int response = skuDetails.getInt("RESPONSE_CODE");
			result.setResponseCode(response);
			// Only RESPONSE_CODE 0 is parsed. For any other code the list stays empty but keeps
			// the code.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				if (responseList != null) {
					for (String thisResponse : responseList) {
						result.add(new ProductDetails(new JSONObject(thisResponse)));
					}
				}
			}
		} catch (RemoteException | JSONException e) {
			// Unlike PurchasesTask, the list is still returned after a failure. It holds whatever
			// entries were parsed before the exception.
			e.printStackTrace();
		}
		
		return result;
	}
	

	/***************************************************************************************
	 * Функция call back. Вызывается по завершении запроса
	 * @param result
	 ***************************************************************************************/
	protected void deliverResult(ProductDetailsList result)
	{
		// The base AsyncTask.onPostExecute does nothing by default. The listener then receives the
		// list on the UI thread.
		super.onPostExecute(result);
		
		listener.onDetailsResult(result);
	}

}
