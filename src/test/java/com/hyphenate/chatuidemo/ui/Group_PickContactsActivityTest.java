/*
 * Robolectric tests of Group_PickContactsActivity, which hosts an asset HTML page in a WebView and
 * exposes a JavaScript bridge named control. The tests call the bridge's methods by reflection, as
 * the page would, then run the main looper. They then read the last URL loaded, because the
 * activity answers the page by loading a javascript: URL that calls the callback the page named.
 * The tests cover the member list for an existing or a new group and closing the loading dialog.
 * They also cover returning picked members as the activity result, and loadData's success and
 * error callbacks.
 */
package com.hyphenate.chatuidemo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.lannorex.inspect.R;
import cn.lannorex.util.TestServer;

import com.hyphenate.chat.EMClient;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Group_PickContactsActivityTest {

	/**
	 * The first test opens this asset to show that the file is packaged with the app.
	 */
	private static final String PAGE = "apps/H53D46FB0/www/web_im/selectList/check_respon_select.html";

	private Group_PickContactsActivity activity;
	private WebView webView;

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(Group_PickContactsActivity.class, intent).setup().get();
		webView = activity.findViewById(R.id.webView_body);
	}

	/** Calls the page's bridge `control` as the WebView's JavaScript would, then runs what it posted. */
	private String call(String name, Object... args) throws Exception {
		// Robolectric keeps the object given to addJavascriptInterface under its name, so the
		// bridge can be reached without running any script.
		Object bridge = shadowOf(webView).getJavascriptInterface("control");
		// Every public method with this name is invoked, so the arguments must fit each one.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		// The activity posts its answer to the main looper, so the looper is idled before the URL
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void editingAGroupHandsItsMembersToThePage() throws Exception {
		// Puts group g1 into the in-memory manager, so the activity, given groupId g1, finds alice
		// and bob.
		EMClient.getInstance().groupManager().addGroup("g1", Arrays.asList("alice", "bob"));
		open(new Intent(RuntimeEnvironment.getApplication(), Group_PickContactsActivity.class)
				.putExtra("groupId", "g1"));

		assertEquals("file:///android_asset/" + PAGE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		activity.getAssets().open(PAGE).close();
		// The members arrive as the list's toString text in quotes, passed to the callback name cb
		// that the page gave.
		assertEquals("javascript:(cb)(\"[alice, bob]\")",
				call("nativeFun", "getSelectedMember", new String[0], "cb"));

		// back never reads its view, so null is passed.
		activity.back(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newGroupPicksMembersAndClosesTheDialog() throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), Group_PickContactsActivity.class));
		// With no groupId the member list is empty, which gives "[]".
		assertEquals("javascript:(cb)(\"[]\")", call("nativeFun", "getSelectedMember", new String[0], "cb"));

		// The activity shows a loading dialog that stays open until the page calls closePD.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		call("nativeFun", "closePD", new String[0], null);
		assertFalse(loading.isShowing());

		// Picking members finishes the activity with RESULT_OK and puts the names in the
		// newmembers extra.
		call("nativeFun", "pickMember", new String[] { "carol", "dave" }, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new String[] { "carol", "dave" },
				shadowOf(activity).getResultIntent().getStringArrayExtra("newmembers"));
	}

	/** Calls loadData and waits for the callback that its request thread posts. */
	private String loadData(String url, String data, String type) throws Exception {
		// Blanks the page first, so callback() can tell when a new URL has been loaded.
		webView.loadUrl("about:blank");
		call("loadData", url, data, type, "suc", "err");
		return callback();
	}

	private String callback() throws Exception {
		// Tries up to 200 times, 50 ms apart (about 10 seconds), idling the looper each time until
		// the URL is no longer about:blank.
		for (int i = 0; i < 200 && "about:blank".equals(shadowOf(webView).getLastLoadedUrl()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void loadDataCallsSucWithTheBodyOrErrOnFailure() throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), Group_PickContactsActivity.class));
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			webView.loadUrl("about:blank");
			// The call returns with about:blank still loaded, showing that loadData does not wait
			// for the network; the err callback comes later.
			assertEquals("about:blank", call("loadData", "http://127.0.0.1:" + silent.getLocalPort() + "/", "{}",
					"get", "suc", "err"));
		}
		assertTrue(callback().startsWith("javascript:(err)(\""));
		try (TestServer server = new TestServer(200, "{\"n\":1}")) {
			// On success, the body is put in as a raw JS value, not a quoted string, and suc is
			// then set to null. The query shows the data encoded as k=v+w.
			assertEquals("javascript:(suc)({\"n\":1});suc=null;", loadData(server.url(), "{\"k\":\"v w\"}", "GET"));
			assertEquals("k=v+w", server.query);
		}
		try (TestServer server = new TestServer(500, "")) {
			// A 500 status reaches err with the message HTTP 500, and err is then set to null.
			assertEquals("javascript:(err)(\"HTTP 500\");err=null;", loadData(server.url(), "{}", "get"));
		}
		// A refused port also ends in err; the message text is not fixed, so only the prefix is
		// checked.
		assertTrue(loadData(TestServer.refusedUrl(), "{}", "get").startsWith("javascript:(err)(\""));
	}
}
