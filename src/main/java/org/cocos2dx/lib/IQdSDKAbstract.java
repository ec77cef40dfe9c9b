/*
 * Declares the operations a channel SDK must provide. These cover init and exit with an exit
 * query, pause, resume and activity results, SDK and login state queries, login and logout,
 * payment, a user panel, statistics, extended info, and a generic command call. Arguments and
 * results are plain Strings, ints or booleans, so any structure they carry comes from the caller's
 * own encoding.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道SDK接口：PlatformHelper把游戏的平台调用交给它
 */
public interface IQdSDKAbstract {

	void _Qdinit(Activity context);

	void _Qdexit();

	/**
	 * Takes a callback and returns a boolean, so an implementation can answer at once or report
	 * back later through qecb.
	 */
	boolean _QdqueryExit(IQdSDKQueryExitCallback qecb);

	/**
	 * Generic entry point: a command name with one argument string, returning a String result.
	 */
	String _QdInvoke(String command, String argument);

	void _QdinitSDK();

	int _QdgetSDKInitState();

	String _QdgetPlatformId();

	String _QdgetPlatformSetting(String setting);

	void _QdsetPlatformSetting(String key, String value);

	String _QdgetError(String param);

	void _QdsetUserInfo(String info);

	void _QdopenLogin(String param);

	void _Qdlogin(String param);

	int _QdgetLoginState(String strReserved);

	void _Qdlogout(String param);

	void _QdopenPay(String jsonArgs);

	void _QdopenUserPanel();

	void _QdSendStatistic(String jsonArgs);

	void _QdSendExtendInfo(String info, String flag);

	void _QdplayAnimation();

	void _QdonPause();

	void _QdonResume();

	void _QdonActivityResult(int requestCode, int resultCode, Intent data);
}
