/*
 * Runs a top-up screen. On Android 6.0 and later it asks for phone-state and SMS permissions and
 * initialises the payment client once phone-state access is granted. Each onResume posts to the
 * item endpoint to fill the payment-type radio group and the item list. Tapping a row's pay button
 * opens a confirmation dialog. Confirming chains three POSTs on one Volley queue: getConvertMobile
 * fetches pay parameters, innit turns them into an order ID kept in lpOrderID, and lanrevan starts
 * the SMS payment; a 200 result in PayCallback then reports lpOrderID through paySuccess. The
 * fields position, goodsModelList and lpOrderID carry state between these asynchronous steps.
 */
package com.renvotro.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.pay.IPayCallback;
import com.welrizo.adapter.MycardItemAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.entity.GoodsModel;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.NoFastClickUtils;
import com.jalneza.service.SystemTool;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BluePay充值页面
 * 1、進入時先獲取Android6.0權限--初始化BluePay
 * 2、onResume()时调用getChannelPayItem("")获取可以显示的充值方式
 * 3、点击充值项目确认后调用getConvertMobile(amount)获取充值参数
 * 4、再调用innit(amount, siteCode,passport,token,cookie,roleID,serverCode)获取订单号并调起BluePay
 */
public class WelrizoLanrevanNavActivity extends Activity implements OnClickListener {
	private String authCode = null;
	private TextView tv_mycard_return, tv_mycard_tel, tv_mycard_title;
	private ListView mylistview;
	private RequestQueue mQueue;
	/**
	 * Index into goodsModelList of the row whose pay button was last tapped; lanrevan reads it
	 * after two network round trips, so it must still point at the same entry then.
	 */
	private int position;
	/**
	 * Becomes true on the first window focus and is not set back to false in this class; until
	 * then the request methods do not show loadingDialog themselves.
	 */
	private Boolean hasFocus = false;
	/**
	 * Makes setTitle inflate the payment-type radio buttons only on the first successful item
	 * response; later responses, including those triggered by the radio buttons, leave the group
	 * unchanged.
	 */
	private Boolean ifOne = false;
	/**
	 * Replaced on each successful item response with code "003"; btn_paycListener and lanrevan
	 * index it by position.
	 */
	private List<GoodsModel> goodsModelList;
	/**
	 * Both permission requests use this one code, so onRequestPermissionsResult tells them apart
	 * by the first requested permission name.
	 */
	protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;
	/**
	 * Set from innit's response msg and sent by paySuccess; cleared to "" once the server answers
	 * that report with code "1000".
	 */
	private String lpOrderID;// 订单号
	private LoadingDialog loadingDialog;// 加载...数据..
	/**
	 * Null until initBlueSDK runs, which on Android 6.0+ waits for phone-state permission;
	 * lanrevan calls initBlueSDK itself if it is still null.
	 */
	private LanreVan mLanreVan;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"welrizo_activity_mycard_nav"));
		// initView must run first: it creates mQueue and loadingDialog, which onResume's
		// getChannelPayItem uses right after onCreate.
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int PhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int SMSState = checkSelfPermission(Manifest.permission.SEND_SMS);
			// Without phone-state access, initBlueSDK is deferred to onRequestPermissionsResult.
			if (PhoneState != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = { Manifest.permission.READ_PHONE_STATE };
				requestPermissions(permissions, REQUEST_CODE_ASK_CALL_PHONE);
			}else{
				initBlueSDK();
			}
			// This SMS request is made even while the phone-state request is pending; the result
			// handler asks again for SMS after phone state is answered if it is still not granted.
			if (SMSState != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = { Manifest.permission.SEND_SMS };
				requestPermissions(permissions, REQUEST_CODE_ASK_CALL_PHONE);
			}
		}else{
			// Below Android 6.0 permissions are granted at install, so the client is initialised
			// at once.
			initBlueSDK();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 读取手机状态已授权时初始化BluePay，再申请发短信权限（两个申请不能同时进行）
		if (requestCode == REQUEST_CODE_ASK_CALL_PHONE && permissions.length > 0 && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
			// A denied phone-state request leaves mLanreVan null here; lanrevan retries
			// initBlueSDK before paying.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initBlueSDK();
			}
			if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.SEND_SMS }, REQUEST_CODE_ASK_CALL_PHONE);
			}
		}
	}

	/**
	 * Creates the request queue and loading dialog, binds the header views by resource name,
	 * titles the screen with RenvoTroMSG.gameserver and routes the return and service taps to
	 * onClick.
	 */
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		tv_mycard_return = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "tv_mycard_return"));
		tv_mycard_tel = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_mycard_tel"));
		tv_mycard_title = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "tv_mycard_title"));
		mylistview = (ListView) findViewById(WelrizoGetView.getViewId(this,
				"mylistview"));
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_tel.setOnClickListener(this);
		tv_mycard_return.setOnClickListener(this);
	}
	
	/**
	 * Sets the client's reference info, takes the LanreVan singleton into mLanreVan, then calls
	 * Client.init and, from its completion callback, Client.init again. mLanreVan is assigned
	 * before either asynchronous callback, and the inner callback's "200" and "404" branches have
	 * no statements, so later payment code does not wait on initialisation.
	 */
	public void initBlueSDK() {
		Client.setRefInfo("th", "YOUR_LANREVAN_KEY", 877, "1000");
		mLanreVan = LanreVan.getInstance();
		Client.init(WelrizoLanrevanNavActivity.this, new BlueInitCallback() {
			@Override
			public void initComplete(String result, String msg) {
				Client.init(WelrizoLanrevanNavActivity.this,
						new BlueInitCallback() {
							@Override
							public void initComplete(String result, String msg) {
								if (result.equals("200")) { // 初始化成功,
								} else if (result.equals("404")) {// 初始化失敗
								}
							}
						});
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Taps that NoFastClickUtils reports as too fast are ignored entirely, including the
		// finish on the fallback branch.
		if (!NoFastClickUtils.isFastClick()) {
			if (vid == WelrizoGetView
					.findViewIdByName(this, "tv_mycard_return")) {
				// Event tracking is wrapped so an exception there still lets finish() run.
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "LanreVanNav",
							"LanreVanNav_Return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else if (vid == WelrizoGetView.findViewIdByName(this,
					"tv_mycard_tel")) {
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "LanreVanNav",
							"LanreVanNav_Service");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(WelrizoLanrevanNavActivity.this,
						WelrizoTelServerActivity.class);
				startActivity(intent);
			} else {
				// Only the return and service views register this listener, so any other id
				// finishes the screen.
				this.finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The empty paymentType is the default type; each return to the foreground reloads the
		// items, replacing goodsModelList and the list adapter.
		getChannelPayItem("");
	}

	/**
	 * Handles the pay button inside each list row; the row index is read from the button's tag and
	 * cast to Integer.
	 */
	private OnClickListener btn_paycListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			// Stored on the activity so lanrevan can read the same entry after the confirmation
			// dialog and the parameter and order-ID requests.
			WelrizoLanrevanNavActivity.this.position = position;
			String amount = goodsModelList.get(WelrizoLanrevanNavActivity.this.position).getAmount();
			// Rows with an empty amount do nothing when their button is tapped.
			if (!JSONUtils.isEmpty(amount)) {
				if (!NoFastClickUtils.isFastClick()) {
					try {
						POP_Lanrevan(goodsModelList.get(
								WelrizoLanrevanNavActivity.this.position)
								.getDesc(), amount);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Builds a fresh MycardItemAdapter on each call and hands it btn_paycListener for the row
	 * buttons; a null list leaves the current adapter in place.
	 */
	private void setDate(List<GoodsModel> goodsModelList) {
		if (goodsModelList != null) {
			final MycardItemAdapter mycardadpter = new MycardItemAdapter(this,
					goodsModelList, btn_paycListener);
			mylistview.setAdapter(mycardadpter);
			mycardadpter.notifyDataSetChanged();
			mylistview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// A row tap only moves the adapter's selection highlight;
					// notifyDataSetInvalidated makes the list redraw it. Payment starts from the
					// row's button, not from the row.
					mycardadpter.setSelectedPosition(position);
					mycardadpter.notifyDataSetInvalidated();
				}
			});
		}
	}

	/**
	 * Adds one radio button to an1_RadioGroup_web for each entry of list_Convertinformation,
	 * pairing entry i with list_paymentType at index i; the second list must be at least as long
	 * as the first, or get throws.
	 */
	private void setTitle(ArrayList<String> list_Convertinformation,
			ArrayList<String> list_paymentType) {
		if (!ifOne) {
			RadioButton RadioButtontemp = null;
			RadioGroup RadioGrouptemp = (RadioGroup) findViewById(WelrizoGetView
					.getViewId(this, "an1_RadioGroup_web"));
			for (int i = 0; i < list_Convertinformation.size(); i++) {
				RadioButtontemp = (RadioButton) (LayoutInflater.from(this))
						.inflate(WelrizoGetView.getLayoutId(this,
								"mycard_myradiobutton_web"), null);
				RadioButtontemp.setText(list_Convertinformation.get(i));
				// The index expression parses the string form of i back into i, so it equals i.
				String paymentType = list_paymentType.get(Integer.parseInt(String
						.valueOf((i))));
				RadioButtontemp
						.setOnCheckedChangeListener(new myredioubuttononchang(paymentType));
				// TextView.setHeight takes pixels, so the button is 90 px tall whatever the screen
				// density.
				RadioButtontemp.setHeight(90);
				RadioGrouptemp.addView(RadioButtontemp);
			}
			// Set after the loop, so buttons are not added again when a later response arrives.
			ifOne = true;
		}
	}

	/**
	 * Holds one radio button's payment type; unchecking does nothing, so only the newly selected
	 * type triggers a reload through getChannelPayItem.
	 */
	class myredioubuttononchang implements OnCheckedChangeListener {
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

	/**
	 * Starts the SMS payment for order ordernb with the currency and amount of the item at
	 * position, sending this.callback as the result callback.
	 */
	private void lanrevan(String ordernb) {
		// If initialisation was deferred or refused, it is retried here; initBlueSDK assigns
		// mLanreVan before its asynchronous callbacks, so the check below sees the new value.
		if (mLanreVan == null) {
			initBlueSDK();
		}
		if (mLanreVan != null) {
			if (ordernb != null && !"".equals(ordernb)) {
			    try {
			      // With a non-empty channel_flag other than "T" the parsed amount is sent as is;
			      // otherwise it is multiplied by 100. An item amount "50" goes out as "50" in the
			      // first case and as "5000" for an empty or "T" flag.
			      if ((!TextUtils.isEmpty(WelrizoUserMSG.channel_flag)) && (!"T".equals(WelrizoUserMSG.channel_flag))) {
			    	  mLanreVan.payBySMSV2(this, ordernb, this.goodsModelList.get(this.position).getCurrency(), ""+Integer.parseInt(this.goodsModelList.get(this.position).getAmount()), 0, "LPoint", "", false, this.callback);
			      }
			      else{
			    	  mLanreVan.payBySMSV2(this, ordernb, this.goodsModelList.get(this.position).getCurrency(), ""+(Integer.parseInt(this.goodsModelList.get(this.position).getAmount()) * 100), 0, "LPoint", "", false, this.callback);
			      }
			    } catch (Exception e) {
			      e.printStackTrace();
			      loadingDialog.dismiss();
			    }
			  }
		}
	}

	PayCallback callback = new PayCallback();

	/**
	 * onPrepared supplies a transaction ID from ClientHelper.generateTid; onFinished hides the
	 * loading dialog, builds a log line from the message and reports to the server only on code
	 * 200.
	 */
	class PayCallback extends IPayCallback {
		@Override
		public String onPrepared() {
			return ClientHelper.generateTid();
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinished(BlueMessage msg) {
			loadingDialog.dismiss();
			String result = " message:" + msg.getDesc() + " code :"	+ msg.getCode() + "   price:" + msg.getPrice()	+ " Payment channel:" + msg.getPublisher();
			// A non-empty offline payment code means the payment is finished at the named
			// publisher, so the code and that instruction are added to the log text.
			if (!TextUtils.isEmpty(msg.getOfflinePaymentCode())) {
				result += (", " + msg.getOfflinePaymentCode()
						+ ". please go to " + msg.getPublisher() + " to finish this payment");
			}
      
			String msgTip;
			// Only 200 reaches paySuccess; 201 (in progress), 603 (user cancel) and any other code
			// are logged with their label and nothing else.
			if (msg.getCode() == 200) {
				paySuccess();
				msgTip = "Success";
			}else if (msg.getCode() == 201) {
				msgTip = "Request success,in progressing...";
			}else if (msg.getCode() == 603) {
				msgTip = "User cancel";
			}else {
				msgTip = "Fail";
			}
			Log.d("lanrevan", msgTip + ":" + result);
		}
	}

	/**
	 * 获取BluePay订单号,成功后调起BluePay支付
	 */
	private void innit(String amount, String siteCode,String passport,String token,String cookie,String roleID,String serverCode) {
		// Posts the parameters from getConvertMobile to the order-ID endpoint. Any empty argument
		// stops here with the dialog hidden and no request sent.
		if (JSONUtils.isEmpty(amount) || JSONUtils.isEmpty(siteCode)|| JSONUtils.isEmpty(passport)|| JSONUtils.isEmpty(token)|| JSONUtils.isEmpty(cookie)|| JSONUtils.isEmpty(roleID)|| JSONUtils.isEmpty(serverCode)) {
			loadingDialog.dismiss();
			return;
		}
		if (hasFocus) {
			loadingDialog.show();
		}
		String url = "https://pay3.gameportal.example/bluepayth/getSDKLanreVanOrderID.do";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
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
						// Code "1000" with a non-empty msg stores msg as lpOrderID and starts
						// payment; any other code hides the dialog and toasts msg.
						if (code != null && code.equals("1000")) {// 一切正常,这代表订单号获取成功.
							msg = JSONUtils.getString(response, "msg");
							if (!JSONUtils.isEmpty(msg)) {
								// lpOrderID must be set before paying because paySuccess sends it
								// later from the payment callback.
								lpOrderID = msg;
								lanrevan(lpOrderID);
							}
						} else {
							try {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this, msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and server errors go to VolleyErrorHelper with the error text,
						// and the dialog is hidden.
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanrevanNavActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley reads these params when it builds the request body after add; t and ck
				// carry the token and cookie values from getConvertMobile's response.
				Map<String, String> map = new HashMap<String, String>();
				map.put("amount", amount);
				map.put("passport",passport );// 平台帳號
				map.put("siteCode", siteCode);
				map.put("t", token);
				map.put("ck", cookie);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os",WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "os"));
				map.put("language",WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "language"));
				map.put("roleID", roleID);
				map.put("serverCode", serverCode);
				map.put("channel", WelrizoUserMSG.channelname);
				map.put("payType","paytolpoint");// 充值类型
				map.put("payGameLpoint","0");
				map.put("device_id",SystemTool.getImeiNum(WelrizoLanrevanNavActivity.this));
				map.put("device_os",WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "os"));
				map.put("device_type",SystemTool.getProductModel());
				map.put("net_type",SystemTool.getNetWordType(WelrizoLanrevanNavActivity.this));
				map.put("op_version",SystemTool.getOperaVesion());// 手机系统版本
				map.put("app_version",String.valueOf(SystemTool.getAppVersionCode(WelrizoLanrevanNavActivity.this)));// app内部版本号
				map.put("app_version_name",SystemTool.getAppVersion(WelrizoLanrevanNavActivity.this));// app显示版本号

				LogURL.v("lp", "https://login.gameportal.example/login.do?", map);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 取得充值資訊:可显示的充值方式与充值项目
	 * paymentType 充值方式,默认值：""
	 */
	private void getChannelPayItem(final String paymentType) {
		// Loads the payment types and items for paymentType ("" from onResume, a radio button's
		// type after a selection). Without a session ID, passport or channel name it only hides
		// the dialog and sends nothing.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport) || JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
			loadingDialog.dismiss();
			return;
		}
		// Before the first window focus the dialog is not shown here; onWindowFocusChanged decides
		// then.
		if (hasFocus) {
			loadingDialog.show();
		}
		String url = "https://appsmobile.gameportal.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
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
						// The string "null" is treated the same as a missing code.
						if (code != null && !code.equals("null")) {// 一切正常
							if (code.equals("003")) {// 003就是OK.
								final ArrayList<String> list_mycardphonetitle_temp = JSONUtils.getMycardphone_moble_title(response);
								final ArrayList<String> list_PaymentType_temp = JSONUtils.getMycardphone_moble_PaymentType(response);
								// setTitle runs only when both lists parsed; thanks to ifOne, only
								// the first such response builds the radio buttons.
								if ((list_mycardphonetitle_temp != null) && (list_PaymentType_temp != null)) {
									setTitle(list_mycardphonetitle_temp,list_PaymentType_temp);
								}
								// Assigned before setDate, so btn_paycListener and lanrevan index
								// the new list; a null list leaves the old adapter showing and
								// toasts msg instead.
								goodsModelList = JSONUtils.getGoodsModel(response);
								if (goodsModelList != null) {
									setDate(goodsModelList);
								} else {
									ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
								}
								loadingDialog.dismiss();
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanrevanNavActivity.this,error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("cashFlow", WelrizoUserMSG.channelname);// 收銀台類型
				map.put("paymentType", paymentType);
				map.put("payTag", "payGpointAndLpoint");
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("glevel", RenvoTroMSG.glevel);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());// 游戏的包名
				map.put("os", WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this,"os"));
				map.put("language",WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "language"));
				// A null channel flag is sent as an empty type.
				map.put("type",WelrizoUserMSG.channel_flag==null?"":WelrizoUserMSG.channel_flag);//渠道
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 获取BluePay充值参数(金额、站点、帳號、t、ck、角色、服务器),成功后获取订单号
	 */
	private void getConvertMobile(final String amount) {
		// Asks the init endpoint for the pay parameters of amount; it needs a session ID, passport
		// and role ID, or it only hides the dialog.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport) || JSONUtils.isEmpty(WelrizoUserMSG.roleid)) {
			loadingDialog.dismiss();
			return;
		}
		if (hasFocus) {
			loadingDialog.show();
		}
		String url = "https://pay3.gameportal.example/bluepayth/initLanreVanTH.do";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = null;
						String msg = null;
						// These locals shadow the amount parameter, so the amount returned by the
						// server, not the tapped item's, is passed to innit.
						String amount = null;
						String siteCode = null;
						String passport = null;
						String token = null;
						String cookie = null;
						String roleID = null;
						String serverCode = null;
						try {
							code = JSONUtils.getString(response, "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (code != null && !code.equals("null")) {// 一切正常
							// Code "004" with all seven fields non-empty passes them to innit; an
							// empty field ends the flow with the dialog hidden, and another code
							// also toasts msg.
							if (code.equals("004")) {// 004就是OK.此参数获取成功，
								try {
									amount = JSONUtils.getString(response, "amount");
									siteCode = JSONUtils.getString(response, "siteCode");
									//需要额外的验证参数帐号
									passport = JSONUtils.getString(response, "passport");
									token = JSONUtils.getString(response, "t");
									cookie = JSONUtils.getString(response, "ck");
									roleID = JSONUtils.getString(response, "roleID");
									serverCode = JSONUtils.getString(response, "serverCode");
								} catch (Exception e) {
									e.printStackTrace();
									loadingDialog.dismiss();
								}
								if(!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode)&& !JSONUtils.isEmpty(passport)&& !JSONUtils.isEmpty(token)&& !JSONUtils.isEmpty(cookie)&& !JSONUtils.isEmpty(roleID)&& !JSONUtils.isEmpty(serverCode)){
									innit(amount, siteCode, passport, token, cookie, roleID, serverCode);
								}else{
									loadingDialog.dismiss();
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
							}
						} else {	
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanrevanNavActivity.this,error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("amount", amount);
				map.put("siteCode", RenvoTroMSG.siteCode);
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("packageName", getPackageName());// 游戏的包名
				map.put("os", WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this,"os"));
				map.put("language",WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 通知服务器BluePay充值结果
	 */
	private void paySuccess(){
		// Reports the finished payment for lpOrderID; without a session ID or passport it only
		// hides the dialog. Unlike the other requests it shows the dialog whatever hasFocus holds.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid) || JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
			return;
		}
		loadingDialog.show();
		String url = "https://pay3.gameportal.example/bluepayth/SDKCallBack.do";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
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
						if (code != null && !code.equals("null")) {// 一切正常
							// Each parsed reply hides the dialog and toasts msg; only code "1000"
							// also clears lpOrderID.
							if (code.equals("1000")) {// 1000就是OK.
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
								lpOrderID = "";
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
							}
						} else {
							loadingDialog.dismiss();
							ShowUI.Toast(WelrizoLanrevanNavActivity.this,msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(WelrizoLanrevanNavActivity.this,error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("lpOrderID", lpOrderID);
				// Appending "" turns the operator value into a string whatever its type.
				map.put("operatorId", Client.getOperator()+"");
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("serverCode", RenvoTroMSG.serverCode);
				map.put("packageName", getPackageName());// 游戏的包名
				map.put("os", WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this,"os"));
				map.put("language",WelrizoGetView.findStringByName(WelrizoLanrevanNavActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 窗口监听
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On the first focus only, re-shows loadingDialog unless loadingDialog.wasDismissed()
		// reports true, then sets hasFocus to true; later focus changes have no effect here.
		if ((hasFocus) && (!this.hasFocus)) {
			if (!this.loadingDialog.wasDismissed()) {
				this.loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	/**
	 * Shows a confirmation with cont as the item text and amount as the price. OK calls
	 * getConvertMobile(amount) and closes it; Cancel only closes it.
	 */
	private void POP_Lanrevan(String cont, String amount) throws Exception {
		final Dialog customDialog = new Dialog(WelrizoLanrevanNavActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(WelrizoGetView.getLayoutId(
				WelrizoLanrevanNavActivity.this, "channel_qb_pop"), null);
		TextView title = (TextView) view.findViewById(WelrizoGetView
				.getViewId(WelrizoLanrevanNavActivity.this, "title"));
		TextView title_xml = (TextView) view.findViewById(WelrizoGetView
				.getViewId(WelrizoLanrevanNavActivity.this, "title_xml"));
		Button btn_ok = (Button) view.findViewById(WelrizoGetView.getViewId(
				WelrizoLanrevanNavActivity.this, "btn_ok"));
		Button btn_cancel = (Button) view.findViewById(WelrizoGetView
				.getViewId(WelrizoLanrevanNavActivity.this, "btn_cancel"));
		title_xml.setText(amount);// 充值金额
		title.setText(cont);// 显示游戏币
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getConvertMobile(amount);
				customDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		// Android requires window features to be requested before setContentView, or it throws.
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(view);
		// Not cancelable, so the back key does not close it; only OK or Cancel does.
		customDialog.setCancelable(false);
		customDialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// cancelAll(this) cancels queued requests whose tag is this activity, and the dialog
			// is hidden as the screen leaves view.
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the dialog again as the activity is destroyed, so it does not outlive the window.
		loadingDialog.dismiss();
	}
}
