/*
 * Unchecked exception thrown when a product name or payment type matches no known purchase.
 */
package net.welvilio.binglinchengxia.exception;

public class PayTypeException extends RuntimeException{
	
	public PayTypeException()
	{
		
	}
	public String toString() {
		return super.toString() + "paytype \ufffd\ufffd\u0427!";
	}
}
