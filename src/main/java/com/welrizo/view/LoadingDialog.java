/*
 * A wait dialog the user cannot cancel; its dismiss override sets a flag that is never reset, so
 * wasDismissed stays true after any later show.
 */
package com.welrizo.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 请求服务器时显示的等待框
 */
public class LoadingDialog extends Dialog {

	/** 是否已关闭过（请求已结束，窗口首次获得焦点时不必再显示） **/
	private boolean dismissed = false;

	public LoadingDialog(Context context) {
		super(context);
		setContentView(WelrizoGetView.getLayoutId(context, "view_loadingdialog"));
		setCancelable(false);
	}

	@Override
	public void dismiss() {
		dismissed = true;
		super.dismiss();
	}

	public boolean wasDismissed() {
		return dismissed;
	}
}
