/*
 * Reads the app's package information and the signing certificate of an APK file.
 * getSignaturesFromApk reads every non-directory entry outside META-INF to its end, so that
 * JarFile verifies the entry and exposes its certificates. Any such entry without certificates
 * makes the result 0. Otherwise it wraps the first certificate of the last entry read in an
 * Android Signature and returns that object's hashCode, which the tests compare with the hash of
 * the certificate that signed the file.
 */
package cn.lannorex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignHelper {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Null is returned when the package is not found, so callers must check for it.
			return null;
		}
	}

	// APK 签名证书的 hashCode；未签名的包返回 0
	public static int getSignaturesFromApk(String path) throws IOException,
			CertificateEncodingException {
		JarFile jar = new JarFile(path);
		try {
			Certificate[] certs = null;
			byte buffer[] = new byte[8192];
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// 证书要在读完条目后才可取得
				InputStream in = jar.getInputStream(entry);
				while (in.read(buffer) != -1) {
				}
				in.close();
				certs = entry.getCertificates();
				if (certs == null) {
					return 0;
				}
			}
			// This is still null only when the APK has no file entries outside META-INF.
			if (certs == null) {
				return 0;
			}
			return new Signature(certs[0].getEncoded()).hashCode();
		} finally {
			jar.close();
		}
	}
}
