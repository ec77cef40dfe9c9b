/*
 * initSDK stores the Facebook app id in RenvoTroMSG and starts AppsFlyer tracking. stopFloat
 * closes the floating service instance if one exists and does not use its context argument.
 */
package com.welrizo.tool;

import android.content.Context;

import com.jalneza.service.FxService;
import com.welrizo.base.RenvoTroMSG;

/**
 * 游戏启动时初始化SDK，退出时关闭浮标
 */
public class Welrizo_SDK {

	public static void initSDK(Context context, String fbAppId) {
		RenvoTroMSG.fb_appid = fbAppId;
		new appsflyer_control().callAppsFlyerOncreat(context);
	}

	public static void stopFloat(Context context) {
		FxService.closeIfExistInstance();
	}
}
