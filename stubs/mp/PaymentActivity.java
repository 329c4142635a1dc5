/*
 * Stand-in for the Fortumo billing library's PaymentActivity, which is not served here. No payment
 * service can be reached, so every purchase answers unpaid: makePayment broadcasts a status of
 * MESSAGE_STATUS_FAILED with the request's product name to this app's status receiver.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
	public static final String ACTION_PAYMENT_STATUS = "mp.PAYMENT_STATUS_CHANGED";

	protected void makePayment(PaymentRequest request) {
		Intent status = new Intent(ACTION_PAYMENT_STATUS);
		status.setPackage(getPackageName());
		status.putExtra("billing_status", MpUtils.MESSAGE_STATUS_FAILED);
		status.putExtra("product_name", request.getProductName());
		sendBroadcast(status, MpUtils.broadcastPermission);
	}
}
