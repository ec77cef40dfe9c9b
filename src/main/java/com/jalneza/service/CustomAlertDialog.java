/*
 * Provides a Builder that only subclasses the platform AlertDialog.Builder and passes the context
 * straight through.
 */
package com.jalneza.service;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 浮标和礼包中心的提示框，由系统的AlertDialog绘制
 */
public class CustomAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
