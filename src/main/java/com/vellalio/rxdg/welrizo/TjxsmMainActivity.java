/*
 * Main Cocos2d-x activity that loads the native library, installs the Welrizo platform adapter
 * into PlatformHelper, and forwards pause, resume and activity results to it. On create it both
 * starts and binds NotificationService. The binding hands the service binder to NotificationHelper
 * and is released on destroy. A GL surface reset is handled by finishing the activity and
 * launching a fresh one from onDestroy, with a static flag carrying the request between the two
 * callbacks.
 */
package com.vellalio.rxdg.welrizo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.welrizo.tool.Welrizo_SDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.NotificationHelper;
import org.cocos2dx.lib.PlatformHelper;

public class TjxsmMainActivity extends Cocos2dxActivity {
		private static final String ga_appid = "YOUR_GA_APP_ID";
		private static final String ga_channelId = "welrizo_1";
		
		
		private static final String adTracking_channelId = "welrizo_1";
		private static final String adTracking_appid = "YOUR_AD_TRACKING_APP_ID";
		
		
        private static TjxsmMainActivity instance = null;
        private static ServiceConnection mPushServiceConnection;
        private static boolean mIsGLSurfaceReInit = false;
        
        static {
    		//加载so库文件
        	System.loadLibrary("mainclient");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	// Kept static so getContext can reach the application context from code that holds no
        	// activity. It is valid only after the first onCreate has run.
        	instance = this;
                
 
            	PlatformHelper.init(new WelrizoPlatformSDK(this));
            	
            	PlatformHelper.initSDK();

            	//初始化推送
            	Intent intent =new Intent(this, NotificationService.class);
            	// Starting the service as well as binding it keeps it running on its own terms, so
            	// unbinding in onDestroy does not by itself stop it.
            	startService(intent); 
            	
            	// The connection hands the binder to NotificationHelper when bound and clears it
            	// with null when the service goes away.
            	mPushServiceConnection = new ServiceConnection() {
            		public void onServiceConnected(ComponentName name, IBinder service)
            		{
            			NotificationHelper.setNotificationService(name, service);
            		}
            		public void onServiceDisconnected(ComponentName name)
            		{
            			NotificationHelper.setNotificationService(name, null);
            		}
            	};
            	
            	bindService(intent, mPushServiceConnection, BIND_AUTO_CREATE);

		}

		public static Context getContext() {
			return instance.getApplicationContext();
		}
		
        // 标记需要重启，finish后在onDestroy中重新启动本activity
    	public void onGLSurfaceReInit() {
    	    // Read in onDestroy, which finish leads to. The relaunch happens there rather than
    	    // here so the old activity is torn down before the new one starts.
    	    mIsGLSurfaceReInit = true;
            Cocos2dxHelper.nativeSetSurfaceInit(false);
            finish(); //重启 
    	}
    	
		protected void onDestroy() {
			Welrizo_SDK.stopFloat(this);

			// The flag is cleared before starting the new activity, so the new instance does not
			// restart itself on its own destroy. CLEAR_TASK is added only on Honeycomb and up, and
			// it removes the old task so just the new instance remains.
			if (mIsGLSurfaceReInit) {
			    mIsGLSurfaceReInit = false;
			    Intent i = new Intent(this, TjxsmMainActivity.class);
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    }
			    startActivity(i);
			}

			PlatformHelper.exit();
			
			NotificationHelper.unbindService();
			// The field is cleared after unbinding, so a later destroy does not try to unbind the
			// same connection again.
			if(mPushServiceConnection != null) {
				unbindService(mPushServiceConnection);
				mPushServiceConnection = null;
			}
			
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			super.onPause();
			PlatformHelper.onPause();
		}

		@Override
		protected void onResume() {
			super.onResume();
			PlatformHelper.onResume();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			PlatformHelper.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}


}
