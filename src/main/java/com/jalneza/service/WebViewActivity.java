/*
 * Shows one web page chosen by the intent's type extra. The info and strategy types get a URL
 * built from the game code, package name and the os and language strings; the evaluate and
 * download types take a ready-made URL from their own extras. The WebView stays hidden behind a
 * loading dialog until page progress reaches 100, and either the chrome client or the
 * page-finished callback then reveals it. FxService.hideIfExistInstance is called in onCreate and
 * paired with showIfExistInstance in onDestroy.
 */
package com.jalneza.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;

/**
 * 攻略，资讯界面
 * 
 * 
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	/** 查看攻略 **/
	public static final String TYPE_STRATEGY = "STRATEGY";
	/** 查看资讯 **/
	public static final String TYPE_INFO = "INFO";
	/** 查看评价 **/
	public static final String TYPE_EVALUATE = "EVALUATE";
	/** 查看下载 **/
	public static final String TYPE_DOWNLOAD = "DOWNLOAD";
	/** 参数类型 **/
	public static final String PARM_TYPE = "type";
	/** 参数评价url **/
	public static final String RARM_EVALUATE_URL = "EVALUATE_URL";
	/** 参数下载url **/
	public static final String RARM_DOWNLOAD_URL = "DOWNLOAD_URL";
	/** 是否已获取过焦点 **/
	private Boolean hasFocus = false;
	private WebView webView;
	private LoadingDialog loadingDialog;
	/** 参数类型:攻略、资讯、评价、下载 **/
	private String mParmType;
	/**
	 * Holds the last progress value reported by onProgressChanged; onPageFinished reveals the page
	 * only when this is 100.
	 */
	private int mCurProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "activity_webview"));
		FxService.hideIfExistInstance();
		mParmType = getIntent().getStringExtra(PARM_TYPE);
		loadingDialog = new LoadingDialog(this);
		findViewById(WelrizoGetView.getViewId(this, "iv_back")).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_title"));
		webView = (WebView) findViewById(WelrizoGetView.getViewId(this, "webView"));
		// hasFocus starts false, so a new instance skips this branch and the dialog is first shown
		// from onWindowFocusChanged.
		if (hasFocus) {
			loadingDialog.show();
		}
		// The WebView stays hidden until loading reaches 100, when one of the client callbacks
		// makes it visible.
		webView.setVisibility(View.GONE);

		webView.setInitialScale(100);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.requestFocus();
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		final WebSettings web = webView.getSettings();
		web.setJavaScriptEnabled(true);
		web.setSupportZoom(true);
		web.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView; returning true marks the navigation
				// as handled here.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Revealing the page here only at 100 covers the case where progress reached 100
				// before this callback ran; otherwise onProgressChanged reveals it later.
				if (mCurProgress == 100) {
					loadingDialog.dismiss();
                    webView.setVisibility(View.VISIBLE);

				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Whichever button is pressed, the handler is cancelled, so a page with a
				// certificate error is never loaded. The dialog cannot be dismissed without
				// pressing a button.
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(WebViewActivity.this);
				builder.setTitle("messege");
				builder.setMessage("alert");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Records the progress through the synchronized setter before acting on it.
				setCurProgress(newProgress);
				if (newProgress == 100) {
					loadingDialog.dismiss();
					webView.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// A type that matches none of the four constants leaves url null and the title unchanged.
		String url = null;
		if (TYPE_INFO.equals(mParmType)) {
			tv_title.setText(WelrizoGetView.findStringByName(this, "floatbtn_tv_info_text"));
			url = getUrl();
		} else if (TYPE_STRATEGY.equals(mParmType)) {
			tv_title.setText(WelrizoGetView.findStringByName(this, "floatbtn_tv_strategy_text"));
			url = getUrl();
		} else if (TYPE_EVALUATE.equals(mParmType)) {
			tv_title.setText(WelrizoGetView.findStringByName(this, "gift_eva_ui_title"));
			url = getIntent().getStringExtra(RARM_EVALUATE_URL);
		} else if (TYPE_DOWNLOAD.equals(mParmType)) {
			tv_title.setVisibility(View.GONE);
			url = getIntent().getStringExtra(RARM_DOWNLOAD_URL);
		}
		webView.loadUrl(url);
		if (!SystemTool.isNetAvailable(this)) {
		}
	}

	/**
	 * 获取加载链接
	 */
	private String getUrl() {
		StringBuilder sb = new StringBuilder();
		// The info type selects one page and any other type, in practice strategy, selects the
		// other. The query then reads like "?gameCode=G&packageName=p&os=O&language=L", with each
		// value appended as it is.
		if (TYPE_INFO.equals(mParmType)) {
			sb.append("https://mobile.example/popoPlus/index_zx.jsp");
		} else {
			sb.append("https://mobile.example/popoPlus/index_gl.jsp");
		}
		sb.append("?gameCode=").append(RenvoTroMSG.gameCode).append("&packageName=").append(getPackageName())
				.append("&os=").append(WelrizoGetView.findStringByName(this, "os")).append("&language=")
				.append(WelrizoGetView.findStringByName(this, "language"));
		return sb.toString();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// this.hasFocus is set only on the first focus gain, so later focus changes never reopen
		// the dialog.
		if (hasFocus && !this.hasFocus)// 首次获得焦点时，页面尚未显示则显示加载框
		{
			if (webView.getVisibility() != View.VISIBLE) {
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reverses the hideIfExistInstance call made in onCreate.
		FxService.showIfExistInstance();
	}

	@Override
	public void onClick(View v) {
		// The back view's id is resolved by name at runtime, the same way as in onCreate.
		if (v.getId() == WelrizoGetView.getViewId(this, "iv_back")) {
			finish();
		}
	}

	/**
	 * Written under the activity's lock, and read in onPageFinished.
	 */
	synchronized void setCurProgress(int progress) {
		mCurProgress = progress;
	}
}
