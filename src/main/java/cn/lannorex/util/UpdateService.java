/*
 * Downloads an update APK in a background service and installs it. onStartCommand prepares the
 * target file and an ongoing notification, then starts one DownLoadThread. That thread streams the
 * file, updates the same notification's progress, checks the signature through SignHelper, and
 * posts DOWN_OK or DOWN_ERROR to a main-thread Handler, which finalizes the notification, launches
 * the installer on success and stops the service. onCreate must run before createFile, which reads
 * the static mContext.
 */
package cn.lannorex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.lannorex.inspect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	// 下载安装包的网络路径
	private static String download_url;
	private static String app_name;
	private Notification.Builder nb;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	static Context mContext;
	public static File updateFile;
	static String updatePath;
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int down_step_custom = 3;
	private static final int TIMEOUT = 10000;
	static String safeLink;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	DownLoadThread dt;

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取应用名称
		mContext = getApplicationContext();
		app_name = mContext.getResources().getString(R.string.app_name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// dt is never reset, so for the life of this service instance only the first intent
			// starts a download; later ones only show a toast.
			if (dt == null) {
				if (createFile(app_name)) {
					download_url = intent.getStringExtra("download_url");
					createNotification();
					dt = new DownLoadThread();
					dt.start();
				} else {
					Toast.makeText(this, "无法创建下载目录", Toast.LENGTH_SHORT)
							.show();
					this.stopSelf();
				}
			} else {
				Toast.makeText(this, "安装包已经在下载，请稍候...",
						Toast.LENGTH_SHORT).show();
			}
		}
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	// 下载到本地后执行安装
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			nb.setAutoCancel(true);
			nb.setOngoing(false);
			switch (msg.what) {
			case DOWN_OK:
				// 下载完成，点击安装
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Tapping the finished notification reopens the installer for the downloaded file,
				// in addition to installApk launching it right away.
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
				nb.setContentIntent(pendingIntent);
				nb.setContentText("点击安装");
				notification = nb.build();
				notificationManager.notify(R.layout.notification_progress,
						notification);
				installApk();
				stopSelf();// 停掉服务自身
				break;

			case DOWN_ERROR:
				nb.setContentText("下载失败");
				notification = nb.build();
				notificationManager.notify(R.layout.notification_progress,
						notification);
				stopSelf();// 停掉服务自身
				break;
			default:
				break;
			}
		}
	};

	// 创建文件
	public static boolean createFile(String app_name) {
		boolean mkOK = true;
		try {
			// The path is fixed at the cache dir plus the app name and .apk, so each download
			// overwrites the previous file.
			File updateDir = new File(IOHelper.getDiskCacheDir(mContext));
			updatePath = updateDir + "/" + app_name + ".apk";
			updateFile = new File(updatePath);
			/**
			 * 创建目录
			 */
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			/**
			 * 创建文件
			 */
			if (!updateFile.exists()) {
				updateFile.createNewFile();
			}
		} catch (IOException e) {
			mkOK = false;
			e.printStackTrace();
		}
		return mkOK;
	}

	// 安装应用
	private void installApk() {
		Uri uri = Uri.fromFile(updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 创建通知栏
	public void createNotification() {
		// pendingIntent is still null on the first download, so this notification has no tap
		// action until DOWN_OK sets one.
		nb = new Notification.Builder(this).setContentTitle(app_name + " 升级")
				.setSmallIcon(R.drawable.app_icon).setContentText("正在下载...")
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis());
		nb.setOngoing(true);
		notification = nb.build();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.notification_progress, notification);
	}

	private class DownLoadThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			try {
				// A download counts only if at least one byte was read; any exception, including
				// one from the download itself, maps to DOWN_ERROR.
				if (downloadUpdateFile(download_url, updateFile.toString()) > 0) {
					// 检验签名
					int sign = SignHelper.getSignaturesFromApk(updatePath);
					// Only an APK whose SignHelper value equals this fixed expected value is
					// offered for install; any other value is reported as a failed download.
					if (sign == -1041668351) { // 签名检查后相等
						message.what = DOWN_OK;
						handler.sendMessage(message);
					} else { // 签名检查后不等
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					}
				} else {
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWN_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/*
	 * 文件下载方法
	 */
	public long downloadUpdateFile(String download_url, String file)
			throws Exception {
		int down_step = down_step_custom;// 提示step
		int downloadCount = 0;
		int updateCount = 0;
		// 输入流
		InputStream inputStream = null;
		// 输出流
		OutputStream outputStream = null;
		URL url = new URL(download_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// 获取下载文件的size
		int totalSize = httpURLConnection.getContentLength();
		try {
			// Only 404 is checked explicitly; other failures reach the caller as exceptions thrown
			// by the connection calls.
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			inputStream = httpURLConnection.getInputStream();
			outputStream = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			// A fresh builder without setDefaults, so the frequent progress updates do not request
			// the default sound, vibration and lights used for the first notice.
			nb = new Notification.Builder(this).setContentTitle(app_name + " 升级")
					.setSmallIcon(R.drawable.app_icon).setContentText("正在下载...")
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis());
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;
				/*
				 * 每次增张3%
				 */
				if (updateCount == 0
						|| (downloadCount * 100L / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					nb.setContentText("正在下载..." + updateCount + "%");
					nb.setProgress(100, updateCount, false);
					notification = nb.build();
					notificationManager.notify(R.layout.notification_progress,
							notification);
				}
			}
		} finally {
			// Runs on success and failure alike, so the connection and both streams are released
			// before the exception or count reaches DownLoadThread.
			httpURLConnection.disconnect();
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
		return downloadCount;
	}
}
