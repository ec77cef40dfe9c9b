/*
 * Shows the recharge options for the current payment channel and passes a chosen option through a
 * chain of POST requests before opening the payment web page. onResume fetches the item list and
 * fills the ListView. A tap on an item calls isLogin; on success it stores a fresh session id in
 * the shared WelrizoUserMSG and calls getConvertMobile, whose success passes the returned values
 * to getAuthCode, which starts WelrizoMolTHWebActivity. Each step checks its inputs with
 * JSONUtils.isEmpty and stops, dismissing the single loadingDialog, when any input is empty.
 * Failure replies dismiss the dialog and toast the server's msg.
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

public class WelrizoMolTHActivity extends Activity implements View.OnClickListener {

    private TextView tv_mycard_return;
    private TextView tv_mycard_tel;
    private TextView tv_mycard_title;
    private ListView mylistview;

    // 总 item
    private List<GoodsModel> goodsModelList;

    // 请求队列
    private RequestQueue mQueue;

    // dialog
    private LoadingDialog loadingDialog;

    // 判断加载条
    private Boolean hasFocus = false;

    // AuthCode
    private String authCode = null;

    // 点击哪个充值选项
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by resource name through WelrizoGetView, not
        // through generated R constants.
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard"));
        initView();
    }

    private void initView() {
        // One Volley queue serves all three request kinds. onStop also relies on it having been
        // created here.
        mQueue = Volley.newRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
        mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this, "mylistview"));

        // The title text comes from the shared RenvoTroMSG.gameserver value, not from a resource.
        tv_mycard_title.setText(RenvoTroMSG.gameserver);

        tv_mycard_return.setOnClickListener(this);
        tv_mycard_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Taps that NoFastClickUtils.isFastClick() flags as too quick are dropped entirely,
        // including the tracking call.
        if (!NoFastClickUtils.isFastClick()) {
            if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_return")) {
                try {
                    // The tracking call sits in its own try/catch so that a failure there cannot
                    // stop finish() or the navigation that follows.
                    paySentToAppsflyer.sendAppfly_Button(WelrizoMolTHActivity.this, "MolTH", "MolTH_Return");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
                try {
                    paySentToAppsflyer.sendAppfly_Button(WelrizoMolTHActivity.this, "MolTH", "MolTH_Service");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(this, WelrizoTelServerActivity.class);
                startActivity(intent);
            } else {
                // Any other view id also closes the screen.
                finish();
            }
        }
    }

    /**
     * 设置充值的信息
     **/
    private void setDate(final List<GoodsModel> goodsModes) {
        // A null list leaves the ListView unchanged. The adapter receives btn_paycListener, so
        // each item's pay button routes back to this activity.
        if (goodsModes != null) {
            mylistview.setAdapter(new MycardItemAdapter(WelrizoMolTHActivity.this, goodsModes, btn_paycListener));
        }
    }

    /**
     * Decides which amount is sent into the login chain, based on the current channel name. Four
     * channels (12call, truemoney, Dtachappy, molpoint) always send "0". Three channels (mpay,
     * linepay, psms) send the clicked item's own amount. For example, channel "psms" with an item
     * amount of "100" calls isLogin("100"). Any other channel name gets only the tracking call.
     */
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 获取当前点击列表的位置
            position = (Integer) v.getTag();
            // The clicked view's tag must be an Integer list index, because unboxing a null tag
            // would throw. Nothing happens when channelname is empty.
            if (!JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
                if (!NoFastClickUtils.isFastClick()) {
                    try {
                        paySentToAppsflyer.sendAppfly_Button(WelrizoMolTHActivity.this, "MolTH", "MolTH_Pay");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (WelrizoUserMSG.channelname.equals("12call") || WelrizoUserMSG.channelname.equals("truemoney") ||
                            WelrizoUserMSG.channelname.equals("Dtachappy") || WelrizoUserMSG.channelname.equals("molpoint")) {
                        isLogin("0");
                    } else if (WelrizoUserMSG.channelname.equals("mpay") || WelrizoUserMSG.channelname.equals("linepay") ||
                            WelrizoUserMSG.channelname.equals("psms")) {
                        // position indexes goodsModelList, the list last parsed in
                        // getChannelPayItem. It therefore has to match the list the adapter was
                        // built from.
                        String amount = goodsModelList.get(position).getAmount();
                        // An empty amount stops the chain here without any message or dialog.
                        if (!JSONUtils.isEmpty(amount)) {
                            isLogin(amount);
                        }
                    }
                }

            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the web page, so the list is refetched
        // each time the screen comes back.
        getChannelPayItem();
    }

    /**
     * 获取充值列表 post方式
     **/
    private void getChannelPayItem() {
        // All three of sessionid, passport and channelname must be non-empty. Otherwise no request
        // is made and the dialog is only dismissed.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.channelname) ) {
            // On the first resume the window has no focus yet, so the dialog is not shown here.
            // onWindowFocusChanged shows it later instead.
            if (hasFocus) {
                loadingDialog.show();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://appsmobile.platform.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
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
                    // A code that is missing, or that is the literal text "null", counts as
                    // failure. So does any code other than "003". msg may still be null if parsing
                    // threw.
                    if (code != null && !code.equals("null")) {
                        if (code.equals("003")) {
                            // goodsModelList is replaced only on code "003". If parsing yields
                            // null, the old adapter stays and msg is shown instead.
                            goodsModelList = JSONUtils.getGoodsModel(response);
                            if (goodsModelList != null) {
                                setDate(goodsModelList);
                            } else {
                                ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                            }
                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                        }
                    } else {
                        loadingDialog.dismiss();
                        ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors go to VolleyErrorHelper, which receives only the
                    // error's text form.
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolTHActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                // Volley calls getParams when it builds the request body. The static
                // WelrizoUserMSG and RenvoTroMSG values are therefore read at send time, not when
                // the request object is created.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("cashFlow", WelrizoUserMSG.channelname);
                    // paymentType is always sent as an empty string, and payTag is always the
                    // fixed value shown.
                    map.put("paymentType", "");
                    map.put("payTag", "payGpointAndLpoint");
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    map.put("glevel", RenvoTroMSG.glevel);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 重新登录获取 sessionID，成功后请求金额转换
     **/
    private void isLogin(final String amount) {
        // All four of ck, passport, t and sitecode must be non-empty before the login request is
        // sent.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.ck) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) &&
                !JSONUtils.isEmpty(WelrizoUserMSG.t) && !JSONUtils.isEmpty(WelrizoUserMSG.sitecode)) {
            // The dialog shown here stays open across the login and conversion requests. Only a
            // failure, or a code "004" reply in getConvertMobile, dismisses it.
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://login.platform.example/login.do?",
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
                    // Only code "1000" counts as success. Any other code, including null,
                    // dismisses the dialog and shows msg.
                    if (code != null && code.equals("1000")) {
                        try {
                            // The new session id overwrites the shared WelrizoUserMSG.sessionid.
                            // getChannelPayItem and the later steps read that same field.
                            WelrizoUserMSG.sessionid = JSONUtils.getString(response, "sessionID");
                            // An exception thrown inside this block is only printed, so the dialog
                            // can stay visible in that case.
                            if (WelrizoUserMSG.sessionid != null && !"".equals(WelrizoUserMSG.sessionid)) {
                                getConvertMobile(amount);
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolTHActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                // The login body always uses method mobile_passport_login and carries the stored
                // passport, sitecode, t and ck values.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("method", "mobile_passport_login");
                    map.put("passport", WelrizoUserMSG.passport);
                    map.put("sitecode", WelrizoUserMSG.sitecode);
                    map.put("t", WelrizoUserMSG.t);
                    map.put("ck", WelrizoUserMSG.ck);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求金额转换
     **/
    private void getConvertMobile(final String amount) {
        // amount comes from the item list or from the fixed "0". sessionid must already hold the
        // value that isLogin just stored.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(amount)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.platform.example/openWeb/payListConvert.do?",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String code = null;
                    String msg = null;
                    // These locals shadow the outer amount and related names only inside
                    // onResponse. getParams below still sends the method's own amount parameter.
                    String amount = null;
                    String siteCode = null;
                    String passport = null;
                    String t = null;
                    String ck = null;
                    try {
                        code = JSONUtils.getString(response, "code");
                        msg = JSONUtils.getString(response, "msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (code != null && !code.equals("null")) {
                        // Only code "004" continues the chain. The dialog is dismissed before the
                        // page opens.
                        if (code.equals("004")) {
                            loadingDialog.dismiss();
                            try {
                                amount = JSONUtils.getString(response, "amount");
                                siteCode = JSONUtils.getString(response, "siteCode");
                                passport = JSONUtils.getString(response, "passport");
                                t = JSONUtils.getString(response, "t");
                                ck = JSONUtils.getString(response, "ck");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The page opens only when all five values from the reply are
                            // non-empty. Otherwise nothing more happens and no message is shown.
                            if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport) &&
                                    !JSONUtils.isEmpty(t) && !JSONUtils.isEmpty(ck)) {
                                getAuthCode(amount, siteCode, passport, t, ck);
                            }
                        } else {
                            loadingDialog.dismiss();
                            ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                        }
                    } else {
                        loadingDialog.dismiss();
                        ShowUI.Toast(WelrizoMolTHActivity.this, msg);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolTHActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("method", "payConvertMolTH");
                    // The amount sent is the caller's value. The amount passed on to getAuthCode
                    // is the one the server returns.
                    map.put("amount", amount);
                    // siteCode is taken from RenvoTroMSG.siteCode, not from the
                    // WelrizoUserMSG.sitecode value used at login.
                    map.put("siteCode", RenvoTroMSG.siteCode);
                    map.put("SessionID_LP", WelrizoUserMSG.sessionid);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMolTHActivity.this, "language"));

                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 带上转换结果，去充值网页
     **/
    private void getAuthCode(final String amount, final String siteCode, final String passport, final String t, final String ck) {
        // Re-checks the session and every returned value before starting the web activity. Each
        // empty case only dismisses the dialog.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode) && !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t)
                    && !JSONUtils.isEmpty(ck)) {
                // The five values travel as string extras under the same keys they had in the
                // conversion reply.
                Intent intent = new Intent();
                intent.setClass(WelrizoMolTHActivity.this, WelrizoMolTHWebActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("siteCode", siteCode);
                intent.putExtra("passport", passport);
                intent.putExtra("t", t);
                intent.putExtra("ck", ck);
                startActivity(intent);
            } else {
                loadingDialog.dismiss();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first gain of focus does anything, because the field is set to true afterwards.
        // The dialog is shown then unless loadingDialog.wasDismissed() reports true. Later resumes
        // let getChannelPayItem show the dialog directly.
        if (hasFocus && !this.hasFocus) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancelAll(this) passes this activity as the Volley tag. The dialog is dismissed only
        // inside this check, and initView always sets mQueue in onCreate.
        if (mQueue != null) {
            mQueue.cancelAll(this);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing again on destroy keeps the dialog from outliving the activity's window.
        loadingDialog.dismiss();
    }
}
