/*
 * Connects the aggregation layer's DefaultGameMethod to the UCGameSdk. A single instance reads its
 * app id from configJson in applicationInit and sets up the SDK on the UI thread. Login, logout,
 * pay, exit and role-data calls are then passed on to UCGameSdk.defaultSdk(). SDK results arrive
 * at two subscribed event receivers, which turn each into an integer code and post it to a
 * main-looper Handler; the Handler calls the base class's listeners or runs its own exit and
 * logout paths. applicationInit must run before setupSdk, pay and login, because appId stays 0
 * until then, while currentActivity and sessionId carry state from the calling methods to the
 * Handler.
 */
package mobi.zendanix.integrate.game.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import java.util.HashMap;
import java.util.Map;

import mobi.zendanix.integrate.model.OrderResult;
import mobi.zendanix.integrate.util.StringUtil;
import mobi.zendanix.integrate.game.Constants;
import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.PayInfo;
import mobi.zendanix.integrate.game.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMethod extends DefaultGameMethod {

	/** sdk appId  */
	private static int appId;
	
	/**
	 * Creates the shared instance lazily and keeps it in the inherited instance field; later calls
	 * return that instance and ignore their context argument.
	 */
	public static DefaultGameMethod getInstance(Context context) {
		if (instance == null) {
			instance = new GameMethod(context);
		}
		return instance;
	}

	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		// Every PayInfo gets the SDK app id as a decimal string before the base class handles the
		// payment, e.g. appId 123456 becomes "123456".
		payInfo.setAppId(appId + "");
		super.pay(activity, payInfo);
	}
	
	@Override
	public String getChannelLabel() {
		return "uc";
	}

	@Override
	public String getVersion() {
		return "7.1.3";
	}

	@Override
	public void applicationInit(Context context) {
		super.applicationInit(context);
		try {
			// A missing or non-integer APP_ID only prints the stack trace, so appId keeps its
			// previous value, which is 0 on the first run.
			appId = configJson.getInt("APP_ID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void setupSdk(final Activity activity) {
		// currentActivity is set first because initSdk and the Handler's cases read it later.
		currentActivity = activity;
		initChannel(activity, appId+"");
		// SDK init and the registration of both receivers are posted to the UI thread and run
		// there in that order.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initSdk();
				UCGameSdk.defaultSdk().registerSDKEventReceiver(accountEventReceiver);
				UCGameSdk.defaultSdk().registerSDKEventReceiver(payEventReceiver);
			}
		});
	}
	
	/**
	 * Hands the code to mHandler, so listener callbacks run on the main thread whatever thread
	 * raised the SDK event; if the send throws, the exception is only printed.
	 */
	private void postEvent(final int event) {
		try {
			mHandler.sendEmptyMessage(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//用到的全局变量
	private boolean settingsOpened;
	/**
	 * These are the message codes shared by the receivers and mHandler; they must stay final
	 * constants with distinct values, because handleMessage uses them as switch case labels.
	 */
	private final int initSuccessCode = 1001,initFailedCode = 1002,loginSuccessCode = 1003,loginFailedCode = 1004,reservedCode1005 = 1005,paySuccessCode = 1006,reservedCode1007=1007,payCancelCode=1008,exitConfirmCode = 1009,exitCancelCode=1010,logoutSuccessCode = 1011,logoutFailedCode=1012;
	/**
	 * Written by onLoginSuccess only when the sid is non-empty, and read by the Handler's
	 * login-success case.
	 */
	private String sessionId = "";
	/**
	 * 检查网络连接,无网络连接则弹出设置框
	 */
	private void checkNetworkAndInit() {
		settingsOpened = false;
		if(!APNUtil.isNetworkAvailable(currentActivity)){
			AlertDialog.Builder ab = new AlertDialog.Builder(currentActivity);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				settingsOpened = true;
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				currentActivity.startActivityForResult(intent, 0);
			}
			});
			ab.setNegativeButton("退出",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						currentActivity.finish();
						System.exit(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				});
			ab.show(); 
		}else{
			initSdk();
		}
	}
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	/**
	 * 初始化SDK
	 */
	private void initSdk() {
		GameParamInfo gameParamInfo = new GameParamInfo();
		// The SDK receives the game id, the orientation and the launch intent's data string, under
		// the keys gameParams and pullup_info.
		gameParamInfo.setGameId(appId);
		// Any orientation but landscape selects portrait.
		gameParamInfo.setOrientation(Constants.SCREENT_ORIENT == Configuration.ORIENTATION_LANDSCAPE ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);
		sdkParams.put("pullup_info", getPullUpInfo(currentActivity));
		try {
			// An exception here is only printed and no code is posted, so initListener learns of a
			// failure only through the SDK's own event 2.
			UCGameSdk.defaultSdk().initSdk(currentActivity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();//未传入activity参数或者activity不存在
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Returns the launching intent's data URI as a string; returns null when there is no intent,
	  * and Intent.getDataString is also null when the intent carries no data.
	  */
	 private String getPullUpInfo(Activity activity) {
	        Intent intent = activity.getIntent();
	        if (intent == null) {
	            return null;
	        } else {
	            return intent.getDataString();
	        }
	    }
	
	 /**UC账号相关事件回调*/
	SDKEventReceiver accountEventReceiver = new SDKEventReceiver() {
		// Each method is matched to an SDK event by the number in its @Subscribe; it only logs and
		// posts a code, and mHandler does the listener work on the main thread.
		@Subscribe(event = 1) // 初始化成功，可以进行后续操作。
		private void onInitSuccess() {
			log("初始化成功");
			postEvent(initSuccessCode);
		}

		@Subscribe(event = 2) // 初始化失败，不能进行后续操作。
		private void onInitFailed(String data) {
			log("初始化失败,不能进行后续操作:" + data);
			postEvent(initFailedCode);
		}

		@Subscribe(event = 4) // 登陆成功，获取sid
		private void onLoginSuccess(String sid) {
			 log("登录成功sid="+sid);
			 // An empty sid is ignored, so neither success nor failure reaches loginListener in
			 // that case.
			 if(!StringUtil.isEmpty(sid)){
				sessionId = sid;
				// sessionId is assigned before the code is posted, so the Handler reads the new
				// sid.
				new Thread( new Runnable() {
				      @Override
				      public void run() {
				    	  postEvent(loginSuccessCode);
				      }
				}).start();
			 }
		}

		@Subscribe(event = 5) // 登陆失败
		private void onLoginFailed(String desc) {
			log("登录失败:" + desc);
			postEvent(loginFailedCode);
		}

		@Subscribe(event = 13) // 注销成功
		private void onLogoutSuccess() {
			log("登出成功");
			postEvent(logoutSuccessCode);
		}

		@Subscribe(event = 14) // 注销失败
		private void onLogoutFailed() {
			log("登出失败");
			postEvent(logoutFailedCode);
		}

		@Subscribe(event = 15) // 用户确认退出
		private void onExitConfirm(String desc) {
			log("确定退出:" + desc);
			postEvent(exitConfirmCode);
		}

		@Subscribe(event = 16) // 用户取消退出
		private void onExitCancel(String desc) {
			log("退出取消:" + desc);
			postEvent(exitCancelCode);
		}
	};
	
	/**
	 * Order creation, event 7, is only logged, and its log text notes that a created order is not
	 * a finished payment. Closing the pay window, event 8, is always reported to payListener as a
	 * cancel.
	 */
	SDKEventReceiver payEventReceiver = new SDKEventReceiver() {

		@Subscribe(event = 7)
		private void onOrderCreated(OrderInfo orderInfo) {
			String txt = "";
			if (null != orderInfo) {
				String orderId = orderInfo.getOrderId();//获取订单号
				float amount = orderInfo.getOrderAmount();//获取订单总金额
				int payWay = orderInfo.getPayWay();//获取支付方式
				String payWayName = orderInfo.getPayWayName();//获取支付方式名称
				// Joins the fields with commas, e.g. amount 6.0, order id A1, way 1 and name X
				// give "6.0,A1,1,X".
				txt = amount + "," + orderId + "," + payWay + "," + payWayName;
			}

			log("产生订单成功，非充值成功，充值结果由服务端回调判断\n" + txt);
		}

		@Subscribe(event = 8)
		private void onPayWindowClosed(OrderInfo orderInfo) {
			String txt = "";
			if (null != orderInfo) {
				txt = orderInfo.getOrderAmount() + "," + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
			}
			log("支付界面关闭：" + txt);
			postEvent(payCancelCode);
		}
	};
	
	/**
	 * Bound to the main looper, so each case below runs on the UI thread; payListener and
	 * exitListener may be null here, so those two are checked before use.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case initSuccessCode:
                	initListener.onInitSuccess();
                    break;
                case initFailedCode:
                	initListener.onInitFailed(-1, "初始化失败");
                	break;
                case loginSuccessCode:
                	// Login is completed through the base class with the app id and the stored
                	// sid; the other arguments are passed as empty strings.
                	onChannelLoginSuccess(currentActivity, appId+"", "", sessionId, "");
                    break;
                case loginFailedCode:
                	loginListener.onLoginFailed(-1, "登录失败");
                    break;
                case paySuccessCode:
                	if(payListener != null){
                		payListener.onPaySuccess();
                	}
                    break;
                case payCancelCode:
                	if(payListener != null){
                		payListener.onPayCancel();
                	}
                    break;
                case exitConfirmCode:
                	// The exit steps run in this order: beforeExit, bring the home screen to the
                	// front, notify exitListener, finish the activity, then kill the process.
                	beforeExit();
                	
                	Intent intent = new Intent(Intent.ACTION_MAIN);
         			intent.addCategory(Intent.CATEGORY_HOME);
         			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         			currentActivity.startActivity(intent);
                	log("退出中。。。");
         			if(exitListener != null){
         				exitListener.onExit(0, "确定退出游戏");
         			}
         			if(currentActivity != null && !currentActivity.isFinishing()){
         				currentActivity.finish();
         			}
         			log("完成退出");
    				try {
    					android.os.Process.killProcess(android.os.Process.myPid());
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				log("退出了");
                     break;
                case exitCancelCode:
                	if(exitListener != null){
         				exitListener.onCancel(1, "取消退出游戏");
         			}
                     break;
                case logoutSuccessCode:
                	// The base logout runs only after the SDK confirms logout. GameMethod.super is
                	// needed because this code sits inside the anonymous Handler, and calling this
                	// class's logout would only start the SDK logout again.
                	GameMethod.super.logout(currentActivity);
                     break;
                case logoutFailedCode:
                	logoutListener.onLogoutFailed(1, "登出失败");
                     break;
            }
        }
	};
	
	
	/**
	 * The constructor is private, so instances come only through getInstance.
	 */
	private GameMethod(Context context) {
		super(context);
	}

	public boolean mRepeatCreate = false;
	
	@Override
	public void onCreate(Activity activity) {
		// A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT is treated as a duplicate: it is
		// finished at once, and mRepeatCreate makes every lifecycle hook below skip the base class
		// and SDK work until its onDestroy, which would otherwise unregister the receivers, clears it.
		if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
	        log("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
	        mRepeatCreate = true;
	        activity.finish();
	    } else {
	    	super.onCreate(activity);
	    }
	}
	
	@Override
	public void onDestroy(Activity activity) {
		// The first onDestroy after the flag was set only clears the flag and leaves the receivers
		// and the base state untouched.
		if(mRepeatCreate) {
			log("onDestroy is repeat activity!");
			mRepeatCreate = false;
		}else {
			try {
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(accountEventReceiver);
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(payEventReceiver);
				// Both receivers are unregistered before they are nulled, and the base onDestroy
				// runs only if unregistering did not throw.
				accountEventReceiver = null;
				payEventReceiver = null;
				super.onDestroy(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume(Activity activity) {
		if(mRepeatCreate) {
			log("onResume is repeat activity!");
		}else {
			super.onResume(activity);
		}
	}
	
	@Override
	public void onRestart(Activity activity) {
		if(mRepeatCreate) {
			log("onRestart is repeat activity!");
		}else {
			super.onRestart(activity);
		}
	}
	
	@Override
	public void onPause(Activity activity) {
		if(mRepeatCreate) {
			log("onPause is repeat activity!");
		}else {
			super.onPause(activity);
		}
	}
	
	@Override
	public void onStop(Activity activity) {
		if(mRepeatCreate) {
			log("onStop is repeat activity!");
		}else {
			super.onStop(activity);
		}
	}
	
	@Override
	public void onStart(Activity activity) {
		if(mRepeatCreate) {
			log("onStart is repeat activity!");
		}else {
			super.onStart(activity);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if(mRepeatCreate) {
			log("onNewIntent is repeat activity!");
		}else {
			super.onNewIntent(activity, intent);
		}
	}
	
	@Override
	public void onConfigurationChanged(Activity activity,Configuration newConfig) {
		if(mRepeatCreate) {
			log("onConfigurationChanged is repeat activity!");
		}else {
			super.onConfigurationChanged(activity, newConfig);
		}
	}
	
	
	@Override
	public void login(Activity activity) {
		super.login(activity);
	}
	
	/**
	 * SDK登录
	 */
	@Override
	protected void startLogin(final Activity activity) {
		// The base startLogin runs first; currentActivity is then updated, so the Handler's
		// login-success case uses this activity.
		super.startLogin(activity);
		currentActivity = activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginSdk(activity);
			}
		});
	}
	/**
	 * SDK登录
	 */
	private void loginSdk(Activity activity) {
		try {
			// A missing activity or an uninitialised SDK is only printed, so no login event
			// reaches loginListener and neither does a failure.
			UCGameSdk.defaultSdk().login(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();//未传入activity参数或者activity不存在
		} catch (AliNotInitException e) {
			e.printStackTrace();//未调用初始化方法或初始化未完成
		}
	}
	
	@Override
	protected void startPay(final Activity activity, PayInfo payInfo,
			OrderResult orderInfo) {
		
		// A missing order or empty order data ends the pay as cancelled through payCancelCode,
		// before any SDK call is made.
		if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderData())) {
			log("订单信息或签名为空");
			postEvent(payCancelCode);
			return;
		}
		//初始化部分参数
		String notifyUrl = "";
		String cpOrderId = "";
		String accountId = "";
		String amount = "";
		String signType = "";
		// The fields are read in order, and a missing key throws, leaving that field and every
		// later one empty; e.g. with no accountId, then accountId, amount and signType all stay
		// empty strings.
		try {
			JSONObject order = new JSONObject(orderInfo.getOrderData());
			notifyUrl = order.getString("notifyUrl");
			cpOrderId = order.getString("cpOrderId");
			accountId = order.getString("accountId");
			amount = order.getString("amount");
			signType = order.getString("signType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String sign = orderInfo.getSign();
		// Without a sign the pay request is not sent at all, and the pay ends as cancelled.
		if(TextUtils.isEmpty(sign)){
			log("订单签名为空");
			postEvent(payCancelCode);
			return;
		}
		final Map<String, String> paramMap = new HashMap<String, String>();
		// Only non-empty fields are copied, so an absent key is left out of the SDK params rather
		// than sent with an empty value.
		if(!TextUtils.isEmpty(notifyUrl))
		paramMap.put("notifyUrl", notifyUrl);
		if(!TextUtils.isEmpty(cpOrderId))
		paramMap.put("cpOrderId", cpOrderId);
		if(!TextUtils.isEmpty(amount))
		paramMap.put("amount", amount);
		if(!TextUtils.isEmpty(accountId))
		paramMap.put("accountId", accountId);
		if(!TextUtils.isEmpty(signType))
		paramMap.put("signType", signType);
		
		SDKParams sdkParams = new SDKParams();
		Map<String,Object> map = new HashMap<String, Object>();
		map.putAll(paramMap);
		sdkParams.putAll(map);
		// The sign comes from OrderResult.getSign, not from the JSON order data.
		sdkParams.put("sign", sign);
		try {
			// A thrown exception is only logged and no code is posted, so payListener hears
			// nothing in that case.
			UCGameSdk.defaultSdk().pay(activity, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
			log("支付接口异常");
		}
	}
	
	@Override
	public void logout(final Activity activity) {
		// The SDK logs out first; the base logout runs later from mHandler, and only on
		// logoutSuccessCode.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logoutSdk(activity);
			}
		});
	}
	/**
	 * SDK登出,如果登出成功,需要在聚合层进行登出
	 */
	private void logoutSdk(Activity activity) {
		try {
			UCGameSdk.defaultSdk().logout(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();//未传入activity参数或者activity不存在
		} catch (AliNotInitException e) {
			e.printStackTrace();//未调用初始化方法或初始化未完成
		}
	}
	
	@Override
	public void exit(final Activity activity) {
		// The SDK shows the exit confirmation; its events 15 and 16 lead to exitConfirmCode or
		// exitCancelCode in mHandler.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				exitSdk(activity);
			}
		});
	}
	/**
	 * SDK退出
	 */
	private void exitSdk(Activity activity) {
		try {
			UCGameSdk.defaultSdk().exit(activity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void saveRoleInfo(Activity activity, RoleInfo roleInfo) {
		if (activity == null) {
			log("saveRoleInfo() activty is null");
			return;
		}
		if (roleInfo == null) {
			log("saveRoleInfo() roleInfo is null");
			return;
		}
		log("saveRoleInfo():" + roleInfo.toString());
		
		long roleCTime = roleInfo.getRoleCreateTime();
		// A zero create time falls back to parsing extInfo as a long, e.g. "12345" gives 12345; if
		// parsing fails or yields 0, nothing is submitted.
		if (roleCTime == 0) {
			try {//尝试从extInfo中取得角色创建时间
				roleCTime = Long.parseLong(roleInfo.getExtInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (roleCTime == 0) {
				log("角色创建时间错误");
				return;
			}
		}
		long level = 0;
		try {//尝试从level中提取long型数据
			// A non-numeric level is sent as 0 and does not stop the submission, e.g. "12" gives
			// 12 but "Lv12" gives 0.
			level = Long.valueOf(roleInfo.getLevel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SDKParams sdkParams = new SDKParams();
		//用户所选择的区服信息
		sdkParams.put("roleId", roleInfo.getRoleId());
		sdkParams.put("roleName", roleInfo.getRoleName());
		sdkParams.put("roleLevel", level);//uc需要long型数据
		sdkParams.put("zoneId", roleInfo.getAreaId());
		sdkParams.put("zoneName", roleInfo.getArea());
		//创建角色的时间
		sdkParams.put("roleCTime", roleCTime);
		try {
			// On success the method returns here, so the failure log below runs only after a
			// caught exception.
			UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
			log("提交游戏扩展数据功能调用成功");
			return;
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		log("提交游戏扩展数据异常");
	}
}
