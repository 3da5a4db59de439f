/*
 * Sends one HTTP request and returns the response body as a UTF-8 string. For GET, the JSON fields
 * become a URL-encoded query string added to the URL. For POST, the whole JSON object is written
 * as the request body. A status of 400 or more throws an IOException that carries the code, and
 * the finally block always disconnects, whether reading succeeds or throws.
 */
package cn.lannorex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpConnect {

	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	// type: get 时 data 放在查询串中，post 时 data 以 JSON 发送
	public static String connect(String url, JSONObject data, String type)
			throws IOException {
		// Any other type, including null, is sent as GET. data must not be null on either path,
		// since both call methods on it.
		boolean post = "post".equalsIgnoreCase(type);
		if (!post && data.length() > 0) {
			StringBuilder query = new StringBuilder();
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Example: {"k":"v w"} gives k=v+w, because URLEncoder turns a space into a plus
				// sign.
				query.append(query.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(data.optString(key), "UTF-8"));
			}
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(post ? "POST" : "GET");
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.toString().getBytes("UTF-8"));
			out.close();
		}
		try {
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int readsize;
			while ((readsize = in.read(buffer)) != -1) {
				body.write(buffer, 0, readsize);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
