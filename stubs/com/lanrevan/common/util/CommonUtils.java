/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.jalneza.service.SystemTool;

public class CommonUtils {

	private static ProgressDialog progressDialog;

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void showProgressDialog(Context context, String title, String message) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static String getImei(Context context) {
		return SystemTool.getImeiNum(context);
	}

	public static int getRomVersion() {
		return Build.VERSION.SDK_INT;
	}
}
