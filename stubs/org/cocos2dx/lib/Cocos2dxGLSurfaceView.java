/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not in the tree: plain, it lets the game
 * activity and the notification service run.
 * shutdown ends the game: the engine stops and its activity finishes.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	private final Activity activity;

	public Cocos2dxGLSurfaceView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void shutdown() {
		activity.finish();
	}
}
