/*
 * Builds payment requests for the two in-app products, with PaymentType choosing which builder
 * runs. Each builder sets service credentials, the app icon, the app name and a product name.
 * Those product names must match the ones BillingReceiver routes on, since results come back keyed
 * by them.
 */
package net.welvilio.binglinchengxia.pay;

import android.content.Context;

import mp.PaymentRequest;
import mp.PaymentRequest.PaymentRequestBuilder;

import net.welvilio.binglinchengxia.R;
import net.welvilio.binglinchengxia.exception.PayTypeException;

/**
 * 
 *         创建 fortumo  商品类型
 */
public class PaymentRequestFactory {
	
		
		PaymentRequest buildDiamondRequest(Context context )
		{
			final String FORTUMO_A = "YOUR_DIAMONDS_SERVICE_ID";
			final String FORTUMO_B = "YOUR_DIAMONDS_APP_SECRET";
			
			PaymentRequestBuilder prBuilder = new PaymentRequestBuilder();

		    prBuilder.setService(FORTUMO_A,FORTUMO_B);
		    prBuilder.setIcon(R.drawable.icon);
		    prBuilder.setDisplayString(context.getString(R.string.app_name));
		    prBuilder.setProductName("Diamonds");
		    // Diamonds are consumable so they can be bought again, while the map unlock request is
		    // set non-consumable.
		    prBuilder.setConsumable(true);

		    return  prBuilder.build();

		}
		
		public PaymentRequest createRequest(Context context,PaymentType paymentType)
		{
		    PaymentRequest request;
		    // Any type not handled here, including a newly added PaymentType constant, throws
		    // PayTypeException, and a null type throws from the switch itself.
		    switch (paymentType)
		    {
		        case DiamondPay:
		            request = buildDiamondRequest(context);
		            break;

		        case UnlockMapPay:
		            request = buildMapUnlockRequest(context);
		            break;

		        default:
		            throw new PayTypeException();
		    }

		    return request;

		}
		PaymentRequest buildMapUnlockRequest(Context context)
		{
			final String FORTUMO_A = "YOUR_MAP_UNLOCK_SERVICE_ID";
			final String FORTUMO_B = "YOUR_MAP_UNLOCK_APP_SECRET";
			
			PaymentRequestBuilder prBuilder = new PaymentRequestBuilder();

		    prBuilder.setService(FORTUMO_A,FORTUMO_B);
		    prBuilder.setIcon(R.drawable.icon);
		    prBuilder.setDisplayString(context.getString(R.string.app_name));
		    prBuilder.setProductName("MapUnlock");
		    prBuilder.setConsumable(false);

		    return  prBuilder.build();
		}
	
		
}
