/*
 * Stand-in for the Fortumo billing library's PaymentRequest, which is not served here: what a
 * purchase asks for, built by PaymentRequestBuilder.
 */
package mp;

public final class PaymentRequest {
	final String serviceId;
	final String appSecret;
	final int icon;
	final String displayString;
	final String productName;
	final boolean consumable;

	PaymentRequest(PaymentRequestBuilder builder) {
		serviceId = builder.serviceId;
		appSecret = builder.appSecret;
		icon = builder.icon;
		displayString = builder.displayString;
		productName = builder.productName;
		consumable = builder.consumable;
	}

	public String getProductName() {
		return productName;
	}

	public static class PaymentRequestBuilder {
		String serviceId;
		String appSecret;
		int icon;
		String displayString;
		String productName;
		boolean consumable;

		public void setService(String serviceId, String appSecret) {
			this.serviceId = serviceId;
			this.appSecret = appSecret;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public void setDisplayString(String displayString) {
			this.displayString = displayString;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setConsumable(boolean consumable) {
			this.consumable = consumable;
		}

		public PaymentRequest build() {
			return new PaymentRequest(this);
		}
	}
}
