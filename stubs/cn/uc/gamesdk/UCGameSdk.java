/* Stand-in for UC's game SDK (sign-in and billing, not to be had here): only what GameMethod calls. */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the registered receivers and delivers each event to their @Subscribe methods on the main
 * looper. It never answers paid: pay only creates the order (7) and closes the window (8).
 */
public class UCGameSdk {

	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk SDK = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	private boolean inited;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		check("initSdk", activity, params);
		inited = true;
		postEvent(1);
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check("login", activity, params);
		checkInit();
		postEvent(4, UUID.randomUUID().toString());
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check("logout", activity, params);
		checkInit();
		postEvent(13);
	}

	public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
		check("exit", activity, params);
		postEvent(15, "exit");
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException {
		check("pay", activity, params);
		OrderInfo order = new OrderInfo((String) params.get("cpOrderId"), Float.parseFloat((String) params.get("amount")));
		postEvent(7, order);
		postEvent(8, order);
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check("submitRoleData", activity, params);
		checkInit();
	}

	private void check(String call, Activity activity, SDKParams params) throws AliLackActivityException {
		Log.d(TAG, call + " " + params);
		if (activity == null) {
			throw new AliLackActivityException();
		}
	}

	private void checkInit() throws AliNotInitException {
		if (!inited) {
			throw new AliNotInitException();
		}
	}

	/**
	 * Posts event N to the main looper, where each registered receiver's @Subscribe(event = N)
	 * method gets the data (as many items as it takes).
	 */
	public void postEvent(final int event, final Object... data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe != null && subscribe.event() == event) {
							try {
								method.setAccessible(true);
								method.invoke(receiver, Arrays.copyOf(data, method.getParameterTypes().length));
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					}
				}
			}
		});
	}
}
