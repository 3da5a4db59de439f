/*
 * Hosts a local HTML member picker in a WebView and exposes JsInteration to the page as the
 * JavaScript object "control". onCreate shows a modal progress dialog and loads the page. It also
 * gathers the members of the group whose id arrives in the "groupId" extra, or an empty list when
 * no id is given, which marks a new group. The page then calls nativeFun to read those members, to
 * close the dialog, or to hand back its picked names as the activity result, and it calls loadData
 * to start requests on NetThread.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.lannorex.inspect.R;
import cn.lannorex.util.NetThread;
import cn.lannorex.util.WebViewSetting;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Group_PickContactsActivity extends BaseActivity {
	protected boolean isCreatingNewGroup;
	private List<String> existMembers;
	private String url = "file:///android_asset/apps/H53D46FB0/www/web_im/selectList/check_respon_select.html";
	private WebView webView;
	private ProgressDialog progressDialog;
	
	/**
	 * Created on the main thread, so handleMessage runs there and can dismiss the dialog even
	 * though the request to close it arrives on a JavaScript bridge thread.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = ProgressDialog.show(Group_PickContactsActivity.this, null, "加载中...", true, false);
		setContentView(R.layout.webview_container);
		webView = findViewById(R.id.webView_body);
		WebViewSetting.init(this, webView, url);
		webView.addJavascriptInterface(new JsInteration(), "control");
		String groupId = getIntent().getStringExtra("groupId");
		// A missing extra selects create mode; any non-null id is looked up in the local group
		// manager.
		if (groupId == null) {
			// create new group
			isCreatingNewGroup = true;
		} else {
			EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
			existMembers = group.getMembers();
		}
		
		// existMember is null means creating group
		if (existMembers == null) {
			existMembers = new ArrayList<String>();
		}
	}
	
	public void save(View view) {
	}
	
	@Override
	public void back(View view) {
		finish();
	}
	@Override
    public void onDestroy() {
		if (webView!=null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.freeMemory();
			webView.pauseTimers();
			webView = null;
		}
        super.onDestroy();
    }
	private class JsInteration {
		
		@JavascriptInterface
		public void nativeFun(String fun, String[] arg, String cbFun){
			switch (fun) {
				case "getSelectedMember":
					// Bridge methods run off the UI thread, so the WebView call is posted to it;
					// the list's toString form, such as [a, b], is quoted as a JavaScript string
					// literal and passed to the page function whose source is cbFun.
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:("+cbFun+")("+JSONObject.quote(existMembers.toString())+")");
						}
					});
					break;
				case "closePD":
					handler.sendEmptyMessage(0);
					break;
				case "pickMember":
					// return  new member(name is string array)
					setResult(RESULT_OK, new Intent().putExtra("newmembers",arg));
					finish();
	                break;
				default:
					break;
			}
		}
		
		@JavascriptInterface
		public void loadData(String service,String data,String type,String suc,String err){
			try {
				// If data is not valid JSON, the stack trace is printed and no NetThread is
				// started.
				JSONObject jo = new JSONObject(data);
				NetThread t = new NetThread(webView, service, jo, type, suc, err);
				t.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
