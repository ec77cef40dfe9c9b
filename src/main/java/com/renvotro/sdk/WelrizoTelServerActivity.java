/*
 * Shows a support page in a WebView with JavaScript enabled. The page is the URL passed in the
 * intent, or the platform's customer-service page for the current game code when none is given. An
 * optional name extra replaces the title. The return button closes the screen.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.view.WelrizoGetView;

/**
 * 客服页面：打开传入的地址，没有时打开平台的客服页
 */
public class WelrizoTelServerActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
		findViewById(WelrizoGetView.getViewId(this, "tel_return")).setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		String url = getIntent().getStringExtra("url");
		// A null or empty name keeps the layout's own title text.
		if (!TextUtils.isEmpty(name)) {
			((TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"))).setText(name);
		}
		// A null or empty url falls back to the default page, built with RenvoTroMSG.gameCode
		// appended.
		if (TextUtils.isEmpty(url)) {
			url = "https://mobile.example/service/customerService.jsp?gameCode=" + RenvoTroMSG.gameCode;
		}
		WebView webview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == WelrizoGetView.findViewIdByName(this, "tel_return")) {
			finish();
		}
	}
}
