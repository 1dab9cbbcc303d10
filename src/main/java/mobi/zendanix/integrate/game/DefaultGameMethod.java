/*
 * Base class that a game calls for each channel step. applicationInit loads integrate_config.json
 * into configJson. onCreate records the screen orientation in Constants and hands over to the
 * subclass's setupSdk, and login goes to startLogin. pay posts the order to the config's ORDER_URL
 * on a background thread, then gives the parsed OrderResult, or null on any failure, to the
 * subclass's startPay on the UI thread. applicationInit must run before pay, and each listener
 * must be set before the call that reports to it.
 */
package mobi.zendanix.integrate.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zendanix.integrate.model.OrderResult;

import org.json.JSONObject;

/**
 * The one API that a game calls. Each channel's GameMethod extends it, drives its channel's SDK and
 * reports back through the listeners that the game sets.
 */
public abstract class DefaultGameMethod {

	private static final String TAG = "DefaultGameMethod";

	/** The shared instance, made by the channel's getInstance */
	protected static DefaultGameMethod instance;
	/** integrate_config.json from the assets */
	protected JSONObject configJson = new JSONObject();
	protected Activity currentActivity;

	/**
	 * Set by the game through the setters. This class itself calls only loginListener and
	 * logoutListener; the others are left for the channel subclass to call.
	 */
	protected InitListener initListener;
	protected LoginListener loginListener;
	protected PayListener payListener;
	protected ExitListener exitListener;
	protected LogoutListener logoutListener;

	protected DefaultGameMethod(Context context) {
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setPayListener(PayListener payListener) {
		this.payListener = payListener;
	}

	public void setExitListener(ExitListener exitListener) {
		this.exitListener = exitListener;
	}

	public void setLogoutListener(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	/**
	 * Sent as the channel field of every order request, which the order server requires to be
	 * non-empty.
	 */
	public abstract String getChannelLabel();

	public abstract String getVersion();

	/**
	 * 读取assets中的integrate_config.json
	 */
	public void applicationInit(Context context) {
		try {
			configJson = new JSONObject(read(context.getAssets().open("integrate_config.json")));
		} catch (Exception e) {
			e.printStackTrace();
			log("读取配置失败");
		}
	}

	public void onCreate(Activity activity) {
		// Stored before setupSdk so the channel setup can read it; 2 means landscape, as with
		// Configuration.ORIENTATION_LANDSCAPE.
		Constants.SCREENT_ORIENT = activity.getResources().getConfiguration().orientation;
		setupSdk(activity);
	}

	protected abstract void setupSdk(Activity activity);

	protected void initChannel(Activity activity, String appId) {
		log("initChannel appId=" + appId);
	}

	public void login(Activity activity) {
		startLogin(activity);
	}

	protected void startLogin(Activity activity) {
		log("startLogin");
	}

	/**
	 * 渠道登录成功,通知游戏
	 */
	protected void onChannelLoginSuccess(Activity activity, String appId, String userId, String token, String extension) {
		// Requires a login listener to be set before the channel reports a login.
		loginListener.onLoginSuccess(appId, userId, token, extension);
	}

	public void logout(Activity activity) {
		// The base reports success at once without asking any channel; a subclass can override
		// this.
		logoutListener.onLogoutSuccess();
	}

	/**
	 * 向订单服务器下单(非UI线程),再在UI线程调用startPay;下单失败时传入null
	 */
	public void pay(final Activity activity, final PayInfo payInfo) {
		// The HTTP call runs off the main thread, where Android forbids network I/O.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null if the config lacks ORDER_URL, the connection fails, the server
				// answers an error status, or the answer lacks orderData or sign. Every one of
				// these cases still reaches startPay.
				OrderResult orderResult = null;
				try {
					JSONObject request = new JSONObject();
					request.put("appId", payInfo.getAppId());
					request.put("cpOrderId", payInfo.getCpOrderId());
					request.put("accountId", payInfo.getAccountId());
					// org.json drops a key put with a null value, so a PayInfo with no amount
					// sends no amount field. The order server then answers 400, getInputStream
					// throws, and the order is null.
					request.put("amount", payInfo.getAmount());
					request.put("channel", getChannelLabel());
					HttpURLConnection conn = (HttpURLConnection) new URL(configJson.getString("ORDER_URL")).openConnection();
					// Writing a body makes HttpURLConnection send a POST instead of a GET.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(request.toString().getBytes("UTF-8"));
					out.close();
					JSONObject answer = new JSONObject(read(conn.getInputStream()));
					orderResult = new OrderResult(answer.getString("orderData"), answer.getString("sign"));
				} catch (Exception e) {
					e.printStackTrace();
					log("下单失败");
				}
				final OrderResult order = orderResult;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startPay(activity, payInfo, order);
					}
				});
			}
		}).start();
	}

	/**
	 * orderInfo is null when ordering failed, so implementations must handle null.
	 */
	protected abstract void startPay(Activity activity, PayInfo payInfo, OrderResult orderInfo);

	public abstract void exit(Activity activity);

	protected void beforeExit() {
		log("beforeExit");
	}

	public abstract void saveRoleInfo(Activity activity, RoleInfo roleInfo);

	/**
	 * Lifecycle hooks do nothing here; the game forwards its Activity callbacks so subclasses can
	 * override them.
	 */
	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	protected void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks, closes it and decodes everything as UTF-8;
	 * the whole body is held in memory.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
