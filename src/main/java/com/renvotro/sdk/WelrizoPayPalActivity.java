/*
 * Runs a PayPal top-up screen. It loads the purchasable items from the store server, lists them,
 * and drives one purchase through a chain of POST requests and the PayPal SDK. onResume fetches
 * the item list into goodsModelList. Tapping an item stores its row index in position and starts
 * getConvertMobile, which either goes straight to getAuthCode or first asks for a phone number and
 * email in a dialog. getAuthCode obtains the client id, payment data and store order id, starts
 * PayPalService and launches PaymentActivity with request code 1; onActivityResult then extracts
 * the PayPal payment id, and paySuccess reports it together with lpOrderId. All four requests
 * share one Volley queue and one loading dialog, and each first checks that WelrizoUserMSG holds a
 * session id and passport.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class WelrizoPayPalActivity extends Activity implements View.OnClickListener {

    private ListView mylistview;
    /**
     * Created in initView; if the constructor throws, the exception is only printed and the field
     * stays null.
     */
    private MyCardSDK sdk;
    /**
     * One queue per activity instance, created in initView and used by all four requests; onStop
     * cancels through it.
     */
    private RequestQueue mQueue;//volley的队列
    /**
     * Replaced by the item response on every resume; getAuthCode reads the tapped entry through
     * position when its request body is built.
     */
    private List<GoodsModel> goodsModelList;
    /**
     * Shared by every request: shown when a request starts and dismissed on each response, error
     * or skipped request, and again in onStop and onDestroy.
     */
    private LoadingDialog loadingDialog;
    private TextView tv_mycard_return;
    private TextView tv_mycard_tel;
    private TextView tv_mycard_title;
    /**
     * Becomes true at the first window focus and is never reset; until then getChannelPayItem does
     * not show the loading dialog itself.
     */
    private Boolean hasFocus = false;
    private String authCode = null;

    /**
     * pbtel and pbemail hold the trimmed values last typed into the contact dialog; they are
     * assigned even when the input is then rejected as empty.
     */
    public String pbtel;
    public String pbemail;
    /**
     * Store order id taken from element 4 of the init response; paySuccess refuses to run while it
     * is empty and sends it back with the PayPal payment id.
     */
    public String lpOrderId;
    /**
     * Row index of the last accepted item tap; it is only set when the tap passes the fast-click
     * check.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, like every view and string in this class, is looked up by its resource name
        // through WelrizoGetView instead of a compiled R constant.
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard"));
        initView();
    }

    private void initView() {

        //volley 拿到队列
        mQueue = Volley.newRequestQueue(this);

        //创建Loading对象
        loadingDialog = new LoadingDialog(this);

        // A failure creating the sdk is only printed, so the screen still opens.
        try {
            sdk = new MyCardSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
        mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this, "mylistview"));
        //大区
        tv_mycard_title.setText(RenvoTroMSG.gameserver);


        // Only the back and service views use this activity as their listener; item buttons get
        // btn_paycListener through the adapter in setDate.
        tv_mycard_tel.setOnClickListener(this);
        tv_mycard_return.setOnClickListener(this);
    }

    /**
     * Rapid repeat taps are dropped by NoFastClickUtils before any branch runs. The back view
     * records a button event and closes, the service view opens WelrizoTelServerActivity, and any
     * other view closes the screen.
     */
    public void onClick(View v) {
        int vid = v.getId();
        if (!NoFastClickUtils.isFastClick()) {
            if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_return")) {

                // A failing event report is only printed, so it never blocks the navigation that
                // follows.
                try {
                    paySentToAppsflyer.sendAppfly_Button(WelrizoPayPalActivity.this, "PayPal", "PayPal_Return");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            } else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
                try {
                    paySentToAppsflyer.sendAppfly_Button(WelrizoPayPalActivity.this, "PayPal", "PayPal_Service");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(WelrizoPayPalActivity.this, WelrizoTelServerActivity.class);
                startActivity(intent);
            } else {
                finish();
            }
        }
    }

    /**
     * 关于充值按钮的监听事件.
     */
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {
        // The button event is sent before the fast-click check, so it is recorded even for taps
        // that are then dropped; the row index is unboxed from the tapped view's tag.
        @Override
        public void onClick(View v) {
            //统计
            try {
                paySentToAppsflyer.sendAppfly_Button(WelrizoPayPalActivity.this, "PayPal", "PayPal_Pay");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //这个v 就是每一条商品按钮，通过tag 获得对应数据的position
            int i = (Integer) v.getTag();
            if (!NoFastClickUtils.isFastClick()) {
                // The index must be saved before the chain starts, because getAuthCode builds its
                // money and currency parameters from goodsModelList.get(position) later.
                position = i;
                //首先判断是否登陆
                getConvertMobile();
            }
        }
    };

    /**
     * A null list leaves the current adapter untouched; otherwise a fresh adapter is set each
     * time, wiring every row button to btn_paycListener.
     */
    private void setDate(List<GoodsModel> goodsModelList) {
        if (goodsModelList != null) {
            // 创建adaper
            mylistview.setAdapter(new MycardItemAdapter(this, goodsModelList, btn_paycListener));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PaymentActivity or the service screen,
        // so the list is reloaded each time the screen comes back.
        getChannelPayItem();
    }

    /**
     * 获得商品信息.
     */
    private void getChannelPayItem() {

        // Needs a session id, passport and channel name; if any is empty, nothing is sent and the
        // dialog is only dismissed.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
            // Before the first window focus the dialog is not shown here; onWindowFocusChanged
            // shows it at that point if loadingDialog.wasDismissed() is false.
            if (hasFocus) {
                loadingDialog.show();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://appsmobile.gamestore.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null, msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing code, either null or the literal text "null", ends the
                            // flow with msg toasted; msg can itself be null when parsing threw
                            // before it was read.
                            if (code == null || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                return;
                            }
                            // Only "003" counts as success. The items are parsed from the same
                            // response and bound, and a null parse result shows msg instead of
                            // changing the list.
                            if (code.equals("003")) {
                                goodsModelList = JSONUtils.getGoodsModel(response);
                                if (goodsModelList != null) {
                                    setDate(goodsModelList);
                                } else {
                                    ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                }
                                loadingDialog.dismiss();
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server failures go to VolleyErrorHelper with the error text, and
                    // the dialog is dismissed in every case.
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayPalActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    //渠道
                    map.put("cashFlow", WelrizoUserMSG.channelname);
                    // paymentType is sent as an empty string and payTag as a fixed value,
                    // alongside the channel and game fields.
                    map.put("paymentType", "");
                    map.put("payTag", "payGpointAndLpoint");
                    //区
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    //等级
                    map.put("glevel", RenvoTroMSG.glevel);
                    //游戏code
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    //包名
                    map.put("packageName", getPackageName());
                    // os and language come from string resources looked up by name, so a build can
                    // send its own values without code changes.
                    map.put("os", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }

    }

    /**
     * 检测是否需要填写手机号和邮箱
     */
    private void getConvertMobile() {
        // Only session id and passport are required here; the server's answer decides whether
        // contact details must be collected before the order is created.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.gamestore.example/store/paypal/mobile/isPaySuccessBefore.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null, msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code == null || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                return;
                            }
                            // Code "2" goes straight to order creation with an empty phone and
                            // email, "3" opens the contact dialog, and any other code only shows
                            // msg.
                            if (code.equals("2")) {
                                loadingDialog.dismiss();
                                //无需填写手机和邮箱
                                getAuthCode("", "");
                            } else if (code.equals("3")) {
                                //需要填写手机和邮箱
                                loadingDialog.dismiss();
                                // Any exception while building the dialog is printed and the
                                // purchase goes no further.
                                try {
                                    showDialTel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //其他错误提示
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayPalActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    //渠道code
                    map.put("siteCode", RenvoTroMSG.siteCode);
                    //uid
                    map.put("passport", WelrizoUserMSG.passport);
                    //游戏code
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    //包名
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }
    }

    // PayPal，初始化 PayPal
    public int v_onCreatPaypalService(String clientID) {
        // Uses the live environment; the client id comes from element 0 of the init response in
        // getAuthCode.
        PayPalConfiguration v_config = new PayPalConfiguration()
                .environment("live")
                .clientId(clientID);
        Intent intent = new Intent(this, PayPalService.class);
        // The configuration travels as an Intent extra under the key the PayPal SDK reads it from;
        // startService runs for every created order, and onDestroy stops the service.
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", v_config);
        startService(intent);
        // Always returns 1, which getAuthCode takes as the signal to launch the payment screen.
        return 1;
    }

    //输入手机和邮箱
    private void showDialTel() throws Exception {
        // The dialog is inflated from paypal_dialog, and its title and button texts all come from
        // string resources looked up by name.
        LayoutInflater factory = LayoutInflater.from(this);
        // 得到自定义对话框
        final View view = factory.inflate(WelrizoGetView.getLayoutId(this, "paypal_dialog"), null);
        // 创建对话框
        final EditText tel = (EditText) view.findViewById(WelrizoGetView.getViewId(this, "tv_tel"));
        final EditText email = (EditText) view.findViewById(WelrizoGetView.getViewId(this, "tv_email"));
        TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(this, "title"));//标题更改
        title.setText(WelrizoGetView.findStringByName(this, "paypal_code_pop_title"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view)
                .setInverseBackgroundForced(true)
                .setPositiveButton(WelrizoGetView.findStringByName(this, "paypal_code_pop_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 此种形式在点击按钮后消失
                        // 点击确定按钮事件
                        pbtel = tel.getText().toString().trim();
                        pbemail = email.getText().toString().trim();
                        // Empty input or the literal text "null" in either field shows a toast and
                        // stops; because the positive button also closes the dialog, the user has
                        // to tap the item again to retry.
                        if ("".equals(pbtel) || "".equals(pbemail) || "null".equals(pbtel) || "null".equals(pbemail)) {
                            Toast.makeText(WelrizoPayPalActivity.this, WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "paypal_code_pop_msg_empty"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The validated values go straight to order creation, while pbtel and
                            // pbemail keep a copy on the activity.
                            getAuthCode(pbtel, pbemail);
                        }
                    }
                }).setNegativeButton(WelrizoGetView.findStringByName(this, "paypal_code_pop_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 此种用法在点击取消时，对话框消失
                    }
                });
        // Back presses and outside touches do not close it, so only the two buttons end the
        // dialog.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Paypal 金额传输
     */
    private void getAuthCode(final String tele, final String email) {
        // Creates the store order; a success answer carries everything needed to start the PayPal
        // payment.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.gamestore.example/store/paypal/mobile/init_paypal.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null, msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code == null || code.equals("null")) {
                                loadingDialog.dismiss();

                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                return;
                            }
                            // Code "6" means the order data came back; the list is read by
                            // position: 0 client id, 1 item description, 2 amount, 3 currency
                            // code, 4 store order id.
                            if (code.equals("6")) {
                                ArrayList<String> list_Convertinformation = JSONUtils.getPaypalinformation(response);
                                // A null list ends the flow quietly, with the dialog dismissed and
                                // no toast shown.
                                if (list_Convertinformation == null) {
                                    loadingDialog.dismiss();
                                    return;
                                }
                                if (list_Convertinformation != null && !"null".equals(list_Convertinformation) && list_Convertinformation.size() > 0) {

                                    if (v_onCreatPaypalService(list_Convertinformation.get(0)) == 1) {
                                        // 启动
                                        loadingDialog.dismiss();
                                        // The amount text must parse as a decimal, e.g. "4.99";
                                        // PayPalPayment takes amount, currency code, description
                                        // and intent in that order, and "sale" requests an
                                        // immediate payment.
                                        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(list_Convertinformation.get(2)),
                                                list_Convertinformation.get(3), list_Convertinformation.get(1),
                                                "sale");

                                        // Saved before launching, so the paySuccess call made from
                                        // onActivityResult can send it back.
                                        lpOrderId = list_Convertinformation.get(4);

                                        Intent intent = new Intent(WelrizoPayPalActivity.this, PaymentActivity.class);
                                        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
                                        // Request code 1 is the value onActivityResult matches
                                        // before it handles the payment result.
                                        startActivityForResult(intent, 1);
                                    } else {
                                        loadingDialog.dismiss();

                                        ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                }
                            } else {
                                //其他错误提示
                                loadingDialog.dismiss();

                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayPalActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    //价钱
                    map.put("money", goodsModelList.get(position).getAmount());
                    //币种
                    map.put("currency", goodsModelList.get(position).getCurrency());
                    //手机
                    map.put("tele", tele);
                    //邮箱
                    map.put("email", email);
                    //渠道code
                    map.put("siteCode", RenvoTroMSG.siteCode);
                    //uid
                    map.put("passport", WelrizoUserMSG.passport);
                    //充值类型
                    map.put("payType", "paytolpoint");
                    //游戏区
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    //游戏code
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    //包名
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }

    }

    /**
     * 通知服务器 paypal 支付成功
     */
    private void paySuccess(final String paymentID) {
        // Also needs lpOrderId, so it only sends after getAuthCode has stored an order id in this
        // activity instance.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(lpOrderId)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.gamestore.example/store/paypal/mobile/mobile_feeback_paypal.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String code = null, msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code == null || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                                return;
                            }
                            // Code "9" and every other code are handled alike: dismiss the dialog
                            // and toast the server's msg, with no retry on failure.
                            if (code.equals("9")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                            } else {
                                //其他错误提示
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoPayPalActivity.this, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayPalActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    //uid
                    map.put("passport", WelrizoUserMSG.passport);
                    //接收paypal成功回传的id，用作判断支付是否成功
                    map.put("paymentID", paymentID);
                    //lp商城生成的订单号
                    map.put("lpOrderId", lpOrderId);
                    //游戏code
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    //包名
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        } else {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain. It shows the loading dialog if
        // loadingDialog.wasDismissed() is false, then sets the field, so later focus changes (for
        // example after dialogs or PaymentActivity) do nothing here.
        if (hasFocus && !this.hasFocus) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!JSONUtils.isEmpty(resultCode + "") && !JSONUtils.isEmpty(requestCode + "")) {
            // Only request code 1, the PaymentActivity launch, is handled; results for any other
            // request code are ignored.
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    // The confirmation is read under the extra key the PayPal SDK uses for it; a
                    // null confirmation shows the payment-failure text instead.
                    PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                    if (confirm != null) {
                        try {
                            // The confirmation JSON is printed with indent 4 and parsed again,
                            // then its "response" field is parsed as JSON on its own; e.g.
                            // {"response":{"id":"PAY-1"}} yields PAY-1.
                            String paymentDetail = confirm.toJSONObject().toString(4);
                            JSONObject jsob = new JSONObject(paymentDetail);
                            String responseValue = jsob.optString("response");     //读取到response中的值
                            JSONObject jObject = new JSONObject(responseValue);
                            String my_paymentID = jObject.getString("id");  //可以判断支付成功
                            // Only a non-empty payment id is reported; a missing "id" makes
                            // getString throw JSONException, which is logged, and no report is
                            // sent.
                            if (my_paymentID != null && !my_paymentID.equals("")) {
                                paySuccess(my_paymentID);
                            }

                        } catch (JSONException e) {
                            Log.e("TAG", "an extremely unlikely failure occurred: ", e);
                        }
                    } else {
                        ShowUI.Toast(WelrizoPayPalActivity.this, WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "mycard_code_payfailue"));
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ShowUI.Toast(WelrizoPayPalActivity.this, WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "mycard_code_paycancel"));
                } else if (resultCode == 2) {
                    ShowUI.Toast(WelrizoPayPalActivity.this, WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "mycard_code_paycancel"));
                } else {
                    ShowUI.Toast(WelrizoPayPalActivity.this, WelrizoGetView.findStringByName(WelrizoPayPalActivity.this, "mycard_code_paycancel"));
                }
            }
        }

    }

    /**
     * 离开页面时取消请求
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            // cancelAll(this) cancels queued requests whose tag is this activity, and the dialog
            // is hidden so it is not left over a stopped screen.
            mQueue.cancelAll(this);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here as well because onStop only dismisses it when mQueue is not null; the
        // PayPal service started for an order is stopped along with the screen.
        loadingDialog.dismiss();
        stopService(new Intent(this, PayPalService.class));
    }
}
