/*
 * Shows a bank card payment page in a WebView and reports its outcome through
 * BlueManager.mExecuteCallback. onCreate reads the PayEntry from the intent, and initViews builds
 * a query string from it, picks the vnbank or idbank URL from Client.m_BankChargeInfo and starts
 * loading. Meanwhile timeoutChecker polls every second until onPageFinished sets pageLoaded or
 * about 30 seconds pass. The page reports its result by calling entry.callback with JSON, which
 * sends the parsed status and relabels the back button from "Cancel" to "Back"; while it still
 * reads "Cancel", leaving through backto or a double back press reports status 603 instead.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.common.log.Logger;
import com.lanrevan.common.util.CommonUtils;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡支付界面
 * 
 */
public class BankActivity extends Activity {
	WebView webView;
	/**
	 * Milliseconds between timeout checks, and also the amount subtracted from timeoutCountdown on
	 * each check.
	 */
	private int pollInterval = 1000;

	/**
	 * Milliseconds left before the load counts as timed out; it must stay a whole multiple of
	 * pollInterval for the == 0 test in timeoutChecker to be reached.
	 */
	private int timeoutCountdown = 30000;
	private Button backButton;
	private Button completeButton;

	static final int DEFAULT_ERROR_CODE = -1000;
	private PayEntry payEntry;
	private boolean pageLoaded = false;
	TextView errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without a PayEntry there is nothing to pay for, so the activity closes before any view
		// is built; once the entry is held, the extras are cleared.
		payEntry = (PayEntry) getIntent().getExtras().getSerializable("entry");
		if (payEntry == null) {
			finish();
			return;
		}
		getIntent().getExtras().clear();
		setContentView(CommonUtils.getResourceId(this, "layout",
				"bluep_activity_pay_bank"));

		initViews();
		LanreVan.setShowCardLoading(true);
	} 
   

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * 关闭本界面
	 */
	public void backto(View v) {
		// Only a "Cancel" label reports a cancellation; once JsCallback has relabelled the button
		// "Back", the result is already reported and the page just closes. A price that doesn't
		// parse leaves the bill price unset.
		if (((Button) v).getText().toString().equals("Cancel")) {

			Billing bill = new Billing(this, payEntry.getCurrency(),
					0, payEntry.getTransactionId());
			bill.desc = "User cancel";
			bill.setCPPayType(payEntry.getPublisher());
			try {
				bill.setPrice(Integer.parseInt(payEntry.getPrice()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			BlueManager.mExecuteCallback.onPayResult(14,
					603, 0, bill);
		}

		finish();
	}

	/**
	 * 刷新页面
	 */
	public void refresh(View v) {
		webView.reload();
		CommonUtils.showProgressDialog(this, "", "");
		// Restarts timeout polling for the reload.
		handler.postDelayed(timeoutChecker, pollInterval);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.log("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	Handler handler = new Handler();
	// 页面未加载完成时每秒倒计时，超时后提示服务器超时
	Runnable timeoutChecker = new Runnable() {
		@Override
		public void run() {
			try {
				// Trace: starting at 30000, each run subtracts 1000 and reposts itself, so after
				// 30 runs the countdown is 0. The next run, about 31 seconds in, shows the timeout
				// message, hides the WebView, reveals completeButton and resets the countdown.
				// Once pageLoaded is true, neither branch matches and the chain stops.
				if (timeoutCountdown != 0 && !pageLoaded) {
					timeoutCountdown -= pollInterval;
					handler.postDelayed(this, pollInterval);
				} else if (timeoutCountdown == 0 && pageLoaded == false) {
					timeoutCountdown = 30000;
					CommonUtils.dismissProgressDialog();
					CommonUtils.showMessage(
							BankActivity.this,
							ErrorMessage
									.getMessage((byte) 9));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							completeButton.setVisibility(View.VISIBLE);
							webView.setVisibility(View.GONE);
							errorText.setText("Server time out");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 初始化界面并发起web请求
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void initViews() { 
		webView = (WebView) findViewById(CommonUtils.getResourceId(this, "id",
				"wb_content"));
		errorText = (TextView) findViewById(CommonUtils.getResourceId(this,
				"id", "tv_error"));
		webView.setBackgroundColor(Color.WHITE);

		backButton = (Button) findViewById(CommonUtils.getResourceId(this, "id",
				"btn_back"));
		completeButton = (Button) findViewById(CommonUtils.getResourceId(this, "id",
				"btn_complete"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsCallback(), "entry");
		// For a publisher other than vnbank or idbank (case ignored), url stays empty.
		String params = buildQueryParams();
		String url = "";
		if (payEntry.getPublisher().equalsIgnoreCase("vnbank")) {
			url = Client.m_BankChargeInfo.vnBankUrl
					+ "?" + params;
		} else if (payEntry.getPublisher().equalsIgnoreCase("idbank")) {
			url = Client.m_BankChargeInfo.idBankUrl
					+ "?" + params;
		}
		Log.i("LanreVan", "url :" + url);
		CommonUtils.showProgressDialog(this, "", "");
		handler.postDelayed(timeoutChecker, pollInterval);
		webView.loadUrl(url);

		webView.setWebChromeClient(new BlueWebChromeClient());
		webView.setWebViewClient(new BlueWebViewClient());

		// Gray while pressed and white on release; returning false lets the click still reach the
		// button.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backButton.setTextColor(Color.GRAY);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					backButton.setTextColor(Color.WHITE);
				}
				return false;
			}
		});
	}

	/**
	 * 获取支付必要的参数
	 */
	private String buildQueryParams() {
		// Every pair starts with "&", so the final URL reads like base?&productId=...&price=... .
		StringBuilder sb = new StringBuilder();
		sb.append("&" + "productId" + "=" + Client.getProductId());
		sb.append("&" + "price" + "=").append(payEntry.getPrice());
		sb.append("&" + "promotionId" + "=").append(Client.getPromotionId());
		sb.append("&" + "transactionId" + "=" + payEntry.getTransactionId());
		sb.append("&" + "propsName" + "=" + payEntry.getPropsName());
		sb.append("&" + "msisdn" + "=" + payEntry.getMsisdn());
		sb.append("&" + "customerId" + "=" + payEntry.getCustomId());
		// Mirrors the URL choice in initViews; any other publisher gets no bankType.
		if (payEntry.getPublisher().equalsIgnoreCase("vnbank")) {
			sb.append("&" + "bankType" + "=" + "vn");
		} else if (payEntry.getPublisher().equalsIgnoreCase("idbank")) {
			sb.append("&" + "bankType" + "=" + "id");
		}
		return sb.toString();
	}

	@Override
	public void finish() {
		CommonUtils.dismissProgressDialog();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearCache(true); 
		}
		// Clears the card-loading flag set in onCreate.
		LanreVan.setShowCardLoading(false);
		CommonUtils.dismissProgressDialog();
	}

	/**
	 * Starts at 0, so the first press always falls outside the 2000 ms window.
	 */
	private long lastBackPressTime;

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		long time = now - lastBackPressTime;
		// Example: presses at t and t+1500 ms close the page, reporting a cancel while the label
		// is "Cancel"; a second press at t+2500 ms counts as a first press again.
		if (time <= 2000) {
			if (backButton.getText().toString().equals("Cancel")) {

				Billing bill = new Billing(this, payEntry.getCurrency(),
						0, payEntry.getTransactionId());
				bill.desc = "User cancel";
				bill.setCPPayType(payEntry.getPublisher());
				try {
					bill.setPrice(Integer.parseInt(payEntry.getPrice()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				BlueManager.mExecuteCallback.onPayResult(14,
						603, 0, bill);
			}
			finish();
			super.onBackPressed();
		} else {
			// A single press steps the page back, preferring cached content, and only warns that a
			// second press will leave.
			if (webView.canGoBack()) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.goBack();
			}
			Toast.makeText(this, "back press again quit this page in 2 seconds. ",
					Toast.LENGTH_SHORT).show();
		}
		// Updated on every press, so the 2000 ms window is measured from the latest press.
		lastBackPressTime = System.currentTimeMillis();
	}

	/**
	 * Exposed to the page's JavaScript as "entry"; its methods run off the UI thread, so the
	 * button change is posted with runOnUiThread.
	 */
	class JsCallback {
		@JavascriptInterface
		public void callback(String result) { 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backButton.setText("Back");
				}
			});
			Billing billing = new Billing(BankActivity.this,
					payEntry.getCurrency(), 0,
					payEntry.getTransactionId());
			billing.setCPPayType(payEntry.getPublisher());
			try {
				billing.setPrice(Integer.parseInt(payEntry.getPrice()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// 405 is kept when the JSON has no status. If result is not JSON at all, json stays
			// null, so 405 is sent and desc records the parse failure.
			int sta = 405;
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				if (json.has("status")) {
					sta = json.getInt("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (json != null) {
					try {
						sta = Integer.parseInt(json.getString("status"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				billing.desc = "parse result status error";
			}
			BlueManager.mExecuteCallback.onPayResult(14, sta, 0,
					billing);
		}
	}

	class BlueWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			 
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			 
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			 
			return super.onJsBeforeUnload(view, url, message, result);
		}
	}

	class BlueWebViewClient extends WebViewClient { 
		@Override
		public void onPageFinished(WebView view, String url) { 
			Logger.log("page load finished:" + url);
			CommonUtils.dismissProgressDialog();
			// Makes timeoutChecker stop on its next run.
			pageLoaded = true;
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) { 
			// Undoes the cache-first mode set by onBackPressed so that followed links load
			// normally.
			view.getSettings().setCacheMode(
					WebSettings.LOAD_DEFAULT);
			WebView.HitTestResult result = view.getHitTestResult();
			// With a non-empty URL and no hit-test result, reattaches the entry bridge, loads the
			// URL in this same WebView and returns true; otherwise the default handling decides.
			if (!TextUtils.isEmpty(url) && result == null) {
				webView.addJavascriptInterface(new JsCallback(), "entry");
				view.loadUrl(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
