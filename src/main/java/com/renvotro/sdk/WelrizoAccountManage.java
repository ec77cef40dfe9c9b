/*
 * Shows an account-management screen whose taps are matched to views by resolving each view's
 * layout name at click time. Each matched tap reports a button event through paySentToAppsflyer,
 * then either closes the screen or opens a child activity. The update-password child uses request
 * code 112, and the binding child uses 111 with a band_type extra. onActivityResult saves the
 * returned credentials through SdCardDBHelper and raises mResultCode, so whichever exit path runs
 * later hands that result back to the caller.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrizo.entity.NamePwd;
import com.welrizo.tool.SdCardDBHelper;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;

public class WelrizoAccountManage extends Activity implements View.OnClickListener{
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private Button btn_acountmanage_updatepassword;
	private Button btn_accountmanage_play;
	private Button btn_accountmanage_facebook;
	private Button btn_accountmanage_google;
	private TextView tv_accountmanage_return;
	private TextView tv_accountmanage_tel;
	/**
	 * Starts as RESULT_CANCELED and is raised to RESULT_OK only by a successful child result in
	 * onActivityResult; every exit path passes it to setResult, so the caller learns whether any
	 * credential changed.
	 */
	private int mResultCode = RESULT_CANCELED;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_accountmanage"));
		initView();
	}

	/**
	 * Views are found by resource name at runtime, so these strings must match the layout; if a
	 * lookup yields null, the setOnClickListener calls below throw.
	 */
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		btn_acountmanage_updatepassword = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_acountmanage_updatepassword"));
		btn_accountmanage_play = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountmanage_play"));
		btn_accountmanage_facebook = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountmanage_facebook"));
		btn_accountmanage_google = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountmanage_google"));
		tv_accountmanage_return = (TextView)findViewById(WelrizoGetView.getViewId(this, "tv_accountmanage_return"));
		tv_accountmanage_tel = (TextView)findViewById(WelrizoGetView.getViewId(this, "tv_accountmanage_tel"));
		tv_accountmanage_return.setOnClickListener(this);
		tv_accountmanage_tel.setOnClickListener(this);
		btn_acountmanage_updatepassword.setOnClickListener(this);
		btn_accountmanage_play.setOnClickListener(this);
		btn_accountmanage_facebook.setOnClickListener(this);
		btn_accountmanage_google.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == WelrizoGetView.findViewIdByName(this, "tv_accountmanage_return")) {
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Return", "AccountManagePage_Return");
			setResult(mResultCode);
			finish();
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_accountmanage_tel")) {
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Service", "AccountManagePage_Service");
			Intent intent_s = new Intent(WelrizoAccountManage.this, WelrizoTelServerActivity.class);
			startActivity(intent_s);
		} else if (vid == WelrizoGetView.findViewIdByName(this, "btn_acountmanage_updatepassword")){
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_UpdatePassword", "AccountManagePage_UpdatePassword");
			Intent intent = new Intent(WelrizoAccountManage.this, WelrizoUpdatePasswordActivity.class);
			// Request code 112 is matched in onActivityResult to store the changed password.
			startActivityForResult(intent, 112);
		} else if (vid == WelrizoGetView.findViewIdByName(this, "btn_accountmanage_play")){
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Try", "AccountManagePage_Try");
			Intent intent_bang = new Intent(WelrizoAccountManage.this, WelrizoAccountBingActivity.class);
			intent_bang.putExtra("band_type", "play");
			// The play and facebook branches share request code 111, so their results are handled
			// identically; only the band_type extra ("play" or "facebook") differs.
			startActivityForResult(intent_bang, 111);
		} else if (vid == WelrizoGetView.findViewIdByName(this, "btn_accountmanage_facebook")){
			paySentToAppsflyer.sendAppfly_Button(this, "AccountManagePage_Facebook", "AccountManagePage_Facebook");
			Intent intent_bang = new Intent(WelrizoAccountManage.this, WelrizoAccountBingActivity.class);
			intent_bang.putExtra("band_type", "facebook");
			startActivityForResult(intent_bang, 111);
		} else if (vid == WelrizoGetView.findViewIdByName(this, "btn_accountmanage_google")){
			// the Google button does nothing here
		} else {
			// Any other clicked view closes the screen with the current result.
			setResult(mResultCode);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with mResultCode; returning false for every key, back included, marks the
		// event as not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(mResultCode);
			finish();
		} 
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 112) {
			if (resultCode == RESULT_OK) {
				// Assumes the child returns an Intent carrying "username" and "newpassword"
				// whenever it reports RESULT_OK.
				String username = data.getStringExtra("username");
				String pwd = data.getStringExtra("newpassword");
				mResultCode = RESULT_OK;
				SdCardDBHelper helper = SdCardDBHelper.getInstance(WelrizoAccountManage.this);
				NamePwd namePwd = new NamePwd(username, pwd);
				helper.updateAccountPwd(namePwd);
			}
		} else if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				String username = data.getStringExtra("username");
				// The binding child returns its password under "password", unlike the
				// "newpassword" key used for request 112.
				String pwd = data.getStringExtra("password");
				mResultCode = RESULT_OK;
				SdCardDBHelper helper = SdCardDBHelper.getInstance(WelrizoAccountManage.this);
				helper.saveAccountInfoAsync(username, pwd);
			}
		}
	}
}
