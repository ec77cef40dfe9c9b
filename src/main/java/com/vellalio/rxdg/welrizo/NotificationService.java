/*
 * Turns a local push request from the Cocos notification layer into a system notification that
 * reopens the main game activity when tapped. The type string becomes the title and text becomes
 * the body. The builder API is used from Jelly Bean on, and the legacy Notification fields below
 * that.
 */
package com.vellalio.rxdg.welrizo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.teltedor.tw.R;

import org.cocos2dx.lib.CocosNotificationService;

public class NotificationService extends CocosNotificationService {

	@Override
	public void localPushMessage(String type, String text, String soundName) {
		Log.w("NotificationService", "overrided localPushMessage");
		Intent intent = new Intent(this, TjxsmMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with flags 0 and an equal intent yield the same PendingIntent on each
		// call, so every notification opens the activity the same way.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification notification = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(this).setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
					.setLights(Color.BLUE, 500, 1000).setAutoCancel(true).setContentTitle(type).setContentText(text)
					.setContentIntent(pendingIntent).build();
		} else {
			notification = new Notification();
			notification.defaults = Notification.DEFAULT_ALL;
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, type, text, pendingIntent);
		}

		// The fixed id 1000 means each new message replaces the one still shown instead of
		// stacking.
		mNotifManager.notify(1000, notification);
	}

}
