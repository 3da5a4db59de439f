/*
 * Returns the app's cache directory path, using external storage when it is mounted and the
 * internal cache otherwise.
 */
package cn.lannorex.util;

import android.content.Context;
import android.os.Environment;

public class IOHelper {

	// 外部存储可用时用外部缓存目录，否则用内部缓存目录
	public static String getDiskCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return context.getExternalCacheDir().getPath();
		}
		return context.getCacheDir().getPath();
	}
}
