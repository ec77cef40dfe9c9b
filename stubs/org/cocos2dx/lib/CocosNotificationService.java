/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not in the tree: plain, it lets the game
 * activity and the notification service run.
 * The engine's notification service: bound by the game activity, it posts the game's local pushes.
 */
package org.cocos2dx.lib;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CocosNotificationService extends Service {

	public class LocalBinder extends Binder {
		public CocosNotificationService getService() {
			return CocosNotificationService.this;
		}
	}

	protected NotificationManager mNotifManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public void localPushMessage(String type, String text, String soundName) {
	}
}
