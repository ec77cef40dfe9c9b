/*
 * Shows a grid of buttons supplied by a server and opens a screen for the one tapped. onCreate
 * wires the views and calls getChannelPay, which POSTs the session and game fields through Volley.
 * On code "001" the response is split into func, image, url and name maps looked up by grid
 * position. The image map feeds the grid adapter, and the others are read on click to pick and
 * start an activity before this one finishes. A loading dialog shows once the window has focus and
 * is dismissed on every response path and in onStop and onDestroy.
 */
package com.jalneza.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.adapter.MyGridAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.MyGridView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.renvotro.sdk.WelrizoAccountBingActivity;
import com.renvotro.sdk.WelrizoTelServerActivity;
import com.renvotro.sdk.WelrizoWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class JalneZaActivity extends Activity {
	private Button btn_close;
	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private MyGridView gridview;
	/**
	 * Raw maps from JSONUtils.getFloatName, read with the clicked grid position as key; map_func
	 * is assigned in setDate.
	 */
	private Map map_name;
	private Map map_func;
	private Map map_url;
	/**
	 * Stays false until the first focus gain, so the dialog is not shown from onCreate;
	 * onWindowFocusChanged shows it later if it has not been dismissed yet.
	 */
	private Boolean hasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,"lunplayfloatactivity"));
		innitView();

	}

	private void innitView() {
		btn_close = (Button)findViewById(WelrizoGetView.getViewId(this, "btn_close"));
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		gridview = (MyGridView)findViewById(WelrizoGetView.getViewId(this, "gridview"));
		// The request is asynchronous, so its response arrives after the listeners below are set.
		getChannelPay();

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String func_name = map_func.get(position).toString();
				Intent intent = new Intent();
				// zx and gl both open the web view with name and url, and kf opens the
				// phone-service screen with them. An empty name or url returns early without
				// finishing.
				if("zx".equals(func_name)){
					String url = map_url.get(position).toString();
					String name = map_name.get(position).toString();
					if (JSONUtils.isEmpty(name)||JSONUtils.isEmpty(url)) {
						return;
					}
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					intent.setClass(JalneZaActivity.this, WelrizoWebViewActivity.class);
					startActivity(intent);
				}else if("gl".equals(func_name)){
					String url = map_url.get(position).toString();
					String name = map_name.get(position).toString();
					if (JSONUtils.isEmpty(name)||JSONUtils.isEmpty(url)) {
						return;
					}
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					intent.setClass(JalneZaActivity.this, WelrizoWebViewActivity.class);
					startActivity(intent);
				}else if("kf".equals(func_name)){
					String url = map_url.get(position).toString();
					String name = map_name.get(position).toString();
					if (JSONUtils.isEmpty(name)||JSONUtils.isEmpty(url)) {
						return;
					}
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					intent.setClass(JalneZaActivity.this, WelrizoTelServerActivity.class);
					startActivity(intent);
				}else if("lb".equals(func_name)){
					String name = map_name.get(position).toString();
					if (JSONUtils.isEmpty(name)) {
						return;
					}
					intent.putExtra("name", name);
					intent.setClass(JalneZaActivity.this, GiftActivity.class);
					startActivity(intent);
				}else if("yq".equals(func_name)){
					// yq starts FxServiceHelper with the invite type.
					intent.putExtra(FxServiceHelper.PARM_TYPE, FxServiceHelper.TYPE_FB_INVITE);
					intent.setClass(JalneZaActivity.this, FxServiceHelper.class);
					startActivity(intent);
				}else if("bd".equals(func_name)){
					String name = map_name.get(position).toString();
					if (JSONUtils.isEmpty(name)) {
						return;
					}
					// bd picks the binding mode from type_sdk; any other type starts nothing but
					// still finishes.
					if("Login_new".equals(WelrizoUserMSG.type_sdk)){
						Intent intent_bang = new Intent(JalneZaActivity.this, WelrizoAccountBingActivity.class);
						intent_bang.putExtra("band_type", "play");
						startActivity(intent_bang);
					}else if("Login_fb".equals(WelrizoUserMSG.type_sdk)){
						Intent intent_bang = new Intent(JalneZaActivity.this, WelrizoAccountBingActivity.class);
						intent_bang.putExtra("band_type", "facebook");
						startActivity(intent_bang);
					}
				}
				// Reached by every func value except the early returns, so the menu closes after
				// launching.
				finish();
			}
		});
	}

	private void getChannelPay() {
		// Without a session id and passport no request is sent.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
			return ;
		}
		if (hasFocus) {
			loadingDialog.show();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://float-api.example/sdkFloatButton/getButtons.do",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						String code = null, msg = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A missing code or the literal string "null" counts as failure and shows
						// msg.
						if (code==null||code.equals("null")) {

							loadingDialog.dismiss();
							ShowUI.Toast(JalneZaActivity.this   , msg);
						}else if (code.equals("001")) {
							Map map = new HashMap();//存放类型
							Map map_picurl = new HashMap();//存放地址
							map_url = new HashMap();//存放地址
							map_name = new HashMap();//存放名称
							try {
								//func，存放类型，zx，资讯     kf，客服   lb，礼包    yq，邀请
								map = JSONUtils.getFloatName(response, "func");
								map_picurl = JSONUtils.getFloatName(response, "imgUrl");// 图片地址
								map_url = JSONUtils.getFloatName(response, "url");// 访问地址
								map_name = JSONUtils.getFloatName(response, "name");// 名称
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The grid is filled only when the func, image and name maps parsed;
							// the url map is not checked here.
							if (map != null && map_picurl != null&&map_name != null) {
								setDate(map_picurl,map);
							}
							loadingDialog.dismiss();
						} else {

							loadingDialog.dismiss();
							ShowUI.Toast(JalneZaActivity.this   , msg);
						}

					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(JalneZaActivity.this,   error.toString());
						loadingDialog.dismiss();
					}
				}) {
			// Sent as POST form fields; version is fixed at 2.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map map = new HashMap<String, String>();
				map.put("serverCode",RenvoTroMSG.serverCode);
				map.put("glevel",RenvoTroMSG.glevel);
				map.put("version", "2");//版本信息
				map.put("passport", WelrizoUserMSG.passport);
				map.put("gameCode",RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(JalneZaActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(JalneZaActivity.this, "language"));
				// Logs the parameter map through LogURL.
				LogURL.v("https://store.example/store/mobile/dict/mobile_store_cashFlow.jsp?",map);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Stores the func map for the click handler and builds the grid from the image map.
	 */
	private void setDate(Map map_picurl,Map map_funcname) {
		map_func = map_funcname;
		if (map_picurl != null) {
			gridview.setAdapter(new MyGridAdapter(this, map_picurl));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Since this.hasFocus is never set back to false, this runs only on the first focus
			// gain, re-showing the dialog if the request is still pending.
			if(hasFocus != this.hasFocus) {
				if (!this.loadingDialog.wasDismissed()) {
					this.loadingDialog.show();
				}
				this.hasFocus = hasFocus;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// Asks the queue to cancel requests tagged with this activity, and hides the dialog.
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
}
