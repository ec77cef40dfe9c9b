/*
 * Shows short Android toasts from a literal message, a string resource id, or a string resource
 * name resolved through WelrizoGetView.findStringIdByName. Every path ends in Toast.makeText with
 * LENGTH_SHORT. The fixed-message helpers at the end each look up one named resource and pass its
 * id to showRes(Context, int).
 */
package com.jalneza.service;

import android.content.Context;
import android.widget.Toast;

import com.welrizo.view.WelrizoGetView;

public class ToastEx {
	/**
	 * 显示一个内容
	 * 
	 * @param msg
	 *            要显示的文字
	 */
	public static void show(Context context, String msg) {
		// With no context there is nothing to build a toast from, so the call does nothing.
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个内容
	 * 
	 * @param strId
	 *            字符串资源id
	 */
	public static void showRes(Context context, int strId) {
		if (context == null) {
			return;
		}
		// getString throws if strId names no string resource.
		Toast.makeText(context, context.getString(strId), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 显示一个内容
	 * 
	 * @param strResName
	 *            字符串资源名
	 */
	public static void showRes(Context context, String strResName) {
		if (context == null) {
			return;
		}
		// The name becomes an id here, and the int overload then loads and shows the text.
		int strId = WelrizoGetView.findStringIdByName(context, strResName);
		showRes(context, strId);
	}

	/**
	 * 显示和服务器通信失败的消息
	 */
	public static void showCommFailure(Context context) {
		ToastEx.showRes(context, WelrizoGetView.findStringIdByName(context,
				"toast_communication_failure"));
	}

	/**
	 * 提示解析错误
	 */
	public static void showParseError(Context context) {
		ToastEx.showRes(context, WelrizoGetView.findStringIdByName(context,
				"toast_parse_error"));
	}

	/**
	 * 提示没有更多数据了
	 */
	public static void showNoMoreData(Context context) {
		ToastEx.showRes(context, WelrizoGetView.findStringIdByName(context,
				"toast_no_more_data"));
	}

	/**
	 * 提示没有数据 "toast_no_data"
	 */
	public static void showNoData(Context context) {
		ToastEx.showRes(context, WelrizoGetView.findStringIdByName(context,
				"toast_no_data"));
	}

	/**
	 * 提示获取数据失败 "toast_get_data_failure"
	 */
	public static void showGetDataFailure(Context context) {
		// Same lookup-then-show path as the helpers above, with a different resource name.
		ToastEx.showRes(context, WelrizoGetView.findStringIdByName(context,
				"toast_get_data_failure"));
	}
}
