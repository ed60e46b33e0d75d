// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: sends a request over HTTP on a worker thread
// (a form body, or multipart when RequestParams holds a File), keeps cookies in the configured store, and calls the
// RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private CookieStore cookieStore;
	private int timeout = 15 * 1000;

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// onLoading is never called here, so the callback gets no progress, whereas
					// xUtils reports upload and download progress through it while a request runs.
					final String result = exchange(handler, method, url, params);
					post(handler, callBack, new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					});
				} catch (final Exception e) {
					post(handler, callBack, new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e));
						}
					});
				}
			}
		});
		return handler;
	}

	private void post(final HttpHandler<?> handler, final RequestCallBack<?> callBack, final Runnable call) {
		MAIN.post(new Runnable() {
			public void run() {
				if (handler.isCancelled()) {
					callBack.onCancelled();
				} else {
					call.run();
				}
			}
		});
	}

	private String exchange(HttpHandler<?> handler, HttpRequest.HttpMethod method, String url, RequestParams params)
			throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		handler.connection = c;
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method.name());
		String cookies = cookieHeader(c.getURL().getHost());
		if (cookies.length() > 0) {
			c.setRequestProperty("Cookie", cookies);
		}
		if (method == HttpRequest.HttpMethod.POST && params != null) {
			byte[] body;
			if (params.files().isEmpty()) {
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = formBody(params);
			} else {
				String boundary = "----xutils" + System.nanoTime();
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipartBody(params, boundary);
			}
			c.setDoOutput(true);
			c.setFixedLengthStreamingMode(body.length);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = c.getResponseCode();
		keepCookies(c);
		if (code >= 300) {
			// The status code reaches onFailure only inside this message text, whereas the xUtils
			// HttpException carries it as its exception code.
			throw new Exception("HTTP " + code);
		}
		return new String(read(c.getInputStream()), "UTF-8").trim();
	}

	private static byte[] formBody(RequestParams params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.fields().entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static byte[] multipartBody(RequestParams params, String boundary) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.fields().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.files().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(read(new FileInputStream(e.getValue())));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private String cookieHeader(String host) {
		StringBuilder sb = new StringBuilder();
		if (cookieStore != null) {
			cookieStore.clearExpired(new Date());
			for (Cookie cookie : cookieStore.getCookies()) {
				if (cookie.getDomain() == null || host.endsWith(cookie.getDomain())) {
					sb.append(sb.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
				}
			}
		}
		return sb.toString();
	}

	private void keepCookies(HttpURLConnection c) {
		List<String> headers = c.getHeaderFields().get("Set-Cookie");
		if (cookieStore == null || headers == null) {
			return;
		}
		for (String header : headers) {
			for (HttpCookie parsed : HttpCookie.parse(header)) {
				BasicClientCookie cookie = new BasicClientCookie(parsed.getName(), parsed.getValue());
				cookie.setDomain(parsed.getDomain() != null ? parsed.getDomain() : c.getURL().getHost());
				cookie.setPath(parsed.getPath() != null ? parsed.getPath() : "/");
				if (parsed.getMaxAge() >= 0) {
					cookie.setExpiryDate(new Date(System.currentTimeMillis() + parsed.getMaxAge() * 1000));
				}
				cookieStore.addCookie(cookie);
			}
		}
	}
}
