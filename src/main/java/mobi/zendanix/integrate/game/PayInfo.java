/*
 * Holds the order fields that the game gives to pay, which sends appId, cpOrderId, accountId and
 * amount to the order server. The amount is text such as "6.00" and is sent unchanged.
 */
package mobi.zendanix.integrate.game;

public class PayInfo {

	private String appId;
	private String cpOrderId;
	private String accountId;
	private String amount;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
