/*
 * Shows a change-password form, checks the four fields with FormatAcccount, and posts them as a
 * form through Volley, with a loading dialog shown while the request runs. When the server answers
 * with code "1006", the account name and new password go back to the caller with RESULT_OK and the
 * screen closes. The return link and the Back key close it with RESULT_CANCELED. initView must run
 * before any click, because the queue, the dialog and the fields are created there.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.VolleyErrorHelper;
import com.jalneza.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description:修改密码界面
 */

public class WelrizoUpdatePasswordActivity extends Activity implements View.OnClickListener {

    /**
     * @Fields mQueue : Volley请求队列
     */
    private RequestQueue mQueue;
    /**
     * @Fields btn_updatepassword :修改密码提交按钮
     */
    private Button btn_updatepassword;
    /**
     * @Fields edt_updatepw_account :修改密码账号编辑框
     */
    private EditText edt_updatepw_account;
    /**
     * @Fields edt_updatepw_oldpassword :修改密码旧密码编辑框
     */
    private EditText edt_updatepw_oldpassword;
    /**
     * @Fields edt_updatepw_newpassword :修改密码新密码编辑框
     */
    private EditText edt_updatepw_newpassword;
    /**
     * @Fields edt_updatepw_reppassword :修改密码重复新密码编辑框
     */
    private EditText edt_updatepw_reppassword;
    /**
     * @Fields txt_updatepassword_return : 修改密码返回
     */
    private TextView txt_updatepassword_return;
    
    /**
     * Shown just before the POST and dismissed in both Volley listeners and in onStop, so it does
     * not stay on screen once the request ends or the screen goes away.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time, so a layout with exactly this name must
        // exist in the host package.
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_updatepassword"));
        initView();
    }

    /**
     * @Title: initView
     * @Description:初始化布局控件
     * @return: void
     */
    private void initView() {
        // Each instance of the screen gets its own queue; updatePassword depends on this and on
        // the lookups below having run.
        mQueue = Volley.newRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        btn_updatepassword = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_updatepassword"));
        edt_updatepw_account = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_updatepw_account"));
        edt_updatepw_oldpassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_updatepw_oldpassword"));
        edt_updatepw_newpassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_updatepw_newpassword"));
        edt_updatepw_reppassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_updatepw_reppassword"));
        txt_updatepassword_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "txt_updatepassword_return"));
        // Both clickable views send their clicks to this activity's onClick, which tells them
        // apart by the id resolved from their name.
        txt_updatepassword_return.setOnClickListener(this);
        btn_updatepassword.setOnClickListener(this);
    }



	@Override
    public void onClick(View v) {
        // A view that matches neither name falls through to finish() without calling setResult, so
        // the caller gets the Activity default, RESULT_CANCELED.
        int vid = v.getId();
        if (vid == WelrizoGetView.findViewIdByName(this, "btn_updatepassword")) {
        	// The button event is recorded before validation, so it is logged even when the form
        	// is then rejected.
        	paySentToAppsflyer.sendAppfly_Button(this, "UpdatePassword", "UpdatePassword_UpdatePassword");
            // 修改密码操作
            updatePassword();
        } else if (vid == WelrizoGetView.findViewIdByName(this, "txt_updatepassword_return")) {
        	paySentToAppsflyer.sendAppfly_Button(this, "UpdatePassword", "UpdatePassword_Return");
            // 返回
        	setResult(RESULT_CANCELED);
            this.finish();
        } else {
            this.finish();
        }
    }
	
	//修改密码请求结果处理
	private void updatePassword() {
		// Each value is trimmed before it is checked and sent, so " abc " is sent as "abc".
		final String username = edt_updatepw_account.getText().toString().trim();
		final String oldpassword = edt_updatepw_oldpassword.getText().toString().trim();
		final String newpassword = edt_updatepw_newpassword.getText().toString().trim();
		final String reppassword = edt_updatepw_reppassword.getText().toString().trim();
		//判断密码符合要求
		if (FormatAcccount.checkUpdatePasswordAccountMSG(this, username, oldpassword, newpassword, reppassword)) {
			// The dialog is shown only after validation passes, so a rejected form never leaves a
			// dialog open.
			loadingDialog.show();
			// 登录地址
		    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://login.gamesdk.example/login.do?",
		    		new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
				            // The dialog is dismissed before parsing, so it closes even when the
				            // body is not valid JSON.
				            loadingDialog.dismiss();
				        	try {
								// A body that is not JSON throws into the catch below, which shows
								// a parse-error toast and leaves the form open.
								JSONObject obj = new JSONObject(response);
								String code = JSONUtils.getString(obj, "code");
			                    String msg = JSONUtils.getString(obj, "msg");
			                    //提示修改密码结果
			                    ToastEx.show(WelrizoUpdatePasswordActivity.this, msg);
			                    //code = 1006为修改密码成功，把账号和新密码返回给调用方
			                    if ("1006".equals(code)) {
			                    	// The trimmed values captured when the request was built are
			                    	// returned, not the current field contents.
			                    	Intent intent = new Intent();
			                    	intent.putExtra("username", username);
			                    	intent.putExtra("newpassword", newpassword);
			                    	setResult(RESULT_OK, intent);
			                    	finish();
			                    }
							} catch (Exception e) {
								// 数据异常
						        e.printStackTrace();
						        ToastEx.showParseError(WelrizoUpdatePasswordActivity.this);
							}
				        }
				    }, new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
				        	// The helper gets the error's text to pick its message; any failure
				        	// keeps the form open for another try.
				        	VolleyErrorHelper.isNetworkConnectedandservice(WelrizoUpdatePasswordActivity.this, error.toString());
				        	loadingDialog.dismiss();
				        }
				    }) {
		    	        @Override
		    	        protected Map<String, String> getParams() throws AuthFailureError {
		    	            // Volley calls this to build the form body of the POST. "method" picks
		    	            // the operation at the shared endpoint, and "password" carries the old
		    	            // password next to the new one and its repeat.
		    	            Map<String, String> map = new HashMap<String, String>();
		    	            map.put("method", "js_changePassword");
		    	            map.put("username", username);
		    	            map.put("password", oldpassword);
		    	            map.put("newpassword", newpassword);
		    	            map.put("renewpassword", reppassword);
		    	            map.put("isMobile", "yes");
		    	            map.put("gameCode", RenvoTroMSG.gameCode);
		                    map.put("packageName", getPackageName());
		                    map.put("os", WelrizoGetView.findStringByName(WelrizoUpdatePasswordActivity.this, "os"));
		                    map.put("language", WelrizoGetView.findStringByName(WelrizoUpdatePasswordActivity.this, "language"));
		                    return map;
		    	        }
		    	    };
			mQueue.add(stringRequest);
		}	
	}
	
    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            mQueue.cancelAll(this);
        }
        // Dismissed here as well, because a response that arrives after the stop would not
        // otherwise close it.
        if (loadingDialog != null)
        	loadingDialog.dismiss();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by super and marks the result as cancelled; all other
        // keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(RESULT_CANCELED);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
