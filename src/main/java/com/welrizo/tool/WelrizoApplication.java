/*
 * Creates one process-wide Volley request queue when the application starts. The queue is kept in
 * the static sQueue, which is null until onCreate runs.
 */
package com.welrizo.tool;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class WelrizoApplication extends Application {

	public static RequestQueue sQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		sQueue = Volley.newRequestQueue(getApplicationContext());
	}
}
