/*
 * Binds a device fast-login or Facebook login to a username/password account from one Android
 * screen, by chaining Volley POST requests. The bind button first checks the form. It then runs
 * either a device fast login (band_type "play") or a Facebook SDK login, whose result comes back
 * through onActivityResult into the registered callback and is traded for a URL and then a
 * session. Both paths store the session in static WelrizoUserMSG fields and call getUserMSG, which
 * calls accountBang to submit the form only when the account is not yet upgraded. Success finishes
 * with RESULT_OK carrying username and password, while return or back finishes with
 * RESULT_CANCELED.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.jalneza.service.SystemTool;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.jalneza.service.ToastEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelrizoAccountBingActivity extends Activity implements View.OnClickListener {

	/**
	 * One Volley queue, created in onCreate, carries every request this screen sends.
	 */
	private RequestQueue mQueue;
	/**
	 * Read once from the launching intent: "play" selects the device fast-login path and any other
	 * value selects Facebook, both for the title and for the bind button. It must be present,
	 * because initView and onClick call equals on it.
	 */
	private String band_type;
	private Button btn_accountbing;
	private LoadingDialog loadingDialog;
	private TextView tv_accountbing_return;
	private EditText edt_accountb_account, edt_accountb_password, edt_accountb_reppassword, edt_accountb_email;
	private TextView tv_title;
	/**
	 * Set by playLogin to "yes" when no stored login data exists and to "no" otherwise; it is sent
	 * to the server, and when it is "yes" a 1400 response is saved.
	 */
	String isFirst = null;
	/**
	 * id, siteCode, t and ps start empty and are filled from stored login data. As instance fields
	 * they keep values from earlier clicks, and a first-run request sends them empty.
	 */
	String id = "";
	String siteCode = "";
	String t = "";
	String ps = "";
	private AccessToken accessToken = null;
	/**
	 * Created in onCreate and fed by onActivityResult, so it must exist before any Facebook login
	 * starts.
	 */
	private CallbackManager callbackManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_accountbing"));

		band_type = getIntent().getStringExtra("band_type");

		mQueue = Volley.newRequestQueue(WelrizoAccountBingActivity.this);
		loadingDialog = new LoadingDialog(this);

		// initView must run after band_type is read, because it picks the title from that value.
		initView();
		callbackManager = CallbackManager.Factory.create();
		// The callback is registered on the LoginManager singleton and fires only when
		// onActivityResult passes the login result to callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				accessToken = loginResult.getAccessToken();
				String accessToken_st = accessToken.getToken();
				if (accessToken_st != null) {
					facebookLogin(accessToken_st);
				} else {
					ShowUI.Toast(WelrizoAccountBingActivity.this, "get accessToken Failure" + "\ufffd\ufffd");
				}
				// Logs out of the SDK session on both branches, after the token has been handed to
				// facebookLogin or found missing.
				LoginManager.getInstance().logOut();
			}

			@Override
			public void onCancel() {
				Log.d("FB", "CANCEL");
				ShowUI.Toast(WelrizoAccountBingActivity.this, "USER CANCEL");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d("FB", exception.toString());
				ShowUI.Toast(WelrizoAccountBingActivity.this, "LOGIN ERROR");
			}
		});
	}

	private void initView() {
		btn_accountbing = (Button) findViewById(WelrizoGetView.getViewId(WelrizoAccountBingActivity.this, "btn_accountbing"));
		tv_accountbing_return = (TextView) findViewById(WelrizoGetView.getViewId(WelrizoAccountBingActivity.this, "tv_accountbing_return"));
		tv_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_title"));
		edt_accountb_account = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_account"));
		edt_accountb_password = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_password"));
		edt_accountb_reppassword = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_reppassword"));
		edt_accountb_email = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_accountb_email"));
		if (band_type.equals("play")) {
			tv_title.setText(WelrizoGetView.findStringByName(this, "account_bang_play"));
		} else {
			tv_title.setText(WelrizoGetView.findStringByName(this, "account_bang_facebook"));
		}
		btn_accountbing.setOnClickListener(this);
		tv_accountbing_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// View ids are looked up by resource name on each click and compared with the clicked
		// view.
		if (v.getId() == WelrizoGetView.findViewIdByName(this, "btn_accountbing")) {

			paySentToAppsflyer.sendAppfly_Button(WelrizoAccountBingActivity.this, "AccountBindPage_Bind", "AccountBindPage_Bind");

			if (band_type.equals("play")) {
				playLogin();
			} else {
				facebook_getAccessToken();
			}
		} else if (v.getId() == WelrizoGetView.findViewIdByName(this, "tv_accountbing_return")) {

			paySentToAppsflyer.sendAppfly_Button(WelrizoAccountBingActivity.this, "AccountBindPage_Return", "AccountBindPage_Return");
			// RESULT_CANCELED lets the caller tell this exit apart from the RESULT_OK set by
			// accountBang.
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// Any other clicked view just finishes, and no result is set here.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED with an empty intent before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		// Returns false for every key, so Android treats the key as unhandled and applies its
		// default handling too.
		return false;
	}

	/**
	 * Only checks the form here and sends none of it. accountBang reads and checks the fields
	 * again at the end of the chain, and a failed check never starts the SDK login.
	 */
	private void facebook_getAccessToken() {
		final String username = edt_accountb_account.getText().toString().trim();
		final String password = edt_accountb_password.getText().toString().trim();
		final String reppassword = edt_accountb_reppassword.getText().toString().trim();
		final String email = edt_accountb_email.getText().toString().trim();
		if (FormatAcccount.checkBandAccountMSG(WelrizoAccountBingActivity.this, username, password, reppassword, email)) {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		}
	}

	/**
	 * First Facebook step, which trades the token for a URL. A "003" code with a url goes on to
	 * facebookLogin_getsession and leaves the dialog shown. Any other outcome dismisses the dialog
	 * and toasts msg, which stays null if parsing threw.
	 */
	private void facebookLogin(final String accessToken) {

		if (!JSONUtils.isEmpty(accessToken)) {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Method.POST, "https://port.gameportal.example/partner/portOpenWebAccess.do?", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String code = null, msg = null, url_lp = null;
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A missing code and the literal text "null" are both treated as failure.
					if (code != null && !code.equals("null")) {
						if (code.equals("003")) {
							try {
								url_lp = JSONUtils.getString(response, "url");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (url_lp != null && !url_lp.equals("null")) {
								facebookLogin_getsession(url_lp);
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoAccountBingActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "fbuserLoginGameForMobile");
					map.put("access_token", accessToken);
					map.put("appid", RenvoTroMSG.fb_appid);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "language"));
					map.put("tag", "getUrl");
					return map;
				}
			};
			// 4000 ms timeout, 0 retries and a backoff multiplier of 1, so a slow server fails
			// after one attempt of about 4 s.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Second Facebook step: posts an empty form to the URL from the first step. Code "1400" with a
	 * sessionID stores the session and type statically and calls getUserMSG, with the dialog still
	 * shown.
	 */
	private void facebookLogin_getsession(final String url) {
		if (!JSONUtils.isEmpty(url)) {
			StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String code = null;
					String msg = null;
					String sessionID = null;
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (code != null && !code.equals("null")) {
						if (code.equals("1400")) {
							try {
								sessionID = JSONUtils.getString(response, "sessionID");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (sessionID != null && !sessionID.equals("null")) {
								// The session ID goes into a static field, where getUserMSG and
								// accountBang read it later.
								WelrizoUserMSG.sessionid = sessionID;
								try {
									// If type fails to parse, the old static value stays and the
									// chain still goes on.
									WelrizoUserMSG.type = JSONUtils.getString(response, "type");
								} catch (Exception e) {
									e.printStackTrace();
								}
								getUserMSG();
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoAccountBingActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					return map;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Last step, reached only when getUserMSG finds isupgrade 0. It reads and checks the form
	 * again, needs a non-empty static session ID, and posts upgradeUserAccount. Code "1108" hands
	 * the trimmed username and password back to the caller with RESULT_OK.
	 */
	private void accountBang() {
		final String username = edt_accountb_account.getText().toString().trim();
		final String password = edt_accountb_password.getText().toString().trim();
		final String reppassword = edt_accountb_reppassword.getText().toString().trim();
		final String email = edt_accountb_email.getText().toString().trim();
		if (FormatAcccount.checkBandAccountMSG(WelrizoAccountBingActivity.this, username, password, reppassword, email) && WelrizoUserMSG.sessionid != null
				&& !"".equals(WelrizoUserMSG.sessionid)) {
			StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gameportal.example/login.do?", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String code = null, msg = null;
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (code != null && !code.equals("null")) {
						if (code.equals("1108")) {
							loadingDialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("username", username);
							intent.putExtra("password", password);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoAccountBingActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "upgradeUserAccount");
					map.put("username", username);
					map.put("password", password);
					map.put("repassword", reppassword);
					map.put("email", email);
					map.put("SessionID_LP", WelrizoUserMSG.sessionid);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "language"));
					return map;
				}
			};
			// No retry policy is set, so Volley's default applies here, unlike the two Facebook
			// steps.
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Device fast login. After the form check it loads stored login data, posts mobile_fast_login
	 * with device identifiers, and on code "1400" stores the session and calls getUserMSG.
	 */
	private void playLogin() {
		String playmsg = null;
		final String username = edt_accountb_account.getText().toString().trim();
		final String password = edt_accountb_password.getText().toString().trim();
		final String reppassword = edt_accountb_reppassword.getText().toString().trim();
		final String email = edt_accountb_email.getText().toString().trim();
		if (FormatAcccount.checkBandAccountMSG(WelrizoAccountBingActivity.this, username, password, reppassword, email)) {

			try {
				playmsg = SharedPreferencesUtil.getPlayLoginMSG(WelrizoAccountBingActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No stored data means a first login, and the id, siteCode, t and ps fields are left
			// as they are.
			if (playmsg == null) {
				isFirst = "yes";
			} else {
				isFirst = "no";
				// stored login data: id,siteCode,t,ps
				try {
					// Data with fewer than four parts throws on the missing index, and the catch
					// keeps what was set: "a,b" gives id "a" and siteCode "b", while t and ps keep
					// their earlier values.
					String[] data = playmsg.split(",");
					id = data[0];
					siteCode = data[1];
					t = data[2];
					ps = data[3];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			loadingDialog.show();

			StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gameportal.example/login.do?", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						String code = JSONUtils.getString(obj, "code");
						// Only "1400" goes on. On a first login the raw response body is saved,
						// and later runs split that stored text on commas.
						if ("1400".equals(code)) {
							String sessionID = JSONUtils.getString(obj, "sessionID");
							if (isFirst != null && isFirst.equals("yes")) {
								SharedPreferencesUtil.savePlayLoginMSG(WelrizoAccountBingActivity.this, response);
							}
							// An empty sessionID ends the chain with no message.
							if (!TextUtils.isEmpty(sessionID)) {
								WelrizoUserMSG.sessionid = sessionID;
								WelrizoUserMSG.type = JSONUtils.getString(obj, "type");
								getUserMSG();
							}
						} else {
							ToastEx.show(WelrizoAccountBingActivity.this, JSONUtils.getString(obj, "msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastEx.showParseError(WelrizoAccountBingActivity.this);
					}
					// Runs after every HTTP response, including the success path where getUserMSG
					// has already queued its request.
					loadingDialog.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoAccountBingActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "mobile_fast_login");
					map.put("isFirst", isFirst);
					map.put("id", id);
					map.put("siteCode", siteCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("t", t);
					map.put("ps", ps);
					// Device identifiers from SystemTool go out with each fast-login request.
					map.put("imeiNum", SystemTool.getImeiNum(WelrizoAccountBingActivity.this));
					map.put("xuhaoNum", SystemTool.getSerialNum());
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "language"));
					// Logs the URL and the parameters before the map is returned.
					LogURL.v("lp", "https://login.gameportal.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Shared by both paths. It posts js_getUser with the static session and, on code "1000", reads
	 * user.isupgrade: 0 goes on to accountBang, 1 shows the already-bound message, and the 1000
	 * sentinel toasts msg. Nothing is sent when the session is null or empty.
	 */
	private void getUserMSG() {
		edt_accountb_account.getText().toString().trim();
		edt_accountb_password.getText().toString().trim();
		edt_accountb_reppassword.getText().toString().trim();
		edt_accountb_email.getText().toString().trim();
		if (WelrizoUserMSG.sessionid != null && !"".equals(WelrizoUserMSG.sessionid)) {
			StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gameportal.example/login.do?", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String code = null, msg = null;
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (code != null && !code.equals("null")) {
						if (code.equals("1000")) {
							// 1000 stands for not read. It is kept when parsing fails, and a read
							// value other than 0 or 1 takes none of the branches below.
							int isupgrade = 1000;
							try {
								JSONObject obj = new JSONObject(response);
								obj = obj.getJSONObject("user");
								isupgrade = obj.getInt("isupgrade");
								// Only the play path overwrites the stored login data, here with
								// this user response.
								if (band_type.equals("play")) {
									SharedPreferencesUtil.savePlayLoginMSG(WelrizoAccountBingActivity.this, response);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Resets the sentinel in case getInt succeeded and something later
								// threw, so the 1000 branch toasts msg.
								isupgrade = 1000;
								loadingDialog.dismiss();
							}
							if (isupgrade == 0) {
								accountBang();
							} else if (isupgrade == 1) {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoAccountBingActivity.this, WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "accountbind_successbinged"));
							} else if (isupgrade == 1000) {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoAccountBingActivity.this, msg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoAccountBingActivity.this, error.toString());
					loadingDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "js_getUser");
					map.put("SessionID_LP", WelrizoUserMSG.sessionid);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoAccountBingActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Asks the queue to cancel requests whose tag is this activity, and dismisses the dialog when
	 * the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadingDialog is created in onCreate, so it is non-null whenever this runs.
		loadingDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result to the Facebook CallbackManager; without this the callback
		// registered in onCreate never fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
