package quanovex.biz.billing;

import java.util.ArrayList;

/**
 * An ArrayList of ProductDetails that also records the RESPONSE_CODE from the query that filled
 * it.
 */
public class ProductDetailsList extends ArrayList<ProductDetails> {
	private int responseCode;
	
	public void setResponseCode(int code){
		responseCode = code;
	}
}
