package mobi.zendanix.integrate.model;

/**
 * The order server's answer: the order data as JSON text and its sign.
 */
public class OrderResult {

	private String orderData;
	private String sign;

	public OrderResult(String orderData, String sign) {
		this.orderData = orderData;
		this.sign = sign;
	}

	public String getOrderData() {
		return orderData;
	}

	public String getSign() {
		return sign;
	}
}
