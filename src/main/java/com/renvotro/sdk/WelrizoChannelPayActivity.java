/*
 * Shows a grid of payment channels fetched from the store server and sends a tapped channel to the
 * matching payment screen. On each resume it posts the session's game details through one Volley
 * queue, builds the grid from the returned map, and the grid's click listener stores the chosen
 * name in the shared WelrizoUserMSG.channelname before starting an activity. One channel name
 * leads to a wallet lookup instead: it opens a screen, or downloads an APK on a worker thread and
 * hands it to the system installer through a main-thread Handler. A second chain asks the server
 * for order parameters, then an order id, and passes that id to the LanreVan card payment; its
 * callback shows a result dialog and reports success back to the server. All requests share one
 * loading dialog, which is dismissed on each response and error, and in onStop and onDestroy.
 */
package com.renvotro.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.pay.IPayCallback;
import com.welrizo.adapter.MyGridAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.NoFastClickUtils;
import com.jalneza.service.SystemTool;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.MyGridView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelrizoChannelPayActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Single request queue used by every network call here; onStop calls cancelAll with this
	 * activity as the tag.
	 */
	private RequestQueue mQueue; 
	private TextView tv_channelpay_return,tv_channelpay_title,tv_channelpay_pesent;
	private LoadingDialog loadingDialog;
	private MyGridView gridview;
	/**
	 * Raw map from JSONUtils.getChanelName, read in onItemClick as map_chanel.get(position), so
	 * its keys are looked up with the boxed Integer grid position.
	 */
	private Map map_chanel;
	private TextView tv_channelpay_tel;
	/**
	 * Order id received in innit and sent again as lpOrderID by paySuccess after a payment
	 * callback reports code 200.
	 */
	private	String lpOrderID;
	/**
	 * Stays false until the window first gains focus; while false, the request methods skip
	 * showing the loading dialog.
	 */
	private Boolean hasFocus = false;
	/**
	 * what-code of the message the download thread posts to operate once the APK has been written.
	 */
	public static final int MESSAGETYPE = 0;
	/**
	 * Used for both the phone-state and SMS permission requests; onRequestPermissionsResult tells
	 * them apart by checking permissions[0].
	 */
	protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;
	/**
	 * Saved by getDowload so the permission result handler can show the same text in the install
	 * dialog later.
	 */
	private String dialogContent = "";
	/**
	 * Download address saved by getDowload and read by the worker thread in dowload_apk.
	 */
	private String url_lp = "";
	/**
	 * Written on the download thread just before the finish message is sent, then read by operate
	 * on the main thread.
	 */
	public File filepb;
	
	/**
	 * Null until initBlueSDK runs; lanrevan restarts the permission and init flow while it is
	 * still null.
	 */
	private LanreVan mLanreVan;
	/**
	 * Static builder that initBlueSDK appends failure text to.
	 */
	static StringBuilder stateString = null;
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the views below are found by resource name through WelrizoGetView rather
		// than by generated ids.
		setContentView(WelrizoGetView.getLayoutId(WelrizoChannelPayActivity.this, "welrizo_activity_channelpay"));
		// initView runs first so the queue, dialog and views exist before any SDK or request
		// callback can use them.
		initView();
		initLanreVan();
	}
	
	@SuppressLint("NewApi") 
	private void initLanreVan() {
		// Below Android M permissions are granted at install time, so the SDK is initialised
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int readPhoneState = this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int sendSms = this.checkSelfPermission(Manifest.permission.SEND_SMS);
			
			
			// SDK init waits on the phone-state grant; when it must be requested,
			// onRequestPermissionsResult calls initBlueSDK once the user allows it.
			if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_CALL_PHONE);
			} else {
				initBlueSDK();
			}
			
			// When both permissions are missing, this SMS request is made in the same pass; the
			// result handler also asks again for SMS after the phone-state answer.
			if (sendSms != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(new String[] {Manifest.permission.SEND_SMS}, REQUEST_CODE_ASK_CALL_PHONE);
			}
			
		} else {
			initBlueSDK();
		}
	}
	
	/**
	 * Sets the reference info, takes the LanreVan singleton, and calls Client.init; the first
	 * init's callback calls Client.init again, and only the inner callback's result is acted on.
	 */
	public void initBlueSDK() {
		// key and product id are placeholders
		Client.setRefInfo("th", "YOUR_LANREVAN_KEY", 0, "1000");
		mLanreVan = LanreVan.getInstance();
		Client.init(this, new BlueInitCallback() {
			@Override
			public void initComplete(String loginResult, String resultDesc) {
				Client.init(WelrizoChannelPayActivity.this, new BlueInitCallback() {
					@Override
					public void initComplete(String loginResult, String resultDesc) {
						try {
							// The result is compared as a string: "200" sets portrait mode, hides
							// card loading and shows results; "404" does nothing; any other code
							// builds text like "Fail! The code is:500 desc is:..." and appends it
							// to stateString. Exceptions in this block are swallowed.
							if (loginResult.equals(200 + "")) {
								LanreVan.setLandscape(false);
								LanreVan.setShowCardLoading(false);
								LanreVan.setShowResult(true);
							} else if (loginResult.equals(404 + "")) {
								
							} else {
								StringBuilder sbStr = new StringBuilder();
								sbStr.append("Fail! The code is:").append(loginResult).append(" desc is:").append(resultDesc);
								
								stateString.append(sbStr.toString());
							}
						} catch (Exception e) {
						}
						
					}
				});
				
			}
		});
	}
	
	@Override
	public void finish() {
		// The SDK is exited before the activity finishes, so every close through finish, including
		// the return button, releases it.
		Client.exit();
		super.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The channel list is requested again on every resume, including when the user comes back
		// from a payment screen.
		getChannelPay();
	}
	
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		
		tv_channelpay_return = (TextView)findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "tv_channelpay_return"));
		tv_channelpay_title = (TextView)findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "tv_channelpay_title"));
		tv_channelpay_pesent = (TextView)findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "tv_channelpay_pesent"));
		tv_channelpay_tel = (TextView)findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "tv_channelpay_tel"));
		gridview = (MyGridView)findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "gridview"));
		// The title shows the server name held in RenvoTroMSG.gameserver.
		tv_channelpay_title.setText(RenvoTroMSG.gameserver);
		tv_channelpay_return.setOnClickListener(this);
		tv_channelpay_tel.setOnClickListener(this);
		tv_channelpay_pesent.setOnClickListener(this);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// position is boxed to an Integer key, so tapping the third cell looks up key
					// 2 in the map.
					String chanelname =map_chanel.get(position).toString();
					if(chanelname != null  ){
						// The choice is kept in shared static state that the payment screens and
						// lanrevan read later.
						WelrizoUserMSG.channelname = chanelname;
						if(WelrizoUserMSG.channelname!=null&&!"".equals(WelrizoUserMSG.channelname)){
							// A tap that isFastClick flags as too quick is ignored entirely.
							if (NoFastClickUtils.isFastClick()) {
							} else {
								try{
									// Sends a button event named "ChannelPay_" plus the channel; a
									// failure here is only logged, so navigation still happens.
									paySentToAppsflyer.sendAppfly_Button(WelrizoChannelPayActivity.this,"ChannelPay","ChannelPay_"+WelrizoUserMSG.channelname);
								}catch(Exception e){
									e.printStackTrace();
								}
								Intent intent=new Intent();
								// These are independent ifs, but the names are distinct literals
								// and the final pattern matches none of them, so at most one
								// branch starts a screen; an unknown name starts nothing.
								if(WelrizoUserMSG.channelname.equals("Google")){
									// This name does not navigate directly; getWelrizoQB asks the
									// server which screen or download applies.
									getWelrizoQB();
								}
								if(WelrizoUserMSG.channelname.equals("MycardIngame_mobile_DJ")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("MycardMember_mobile_DJ")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("MycardCreditCard_mobile_DJ")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardNavActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("MycardADSL_mobile_DJ")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardNavActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("MycardPHONE_mobile_DJ")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMycardNavActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("Paypal_mobile")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoPayPalActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("Mol")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("Mol_pin")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolPinActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("psms")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("linepay")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("mpay")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("molpoints")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHWebActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("dtachappy")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHWebActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("truemoney")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHWebActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("12call")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoMolTHWebActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_webCard")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_datc")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_blueCoin")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_trueMoney")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_12call")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_sdksms")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanrevanNavActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_linePay")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								if(WelrizoUserMSG.channelname.equals("LanreVan_websms")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
								// matches needs the whole name to fit, so "LanreVan_offline_ATM"
								// opens the screen while "LanreVan_offline_ATM2" does not.
								if(WelrizoUserMSG.channelname.matches("LanreVan_(sdkBank|offline_ATM|offline_OTC|sdkCard_mogplay|sdkCard_gameOn)")){
									intent.setClass(WelrizoChannelPayActivity.this, WelrizoLanreVanActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				}
			});
		}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Ids are looked up by name on each click and compared with the clicked view's id.
		if (vid == WelrizoGetView.findViewIdByName(this, "tv_channelpay_return")) {
			try{
				paySentToAppsflyer.sendAppfly_Button(WelrizoChannelPayActivity.this,"ChannelPay","ChannelPay_Return");
			}catch(Exception e){
				e.printStackTrace();
			}
			// Goes through the overridden finish, so the SDK is exited as well.
			finish();
		}else if(vid == WelrizoGetView.findViewIdByName(this, "tv_channelpay_tel")){
			try{
				paySentToAppsflyer.sendAppfly_Button(WelrizoChannelPayActivity.this,"ChannelPay","ChannelPay_Service");
			}catch(Exception e){
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(WelrizoChannelPayActivity.this, WelrizoTelServerActivity.class);
			startActivity(intent);
		}else if(vid == WelrizoGetView.findViewIdByName(this, "tv_channelpay_pesent")){
			try{
				paySentToAppsflyer.sendAppfly_Button(WelrizoChannelPayActivity.this,"ChannelPay","ChannelPay_PayPesent");
			}catch(Exception e){
				e.printStackTrace();
			}
			// The pay-present text is fetched fresh from the server on every tap.
			getPayPesent();
		}
	}
	
	private void setDate(Map map){
		// map_chanel takes the new value even when it is null, but the adapter is only replaced
		// when the map is non-null.
		map_chanel = map;
		if(map_chanel !=null){
			gridview.setAdapter(new MyGridAdapter(this,map));
		}
	}
	
	//获取支持渠道
		private void getChannelPay(){
			// Without a session id and passport no request is sent; the loading dialog is only
			// hidden.
			if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)){
				loadingDialog.dismiss();							
			}else{
				if(hasFocus){
					loadingDialog.show();
				}
				StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apps.gamestore.example/store/mobile/dict/mobile_store_cashFlow.jsp?", 
						  new Response.Listener<String>() {
							  @Override
							  public void onResponse(String response) {
								  String code = null;
								  String msg  = null;
								  	try {
								  		// The response is parsed once; its "type" is stored in
								  		// WelrizoUserMSG.channel_flag for other screens to read.
								  		JSONObject obj = new JSONObject(response);
										code = JSONUtils.getString(obj, "code");
										msg = JSONUtils.getString(obj, "msg");
										WelrizoUserMSG.channel_flag =  JSONUtils.getString(obj, "type");
									} catch (Exception e) {
										e.printStackTrace();
									}
								// Code "003" means the channel list is present; a missing code or
								// the literal text "null" falls to the toast branch with whatever
								// msg was parsed.
								if(code!=null&&!code.equals("null")){
									if(code.equals("003")){
										// The channel map is built from the raw response string
										// rather than from obj.
										Map map_getChannel = JSONUtils.getChanelName(response);
										 if(map_getChannel !=null){
											setDate(map_getChannel);
										 }
										loadingDialog.dismiss();
									}else{
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
									}
								}else{
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
								}
							  }
						  }, new Response.ErrorListener() {
							  @Override
							  public void onErrorResponse(VolleyError error) {
								  // Error handling is delegated to VolleyErrorHelper with the
								  // error text, then the dialog is closed.
								  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this,error.toString());
								  loadingDialog.dismiss();
							  }
						  }){
									@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									map.put("serverCode", RenvoTroMSG.serverCode);
									map.put("glevel", RenvoTroMSG.glevel);
									// The version parameter is fixed at "2"; os and language come
									// from string resources looked up by name.
									map.put("version", "2");
									map.put("gameCode", RenvoTroMSG.gameCode);
									map.put("packageName", getPackageName());
									map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
									map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"language"));
									return map;
								} 
					};
				mQueue.add(stringRequest);
			}
		}
		
		private void getPayPesent(){
			if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)){
				loadingDialog.dismiss();							
			}else{
				if(hasFocus){
					loadingDialog.show();
				}
				StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apps.gamestore.example/store/mobile/dict/mobile_store_content.jsp?", 
						  new Response.Listener<String>() {
							  @Override
							  public void onResponse(String response) {
								  String code = null;
								  String msg  = null;
								  	try {
										// This method reads each field from the raw response
										// string instead of a parsed object.
										code = JSONUtils.getString(response, "code");
										msg = JSONUtils.getString(response, "msg");
									} catch (Exception e) {
										e.printStackTrace();
									}
								if(code!=null&&!code.equals("null")){
									  if(code.equals("003")){
										  String cont = JSONUtils.getString(response, "cont");
										  // The content arrives with unicode escapes and is
										  // decoded before display; an empty result shows msg
										  // instead.
										  cont =JSONUtils.unicodeToString(cont);
										  if(!JSONUtils.isEmpty(cont)){
											  try {
												POPPaypesent(cont);
											} catch (Exception e) {
												e.printStackTrace();
											}
										  }else{
											  ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
										  }
										  loadingDialog.dismiss();
									  }else{
										  loadingDialog.dismiss();
											ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
									  }
								}else{
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
								}
							  }
						  }, new Response.ErrorListener() {
							  @Override
							  public void onErrorResponse(VolleyError error) {
								  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this,error.toString());
								  loadingDialog.dismiss();
							  }
						  }){
									@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									map.put("gameCode", RenvoTroMSG.gameCode);
									map.put("packageName", getPackageName());
									map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
									map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"language"));
									return map;
								} 
					};
				mQueue.add(stringRequest);
			}
		}
		
		//获取钱包应用信息
		private void getWelrizoQB(){
			// Same session check as the other requests: nothing is sent without a session id and
			// passport.
			if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)){
				loadingDialog.dismiss();							
			}else{
				if(hasFocus){
					loadingDialog.show();
				}
				StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apps.gamestore.example/googleplay_change/index.jsp?", 
						  new Response.Listener<String>() {
							  @Override
							  public void onResponse(String response) {
								  String code = null;
								  String msg  = null;
								  	try {
										code = JSONUtils.getString(response, "code");
										msg = JSONUtils.getString(response, "msg");
									} catch (Exception e) {
										e.printStackTrace();
									}
								if(code!=null&&!code.equals("null")){
									  // Code "1" needs packageName, url and dialogContent all
									  // present to continue to getDowload; if any is empty, msg is
									  // shown. Code "0" opens WelrizoGoogleplayActivity directly.
									  if(code.equals("1")){
										  String packageName_qb = JSONUtils.getString(response, "packageName");
										  String url = JSONUtils.getString(response, "url");
										  String dialogContent = JSONUtils.getString(response, "dialogContent");
										  dialogContent =JSONUtils.unicodeToString(dialogContent);
										  if(!JSONUtils.isEmpty(packageName_qb)&&!JSONUtils.isEmpty(url)&&!JSONUtils.isEmpty(dialogContent)){
											  loadingDialog.dismiss();
											  getDowload(packageName_qb,url,dialogContent);
										  }else{
											  ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
											  loadingDialog.dismiss();
										  }
									}else if(code.equals("0")){
										loadingDialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(WelrizoChannelPayActivity.this, WelrizoGoogleplayActivity.class);
										startActivity(intent);
									}else{
										loadingDialog.dismiss();
										ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
									}
								}else{
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
								}
							  }
						  }, new Response.ErrorListener() {
							  @Override
							  public void onErrorResponse(VolleyError error) {
								  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this,error.toString());
								  loadingDialog.dismiss();
							  }
						  }){
									@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									// downloadTag is always sent as "1" together with siteCode and
									// the game details.
									map.put("downloadTag", "1");
									map.put("siteCode", RenvoTroMSG.siteCode);
									map.put("gameCode", RenvoTroMSG.gameCode);
									map.put("packageName", getPackageName());
									map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
									map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"language"));
									return map;
								} 
					};
				mQueue.add(stringRequest);
			}
		}
		
		//下载钱包应用
		@SuppressLint("NewApi")
		private void getDowload(String packageName_qb,String url,String dialogContent){
			// Re-checks all three arguments, since this is reached only with values taken from the
			// server response.
			if(JSONUtils.isEmpty(packageName_qb)||JSONUtils.isEmpty(url)||JSONUtils.isEmpty(dialogContent)){
				loadingDialog.dismiss();	
			}else{
				// Both values are kept in fields because the permission result and the dialog's OK
				// button use them after this method returns.
				this.dialogContent =dialogContent;
				this.url_lp = url;
				
				// Stored in shared state so the next screen can read the wallet package name.
				WelrizoUserMSG.packageName_qb = packageName_qb;
				// If the wallet app is already installed, the download is skipped and its screen
				// opens.
				boolean installed = checkPackage(packageName_qb);
				if(installed){
					Intent intent = new Intent();
					intent.setClass(WelrizoChannelPayActivity.this, WelrizoGoogleplayActivity.class);
					startActivity(intent);
				}else{
					// On M and above: no permission with a rationale shows the dialog; no
					// permission without one requests read and write storage with code 0 and shows
					// the dialog after the grant; a held permission requests again and shows the
					// dialog at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// 若没有权限，申请权限
						boolean hasPermission = (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
								PackageManager.PERMISSION_GRANTED);
						if (!hasPermission)
						{
							// 判断是否需要提示用户（在拒绝的时候，需要提示用户）
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								// 显示提示信息
								try {
									POPQB(dialogContent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else
							{
								ActivityCompat.requestPermissions(this,
										new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
										0);
							}
						}
						else
						{
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
									0);
							try {
								POPQB(dialogContent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							POPQB(dialogContent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * 检测是否安装了某个应用
		 * @param packageName
		 * @return true已经安装, false 没有安装。
		 */
		public boolean checkPackage(String packageName)
		{
			// A null or empty name is reported as not installed without querying the package
			// manager.
			if (packageName == null || "".equals(packageName))
			{
				return false;
			}
			try
			{
				// The call succeeds or throws NameNotFoundException; the flag also matches apps
				// uninstalled with their data kept, which then count as installed.
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return false;
			}
		}
		
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onRequestPermissionsResult(int requestCode,
				String[] permissions, int[] grantResults)
		{
			// Code 0 comes from getDowload; only grantResults[0] is checked, which is
			// READ_EXTERNAL_STORAGE because it is listed first there.
			if (requestCode == 0)
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					try {
						POPQB(dialogContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (requestCode == REQUEST_CODE_ASK_CALL_PHONE && permissions.length > 0 && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
				// 读取手机状态已授权时初始化BluePay，再申请发短信权限（两个申请不能同时进行）
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The SDK is initialised only when phone state was granted.
					initBlueSDK();
				}
				// SMS is asked for after the phone-state answer, whatever that answer was.
				if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] {Manifest.permission.SEND_SMS}, REQUEST_CODE_ASK_CALL_PHONE);
				}
			}else{
				// Any other request code is passed to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		
	    /**
	     * Puts the server's text in the layout's "title" view; OK shows the loading dialog and
	     * starts the download, while Cancel only closes the dialog.
	     */
	    private void POPQB(String cont) throws Exception {
	        LayoutInflater factory = LayoutInflater.from(this);
	        View view = factory.inflate(WelrizoGetView.getLayoutId(WelrizoChannelPayActivity.this, "channel_qb_pop"),null);
	        TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "title"));
	        title.setText(cont);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this)
	                .setView(view)
	                .setInverseBackgroundForced(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick(DialogInterface dialogInterface, int i) {
	                    	loadingDialog.show();
	                    	dowload_apk();
	                    }
	                })
	                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick(DialogInterface dialogInterface, int i) {
	                    }
	                });
	        // Not cancelable, so back or an outside tap cannot dismiss it; the user must press a
	        // button.
	        builder.setCancelable(false);
	        builder.show();
	    }

	    private void dowload_apk() {
	    	try{
	    		// The download runs on its own thread because Android does not allow network I/O
	    		// on the main thread; url_lp is read when the thread runs.
	    		new Thread(new Runnable() {
	    			@Override
					public void run() {
	    				downLoadFile(url_lp);
	    			}
	    		}).start();	
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
		}
	    
	    protected File downLoadFile(String httpUrl) {
			// An empty address hides the loading dialog and returns null without touching storage.
			if(JSONUtils.isEmpty(httpUrl)){
				loadingDialog.dismiss();
				return null;
			}else{
				// Uses the app-specific external files directory as the download folder.
				File tmpFile = new File(getExternalFilesDir(null).getPath()+File.separator);
				if (!tmpFile.exists()) {
					tmpFile.mkdir();
				}
				// Fixed file name, so each download overwrites the previous APK.
				final File file = new File(getExternalFilesDir(null).getPath()+File.separator+"lpqb.apk");
				try {	
					URL url = new URL(httpUrl);
					try {
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();

						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(file);
						// Copies in 256-byte chunks until read returns zero or less.
						byte[] buf = new byte[256];
						conn.connect();
						double count = 0;
						// A status of 400 or above shows "link error" and sends no finish message.
						if (conn.getResponseCode() >= 400) {
							Toast.makeText(WelrizoChannelPayActivity.this, "link error", Toast.LENGTH_SHORT).show();
						} else {
							while (count <= 100) {
								if (is != null) {
									int numRead = is.read(buf);
									if (numRead <= 0) {
										break;
									} else {
										fos.write(buf, 0, numRead);
									}
								} else {
									break;
								}
							}
							// The field is set before the message is sent, so the handler opens
							// the finished file.
							this.filepb = file;
							Message msg_netData = new Message();
							msg_netData.what = MESSAGETYPE;
							operate.sendMessage(msg_netData);							
						}
						conn.disconnect();
						fos.close();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						// Dialog and toast changes after an IOException are posted to the main
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								ShowUI.Toast(WelrizoChannelPayActivity.this, "link error");
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// The file reference is returned whether or not the download succeeded; the worker
				// thread ignores it.
				return file;
			}
		}
	   
	    /**
	     * Created while the activity is constructed on the main thread, so handleMessage runs
	     * there and may touch views.
	     */
	    private Handler operate = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {

	    		switch (msg.what) {
	    		case MESSAGETYPE:// 该请求数据方式是异步加载的
					loadingDialog.dismiss();
					ShowUI.Toast(WelrizoChannelPayActivity.this, "download successful");
					// Opens the file saved in filepb by the download thread.
					openFile(filepb);
	    			break;
	    		default:
	    			break;
	    		}

	    	};
	    };
	    
	    private void openFile(File file){
			try{
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);			
				// A file Uri with the APK MIME type asks the system to show the package installer;
				// the new-task flag is added, and failures are only logged.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	    
	  //获取BluePay订单号
  		private void innit(final String amount,final String siteCode,final String passport,final String t,final String ck,final String roleID,final String serverCode){
  			// All seven values must be non-empty, otherwise only the loading dialog is closed.
  			if(JSONUtils.isEmpty(amount)||JSONUtils.isEmpty(siteCode)||JSONUtils.isEmpty(passport)||JSONUtils.isEmpty(t)||JSONUtils.isEmpty(ck)||JSONUtils.isEmpty(roleID)||JSONUtils.isEmpty(serverCode)){
  				loadingDialog.dismiss();							
  			}else{
  				if(hasFocus){
  					loadingDialog.show();
  				}
  				StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.gamestore.example/bluepayth/getSDKLanreVanOrderID.do", 
  						  new Response.Listener<String>() {
  							  @Override
  							  public void onResponse(String response) {
  								  String code = null;
  								  String msg  = null;
  								  	try {
  										code = JSONUtils.getString(response, "code");
  										msg = JSONUtils.getString(response, "msg");
  									} catch (Exception e) {
  										e.printStackTrace();
  									}
  								// Success is "1000" and the order id comes back in the msg field;
  								// for example a msg of "A12" becomes lpOrderID and is passed to
  								// lanrevan as "A12".
  								if(code!=null&&code.equals("1000")){			
  									loadingDialog.dismiss();
  									String order  = JSONUtils.getString(response, "msg");
  									if(!JSONUtils.isEmpty(order)){
  										lpOrderID = order;
  										lanrevan(order);
  									}
  								}else{
  									try{
  									loadingDialog.dismiss();
  									ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
  									}catch(Exception e){
  										e.printStackTrace();
  									}
  								}
  							  }
  						  }, new Response.ErrorListener() {
  							  @Override
  							  public void onErrorResponse(VolleyError error) {
  								  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this,error.toString());
  								  loadingDialog.dismiss();
  							  }
  						  }){
  									@Override
  								protected Map<String, String> getParams() throws AuthFailureError {
  										Map<String, String> map = new HashMap<String, String>();
  										map.put("amount", amount);
  										map.put("passport", passport);
										map.put("siteCode", siteCode);
										map.put("t", t);
										map.put("ck", ck);
  										map.put("gameCode", RenvoTroMSG.gameCode);
  										map.put("packageName", getPackageName());
  										map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
  				  						map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"language"));
  				  						map.put("roleID", roleID);
  				  						map.put("serverCode", serverCode);
  				  					// The payment channel sent is the one chosen in the grid.
  				  					map.put("channel", WelrizoUserMSG.channelname);
  				    					map.put("payType", "paytolpoint");
  				    					map.put("payGameLpoint", "0");
  				    					// Device id, model, network type, OS and app version are
  				    					// gathered through SystemTool and added to the parameters.
  				    					map.put("device_id", SystemTool.getImeiNum(WelrizoChannelPayActivity.this));
  				    					map.put("device_os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
  				    					map.put("device_type", SystemTool.getProductModel());
  				    					map.put("net_type", SystemTool.getNetWordType(WelrizoChannelPayActivity.this));
  				    					map.put("op_version", SystemTool.getOperaVesion());
  				    					map.put("app_version", String.valueOf(SystemTool.getAppVersionCode(WelrizoChannelPayActivity.this)));
  				    					map.put("app_version_name", SystemTool.getAppVersion(WelrizoChannelPayActivity.this));
  				    					// Logs the parameter map under the "lp" tag together with
  				    					// a login address.
  				    					LogURL.v("lp", "https://login.gamestore.example/login.do?", map);
  										return map;

  									} 
  						};
  				mQueue.add(stringRequest);
  			}
  		}
    		
  	  //初始化BluePay支付
  		private void getConvertMobile(final String amount){
  			// This request also needs a role id besides the session id and passport.
  			if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)||JSONUtils.isEmpty(WelrizoUserMSG.roleid)){
  				loadingDialog.dismiss();							
  			}else{
  				if(hasFocus){
  					loadingDialog.show();
  				}
  				StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.gamestore.example/bluepayth/initLanreVanTH.do", 
  						  new Response.Listener<String>() {
  							  @Override
  							  public void onResponse(String response) {
  								  String code = null;
  								  String msg  = null;
  								  // These locals share names with the method's parameters but are
  								  // only filled from the response.
  								  String amount = null,siteCode = null,passport = null,t = null,ck = null,roleID = null,serverCode = null;
  								  	try {
  										code = JSONUtils.getString(response, "code");
  										msg = JSONUtils.getString(response, "msg");
  										
  									} catch (Exception e) {
  										e.printStackTrace();
  									}
  								if(code!=null&&!code.equals("null")){			
  	  									// Code "004" carries the seven values passed on to innit;
  	  									// if any is empty, for example ck, the dialog is closed
  	  									// and no order is requested.
  	  									if(code.equals("004")){
  	  										try {
  	  											amount = JSONUtils.getString(response, "amount");
  	  											siteCode = JSONUtils.getString(response, "siteCode");
  	  											passport = JSONUtils.getString(response, "passport");
  	  											t = JSONUtils.getString(response, "t");
  	  											ck = JSONUtils.getString(response, "ck");
  	  											roleID = JSONUtils.getString(response, "roleID");
  	  											serverCode = JSONUtils.getString(response, "serverCode");
  	  									} catch (Exception e) {
  	  										e.printStackTrace();
  	  										loadingDialog.dismiss();
  	  									}
  	  										if(!JSONUtils.isEmpty(amount)&&!JSONUtils.isEmpty(siteCode)
  	  												&&!JSONUtils.isEmpty(passport)&&!JSONUtils.isEmpty(t)
  	  													&&!JSONUtils.isEmpty(ck)&&!JSONUtils.isEmpty(roleID)
  	  													&&!JSONUtils.isEmpty(serverCode)){
  	  											innit(amount,siteCode,passport,t,ck,roleID,serverCode);
  	  										}else{
  	  											loadingDialog.dismiss();
  	  										}
  	  								}else{
  	  									loadingDialog.dismiss();
  	  									ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
  	  								}
  							  }else{
  								loadingDialog.dismiss();
  								ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
  							  }
  							  }
  						  }, new Response.ErrorListener() {
  							  @Override
  							  public void onErrorResponse(VolleyError error) {
  								  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this,error.toString());
  								  loadingDialog.dismiss();
  							  }
  						  }){
  									@Override
  								protected Map<String, String> getParams() throws AuthFailureError {
  										Map<String, String> map = new HashMap<String, String>();
  										map.put("passport", WelrizoUserMSG.passport);
  										// amount here is the method's parameter, not the response
  										// value of the same name.
  										map.put("amount", amount);
  										map.put("siteCode", RenvoTroMSG.siteCode);
  										map.put("serverCode", RenvoTroMSG.serverCode);
  										map.put("gameCode", RenvoTroMSG.gameCode);
  										map.put("roleID", WelrizoUserMSG.roleid);
  										map.put("packageName", getPackageName());
  										map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
  				  						map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"language"));
  				  						// Logs the endpoint address with the parameter map.
  				  						LogURL.v("https://pay.gamestore.example/bluepayth/initLanreVanTH.do", map);
  										return map;

  									} 
  						};
  				mQueue.add(stringRequest);
  			}
  		}
		 
	  	  private void lanrevan(String ordernb) {
	  			// While the SDK is not set up, this call only restarts the permission and init
	  			// flow and starts no payment.
	  			if(mLanreVan == null){
	  				initLanreVan();
	  			}else{
	  				// Four channel names map to card publisher codes for payByCashcard with the
	  				// passport, order id and "LPoint"; other LanreVan names start nothing here.
	  				if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_datc")) {
	  					mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, ordernb + "", "LPoint", "dtac", "", null, callback);
	  				}
	  				
	  				if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_blueCoin")) {
	  					mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, ordernb + "", "LPoint", "bluecoins", "", null, callback);
	  				}
	  				
	  				if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_trueMoney")) {
	  					mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, ordernb + "", "LPoint", "truemoney", "", null, callback);
	  				}
	  				
	  				if(WelrizoUserMSG.channelname.equals("LanreVan_sdkCard_12call")) {
	  					mLanreVan.payByCashcard(this, WelrizoUserMSG.passport, ordernb + "", "LPoint", "12call", "", null, callback);
	  				}
	  			}
		 }
		 
		 /**
		  * One callback instance is shared by every payment started from this activity.
		  */
		 PayCallback callback = new PayCallback();
		 
		 @TargetApi(Build.VERSION_CODES.CUPCAKE)
			class PayCallback extends IPayCallback {
				@Override
				public void onFinished(BlueMessage msg) {
					// The result text joins description, code, price and publisher.
					String message = " message:" + msg.getDesc() + " code :" + msg.getCode() + "   price:"
							+ msg.getPrice() + " Payment channel:" + msg.getPublisher();
					// An offline payment code, when present, is added together with a note to
					// finish the payment at the publisher.
					if (!TextUtils.isEmpty(msg.getOfflinePaymentCode())) {
						message += ", " + msg.getOfflinePaymentCode() + ". please go to " + msg.getPublisher() + " to finish this payment";
					}

					String title;
					// Code 200 reports success to the server and then shows "Success"; 201 is
					// pending, 603 is a user cancel, and any other code shows "Fail".
					if (msg.getCode() == 200) {
						paySuccess();
						title = "Success";
					} else if (msg.getCode() == 201) {
						title = "Request success,in progressing...";
					} else if (msg.getCode() == 603) {
						title = "User cancel";
					} else {
						title = "Fail";
					}
					try {
						POP_Lanrevan(message,title);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				@SuppressLint("NewApi") 
				@TargetApi(Build.VERSION_CODES.CUPCAKE)
				@Override
				public String onPrepared() {
					// Returns the transaction id generated by ClientHelper.generateTid.
					return ClientHelper.generateTid();
				}
			}
	    
		/**
		 * Reuses the wallet dialog layout, filling "title_xml" with the result title and "title"
		 * with the message; both buttons only close the dialog.
		 */
		private void POP_Lanrevan(String cont,String titles) throws Exception {
	        LayoutInflater factory = LayoutInflater.from(this);
	        View view = factory.inflate(WelrizoGetView.getLayoutId(WelrizoChannelPayActivity.this, "channel_qb_pop"),null);
	        TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "title"));
	        TextView title_xml = (TextView) view.findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "title_xml"));
	        title_xml.setText(titles);
	        title.setText(cont);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this)
	                .setView(view)
	                .setInverseBackgroundForced(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick(DialogInterface dialogInterface, int i) {
	                    }
	                })
	                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick(DialogInterface dialogInterface, int i) {
	                    }
	                });
	        builder.setCancelable(false);
	        builder.show();
	    }
		
		/**
		 * Uses a separate layout and offers only OK, which closes the dialog.
		 */
		private void POPPaypesent(String cont) throws Exception {
	        LayoutInflater factory = LayoutInflater.from(this);
	        View view = factory.inflate(WelrizoGetView.getLayoutId(WelrizoChannelPayActivity.this, "channel_pop"),null);
	        TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(WelrizoChannelPayActivity.this, "title"));
	        title.setText(cont);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this)
	                .setView(view)
	                .setInverseBackgroundForced(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick(DialogInterface dialogInterface, int i) {
	                    }
	                });
	        builder.setCancelable(false);
	        builder.show();
	    }
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Only the first focus gain changes anything: it sets hasFocus and shows the loading
			// dialog if it has not been dismissed; later focus changes are ignored.
			if(hasFocus){
				if(!this.hasFocus){
				if (!loadingDialog.wasDismissed()) {
					loadingDialog.show();
				}
				this.hasFocus = hasFocus;
				}
			}
		}
		
		//通知后台支付成功
		private void paySuccess(){
			if(JSONUtils.isEmpty(WelrizoUserMSG.sessionid)||JSONUtils.isEmpty(WelrizoUserMSG.passport)){
				loadingDialog.dismiss();							
			}else{
				// The dialog is shown here without the hasFocus check used by the other requests.
				loadingDialog.show();
				StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pay.gamestore.example/bluepayth/SDKCallBack.do", 
						  new Response.Listener<String>() {
							  @Override
							  public void onResponse(String response) {
								  String code = null;
								  String msg  = null;
								  	try {
										code = JSONUtils.getString(response, "code");
										msg = JSONUtils.getString(response, "msg");
									} catch (Exception e) {
										e.printStackTrace();
									}
								if(code!=null&&!code.equals("null")){
									  // Both branches close the dialog and show the server's msg,
									  // so success and failure look the same to the user.
									  if(code.equals("1000")){
										  loadingDialog.dismiss();
											ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
									  }else{
										  loadingDialog.dismiss();
											ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
									  }
								}else{
									loadingDialog.dismiss();
									ShowUI.Toast(WelrizoChannelPayActivity.this,msg);
								}
							  }
						  }, new Response.ErrorListener() {
							  @Override
							  public void onErrorResponse(VolleyError error) {
								  VolleyErrorHelper.isNetworkConnectedandservice(WelrizoChannelPayActivity.this,error.toString());
								  loadingDialog.dismiss();
							  }
						  }){
									@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									map.put("passport", WelrizoUserMSG.passport);
									// Sends the order id stored by innit.
									map.put("lpOrderID", lpOrderID);
									// The operator value from Client is turned into a string by
									// concatenation.
									map.put("operatorId", Client.getOperator()+"");
									map.put("gameCode", RenvoTroMSG.gameCode);
									map.put("serverCode", RenvoTroMSG.serverCode);
									map.put("packageName", getPackageName());
									map.put("os", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"os"));
			  						map.put("language", WelrizoGetView.findStringByName(WelrizoChannelPayActivity.this,"language"));
									return map;
								} 
					};
				mQueue.add(stringRequest);
			}
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			// On stop, pending requests with this tag are cancelled and the dialog is closed.
			if(mQueue!=null){
				mQueue.cancelAll(this);
				loadingDialog.dismiss();
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The dialog is closed again on destroy so it does not stay tied to a finished
			// activity.
			loadingDialog.dismiss();
		}
}
