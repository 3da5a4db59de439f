/*
 * Stand-in for the 5+ (DCloud) runtime's script helpers: values and callbacks
 * handed from a plug-in to the page.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {

	public static final int OK = 1;
	public static final int ERROR = 2;

	// the object as a JS value
	public static String wrapJsVar(JSONObject value) {
		return value.toString();
	}

	// calls back callbackId on the page with the status and the array
	public static void execCallback(IWebview webview, String callbackId,
			JSONArray message, int status, boolean keepCallback) {
		webview.evalJS("nativeCallback(" + JSONObject.quote(callbackId) + ","
				+ status + "," + message + "," + keepCallback + ");");
	}
}
