/*
 * Lists the purchasable items of the current pay channel and opens a payment page for the chosen
 * one. Each onResume calls getChannelPayItem. When session, passport and channel name are all set,
 * it POSTs the channel and game fields through Volley. A "003" reply is parsed into GoodsModel
 * items and handed to setDate, which fills the ListView with a MycardItemAdapter wired to
 * btn_paycListener. A row tap looks up the item's lpoint in goodsModelList by the tapped view's
 * tag and starts WelrizoMolPinActivity with it. The hasFocus flag and onWindowFocusChanged keep
 * the loading dialog from appearing before the window has first gained focus.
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

public class WelrizoMolActivity extends Activity implements View.OnClickListener {
    private TextView tv_mycard_return, tv_mycard_tel, tv_mycard_title;
    private ListView mylistview;
    private RequestQueue mQueue;
    private LoadingDialog loadingDialog;
    /**
     * Holds the last list parsed from a "003" reply. btn_paycListener indexes it by row position,
     * so it must be the same list the adapter was built from.
     */
    private List<GoodsModel> goodsModelList;// 游戏里面的货币
    /**
     * Row index read from the tapped pay button's tag, kept from the latest pay tap.
     */
    private int position;
    /**
     * Becomes true on the first window focus and is never reset afterward. Until then,
     * getChannelPayItem does not show the dialog.
     */
    private Boolean hasFocus = false;

    private String authCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_mycard"));
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mQueue = Volley.newRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return"));
        tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel"));
        tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"));
        mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this, "mylistview"));
        tv_mycard_title.setText(RenvoTroMSG.gameserver);
        tv_mycard_return.setOnClickListener(this);
        tv_mycard_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // When isFastClick reports true, the tap is dropped entirely, including the tracking
        // event.
        if (!NoFastClickUtils.isFastClick()) {
            if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_return")) {
                try {
                    paySentToAppsflyer.sendAppfly_Button(this, "Mol", "Mol_Return");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
                try {
                    paySentToAppsflyer.sendAppfly_Button(this, "Mol", "Mol_Service");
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
    }

    /**
     * A null list is ignored and the previous adapter stays. Otherwise each refresh builds a new
     * adapter and passes btn_paycListener so each row's button routes back here.
     */
    private void setDate(List<GoodsModel> goodsModelList){
        if (goodsModelList != null){
            MycardItemAdapter mycardItemAdapter = new MycardItemAdapter(this, goodsModelList, btn_paycListener);
            mylistview.setAdapter(mycardItemAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads on first show and on each return from the pay
        // or service screens.
        getChannelPayItem();
    }

    /**
     * 刷新渠道游戏货币
     */
    private void getChannelPayItem() {
        // All three user values must be non-empty according to JSONUtils.isEmpty. Otherwise no
        // request is made and only the dialog is dismissed.
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid) && !JSONUtils.isEmpty(WelrizoUserMSG.passport) && !JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
            // Before the first focus the dialog is not shown here. onWindowFocusChanged shows it
            // later unless it was dismissed by then.
            if (hasFocus) {
                loadingDialog.show();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://appsmobile.gamesdk.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?",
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
                                ShowUI.Toast(WelrizoMolActivity.this, msg);
                            } else {
                                // "003" is the only code whose items are used. If items under that
                                // code parse to null, msg is toasted instead.
                                if (code.equals("003")) {
                                    goodsModelList = JSONUtils.getGoodsModel(response);
                                    if (goodsModelList != null) {
                                        setDate(goodsModelList);
                                    } else {
                                        ShowUI.Toast(WelrizoMolActivity.this, msg);
                                    }
                                    // The dialog closes only after the adapter has been set, so
                                    // the list appears as the dialog goes away.
                                    loadingDialog.dismiss();
                                } else {
                                    loadingDialog.dismiss();
                                    ShowUI.Toast(WelrizoMolActivity.this, msg);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are reported through VolleyErrorHelper with the error text, and the
                    // dialog is closed.
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoMolActivity.this, error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // cashFlow carries the channel name whose items are wanted. paymentType is
                    // sent empty and payTag is fixed.
                    map.put("cashFlow", WelrizoUserMSG.channelname);
                    map.put("paymentType", "");
                    map.put("payTag", "payGpointAndLpoint");
                    map.put("serverCode", RenvoTroMSG.serverCode);
                    map.put("glevel", RenvoTroMSG.glevel);
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    //语言国际化
                    map.put("packageName", getPackageName());
                    map.put("os", WelrizoGetView.findStringByName(WelrizoMolActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoMolActivity.this, "language"));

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
        // Acts only on the first gain of focus. If wasDismissed reports false it shows the dialog,
        // then latches hasFocus so later focus changes are ignored.
        if (hasFocus && this.hasFocus == false) {
            if (!loadingDialog.wasDismissed()) {
                loadingDialog.show();
            }
            this.hasFocus = hasFocus;
        }
    }

    /**
     * 购买回调
     */
    private View.OnClickListener btn_paycListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap is tracked before the fast-click check, so rapid repeat taps are still
            // reported.
            try {
                paySentToAppsflyer.sendAppfly_Button(WelrizoMolActivity.this, "Mol", "Pay");
            } catch (Exception e) {
                e.printStackTrace();
            }
            position = (Integer) v.getTag();
            if (!NoFastClickUtils.isFastClick()) {
                String lpoint = null;
                // A null list or an index outside it throws here. The exception is logged and
                // lpoint stays null, so no page opens. For example, position 2 sends the third
                // item's lpoint.
                try {
                    lpoint = String.valueOf(goodsModelList.get(position).getLpoint());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lpoint != null) {
                    Intent intent = new Intent();
                    // WelrizoMolPinActivity reads this extra only when the channel name is "Mol".
                    intent.putExtra("lpoint", lpoint);
                    intent.setClass(WelrizoMolActivity.this,
                            WelrizoMolPinActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            mQueue.cancelAll(this);
            // Closing the dialog when the activity stops keeps it from covering the next screen.
            loadingDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A final dismiss so no dialog outlives the activity.
        loadingDialog.dismiss();
    }
}
