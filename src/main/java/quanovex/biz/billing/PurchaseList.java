package quanovex.biz.billing;

import java.util.ArrayList;

/**
 * An ArrayList of Purchase that also records the RESPONSE_CODE from getPurchases.
 */
public class PurchaseList extends ArrayList<Purchase> {
	private int responseCode;
	
	public void setResponseCode(int code){
		responseCode = code;
	}
}
