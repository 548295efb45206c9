package quanovex.biz.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one product-details JSON object into String fields. It also keeps a 4-space indented copy
 * that toString returns.
 */
public class ProductDetails {
	private String json;
	private String productId;
	private String type;
	private String price;
	private String priceAmountMicros;
	private String priceCurrencyCode;
	private String title;
	private String description;
	
	/**
	 * Each field is set only when its key is present, so absent keys leave it null. On
	 * JSONException the trace is printed, and any fields not yet read stay null.
	 */
	public ProductDetails(JSONObject jo){
		try {
			json = jo.toString(4);
			if (jo.has("productId")) productId = jo.getString("productId");
			if (jo.has("type")) type = jo.getString("type");
			if (jo.has("price")) price = jo.getString("price");
			if (jo.has("price_amount_micros")) priceAmountMicros = jo.getString("price_amount_micros");
			if (jo.has("price_currency_code")) priceCurrencyCode = jo.getString("price_currency_code");
			if (jo.has("title")) title = jo.getString("title");
			if (jo.has("description")) description = jo.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getPrice(){
		return price;
	}
	
	@Override
	public String toString(){
		return json;
	}

}
