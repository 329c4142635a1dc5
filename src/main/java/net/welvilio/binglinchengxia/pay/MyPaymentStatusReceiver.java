/*
 * Relays a payment status broadcast inside the app by renaming the intent's action and resending
 * it through LocalBroadcastManager, so in-app receivers registered for that action get it.
 */
package net.welvilio.binglinchengxia.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import net.brisarex.log.Logger;

public class MyPaymentStatusReceiver extends BroadcastReceiver{
	
	public void onReceive(Context context, Intent intent){

		Logger.logDebug("MyPaymentStatusReceiver");
		// 以本地广播转发支付结果
		intent.setAction("Fortumo-Billing-Result");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
