/*
 * Robolectric tests of UpdateService. Each test starts the service with a download_url extra that
 * points at a TestServer. The first test builds a small APK and signs it with a new key made by
 * the JDK's keytool and jarsigner. It then serves the file and checks that the copy saved in the
 * cache directory matches byte for byte and that the notification showed progress. After the main
 * looper runs, the notification must read as failed and the service must have stopped itself,
 * because the key is not the release key. The second test checks that a start during a download
 * shows a toast and that a 404 ends in the same failure state.
 */
package cn.lannorex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import cn.lannorex.inspect.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * create runs onCreate, and startCommand(0, 1) then calls onStartCommand with flags 0 and
	 * start id 1.
	 */
	private UpdateService start(String url) {
		Intent intent = new Intent(app, UpdateService.class).putExtra("download_url", url);
		return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.layout.notification_progress, so the test
		// expects the service to post it under that id.
		Notification n = shadowOf(nm).getNotification(R.layout.notification_progress);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** An APK signed with a key of the test's own: the signature helper gives that certificate's hash, not an unsigned file's. */
	private byte[] signedApk() throws Exception {
		// 4000 zero bytes under classes.dex give jarsigner one entry outside META-INF to sign.
		File apk = tmp.newFile("app.apk");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("classes.dex"));
			out.write(new byte[4000]);
		}
		// This is read before signing. An APK whose entries carry no certificates gives 0, and
		// that value is compared with the key's hash below.
		int unsigned = SignHelper.getSignaturesFromApk(apk.getPath());
		String bin = System.getProperty("java.home") + "/bin/";
		String keystore = new File(tmp.getRoot(), "test.p12").getPath();
		// keytool reads the validity as a number of days, and one day is enough because the
		// certificate is only used during this run.
		run(bin + "keytool", "-genkeypair", "-keystore", keystore, "-storepass", "secret", "-alias", "test",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test", "-validity", "1");
		run(bin + "jarsigner", "-keystore", keystore, "-storepass", "secret", apk.getPath(), "test");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "secret".toCharArray());
		}
		// Computes the expected value the same way SignHelper does: a Signature over the encoded
		// certificate, then its hashCode.
		int key = new Signature(ks.getCertificate("test").getEncoded()).hashCode();
		assertEquals(key, SignHelper.getSignaturesFromApk(apk.getPath()));
		assertNotEquals(key, unsigned);
		return Files.readAllBytes(apk.toPath());
	}

	private static void run(String... command) throws Exception {
		// Fails the test if the tool exits with a non-zero code; inheritIO sends the tool's output
		// to the test log.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@Test
	public void signedDownloadArrivesWholeButItsKeyIsNotTheReleaseKey() throws Exception {
		byte[] bytes = signedApk();
		try (TestServer server = new TestServer(200, bytes)) {
			UpdateService service = start(server.url());
			((Thread) service.dt).join();
			// During the download, the text is the downloading message followed by a percentage,
			// such as 100%.
			assertTrue(notificationText().matches("正在下载\\.\\.\\.\\d+%"));
			File saved = new File(IOHelper.getDiskCacheDir(app), "巡检.apk");
			assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

			// Runs what the download thread posted to the main looper; the failure text and the
			// self-stop appear only after this.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载失败", notificationText());
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}

	@Test
	public void secondStartWaitsAndNotFoundFails() throws Exception {
		try (TestServer server = new TestServer(404, "")) {
			UpdateService service = start(server.url());
			// A second start, with start id 2 and no URL, comes while the first download runs and
			// is expected to show the already-downloading toast.
			service.onStartCommand(new Intent(app, UpdateService.class), 0, 2);
			assertEquals("安装包已经在下载，请稍候...", ShadowToast.getTextOfLatestToast());

			((Thread) service.dt).join();
			shadowOf(Looper.getMainLooper()).idle();
			// A 404 ends in the same failure text and self-stop as the rejected signature.
			assertEquals("下载失败", notificationText());
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}
}
