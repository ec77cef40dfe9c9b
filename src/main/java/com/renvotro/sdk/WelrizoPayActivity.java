/*
 * Shows a points payment screen and drives it through chained Volley POST requests that share
 * state through static fields on WelrizoUserMSG and RenvoTroMSG. On each resume it logs in with
 * stored credentials, then fetches the user's balance, then the game and server title, then the
 * item details. Each step starts only from the previous step's success callback. Tapping pay
 * compares the balance with the item's point value and either saves the game parameters and
 * charges the points, or opens the channel payment screen. A successful charge returns result code
 * 111 with the raw response to the calling activity and closes this one.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.jalneza.service.ToastEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request step follows one rule for the shared loading dialog: it dismisses the dialog when
 * the chain stops (unmet preconditions, error response, unexpected code or parse failure). It
 * returns without dismissing when it hands off to the next request, so one dialog spans the whole
 * chain.
 */
public class WelrizoPayActivity extends Activity implements
		View.OnClickListener {
	static final String TAG = WelrizoPayActivity.class.getSimpleName();
	private Button btn_pay;
	/**
	 * Rebuilt by initView on every resume; onStop uses it to cancel requests.
	 */
	private RequestQueue mQueue;
	/**
	 * Also recreated on every resume, and shown only once the window has had focus (see hasFocus).
	 */
	private LoadingDialog loadingDialog;
	/**
	 * tv_pay_return and tv_pay_tel act as buttons; the others are filled from the login, game-info
	 * and item responses.
	 */
	private TextView tv_pay_account, tv_order_title, tv_pay_ordercontent, tv_payactivity_title,
			tv_pay_return, tv_pay_tel, tv_pay_lpoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_pay"));
	}

	/**
	 * Runs the whole load chain on each resume, not only on create, so coming back from the
	 * channel payment or service screen refetches the balance and item before the next pay tap.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initView();
		isLogin();
	}

	/**
	 * Views are resolved by resource name through WelrizoGetView, so each lookup depends on the
	 * layout having an id of exactly that name.
	 */
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		btn_pay = (Button) findViewById(WelrizoGetView
				.getViewId(this, "btn_pay"));
		tv_pay_account = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_pay_account"));
		tv_pay_lpoint = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_pay_lpoint"));
		tv_order_title = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_order_title"));
		tv_pay_ordercontent = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "tv_pay_ordercontent"));
		tv_payactivity_title = (TextView) findViewById(WelrizoGetView.getViewId(
				this, "tv_payactivity_title"));

		tv_pay_return = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_pay_return"));
		tv_pay_tel = (TextView) findViewById(WelrizoGetView.getViewId(this,
				"tv_pay_tel"));

		tv_pay_return.setOnClickListener(this);
		tv_pay_tel.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * View ids come from name lookups at runtime, so they are compared in an if-else chain; a
	 * switch needs constant case labels.
	 */
	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == WelrizoGetView.findViewIdByName(this, "btn_pay")) {
			// Pay does nothing unless login and getUserMSG have filled the session, passport and
			// balance, and the game and server codes are set.
			if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
					&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)
					&& !JSONUtils.isEmpty(WelrizoUserMSG.lpoint)
					&& !JSONUtils.isEmpty(RenvoTroMSG.gameCode)
					&& !JSONUtils.isEmpty(RenvoTroMSG.serverCode)) {
				// The analytics call is wrapped so that any failure in it cannot stop the payment.
				try {
					//-----------appsflyer button点击事件统计----------
					paySentToAppsflyer.sendAppfly_Button(this,"WelrizoPay", "WelrizoPay_Pay");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Integer.parseInt throws NumberFormatException on null or non-numeric text,
					// for example when getOrderItem set RenvoTroMSG.lpoint to null; the catch
					// below then ends the tap with no request and no message.
					int userlpoint = Integer
							.parseInt(WelrizoUserMSG.lpoint);
					int itemcodelpoint = Integer
							.parseInt(RenvoTroMSG.lpoint);
					if (!JSONUtils.isEmpty(userlpoint + "")
							&& !JSONUtils.isEmpty(itemcodelpoint + "")) {
						// Balance minus item price decides the route: balance 500 and price 300
						// give 200, so the points are charged here; balance 100 and price 300 give
						// -200, so the channel payment screen opens instead.
						if (userlpoint - itemcodelpoint >= 0) {
							getParamater();
						} else {
							Intent intent = new Intent(this,
									WelrizoChannelPayActivity.class);
							startActivity(intent);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (vid == WelrizoGetView.findViewIdByName(this, "tv_pay_tel")) {
			try {
				//-----------appsflyer button点击事件统计----------
				paySentToAppsflyer.sendAppfly_Button(this,"WelrizoPay", "WelrizoPay_Service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Service contact opens a separate screen; coming back re-runs the load chain through
			// onResume.
			Intent intent_service = new Intent(this,
					WelrizoTelServerActivity.class);
			startActivity(intent_service);
		} else if (vid == WelrizoGetView.findViewIdByName(this,
				"tv_pay_return")) {
			try {
				//-----------appsflyer button点击事件统计----------
				paySentToAppsflyer.sendAppfly_Button(this,"WelrizoPay", "WelrizoPay_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Return closes the screen without setting a result.
			finish();
		} else {
			finish();
		}
	}

	/**
	 * First link of the load chain: runs only with all four stored credentials present, otherwise
	 * it just hides the dialog.
	 */
	private void isLogin() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.ck)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.t)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.sitecode)) {
			// Before the first focus gain the dialog is not shown here; onWindowFocusChanged shows
			// it later if it has not been dismissed by then.
			if (hasFocus) {
				loadingDialog.show();
			}
			// Volley calls getParams when it builds the body, so the static fields are read at
			// send time, not when the request is queued.
			StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gamesdk.example/login.do?",
					new Response.Listener<String>() {

						public void onResponse(String response) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String code = JSONUtils.getString(obj, "code");
								// Code 1000 is success for the login endpoint; the other endpoints
								// here use 1, 003 and 3000.
								if ("1000".equals(code)) {
									WelrizoUserMSG.sessionid = JSONUtils.getString(obj,
											"sessionID");
									// A success without a session id falls through to the dismiss
									// below, ending the chain.
									if (!TextUtils
											.isEmpty(WelrizoUserMSG.sessionid)) {
										getUserMSG();
										// Returns before the dismiss so the dialog stays up for
										// the next request.
										return;
									}
								} else {
									ToastEx.show(WelrizoPayActivity.this, JSONUtils
											.getString(obj, "msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(WelrizoPayActivity.this);
							}
							// Reached on a non-success code, a success without a session id, or a
							// parse error.
							loadingDialog.dismiss();
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "mobile_passport_login");
					map.put("passport", WelrizoUserMSG.passport);
					map.put("sitecode", WelrizoUserMSG.sitecode);
					map.put("t", WelrizoUserMSG.t);
					map.put("ck", WelrizoUserMSG.ck);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
					LogURL.v("https://login.gamesdk.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Second link: fetches the account, stores its remaining points in WelrizoUserMSG.lpoint and
	 * shows the name and balance.
	 */
	private void getUserMSG() {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)) {
			loadingDialog.dismiss();
		} else {
			StringRequest stringRequest = new StringRequest(Method.POST, "https://login.gamesdk.example/login.do?",
					new Response.Listener<String>() {
						public void onResponse(String response) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String code = JSONUtils.getString(obj, "code");
								if ("1000".equals(code)) {
									JSONObject userObj = obj
											.getJSONObject("user");
									int totalpoint = JSONUtils.getInt(
											userObj, "totalpoint");
									int usepoint = JSONUtils.getInt(userObj,
											"usepoint");
									// Balance is total minus used points, stored as text;
									// totalpoint 1200 and usepoint 450 give "750", which onClick
									// later parses back to an int.
									WelrizoUserMSG.lpoint = (totalpoint - usepoint)
											+ "";
									WelrizoUserMSG.accountname = JSONUtils.getString(
											userObj, "username");
									tv_pay_account
											.setText(WelrizoUserMSG.accountname);
									tv_pay_lpoint.setText(WelrizoUserMSG.lpoint);
									// Hands off to the game-info request; the return below skips
									// the dismiss.
									getGameServer();
									return;
								} else {
									ToastEx.show(WelrizoPayActivity.this, JSONUtils
											.getString(obj, "msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(WelrizoPayActivity.this);
							}
							loadingDialog.dismiss();
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "js_getUser");
					map.put("SessionID_LP", WelrizoUserMSG.sessionid);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
					LogURL.v("https://login.gamesdk.example/login.do?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Third link: needs the session and a server code, builds the screen title and passes on to
	 * getOrderItem.
	 */
	private void getGameServer() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(RenvoTroMSG.serverCode)) {
			StringRequest stringRequest = new StringRequest(Method.POST,
					"https://appsmobile.gamesdk.example/store/mobile/dict/mobile_store_getgameInfo_public.jsp?",
					new Response.Listener<String>() {
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);// 解析jsonObject字符串
								String code = JSONUtils.getString(obj, "code");
								if ("1".equals(code)) {
									// Title is the game name, the server name in parentheses, then
									// the localized pay_title_pay string; gameName G and
									// serverName S1 give G(S1) followed by that string.
									String gameserver = JSONUtils.getString(obj,
											"gameName")
											+ "("
											+ JSONUtils.getString(obj,
													"serverName")
											+ ")"
											+ WelrizoGetView.findStringByName(WelrizoPayActivity.this, "pay_title_pay");
									// Also stored in the shared RenvoTroMSG state, not only shown
									// here.
									RenvoTroMSG.gameserver = gameserver;
									tv_payactivity_title.setText(gameserver);
									getOrderItem();
									return;
								} else {
									ToastEx.show(WelrizoPayActivity.this, JSONUtils
											.getString(obj, "msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(WelrizoPayActivity.this);
							}
							loadingDialog.dismiss();
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
					LogURL.v("https://appsmobile.gamesdk.example/store/mobile/dict/mobile_store_getgameInfo_public.jsp?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Last link of the load chain: needs the session and an item code, sends the current balance
	 * as LpointValue, and dismisses the dialog whenever its response is handled.
	 */
	private void getOrderItem() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(RenvoTroMSG.itemCode)) {
			StringRequest stringRequest = new StringRequest(Method.POST, "https://appsmobile.gamesdk.example/store/mobile/dict/mobile_store_getPayItemByGame.jsp?",
					new Response.Listener<String>() {
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);// 解析jsonObject字符串
								String code = JSONUtils.getString(obj, "code");
								// Code 003 is success for this endpoint.
								if ("003".equals(code)) {
									try {
										tv_order_title.setText(JSONUtils
												.unicodeToString(JSONUtils.getString(obj, "title")));
										tv_pay_ordercontent.setText(JSONUtils
												.unicodeToString(JSONUtils.getString(
														obj, "itemCont")));
										// Item price, read by the pay button's balance check and
										// sent as LPoint by getPayGame.
										RenvoTroMSG.lpoint = JSONUtils.getString(obj, "lpoint");
									} catch (Exception e) {
										// If any field fails, both texts are cleared and the price
										// is set to null, so a later pay tap stops in parseInt and
										// sends nothing.
										e.printStackTrace();
										tv_order_title.setText("");
										tv_pay_ordercontent.setText("");
										RenvoTroMSG.lpoint = null;
									}
								} else {
									ToastEx.show(WelrizoPayActivity.this, JSONUtils
											.getString(response, "msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastEx.showParseError(WelrizoPayActivity.this);
							}
							loadingDialog.dismiss();
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("itemCode", RenvoTroMSG.itemCode);
					map.put("LpointValue", WelrizoUserMSG.lpoint);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
					LogURL.v("https://appsmobile.gamesdk.example/store/mobile/dict/mobile_store_getPayItemByGame.jsp?", map);
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * First pay step: saves the transaction parameters from RenvoTroMSG; only code 003 leads on to
	 * the charge in getPayGame.
	 */
	private void getParamater() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)
				&& !JSONUtils.isEmpty(RenvoTroMSG.serverCode)) {
			if (hasFocus) {
				loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Method.POST, "https://pay.gamesdk.example/mgameparam/mobileGameParam.do?",
					new Response.Listener<String>() {
						public void onResponse(String response) {
							String code = null;
							String msg = null;
							// An empty body takes none of the branches below, so nothing is shown
							// and the dialog keeps its state.
							if (!JSONUtils.isEmpty(response)) {
								try {
									code = JSONUtils.getString(response, "code");
									msg = JSONUtils.getString(response, "msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A missing code or the literal text null counts as failure; msg
								// may then be null too.
								if (code != null && !code.equals("null")) {
									if (code.equals("003")) {
										try {
											// The dialog stays up; getPayGame continues it.
											getPayGame();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoPayActivity.this,
												msg);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoPayActivity.this,
											msg);
								}
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "saveTransactionMobileGameParam");
					map.put("passport", WelrizoUserMSG.passport);
					map.put("param", RenvoTroMSG.param);
					map.put("tag", "mobile");
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Charge step: sends the item price as LPoint against the session and server; needs
	 * RenvoTroMSG.lpoint, which getOrderItem sets.
	 */
	private void getPayGame() {
		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(RenvoTroMSG.lpoint)
				&& !JSONUtils.isEmpty(RenvoTroMSG.serverCode)) {
			if (hasFocus) {
				loadingDialog.show();
			}
			StringRequest stringRequest = new StringRequest(Method.POST, "https://apps.gamesdk.example/pay.do?",
					new Response.Listener<String>() {
						public void onResponse(String response) {
							String code = null;
							String msg = null;
							if (!JSONUtils.isEmpty(response)) {
								try {
									code = JSONUtils.getString(response, "code");
									msg = JSONUtils.getString(response, "msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (code != null && !code.equals("null")) {
									// Code 3000 is a successful charge: the message is shown, the
									// response goes to the analytics helper, and the activity
									// returns it to its caller.
									if (code.equals("3000")) {
										try {
											loadingDialog.dismiss();
											ShowUI.Toast(WelrizoPayActivity.this,
													msg);
											//-----------appsflyer 充值提交成功后统计用户充值信息----------
											paySentToAppsflyer.dealObjAndsentBack(WelrizoPayActivity.this,response);
											//--------处理回调函数--------
											Intent mIntent=new Intent();
											// The caller receives result code 111 with extra code
											// 1024 and the raw response under the key resoult.
											mIntent.putExtra("code", "1024");
											mIntent.putExtra("resoult", response);
											setResult(111,mIntent);
											WelrizoPayActivity.this.finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Dismissed again in case an exception skipped the first
										// dismiss.
										loadingDialog.dismiss();
									} else {
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoPayActivity.this,
												msg);
									}
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoPayActivity.this,
											msg);
								}
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper.isNetworkConnectedandservice(WelrizoPayActivity.this, error.toString());
							loadingDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "chargeToGame");
					map.put("servercode", RenvoTroMSG.serverCode);
					map.put("LPoint", RenvoTroMSG.lpoint);
					map.put("SessionID_LP",
							WelrizoUserMSG.sessionid);
					map.put("gamecode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(WelrizoPayActivity.this, "language"));
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Set once the window first gains focus and never reset; until then the request steps skip
	 * showing the dialog.
	 */
	private Boolean hasFocus = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only on the first gain of focus; later focus changes are ignored.
		if (hasFocus && !this.hasFocus) {
			// 拿到焦点
			if (!loadingDialog.wasDismissed()) {
				// Shows the dialog deferred by a step that ran before focus, unless the dialog
				// reports it was dismissed since then.
				loadingDialog.show();
			}
			this.hasFocus = hasFocus;
		}
	}

	/**
	 * Asks the queue to cancel requests tagged with this activity and hides the dialog.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// mQueue is null only if onResume never ran, which also leaves loadingDialog unset.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			loadingDialog.dismiss();
		}
	}

	/**
	 * Hides the dialog so it is not left attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
}
