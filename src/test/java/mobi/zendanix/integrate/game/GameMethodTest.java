/*
 * Drives GameMethod under Robolectric with the test itself as all five listeners. Each callback
 * appends a short entry to calls, so a test asserts the exact callback sequence through the list's
 * string. What reached the SDK is read from the UCGameSdk log tag, and what reached the order
 * server from the OrderServer tag. SDK events arrive as posts to the main looper, so tests idle it
 * before asserting, and they use idleUntil where pay's background thread must finish first.
 */
package mobi.zendanix.integrate.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.integrate.game.method.GameMethod;
import mobi.zendanix.integrate.server.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A game Activity joins GameMethod as a game does, and this test is all five of its listeners. */
@RunWith(RobolectricTestRunner.class)
public class GameMethodTest implements InitListener, LoginListener, PayListener, ExitListener, LogoutListener {

	/** APP_ID in src/main/assets/integrate_config.json */
	private static final String APP_ID = "1187324";

	private final List<String> calls = new ArrayList<String>();
	private Activity activity;
	private DefaultGameMethod game;

	@Before
	public void setUp() {
		// instance is static, so clearing it lets each test start without a shared instance.
		DefaultGameMethod.instance = null;
		activity = Robolectric.buildActivity(Activity.class).create().get();
		game = GameMethod.getInstance(activity);
		game.applicationInit(activity);
		game.setInitListener(this);
		game.setLoginListener(this);
		game.setPayListener(this);
		game.setExitListener(this);
		game.setLogoutListener(this);
	}

	@After
	public void tearDown() {
		// The SDK object is a single static shared by all tests. onDestroy unregisters this test's
		// receivers, as destroyUnregistersTheReceivers checks, so they get no events posted in
		// later tests.
		game.onDestroy(activity);
	}

	@Test
	public void configGivesAppIdToPay() throws Exception {
		PayInfo payInfo = new PayInfo();
		// There is no onCreate and no server here, so the order cannot succeed and startPay gets
		// null. Waiting for its log text keeps the background thread from outliving the test.
		game.pay(activity, payInfo);
		assertEquals(APP_ID, payInfo.getAppId());
		idleUntil("订单信息或签名为空");
	}

	@Test
	public void payReachesUcWithASignedOrderAndEndsInCancel() throws Exception {
		game.onCreate(activity);
		OrderServer server = OrderServer.start(game.configJson.getString("ORDER_URL"));
		try {
			// The SDK's pay posts only the order-created and window-closed events and never a paid
			// one, so the run ends in payCancel.
			game.pay(activity, payInfo("6.00"));
			idleUntil("payCancel");
		} finally {
			server.stop();
		}
		assertTrue(ShadowLog.getLogsForTag("OrderServer").toString().contains("\"appId\":\"" + APP_ID + "\""));
		// Takes the text between the logged "pay {" and the first "}", which is the params map the
		// SDK logged; (?s) lets the match span several log entries.
		String pay = sdkLog().replaceAll("(?s).*pay \\{(.*?)}.*", "$1");
		for (String param : new String[] { "notifyUrl=http", "cpOrderId=o1", "accountId=a1", "amount=6.00", "signType=MD5", "sign=" }) {
			assertTrue(param, pay.contains(param));
		}
		assertEquals("[initSuccess, payCancel]", calls.toString());
	}

	@Test
	public void refusedOrderNeverReachesUc() throws Exception {
		game.onCreate(activity);
		OrderServer server = OrderServer.start(game.configJson.getString("ORDER_URL"));
		try {
			// A null amount leaves the field out, so the server answers 400 and the null order
			// must stop before the SDK's pay. The server log still shows that the request arrived.
			game.pay(activity, payInfo(null));
			idleUntil("订单信息或签名为空");
		} finally {
			server.stop();
		}
		assertTrue(ShadowLog.getLogsForTag("OrderServer").toString().contains("a1"));
		assertFalse(sdkLog().contains("pay "));
	}

	private static PayInfo payInfo(String amount) {
		PayInfo payInfo = new PayInfo();
		payInfo.setCpOrderId("o1");
		payInfo.setAccountId("a1");
		payInfo.setAmount(amount);
		return payInfo;
	}

	@Test
	@Config(qualifiers = "land")
	public void initPassesGameIdAndOrientationAndReportsSuccess() {
		game.onCreate(activity);
		idle();
		assertTrue(sdkLog().contains("GameParamInfo{gameId=" + APP_ID + ", orientation=LANDSCAPE}"));
		assertEquals("[initSuccess]", calls.toString());
	}

	@Test
	public void initFailedIsReported() {
		game.onCreate(activity);
		// Posted by hand after initSdk's event 1. It is expected to be reported as initFailed with
		// code -1, after initSuccess.
		UCGameSdk.defaultSdk().postEvent(2, "no network");
		idle();
		assertEquals("[initSuccess, initFailed -1]", calls.toString());
	}

	@Test
	public void loginReportsTheSidAsToken() throws Exception {
		game.onCreate(activity);
		game.login(activity);
		idleUntil("loginSuccess");
		// The SDK's login posts a random UUID as the sid. The regex takes it from the logged line,
		// and the word characters and dashes cover the UUID.
		String sid = allLogs().replaceAll("(?s).*登录成功sid=([\\w-]+).*", "$1");
		assertEquals("[initSuccess, loginSuccess " + APP_ID + " " + sid + "]", calls.toString());
	}

	@Test
	public void loginFailedOrEmptySid() {
		game.onCreate(activity);
		UCGameSdk.defaultSdk().postEvent(5, "denied");
		// An empty sid must produce no callback, so only one entry follows initSuccess.
		UCGameSdk.defaultSdk().postEvent(4, "");
		idle();
		assertEquals("[initSuccess, loginFailed -1]", calls.toString());
	}

	@Test
	public void roleDataIsSubmitted() {
		game.onCreate(activity);
		RoleInfo role = role("12", 1700000000L, null);
		game.saveRoleInfo(activity, role);
		String log = sdkLog();
		for (String param : new String[] { "roleId=r1", "roleName=Hero", "roleLevel=12", "zoneId=3", "zoneName=Zone 3", "roleCTime=1700000000" }) {
			assertTrue(param, log.contains(param));
		}
	}

	@Test
	public void roleCreateTimeFallsBackToExtInfoAndLevelToZero() {
		game.onCreate(activity);
		game.saveRoleInfo(activity, role("Lv12", 0, "1600000000"));
		assertTrue(sdkLog().contains("roleCTime=1600000000"));
		assertTrue(sdkLog().contains("roleLevel=0"));
		game.saveRoleInfo(activity, role("12", 0, "none"));
		// extInfo "none" gives no create time, so no second submit is expected. Splitting on the
		// name gives one more piece than there are occurrences: one submitRoleData yields two
		// pieces, hence the -1.
		assertEquals(1, sdkLog().split("submitRoleData").length - 1);
	}

	@Test
	public void logoutLogsOutTheGame() {
		game.onCreate(activity);
		game.logout(activity);
		// Posted by hand after logout; it is expected to arrive as logoutFailed with code 1.
		UCGameSdk.defaultSdk().postEvent(14);
		idle();
		assertEquals("[initSuccess, logoutSuccess, logoutFailed 1]", calls.toString());
	}

	@Test
	public void exitGoesHomeAndFinishes() {
		game.onCreate(activity);
		game.exit(activity);
		idle();
		assertEquals("[initSuccess, exit 0]", calls.toString());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitCancelled() {
		game.onCreate(activity);
		UCGameSdk.defaultSdk().postEvent(16, "cancel");
		idle();
		assertEquals("[initSuccess, cancel 1]", calls.toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void destroyUnregistersTheReceivers() {
		game.onCreate(activity);
		game.onDestroy(activity);
		// initSdk's own event 1 was only queued and runs at idle after onDestroy, so not even
		// initSuccess may reach the test.
		UCGameSdk.defaultSdk().postEvent(1);
		idle();
		assertEquals("[]", calls.toString());
	}

	@Test
	public void duplicateLaunchIsFinishedWithoutTheSdk() {
		game.onCreate(activity);
		idle();
		// A relaunch flagged as brought to front is expected to finish at once, skip initSdk and
		// log that its onResume repeats.
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		Activity duplicate = Robolectric.buildActivity(Activity.class, intent).create().get();
		game.onCreate(duplicate);
		game.onResume(duplicate);
		game.onDestroy(duplicate);
		game.onDestroy(activity);
		UCGameSdk.defaultSdk().postEvent(1);
		idle();
		assertTrue(duplicate.isFinishing());
		assertEquals(1, sdkLog().split("initSdk").length - 1);
		assertEquals("[initSuccess]", calls.toString());
		assertTrue(allLogs().contains("onResume is repeat activity!"));
	}

	private static RoleInfo role(String level, long createTime, String extInfo) {
		RoleInfo role = new RoleInfo();
		role.setRoleId("r1");
		role.setRoleName("Hero");
		role.setLevel(level);
		role.setAreaId("3");
		role.setArea("Zone 3");
		role.setRoleCreateTime(createTime);
		role.setExtInfo(extInfo);
		return role;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the text is seen, waiting for posts from other threads. */
	void idleUntil(String text) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms, about 5 s, and stops once the text shows in calls or in
		// any log. At the limit it returns quietly, leaving any failure to the assertions that
		// follow.
		for (int i = 0; i < 500 && !(calls + allLogs()).contains(text); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** What the UC SDK stand-in logged: each call with its params */
	static String sdkLog() {
		return ShadowLog.getLogsForTag("UCGameSdk").toString();
	}

	static String allLogs() {
		return ShadowLog.getLogs().toString();
	}

	@Override
	public void onInitSuccess() {
		calls.add("initSuccess");
	}

	@Override
	public void onInitFailed(int code, String msg) {
		calls.add("initFailed " + code);
	}

	@Override
	public void onLoginSuccess(String appId, String userId, String token, String extension) {
		// Records appId and token so that the login test can match the sid as the token.
		calls.add("loginSuccess " + appId + " " + token);
	}

	@Override
	public void onLoginFailed(int code, String msg) {
		calls.add("loginFailed " + code);
	}

	@Override
	public void onPaySuccess() {
		calls.add("paySuccess");
	}

	@Override
	public void onPayCancel() {
		calls.add("payCancel");
	}

	@Override
	public void onExit(int code, String msg) {
		calls.add("exit " + code);
	}

	@Override
	public void onCancel(int code, String msg) {
		calls.add("cancel " + code);
	}

	@Override
	public void onLogoutSuccess() {
		calls.add("logoutSuccess");
	}

	@Override
	public void onLogoutFailed(int code, String msg) {
		calls.add("logoutFailed " + code);
	}
}
