/*
 * Registers a new account from a username, password, repeated password and email, then exchanges
 * the new session for a passport before returning to the caller. register validates the form and
 * the rules checkbox, then posts the registration. On code 1100 with a session id, it stores
 * session data in WelrizoUserMSG, saves the credentials through SdCardDBHelper and calls
 * getPassport. getPassport posts an auth request with that session; on code 1406 it stores the
 * passport, reports login events and finishes with RESULT_OK carrying the username and password.
 * Both requests share one Volley queue and one loading dialog, which stays up across both steps on
 * the success path.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.SdCardDBHelper;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.jalneza.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelrizoRegisterActivity extends Activity implements View.OnClickListener{
	private EditText edt_reg_account,edt_reg_password,edt_reg_reppassword,edt_reg_email;
	private TextView tv_register_return,tv_reg_rule;
	private Button btn_reg_register;
	/**
	 * Agreement to the rules; register refuses to send anything while it is unchecked.
	 */
	private CheckBox checkBox1;

	private LoadingDialog loadingDialog;
	private com.android.volley.RequestQueue mQueue;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(WelrizoGetView.getLayoutId(WelrizoRegisterActivity.this, "welrizo_activity_register"));
		  initView();
	  }
  
  private void initView(){
	  // Created before the listeners are attached, so the click handlers find a queue ready.
	  mQueue = Volley.newRequestQueue(WelrizoRegisterActivity.this);
	  loadingDialog = new LoadingDialog(WelrizoRegisterActivity.this);
	  btn_reg_register = (Button) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "btn_reg_register"));
	  edt_reg_account = (EditText) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "edt_reg_account"));
	  edt_reg_password = (EditText) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "edt_reg_password"));
	  edt_reg_reppassword = (EditText) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "edt_reg_reppassword"));
	  edt_reg_email = (EditText) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "edt_reg_email"));
	  tv_register_return = (TextView) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "tv_register_return"));
	  tv_reg_rule = (TextView) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "tv_reg_rule"));
	  checkBox1 = (CheckBox) findViewById(WelrizoGetView.getViewId(WelrizoRegisterActivity.this, "checkBox1"));
	  
	  
	  btn_reg_register.setOnClickListener(WelrizoRegisterActivity.this);
	  tv_reg_rule.setOnClickListener(WelrizoRegisterActivity.this);
	  tv_register_return.setOnClickListener(WelrizoRegisterActivity.this);
	  
  }
  
  @Override
  public void onClick(View v) {
	  	int vid = v.getId();
		// Each branch reports a button event named after the tapped control before acting, so the
		// event is sent even when validation later rejects the form.
		if(vid==WelrizoGetView.findViewIdByName(WelrizoRegisterActivity.this, "btn_reg_register")){  //普通帐号快速注册用户
			paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterActivity.this, "Register", "Register_Register");
			register();
		}else if(vid==WelrizoGetView.findViewIdByName(WelrizoRegisterActivity.this, "tv_reg_rule")){  //规则
			paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterActivity.this, "Register", "Register_Rule");
			Intent intent_rule = new Intent(WelrizoRegisterActivity.this, WelrizoRegisterUsermanageRuleActivity.class);
			// Opens the rules screen with request code 110.
			startActivityForResult(intent_rule,110);
		}else if(vid==WelrizoGetView.findViewIdByName(WelrizoRegisterActivity.this, "tv_register_return")){  //返回
			paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterActivity.this, "Register", "Register_Return");
			// Finishes without setting a result, so the caller sees the default cancelled result.
			finish();
		}
	  
  }
  
  
	  private void register(){
		  // Values are trimmed and kept as finals because the listener and getParams below run
		  // later and read them.
		  final String username = edt_reg_account.getText().toString().trim();
		  final String password = edt_reg_password.getText().toString().trim();
	      final String reppassword = edt_reg_reppassword.getText().toString().trim();
	      final String email = edt_reg_email.getText().toString().trim();

		  // The form checks run first and the checkbox check second, so a bad form is reported
		  // even when the rules are unchecked; either failure returns before the dialog is shown.
		  if(!FormatAcccount.checkRegisterAccountMSG(WelrizoRegisterActivity.this, username, password, reppassword, email)){
			return;
		  }else{
			  if(!checkBox1.isChecked()){
				  ShowUI.Toast(WelrizoRegisterActivity.this, WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "register_code_agreerule"));
				  return;
			  }
			  
		  }
		  // The dialog shown here is hidden by this request's response or error, or, on success,
		  // by getPassport's response.
		  loadingDialog.show();
	    StringRequest stringRequest =new StringRequest(Request.Method.POST,
				"https://login.example/login.do?", new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
    			    		String code = JSONUtils.getString(obj, "code");
    			    		// Code 1100 with a non-empty sessionID is the only path that
    			    		// continues; type_sdk becomes Register_base, which getPassport later
    			    		// uses as the second login event name.
    			    		if("1100".equals(code)){
    			    			String sessionID = JSONUtils.getString(obj, "sessionID");
    			    			if(!TextUtils.isEmpty(sessionID)){
    			    				WelrizoUserMSG.sessionid = sessionID;
    			    				WelrizoUserMSG.type = JSONUtils.getString(obj, "type");
    			    				WelrizoUserMSG.type_sdk = "Register_base";
    			    				SdCardDBHelper helper = SdCardDBHelper.getInstance(WelrizoRegisterActivity.this);
    			    		        // Credentials are saved locally as soon as registration
    			    		        // succeeds, before the passport step, so they are kept even if
    			    		        // getPassport fails.
    			    		        helper.saveAccountInfoAsync(username, password);
    			    		        getPassport(username,password);
    			    				// Returning here skips the dismiss below, which keeps the
    			    				// dialog up while getPassport's request runs.
    			    				return;
    			    			}
    			    			
    			    		}else{
    			    			// Codes other than 1100 show the server message; a 1100 reply
    			    			// without a sessionID falls through to the dismiss with no
    			    			// message.
    			    			String msg = JSONUtils.getString(obj, "msg");
    			    			ToastEx.show(WelrizoRegisterActivity.this, msg);
    			    		}
						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(WelrizoRegisterActivity.this);
						}
						// Reached on failure codes, on an empty session id and on parse errors, so
						// the dialog is hidden after a rejected registration.
						loadingDialog.dismiss();
					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(WelrizoRegisterActivity.this,error.toString());
				loadingDialog.dismiss();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("method", "js_register");  //接口，方法名
				map.put("username", username);  //用户名
				map.put("password", password);  //密码
				map.put("repassword", reppassword);  //再次输入密码
				map.put("email", email);  //邮箱
				// ref, os and, in getPassport, mos all send the same os string resource.
				map.put("ref", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
				map.put("gameCode", RenvoTroMSG.gameCode);  //游戏标识
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "language"));
				map.put("encryption", "no");  //是否需要加密
				return map;
			}
		};
		mQueue.add(stringRequest);
	  }
	  
	  private void getPassport(final String username,final String password){
			// register calls this only after storing a non-empty id, so on that path the check
			// passes.
			if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)){
			    StringRequest stringRequest =new StringRequest(Request.Method.POST,
						"https://login.example/login.do?", new Response.Listener<String>(){
							@Override
							public void onResponse(String response) {
								// Hiding the dialog first means it goes away on each reply,
								// including ones that do not parse.
								loadingDialog.dismiss();
								try {
									JSONObject obj = new JSONObject(response);
		    			    		String code = JSONUtils.getString(obj, "code");
		    			    		// Code 1406 is the only success: the passport goes into
		    			    		// WelrizoUserMSG, and two login events are sent, one under
		    			    		// Login_All and one under the type_sdk that register set.
		    			    		if("1406".equals(code)){
		    			    			WelrizoUserMSG.passport = JSONUtils.getString(obj, "passport");
		    			    			paySentToAppsflyer.sendAppfly_Login(WelrizoRegisterActivity.this, "Login_All", WelrizoUserMSG.passport);
		    			    			paySentToAppsflyer.sendAppfly_Login(WelrizoRegisterActivity.this, WelrizoUserMSG.type_sdk, WelrizoUserMSG.passport);
		    			    			// The caller receives the typed username and password as
		    			    			// extras along with RESULT_OK.
		    			    			Intent intent = new Intent();
		    			    			intent.putExtra("username", username); 
		    			    			intent.putExtra("password", password);
		    							setResult(RESULT_OK, intent);
		    							finish();
		    			    		}else{
		    			    			// Any other code shows the server message and keeps the
		    			    			// screen open; by then the account already exists and its
		    			    			// credentials are saved.
		    			    			String msg = JSONUtils.getString(obj, "msg");
		    			    			ToastEx.show(WelrizoRegisterActivity.this, msg);
		    			    		}
								} catch (Exception e) {
									e.printStackTrace();
									ToastEx.showParseError(WelrizoRegisterActivity.this);
								}			
					}
						},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoRegisterActivity.this,error.toString());
						loadingDialog.dismiss();
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("method", "mobile_auth");  //接口
						// sitecode here comes from RenvoTroMSG.siteCode and type comes from the
						// registration reply, not from the form.
						map.put("sitecode", RenvoTroMSG.siteCode);  //游戏的siteCode
						map.put("gameCode", RenvoTroMSG.gameCode);  //游戏标识
						map.put("type", WelrizoUserMSG.type);  //平台标识
						map.put("mos", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
						map.put("SessionID_LP", WelrizoUserMSG.sessionid);  //接口得到的ID
						map.put("gameCode", RenvoTroMSG.gameCode);  //游戏标识
						map.put("packageName", getPackageName());
						map.put("os", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "os"));
						map.put("language", WelrizoGetView.findStringByName(WelrizoRegisterActivity.this, "language"));
						return map;
					}
				};
			    mQueue.add(stringRequest);
			    
			}
			
		}
	  
	  @Override
	  protected void onStop() {
	    super.onStop();
	    // cancelAll(this) matches pending requests by their tag object; the dialog is hidden
	    // inside the same null check because initView creates it right after the queue.
	    if(mQueue != null){
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	  }
	  
	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  // Hides the dialog again in case it was shown after onStop.
		  loadingDialog.dismiss();
	  }
	  
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back stores RESULT_CANCELED with an empty intent and finishes; false is returned for
			// every key, and the superclass handler is never called.
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			return false;
	  }
}
