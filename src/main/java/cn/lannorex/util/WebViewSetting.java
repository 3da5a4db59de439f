/*
 * Turns on JavaScript and sets a default WebViewClient, so links open in the same WebView, then
 * loads the URL.
 */
package cn.lannorex.util;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewSetting {

	public static void init(Activity activity, WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本WebView内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
