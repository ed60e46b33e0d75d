// Stand-in for the SMSSDK verify-code client (not served by any registry): asks the app's own
// backend (system property qianxun.root) to issue a code for a phone, as the SMS service would
// send one by text, and tells the registered handlers the outcome.
package cn.smssdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();

	/**
	 * The backend needs no app key or secret, so there is nothing to set up.
	 */
	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Runs off the calling thread; handlers hear of the outcome on that other thread.
	 */
	public static void getVerificationCode(String country, final String phone) {
		// The country argument goes unused here, and the phone alone is posted, whereas SMSSDK
		// sends the country dialling code along with the number.
		new Thread() {
			@Override
			public void run() {
				try {
					String root = System.getProperty("qianxun.root", "http://203.0.113.1:80/qianxun/");
					JSONObject answer = new JSONObject(post(root + "stub/sms/send",
							"user_name=" + URLEncoder.encode(phone, "UTF-8")));
					if (answer.optInt("status", -1) == 0) {
						afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
					} else {
						afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable(answer.toString()));
					}
				} catch (Exception e) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
				}
			}
		}.start();
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	private static void afterEvent(int event, int result, Object data) {
		ArrayList<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.afterEvent(event, result, data);
		}
	}
}
