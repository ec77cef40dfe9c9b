/*
 * Shows a channel payment page in a WebView. onCreate takes lpoint from the launching intent when
 * the channel name is "Mol". initView then binds the views and calls loadWebview. loadWebview
 * builds the page URL from the user's passport, the game and server codes, package name, language,
 * OS and an encoded device summary from getDeviceMSG. The "Mol" channel gets an item page that
 * needs lpoint; any other channel gets a PIN page without it. The WebViewClient hands sms links
 * and one external pay host to other apps and drives the loading dialog, which is shown only after
 * the window's first focus.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.jalneza.service.SystemTool;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;

public class WelrizoMolPinActivity extends Activity implements View.OnClickListener {

    private TextView tv_mycard_return, tv_mycard_tel,tv_mycard_title;
    private WebView webview;
    private LoadingDialog loadingDialog;
    /**
     * Built by loadWebview; stays null when the "Mol" channel has no lpoint.
     */
    private String loadURL;
    /**
     * Set only for the "Mol" channel. A null or empty value stops the page from loading.
     */
    private String lpoint = null;
    private Boolean hasFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the telserver layout, so the ids bound below (tel_return, service_title,
        // mywebview) are that layout's.
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_telserver"));
        if (WelrizoUserMSG.channelname.equals("Mol")) {
            lpoint = getIntent().getStringExtra("lpoint");
        }
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        loadingDialog = new LoadingDialog(this);
        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tel_return"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "service_title"));
        webview = (WebView) findViewById(WelrizoGetView.getViewId(this, "mywebview"));
        tv_mycard_title.setText(RenvoTroMSG.gameserver);//game server
        tv_mycard_return.setOnClickListener(this);
        loadWebview();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The return view closes the page after the tracking call, whose failures are only logged.
        if (vid == WelrizoGetView.findViewIdByName(this, "tel_return")) {
            try {
                paySentToAppsflyer.sendAppfly_Button(this, "MolPin", "MolPin_Return");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
            try {
                paySentToAppsflyer.sendAppfly_Button(this, "MolPin", "MolPin_Service");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setClass(this, WelrizoTelServerActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * 拼接支付地址并加载
     */
    private void loadWebview() {
        String device_information = null;
        // If building the device summary throws, the error is logged and device_information stays
        // null; the URL is still built.
        try {
            device_information = getDeviceMSG();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WelrizoUserMSG.channelname.equals("Mol")) {
            // A missing or empty lpoint dismisses the dialog and returns before any load, leaving
            // the WebView blank.
            if (lpoint != null && !"".equals(lpoint)) {
                // Only device_information goes through Uri.encode; every other value is appended
                // as it is. payGameLpoint is always 0 and lpoint comes last.
                loadURL = "https://pay.gamesdk.example/store/mol/mobile/"+"index.jsp?&passport="+WelrizoUserMSG.passport+"&siteCode="
                        +"lp_mobile"+"&gameCode="+RenvoTroMSG.gameCode+"&serverCode="+RenvoTroMSG.serverCode
                        +"&device_information="+Uri.encode(device_information)+"&payTag=payGpointAndLpoint"
                        +"&payGameLpoint=0"+"&packageName="+getPackageName()+"&language="
                        +WelrizoGetView.findStringByName(this, "language") + "&os="+WelrizoGetView.findStringByName(this, "os")+"&lpoint="+lpoint;
            }else{
                loadingDialog.dismiss();
                return;
            }
        } else {
            // Same query as the "Mol" page, but against index_pin.jsp and without lpoint.
            loadURL = "https://pay.gamesdk.example/store/mol/mobile/"+"index_pin.jsp?&passport="+WelrizoUserMSG.passport+"&siteCode="
                    +"lp_mobile"+"&gameCode="+RenvoTroMSG.gameCode+"&serverCode="+RenvoTroMSG.serverCode
                    +"&device_information="+Uri.encode(device_information)+"&payTag=payGpointAndLpoint"
                    +"&payGameLpoint=0"+"&packageName="+getPackageName()+"&language="
                    +WelrizoGetView.findStringByName(this, "language") + "&os="+WelrizoGetView.findStringByName(this, "os");
        }
        loadWebview(loadURL);
    }

    private String getDeviceMSG() {
        // Concatenating "" turns the result into a string, so a null result would read "null".
        String imei = SystemTool.getImeiNum(this) + "";
        // Five comma-separated fields in fixed order: the results of getImeiNum, getProductModel,
        // getNetWordType and getOperaVesion, then the literal android, e.g.
        // "<imei>,<model>,<net>,<version>,android".
        StringBuilder device_information = new StringBuilder(imei).append(",");
        device_information.append(SystemTool.getProductModel()).append(",");
        device_information.append(SystemTool.getNetWordType(this)).append(",");
        device_information.append(SystemTool.getOperaVesion()).append(",");
        device_information.append("android");
        return device_information.toString();
    }

    /**
     * 加载网页
     */
    private void loadWebview(String url) {
        // A null or empty URL leaves the WebView untouched and installs no clients.
        if (url != null && !"".equals(url)) {
            webview.getSettings().setJavaScriptEnabled(true);//支持js;
            webview.loadUrl(url);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URLs starting with sms are sent to an app that handles ACTION_VIEW.
                    // Returning true keeps the WebView from loading them, and a missing handler is
                    // only logged.
                    if (url.startsWith("sms")) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.setData(Uri.parse(url));
                        try {
                            view.getContext().startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.startsWith("https://web-pay.line.me")) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(url));
                        try {
                            view.getContext().startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else {
                        // Every other URL returns false, so the WebView loads it itself.
                        return false;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shows the dialog on each page start, but only once the first-focus latch is
                    // set.
                    if (hasFocus) loadingDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each finished page closes the dialog, including pages reached through
                    // redirects.
                    loadingDialog.dismiss();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Keeps WebViewClient's default SSL handling, which cancels the load.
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
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first gain of focus. It shows the dialog if wasDismissed reports false,
        // covering a page that started loading before focus, then latches hasFocus.
        if (hasFocus && this.hasFocus == false) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A final dismiss so no dialog outlives the activity.
        loadingDialog.dismiss();
    }
}
