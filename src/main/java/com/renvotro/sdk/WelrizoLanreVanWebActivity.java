/*
 * Opens a payment page in a WebView after two chained server calls, but only for two channel names
 * and a non-empty "amount" extra; otherwise the screen closes or stays blank. getConvertMobile
 * posts user and game identifiers, and a code "004" reply supplies seven values. innit posts those
 * values to a second endpoint, and that endpoint's "1000" reply supplies the URL that loadWebview
 * opens. The loading dialog is shown only once the window has gained focus, tracked in hasFocus,
 * and it is dismissed on every failure branch, on page finish, on stop and on destroy.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.NoFastClickUtils;
import com.jalneza.service.SystemTool;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class WelrizoLanreVanWebActivity extends Activity implements View.OnClickListener{
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private TextView tv_mycard_return;
	private TextView tv_mycard_tel;
	private WebView webview;
	private String loadURL;
	/**
	 * Only ever set to true, on the first focus gain in onWindowFocusChanged; it never returns to
	 * false.
	 */
	private Boolean hasFocus = false;//判断窗口是否能够获取焦点
	private TextView tv_mycard_title;
	private String amount = "";
	private String siteCode = "";
	private String passport = "";
	private String token = "";
	private String cookie = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		initView();

	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView)findViewById(WelrizoGetView.getViewId(this, "tel_return"));
		tv_mycard_title = (TextView)findViewById(WelrizoGetView.getViewId(this, "service_title"));
		webview = (WebView)findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		// Both channel branches do the same thing; any other channel name finishes the activity at
		// once.
		if (WelrizoUserMSG.channelname.equals("LanreVan_webCard")) {
			try {
				String amount = getIntent().getStringExtra("amount");
				// A missing or empty amount sends no request and leaves an empty page open.
				if (amount != null && !"".equals(amount)) {
					getConvertMobile(amount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (WelrizoUserMSG.channelname.equals("LanreVan_websms")) {
			try {
				String amount = getIntent().getStringExtra("amount");
				if (amount != null && !"".equals(amount)) {
					getConvertMobile(amount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}


	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// When isFastClick reports true, the click is dropped entirely and nothing below runs.
		if (!NoFastClickUtils.isFastClick()) {//防止重复点击
			if (vid == WelrizoGetView.findViewIdByName(this, "tel_return")) {	
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "LanreVanWeb", "LanreVanWeb_Return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "LanreVanWeb", "LanreVanWeb_Service");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(WelrizoLanreVanWebActivity.this, WelrizoTelServerActivity.class);
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

	private void loadWebview(String amount, String siteCode, String passport, String token, String cookie) {
		if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(token) || JSONUtils.isEmpty(cookie)) {
			loadingDialog.dismiss();
		} else {
			String appcode = RenvoTroMSG.gameCode;
			String serverCode = RenvoTroMSG.serverCode;
			String channel = WelrizoUserMSG.channelname;
			String packages = getPackageName();
			String lan = WelrizoGetView.findStringByName(this, "language");
			String os = WelrizoGetView.findStringByName(this, "os");
			//用户设备信息
			String device_id = SystemTool.getImeiNum(this);
			String device_os = WelrizoGetView.findStringByName(this, "os");
			String device_type = SystemTool.getProductModel();
			String net_type = SystemTool.getNetWordType(this);
			String op_version = 	SystemTool.getOperaVesion();
			String app_version = String.valueOf(SystemTool.getAppVersionCode(getApplicationContext()));
			loadURL = "https://pay.gamesdk.example/store/mol/mobileTH/gotomol.jsp?&passport="+passport+"&siteCode="+siteCode+"&gameCode="+appcode+"&serverCode="+serverCode+"&t="+token+"&ck="+cookie+"&channel="+channel
					+"&payType=paytogame&payGameLpoint=0&packageName="+packages+"&language="+lan+"&os="+os+"&amount="+amount
					+"&device_id="+device_id+"&device_os="+device_os+"&device_type="+device_type+"&net_type="+net_type+"&op_version="+op_version+"&app_version="+app_version+"&app_version_name="+SystemTool.getAppVersion(getApplicationContext());
			loadWebview(loadURL.trim());
		}
	}

	private void loadWebview(String url){
		Log.d("001",url);
		// Ignores a null or empty URL. Otherwise it enables JavaScript, starts the load and
		// installs the page and progress clients.
		if (url == null || "".equals(url))
			return;

		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// sms links go to an ACTION_VIEW intent instead of the WebView; returning true
				// stops the WebView loading them. If no app can handle the intent, the exception
				// is printed and the page stays as it was.
				if(url.startsWith("sms")){
					// 用intent启动短信
					Intent sendIntent= new Intent(Intent.ACTION_VIEW);
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.setData(Uri.parse(url));
					try {
						view.getContext().startActivity(sendIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}else if (url.startsWith("https://web-pay.line.me")) {
					Intent sendIntent= new Intent(Intent.ACTION_VIEW);
					sendIntent.setData(Uri.parse(url));
					try {
						view.getContext().startActivity(sendIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// Every other URL loads inside the WebView.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Before the first focus gain, showing the dialog is skipped; onWindowFocusChanged
				// catches up later.
				if(hasFocus){
					loadingDialog.show();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Each finished page hides the dialog, including pages that loaded after a
				// redirect.
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}
			//处理https证书错误
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if(!this.hasFocus){//窗口焦点开启后，之前的没开启，才对对话框进行初始化
				if (!loadingDialog.wasDismissed()) {
					loadingDialog.show();
				}
				this.hasFocus = hasFocus;
			}
		}
	}
	/**
	 * 请求支付连接
	 * @param amount 点数
	 */
	private void innit(final String amount, final String siteCode, final String passport, final String token, final String cookie,final String roleID,final String serverCode) {
		// All seven values must be non-empty; if any is missing, the dialog is closed and no
		// request is sent.
		if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(token) || JSONUtils.isEmpty(cookie) || JSONUtils.isEmpty(roleID) || JSONUtils.isEmpty(serverCode)) {
			loadingDialog.dismiss();
		} else {
			if (hasFocus)
				loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay3.gamesdk.example/bluepayth/gotoWebLanreVanTH.do", 
					new Response.Listener<String>() {
				String code = null;
				String msg = null;
				@Override
				public void onResponse(String response) {
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only code "1000" counts as success. The reply's "url" field is then loaded;
					// if it is empty, the dialog is already closed and the page stays blank.
					if (code != null && code.equals("1000")) {
						loadingDialog.dismiss();
						String url_lp = JSONUtils.getString(response, "url");//请求链接
						if (!JSONUtils.isEmpty(url_lp))
							loadWebview(url_lp);
					} else {
						try {
							loadingDialog.dismiss();
							// Any other code shows msg as a toast, which is null if parsing the
							// reply failed.
							ShowUI.Toast(WelrizoLanreVanWebActivity.this, msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server errors are passed to VolleyErrorHelper as the error's
					// text, and the dialog is closed.
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanWebActivity.this, error.toString());
					loadingDialog.dismiss();//请求错误关闭对话框
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The form body combines the seven values returned by the first call (roleID
					// and serverCode included) with package, locale and device details, and sets
					// payType to "paytolpoint".
					Map<String, String> map = new HashMap<String, String>();
					map.put("amount", amount);
					map.put("passport", passport);
					map.put("siteCode", siteCode);
					map.put("t", token);
					map.put("ck", cookie);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "language"));
					map.put("roleID", roleID);
					map.put("serverCode", serverCode);
					map.put("channel", WelrizoUserMSG.channelname);
					map.put("payType", "paytolpoint");
					map.put("payGameLpoint", "0");//游戏点数数量
					map.put("device_id", SystemTool.getImeiNum(WelrizoLanreVanWebActivity.this));//设备唯一标识码
					map.put("device_os", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "os"));
					map.put("device_type", SystemTool.getProductModel());//设备型号
					map.put("net_type", SystemTool.getNetWordType(WelrizoLanreVanWebActivity.this));//设备当前网络类型
					map.put("op_version", SystemTool.getOperaVesion());//设备操作系统版本
					map.put("app_version", String.valueOf(SystemTool.getAppVersionCode(WelrizoLanreVanWebActivity.this)));//versionCode
					map.put("app_version_name", SystemTool.getAppVersion(WelrizoLanreVanWebActivity.this));
					LogURL.v("lp", "https://login.gamesdk.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}
	/**
	 * 请求支付点数
	 */
	private void getConvertMobile(final String amount) {

		// Needs a session id, passport and role id from WelrizoUserMSG. If any is empty, the
		// dialog is closed and nothing is sent.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport) || JSONUtils.isEmpty(WelrizoUserMSG.roleid)) {
			loadingDialog.dismiss();
		} else {
			if (hasFocus)
				loadingDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay3.gamesdk.example/bluepayth/initLanreVanTH.do", 
					new Response.Listener<String>() {
				// These hold the reply's values on the listener so they can be checked together
				// and passed on to innit.
				String code = null;
				String msg = null;
				String amount = null;
				String siteCode = null;
				String passport = null;
				String token = null;
				String cookie = null;
				String roleID = null;
				String serverCode = null;
				@Override
				public void onResponse(String response) {
					try {
						code = JSONUtils.getString(response, "code");
						msg = JSONUtils.getString(response, "msg");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A code of literal text "null" is treated the same as a missing code; both
					// show msg as a toast.
					if (code != null && !code.equals("null")) {
						// "004" is the only code that continues to the second request; every other
						// code shows msg.
						if (code.equals("004")) {
							try {
								amount = JSONUtils.getString(response, "amount");
								siteCode = JSONUtils.getString(response, "siteCode");
								passport = JSONUtils.getString(response, "passport");
								token = JSONUtils.getString(response, "t");
								cookie = JSONUtils.getString(response, "ck");
								roleID = JSONUtils.getString(response, "roleID");
								serverCode = JSONUtils.getString(response, "serverCode");
							} catch (Exception e) {
								e.printStackTrace();
								// If extraction throws partway, the unfilled values stay null, so
								// the emptiness check below also rejects the reply.
								loadingDialog.dismiss();
							}
							if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(token) || JSONUtils.isEmpty(cookie) || JSONUtils.isEmpty(roleID) || JSONUtils.isEmpty(serverCode)) {
								loadingDialog.dismiss();
							} else {
								// The values come from this reply rather than from the global user
								// and game settings, so the second call uses whatever the server
								// returned.
								innit(amount, siteCode, passport, token, cookie, roleID, serverCode);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanreVanWebActivity.this, msg);
						}
					} else {
						loadingDialog.dismiss();
						ShowUI.Toast(WelrizoLanreVanWebActivity.this, msg);
					}
				}

			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanreVanWebActivity.this, error.toString());
					loadingDialog.dismiss();//请求错误关闭对话框
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					// amount is the intent extra passed into getConvertMobile. siteCode and
					// serverCode here come from RenvoTroMSG, whereas innit sends the server's
					// copies.
					map.put("amount", amount);//點數
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("roleID", WelrizoUserMSG.roleid);//角色id
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoLanreVanWebActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}
	@Override  
	protected void onStop() {  
		super.onStop();  
		// Stopping cancels requests queued under this activity as tag and hides the dialog, so the
		// dialog is not showing when the screen returns.
		if(mQueue!=null){
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();  
		// The dialog is dismissed again on destroy so its window is not left attached to a
		// finished activity.
		loadingDialog.dismiss();
	}

}
