package mobi.zendanix.integrate.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Scanner;

import mobi.zendanix.integrate.server.OrderServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric with the order server stand-in; not part of mvn -B test.
 * Run it with: mvn -B test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		String config = new Scanner(game.getAssets().open("integrate_config.json"), "UTF-8").useDelimiter("\\A").next();
		OrderServer server = OrderServer.start(new JSONObject(config).getString("ORDER_URL"));
		try {
			idle();
			game.login();
			idle();
			game.pay();
			idle();
			game.saveRoleInfo();
			game.logout();
			idle();
			game.exit();
			idle();
		} finally {
			server.stop();
		}
	}

	/** Idles the main looper for half a second, so that posts from other threads are run too. */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
