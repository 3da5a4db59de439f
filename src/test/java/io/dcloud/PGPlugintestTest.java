/*
 * A single test creates the plug-in, gives it an empty AbsMgr through init, then calls execute as
 * the runtime would. The anonymous IWebview queues every script passed to evalJS. The test polls
 * that queue for up to 10 seconds, because loadData answers later rather than from execute. It
 * checks the version result returned directly and null for an unknown action. It also checks a
 * post that sends the JSON body and calls back with OK and the response, and a refused port that
 * calls back with ERROR and the exception text.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lannorex.util.TestServer;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the 5+ runtime's part: loads the plug-in and calls its actions from a page that keeps the scripts handed to it. */
@RunWith(RobolectricTestRunner.class)
public class PGPlugintestTest {

	/**
	 * A thread-safe queue, because evalJS may be called on another thread while the test thread
	 * polls.
	 */
	private final BlockingQueue<String> scripts = new LinkedBlockingQueue<String>();
	private final IWebview page = new IWebview() {
		@Override
		public Context getContext() {
			return RuntimeEnvironment.getApplication();
		}

		@Override
		public void evalJS(String script) {
			scripts.add(script);
		}
	};

	@Test
	public void runtimeCallsTheActions() throws Exception {
		PGPlugintest plugin = new PGPlugintest();
		plugin.init(new AbsMgr() {
		}, "PGPlugintest");
		assertEquals("{\"version\":\"1.0\"}", plugin.execute(page, "version", new String[] { "cb0" }));
		assertNull(plugin.execute(page, "unknown", new String[] { "cb0" }));

		try (TestServer server = new TestServer(200, "saved")) {
			// The arguments are callback id, URL, JSON data and method. loadData returns null and
			// reports only through evalJS.
			assertNull(plugin.execute(page, "loadData",
					new String[] { "cb1", server.url(), "{\"k\":\"v\"}", "post" }));
			String script = scripts.poll(10, TimeUnit.SECONDS);
			// The script is passed as the assertion message, so a failed match shows what actually
			// arrived.
			assertTrue(script, script.contains("\"cb1\"," + JSUtil.OK + ",[\"saved\"]"));
			assertEquals("{\"k\":\"v\"}", server.body);
		}

		// Port refused: the script must carry ERROR and start its message with the
		// ConnectException class name.
		plugin.execute(page, "loadData", new String[] { "cb2", TestServer.refusedUrl(), "{}", "post" });
		String script = scripts.poll(10, TimeUnit.SECONDS);
		assertTrue(script, script.contains("\"cb2\"," + JSUtil.ERROR + ",[\"java.net.ConnectException"));
	}
}
