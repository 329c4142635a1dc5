package net.welvilio.binglinchengxia.pay;

/**
 *  
 *         内购商品类型
 */
public enum PaymentType {
		/**
		 * 购买钻石
		 */
		DiamondPay,
		/**
		 * 地图解锁
		 */
		UnlockMapPay,
		
}
