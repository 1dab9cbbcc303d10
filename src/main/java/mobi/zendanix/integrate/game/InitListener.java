/*
 * Callbacks for the channel init result: success, or failure with a code.
 */
package mobi.zendanix.integrate.game;

public interface InitListener {

	void onInitSuccess();

	void onInitFailed(int code, String msg);
}
