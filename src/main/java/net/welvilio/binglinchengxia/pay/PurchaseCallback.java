/*
 * Receives purchase outcomes from BillingReceiver; the amount is 0 whenever success is false.
 */
package net.welvilio.binglinchengxia.pay;

public interface PurchaseCallback {
	void  onCreditsResult(boolean success,int amount);
	void  onMapUnlockResult(boolean success);
}
