/*
 * Shows the Thai MOL payment page in a WebView. For the mpay, linepay and psms channels the
 * purchase credentials come from the launching intent and the page URL is built at once; any other
 * channel first posts a passport login and then a conversion request, and that response supplies
 * the credentials for the same URL builder. One LoadingDialog covers the network calls and page
 * loads: it is shown only after the window has gained focus and is dismissed on failures, when a
 * page finishes, and in onStop and onDestroy. Channel, login fields, session id and game codes are
 * read from static fields of WelrizoUserMSG and RenvoTroMSG.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.jalneza.service.SystemTool;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the return view is given this class as its click listener.
 */
public class WelrizoMolTHWebActivity extends Activity implements View.OnClickListener {

	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;

	private WebView webview;
	/**
	 * Goes true the first time the window gains focus and is never set back to false; until then
	 * the loading dialog is not shown from page or login callbacks.
	 */
	private Boolean hasFocus = false;

	private TextView tv_mycard_return;
	private TextView tv_mycard_tel;
	private TextView tv_mycard_title;

	/**
	 * These five values must all be non-empty before the payment URL is built. On the intent path
	 * they can become null, since getStringExtra returns null for a missing extra.
	 */
	private String amount = "";
	private String siteCode = "";
	private String passport = "";
	private String token = "";
	private String cookie = "";

	/**
	 * Holds the last built payment URL; it is trimmed before loading.
	 */
	private String loadURL;

	/**
	 * The channel chosen here must match the check in initView, because both decide between the
	 * intent path and the login path.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"welrizo_activity_telserver"));

		try {

			// Channel names are compared exactly, so case matters; an empty name falls to the
			// login path.
			if (WelrizoUserMSG.channelname.equals("mpay")
					|| WelrizoUserMSG.channelname.equals("linepay")
					|| WelrizoUserMSG.channelname.equals("psms")) {

				Intent intent = getIntent();

				amount = intent.getStringExtra("amount");
				siteCode = intent.getStringExtra("siteCode");
				passport = intent.getStringExtra("passport");
				token = intent.getStringExtra("t");
				cookie = intent.getStringExtra("ck");

			} else {
				// A non-payment channel carries no intent credentials; "0" is the placeholder that
				// initView later hands to isLogin.
				token = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}

	/**
	 * Views are found by resource name at runtime through WelrizoGetView, so the layout must
	 * define tel_return, service_title and mywebview.
	 */
	private void initView() {

		// The queue must exist before isLogin runs, because that path adds requests to it right
		// away.
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);

		tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "service_title"));
		webview = (WebView) findViewById(WelrizoGetView.getViewId(this,
				"mywebview"));

		// 設置伺服器或角色資訊
		tv_mycard_title.setText(RenvoTroMSG.gameserver);

		tv_mycard_return.setOnClickListener(this);
		if (WelrizoUserMSG.channelname.equals("mpay")
				|| WelrizoUserMSG.channelname.equals("linepay")
				|| WelrizoUserMSG.channelname.equals("psms")) {

			// The payment page is loaded directly, with no login request.
			loadWebview(amount, siteCode, passport, token, cookie);

		} else {
			token = "0";
			// token is "0" here, and isLogin passes it on as the amount, so getConvertMobile posts
			// amount "0".
			isLogin(token);
		}

	}

	/**
	 * View ids are looked up by name and compared with the clicked id; any other view simply
	 * closes the activity.
	 */
	public void onClick(View v) {

		int vid = v.getId();

		if (vid == WelrizoGetView.findViewIdByName(this, "tel_return")) {
			try {

				// The analytics call is wrapped so that a failure cannot stop the activity from
				// closing.
				paySentToAppsflyer.sendAppfly_Button(this, "MolTHWeb",
						"MolTHWeb_Return");
			} catch (Exception e) {

				e.printStackTrace();
			}

			this.finish();

		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
			try {

				paySentToAppsflyer.sendAppfly_Button(this, "MolTHWeb",
						"MolTHWeb_Service");
			} catch (Exception e) {

				e.printStackTrace();
			}

			// Opens the customer-service screen on top of this one without finishing it.
			Intent intent = new Intent();
			intent.setClass(this, WelrizoTelServerActivity.class);
			this.startActivity(intent);

		} else {
			this.finish();
		}

	}

	/**
	 * If any value is empty, only the dialog is dismissed, so the WebView stays blank.
	 */
	private void loadWebview(String amount, String siteCode, String passport,
			String token, String cookie) {

		if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode)
				|| JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(token)
				|| JSONUtils.isEmpty(cookie)) {

			loadingDialog.dismiss();

		} else {

			String gameCode = RenvoTroMSG.gameCode;
			String serverCode = RenvoTroMSG.serverCode;
			String channel = WelrizoUserMSG.channelname;
			String pName = this.getPackageName();
			String language = WelrizoGetView.findStringByName(this, "language");
			String os = WelrizoGetView.findStringByName(this, "os");
			// Device fields are added to the query string exactly as SystemTool returns them, with
			// no URL encoding.
			String deviceID = SystemTool.getImeiNum(this);
			String deviceOS = WelrizoGetView.findStringByName(this, "os");
			String deviceType = SystemTool.getProductModel();
			String deviceNET = SystemTool.getNetWordType(this);
			String deviceAPI = SystemTool.getOperaVesion();
			String deviceVersion = SystemTool
					.getAppVersionCode(getApplicationContext()) + "";

			// Each value is joined raw after its key. The query starts with "?&", so the first key
			// follows an empty parameter.
			loadURL = "https://pay.gamestore.example/store/mol/mobileTH/gotomol.jsp?"
					+ "&passport="
					+ passport
					+ "&siteCode="
					+ siteCode
					+ "&gameCode="
					+ gameCode
					+ "&serverCode="
					+ serverCode
					+ "&t="
					+ token
					+ "&ck="
					+ cookie
					+ "&channel="
					+ channel
					+ "&payType="
					+ "paytogame"
					+ "&payGameLpoint="
					+ "0"
					+ "&packageName="
					+ pName
					+ "&language="
					+ language
					+ "&os="
					+ os
					+ "&amount="
					+ amount
					+ "&device_id="
					+ deviceID
					+ "&device_os="
					+ deviceOS
					+ "&device_type="
					+ deviceType
					+ "&net_type="
					+ deviceNET
					+ "&op_version="
					+ deviceAPI
					+ "&app_version="
					+ deviceVersion
					+ "&app_version_name="
					+ SystemTool
							.getAppVersion(getApplicationContext());

			// Hands the assembled URL to the overload that sets up the WebView and loads the page.
			loadWebview(this.loadURL.trim());

		}

	}

	private void loadWebview(String url) {

		// A null or empty URL leaves the WebView untouched.
		if (url != null && !"".equals(url)) {

			WebSettings webSettings = webview.getSettings();
			// JavaScript is enabled because the payment pages need scripts to run.
			webSettings.setJavaScriptEnabled(true);

			webview.loadUrl(url);// 初始载入URL

			webview.setWebViewClient(new WebViewClient() {

				// Returning true means the app has handled the URL itself and the WebView will not
				// load it. Returning false lets the WebView load the URL as normal.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					boolean ret = false;

					// Links with an sms scheme are passed to an SMS app. If no app can handle
					// them, the link is still consumed, so nothing loads.
					if (url.startsWith("sms")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setType("vnd.android-dir/mms-sms");
						intent.setData(Uri.parse(url));
						try {
							view.getContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						ret = true;
					} else if (url.startsWith("https://web-pay.line.me")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							view.getContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						ret = true;
					}

					return ret;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {

					// Before the window has focus, no dialog is shown here; onWindowFocusChanged
					// shows it later if it has not been dismissed by then.
					if (hasFocus) {
						loadingDialog.show();
					}

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// This dismissal ends the loading state on both the intent path and the login
					// path.
					loadingDialog.dismiss();
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view,
						final SslErrorHandler handler, SslError error) {

					// The dialog waits for the user to choose. Both buttons call handler.cancel(),
					// so the page with the certificate error does not load either way.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WelrizoMolTHWebActivity.this);
					String message = "Message";
					builder.setMessage(message);

					String ok = "continue";
					builder.setPositiveButton(ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							});

					String cancel = "cancel";
					builder.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}

			});

			// Passes progress straight to the default handler; no progress is shown.
			webview.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}

			});

		}

	}

	/**
	 * Only the first gain of focus has an effect. The dialog is shown then unless something has
	 * already dismissed it, such as a quick failure or a finished page.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (!this.hasFocus) {
				if (!loadingDialog.wasDismissed()) {
					loadingDialog.show();
				}
				this.hasFocus = hasFocus;
			}
		}
	}

	// ********************************自動登入(LP帳號)************************************************************************

	private void isLogin(final String amount) {

		// All four login fields must be set; otherwise the dialog is dismissed and the screen
		// stays empty.
		if (JSONUtils.isEmpty(WelrizoUserMSG.ck)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(WelrizoUserMSG.t)
				|| JSONUtils.isEmpty(WelrizoUserMSG.sitecode)) {

			loadingDialog.dismiss();

		} else {

			if (hasFocus) {
				loadingDialog.show();
			}

			// Method 1 is Volley's POST, so the map from getParams is sent as form fields.
			StringRequest stringRequest = new StringRequest(1,
					"https://login.gamestore.example/login.do?",
					new Response.Listener<String>() {

				public void onResponse(String response) {

					String code = null;
					String msg = null;

					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");

					} catch (Exception e1) {

						e1.printStackTrace();
					}

					// Only code "1000" counts as success. A missing code or a parse failure leaves
					// code null and takes the error branch, which shows msg (this may be null).
					if (code != null && code.equals("1000")) {

						try {
							// The session id is stored in a shared static field, and
							// getConvertMobile checks it before it sends anything.
							WelrizoUserMSG.sessionid = JSONUtils.getString(
									response, "sessionID");

							// A success code without a session id is still treated as a failure.
							if (WelrizoUserMSG.sessionid == null
									|| "".equals(WelrizoUserMSG.sessionid)) {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoMolTHWebActivity.this, msg);
							} else {
								getConvertMobile(amount);
							}

						} catch (Exception e) {
							e.printStackTrace();

						}

					} else {
						try {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoMolTHWebActivity.this, msg);
						} catch (Exception e) {

							e.printStackTrace();

						}

					}

				}
			}, new Response.ErrorListener() {

				// Network and server errors are reported by VolleyErrorHelper; the dialog is
				// dismissed so the screen does not stay blocked.
				public void onErrorResponse(VolleyError errorMSG) {
					VolleyErrorHelper.isNetworkConnectedandservice(
							WelrizoMolTHWebActivity.this, errorMSG.toString());
					loadingDialog.dismiss();
				}

			}) {
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();

					map.put("method", "mobile_passport_login");
					map.put("passport", WelrizoUserMSG.passport);
					map.put("sitecode", WelrizoUserMSG.sitecode);
					map.put("t", WelrizoUserMSG.t);
					map.put("ck", WelrizoUserMSG.ck);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os",
							WelrizoGetView.findStringByName(
									WelrizoMolTHWebActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoMolTHWebActivity.this, "language"));

					return map;
				}
			};
			mQueue.add(stringRequest);
		}

	}

	// ********************************取得購買的面額資訊******************************************************************

	private void getConvertMobile(final String amount) {

		// Needs the session id from a successful login; an empty amount also stops the request
		// here.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(amount)) {

			loadingDialog.dismiss();

		} else {

			StringRequest stringRequest = new StringRequest(1,
					"https://pay.gamestore.example/openWeb/payListConvert.do?",
					new Response.Listener<String>() {

				public void onResponse(String response) {

					String code = null;
					String msg = null;

					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");

					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// A missing code and the literal string "null" are both treated as failures.
					if (code != null && !code.equals("null")) {
						// Code "004" means the response carries the page credentials. Any other
						// code shows the server message.
						if (code.equals("004")) {

							loadingDialog.dismiss();

							String amount = null;
							String siteCode = null;
							String passport = null;
							String token = null;
							String cookie = null;

							try {
								amount = JSONUtils.getString(response, "amount");
								siteCode = JSONUtils.getString(response,
										"siteCode");
								passport = JSONUtils.getString(response,
										"passport");
								token = JSONUtils.getString(response, "t");
								cookie = JSONUtils.getString(response, "ck");
							} catch (Exception e) {
								e.printStackTrace();
							}

							// If any credential is missing the branch does nothing. The dialog has
							// already been dismissed, so the WebView stays blank and no message is
							// shown.
							if (JSONUtils.isEmpty(amount)
									|| JSONUtils.isEmpty(siteCode)
									|| JSONUtils.isEmpty(passport)
									|| JSONUtils.isEmpty(token)
									|| JSONUtils.isEmpty(cookie)) {

							} else {
								loadWebview(amount, siteCode, passport, token,
										cookie);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoMolTHWebActivity.this, msg);
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoMolTHWebActivity.this, msg);
					}

				}

			}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError errorMSG) {
					VolleyErrorHelper.isNetworkConnectedandservice(
							WelrizoMolTHWebActivity.this, errorMSG.toString());
					loadingDialog.dismiss();
				}
			}) {
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "payConvertMolTH");
					map.put("amount", amount);
					// siteCode is taken from RenvoTroMSG here, while the login request uses
					// WelrizoUserMSG.sitecode.
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("SessionID_LP", WelrizoUserMSG.sessionid);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os",
							WelrizoGetView.findStringByName(
									WelrizoMolTHWebActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoMolTHWebActivity.this, "language"));
					return map;
				}

			};
			mQueue.add(stringRequest);
		}

	}

	/**
	 * Dismissing the dialog here keeps it from staying up while the activity is not visible.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	/**
	 * The dialog is dismissed again here, so it is closed even when onStop's null check on mQueue
	 * skipped that step.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();

	}

}
