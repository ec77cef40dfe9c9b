/*
 * Lets a user who signed in through a passport login upgrade that session to a full account with a
 * username, password and email. Pressing the bind button first replays the stored passport
 * credentials from WelrizoUserMSG to get a session id. It writes that id back into
 * WelrizoUserMSG.sessionid, and only then sends the upgrade request with the form values. Both
 * requests go through one Volley queue created in innitView and share a single loading dialog that
 * the responses, errors and onStop hide. A server code of 1108 closes the screen with RESULT_OK,
 * and the return link closes it with RESULT_CANCELED.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.VolleyErrorHelper;
import com.jalneza.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelrizoQZBingActivity extends Activity implements View.OnClickListener{
	private EditText edt_accountb_account,edt_accountb_password,edt_accountb_reppassword,edt_accountb_email;
	private TextView tv_accountbing_return,tv_title;
	private Button btn_accountbing;
	
	String isFirst = null;
	String id = "";
	String siteCode = "";
	String t = "";
	String ps = "";
	private LoadingDialog loadingDialog;
	
	private com.android.volley.RequestQueue mQueue;
	/**
	 * Decides whether isLogin shows the loading dialog before sending its request; it starts
	 * false, so isLogin sends without showing the dialog unless this is set.
	 */
	private Boolean hasFocus = false;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
	    // Layout and view ids come from WelrizoGetView using name strings rather than compile-time
	    // constants, so these strings must match the resource names.
	    setContentView(WelrizoGetView.getLayoutId(WelrizoQZBingActivity.this, "welrizo_activity_accountbing"));
	    innitView();
	  }
  
  private void innitView(){
	  // The queue is created here, before any click can reach isLogin or accountBang, which both
	  // add requests to it.
	  mQueue = Volley.newRequestQueue(this);
	  loadingDialog = new LoadingDialog(WelrizoQZBingActivity.this);
	  btn_accountbing = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_accountbing"));
	  tv_accountbing_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_accountbing_return"));
	  tv_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_title"));
	  // The return link starts invisible, though its listener is still set below; while it is
	  // hidden it cannot be tapped.
	  tv_accountbing_return.setVisibility(View.INVISIBLE);
	  edt_accountb_account = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_account"));
	  edt_accountb_password = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_password"));
	  edt_accountb_reppassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_reppassword"));
	  edt_accountb_email = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_email"));
	  
	  btn_accountbing.setOnClickListener(this);
	  tv_accountbing_return.setOnClickListener(this);
	  
	  // Picks the title by how the session was started: type_sdk "Login_new" shows
	  // qbbang_code_play, and any other value, including null, shows qbbang_code_fb.
	  if("Login_new".equals(WelrizoUserMSG.type_sdk)){  //更换标题
		  tv_title.setText(WelrizoGetView.findStringByName(WelrizoQZBingActivity.this, "qbbang_code_play"));
	  }else{
		  tv_title.setText(WelrizoGetView.findStringByName(WelrizoQZBingActivity.this, "qbbang_code_fb"));
	  }
	  
  }
  
  @Override
  public void onClick(View v) {
	  	// Ids are matched against name lookups on each click; any view other than the two named
	  	// ones just finishes without setting a result.
	  	int vid = v.getId();
		if(vid==WelrizoGetView.findViewIdByName(WelrizoQZBingActivity.this, "btn_accountbing")){
			// Binding starts with a fresh passport login rather than with the form, so the form is
			// validated only after the server returns a session id.
			isLogin();
		}else if(vid==WelrizoGetView.findViewIdByName(WelrizoQZBingActivity.this, "tv_accountbing_return")){  //返回
			setResult(RESULT_CANCELED);
			finish();
		}else{
			finish();
		}
}
	  private void accountBang(){
		  // Fields are trimmed, so leading or trailing spaces in a password are dropped before
		  // validation and sending.
		  final String username = edt_accountb_account.getText().toString().trim();
		  final String password = edt_accountb_password.getText().toString().trim();
	      final String reppassword = edt_accountb_reppassword.getText().toString().trim();
	      final String email = edt_accountb_email.getText().toString().trim();
		  // checkBandAccountMSG returns false for input it rejects, and the method then returns
		  // without queuing anything.
		  if(!FormatAcccount.checkBandAccountMSG(WelrizoQZBingActivity.this, username, password, reppassword, email)){
			  return;
		  }
	      // A null or empty session id skips the upgrade request with no message shown.
	      if(WelrizoUserMSG.sessionid!=null&&!"".equals(WelrizoUserMSG.sessionid)){
	    	  loadingDialog.show();
	  	    StringRequest stringRequest =new StringRequest(Request.Method.POST,
					"https://login.example/login.do?", new Response.Listener<String>(){
						
						@Override
						public void onResponse(String response) {
							// The dialog is hidden before parsing, so it also goes away when the
							// body is not valid JSON.
							loadingDialog.dismiss();
							try {
								JSONObject obj = new JSONObject(response);
								String code = JSONUtils.getString(response, "code");
								String msg = JSONUtils.getString(response, "msg");
		    			    	// The server message is shown for each reply that parses, success
		    			    	// or not; only code 1108 closes the screen with RESULT_OK, and
		    			    	// other codes leave the form open for another try.
		    			    	ToastEx.show(WelrizoQZBingActivity.this, msg);
		    			    	//用户已绑定为正式用户
								if("1108".equals(code)){
									setResult(RESULT_OK);
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(WelrizoQZBingActivity.this);
							}
				}
					},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Reports the failure through VolleyErrorHelper using the error text, then
					// hides the dialog, and the screen stays open.
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoQZBingActivity.this,error.toString());
					loadingDialog.dismiss();	
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("method", "upgradeUserAccount");  //接口
					map.put("username", username);  //用户名
					map.put("password", password);  //密码
					map.put("repassword", password);  //再次填写密码
					map.put("email", email);  //邮箱
					// SessionID_LP carries the id that isLogin stored from the 1000 reply, which
					// ties this upgrade to that login.
					map.put("SessionID_LP", WelrizoUserMSG.sessionid);  //ID
					map.put("gameCode", RenvoTroMSG.gameCode);  //游戏标识
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoQZBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoQZBingActivity.this, "language"));
					


					return map;
				}
			};
			mQueue.add(stringRequest);
	      }
		  
	  }
	  
	  private void isLogin(){
		    // If any of the four stored credentials is empty as JSONUtils.isEmpty judges it, the
		    // attempt ends with no message, so the button does nothing until they are set
		    // elsewhere.
		    if(JSONUtils.isEmpty(WelrizoUserMSG.ck)||JSONUtils.isEmpty(WelrizoUserMSG.passport)||JSONUtils.isEmpty(WelrizoUserMSG.t)||JSONUtils.isEmpty(WelrizoUserMSG.sitecode)){
		    	loadingDialog.dismiss();
		    	return;
		    }else{
		    	if(hasFocus){
		    		loadingDialog.show();
		    	}
		    }
		    StringRequest stringRequest =new StringRequest(Request.Method.POST,
					"https://login.example/login.do?", new Response.Listener<String>(){
						
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String code = JSONUtils.getString(obj, "code");
		    			    	// Only code 1000 counts as a successful login; its sessionID
		    			    	// overwrites the shared WelrizoUserMSG.sessionid before
		    			    	// accountBang reads it, and the dialog is left as is because
		    			    	// accountBang shows it and its response hides it.
		    			    	if("1000".equals(code)){
		    			    		WelrizoUserMSG.sessionid = JSONUtils.getString(obj, "sessionID");
		    			    		if(!TextUtils.isEmpty(WelrizoUserMSG.sessionid)){
		    			    			accountBang();
		    			    			
		    			    		}
		    			    	}else{
		    			    		// Other codes show the server message and hide the dialog, and
		    			    		// accountBang is not reached.
		    			    		String msg = JSONUtils.getString(obj, "msg");
		    			    		ToastEx.show(WelrizoQZBingActivity.this, msg);
		    			    		loadingDialog.dismiss();
		    			    	}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(WelrizoQZBingActivity.this);
								loadingDialog.dismiss();
							}
				}
					},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoQZBingActivity.this,error.toString());
					loadingDialog.dismiss();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					final Map<String, String> map = new HashMap<String, String>();
					// The request replays the passport, sitecode, t and ck values held in
					// WelrizoUserMSG, the same four checked at the start of isLogin.
					map.put("method", "mobile_passport_login");
					map.put("passport", WelrizoUserMSG.passport);
					map.put("sitecode", WelrizoUserMSG.sitecode);
					map.put("t", WelrizoUserMSG.t);
					map.put("ck", WelrizoUserMSG.ck);
					map.put("gameCode", RenvoTroMSG.gameCode);  //游戏标识
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoQZBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoQZBingActivity.this, "language"));
					
					return map;
				}
			};
		    mQueue.add(stringRequest);
		    
	  }

	  
	  @Override
	  protected void onStop() {
	    super.onStop();
	    // cancelAll(this) matches pending requests by their tag object; the dialog is hidden
	    // inside the same null check because innitView creates it right after the queue.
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
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Reacts only to request code 110 with a non-empty CP_JSON, and then stores result
			// code 1024 with an empty intent; it does not finish, so the caller gets that result
			// when this screen closes unless a later setResult replaces it, and any exception here
			// is ignored.
			if (requestCode == 110 && !JSONUtils.isEmpty(WelrizoUserMSG.CP_JSON)) {
				Intent intent = new Intent();
				setResult(1024, intent);
			}
		} catch (Exception e) {

		}
	  }
	  
}
