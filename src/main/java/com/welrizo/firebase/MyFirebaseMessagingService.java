/*
 * Turns each incoming Firebase message that carries a notification payload into a system
 * notification, and hands newly issued tokens to FirebaseUtils. onMessageReceived logs the
 * message, then passes the title and body to handleMsg. handleMsg builds the notification and
 * points its tap action at the launcher activity found by getLauncherActivityNameByPackageName.
 */
package com.welrizo.firebase;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrizo.view.WelrizoGetView;
import com.renvotro.sdk.WelrizoWebViewActivity;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

	private NotificationManager mNotificationManager;
	private Notification mNotification;

	@Override
	public void onNewToken(String token) {
		// Firebase calls this whenever it issues a new token; the value goes straight to
		// FirebaseUtils.saveRefreshTokenToLocal.
		FirebaseUtils.saveRefreshTokenToLocal(this, token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.e(TAG, "From: " + remoteMessage.getFrom());
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.e(TAG, "Message data payload: " + remoteMessage.getData());

		}
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.e(TAG, "Message Notification Body:  title:" + remoteMessage.getNotification().getTitle()
					+ " body:" + remoteMessage.getNotification().getBody());

			// The URL argument is null here, so handleMsg takes the launcher-activity branch.
			handleMsg(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification()
					.getBody(), null);

		}
	}

	@SuppressWarnings("deprecation")
	private void handleMsg(String notifyTitle, String notifyContent, String url) {
		// The "myicon" drawable, looked up by name through WelrizoGetView, serves as both the
		// large and the small icon.
		Bitmap btm = BitmapFactory.decodeResource(getResources(),
				WelrizoGetView.findDrawableIdByName(getBaseContext(), "myicon"));
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
				.setSmallIcon(
						WelrizoGetView.findDrawableIdByName(getBaseContext(), "myicon"))
				.setContentTitle(notifyTitle).setContentText(notifyContent);
		mBuilder.setTicker("");
		mBuilder.setNumber(12);
		// 设置图标
		mBuilder.setLargeIcon(btm);
		// 设置自动删除
		mBuilder.setAutoCancel(true);
		Intent resultIntent = null;
		if (!TextUtils.isEmpty(url)) {
			resultIntent = new Intent(getBaseContext(), WelrizoWebViewActivity.class);
			resultIntent.putExtra("name", notifyTitle);
			resultIntent.putExtra("url", url);
		} else {
			// If Class.forName fails, the exception is only printed and resultIntent stays null
			// when the PendingIntent is built.
			try {
				Class<?> launcherClass = Class.forName(getLauncherActivityNameByPackageName(getBaseContext(), getPackageName()));
				resultIntent = new Intent(getBaseContext(),
						launcherClass);
				resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the tap target always reflects the latest message.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getBaseContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 发送通知
		mNotificationManager.notify(0, mBuilder.build());
	}

	@SuppressLint("NewApi")
	public static String getLauncherActivityNameByPackageName(Context context, String packageName) {
		String className = null;
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		final List<ResolveInfo> resolveinfoList = context.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);
		// Only the first activity matching MAIN with the LAUNCHER category in the package is used;
		// its class name is what handleMsg loads.
		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			className = resolveinfo.activityInfo.name;
		}
		return className;

	}

}
