/*
 * Logout result callbacks: success, or failure with a code and message.
 */
package mobi.zendanix.integrate.game;

public interface LogoutListener {

	void onLogoutSuccess();

	void onLogoutFailed(int code, String msg);
}
