/*
 * Shows the purchasable items for the current channel and runs a MyCard payment through a chain of
 * server requests on one shared Volley queue. onResume loads the item list. Tapping an item's pay
 * button stores its index in position and calls getConvertMobile. Its success response feeds
 * getAuthCode, which hands the returned auth code to the MyCard SDK's payment activity.
 * onActivityResult reads that activity's result and, for a completed payment, calls paySuccess,
 * which posts the saved authCode back to the server. goodsModelList, position and authCode are
 * shared across these steps, so the list must be loaded and an item chosen before a payment can
 * start.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.adapter.MycardItemAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.entity.GoodsModel;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.NoFastClickUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Handles clicks for the return and customer-service views only; the item pay buttons use the
 * separate btn_paycListener.
 */
public class WelrizoMycardActivity extends Activity implements View.OnClickListener{

    /**
     * Created once in initView; each of the four request methods adds its request to this queue,
     * and onStop calls cancelAll on it.
     */
    private RequestQueue mQueue;

    /** List of purchasable items */
    private ListView mylistview;

    /** Item set of currency conversion */
    private List<GoodsModel> goodsModelList;

    /** Loading dialog */
    private LoadingDialog loadingDialog;

    /** SDK provided by MyCard pay */
    private MyCardSDK sdk;

    /** Position of the selected item */
    private int position;

    /** Whether the window has gained focus once */
    private Boolean hasFocus = false;

    /** Auth code returned by the server for the MyCard payment */
    private String authCode = null;

    /** Return button, customer service button and title views */
    private TextView tv_mycard_return, tv_mycard_tel,tv_mycard_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name through WelrizoGetView.getLayoutId.
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard"));

        // Only views and helpers are set up here; the item list is not requested until onResume.
        initView();
    }

    private void initView() {

        mQueue = Volley.newRequestQueue(this);

        loadingDialog = new LoadingDialog(this);

        try {
            // If construction throws, sdk stays null; the later call in getAuthCode sits in its
            // own try, so any failure there is only printed.
            sdk = new MyCardSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
        mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this, "mylistview"));

        // Set the game server name of the title
        tv_mycard_title.setText(RenvoTroMSG.gameserver);

        // The list's pay buttons are wired later, through the adapter built in setDate.
        tv_mycard_return.setOnClickListener(this);
        tv_mycard_tel.setOnClickListener(this);
    }

    /**
     * Builds a new MycardItemAdapter on each successful load and passes btn_paycListener so every
     * pay button reports back here; a null list leaves the current adapter in place.
     */
    private void setDate(List<GoodsModel> goodsModelList) {
        if (goodsModelList != null) {
            mylistview.setAdapter(new MycardItemAdapter(WelrizoMycardActivity.this,goodsModelList,btn_paycListener));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the MyCard payment activity or the
        // customer-service screen, so the item list is reloaded and goodsModelList may be replaced
        // each time.
        getChannelPayItem();
    }

    // Button click binding action
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // isFastClick gates all three branches, so a tap it rejects does nothing at all.
        if (!NoFastClickUtils.isFastClick()) {
            if (vid == WelrizoGetView.findViewIdByName(WelrizoMycardActivity.this, "tv_mycard_return")) {
                try {
                    // A failure while sending the button event is printed and does not prevent the
                    // finish below.
                    paySentToAppsflyer.sendAppfly_Button(WelrizoMycardActivity.this,
                            "Mycard", "Mycard_Return");
                }catch (Exception e){e.printStackTrace();}
                this.finish();
            } else if (vid == WelrizoGetView.findViewIdByName(WelrizoMycardActivity.this, "tv_mycard_tel")) {
                try {
                    paySentToAppsflyer.sendAppfly_Button(WelrizoMycardActivity.this,
                            "Mycard", "Mycard_Service");
                }catch (Exception e){e.printStackTrace();}
                Intent intent = new Intent();
                intent.setClass(WelrizoMycardActivity.this,WelrizoTelServerActivity.class);
                startActivity(intent);
            } else {
                // Any other view id also closes the screen.
                finish();
            }
        }
    }

    /** Pay button of an item; the item position is stored in the view tag */
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                paySentToAppsflyer.sendAppfly_Button(WelrizoMycardActivity.this,
                        "Mycard", "Mycard_Pay");
            }catch (Exception e){e.printStackTrace();}
            // The button event above is sent on every tap, but the index is stored and the payment
            // started only when isFastClick lets the tap through.
            final int k = (int) v.getTag();
            if (!NoFastClickUtils.isFastClick()) {
                // position is not captured in the requests; getConvertMobile and getAuthCode read
                // goodsModelList.get(position) only when Volley builds each request's parameters.
                position = k;
                getConvertMobile();
            }
        }
    };

    /** Requests the list of purchasable items for the current channel */
    private void getChannelPayItem() {
        // The request is made only when session id, passport and channel name are all non-empty;
        // otherwise only the dialog is dismissed.
        if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
            // Before the window first gains focus the dialog is not shown here;
            // onWindowFocusChanged shows it then instead.
            if(hasFocus){
                loadingDialog.show();
            }
            // Volley delivers both listeners below on the main thread, so they can update views
            // and dialogs directly.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://appsmobile.gameshop.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null;
                            String msg = null;
                            try {
                                // If parsing fails, code stays null and the toast branch below
                                // runs, with msg possibly null as well.
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The literal text "null" is treated the same as a missing code.
                            if (code != null && !code.equals("null")) {
                                // Only "003" counts as success; any other code shows the server's
                                // msg.
                                if (code.equals("003")) {
                                    // goodsModelList is replaced by the parsed list, which later
                                    // payment steps index with position; if getGoodsModel returns
                                    // null, the field becomes null and msg is shown.
                                    goodsModelList = JSONUtils.getGoodsModel(response);
                                    if (goodsModelList != null) {
                                        setDate(goodsModelList);
                                    } else {
                                        ShowUI.Toast(WelrizoMycardActivity.this, msg);
                                    }
                                    loadingDialog.dismiss();
                                } else {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoMycardActivity.this, msg);
                                }
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardActivity.this, msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error text goes to VolleyErrorHelper, and the dialog is closed
                            // either way.
                            VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                            loadingDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams while sending the request, so the static values in
                    // WelrizoUserMSG and RenvoTroMSG are read at that moment, not when the request
                    // was built.
                    Map<String, String> map = new HashMap<>();
                    map.put("cashFlow", WelrizoUserMSG.channelname);
                    map.put("paymentType", "");
                    map.put("payTag", "payGpointAndLpoint");
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    map.put("glevel", RenvoTroMSG.glevel);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    // os and language come from string resources looked up by name, the same pair
                    // that every request in this class sends.
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this,"os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this,"language"));

                    return map;
                }
            };

            mQueue.add(stringRequest);

        }else{
            // Dismissing here also closes a dialog already opened by onWindowFocusChanged when no
            // request can be made.
            loadingDialog.dismiss();
        }
    }

    /** Requests the conversion data for the selected item, then asks for the auth code */
    private void getConvertMobile() {
        // Unlike getChannelPayItem, this does not require the channel name, and it shows the
        // dialog straight away.
        if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://pay.gameshop.example/openWeb/payListConvert.do?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null;
                            String msg = null;
                            String lpoint = null;
                            String siteCode = null;
                            String passport = null;
                            String token = null;
                            String cookie = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code != null && !code.equals("null")) {
                                // Only "004" continues the chain; the dialog is closed first
                                // because getAuthCode shows it again.
                                if (code.equals("004")) {
                                    loadingDialog.dismiss();
                                    try {
                                        // These five values are passed unchanged to getAuthCode,
                                        // with t arriving as token and ck as cookie.
                                        lpoint = JSONUtils.getString(response, "lpoint");
                                        siteCode = JSONUtils.getString(response, "siteCode");
                                        passport = JSONUtils.getString(response, "passport");
                                        token = JSONUtils.getString(response, "t");
                                        cookie = JSONUtils.getString(response, "ck");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // If any of the five is empty, the chain stops with no
                                    // message, and the dialog is already closed.
                                    if (!JSONUtils.isEmpty(lpoint) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(token) && !JSONUtils.isEmpty(cookie)) {
                                        getAuthCode(lpoint, siteCode, passport, token, cookie);
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoMycardActivity.this, msg);
                                }
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardActivity.this, msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                            loadingDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("method", "mycardConvertMobile");
                    // Reads the chosen item through position; for example, after a tap on the
                    // third row position is 2, so this sends
                    // String.valueOf(goodsModelList.get(2).getLpoint()).
                    map.put("lpoint", String.valueOf(goodsModelList.get(position).getLpoint()));
                    map.put("siteCode", RenvoTroMSG.siteCode);
                    map.put("passport", WelrizoUserMSG.passport);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this,"os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this,"language"));

                    return map;
                }
            };

            mQueue.add(stringRequest);

        }else{
            loadingDialog.dismiss();
        }
    }

    /** Requests the MyCard auth code and starts the MyCard payment activity */
    private void getAuthCode(final String lpoint, final String siteCode, final String passport, final String token, final String cookie) {
        // Same session and passport precondition as getConvertMobile; without them no request is
        // made.
        if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://pay.gameshop.example/store/mycard/dj/getAuthCode_lp.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null;
                            String msg = null;
                            // This stays null unless sandBoxMode is exactly "true" or "false".
                            Boolean isSandBoxMode = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code != null && !code.equals("null")) {
                                // Only "011" yields an auth code; it is kept in the authCode field
                                // because paySuccess sends it after the payment activity returns.
                                if (code.equals("011")) {
                                    String sandBoxMode;
                                    try {
                                        authCode = JSONUtils.getString(response, "authCode");
                                        sandBoxMode = JSONUtils.getString(response, "sandBoxMode");
                                    } catch (Exception e) {
                                        // On a parse failure both values are cleared, so the
                                        // emptiness check below skips the SDK call.
                                        authCode = null;
                                        sandBoxMode = null;
                                        e.printStackTrace();
                                    }
                                    loadingDialog.dismiss();
                                    // The MyCard activity starts only when both values are
                                    // present; otherwise nothing more happens and no message is
                                    // shown.
                                    if (!JSONUtils.isEmpty(authCode) && !JSONUtils.isEmpty(sandBoxMode)) {
                                        if (sandBoxMode.equals("true")) {
                                            isSandBoxMode = true;
                                        }
                                        if (sandBoxMode.equals("false")) {
                                            isSandBoxMode = false;
                                        }
                                        try {
                                            // The outcome of the payment activity started here
                                            // comes back through onActivityResult.
                                            sdk.StartPayActivityForResult(isSandBoxMode, authCode);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoMycardActivity.this, msg);
                                }
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardActivity.this, msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                            loadingDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The conversion values from getConvertMobile are sent back as received,
                    // together with the chosen item's paymentType and itemCode read through
                    // position.
                    map.put("lpoint", lpoint);
                    map.put("t", token);
                    map.put("ck", cookie);
                    map.put("siteCode", siteCode);
                    map.put("passport", passport);
                    map.put("paymentType", goodsModelList.get(position).getPaymentType());
                    map.put("itemCode", goodsModelList.get(position).getItemCode());
                    map.put("payType", "paytolpoint");
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    map.put("payGameLpoint", "0");
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "language"));

                    return map;
                }
            };

            mQueue.add(stringRequest);

        }else{
            loadingDialog.dismiss();
        }
    }

    /** Reports the completed MyCard payment to the server */
    private void paySuccess() {
        // Called only from onActivityResult after a completed payment; the request body carries
        // the authCode field set by getAuthCode.
        if(!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://pay.gameshop.example/store/mycard/dj/paysuccess_lp.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null;
                            String msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code != null && !code.equals("null")) {
                                // "012" and every other code end the same way: the dialog closes
                                // and the server's msg is shown.
                                if (code.equals("012")) {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoMycardActivity.this, msg);
                                } else {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoMycardActivity.this, msg);
                                }
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardActivity.this, msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardActivity.this, error.toString());
                            loadingDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // authCode still holds the value from the most recent successful getAuthCode
                    // response.
                    map.put("authCode", authCode);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "language"));

                    return map;
                }
            };

            mQueue.add(stringRequest);

        }else{
            loadingDialog.dismiss();
        }
    }

    // Show the loading dialog the first time the window gains focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This acts only on the first gain of focus: the field is then set true and never reset,
        // so from then on getChannelPayItem shows the dialog itself.
        if(hasFocus && !this.hasFocus){
            // When loadingDialog.wasDismissed() is true, the dialog is left closed.
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    // Result of the MyCard payment activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode+"" and requestCode+"" can never be empty strings, so the test comes down to
        // requestCode == 9999, the only result this method handles.
        if(!JSONUtils.isEmpty(resultCode+"") && !JSONUtils.isEmpty(requestCode+"") && requestCode == 9999){
            // -1 is Activity.RESULT_OK; any other result code shows the cancel message.
            if(-1 == resultCode) {
                try {
                    // The SDK result is a JSON string stored under Config.PaySDK_Result; optString
                    // falls back to "null" for a missing key, so neither value reaches the
                    // comparison below as a Java null.
                    JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    String returnCode = js.optString("returnCode","null");
                    String payResult = js.optString("payResult","null");
                    if(!JSONUtils.isEmpty(returnCode) && !JSONUtils.isEmpty(payResult)) {
                        // returnCode 1 with payResult 3 marks a completed payment
                        if ("1".equals(returnCode) && "3".equals(payResult)) {
                            paySuccess();
                        } else {
                            // Any other pair shows the failure string, while a result that is not
                            // valid JSON is only printed and shows no message.
                            ShowUI.Toast(this, WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "mycard_code_payfailue"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                ShowUI.Toast(this, WelrizoGetView.findStringByName(WelrizoMycardActivity.this, "mycard_code_paycancel"));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mQueue != null){
            // cancelAll(this) cancels queued requests whose tag is this activity, and the dialog
            // is closed as the screen leaves view.
            mQueue.cancelAll(this);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here as well, so it is not left open on a destroyed activity.
        loadingDialog.dismiss();
    }

}
