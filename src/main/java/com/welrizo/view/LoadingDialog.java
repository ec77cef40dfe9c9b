package com.welrizo.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 请求服务器时显示的等待框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		setContentView(WelrizoGetView.getLayoutId(context, "view_loadingdialog"));
		setCancelable(false);
	}
}
