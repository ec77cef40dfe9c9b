/*
 * Lets the user buy points through Google Play in a chain of steps. When the billing helper
 * finishes setup, the activity fetches the store's item list and shows it. A tap on an item asks
 * the pay server for an order, and the returned order id goes with the Google Play purchase. The
 * finished purchase is saved, reported back to the server, and then consumed. All three server
 * calls go through post, which shares one Volley queue and one loading dialog and adds the common
 * game and device parameters. Purchase data passes between the steps in static WelrizoUserMSG
 * fields.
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
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.entity.GoodsModel;
import com.welrizo.google.util.IabHelper;
import com.welrizo.google.util.IabResult;
import com.welrizo.google.util.Purchase;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.NoFastClickUtils;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.welrizo.view.WelrizoGetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google Play储值L点：列出Google的储值项目，下单后用Google Play购买，回报服务器后消耗购买
 */
public class WelrizoGoogleplayActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code handed to launchPurchaseFlow. onActivityResult passes results to the helper,
	 * which matches them against it.
	 */
	private static final int RC_REQUEST = 10001;

	private RequestQueue mQueue;
	private LoadingDialog loadingDialog;
	private IabHelper mHelper;
	private List<GoodsModel> goodsModelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_google"));
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		((TextView) findViewById(WelrizoGetView.getViewId(this, "tv_mycard_title"))).setText(RenvoTroMSG.gameserver);
		findViewById(WelrizoGetView.getViewId(this, "tv_mycard_return")).setOnClickListener(this);
		findViewById(WelrizoGetView.getViewId(this, "tv_mycard_tel")).setOnClickListener(this);
		mHelper = new IabHelper(this, "");
		// The item list is requested only after billing setup succeeds. If setup fails, the user
		// gets a toast and the list stays empty.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					getChannelPayItem();
				} else {
					ShowUI.Toast(WelrizoGoogleplayActivity.this, WelrizoGetView.findStringByName(WelrizoGoogleplayActivity.this, "google_code_inst_google"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// View ids are looked up by resource name on every click and compared with the clicked
		// view's id.
		if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_return")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Googleplay", "Googleplay_Return");
			finish();
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_mycard_tel")) {
			paySentToAppsflyer.sendAppfly_Button(this, "Googleplay", "Googleplay_Service");
			startActivity(new Intent(this, WelrizoTelServerActivity.class));
		}
	}

	/**
	 * Each item button's tag must be an Integer index into goodsModelList. The analytics event is
	 * sent before the fast-click check, so taps that the check drops are still reported.
	 */
	private View.OnClickListener btn_paycListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			paySentToAppsflyer.sendAppfly_Button(WelrizoGoogleplayActivity.this, "Googleplay", "Googleplay_Pay");
			// NoFastClickUtils keeps one static timestamp, so a tap within 1000 ms of any other
			// checked click anywhere in the app is ignored.
			if (!NoFastClickUtils.isFastClick()) {
				getOrder(goodsModelList.get((Integer) v.getTag()));
			}
		}
	};

	/** 发送请求，code为成功码时交给listener，否则提示消息 */
	private void post(String url, final Map<String, String> map, final String successCode, final Response.Listener<String> listener) {
		// Shows the loading dialog for the whole request. Both the response and the error path
		// dismiss it.
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				// Each endpoint uses its own success code: "003" for the item list, "9" for the
				// order and "1" for the feedback. Any other code shows the server's msg, and the
				// listener is not called.
				if (successCode.equals(JSONUtils.getString(response, "code"))) {
					listener.onResponse(response);
				} else {
					ShowUI.Toast(WelrizoGoogleplayActivity.this, JSONUtils.getString(response, "msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.isNetworkConnectedandservice(WelrizoGoogleplayActivity.this, error.toString());
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(WelrizoGoogleplayActivity.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(WelrizoGoogleplayActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	private void getChannelPayItem() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cashFlow", WelrizoUserMSG.channelname);
		map.put("paymentType", "");
		map.put("payTag", "payGpointAndLpoint");
		map.put("serverCode", RenvoTroMSG.serverCode);
		map.put("glevel", RenvoTroMSG.glevel);
		post("https://appsmobile.gamesdk.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?", map, "003", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// If parsing gives null, no adapter is set and the list stays empty, so
				// btn_paycListener cannot run against a null list.
				goodsModelList = JSONUtils.getGoodsModel(response);
				if (goodsModelList != null) {
					((ListView) findViewById(WelrizoGetView.getViewId(WelrizoGoogleplayActivity.this, "mylistview")))
							.setAdapter(new MycardItemAdapter(WelrizoGoogleplayActivity.this, goodsModelList, btn_paycListener));
				}
			}
		});
	}

	/** 下单，成功后用订单号发起Google Play购买 */
	private void getOrder(final GoodsModel goods) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("passport", WelrizoUserMSG.passport);
		map.put("itemCode", goods.getItemCode());
		map.put("money", goods.getAmount());
		map.put("currency", goods.getCurrency());
		map.put("payType", "paytolpoint");
		map.put("serverCode", RenvoTroMSG.serverCode);
		map.put("siteCode", RenvoTroMSG.siteCode);
		// The order is passed to Google Play only when the server answers with code "9".
		post("https://pay3.gamesdk.example/iapGc/initPayToGameGooglePay.do?", map, "9", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The server's welrizoOrderId travels with the purchase as its extra payload.
					// If another purchase flow is still running, the exception is only printed and
					// nothing is shown to the user.
					mHelper.launchPurchaseFlow(WelrizoGoogleplayActivity.this, goods.getItemCode(), RC_REQUEST,
							mPurchaseFinishedListener, JSONUtils.getString(response, "welrizoOrderId"));
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Any failure, a user cancel included, shows the cancel message and stops before
			// anything is saved or reported.
			if (result.isFailure()) {
				ShowUI.Toast(WelrizoGoogleplayActivity.this, WelrizoGetView.findStringByName(WelrizoGoogleplayActivity.this, "google_code_canceled"));
				return;
			}
			// The purchase JSON and signature are stored, then persisted through
			// SharedPreferencesUtil before the report. They are cleared only after the server
			// answers "1".
			WelrizoUserMSG.purchaseData = purchase.getOriginalJson();
			WelrizoUserMSG.dataSignature = purchase.getSignature();
			SharedPreferencesUtil.savePayMSG(WelrizoGoogleplayActivity.this);
			feedBack();
		}
	};

	/** 把购买回报给服务器，成功后清除保存的购买并消耗 */
	private void feedBack() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("passport", WelrizoUserMSG.passport);
		map.put("purchaseData", WelrizoUserMSG.purchaseData);
		map.put("dataSignature", WelrizoUserMSG.dataSignature);
		// Reaching the success listener needs code "1". Any other code leaves the saved purchase
		// in place.
		post("https://pay3.gamesdk.example/iapGc/googlePayFeedBack.do?", map, "1", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				SharedPreferencesUtil.clearPayMSG(WelrizoGoogleplayActivity.this);
				WelrizoUserMSG.purchaseData = "";
				WelrizoUserMSG.dataSignature = "";
				paySentToAppsflyer.dealObjAndsentBack_zhichu(WelrizoGoogleplayActivity.this, response);
				try {
					// Asks billing API version 3 for all owned in-app purchases and consumes each
					// one, not only the purchase just reported.
					Bundle owned = mHelper.getService().getPurchases(3, getPackageName(), "inapp", null);
					ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (String purchaseData : purchases) {
						mHelper.getService().consumePurchase(3, getPackageName(), new JSONObject(purchaseData).getString("purchaseToken"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ShowUI.Toast(WelrizoGoogleplayActivity.this, JSONUtils.getString(response, "msg"));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase listener fires only when the helper handles the RC_REQUEST result here.
		// Results it does not claim go on to the framework.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the loading dialog whenever the activity stops, even in mid-request. A late
		// response later calls dismiss again.
		loadingDialog.dismiss();
	}
}
