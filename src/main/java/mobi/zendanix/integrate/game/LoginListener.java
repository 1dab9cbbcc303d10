/*
 * Login result callbacks; success carries appId, userId, token and extension.
 */
package mobi.zendanix.integrate.game;

public interface LoginListener {

	void onLoginSuccess(String appId, String userId, String token, String extension);

	void onLoginFailed(int code, String msg);
}
