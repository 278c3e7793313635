/*
 * Runs each HTTP request on a new thread and delivers either the UTF-8 response body or the
 * exception text to a CallBack on the main looper. doGetAsyn passes null params, which makes
 * doRequest send a plain GET; doPostAsyn sends the map as a form-encoded POST. One of the two
 * callback methods is posted per request.
 */
package com.daldevia.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 异步网络请求：在子线程中请求，在主线程中回调
 */
public class HttpAsynUtils {

	public interface CallBack {
		void onRequestComplete(String result);

		void onError(String result);
	}

	public static void doGetAsyn(String url, CallBack callBack) {
		request(url, null, callBack);
	}

	public static void doPostAsyn(String url, Map<String, String> params, CallBack callBack) {
		request(url, params, callBack);
	}

	private static void request(final String url, final Map<String, String> params, final CallBack callBack) {
		// The handler is bound to the main looper, so the callbacks run on the UI thread whatever
		// thread called request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final String result = doRequest(url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onRequestComplete(result);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onError(e.toString());
						}
					});
				}
			}
		}.start();
	}

	private static String doRequest(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		if (params != null) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as empty strings: {a=1, b=null} gives a=1&b=, in the map's
				// iteration order.
				String value = param.getValue() == null ? "" : param.getValue();
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			// POST and doOutput must be set before getOutputStream; with params null no body is
			// written and the connection keeps its default GET.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// getResponseCode sends the request if it has not gone yet, and any non-200 status ends
		// here before the body is read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return bos.toString("UTF-8");
	}
}
