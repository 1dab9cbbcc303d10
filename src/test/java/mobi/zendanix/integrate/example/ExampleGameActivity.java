/*
 * Example game Activity showing the order in which a game joins the channel layer. onCreate gets
 * the shared GameMethod, loads the config and sets all five listeners, and only then calls
 * game.onCreate, so the init results find listeners in place. The public methods forward login,
 * pay, role saving, logout and exit. Each lifecycle override calls super first and then forwards.
 * Every listener only prints what it receives.
 */
package mobi.zendanix.integrate.example;

import android.app.Activity;
import android.os.Bundle;

import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.ExitListener;
import mobi.zendanix.integrate.game.InitListener;
import mobi.zendanix.integrate.game.LoginListener;
import mobi.zendanix.integrate.game.LogoutListener;
import mobi.zendanix.integrate.game.PayInfo;
import mobi.zendanix.integrate.game.PayListener;
import mobi.zendanix.integrate.game.RoleInfo;
import mobi.zendanix.integrate.game.method.GameMethod;

/** An example game: it joins GameMethod, and each listener prints what it receives. */
public class ExampleGameActivity extends Activity {

	private DefaultGameMethod game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = GameMethod.getInstance(this);
		// Must come before pay, which reads ORDER_URL from the configJson loaded here.
		game.applicationInit(this);
		game.setInitListener(new InitListener() {
			@Override
			public void onInitSuccess() {
				System.out.println("onInitSuccess");
			}

			@Override
			public void onInitFailed(int code, String msg) {
				System.out.println("onInitFailed " + code + " " + msg);
			}
		});
		game.setLoginListener(new LoginListener() {
			@Override
			public void onLoginSuccess(String appId, String userId, String token, String extension) {
				System.out.println("onLoginSuccess appId=" + appId + " token=" + token);
			}

			@Override
			public void onLoginFailed(int code, String msg) {
				System.out.println("onLoginFailed " + code + " " + msg);
			}
		});
		game.setPayListener(new PayListener() {
			@Override
			public void onPaySuccess() {
				System.out.println("onPaySuccess");
			}

			@Override
			public void onPayCancel() {
				System.out.println("onPayCancel");
			}
		});
		game.setLogoutListener(new LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				System.out.println("onLogoutSuccess");
			}

			@Override
			public void onLogoutFailed(int code, String msg) {
				System.out.println("onLogoutFailed " + code + " " + msg);
			}
		});
		game.setExitListener(new ExitListener() {
			@Override
			public void onExit(int code, String msg) {
				System.out.println("onExit " + code + " " + msg);
			}

			@Override
			public void onCancel(int code, String msg) {
				System.out.println("onCancel " + code + " " + msg);
			}
		});
		// Called last because it starts the channel setup, whose events are reported to the
		// listeners set above.
		game.onCreate(this);
	}

	public void login() {
		game.login(this);
	}

	public void pay() {
		PayInfo payInfo = new PayInfo();
		// appId is left unset here; GameMethodTest expects pay to fill it in from the config.
		payInfo.setCpOrderId("order-1");
		payInfo.setAccountId("account-1");
		// The amount goes as text; the order server requires it to be non-empty, and the SDK's pay
		// parses it as a float.
		payInfo.setAmount("6.00");
		game.pay(this, payInfo);
	}

	public void saveRoleInfo() {
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setRoleId("role-1");
		roleInfo.setRoleName("Hero");
		roleInfo.setLevel("12");
		roleInfo.setAreaId("1");
		roleInfo.setArea("Zone 1");
		// Seconds since the epoch: the milliseconds divided by 1000.
		roleInfo.setRoleCreateTime(System.currentTimeMillis() / 1000);
		game.saveRoleInfo(this, roleInfo);
	}

	public void logout() {
		game.logout(this);
	}

	public void exit() {
		game.exit(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		game.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		game.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		game.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		game.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		game.onRestart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		game.onDestroy(this);
	}
}
