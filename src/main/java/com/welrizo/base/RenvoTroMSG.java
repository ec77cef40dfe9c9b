/*
 * Holds process-wide static game and session fields for the current role. roleLogin writes the
 * role id and name into WelrizoUserMSG and the level and server code here, then passes them with
 * WelrizoUserMSG.passport to appsflyer_control. passport should therefore be set before roleLogin
 * runs.
 */
package com.welrizo.base;

import android.content.Context;
import android.util.Log;

import com.welrizo.tool.appsflyer_control;

public class RenvoTroMSG {
	public static String os = null;
	public static String siteCode = null;
	public static String gameCode = null;
	public static String serverCode = null;
	public static String itemCode = null;
	public static String lpoint = null;
	public static String param = "";
	public static String gameserver = null;
	public static String glevel = "";
	public static String fb_appid = "";
	public static String google_appid = "";
	public static String firebase_refresh_token = "";

	public static void roleLogin(Context context, String roleId, String roleName, String gLevel, String serverCode){
		Log.d("roleLogin","roleId:"+roleId+"roleName:"+roleName+"glevel:"+gLevel+"serverCode:"+serverCode);
		WelrizoUserMSG.roleid = roleId;
		WelrizoUserMSG.roleName = roleName;
		glevel = gLevel;
		// The class name is needed because the parameter of the same name hides the static field.
		RenvoTroMSG.serverCode = serverCode;
		appsflyer_control.setRoleInfo(context, WelrizoUserMSG.passport, roleId, serverCode, gLevel);
	}


}
