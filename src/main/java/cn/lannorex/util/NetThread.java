/*
 * Runs an HttpConnect.connect request off the UI thread and hands the outcome to JavaScript in a
 * WebView. suc is called with the raw result and err with the quoted exception message, each
 * posted to the WebView's thread and then set to null in the page.
 */
package cn.lannorex.util;

import android.webkit.WebView;

import org.json.JSONObject;

public class NetThread extends Thread {

	private String requestUrl;
	private JSONObject jo;
	private String type;
	private String suc;
	private String err;
	private WebView webView;

	public NetThread(WebView webView, String requestUrl, JSONObject jo,
			String type, String suc, String err) {
		super();
		this.webView = webView;
		this.jo = jo;
		this.requestUrl = requestUrl;
		this.type = type;
		this.suc = suc;
		this.err = err;
	}

	@Override
	public void run() {
		try {
			final String result = HttpConnect.connect(requestUrl, jo, type);
			if (suc != null)
				webView.post(new Runnable() {
					@Override
					public void run() {
						// result is spliced in unquoted, so it must already be a valid JavaScript
						// expression such as a JSON text.
						webView.loadUrl("javascript:(" + suc + ")(" + result
								+ ");" + suc + "=null;");

					}
				});
		} catch (final Exception e) {
			e.printStackTrace();
			if (err != null)
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:(" + err + ")("
								+ JSONObject.quote(e.getMessage()) + ");" + err + "=null;");
					}
				});
		}
	}

}
