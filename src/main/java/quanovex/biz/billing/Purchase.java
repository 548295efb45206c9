package quanovex.biz.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one purchase JSON object into fields. All of them are Strings except autoRenewing, and
 * purchaseTime is also kept as a String. toString returns the 4-space indented JSON.
 */
public class Purchase {
	private String json;
	private boolean autoRenewing;
	private String orderId;
	private String packageName;
	private String productId;
	private String purchaseTime;
	private String purchaseState;
	private String developerPayload;
	private String purchaseToken;
	
	/**
	 * A missing autoRenewing key leaves it false, and other missing keys leave their fields null.
	 * A JSONException prints the trace and stops reading the remaining keys.
	 */
	public Purchase(JSONObject jo){
		try {
			json = jo.toString(4);
			if (jo.has("autoRenewing")) autoRenewing = jo.getBoolean("autoRenewing");
			if (jo.has("orderId")) orderId = jo.getString("orderId");
			if (jo.has("packageName")) packageName = jo.getString("packageName");
			if (jo.has("productId")) productId = jo.getString("productId");
			if (jo.has("purchaseTime")) purchaseTime = jo.getString("purchaseTime");
			if (jo.has("purchaseState")) purchaseState = jo.getString("purchaseState");
			if (jo.has("developerPayload")) developerPayload = jo.getString("developerPayload");
			if (jo.has("purchaseToken")) purchaseToken = jo.getString("purchaseToken");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString(){
		return json;
	}

}
