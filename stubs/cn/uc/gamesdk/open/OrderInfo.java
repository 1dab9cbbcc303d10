/* Stand-in for UC's game SDK (sign-in and billing, not to be had here): only what GameMethod calls. */
package cn.uc.gamesdk.open;

/** An order made by pay; nothing is ever paid here, so no pay way is set. */
public class OrderInfo {

	private String orderId;
	private float orderAmount;
	private int payWay;
	private String payWayName;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}
}
