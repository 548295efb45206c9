package quanovex.biz.billing;

/**
 * Receives the results of SkuDetailsTask and PurchasesTask, which cast their Context to this type.
 */
public interface BillingCallback {
	
	void onDetailsResult(ProductDetailsList result);
	void onPurchasesResult(PurchaseList result);

}
