/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not in the tree: plain, it lets the game
 * activity and the notification service run.
 * It keeps the bound notification service, through which the game's local pushes go.
 */
package org.cocos2dx.lib;

import android.content.ComponentName;
import android.os.IBinder;

public class NotificationHelper {

	private static CocosNotificationService service;

	public static void setNotificationService(ComponentName name, IBinder binder) {
		service = binder == null ? null : ((CocosNotificationService.LocalBinder) binder).getService();
	}

	public static void unbindService() {
		service = null;
	}

	/** The game's local push. */
	public static void localPushMessage(String type, String text, String soundName) {
		if (service != null) {
			service.localPushMessage(type, text, soundName);
		}
	}
}
