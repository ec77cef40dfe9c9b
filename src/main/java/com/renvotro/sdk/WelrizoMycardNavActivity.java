/*
 * Lists the items that can be bought through MyCardSDK and runs a purchase through three server
 * calls and the SDK's payment screen. onResume loads the item list. The first successful response
 * also builds a row of radio buttons, and checking one reloads the list for its payment type. A
 * pay button stores its row index in position. Then getConvertMobile, getAuthCode, the SDK screen
 * and onActivityResult run in turn, and paySuccess reports the result with the authCode field
 * saved earlier. All requests share one Volley queue and one loading dialog, and each is skipped
 * when the session fields of WelrizoUserMSG are empty.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

//Mycard做為渠道
public class WelrizoMycardNavActivity extends Activity implements View.OnClickListener {
    private TextView tv_mycard_return;
    private TextView tv_mycard_title;
    private TextView tv_mycard_tel;

    private ListView mylistview;
    private RequestQueue mQueue;
    private List<GoodsModel> goodsModelList;//物品列表
    /**
     * Shared by all four requests. Every response and error path dismisses it, and onStop and
     * onDestroy dismiss it as well.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set from the getAuthCode response and read later by paySuccess, so it must still hold the
     * code of the payment the SDK screen just finished. It is reset to null only when parsing that
     * response throws.
     */
    private String authCode = null;
    /**
     * Row index of the item being bought, taken from the pay button's tag. getConvertMobile and
     * getAuthCode both index goodsModelList with it.
     */
    private int position;
    /**
     * Stays null if the constructor throws. Starting a payment then fails inside the catch around
     * StartPayActivityForResult and is only logged.
     */
    private MyCardSDK sdk;
    /**
     * Becomes true the first time the window gains focus. Until then getChannelPayItem does not
     * show the dialog itself, and onWindowFocusChanged decides instead.
     */
    private Boolean hasFocus = false;
    /**
     * Guards setTitle so the radio buttons are added only once, although every successful item
     * response calls it.
     */
    private Boolean ifOne = false;

    //-----------LifeCircle------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and view ids are looked up by resource name through WelrizoGetView rather than
        // through generated R constants.
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard_nav"));
        initView();
    }


    /**
     * Reloads the item list with an empty payment type on every resume, so coming back from the
     * payment or service screen refreshes it. The filter of a checked radio button is not
     * reapplied here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getChannelPayItem("");             //获取礼金价格
    }


    // 初始化控件
    private void initView() {
        // Creates the queue, dialog and SDK that the request and result methods rely on, then
        // binds the header views. A failure in the MyCardSDK constructor is only logged.
        mQueue = Volley.newRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        try {
            sdk = new MyCardSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
        mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this, "mylistview"));
        tv_mycard_title.setText(RenvoTroMSG.gameserver);

        // Both header texts go to onClick, which tells them apart by id.
        tv_mycard_tel.setOnClickListener(this);
        tv_mycard_return.setOnClickListener(this);

    }

    //-----------ListViewSet----------------------------------------------------------
    // 设置列表数据
    private void setDate(List<GoodsModel> goodsModelList) {
        // Builds a fresh adapter on every successful load. A null list leaves the previous adapter
        // and rows in place.
        if (goodsModelList != null) {
            // The adapter is given btn_paycListener, which reads each pay button's tag as the row
            // index.
            final MycardItemAdapter mycardadpter = new MycardItemAdapter(this, goodsModelList, btn_paycListener);
            mylistview.setAdapter(mycardadpter);
            mycardadpter.notifyDataSetChanged();
            mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row only moves the highlighted selection. Buying starts from the
                    // pay button, not from this click.
                    mycardadpter.setSelectedPosition(position);
                    mycardadpter.notifyDataSetInvalidated();
                }

            });
        }
    }

    //title设置
    private void setTitle(ArrayList<String> list_Convertinformation, ArrayList<String> list_paymentType) {
        RadioButton RadioButtontemp;
        // Titles and payment types are paired by index, so list_paymentType must be at least as
        // long as list_Convertinformation, or get throws.
        if (!ifOne) {
            RadioGroup RadioGrouptemp = (RadioGroup) findViewById(WelrizoGetView.getViewId(this, "an1_RadioGroup_web"));
            for (int i = 0; i < list_Convertinformation.size(); i++) {
                RadioButtontemp = (RadioButton) LayoutInflater.from(this).inflate(WelrizoGetView.getLayoutId(this, "mycard_myradiobutton_web"), null);
                RadioButtontemp.setText(list_Convertinformation.get(i));
                // Integer.parseInt(String.valueOf(i)) gives back i. Each button keeps its own
                // paymentType in its myredioubuttononchang listener.
                String paymentType = list_paymentType.get(Integer.parseInt(String.valueOf(i)));
                RadioButtontemp.setOnCheckedChangeListener(new myredioubuttononchang(paymentType));

                // setHeight takes pixels, so the row height does not scale with screen density.
                RadioButtontemp.setHeight(90);
                RadioGrouptemp.addView(RadioButtontemp);
            }
            ifOne = true;
        }
    }


    //-----------HTTPPOST--PAYCHANNEL------------------------------------------------------
    // 获取礼金价格
    private void getChannelPayItem(final String paymentType) {
        //未登录时不请求
        if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport) || JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
            // Without a session id, passport and channel name nothing is requested, and the dialog
            // is only dismissed.
            loadingDialog.dismiss();
        } else {
            // Before the first focus gain the dialog is left to onWindowFocusChanged, which checks
            // wasDismissed before showing it.
            if (hasFocus) {
                loadingDialog.show();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://appsmobile.paysite.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析Response的值
                            String code = null;
                            String msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // A missing code and the literal string "null" both count as an
                            // unparseable response, and msg is shown as a toast.
                            if ((code == null) || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
                            }
                            //获取商品成功回调

                            else if (code.equals("003")) {

                                // Code "003" is success. The response carries the tab titles,
                                // their matching payment types and the goods list.
                                ArrayList<String> list_mycardphonetitle = JSONUtils.getMycardphone_moble_title(response);
                                ArrayList<String> list_PaymentType = JSONUtils.getMycardphone_moble_PaymentType(response);
                                if ((list_mycardphonetitle != null) && (list_PaymentType != null)) {
                                    setTitle(list_mycardphonetitle, list_PaymentType);
                                }


                                // A null goods list leaves the previous rows on screen and shows
                                // msg instead.
                                goodsModelList = JSONUtils.getGoodsModel(response);
                                if (goodsModelList != null) {
                                    setDate(goodsModelList);
                                } else {
                                    ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
                                }
                                loadingDialog.dismiss();
                            } else {
                                //获取商品返回错误
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardNavActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the POST body, so the captured
                    // paymentType and the static session and game fields are read at send time. An
                    // empty paymentType is what onResume sends.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("cashFlow", WelrizoUserMSG.channelname);
                    map.put("paymentType", paymentType);
                    map.put("payTag", "payGpointAndLpoint");
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    map.put("glevel", RenvoTroMSG.glevel);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", WelrizoMycardNavActivity.this.getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }
    }


    //-----------HTTPPOST----CONVERTLPOINTMOBILE-------------------------------------------
    // 第一步获取乐点和ck用于第二步获取AuthCode
    private void getConvertMobile() {
        //未登录时不请求
        if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.dismiss();
        } else {
            // Step one of a purchase: converting the chosen item's lpoint returns the siteCode,
            // passport, t and ck that getAuthCode forwards.
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.paysite.example/openWeb/payListConvert.do?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析Response的值
                            String code = null;
                            String msg = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Same failure rule as the item request: a null code or "null" toasts
                            // msg and ends the purchase.
                            if ((code == null) || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);

                            } else if (code.equals("004")) {
                                //获取lpoint返回成功
                                String lpoint = null;
                                String siteCode = null;
                                String passport = null;
                                String t = null;
                                String ck = null;
                                // Dismissed before reading the fields because getAuthCode shows it
                                // again. If any of the five fields is empty, the purchase stops
                                // here with no message.
                                loadingDialog.dismiss();
                                try {
                                    lpoint = JSONUtils.getString(response, "lpoint");
                                    siteCode = JSONUtils.getString(response, "siteCode");
                                    passport = JSONUtils.getString(response, "passport");
                                    t = JSONUtils.getString(response, "t");
                                    ck = JSONUtils.getString(response, "ck");

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                //参数异常不处理
                                if (JSONUtils.isEmpty(lpoint) || JSONUtils.isEmpty(siteCode) || JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(t) || JSONUtils.isEmpty(ck)) {
                                } else {
                                    // Step two is started only from here, with the values this
                                    // response returned rather than the local session fields.
                                    getAuthCode(lpoint, siteCode, passport, t, ck);

                                }

                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardNavActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("method", "mycardConvertMobile");
                    // goodsModelList and position are read when the body is built, so a list
                    // reload before sending changes which item is used.
                    map.put("lpoint", String.valueOf(goodsModelList.get(position).getLpoint()));
                    map.put("siteCode", RenvoTroMSG.siteCode);
                    map.put("passport", WelrizoUserMSG.passport);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", WelrizoMycardNavActivity.this.getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }
    }


    //-----------HTTPPOST----------------------------AUTHCOED-------------------------------------------
    // 第二步获取AuthCode
    private void getAuthCode(final String lpoint, final String siteCode, final String passport, final String t, final String ck) {
        //未登录时不请求
        if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            // Uses the same login check as step one. The channel name is not required here.
            loadingDialog.dismiss();
        } else {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.paysite.example/store/mycard/dj/getAuthCode_lp.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析Response的值
                            String code = null;
                            String msg = null;
                            String sandBoxMode = null;
                            Boolean sandBoxMode_mycard = null;
                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // A missing code toasts msg, and no SDK screen is opened.
                            if ((code == null) || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);

                            } else if (code.equals("011")) {
                                //获取AuthCode返回成功
                                try {
                                    // Code "011" is success. authCode is kept in the field because
                                    // paySuccess sends it after the SDK screen returns.
                                    authCode = JSONUtils.getString(response, "authCode");
                                    sandBoxMode = JSONUtils.getString(response, "sandBoxMode");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    authCode = null;
                                    sandBoxMode = null;
                                }
                                loadingDialog.dismiss();
                                //参数异常
                                if (JSONUtils.isEmpty(authCode) || JSONUtils.isEmpty(sandBoxMode)) {
                                } else {
                                    // The server's sandBoxMode text is turned into the Boolean the
                                    // SDK takes. The comparison is exact and case-sensitive.
                                    if (sandBoxMode.equals("true")) {
                                        sandBoxMode_mycard = true;
                                    }
                                    if (sandBoxMode.equals("false")) {
                                        sandBoxMode_mycard = false;
                                    }
                                    try {
                                        // Opens the SDK's payment screen. Its outcome arrives
                                        // later in onActivityResult.
                                        sdk.StartPayActivityForResult(sandBoxMode_mycard, authCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);

                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardNavActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("lpoint", lpoint);
                    map.put("t", t);
                    map.put("ck", ck);
                    map.put("siteCode", siteCode);
                    map.put("passport", passport);
                    // The payment type and item code come from the same goodsModelList row as the
                    // lpoint sent in step one, as long as position has not changed in between.
                    map.put("paymentType", goodsModelList.get(position).getPaymentType());
                    map.put("itemCode", goodsModelList.get(position).getItemCode());
                    map.put("payType", "paytolpoint");
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    // Fixed values sent with every auth request, alongside the step-one values
                    // passed in as arguments.
                    map.put("payGameLpoint", "0");
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", WelrizoMycardNavActivity.this.getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }

    }

    //-----------HTTPPOST---PAYSUCCESS--------------------------------------------
    //第三步交易成功回传给服务器
    private void paySuccess() {
        //未登录时不请求
        if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.dismiss();
        } else {
            // Step three, reached only from onActivityResult after a successful payment. It
            // reports the stored authCode to the server.
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.paysite.example/store/mycard/dj/paysuccess_lp.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析Response的值
                            String code = null;
                            String msg = null;

                            try {
                                code = JSONUtils.getString(response, "code");
                                msg = JSONUtils.getString(response, "msg");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if ((code == null) || code.equals("null")) {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);

                            } else if (code.equals("012")) {
                                //Lpoint传递服务器成功!
                                loadingDialog.dismiss();
                                // Code "012" and every other code end the same way: the dialog
                                // closes and the server's msg is shown.
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);

                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(WelrizoMycardNavActivity.this, msg);

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMycardNavActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // authCode is whatever the most recent successful getAuthCode response stored.
                    map.put("authCode", authCode);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    map.put("packageName", WelrizoMycardNavActivity.this.getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }

    }


    //-----------SystemListener----------------------------------------------------------
    @Override
    public void onClick(View v) {
        int vid = v.getId();

        // Clicks that NoFastClickUtils reports as too fast are dropped entirely.
        if (!NoFastClickUtils.isFastClick()) {
            if (vid == WelrizoGetView.findViewIdByName(WelrizoMycardNavActivity.this, "tv_mycard_return")) {

                try {
                    // Tracking failures are logged and never block the navigation that follows.
                    paySentToAppsflyer.sendAppfly_Button(WelrizoMycardNavActivity.this, "MycardNav", "MycardNav_Return");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (vid == WelrizoGetView.findViewIdByName(WelrizoMycardNavActivity.this, "tv_mycard_tel")) {
                try {
                    paySentToAppsflyer.sendAppfly_Button(WelrizoMycardNavActivity.this, "MycardNav", "MycardNav_Service");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(WelrizoMycardNavActivity.this, WelrizoTelServerActivity.class);
                // Opens the service screen on top. This activity stays, and onResume reloads the
                // list on return.
                startActivity(intent);
            } else {
                // Any other view id also closes the screen.
                finish();
            }

        }

    }

    //-----------ButtonListener----------------------------------------------------------
    //结账按钮
    private View.OnClickListener btn_paycListener =

            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The tracking event is sent before the fast-click check, so ignored
                        // repeat taps are still recorded.
                        paySentToAppsflyer.sendAppfly_Button(WelrizoMycardNavActivity.this, "MycardNav", "MycardNav_Pay");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The tag is unboxed to an int row index. A missing or non-Integer tag throws
                    // here.
                    int i = (int) v.getTag();

                    if (!NoFastClickUtils.isFastClick()) {
                        // position is set only for accepted taps, and the tap starts the
                        // three-step purchase at getConvertMobile.
                        position = i;
                        getConvertMobile();
                    }

                }
            };


    //-----------EndPay-----------------------------------------------------------------------
    //结束支付回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!JSONUtils.isEmpty("" + resultCode) && (!JSONUtils.isEmpty("" + requestCode))) {
            // Only results for request code 9999 are handled. Anything else falls through without
            // a message.
            if (requestCode == 9999)
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        // The SDK result is a JSON string under Config.PaySDK_Result. A missing
                        // key falls back to the text "null", which never passes the success test
                        // below.
                        JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                        String returnCode = js.optString("returnCode", "null");
                        String payResult = js.optString("payResult", "null");
                        if (JSONUtils.isEmpty(returnCode) || (JSONUtils.isEmpty(payResult))) {
                        } else {
                            // Only returnCode "1" together with payResult "3" counts as paid and
                            // triggers paySuccess. For example, returnCode "1" with payResult "0"
                            // shows the failure string.
                            if ("1".equals(returnCode) && "3".equals(payResult)) {
                                paySuccess();
                            } else {

                                ShowUI.Toast(WelrizoMycardNavActivity.this, WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "mycard_code_payfailue"));

                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any result code other than RESULT_OK for this request is shown as a
                    // cancelled payment.
                    ShowUI.Toast(WelrizoMycardNavActivity.this, WelrizoGetView.findStringByName(WelrizoMycardNavActivity.this, "mycard_code_paycancel"));
                }
        }
    }

    /**
     * Radio listener bound to one payment type. Checking its button reloads the goods list
     * filtered by that type, and unchecking does nothing.
     */
    class myredioubuttononchang implements CompoundButton.OnCheckedChangeListener {
        String paymentType;

        myredioubuttononchang(String paymentType) {
            this.paymentType = paymentType;


        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                getChannelPayItem(paymentType);


            }
        }
    }

    //首次获得焦点时显示加载框
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain. It shows the dialog for the request started in
        // onResume unless a response already dismissed it, then records focus so later
        // getChannelPayItem calls show the dialog themselves.
        if (hasFocus && !this.hasFocus) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    //停止之前的请求
    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed alongside the cancel so no spinner stays over a stopped screen.
        if (mQueue != null) {
            mQueue.cancelAll(this);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed again so the dialog window is not left attached to a destroyed activity.
        loadingDialog.dismiss();
    }

}
