/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not in the tree: plain, it lets the game
 * activity and the notification service run.
 * The GL thread is the main looper here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView);
	}

	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
