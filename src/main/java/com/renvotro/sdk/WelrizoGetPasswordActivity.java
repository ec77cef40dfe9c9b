/*
 * Submits an account name and email to the login server's getPasswd_step1 action and shows the
 * server's reply. onCreate inflates the layout and binds the views by resource name. Tapping the
 * submit button sends a tracking event and then calls getPassword. getPassword checks the two
 * trimmed fields and, if the check passes, shows a loading dialog and POSTs them through a Volley
 * queue together with the game, package, OS and language fields. The reply's msg is shown as a
 * toast. The dialog is dismissed on a reply, on a network error, and again in onStop and
 * onDestroy.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.tool.FormatAcccount;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class WelrizoGetPasswordActivity extends Activity implements
        View.OnClickListener {
    private EditText edt_getpw_account;
    private EditText edt_getpw_email;
    private Button btn_getpw_getpassword;
    private TextView txt_getpw_return;

    private RequestQueue mQueue;
    /**
     * Shown while the request runs. Every response path, onStop and onDestroy dismiss it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_getpassword"));
        innitView();
    }

    /**
     * 初始化View
     */
    private void innitView() {
        // One Volley queue per activity instance; getPassword adds its single request here.
        mQueue = Volley.newRequestQueue(this);
        loadingDialog = new LoadingDialog(this);
        btn_getpw_getpassword = (Button) findViewById(WelrizoGetView.getViewId(this, "btn_getpw_getpassword"));
        edt_getpw_account = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_getpw_account"));
        edt_getpw_email = (EditText) findViewById(WelrizoGetView.getViewId(this, "edt_getpw_email"));
        txt_getpw_return = (TextView) findViewById(WelrizoGetView.getViewId(this, "txt_getpw_return"));
        //追踪返回的点击次数
        txt_getpw_return.setOnClickListener(this);
        btn_getpw_getpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Clicked ids are compared with ids looked up by resource name at click time, matching how
        // innitView binds the views.
        if (vid == WelrizoGetView.findViewIdByName(this, "txt_getpw_return")) {
            // The tracking call is wrapped so a failure there is only logged and the return tap
            // still finishes the activity.
            try {
                paySentToAppsflyer.sendAppfly_Button(this, "GetPassword", "GetPassword_Return");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (vid == WelrizoGetView.findViewIdByName(this, "btn_getpw_getpassword")) {
            try {
                paySentToAppsflyer.sendAppfly_Button(this, "GetPassword", "GetPassword_GetPassword");
            } catch (Exception e) {
                e.printStackTrace();
            }
            getPassword();
        } else {
            finish();
        }
    }

    /**
     * 获取密码
     */
    private void getPassword() {
        // Both fields are trimmed, so surrounding spaces are neither checked nor sent. They are
        // final so the anonymous getParams can read them.
        final String username = edt_getpw_account.getText().toString().trim();
        final String email = edt_getpw_email.getText().toString().trim();
        // When this check returns false, nothing is sent and no dialog is shown.
        if (FormatAcccount.getPasswordCheckAccountMSG(this, username, email)) {
            loadingDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://login.gamesdk.example/login.do?", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A parsing failure is logged and leaves code and msg null. The null case then
                    // falls into the first branch.
                    String code = null, msg = null;
                    try {
                        code = JSONUtils.getString(response, "code");
                        msg = JSONUtils.getString(response, "msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Whatever code comes back (missing, the literal "null", "1020" or anything
                    // else), the outcome is the same: the dialog is dismissed and the server's msg
                    // is toasted.
                    if (code == null || code.equals("null")) {
                        loadingDialog.dismiss();
                        ShowUI.Toast(WelrizoGetPasswordActivity.this, msg);
                    } else if (code.equals("1020")) {
                        loadingDialog.dismiss();
                        ShowUI.Toast(WelrizoGetPasswordActivity.this, msg);
                    } else {
                        loadingDialog.dismiss();
                        ShowUI.Toast(WelrizoGetPasswordActivity.this, msg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failures are passed to VolleyErrorHelper with the error
                    // text. The dialog is then closed so the form can be used again.
                    VolleyErrorHelper.isNetworkConnectedandservice(WelrizoGetPasswordActivity.this,
                            error.toString());
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Volley calls getParams when it builds the POST body, so these entries become
                    // form fields. method selects getPasswd_step1, and isMobile and isIPGame are
                    // fixed to y and n.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("method", "getPasswd_step1");
                    map.put("username", username);
                    map.put("email", email);
                    map.put("isMobile", "y");
                    map.put("isIPGame", "n");
                    map.put("gameCode", RenvoTroMSG.gameCode);
                    //语言国际化
                    map.put("packageName", getPackageName());
                    // os and language are resolved by name through WelrizoGetView at send time,
                    // not stored in the activity.
                    map.put("os", WelrizoGetView.findStringByName(WelrizoGetPasswordActivity.this, "os"));
                    map.put("language", WelrizoGetView.findStringByName(WelrizoGetPasswordActivity.this, "language"));
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            mQueue.cancelAll(this);
            // Closing the dialog when the activity stops keeps it from staying up over the next
            // screen.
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
