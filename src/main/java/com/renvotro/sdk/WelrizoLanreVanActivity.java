/*
 * Shows the items that can be bought on the payment channel named in WelrizoUserMSG.channelname,
 * and runs a purchase through the LanreVan payment library. Volley fetches the item list on every
 * resume. A tap on an item does one of three things: it opens WelrizoLanreVanWebActivity, it shows
 * a confirmation dialog, or it goes straight into a chain of server requests. The chain posts the
 * amount to get seven order values, posts those to get an order id, and hands the id to a LanreVan
 * pay method; a result code of 200 is then reported back to the server. The tapped row index
 * (position) and the order id (lpOrderID) are kept in fields between these asynchronous steps, and
 * one LoadingDialog is shown and dismissed across all of them.
 */
package com.renvotro.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own two header buttons in onClick; the item pay buttons use btn_paycListener
 * instead.
 */
public class WelrizoLanreVanActivity extends Activity implements
		OnClickListener {
	/**
	 * One request code serves both the phone-state and SMS requests, so onRequestPermissionsResult
	 * tells them apart by the first permission name rather than by the code.
	 */
	protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;
	private ListView mylistview;
	/**
	 * Order id returned by the order request; paySuccess sends it, and it is set to "" once the
	 * server accepts that report.
	 */
	private String lpOrderID;
	/**
	 * Starts false and turns true the first time the window gains focus; nothing sets it back.
	 * Until then the request methods skip showing the loading dialog.
	 */
	private Boolean hasFocus = false;
	private List<GoodsModel> goodsModelList;
	private RequestQueue mQueue;
	/**
	 * Index of the last tapped row, set in btn_paycListener and read later by the dialog and by
	 * lanrevan to look up amount and currency. A new tap before the chain finishes changes which
	 * item those later steps use.
	 */
	private int position;
	private TextView tv_mycard_return, tv_mycard_tel, tv_mycard_title;
	private LoadingDialog loadingDialog;
	/**
	 * Stays null until initBlueSDK runs; lanrevan checks it to decide whether it can pay or must
	 * initialize first.
	 */
	private LanreVan mLanreVan;
	/**
	 * The dialog built most recently by POP_Lanrevan, kept in a field so its button listeners can
	 * dismiss it; each call replaces it.
	 */
	Dialog customDialog;
	private String authCode = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"welrizo_activity_mycard"));
		// initView must run first because it creates mQueue and loadingDialog, which the
		// permission path and onResume rely on.
		initView();
		// Before Android 6.0, permissions are granted at install, so the library is initialized at
		// once. On newer versions it is initialized here only if phone state can already be read;
		// otherwise onRequestPermissionsResult does it once the user grants.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int hasSendSMSPermission = checkSelfPermission(Manifest.permission.SEND_SMS);
			if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.READ_PHONE_STATE },
						REQUEST_CODE_ASK_CALL_PHONE);
			} else {
				initBlueSDK();
			}
			// The SMS request is made whatever happened to the phone-state one, so both can be
			// asked for in the same pass.
			if (hasSendSMSPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.SEND_SMS },
						REQUEST_CODE_ASK_CALL_PHONE);
			}
		} else {
			initBlueSDK();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 读取手机状态已授权时初始化BluePay，再申请发短信权限（两个申请不能同时进行）
		if (requestCode == REQUEST_CODE_ASK_CALL_PHONE && permissions.length > 0 && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
			// A denial leaves mLanreVan null, so a later pay attempt goes back through
			// initLanreVan.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initBlueSDK();
			}
			if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.SEND_SMS }, REQUEST_CODE_ASK_CALL_PHONE);
			}
		}
	}

	/**
	 * Same permission check as onCreate, reused by lanrevan when the payment library has not been
	 * initialized yet; it does not start a payment itself.
	 */
	@SuppressLint("NewApi")
	private void initLanreVan() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int hasSendSMSPermission = checkSelfPermission(Manifest.permission.SEND_SMS);
			if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.READ_PHONE_STATE },
						REQUEST_CODE_ASK_CALL_PHONE);
			} else {
				initBlueSDK();
			}
			if (hasSendSMSPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.SEND_SMS },
						REQUEST_CODE_ASK_CALL_PHONE);
			}
		} else {
			initBlueSDK();
		}
	}

	public void initView() {
		// The queue belongs to this activity and is the one onStop cancels.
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
		// The title text comes from the shared RenvoTroMSG.gameserver value, not from the layout.
		tv_mycard_title.setText(RenvoTroMSG.gameserver);
		tv_mycard_return.setOnClickListener(this);
		tv_mycard_tel.setOnClickListener(this);
	}

	/**
	 * A single callback instance, passed to every LanreVan pay call in lanrevan.
	 */
	PayCallback callback = new PayCallback();

	/**
	 * Registers ref info with Client, fetches the LanreVan singleton that lanrevan pays through,
	 * and starts Client.init with this activity as context. mLanreVan is set before init reports
	 * completion, so a pay call can be issued while init is still running.
	 */
	public void initBlueSDK() {
		Client.setRefInfo("th", "YOUR_LANREVAN_KEY", 877, "1000"); 
		mLanreVan = LanreVan.getInstance();
		Client.init(this, new BlueInitCallback() {

			@Override
			public void initComplete(String result, String desc) {
				Client.init(WelrizoLanreVanActivity.this,
						new BlueInitCallback() {

							@Override
							public void initComplete(String result, String desc) {
								if (result.equals("200")) {

								} else if (result.equals("404")) {

								}
							}
						});

			}
		});
	}

	/**
	 * Overridden so that every path closing the activity through finish, including the return
	 * button and an unknown channel, calls Client.exit first.
	 */
	public void finish() {
		Client.exit();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Taps that NoFastClickUtils reports as too quick are ignored entirely.
		if (!NoFastClickUtils.isFastClick()) {
			// View ids are resolved from resource names at runtime, so the clicked id is compared
			// with ids looked up the same way.
			if (vid == WelrizoGetView.findViewIdByName(this,
					"tv_mycard_return")) {
				// The tracking call is wrapped so that a failure there still lets the button do
				// its job.
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "LanreVan",
							"LanreVan_Return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else if (vid == WelrizoGetView.findViewIdByName(this,
					"tv_mycard_tel")) {
				try {
					paySentToAppsflyer.sendAppfly_Button(this, "LanreVan",
							"LanreVan_Service");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Opens the customer-service screen with this activity kept beneath it; onResume
				// reloads the list when the user comes back.
				Intent intent = new Intent();
				intent.setClass(WelrizoLanreVanActivity.this,
						WelrizoTelServerActivity.class);
				startActivity(intent);
			} else {
				// Any other view routed to this listener closes the activity.
				finish();
			}
		}
	}

	/**
	 * A null list leaves any adapter already set in place. The adapter receives btn_paycListener
	 * for the pay button on each row.
	 */
	private void setDate(List<GoodsModel> goodsModelList) {
		if (goodsModelList != null) {
			mylistview.setAdapter(new MycardItemAdapter(this, goodsModelList,
					btn_paycListener));
		}
	}

	private OnClickListener btn_paycListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row index comes from the view tag and must be an Integer, or the cast throws.
			position = (Integer) v.getTag();
			// Nothing happens when no channel is set or the tap comes too fast.
			if (!JSONUtils.isEmpty(WelrizoUserMSG.channelname)
					&& !NoFastClickUtils.isFastClick()) {

				// Line Pay skips the confirmation dialog and goes straight to the first server
				// step.
				if (WelrizoUserMSG.channelname.equals("LanreVan_linePay")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						getConvertMobile(amounts);
					}
				} else if (WelrizoUserMSG.channelname.equals("LanreVan_websms")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						Intent intentWebMsg = new Intent();
						intentWebMsg.putExtra("amount", amounts);
						intentWebMsg.setClass(WelrizoLanreVanActivity.this,
								WelrizoLanreVanWebActivity.class);
						startActivity(intentWebMsg);
					}
				} else if (WelrizoUserMSG.channelname.equals("LanreVan_webCard")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}

				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_datc")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_blueCoin")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_trueMoney")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_12call")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_webBank")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkBank")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_mogplay")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_gameOn")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_offline_ATM")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else if (WelrizoUserMSG.channelname
						.equals("LanreVan_offline_OTC")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (!JSONUtils.isEmpty(amounts)) {
						try {
							POP_Lanrevan(goodsModelList.get(position).getDesc(),
									amounts);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else {
					// An unrecognized channel closes the activity.
					finish();
				}
			}

		}
	};

	@Override
	public void onResume() {
		// Runs on every resume, including the first, so the list is fetched after onCreate and
		// again after returning from the web or service screens.
		super.onResume();
		getChannelPayItem();
	}

	/**
	 * Receives the outcome of whichever pay call lanrevan made.
	 */
	class PayCallback extends IPayCallback {
		@SuppressLint("NewApi")
		@Override
		public void onFinished(BlueMessage message) {
			// Dismissed first because on success innit leaves the loading dialog up for the
			// payment, and it stays up until this result arrives.
			loadingDialog.dismiss();
			String msg = " message:" + message.getDesc() + " code :"
					+ message.getCode() + "   price:" + message.getPrice()
					+ " Payment channel:" + message.getPublisher() + "";
			System.out.println(msg);
			// For offline channels a payment code is appended that tells the user where to finish
			// paying, e.g. "..., <code>. please go to <publisher> to finish this payment".
			if (!TextUtils.isEmpty(message.getOfflinePaymentCode()))
				msg += ", " + message.getOfflinePaymentCode()
						+ ". please go to " + message.getPublisher()
						+ " to finish this payment";
			// Only code 200 is reported back to the server. 201 (in progress), 603 (cancel) and
			// every other code are only logged under the tag "lanrevan".
			if (message.getCode() == 200) {
				paySuccess();
			} else {
				String str;
				if (message.getCode() == 201) {
					str = "Request success,in progressing...";
				} else if (message.getCode() == 603) {
					str = "User cancel";
				} else {
					str = "Fail";
				}

				try {
					Log.d("lanrevan", str + ":" + msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Supplies the value from ClientHelper.generateTid() when the payment library asks this
		 * callback for it.
		 */
		@Override
		public String onPrepared() {
			  return ClientHelper.generateTid();
		}
	}

	/**
	 * Last step before payment: passes the order id to the LanreVan method for the current
	 * channel. If the library is not set up yet, it goes through the permission and init path and
	 * returns without paying, leaving the id in lpOrderID. A null or empty id does nothing.
	 */
	private void lanrevan(String lpOderid) {
		if (mLanreVan == null) {
			initLanreVan();
		} else {
			if (lpOderid != null && !"".equals(lpOderid)) {
				try {
					// These are separate ifs, but channelname can equal at most one of the
					// strings, so at most one pay call runs.
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_sdkCard_datc")) {
						// The cash-card channels differ only in the provider string, such as
						// "dtac" or "truemoney"; no amount is passed to them.
						mLanreVan.payByCashcard(WelrizoLanreVanActivity.this,
								WelrizoUserMSG.passport, lpOderid, "LPoint",
								"dtac", "", null, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_sdkCard_blueCoin")) {
						mLanreVan.payByCashcard(WelrizoLanreVanActivity.this,
								WelrizoUserMSG.passport, lpOderid, "LPoint",
								"bluecoins", "", null, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_sdkCard_trueMoney")) {
						mLanreVan.payByCashcard(WelrizoLanreVanActivity.this,
								WelrizoUserMSG.passport, lpOderid, "LPoint",
								"truemoney", "", null, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_sdkCard_12call")) {
						mLanreVan.payByCashcard(WelrizoLanreVanActivity.this,
								WelrizoUserMSG.passport, lpOderid, "LPoint",
								"12call", "", null, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_linePay")) {
						try {
							// The amount sent depends on channel_flag: when the flag is set and
							// not "T", the amount goes unchanged; otherwise it is multiplied by
							// 100. For an amount of "50", a flag of "X" sends "50", while an empty
							// flag or "T" sends "5000". A non-integer amount such as "50.5"
							// throws, is caught below, and no payment starts.
							if (!TextUtils.isEmpty(WelrizoUserMSG.channel_flag) && !"T".equals(WelrizoUserMSG.channel_flag)) {
								mLanreVan.payByWallet(WelrizoLanreVanActivity.this,WelrizoUserMSG.passport, lpOderid,
										goodsModelList.get(position).getCurrency(), "" + Integer.parseInt(goodsModelList.get(position).getAmount()), "LPoint", "line",
										"gameportal://sdk.example", true, callback);
							} else {
								mLanreVan.payByWallet(WelrizoLanreVanActivity.this,WelrizoUserMSG.passport, lpOderid,
										goodsModelList.get(position).getCurrency(), (Integer.parseInt(goodsModelList.get(position).getAmount()) * 100)+ "", "LPoint", "line",
										"gameportal://sdk.example", true, callback);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					// Bank payment passes the amount string unchanged, together with the item's
					// currency.
					if (WelrizoUserMSG.channelname.equals("LanreVan_sdkBank")) {
						mLanreVan.payByBank(WelrizoLanreVanActivity.this,
								lpOderid, goodsModelList.get(position)
										.getCurrency(), goodsModelList.get(
										position).getAmount(), "LPoint",
								"idbank", false, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_sdkCard_mogplay")) {
						mLanreVan.payByCashcard(WelrizoLanreVanActivity.this,
								WelrizoUserMSG.passport, lpOderid, "LPoint",
								"indomog", "", null, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_sdkCard_gameOn")) {
						mLanreVan.payByCashcard(WelrizoLanreVanActivity.this,
								WelrizoUserMSG.passport, lpOderid, "LPoint",
								"lytocard", "", null, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_offline_ATM")) {
						// The offline channels take the order id before the passport, the reverse
						// of the cash-card calls, and differ only in "atm" versus "otc".
						mLanreVan.payByOffline(WelrizoLanreVanActivity.this,
								lpOderid, WelrizoUserMSG.passport,
								goodsModelList.get(position).getCurrency(),
								goodsModelList.get(position).getAmount(),
								"LPoint", "atm", true, callback);
					}
					if (WelrizoUserMSG.channelname
							.equals("LanreVan_offline_OTC")) {
						mLanreVan.payByOffline(WelrizoLanreVanActivity.this,
								lpOderid, WelrizoUserMSG.passport,
								goodsModelList.get(position).getCurrency(),
								goodsModelList.get(position).getAmount(),
								"LPoint", "otc", true, callback);
					}
				} catch (Exception e) {
					// An exception from any pay call is only logged, and the loading dialog is
					// left as it is.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Loads the item list for the current channel. It needs a session id, a passport and a channel
	 * name; without them it only dismisses the loading dialog.
	 */
	private void getChannelPayItem() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.channelname)) {
			// Before the window has first had focus, the dialog is not shown here;
			// onWindowFocusChanged shows it later if it has not been dismissed by then.
			if (hasFocus) {
				loadingDialog.show();
			}
			String getItemUrl = "https://appsmobile.gameportal.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?";
			StringRequest stringRequest = new StringRequest(Method.POST,
					getItemUrl, new Listener<String>() {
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
							// The code is rejected when it is Java null or the text "null"; in
							// both cases the user sees the server's msg.
							if (code != null && !code.equals("null")) {
								// "003" is the success code for this request. A response that does
								// not parse into goods shows msg and leaves the current list on
								// screen.
								if (code.equals("003")) {
									goodsModelList = JSONUtils
											.getGoodsModel(response);
									if (goodsModelList != null) {
										setDate(goodsModelList);
									} else {
										ShowUI.Toast(
												WelrizoLanreVanActivity.this,
												msg);
									}

									loadingDialog.dismiss();
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoLanreVanActivity.this,
											msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors are reported through VolleyErrorHelper with the error
							// text, and then the dialog is closed.
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoLanreVanActivity.this,
									error.toString());// 提醒网络错误
							loadingDialog.dismiss();
						}
					}) {
				// Volley calls getParams when it builds the request body, so the shared static
				// fields are read at send time, not when the request is created.
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cashFlow", WelrizoUserMSG.channelname);
					map.put("paymentType", "");
					map.put("payTag", "payGpointAndLpoint");
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("glevel", RenvoTroMSG.glevel);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os",
							WelrizoGetView.findStringByName(
									WelrizoLanreVanActivity.this, "os"));
					map.put("language",
							WelrizoGetView.findStringByName(
									WelrizoLanreVanActivity.this, "language"));
					// A null channel_flag is sent as an empty type.
					map.put("type", (WelrizoUserMSG.channel_flag == null ? ""
							: WelrizoUserMSG.channel_flag));
					LogURL.v("https://appsmobile.gameportal.example/store/mobile/dict/mobile_store_cashFlow_items.jsp?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Second step of the chain: posts the seven values returned by getConvertMobile, plus device
	 * details, to get an order id. If any argument is empty, it skips the request and dismisses
	 * the dialog.
	 */
	private void innit(final String amount, final String siteCode,
			final String passport, final String t, final String ck,
			final String roleID, final String serverCode) {
		if (!JSONUtils.isEmpty(amount) && !JSONUtils.isEmpty(siteCode)
				&& !JSONUtils.isEmpty(passport) && !JSONUtils.isEmpty(t)
				&& !JSONUtils.isEmpty(ck) && !JSONUtils.isEmpty(roleID)
				&& !JSONUtils.isEmpty(serverCode)) {
			if (hasFocus) {
				loadingDialog.show();
			}
			String getItemUrl = "https://pay3.gameportal.example/bluepayth/getSDKLanreVanOrderID.do";
			StringRequest stringRequest = new StringRequest(Method.POST,
					getItemUrl, new Listener<String>() {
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
							// Success is "1000", and the order id travels in the "msg" field,
							// which is why that field is read again as the id. On success the
							// loading dialog stays up through the payment, and PayCallback
							// dismisses it.
							if (code != null && code.equals("1000")) {
								String lponid = JSONUtils.getString(response,"msg");
								if (!JSONUtils.isEmpty(lponid)) {
									lpOrderID = lponid;
									// An exception from lanrevan is only logged, so the callback
									// still returns normally.
									try {
										lanrevan(lpOrderID);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								try {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoLanreVanActivity.this,
											msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoLanreVanActivity.this,
									error.toString());// 提醒网络错误
							loadingDialog.dismiss();
						}
					}) {
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("amount", amount);
					map.put("passport", passport);
					map.put("siteCode", siteCode);
					map.put("t", t);
					map.put("ck", ck);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os",
							WelrizoGetView.findStringByName(
									WelrizoLanreVanActivity.this, "os"));
					map.put("language",
							WelrizoGetView.findStringByName(
									WelrizoLanreVanActivity.this, "language"));
					map.put("roleID", roleID);
					map.put("serverCode", serverCode);
					map.put("channel", WelrizoUserMSG.channelname);
					map.put("payType", "paytolpoint");
					map.put("payGameLpoint", "0");
					// The device fields come from SystemTool; device_os reuses the same "os"
					// string resource that is sent as os.
					map.put("device_id",
							SystemTool.getImeiNum(WelrizoLanreVanActivity.this));
					map.put("device_os",
							WelrizoGetView.findStringByName(
									WelrizoLanreVanActivity.this, "os"));
					map.put("device_type", SystemTool.getProductModel());
					map.put("net_type",
							SystemTool.getNetWordType(WelrizoLanreVanActivity.this));
					map.put("op_version", SystemTool.getOperaVesion());
					map.put("app_version",
							String.valueOf(SystemTool.getAppVersionCode(WelrizoLanreVanActivity.this)));
					map.put("app_version_name",
							SystemTool.getAppVersion(WelrizoLanreVanActivity.this));
					LogURL.v("lp", "https://login.gameportal.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * First step of the chain: posts the chosen amount with the player's passport, role id and
	 * game codes, and expects back the seven values that innit needs. It requires a session id, a
	 * passport and a role id.
	 */
	private void getConvertMobile(final String amounts) {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.roleid)) {
			if (hasFocus) {
				loadingDialog.show();
			}
			String getItemUrl = "https://pay3.gameportal.example/bluepayth/initLanreVanTH.do";
			StringRequest stringRequest = new StringRequest(Method.POST,
					getItemUrl, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							String code = null;
							String msg = null;
							String amount = null;
							String siteCode = null;
							String passport = null;
							String t = null;
							String ck = null;
							String roleID = null;
							String serverCode = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code != null && !code.equals("null")) {
								// "004" is the success code here. All seven fields must be
								// non-empty before innit runs; otherwise the dialog is dismissed
								// and the chain stops.
								if (code.equals("004")) {
									try {
										amount = JSONUtils.getString(response,
												"amount");
										siteCode = JSONUtils.getString(response,
												"siteCode");
										passport = JSONUtils.getString(response,
												"passport");
										t = JSONUtils.getString(response, "t");
										ck = JSONUtils
												.getString(response, "ck");
										roleID = JSONUtils.getString(response,
												"roleID");
										serverCode = JSONUtils.getString(
												response, "serverCode");
									} catch (Exception e) {
										// If reading fails partway, the fields already read stay
										// set and the rest stay null, so the emptiness check below
										// stops the chain.
										e.printStackTrace();
										loadingDialog.dismiss();
									}
									if (!JSONUtils.isEmpty(amount)
											&& !JSONUtils.isEmpty(siteCode)
											&& !JSONUtils.isEmpty(passport)
											&& !JSONUtils.isEmpty(t)
											&& !JSONUtils.isEmpty(ck)
											&& !JSONUtils.isEmpty(roleID)
											&& !JSONUtils.isEmpty(serverCode)) {
										innit(amount, siteCode, passport, t,
												ck, roleID, serverCode);
									} else {
										loadingDialog.dismiss();
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoLanreVanActivity.this,
											msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoLanreVanActivity.this,
									error.toString());// 提醒网络错误
							loadingDialog.dismiss();
						}
					}) {
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					map.put("amount", amounts);
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("roleID", WelrizoUserMSG.roleid);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoLanreVanActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoLanreVanActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Final step after a 200 result: reports lpOrderID and the operator from Client.getOperator()
	 * to the server. It shows the loading dialog without the hasFocus check and needs a session id
	 * and a passport.
	 */
	private void paySuccess() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.show();
			String getItemUrl = "https://pay3.gameportal.example/bluepayth/SDKCallBack.do";
			StringRequest stringRequest = new StringRequest(Method.POST,
					getItemUrl, new Listener<String>() {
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
								// "1000" clears lpOrderID to "", so any later report carries an
								// empty id. Both branches show the server's msg.
								if (code.equals("1000")) {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoLanreVanActivity.this,
											msg);
									lpOrderID = "";
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoLanreVanActivity.this,
											msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoLanreVanActivity.this, msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(
									WelrizoLanreVanActivity.this,
									error.toString());// 提醒网络错误
							loadingDialog.dismiss();
						}
					}) {
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					map.put("lpOrderID", lpOrderID);
					map.put("operatorId", "" + Client.getOperator());
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							WelrizoLanreVanActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							WelrizoLanreVanActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Only the first gain of focus matters. It shows the loading dialog if a request began before
	 * the window had focus and the dialog has not been dismissed, then records that focus was
	 * seen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !this.hasFocus) {
			if (!loadingDialog.wasDismissed()) {
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	/**
	 * Builds a confirmation dialog from the "channel_qb_pop" layout. btn_paycListener passes the
	 * item description as bluepaycontent and the amount as dialogtitle. The dialog is not
	 * cancelable, so only its buttons close it.
	 */
	private void POP_Lanrevan(String bluepaycontent, String dialogtitle)
			throws Exception {
		customDialog = new Dialog(this);
		LayoutInflater inflater = getLayoutInflater();
		View DialogPhoneMsg = inflater.inflate(WelrizoGetView.getLayoutId(this,
				"channel_qb_pop"), null);
		TextView title = (TextView) DialogPhoneMsg.findViewById(WelrizoGetView
				.getViewId(this, "title"));
		TextView title_xml = (TextView) DialogPhoneMsg
				.findViewById(WelrizoGetView.getViewId(this, "title_xml"));
		Button btn_ok = (Button) DialogPhoneMsg.findViewById(WelrizoGetView
				.getViewId(this, "btn_ok"));
		Button btn_cancel = (Button) DialogPhoneMsg
				.findViewById(WelrizoGetView.getViewId(this, "btn_cancel"));
		title_xml.setText(dialogtitle);
		title.setText(bluepaycontent);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Web card and web bank open the web payment screen with the amount extra; every
				// other listed channel starts the server chain through getConvertMobile.
				if (WelrizoUserMSG.channelname.equals("LanreVan_webCard")) {
					String amounts = goodsModelList.get(position).getAmount();
					// An empty amount returns early, and the dialog then stays open.
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					Intent intentWebMsg = new Intent();
					intentWebMsg.putExtra("amount", amounts);
					intentWebMsg.setClass(WelrizoLanreVanActivity.this,
							WelrizoLanreVanWebActivity.class);
					startActivity(intentWebMsg);
				}
				if (WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_datc")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_blueCoin")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_trueMoney")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_12call")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname.equals("LanreVan_webBank")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					Intent intentWebBank = new Intent();
					intentWebBank.putExtra("amount", amounts);
					intentWebBank.setClass(WelrizoLanreVanActivity.this,
							WelrizoLanreVanWebActivity.class);
					startActivity(intentWebBank);
				}
				if (WelrizoUserMSG.channelname.equals("LanreVan_sdkBank")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_mogplay")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_sdkCard_gameOn")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_offline_ATM")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				if (WelrizoUserMSG.channelname
						.equals("LanreVan_offline_OTC")) {
					String amounts = goodsModelList.get(position).getAmount();
					if (JSONUtils.isEmpty(amounts)) {
						return;
					}
					getConvertMobile(amounts);
				}
				// Reached once the matching channel has been handled; a channel matching none of
				// the branches just closes the dialog.
				customDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(DialogPhoneMsg);
		customDialog.setCancelable(false);
		customDialog.show();
	}

	/**
	 * Shows the same layout in an AlertDialog with OK and Cancel buttons whose handlers do nothing
	 * more; AlertDialog closes itself when either button is pressed. Back cannot dismiss it.
	 */
	private void POP_Lanrevan_Back(String bluepaycontent, String dialogtitle)
			throws Exception {
		LayoutInflater factory = LayoutInflater.from(this);
		final View DialogPhoneMsg = factory.inflate(WelrizoGetView.getLayoutId(
				this, "channel_qb_pop"), null);
		TextView title = (TextView) DialogPhoneMsg.findViewById(WelrizoGetView
				.getViewId(this, "title"));
		TextView title_xml = (TextView) DialogPhoneMsg
				.findViewById(WelrizoGetView.getViewId(this, "title_xml"));
		title_xml.setText(dialogtitle);
		title.setText(bluepaycontent);
		final AlertDialog.Builder authentication = new AlertDialog.Builder(this)
				.setView(DialogPhoneMsg)
				.setInverseBackgroundForced(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				// 设置“关闭”按钮的属性
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		authentication.setCancelable(false);
		authentication.show(); // 以AlertDialog样式显示自定义的View内容
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// Pending requests are cancelled and the dialog is closed when the activity leaves the
			// screen.
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so it is not left attached to a destroyed activity.
		loadingDialog.dismiss();
	}
}
