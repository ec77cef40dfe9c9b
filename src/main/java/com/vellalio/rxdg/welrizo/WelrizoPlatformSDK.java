/*
 * Adapter that answers the engine's IQdSDKAbstract calls for the Welrizo platform: it reports
 * fixed settings, launches the SDK's login and payment activities, and turns their results into
 * PlatformHelper callbacks. Most entry points move to the UI thread with runOnUiThread, and
 * results go back through runOnGLThread, which requires mContext to be a TjxsmMainActivity. State
 * lives in plain int fields read by the polling getters. Init is 0 before start, 2 while starting
 * and 1 when done. Login is 0 after a reset, 2 while the login screen is open, 1 on success and -1
 * on failure. Login uses request code 110 and payment uses 111; result code 1024 means success for
 * both.
 */
package com.vellalio.rxdg.welrizo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.tool.Welrizo_SDK;
import com.jalneza.service.FxService;
import com.renvotro.sdk.WelrizoLoginActivity;
import com.renvotro.sdk.WelrizoPayForToGameActivity;
import com.teltedor.tw.R;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.IQdSDKAbstract;
import org.cocos2dx.lib.IQdSDKQueryExitCallback;
import org.cocos2dx.lib.PlatformHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WelrizoPlatformSDK implements IQdSDKAbstract {
	
	static private final String TAG = WelrizoPlatformSDK.class.getName();

	/**
	 * Activity that hosts the SDK screens and receives their results. It is set once by _Qdinit,
	 * which the constructor calls.
	 */
	private Activity mContext = null;
	private String mErrorMsg = "";
	private int mSdkInitState = 0;
	private int mLoginState = 0;
	private boolean mIsShowFloatButton = false;
	private String mSdkUseUid = "";
	private String mSdkUseUName = "";
	private int mSdkServerInitState = 0;

	public WelrizoPlatformSDK(Activity context) {

		_Qdinit(context);

	}
	

	@Override
	public void _Qdinit(Activity context) {
		this.mContext = context;
		
    	// The app id is read from the fb_appid string resource, so the SDK is initialised as soon
    	// as the adapter is constructed.
    	Welrizo_SDK.initSDK(mContext, mContext.getString(R.string.fb_appid));
	}

	@Override
	public void _Qdexit() {

	}

	@Override
	public boolean _QdqueryExit(IQdSDKQueryExitCallback qecb) {

		return false;
	}

	@Override
	public String _QdInvoke(String command, String argument) {
		
		// Only sdk.closeAsync is acted on; every command returns an empty string. The float button
		// is stopped before the GL view shuts down, both on the UI thread.
		if(command.equals("sdk.closeAsync")){
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Welrizo_SDK.stopFloat(mContext);
					Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView.shutdown();
				}
			});
		}
		
		
		return "";
	}

	@Override
	public void _QdinitSDK() {
		
		//增加runOnMainThread
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This guard makes repeat calls harmless. From 0 or -1 it proceeds, while 2 or 1
				// means a start is under way or done. The 2 set here is overwritten at once by
				// doInitSdk, since both run in the same UI-thread task.
				if (mSdkInitState == 0 || mSdkInitState == -1) {
					mSdkInitState = 2;
					doInitSdk();
				}
			}
		});
		
	}
	
	private void doInitSdk() {
		// The callback reads mSdkInitState only when it runs on the GL thread, so it reports the
		// value at that moment, normally 1.
		mSdkInitState = 1;
		((TjxsmMainActivity)mContext).runOnGLThread(new Runnable(){
			@Override
			public void run() {
				PlatformHelper.initSDKCallback(mSdkInitState);
			}
		});
	}


	@Override
	public int _QdgetSDKInitState() {
		return mSdkInitState;
	}

	@Override
	public String _QdgetPlatformId() {
		return "welrizo";
	}

	@Override
	public String _QdgetPlatformSetting(String setting) {
		String status;
		// Unknown keys yield an empty string. sdk.isDebug mirrors WelrizoSDKConfig.debugMode, and
		// the other listed keys get fixed answers.
		if(setting.equals("sdk.isDebug")) {
			status = WelrizoSDKConfig.debugMode ? "true" : "false";
		} else if(setting.equals("sdk.subChannel")) {
			status = "welrizo";
		} else if(setting.equals("sdk.needInit") || setting.equals("sdk.needSubmitExt")){
			status = "true";
		} else if(setting.equals("sdk.floatInGameOnly")){
			status = "true";
		} else if(setting.equals("sdk.closeAsync")){
			status = "true";
		} else {
			status = "";
		}
		return status;
	}

	@Override
	public void _QdsetPlatformSetting(String key, final String value) {

		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run() {


				// Only the exact value "true" shows the button; any other non-null value,
				// including an empty one, hides it.
				if(key.equals("game.showFloatButton")) {
					boolean isShowFloatBtn = value.equals("true");
					mIsShowFloatButton = isShowFloatBtn;
					if(isShowFloatBtn){
						FxService.startFloatButton(mContext);					
					} else {
						Welrizo_SDK.stopFloat(mContext);
					}

				}else if(key.equals("sdk.submitExt")){

					Log.d("[WelrizoSDK]", "set sdk.submitExt =" + value);
					// Missing JSON keys fall back to the opt defaults, which are empty strings and
					// level 0. A malformed value is logged, and no role login is sent.
					try {
						JSONObject jsonObj = new JSONObject(value);
						
						boolean isNewRole = jsonObj.optBoolean("isNewRole");
						String roleId = jsonObj.optString("roleId");//角色ID
						String roleSid = jsonObj.optString("roleSid");//角色sid
						String roleName = jsonObj.optString("roleName");//角色名字
						int roleLev = jsonObj.optInt("roleLev");//角色等级
						String serverId = jsonObj.optString("serverId");//服务器ID
						String serverDispId = jsonObj.optString("serverDispId");//服务器区号
						String serverName =  jsonObj.optString("serverName");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("roleId",roleId);
						map.put("roleName", roleName);
						map.put("roleLevel", String.valueOf(roleLev));
						map.put("zoneId", serverId);
						map.put("zoneName", serverName);
						

						// The server code is the configured prefix joined directly to roleSid. If
						// serverCode were "S" and roleSid "12", the result would be "S12".
						// Payments join the two the same way.
						RenvoTroMSG.roleLogin(mContext,
								roleId, 
								roleName, 
								String.valueOf(roleLev),
								WelrizoSDKConfig.serverCode+roleSid);
						
					} catch (Exception e) {
						Log.e("[WelrizoSDK]", "set sdk.submitExt exception:" + e.toString());
					}

				}
			}
		});



	}

	@Override
	public String _QdgetError(String param) {
		return mErrorMsg;
	}

	@Override
	public void _QdsetUserInfo(String info) {

	}

	@Override
	public void _QdopenLogin(String param) {

		// Reset on the caller's thread, so a poll right after this call sees 0 even before the UI
		// task runs. The task then sets 2 while the login screen is shown.
		mLoginState = 0;
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mLoginState = 2;
				Bundle bundle = new Bundle();
				bundle.putString("siteCode", WelrizoSDKConfig.siteCode);
				bundle.putString("gameCode", WelrizoSDKConfig.gameCode);
				Intent intent = new Intent(mContext,WelrizoLoginActivity.class);
				intent.putExtras(bundle);
				// The result is handled under request code 110 in _QdonActivityResult.
				mContext.startActivityForResult(intent, 110);
			}
		});
		
	}

	@Override
	public void _Qdlogin(String param) {

	}

	@Override
	public int _QdgetLoginState(String strReserved) {
		return mLoginState;
	}

	/**
	 * Runs the login callback on the GL thread, passing mLoginState as read there along with the
	 * same three values as a JSON string. If building the JSON fails, that string stays empty.
	 */
	private void loginResultSuccess(final String userName, final String userId, final String token) {
		((TjxsmMainActivity)mContext).runOnGLThread(new Runnable(){
			@Override
			public void run() {
				Log.d("[WelrizoSDK]", "loginResultSuccess :" + userName + "," + userId);
				String jsonArgs = "";
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("userName", userName);
					jsonObj.put("userId", userId);
					jsonObj.put("token", token);
					jsonArgs = jsonObj.toString();
				} catch (JSONException ignore) {
				}
				PlatformHelper.loginCallback(mLoginState, userName, userId, token, jsonArgs);
			}
		});
	}

	/**
	 * Reports failure with empty user fields. Callers set mLoginState to -1 first, so that is the
	 * state the callback sends.
	 */
	private void loginResultFail() {
		((TjxsmMainActivity)mContext).runOnGLThread(new Runnable(){
			@Override
			public void run() {
				PlatformHelper.loginCallback(mLoginState, "", "", "", "");
			}
		});
	}

	@Override
	public void _Qdlogout(String param) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the local state is cleared. No SDK logout call is made and no logout
				// callback is sent from here.
				mLoginState = 0;
			}
		});
	}

	/**
	 * Passes the given return code to the engine's logout callback on the GL thread.
	 */
	public void onLogout(final int ret) {
		Log.d("[WelrizoSDK]", "onLogout " +ret);
		((TjxsmMainActivity)mContext).runOnGLThread(new Runnable(){
			@Override
			public void run() {
				PlatformHelper.logoutCallback(ret);
			}
		});
	}

	@Override
	public void _QdopenPay(final String jsonArgs) {
		
		Log.d("[WelrizoSDK]", "_QdopenPay: " + jsonArgs);

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObj = new JSONObject(jsonArgs);
					String cpOrderId = jsonObj.optString("cpOrderId");
					String cpUserInfo = jsonObj.optString("cpUserInfo");
					int totalPrice = jsonObj.optInt("totalPrice");//总价
					int goodsBid = jsonObj.optInt("goodsBid");//商品Bid
					String productName = jsonObj.optString("productName");//商品名字
					String productDesc = jsonObj.optString("productDesc");//商品说明
					int goodsCount = jsonObj.optInt("goodsCount");//货币量
					String callbackUrl = jsonObj.optString("callbackUrl");
					String gameUserRoleId = jsonObj.optString("gameUserRoleId");
					String gameUserRoleSid = jsonObj.optString("gameUserRoleSid");
					String gameUserRoleName = jsonObj.optString("gameUserRoleName");//角色名字
					String gameUserRoleLev = jsonObj.optString("gameUserRoleLev");//角色等级
					
					// The order id, role id and role sid are packed with | separators; order A1,
					// role 9 and sid 3 give A1|9|3.
					String pmt = cpOrderId+"|"+gameUserRoleId+"|"+gameUserRoleSid;
					Bundle bundle = new Bundle();
					// The item code uses only the remainder of goodsBid by 10. A goodsBid of 23
					// gives lmsd_gold_3, a missing goodsBid gives lmsd_gold_0, and -7 gives
					// lmsd_gold_-7 because the Java remainder keeps the sign.
					bundle.putString("itemCode", "lmsd_gold_"+goodsBid%10);
					bundle.putString("serverCode", WelrizoSDKConfig.serverCode+gameUserRoleSid);
					bundle.putString("param", pmt);
					bundle.putString("glevel", gameUserRoleLev);
					Intent intent = new Intent(mContext,WelrizoPayForToGameActivity.class);
					intent.putExtras(bundle);
					mContext.startActivityForResult(intent, 111);
				} catch (Exception ex) {
					// A parse error is only printed. The payment screen does not open and no pay
					// callback is sent.
					ex.printStackTrace();
				}
			}
		});

	}

	@Override
	public void _QdopenUserPanel() {

	}

	@Override
	public void _QdSendStatistic(String jsonArgs) {

	}

	@Override
	public void _QdSendExtendInfo(String info, String flag) {

	}

	@Override
	public void _QdplayAnimation() {
	}

	@Override
	public void _QdonPause() {
		
	}

	@Override
	public void _QdonResume() {
		
	}

	@Override
	public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {

		String sdkUserName = "";
		String sdkUserId = "";
		String sdkToken = "";
		
		// Both missing-data paths show a toast and re-enter with an empty extras bundle. That way
		// the request still goes through the request-code branches below.
		if (data != null) {
			Bundle bunde = data.getExtras();
			if (bunde == null) {
				Toast.makeText(mContext, "数据不完整，请再次进入", Toast.LENGTH_SHORT).show();
				_QdonActivityResult(requestCode, resultCode, new Intent().putExtras(new Bundle())); // 没有结果数据时按未成功回调游戏
			} else {

				if (requestCode == 110) {
					Log.d("[WelrizoSDK]", "onLogin:" + resultCode);
					// On 1024, the info extra must be JSON holding pnCode, time, passport and ck.
					// getString throws if any of them is missing, which leads to the failure path
					// with state -1.
					if (resultCode == 1024) {
						// 用户登陆成功
						try {
							JSONObject obj = new JSONObject(bunde.getString("info"));

							String pnCode = obj.getString("pnCode");  
							String time = obj.getString("time");  
							String passport = obj.getString("passport");  
							String ck = obj.getString("ck"); 
							
							
							mLoginState = 1;
							// The passport serves as both user name and user id. The token is the
							// four login fields re-encoded as JSON with a __vellalio_format marker
							// of "1".
							sdkUserName = passport;
							sdkUserId = passport;
							try {
								JSONObject jsonObj = new JSONObject();
								jsonObj.put("pnCode", pnCode);
								jsonObj.put("time", time);
								jsonObj.put("passport", passport);
								jsonObj.put("ck", ck);
								jsonObj.put("__vellalio_format", "1");
								sdkToken = jsonObj.toString();
							} catch (JSONException ignore) {
							}
							loginResultSuccess(sdkUserName, sdkUserId, sdkToken);
						} catch (JSONException e) {
							e.printStackTrace();
							mLoginState = -1;
							loginResultFail();
						}
					} else {
						mLoginState = -1;
						loginResultFail();
					}
				}

				// Payment results are reported as 1 for 1024 and -1 for any other code, also
				// wrapped in JSON as payState. The toast just below fires only on success in debug
				// mode.
				if (requestCode == 111) {

					try {
						if (resultCode == 1024 && WelrizoSDKConfig.debugMode) {
							Toast.makeText(mContext, "提示储值成功，给玩家加游戏币", Toast.LENGTH_LONG).show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Log.d("[WelrizoSDK]", "onPayResult:" + resultCode);
					
					final boolean isOk =  resultCode == 1024;
					((TjxsmMainActivity)mContext).runOnGLThread(new Runnable(){
						@Override
						public void run() {
							int payState = (isOk) ? 1 : -1;
							String jsonArgs = "";
							try {
								JSONObject jsonObj = new JSONObject();
								jsonObj.put("payState", payState);
								jsonArgs = jsonObj.toString();
							} catch (JSONException ignore) {
							}
							PlatformHelper.payCallback(payState, jsonArgs);
						}
					});
					
				}

				// In debug mode, every result that carries extras is echoed as its info string
				// plus the result code.
				if (WelrizoSDKConfig.debugMode) {
					Toast.makeText(mContext, bunde.getString("info") + ";resultCode = " + resultCode, Toast.LENGTH_LONG)
							.show();
				}
			}
		} else {
			Toast.makeText(mContext, "数据不完整，请再次进入", Toast.LENGTH_SHORT).show();
			_QdonActivityResult(requestCode, resultCode, new Intent().putExtras(new Bundle())); // 没有结果数据时按未成功回调游戏
		}

	}

}
