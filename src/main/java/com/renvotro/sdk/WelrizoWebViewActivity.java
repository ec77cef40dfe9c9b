/*
 * Shows a titled WebView for the page named by the intent extras "name" and "url", and closes at
 * once if either is missing. Its WebViewClient hands sms links and one payment host to outside
 * apps, and shows or hides a shared LoadingDialog as pages start and finish. The dialog is shown
 * only once hasFocus is set, which happens on the first window focus. A two-step payment flow runs
 * through the same dialog and WebView: getConvertMobile posts an init request built from
 * WelrizoUserMSG and RenvoTroMSG, and on code "004" passes the returned fields to innit. innit
 * posts again and, on code "1000", loads the returned URL with loadWebview.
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

public class WelrizoWebViewActivity extends Activity implements View.OnClickListener{

	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;//加载框
	private TextView tv_mycard_return;//返回
	private TextView tv_mycard_tel;//客服电话窗口
	private TextView tv_mycard_title;//活动标题
	private String loadURL;//webview加载路径
	/**
	 * Starts false and becomes true on the first window focus; page-start and request paths show
	 * the dialog only when it is true.
	 */
	private Boolean hasFocus = false;
	private WebView webview;
	
	private String amount = "";
	private String siteCode = "";
	private String passport = "";
	private String t = "";
	private String ck = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at run time, so a layout with exactly this name must
		// exist in the host package.
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		initView();
	}

	/**
     * @Title: initView
     * @Description: 初始化布局控件
     * @return: void
     */
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tel_return"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"));
		webview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		// If either extra is missing or empty, finish() is called and the early return skips
		// setting up the listener and loading the page; without the return, loadWebview would run
		// with no URL.
		try {
			Intent intent = getIntent();
			String name = intent.getStringExtra("name");
			loadURL = intent.getStringExtra("url");
			if(name == null || "".equals(name) || loadURL == null || "".equals(loadURL)){
				finish();
				return;
			}
			tv_mycard_title.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_mycard_return.setOnClickListener(this);
        loadWebview(loadURL);
	}

	@Override
    public void onClick(View v) {
		int vid = v.getId();
		// When isFastClick reports a quick repeat, the click is dropped entirely, including the
		// branches that would finish the screen.
		if (!NoFastClickUtils.isFastClick()) {
			if (vid == WelrizoGetView.findViewIdByName(this, "tel_return")) {
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "WelrizoWebViewActivity", "WelrizoWebViewActivity_Return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}else if(vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")){
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "WelrizoWebViewActivity", "WelrizoWebViewActivity_Service");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(this, WelrizoTelServerActivity.class);
				startActivity(intent);
			}else {
				// Any other view id closes the screen.
				finish();
			}
		}
	}

	/**
     * @Title: loadWebview
     * @Description: 用webview加载URL
     * @param @param myurl
     * @return: void
     */
	private void loadWebview(String myurl) {
		Log.d("001", myurl);
		// A null or empty URL is ignored, so nothing loads and no clients are installed.
		if(myurl == null || "".equals(myurl))
			return;
		// JavaScript and both clients are set each time this runs, and innit calls it again to
		// load the payment URL into the same view.
		webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(myurl);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//sms 链接和 LINE Pay 链接交给外部应用打开
            	boolean flag = false; 
            	// This is a plain prefix test, so any URL starting with "sms", such as
            	// "sms:12345", goes to a messaging app instead of the WebView.
            	if (url.startsWith("sms")) {
            		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            		sendIntent.setType("vnd.android-dir/mms-sms");
            		sendIntent.setData(Uri.parse(url));
            		try {
            			view.getContext().startActivity(sendIntent);
            		} catch (ActivityNotFoundException e) {
            			e.printStackTrace();
            		}
            		// Returning true stops the WebView from loading the URL itself, even when no
            		// app could handle it, so the current page stays shown.
            		flag = true;
				}else if (url.startsWith("https://web-pay.line.me")) {					
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            		sendIntent.setData(Uri.parse(url));
            		try {
            			view.getContext().startActivity(sendIntent);
            		} catch (ActivityNotFoundException e) {
            			e.printStackTrace();
            		}
            		flag = true;
				}	
                // False for every other URL, so the WebView loads it in place.
                return flag;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Before the window first has focus, a page start does not show the dialog;
                // onWindowFocusChanged may show it later.
                if (hasFocus)
                	loadingDialog.show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page dismisses the dialog, whichever path showed it.
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }
			@Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                    SslError error) {
                // 证书错误交由系统默认处理（取消加载）
                loadingDialog.dismiss();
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
		// Only the first gain of focus counts, because this.hasFocus stays true afterwards. The
		// dialog is then shown unless wasDismissed reports it was already closed, for example when
		// a page finished before the window got focus.
		if (hasFocus && !this.hasFocus) {
			if (!loadingDialog.wasDismissed()) {
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}
	
	
	//请求支付页面地址，成功后在 webview 中打开
	private void innit(final String amount1, final String siteCode1, final String passport2, final String t2, final String ck2, final String roleID, final String serverCode) {
		// If any of the seven values is empty, no request is sent and the dialog is only
		// dismissed, with no message to the user.
		if (JSONUtils.isEmpty(amount1) || JSONUtils.isEmpty(siteCode1) || JSONUtils.isEmpty(passport2) || JSONUtils.isEmpty(t2) || JSONUtils.isEmpty(ck2) || JSONUtils.isEmpty(roleID) || JSONUtils.isEmpty(serverCode)) {
			loadingDialog.dismiss();
		}else {
			if (hasFocus)
				loadingDialog.show();			
		    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay3.gamesdk.example/bluepayth/gotoWebLanreVanTH.do",
		    	new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = null;
						String msg = null;
						try {
							// JSONUtils parses the raw response string here; if parsing throws,
							// code stays null and the failure branch below runs.
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
								e.printStackTrace();
						}
						// On "1000" the "url" field is loaded into this WebView. An empty url
						// leaves the current page shown, with the dialog already dismissed.
						if (code != null && code.equals("1000")) {	
							loadingDialog.dismiss();
							String url_lp = JSONUtils.getString(response, "url");
							if (!JSONUtils.isEmpty(url_lp)) {
								loadWebview(url_lp);
							}
						}else {
							// Any other code, including null, shows the server's msg as a toast;
							// msg may itself be null if parsing failed.
							try {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoWebViewActivity.this, msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	VolleyErrorHelper.isNetworkConnectedandservice(WelrizoWebViewActivity.this, error.toString());
			        	loadingDialog.dismiss();
			        }
			    }) {
	    	        @Override
	    	        protected Map<String, String> getParams() throws AuthFailureError {
	    	            // The values returned by the init step are sent back unchanged, together
	    	            // with fixed payType and payGameLpoint values and device details read from
	    	            // SystemTool.
	    	            Map<String, String> map = new HashMap<String, String>();
	    	            map.put("amount", amount1);
	    	            map.put("passport", passport2);
	    	            map.put("siteCode", siteCode1);
	    	            map.put("t", t2);
	    	            map.put("ck", ck2);                   
	                    map.put("gameCode", RenvoTroMSG.gameCode);
	                    map.put("packageName", getPackageName());
	                    map.put("os", WelrizoGetView.findStringByName(WelrizoWebViewActivity.this, "os"));
	                    map.put("language", WelrizoGetView.findStringByName(WelrizoWebViewActivity.this, "language"));
	                    map.put("roleID", roleID);
	                    map.put("serverCode", serverCode);
	                    map.put("channel", WelrizoUserMSG.channelname);
	                    map.put("payType", "paytolpoint"); 
	                    map.put("payGameLpoint", "0"); 
	                    //device info
	                    map.put("device_id", SystemTool.getImeiNum(WelrizoWebViewActivity.this));
	                    map.put("device_os", WelrizoGetView.findStringByName(WelrizoWebViewActivity.this, "os"));
	                    map.put("device_type", SystemTool.getProductModel());
	                    map.put("net_type",
	                    		SystemTool.getNetWordType(WelrizoWebViewActivity.this));
	                    map.put("op_version",
	                    		SystemTool.getOperaVesion());
	                    map.put("app_version",
	                    		String.valueOf(SystemTool.getAppVersionCode(WelrizoWebViewActivity.this)));
	                    map.put("app_version_name",
	                    		SystemTool.getAppVersion(WelrizoWebViewActivity.this));
	                    // The finished parameter map is logged under tag "lp" before Volley sends
	                    // it.
	                    LogURL.v("lp", "https://login.gamesdk.example/login.do?", map);
	                    return map;
	    	        }
			};
			mQueue.add(stringRequest);
		}		
	}
	
	//初始化支付，成功后再请求支付页面
	private void getConvertMobile(String amount) {	
		// A session id, passport and role id must all be present; sessionid is only checked here
		// and is not part of the request body.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport) || JSONUtils.isEmpty(WelrizoUserMSG.roleid)) {
			loadingDialog.dismiss();
		}else {
			if (hasFocus)
				loadingDialog.show();
		    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay3.gamesdk.example/bluepayth/initLanreVanTH.do",
		    		new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// These locals hide the fields of the same names, so the activity's
							// amount, siteCode and other fields are not changed by the response.
							String code = null;
							String msg = null;
							String amount = null;
							String siteCode = null;
							String passport = null;
							String t = null;
							String ck = null;
							String roleID = null;
							String serverCode = null;

							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A missing code, or the text "null", counts as failure and shows msg.
							if (code == null || code.equals("null")) {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoWebViewActivity.this, msg);
							}else if (code.equals("004")){
								try {
									amount = JSONUtils.getString(response, "amount");
									siteCode = JSONUtils.getString(response, "siteCode");
									passport = JSONUtils.getString(response, "passport");
									t = JSONUtils.getString(response, "t");
									ck = JSONUtils.getString(response, "ck");
									roleID = JSONUtils.getString(response, "roleID");
									serverCode = JSONUtils.getString(response, "serverCode");
								} catch (Exception e) {
									e.printStackTrace();
									// An exception part way through leaves the later values null,
									// so the emptiness check below stops the flow.
									loadingDialog.dismiss();
								}
								if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(t) || JSONUtils.isEmpty(ck) || JSONUtils.isEmpty(roleID) || JSONUtils.isEmpty(serverCode)) {
									loadingDialog.dismiss();
								}else {
									// The dialog stays open into innit, which shows it again when
									// the window has focus and dismisses it when that request
									// ends.
									innit(amount, siteCode, passport, t, ck, roleID, serverCode);
								}
							}else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoWebViewActivity.this, msg);
							}
				        }
				    }, new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
				        	VolleyErrorHelper.isNetworkConnectedandservice(WelrizoWebViewActivity.this, error.toString());
				        	loadingDialog.dismiss();
				        }
				    }) {
		    	        @Override
		    	        protected Map<String, String> getParams() throws AuthFailureError {
		    	            Map<String, String> map = new HashMap<String, String>();
		    	            // passport and roleID come from the session in WelrizoUserMSG,
		    	            // siteCode, serverCode and gameCode come from RenvoTroMSG, and amount
		    	            // is this method's argument.
		    	            map.put("passport", WelrizoUserMSG.passport);
		    	            map.put("amount", amount);
		                    map.put("siteCode", RenvoTroMSG.siteCode);
		                    map.put("serverCode", RenvoTroMSG.serverCode);
		                    map.put("gameCode", RenvoTroMSG.gameCode);
		                    map.put("roleID", WelrizoUserMSG.roleid);
		                    map.put("packageName", getPackageName());
		                    map.put("os", WelrizoGetView.findStringByName(WelrizoWebViewActivity.this, "os"));
		                    map.put("language", WelrizoGetView.findStringByName(WelrizoWebViewActivity.this, "language"));
		                    return map;
		    	        }
		    	    };
			mQueue.add(stringRequest);
		}		
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
        // The dialog is dismissed inside this check, so here it closes only when the queue was
        // created.
        if (mQueue != null) {
            mQueue.cancelAll(this);
            loadingDialog.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Dismissed again on destroy, because onStop skips the dismiss when mQueue is null.
		loadingDialog.dismiss();
	}
}
