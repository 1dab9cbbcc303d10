/*
 * Callbacks for an exit request: exit confirmed, or exit cancelled.
 */
package mobi.zendanix.integrate.game;

public interface ExitListener {

	void onExit(int code, String msg);

	void onCancel(int code, String msg);
}
