/*
 * Started service that downloads an app update and shows its progress in a notification.
 * onStartCommand reads the app_name and down_url extras, builds a notification whose custom view
 * starts at 0% and which opens BbsHome when tapped, and starts DownloadUpdateRunnable on a new
 * thread with an UpdateHandler and a Message. downloadFile streams a URL to a file and reuses
 * contentView, notification and notificationManager, so it depends on onStartCommand having set
 * them up first.
 */
package com.zaltenor.bbs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private final String apkName = "update.apk";

	private final int progressStep = 1;

	private final int initialProgress = 0;

	int notificationId = 111;

	NotificationManager notificationManager;

	Notification notification;

	PendingIntent contentIntent;

	private Intent mainIntent;

	private RemoteViews contentView;
	
	String appName = "";
	
	String downloadUrl = "";

	public final long downloadFile(String downloadUrl, String path)
			throws Exception {
		long downloaded = 0;
		URL url = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connect and read timeouts are both 5 seconds.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		int totalLength = conn.getContentLength();
		// Only a 404 aborts before streaming; any other response code goes on to read the body.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
			throw new Exception("fail!");
		InputStream inputStream = conn.getInputStream();
		// false opens the file for overwriting rather than appending.
		OutputStream outputStream = new FileOutputStream(path, false);
		int len = 0;
		byte[] data = new byte[1024];

		int progress = initialProgress;
		while ((len = inputStream.read(data)) != -1) {
			outputStream.write(data, 0, len);
			downloaded += len;
			// The first chunk always moves the bar to 5%; after that, each update adds 5 once the
			// real percentage is at least 5 above the shown value. For example, with 100000 bytes
			// in total, 10240 bytes downloaded is 10%, 10-5 >= 5, so the bar shows 10%. Each
			// update adds only 5, however far the real percentage has moved.
			if (progress == 0 || (downloaded * 100 / totalLength) - 5 >= progress) {
				progress = progress + 5;
				contentView.setTextViewText(R.id.appProgress, progress + "%");
				contentView.setProgressBar(R.id.appProgressBar, 100, progress,
						false);
				notificationManager.notify(notificationId, notification);
			}
		}
		if (conn != null)
			conn.disconnect();

		inputStream.close();
		outputStream.close();

		return downloaded;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			appName = intent.getStringExtra("app_name");
			downloadUrl = intent.getStringExtra("down_url");
			notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.drawable.alert;
			// 设置通知时的提示
			notification.tickerText = getResources().getString(
					R.string.update_ticker_msg);

			contentView = new RemoteViews(getPackageName(),
					R.layout.app_down_notification);

			contentView.setTextViewText(R.id.appName, getResources()
					.getString(R.string.update_noti_msg));

			contentView.setTextViewText(R.id.appProgress, "0%");

			contentView.setProgressBar(R.id.appProgressBar, 100, 0, false);

			notification.contentView = contentView;

			mainIntent = new Intent(this, BbsHome.class);
			// 点击通知返回主界面
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			contentIntent = PendingIntent
					.getActivity(this, 0, mainIntent, 0);
			notification.contentIntent = contentIntent;

			notificationManager.notify(notificationId, notification);

			UpdateHandler handler = new UpdateHandler(this);
			Message message = new Message();
			new Thread(new DownloadUpdateRunnable(this, message, handler))
					.start();
		}
		// Returns the superclass's default restart behavior.
		return super.onStartCommand(intent, flags, startId);
	}
}
