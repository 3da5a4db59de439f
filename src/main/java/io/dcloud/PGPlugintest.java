/*
 * Serves DCloud plugin calls: execute dispatches on the action name and reads the JavaScript
 * callback id from pArgs[0]. "version" answers synchronously with a wrapped JavaScript object
 * holding the app's versionName. "loadData" parses pArgs[2] as the JSON body and starts a NetTask
 * for the address in pArgs[1] with request type pArgs[3], returning null so the page waits for the
 * callback. NetTask does its request and its reporting inside doInBackground, and its other hooks
 * are empty.
 */
package io.dcloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import cn.lannorex.util.HttpConnect;
import cn.lannorex.util.SignHelper;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGPlugintest implements IFeature{

	private static final int REQUESTCODE = 10000; // 请求码
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	@Override
	public void dispose(String appId) {
	}

	@Override
	public void init(AbsMgr featureMgr, String featureName) {
	}

	@Override
	public String execute(IWebview pWebview, String action, String[] pArgs) {
		// pArgs needs at least one element for any action, and four for loadData.
		String callBackId = pArgs[0]; // 回调标识
		Context context = pWebview.getContext();
		JSONObject retJSONObj = new JSONObject();
		PackageInfo packageInfo;
		// Unknown actions, and either case after a JSON error, fall through to return null.
		switch(action){
			case "loadData":// 加载数据
				try {
					JSONObject jo = new JSONObject(pArgs[2]);
					NetTask tt = new NetTask(pWebview, callBackId, pArgs[1], jo, pArgs[3]);
					tt.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "version"://版本
				packageInfo = SignHelper.getPackageInfo(context);
				try {
					retJSONObj.putOpt("version", packageInfo.versionName);
					return JSUtil.wrapJsVar(retJSONObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		return null;
	}
	private class NetTask extends AsyncTask<String, Integer, String> {
		private String requestUrl;
		private JSONObject jo;
		private String callBackId;
		private String type;
		private IWebview pWebview;
			
		public NetTask(IWebview pWebview,String callBackId,String requestUrl,JSONObject jo,String type) {
			this.pWebview = pWebview;
			this.callBackId = callBackId;
			this.jo = jo;
			this.requestUrl = requestUrl;
			this.type = type;
		}
			@Override
			protected void onPreExecute() {
					
			}
		
			@Override
			protected String doInBackground(String... params) {
					// Both outcomes reply to the same callBackId with a one-element array: the
					// response string with OK, or the exception's text with ERROR.
					JSONArray newArray = new JSONArray();
					try {
						String result = HttpConnect.connect(requestUrl, jo, type);
						newArray.put(result);
						JSUtil.execCallback(pWebview, callBackId, newArray, JSUtil.OK, false);
					} catch (Exception e) {
						e.printStackTrace();
						newArray.put(e.toString());
						JSUtil.execCallback(pWebview, callBackId, newArray, JSUtil.ERROR, false);
					}
				// The task's own result is always null, so onPostExecute receives null.
				return null;
			}
				
				
			@Override
			protected void onProgressUpdate(Integer... progresses) {
				
			}
			@Override
			protected void onPostExecute(String result) {
			
			}
			@Override
			protected void onCancelled() {
			
			}
	}
}
