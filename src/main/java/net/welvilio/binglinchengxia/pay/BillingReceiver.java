/*
 * Receives billing result broadcasts and dispatches each, by its product name, to a diamonds or a
 * map-unlock handler. That handler reports success or failure to the callback held in the listener
 * field, and the intent's billing fields are then written to the debug log. The listener must be
 * set before results arrive, or outcomes are dropped. Routing runs before logging, so an unknown
 * product throws and its details are never logged.
 */
package net.welvilio.binglinchengxia.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import mp.MpUtils;
import net.welvilio.binglinchengxia.exception.PayTypeException;
import net.brisarex.log.Logger;

/**
 * 分发 billing 返回结果
 * 
 * 
 */
public class BillingReceiver extends BroadcastReceiver {


	/**
	 * The activity argument is not kept; only the listener field links this receiver to the game.
	 */
	public BillingReceiver(Activity activity) {
		
	}
	public PurchaseCallback listener;
	void routeByProduct(Intent intent)
	{
		String productName = intent.getStringExtra("product_name");
		// Names are matched exactly and case-sensitively against the ones set in
		// PaymentRequestFactory. Any other name, or a missing one, throws PayTypeException.
		if("Diamonds".equals(productName))
		{
			handleDiamondsResult(intent);
		}else if("MapUnlock".equals(productName))
		{
			handleMapUnlockResult(intent);
		}else{
			throw new PayTypeException();
		}
	}
	void handleDiamondsResult(Intent intent)
	{
		// Only MESSAGE_STATUS_BILLED counts as success; any other status reports failure with an
		// amount of 0.
		int result = intent.getExtras().getInt("billing_status");
		if(result== MpUtils.MESSAGE_STATUS_BILLED)
		{
			// The credit amount arrives as a string extra and is parsed, so "50" yields 50
			// credits.
			int amount = Integer.parseInt(intent.getStringExtra("credit_amount"));
			if(listener!=null) listener.onCreditsResult(true, amount);
		}else{
			if(listener!=null)listener.onCreditsResult(false, 0);
			Logger.logDebug("result = " + result);
		}
	}
	void handleMapUnlockResult(Intent intent)
	{
		int result = intent.getExtras().getInt("billing_status");
		Logger.logDebug("result = " + result);
		// A map unlock carries no amount, and success again means only the billed status.
		if (result == MpUtils.MESSAGE_STATUS_BILLED) {
			Logger.logDebug("地图解锁");
			if(listener!=null)listener.onMapUnlockResult(true);
		} 
		else
		{
			if(listener!=null)listener.onMapUnlockResult(false);
		}
		
	}
	void logBillingDetails(Intent intent)
	{
		Logger.logDebug(" MpUtils.MESSAGE_STATUS_BILLED  = "+MpUtils.MESSAGE_STATUS_BILLED + " MpUtils.MESSAGE_STATUS_FAILED"+MpUtils.MESSAGE_STATUS_FAILED);
		Logger.logDebug(" MpUtils.MESSAGE_STATUS_NOT_SENT  = "+MpUtils.MESSAGE_STATUS_NOT_SENT + " MpUtils.MESSAGE_STATUS_PENDING"+MpUtils.MESSAGE_STATUS_PENDING);
		Logger.logDebug(" MpUtils.MESSAGE_STATUS_USE_ALTERNATIVE_METHOD  = "+MpUtils.MESSAGE_STATUS_USE_ALTERNATIVE_METHOD);
		
		String credit_amount = intent.getStringExtra("credit_amount");
		String credit_name = intent.getStringExtra("credit_name");
		String message_id = intent.getStringExtra("message_id");
		String payment_code = intent.getStringExtra("payment_code");
		String price_amount = intent.getStringExtra("price_amount");
		String price_currency = intent.getStringExtra("price_currency");
		String product_name = intent.getStringExtra("product_name");
		
		String result = String.format("price_amount: %s \n" + 
				"service_id: %s \n" +
				" user_id: %s \n" + 
				"product_name: %s \n" + 
				"price_currency: %s \n" + 
				"message_id: %s \n" + 
				"credit_amount: %s \n"
				+ "credit_name: %s \n" 
				+ "payment_code: %s \n", 
				price_amount,
				intent.getStringExtra("service_id"), 
				intent.getStringExtra("user_id"),
				product_name,
				price_currency,
				message_id, 
				credit_amount, 
				credit_name, payment_code);
		Logger.logDebug("result = " + result);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Logger.logDebug("MybillingReceiver,OnRecevice");
		
		routeByProduct(intent);
		logBillingDetails(intent);
	}

}
