/*
 * Tests that BillingReceiver turns billing-status intents into PurchaseCallback calls. Each
 * callback is recorded as a string in results, so one assertion checks both the order and the
 * arguments. Before each test, setUp builds a fresh receiver on a Robolectric activity and
 * replaces its listener with the recorder. One test routes statuses through
 * MyPaymentStatusReceiver and the local broadcast; the others call onReceive directly.
 */
package net.welvilio.binglinchengxia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import mp.MpUtils;
import net.welvilio.binglinchengxia.exception.PayTypeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final List<String> results = new ArrayList<String>();
    private BillingReceiver receiver;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        receiver = new BillingReceiver(Robolectric.buildActivity(Activity.class).get());
        // The listener field is assigned directly, so the recorder replaces whatever listener the
        // constructor set.
        receiver.listener = new PurchaseCallback() {
            public void onCreditsResult(boolean success, int amount) {
                results.add("credits " + success + " " + amount);
            }

            public void onMapUnlockResult(boolean success) {
                results.add("map " + success);
            }
        };
    }

    /**
     * Builds only the product_name and billing_status extras; credit_amount is absent unless a
     * test adds it.
     */
    private Intent status(String product, int billingStatus) {
        Intent intent = new Intent();
        intent.putExtra("product_name", product);
        intent.putExtra("billing_status", billingStatus);
        return intent;
    }

    @Test
    public void statusBroadcastReachesTheCallbackThroughTheLocalBroadcast() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("Fortumo-Billing-Result"));
        Intent paid = status("Diamonds", MpUtils.MESSAGE_STATUS_BILLED);
        // The amount is put as the String "300", yet the expected result shows the int 300, so the
        // string is converted on the way to onCreditsResult.
        paid.putExtra("credit_amount", "300");
        new MyPaymentStatusReceiver().onReceive(context, paid);
        new MyPaymentStatusReceiver().onReceive(context, status("MapUnlock", MpUtils.MESSAGE_STATUS_FAILED));
        // LocalBroadcastManager delivers through a main-thread handler, so without idling the
        // looper results would still be empty here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[credits true 300, map false]", results.toString());
    }

    @Test
    public void failedDiamondsAndBilledMapUnlock() {
        receiver.onReceive(context, status("Diamonds", MpUtils.MESSAGE_STATUS_FAILED));
        receiver.onReceive(context, status("MapUnlock", MpUtils.MESSAGE_STATUS_BILLED));
        // No credit_amount extra was sent, so the failed Diamonds status is expected to report an
        // amount of 0.
        assertEquals("[credits false 0, map true]", results.toString());
    }

    @Test
    public void unknownProductIsRefused() {
        try {
            receiver.onReceive(context, status("Gold", MpUtils.MESSAGE_STATUS_BILLED));
            // Reached only if onReceive returns normally for an unknown product instead of
            // throwing PayTypeException.
            fail();
        } catch (PayTypeException e) {
            // Checks that the exception comes before any callback is invoked.
            assertEquals("[]", results.toString());
        }
    }
}
