/*
 * Pay result callbacks: success or cancel, and neither carries any detail.
 */
package mobi.zendanix.integrate.game;

public interface PayListener {

	void onPaySuccess();

	void onPayCancel();
}
