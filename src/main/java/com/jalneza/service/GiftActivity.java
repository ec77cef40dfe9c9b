/*
 * Hosts a gift centre where the player claims gift codes, shares gifts through Facebook, invites
 * Facebook friends and opens evaluation pages. On creation it sets up the views and the Facebook
 * dialogs, then posts a login request. A "1000" reply with a non-empty sessionID chains into the
 * gift-list request, whose result builds a GiftAdapter wired to mListener. The adapter's button
 * callbacks lead to the claim, share, invite and evaluation flows. Facebook dialog results return
 * through onActivityResult into the shared CallbackManager, which triggers the share or invite
 * report requests, and mSessionID from login is reused by the evaluation and invite reports.
 */
package com.jalneza.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;
import com.renvotro.sdk.WelrizoWebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Suppresses lint's API-level warnings for the whole activity; initView carries the same
 * suppression.
 */
@SuppressLint("NewApi")
public class GiftActivity extends Activity implements View.OnClickListener{
	/**
	 * Tag for the verbose logs of the gift-list response and of each evaluation description.
	 */
	static final String TAG = GiftActivity.class.getSimpleName();
	/**
	 * Every POST request in this activity is queued here, so the queue must exist before
	 * getSessionID runs.
	 */
	private RequestQueue mQueue; //volley的请求队列对象
	private ListView lv_gift;
	/**
	 * Dismissed by the error listeners of the login, gift-list and claim requests.
	 */
	private LoadingDialog loadingDialog;

	//分享有关
	private CallbackManager mCallbackManager;
	/**
	 * Registered with mCallbackManager in initView; a successful share leads to
	 * shareSuccessCallback.
	 */
	private ShareDialog mShareDialog; //分享操作对象
	/**
	 * Registered with the same CallbackManager; a successful request leads to
	 * inivteSuccessCallback.
	 */
	private GameRequestDialog mGameRequestDialog;
	/**
	 * Rebuilt on every invite click, so it only ever holds the content of the latest invite.
	 */
	GameRequestContent mContent;
	/**
	 * Holds the inviter's Facebook user id, read from the current access token when a game request
	 * succeeds, or null if there is no token.
	 */
	private String mFbUserId;
	/**
	 * Set only when the login reply has code "1000"; it stays null until then, and the evaluation
	 * and invite reports send it as sessionID_LP.
	 */
	private String mSessionID;

	/**
	 * Null until the gift-list request succeeds, which is why onDestroy checks it before stopping
	 * its timer.
	 */
	private GiftAdapter mGiftAdapter;
	List<String> lst = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this, "activity_gift"));
		// Hides the floating service view while this screen is open; onDestroy shows it again.
		FxService.hideIfExistInstance();

		mQueue = Volley.newRequestQueue(this);
        initView();
        getSessionID();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FxService.showIfExistInstance();
		if(mGiftAdapter != null){
			mGiftAdapter.closeTimerIfExist();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == WelrizoGetView.getViewId(this, "iv_back")){
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void initView(){
		mQueue = Volley.newRequestQueue(this);
		loadingDialog = new LoadingDialog(this);
		findViewById(WelrizoGetView.findViewIdByName(this, "iv_back")).setOnClickListener(this);
		lv_gift = (ListView) findViewById(WelrizoGetView.findViewIdByName(this, "lv_gift"));
		// The SDK is initialised and given the app id before the CallbackManager and dialogs are
		// created from it.
		FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationId(RenvoTroMSG.fb_appid);
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(this); //实例化分享操作对象
        // Only a successful share reaches the server; cancel and error just show a localized
        // toast.
        mShareDialog.registerCallback(mCallbackManager, //注册分享操作回调函数
        	new FacebookCallback<Sharer.Result>() {
        	@Override
        	public void onSuccess(Sharer.Result result) {
        		shareSuccessCallback(); //调用分享后的回调函数
			}

        	@Override
        	public void onCancel() {
        		ShowUI.Toast(GiftActivity.this, WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_share_cancel"));
			}

        	@Override
        	public void onError(FacebookException error) {
        		ShowUI.Toast(GiftActivity.this, WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_share_failure"));
			}
		});

        //初始化游戏邀请对象
        mGameRequestDialog = new GameRequestDialog(this);
        mGameRequestDialog.registerCallback(mCallbackManager,
        	new FacebookCallback<GameRequestDialog.Result>() {
        	@Override
        	public void onSuccess(GameRequestDialog.Result result) {
        		// The access token is read when the request succeeds; with no token the id is
        		// null, and the report sends an empty fromID.
        		mFbUserId = AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getUserId(); //邀请人的Facebook id
        		// The recipient list may be empty, in which case inivteSuccessCallback returns
        		// without a request.
        		inivteSuccessCallback(mFbUserId, result.getRequestRecipients()); //调用邀请成功回调
			}

        	@Override
        	public void onCancel() {
        		ShowUI.Toast(GiftActivity.this, WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_invite_cancel"));
			}

			@Override
			public void onError(FacebookException error) {
				ShowUI.Toast(GiftActivity.this, WelrizoGetView.findStringByName(GiftActivity.this, "gift_tip_invite_failure"));
			}
		});
	}

	/**
	 * 内部类：实现GiftAdapter中的回调函数
	 */
	GiftAdapter.OnButtonClickListener mListener = new GiftAdapter.OnButtonClickListener() {

		@Override
		public void bannerClick(Banner bean) {
			if(null == bean){
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("name", bean.getTitle());
			intent.putExtra("url", bean.getGotoUrl());
			intent.setClass(GiftActivity.this, WelrizoWebViewActivity.class);
			startActivity(intent);
		}

		@Override
		public void get(Gift bean) {
			getGift(bean); //获取礼包
		}

		@Override
		public void share(Gift bean) {
			if(!SystemTool.isNetAvailable(GiftActivity.this)){ //网络不可用
        		return;
        	}

			if(null == bean){
				return;
			}
			if(TextUtils.isEmpty(bean.getShareImgUrl()) || TextUtils.isEmpty(bean.getShareUrl())){
				ToastEx.showRes(GiftActivity.this, WelrizoGetView.findStringIdByName(GiftActivity.this, "gift_tip_share_gift_error")); //礼包未开放分享
				return;
			}
			// If the share dialog cannot show link content, the click does nothing and shows no
			// message.
			if(ShareDialog.canShow(ShareLinkContent.class)){
				ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(bean.getShareTitle())
	            .setContentDescription(bean.getShareContent())
	            .setContentUrl(Uri.parse(bean.getShareUrl()))
	            .setImageUrl(Uri.parse(bean.getShareImgUrl()))
	            .build();
	            mShareDialog.show(content);
		   }

		}

		@Override
		public void invite(Gift bean) {
			if(!SystemTool.isNetAvailable(GiftActivity.this)){ //网络不可用
        		return;
        	}
			
			//召唤邀请框(FB邀请弹出框)
            if ("2".equals(bean.getInviteType())) { //选择没玩过该游戏的好友
            	mContent = new GameRequestContent.Builder()
                .setMessage(WelrizoGetView.findStringByName(GiftActivity.this, "gift_fb_share_content"))
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .setTitle(bean.getInviteTitle()).build();
			}else if ("3".equals(bean.getInviteType())) { //选择玩过该游戏的好友
				mContent = new GameRequestContent.Builder()
	            .setMessage(WelrizoGetView.findStringByName(GiftActivity.this, "gift_fb_share_content"))
	            .setFilters(GameRequestContent.Filters.APP_USERS)
	            .setTitle(bean.getInviteTitle()).build();
			}else{
				mContent = new GameRequestContent.Builder()
	            .setMessage(WelrizoGetView.findStringByName(GiftActivity.this, "gift_fb_share_content"))
	            .setTitle(bean.getInviteTitle()).build();
			}
            // The dialog's result arrives through onActivityResult and the CallbackManager in the
            // onSuccess registered in initView.
            mGameRequestDialog.show(mContent);
		

		}

		@Override
		public void evaluate(Gift bean) {
			if(!SystemTool.isNetAvailable(GiftActivity.this)){ //网络不可用
        		return;
        	}
			Log.v(TAG, "getEvaDesc " + bean.getEvaDesc());
			if(null == bean){
				return;
			}
			if(TextUtils.isEmpty(bean.getEvaDesc())){ //无评价留言板，不能评价
				return;
			}
			evaluationCallback(bean.getEvaDesc(), bean.getGiftType());
		}
    };

    /**
     * 获取sessionID
     */
    private void getSessionID(){
		// Posts a passport login built from the stored user fields; only code "1000" continues, so
		// a reply with any other code just toasts its msg field.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://auth.sdkhost.example/login.do?",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String code = JSONUtils.getString(response, "code");
							String msg = JSONUtils.getString(response, "msg");
							if (code.equals("1000")) {
								mSessionID = JSONUtils.getString(response, "sessionID");
								// A missing or empty sessionID ends the chain silently, leaving
								// the list empty.
								if(null != mSessionID && !"".equals(mSessionID)){
									queryGiftList(mSessionID); //请求礼包列表
								}
							} else {
								ShowUI.Toast(GiftActivity.this, msg);
							}
						} catch (Exception e) {
							// Any parse failure, including a reply without a code field, shows the
							// generic parse-error toast.
							ToastEx.showParseError(GiftActivity.this);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Hands the error text to VolleyErrorHelper for its network or service
						// message, then closes the loading dialog.
						VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this,error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method","mobile_passport_login");
				map.put("passport", WelrizoUserMSG.passport);
				map.put("sitecode", WelrizoUserMSG.sitecode);
				map.put("t", WelrizoUserMSG.t);
				map.put("ck", WelrizoUserMSG.ck);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				// The os and language values come from string resources, so they follow the
				// device's resource locale.
				map.put("os",WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("language",WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

    /**
     * 礼包列表
     */
	private void queryGiftList(final String sessionID) {
		// Loads banners and gifts in one reply; on code "1000" a new adapter is built and
		// attached, replacing any earlier one.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://rewards.playhub.example/ggc/getDesc.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						try {
							JSONObject jo = new JSONObject(response);
							String status = JSONUtils.getString(jo, "code");
							if (status.equals("1000")) {
								List<Banner> bannerList = JSONUtils.getBannerList(jo);
								List<Gift> giftList = JSONUtils.getGiftList(jo);
								// mListener routes the adapter's banner, claim, share, invite and
								// evaluate buttons back to this activity.
								mGiftAdapter = new GiftAdapter(GiftActivity.this, mListener);
								mGiftAdapter.setDataAndRefresh(bannerList, giftList);
								lv_gift.setAdapter(mGiftAdapter);
							} else {
								String msg_err =  JSONUtils.getString(jo, "msg");
								ShowUI.Toast(GiftActivity.this, msg_err);
							}
						} catch (Exception e) {
							ToastEx.showParseError(GiftActivity.this);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("passport", WelrizoUserMSG.passport);
				map.put("level", RenvoTroMSG.glevel);
				map.put("sessionID_LP", WelrizoUserMSG.sessionid);
				map.put("utype", "2");
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os",WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("language",WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				// Logs the endpoint and the full parameter map under "001" each time the body is
				// built.
				LogURL.v("001", "https://rewards.playhub.example/ggc/getDesc.do", map);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 领取礼物接口(根据giftType获取礼物)
	 * @param bean 礼物
	 */
	private void getGift(Gift bean) {
		// Claims one gift of the given type; code "1000" treats msg as the card code to show, and
		// any other code shows msg in a plain alert.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://rewards.playhub.example/ggc/getGiftNumber.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = null;
						String msg = null;
						// The first try block only parses; on failure it returns after a toast, so
						// no dialog is shown with null text.
						try {
							code = JSONUtils.getString(new JSONObject(response), "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(GiftActivity.this);
							return;
						}
						try {
							if("1000".equals(code)){ //成功
								showCardNumCopyDialog(msg);
							}
							else if ("1001".equals(code)) {
								CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(GiftActivity.this);
								alert.setTitle(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_title_tip"));
								alert.setMessage(msg);
								alert.setPositiveButton(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_ok_text"), null);
								alert.setCancelable(false);
								alert.show();
							}
							else { //其它失败
								CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(GiftActivity.this);
								alert.setTitle(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_title_tip"));
								alert.setMessage(msg);
								alert.setPositiveButton(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_ok_text"), null);
								alert.setCancelable(false);
								alert.show();
							}
						} catch (Exception e) {
							ToastEx.showParseError(GiftActivity.this);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorHelper.isNetworkConnectedandservice(GiftActivity.this, error.toString());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", WelrizoUserMSG.passport);
				map.put("server", RenvoTroMSG.serverCode);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("level", RenvoTroMSG.glevel);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName",getPackageName());
				map.put("os",WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("language",WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				// The gift type captured from the clicked gift selects which gift is claimed.
				map.put("giftType", bean.getGiftType());
				map.put("sessionID_LP", WelrizoUserMSG.sessionid);
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 领取礼物成功时，弹出卡密复制框,点击复制按钮时复制到剪贴板
	 */
	private void showCardNumCopyDialog(final String cardNum){
	   // Non-cancelable, so the user must press copy or cancel; copy puts the code on the
	   // clipboard as plain text and confirms with a toast.
	   CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(GiftActivity.this);
	   alert.setTitle(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_title"));
	   alert.setMessage(cardNum);
	   // The copy button's text is passed as a resource id, while the other buttons pass resolved
	   // strings.
	   alert.setPositiveButton(WelrizoGetView.findStringIdByName(GiftActivity.this, "gift_dialog_btn_copy_text"), new DialogInterface.OnClickListener() {

		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			  //复制到剪贴板
       		  ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
       		  ClipData cd = ClipData.newPlainText("Label", cardNum);
       		  cm.setPrimaryClip(cd);
       		  ToastEx.showRes(GiftActivity.this, WelrizoGetView.findStringIdByName(GiftActivity.this, "gift_copied_to_clipboard")); //复制到剪贴板
		   }
	   });
	   alert.setNegativeButton(WelrizoGetView.findStringByName(GiftActivity.this, "gift_dialog_btn_cancel_text"), null);
	   alert.setCancelable(false);
	   alert.show();
	}

	/**
	 * 数据统计接口(评价回调)
	 * @param url 跳转的url
	 */
	private void evaluationCallback(final String url, final String giftType) {
		if(!SystemTool.isNetAvailable(this)){ //网络不可用
    		return;
    	}

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://rewards.playhub.example/ggc/evaluationCall.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String code = JSONUtils.getString(response, "code");
							if ("1000".equals(code)) { //成功
								Intent intent = new Intent(GiftActivity.this, WebViewActivity.class);
								intent.putExtra(WebViewActivity.PARM_TYPE, WebViewActivity.TYPE_EVALUATE);
								intent.putExtra(WebViewActivity.RARM_EVALUATE_URL, url); //跳转到url
								startActivity(intent);
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(GiftActivity.this);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any network failure shows the common failure toast instead of opening
						// the page.
						ToastEx.showCommFailure(GiftActivity.this); //网络请求失败
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("giftType", giftType);
				// setType is always sent as an empty string in the report requests.
				map.put("setType", "");
				// Sends the id from the login reply, not the stored user session id used by the
				// claim and share requests.
				map.put("sessionID_LP", mSessionID);
				map.put("server", RenvoTroMSG.serverCode);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("language",WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				map.put("os",WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("packageName", getPackageName());
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/********Facebook分享、邀请代码 start***********/
    /**
	 * 数据统计接口(分享成功后回调)
	 */
	private void shareSuccessCallback(){
		if(!SystemTool.isNetAvailable(this)){ //网络不可用
    		return;
    	}

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://rewards.playhub.example/ggc/shareSuccessCallback.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String msg = null;
						try {
							// The code value is discarded; this call only makes malformed JSON
							// fail before any toast.
							JSONUtils.getString(new JSONObject(response), "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(GiftActivity.this);
							return;
						}
						// The message is shown whatever the code, so failures reported by the
						// server also appear only as a toast.
						ShowUI.Toast(GiftActivity.this, msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastEx.showCommFailure(GiftActivity.this); //网络请求失败
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("setType", "");
				map.put("sessionID_LP", WelrizoUserMSG.sessionid);
				map.put("server", RenvoTroMSG.serverCode);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("language",WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				map.put("os",WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("packageName", getPackageName());
				map.put("utype", "2");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 数据统计接口(邀请成功后回调)
	 * @param bean 邀请外键
	 * @param ids 发送好友 id
	 */
	private void inivteSuccessCallback(final String bean, final List<String> ids){
		if(!SystemTool.isNetAvailable(this)){ //网络不可用
    		return;
    	}

		// With no recipients there is nothing to report, so no request is made.
		if(null == ids || ids.size() <= 0){ //无发送好友时，数据统计回调无效
			return;
		}

		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < ids.size(); i++){
			// A comma goes before every id but the first, so ["11","22","33"] becomes "11,22,33"
			// and a single id has no comma.
			if(0 != i){
				sb.append(",");
			}
			sb.append(ids.get(i));
		}

		// Final so that getParams in the anonymous request can capture it.
		final String id = sb.toString();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://rewards.playhub.example/ggc/inviteSuccessCallback.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String msg = null;
						try {
							JSONUtils.getString(new JSONObject(response), "code");
							msg = JSONUtils.getString(response, "msg");
						} catch (Exception e) {
							e.printStackTrace();
							ToastEx.showParseError(GiftActivity.this);
							return;
						}
						ShowUI.Toast(GiftActivity.this, msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastEx.showCommFailure(GiftActivity.this); //网络请求失败
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("setType", "");
				map.put("server", RenvoTroMSG.serverCode);
				// Sends the comma-joined recipient ids.
				map.put("sendID", null == id ? "" : id); //发送好友 id
				// A null inviter id from a missing access token is sent as an empty string.
				map.put("fromID", null == bean ? "" : bean);
				// Like the evaluation report, this uses the session id from the login reply.
				map.put("sessionID_LP", mSessionID);
				map.put("roleID", WelrizoUserMSG.roleid);
				map.put("language",WelrizoGetView.findStringByName(GiftActivity.this, "language"));
				map.put("os",WelrizoGetView.findStringByName(GiftActivity.this, "os"));
				map.put("packageName", getPackageName());
				map.put("utype", "2");
				return map;
			}
		};
		// The reply's msg is toasted on success; a parse failure shows the parse-error toast
		// instead.
		mQueue.add(stringRequest);
	}

	/********Facebook分享、邀请代码 end***********/
}
