/* Stand-in for the aggregation order server (a game's server, not to be had here): it takes the order JSON on loopback and answers the signed order data. */
package mobi.zendanix.integrate.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Answers {"orderData": "<JSON of notifyUrl, cpOrderId, accountId, amount, signType>", "sign": "<MD5>"}
 * and refuses (400) a request that lacks a field.
 */
public class OrderServer {

	private static final String TAG = "OrderServer";
	/** The server's own sign key */
	private static final String KEY = "order-server-sign-key";
	private static final String[] FIELDS = { "appId", "cpOrderId", "accountId", "amount", "channel" };

	private final HttpServer server;

	/** Starts in-process on the host, port and path of the given order URL. */
	public static OrderServer start(String orderUrl) throws Exception {
		return new OrderServer(new URL(orderUrl));
	}

	private OrderServer(final URL url) throws Exception {
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (int b; (b = in.read()) != -1;) {
						body.write(b);
					}
					Log.d(TAG, "order " + body);
					JSONObject request = new JSONObject(body.toString("UTF-8"));
					for (String field : FIELDS) {
						if (request.optString(field).length() == 0) {
							reply(exchange, 400, new JSONObject().put("error", "missing " + field));
							return;
						}
					}
					JSONObject order = new JSONObject();
					order.put("notifyUrl", new URL(url, "/notify").toString());
					order.put("cpOrderId", request.getString("cpOrderId"));
					order.put("accountId", request.getString("accountId"));
					order.put("amount", request.getString("amount"));
					order.put("signType", "MD5");
					StringBuilder text = new StringBuilder();
					for (String key : new String[] { "accountId", "amount", "cpOrderId", "notifyUrl", "signType" }) {
						text.append(key).append('=').append(order.getString(key)).append('&');
					}
					byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=").append(KEY).toString().getBytes("UTF-8"));
					reply(exchange, 200, new JSONObject().put("orderData", order.toString()).put("sign", String.format("%032x", new BigInteger(1, md5))));
				} catch (Exception e) {
					e.printStackTrace();
					exchange.close();
				}
			}
		});
		server.start();
	}

	private static void reply(HttpExchange exchange, int status, JSONObject answer) throws Exception {
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
