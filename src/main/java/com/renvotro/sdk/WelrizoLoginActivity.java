/*
 * Runs the SDK login screen, where the player signs in by one of three paths: a typed or saved
 * account, a device-based quick play, or Facebook. Each path posts to the login server for a
 * sessionID, and getPassport then exchanges that sessionID for a passport. Results pass through
 * static fields on WelrizoUserMSG and RenvoTroMSG, so the order of steps matters: onCreate sets
 * siteCode and gameCode, post sets sessionid and type, and getPassport fills the passport fields
 * and CP_JSON. After an optional note screen and an optional bind screen, finishLogin hands 1024
 * and CP_JSON to LP_OnResult. The back key, the return link and a refused bind all hand over 1023
 * and an empty string.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalneza.service.SystemTool;
import com.jalneza.service.ToastEx;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.entity.NamePwd;
import com.welrizo.firebase.FirebaseUtils;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LP_OnResult;
import com.welrizo.tool.SdCardDBHelper;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.welrizo.view.WelrizoGetView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WelrizoLoginActivity extends Activity implements View.OnClickListener {

	private static final String LOGIN_URL = "https://login.gamesdk.example/login.do?";
	/**
	 * Request codes for the screens started for result; onActivityResult tells their results apart
	 * by these values.
	 */
	private static final int REQUEST_REGISTER = 1, REQUEST_MANAGE = 2, REQUEST_NOTE = 3, REQUEST_BANG = 4;

	private AutoCompleteTextView edt_login_username;
	private EditText edt_login_password;
	private LoadingDialog loadingDialog;
	private RequestQueue mQueue;
	private CallbackManager callbackManager;
	/**
	 * Starts empty and is replaced by the list from the database query; the dropdown's item
	 * listener looks passwords up here by name.
	 */
	private List<NamePwd> savedAccounts = new ArrayList<NamePwd>();
	/**
	 * Kept from accountLogin so getPassport can save the account once a passport is issued;
	 * playLogin and facebookLogin set username to null, so those logins are never saved.
	 */
	private String username, password;
	/**
	 * Copied from code_bang in getPassport and cleared in finishLogin before the bind screen
	 * starts, so each passport response asks for the bind at most once.
	 */
	private boolean bang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_login"));
		// These statics are set before any request is built, because getParams and getPassport
		// read gameCode and siteCode at send time; a missing extra leaves them null.
		RenvoTroMSG.siteCode = getIntent().getStringExtra("siteCode");
		RenvoTroMSG.gameCode = getIntent().getStringExtra("gameCode");
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		// The Facebook callback in facebookLogin only fires if this manager receives the activity
		// results, which onActivityResult forwards.
		callbackManager = CallbackManager.Factory.create();
		edt_login_username = (AutoCompleteTextView) findViewById(WelrizoGetView.getViewId(this, "edt_login_username"));
		edt_login_password = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_login_password"));
		// All eight clickable views share this activity as their listener; onClick tells them
		// apart by resolving each name to an id again.
		for (String name : new String[] { "btn_welrizo", "btn_play", "btn_facebook", "tv_login_register", "tv_login_getpassword",
				"tv_login_accountmanage", "tv_login_logoutfb", "tv_login_return" }) {
			findViewById(WelrizoGetView.getViewId(this, name)).setOnClickListener(this);
		}
		edt_login_username.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every saved entry with the picked name sets the password, so with duplicate
				// names the last one in savedAccounts wins.
				String name = (String) parent.getItemAtPosition(position);
				for (NamePwd namePwd : savedAccounts) {
					if (namePwd.getName().equals(name)) {
						edt_login_password.setText(namePwd.getPwd());
					}
				}
			}
		});
		loadAccounts();
	}

	/** 读取保存的账号，最近登录的账号填入输入框 */
	private void loadAccounts() {
		SdCardDBHelper helper = SdCardDBHelper.getInstance(this);
		// The two queries are independent async calls and may finish in either order: one fills
		// the suggestion list, the other prefills the most recent account.
		helper.getAllAccountInfoAsync(new SdCardDBHelper.OnQueryAccountFinishListener() {
			@Override
			public void finish(List<NamePwd> namePwdList) {
				savedAccounts = namePwdList;
				List<String> names = new ArrayList<String>();
				for (NamePwd namePwd : savedAccounts) {
					names.add(namePwd.getName());
				}
				// The adapter is rebuilt from scratch on each load, so a reload after account
				// management drops names that were removed.
				edt_login_username.setAdapter(new ArrayAdapter<String>(WelrizoLoginActivity.this,
						android.R.layout.simple_dropdown_item_1line, names));
			}
		});
		helper.getLastAccountInfoAsync(new SdCardDBHelper.OnQueryLastAccountFinishListener() {
			@Override
			public void finish(NamePwd last) {
				if (last != null) {
					// Passing false as the filter argument keeps the suggestion list from opening
					// while the text is set; with no last account the fields keep their current
					// text.
					edt_login_username.setText(last.getName(), false);
					edt_login_password.setText(last.getPwd());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Each login or navigation tap first sends a tracking event with page Login and its own
		// event name; the Facebook logout and return links send none.
		if (vid == WelrizoGetView.findViewIdByName(this, "btn_welrizo")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Login");
			// Both fields are trimmed, so leading or trailing spaces never reach the server or the
			// saved account.
			accountLogin(edt_login_username.getText().toString().trim(), edt_login_password.getText().toString().trim());
		} else if (vid == WelrizoGetView.findViewIdByName(this, "btn_play")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Play");
			playLogin();
		} else if (vid == WelrizoGetView.findViewIdByName(this, "btn_facebook")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Facebook");
			facebookLogin();
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_login_register")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_Register");
			startActivityForResult(new Intent(this, WelrizoRegisterActivity.class), REQUEST_REGISTER);
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_login_getpassword")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_GetPassword");
			startActivity(new Intent(this, WelrizoGetPasswordActivity.class));
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_login_accountmanage")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Login", "Login_AccountManage");
			startActivityForResult(new Intent(this, WelrizoAccountManage.class), REQUEST_MANAGE);
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_login_logoutfb")) {
			// Only the Facebook session held by LoginManager is cleared here; WelrizoUserMSG is
			// left as it was.
			LoginManager.getInstance().logOut();
			ShowUI.Toast(this, WelrizoGetView.findStringByName(this, "login_txt_logoutfb_tip"));
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_login_return")) {
			cancel();
		}
	}

	private void cancel() {
		// Hands 1023 with an empty payload to LP_OnResult before the screen closes.
		LP_OnResult.getBackIntent(this, 1023, "");
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through cancel, so the game gets the same result as
		// from the return link instead of a plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 发送请求，带上游戏和设备参数；网络或服务器出错时提示用户 */
	private void request(String url, final Map<String, String> map, Response.Listener<String> listener) {
		// The dialog is shown for each request, but only the error path below dismisses it; each
		// success listener must either dismiss it or leave it up for the next chained request.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley calls only this listener on failure, never the success listener passed
				// in.
				VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLoginActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 发送登录请求，成功时用得到的sessionID取passport */
	private void post(String url, final Map<String, String> map, final String successCode) {
		request(url, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = JSONUtils.getString(obj, "code");
					// A login counts only when code equals this path's successCode and sessionID
					// is not empty; a response with the right code but an empty sessionID falls
					// through to the msg toast.
					if (successCode.equals(code) && !TextUtils.isEmpty(JSONUtils.getString(obj, "sessionID"))) {
						WelrizoUserMSG.sessionid = JSONUtils.getString(obj, "sessionID");
						WelrizoUserMSG.type = JSONUtils.getString(obj, "type");
						// Only a first quick-play login, where isFirst is yes because nothing was
						// stored, saves the raw response. A Facebook post sends an empty map, so
						// method is null here and nothing is saved.
						if ("mobile_fast_login".equals(map.get("method")) && "yes".equals(map.get("isFirst"))) {
							SharedPreferencesUtil.savePlayLoginMSG(WelrizoLoginActivity.this, response);
						}
						// Returning here skips the dismiss below, so the loading dialog stays up
						// while getPassport runs its own request.
						getPassport();
						return;
					}
					ToastEx.show(WelrizoLoginActivity.this, JSONUtils.getString(obj, "msg"));
				} catch (Exception e) {
					e.printStackTrace();
					ToastEx.showParseError(WelrizoLoginActivity.this);
				}
				loadingDialog.dismiss();
			}
		});
	}

	private void accountLogin(String name, String pwd) {
		// When the check fails, no request is made and username and password keep their previous
		// values.
		if (!FormatAcccount.checkAccountMSG(this, name, pwd)) {
			return;
		}
		username = name;
		password = pwd;
		// type_sdk names the login path in the second tracking event sent by getPassport:
		// Login_base here, Login_new for quick play and Login_fb for Facebook.
		WelrizoUserMSG.type_sdk = "Login_base";
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "js_login");
		map.put("username", name);
		map.put("password", pwd);
		map.put("encryption", "no");
		post(LOGIN_URL, map, "1000");
	}

	private void playLogin() {
		username = null;
		WelrizoUserMSG.type_sdk = "Login_new";
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "mobile_fast_login");
		String playmsg = SharedPreferencesUtil.getPlayLoginMSG(this);
		// Stored quick-play data is split on commas, and its first four parts are sent as id,
		// siteCode, t and ps; for example, a stored a,b,c,d sends id a, siteCode b, t c and ps d.
		// With nothing stored, four empty strings are used and isFirst is yes.
		String[] data = playmsg == null ? new String[] { "", "", "", "" } : playmsg.split(",");
		map.put("isFirst", playmsg == null ? "yes" : "no");
		map.put("id", data[0]);
		// Only a first login takes siteCode from the launching intent; later logins send data[1]
		// from the stored string instead.
		map.put("siteCode", playmsg == null ? RenvoTroMSG.siteCode : data[1]);
		map.put("t", data[2]);
		map.put("ps", data[3]);
		map.put("imeiNum", SystemTool.getImeiNum(this));
		map.put("xuhaoNum", SystemTool.getSerialNum());
		// Quick play and Facebook both expect code 1400 from the login server, while account login
		// expects 1000.
		post(LOGIN_URL, map, "1400");
	}

	private void facebookLogin() {
		// username is nulled first, so a Facebook login never saves a typed account in
		// getPassport.
		username = null;
		WelrizoUserMSG.type_sdk = "Login_fb";
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The token string is read before logOut clears the Facebook session;
				// getFacebookUrl needs only that string.
				getFacebookUrl(loginResult.getAccessToken().getToken());
				LoginManager.getInstance().logOut();
			}

			@Override
			public void onCancel() {
				ShowUI.Toast(WelrizoLoginActivity.this, "USER CANCEL");
			}

			@Override
			public void onError(FacebookException exception) {
				ShowUI.Toast(WelrizoLoginActivity.this, "LOGIN ERROR");
			}
		});
		// Starts the Facebook login flow; its result comes back through onActivityResult and
		// callbackManager to the callback above.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	/** Facebook用户先取登录地址，再用地址取sessionID */
	private void getFacebookUrl(String accessToken) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "fbuserLoginGameForMobile");
		map.put("access_token", accessToken);
		map.put("appid", RenvoTroMSG.fb_appid);
		map.put("tag", "getUrl");
		request("https://port.gameportal.example/partner/portOpenWebAccess.do?", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String url = JSONUtils.getString(response, "url");
				// The flow continues only on code 003 with a non-empty url: that url is posted to
				// with an empty map, which request fills with the shared fields, and 1400 is then
				// expected. The dialog stays up through that chain.
				if ("003".equals(JSONUtils.getString(response, "code")) && !JSONUtils.isEmpty(url)) {
					post(url, new HashMap<String, String>(), "1400");
				} else {
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoLoginActivity.this, JSONUtils.getString(response, "msg"));
				}
			}
		});
	}

	/** 用sessionID取passport，成功后回到游戏 */
	private void getPassport() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "mobile_auth");
		map.put("sitecode", RenvoTroMSG.siteCode);
		map.put("type", WelrizoUserMSG.type);
		map.put("mos", WelrizoGetView.findStringByName(this, "os"));
		map.put("SessionID_LP", WelrizoUserMSG.sessionid);
		request(LOGIN_URL, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing because this is the last request in the chain; any
				// screen that follows is an activity, not this dialog.
				loadingDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Any code other than 1406 ends the login here with the server's msg; the
					// session fields set by post stay in place.
					if (!"1406".equals(JSONUtils.getString(obj, "code"))) {
						ToastEx.show(WelrizoLoginActivity.this, JSONUtils.getString(obj, "msg"));
						return;
					}
					WelrizoUserMSG.passport = JSONUtils.getString(obj, "passport");
					WelrizoUserMSG.t = JSONUtils.getString(obj, "t");
					WelrizoUserMSG.ck = JSONUtils.getString(obj, "ck");
					WelrizoUserMSG.sitecode = RenvoTroMSG.siteCode;
					// optString with a null default leaves these null when a field is absent, so
					// the later comparisons with 1 are false and both extra screens are skipped.
					WelrizoUserMSG.code_note = obj.optString("code_note", null);
					WelrizoUserMSG.code_note_content = obj.optString("code_note_content", null);
					WelrizoUserMSG.code_bang = obj.optString("code_bang", null);
					WelrizoUserMSG.CP_JSON = new JSONObject().put("pnCode", JSONUtils.getString(obj, "pnCode"))
							.put("time", JSONUtils.getString(obj, "time")).put("passport", WelrizoUserMSG.passport)
							.put("ck", WelrizoUserMSG.ck).toString();
					if (username != null) {
						SdCardDBHelper.getInstance(WelrizoLoginActivity.this).saveAccountInfoAsync(username, password);
					}
					FirebaseUtils.sendRefreshTokenToServer(WelrizoLoginActivity.this, WelrizoUserMSG.passport, RenvoTroMSG.gameCode,
							WelrizoGetView.findStringByName(WelrizoLoginActivity.this, "os"), getPackageName());
					// Each login sends two tracking events, one under Login_All and one under the
					// path's type_sdk, both carrying the passport.
					paySentToAppsflyer.sendAppfly_Login(WelrizoLoginActivity.this, "Login_All", WelrizoUserMSG.passport);
					paySentToAppsflyer.sendAppfly_Login(WelrizoLoginActivity.this, WelrizoUserMSG.type_sdk, WelrizoUserMSG.passport);
					// bang is set before the note screen opens, so finishLogin can start the bind
					// screen once the note is closed; the order is note, then bind, then the 1024
					// result.
					bang = "1".equals(WelrizoUserMSG.code_bang);
					if ("1".equals(WelrizoUserMSG.code_note)) {
						startActivityForResult(new Intent(WelrizoLoginActivity.this, WelrizoNoteActivity.class), REQUEST_NOTE);
					} else {
						finishLogin();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastEx.showParseError(WelrizoLoginActivity.this);
				}
			}
		});
	}

	/** 需要强制绑定时先绑定，否则把登录结果交给游戏 */
	private void finishLogin() {
		if (bang) {
			// Cleared before the bind screen starts; otherwise the finishLogin call that follows a
			// successful bind would open the bind screen again instead of returning the result.
			bang = false;
			startActivityForResult(new Intent(this, WelrizoQZBingActivity.class), REQUEST_BANG);
			return;
		}
		LP_OnResult.getBackIntent(this, 1024, WelrizoUserMSG.CP_JSON);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded for every request code so the Facebook login result reaches the callback
		// registered in facebookLogin.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// A successful registration fills the fields with the new account and logs in with it at
		// once; a missing intent or a result other than OK leaves the screen as it is.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
			edt_login_username.setText(data.getStringExtra("username"), false);
			edt_login_password.setText(data.getStringExtra("password"));
			accountLogin(data.getStringExtra("username"), data.getStringExtra("password"));
		} else if (requestCode == REQUEST_MANAGE && resultCode == RESULT_OK) {
			loadAccounts();
		} else if (requestCode == REQUEST_NOTE) {
			finishLogin();
		} else if (requestCode == REQUEST_BANG) {
			if (resultCode == RESULT_OK) {
				finishLogin();
			} else {
				cancel();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps the loading dialog from staying on screen once the activity stops.
		loadingDialog.dismiss();
	}
}
