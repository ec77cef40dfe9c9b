/*
 * Runs as a short-lived Activity that performs one action chosen by the "type" extra of its
 * launching Intent: starting or closing the floating button service, sharing a link to Facebook,
 * sending a Facebook game invite, or opening an email chooser. onCreate dispatches on that extra,
 * and each path calls finish() once its dialog, request or result is done. The Facebook paths keep
 * a CallbackManager in a field so that onActivityResult can forward the dialog's result to it. The
 * invite path is a chain: a login request stores a session ID, then the invite dialog opens, and a
 * successful invite posts the recipients together with that session ID.
 */
package com.jalneza.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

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
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FxServiceHelper extends Activity {
	/**
	 * Intent extra key read in onCreate; its value must equal one of the TYPE_ constants below,
	 * otherwise no branch runs, nothing is started and finish() is not called.
	 */
	public static final String PARM_TYPE = "type";
	
	//显示浮标
	public static final String TYPE_SHOW_FLOAT_BUTTON = "float";
	
	// 关闭浮标
	public static final String TYPE_CLOSE_FLOAT_BUTTON = "closefloat";

	// fb分享
	public static final String TYPE_FB_SHARE = "fbshare";
	// fb 邀请
	public static final String TYPE_FB_INVITE = "fbinvite";
	// 邮件联系客服
	public static final String TYPE_SEND_EMAIL_TO_COSTOMER_SERVICE = "email";

	/**
	 * Holds the launching type extra; null when the extra is absent, which matches no branch
	 * because each comparison calls equals on the constant, not on this value.
	 */
	private String mType = null;
	private LoadingDialog mLoadingDialog;
	/**
	 * Created only in the share and invite branches of onCreate; getSessionID and
	 * inivteSuccessCallback add requests to it, so they must not run before one of those branches.
	 */
	private RequestQueue mQueue;

	/**
	 * Replaced each time a Facebook dialog is built; it stays null on the overlay and email paths,
	 * which is why onActivityResult checks it before forwarding.
	 */
	private CallbackManager mFbCallbackManager;
	private String mFbUserId = null;

	/**
	 * Filled from the login response in getSessionID and sent as sessionID_LP by the invite
	 * callback; the invite dialog opens only once this is non-empty.
	 */
	private String mSessionID;

	// 浮标窗口权限请求ID
	private static final int RC_OVERLAY_PERMISSION = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mType = getIntent().getStringExtra(PARM_TYPE);

		// The email path finishes right after starting the chooser, which is started with
		// startActivity and reports nothing back here.
		if (TYPE_SEND_EMAIL_TO_COSTOMER_SERVICE.equals(mType)) {
			sendEmail();
			finish();
		} else if (TYPE_SHOW_FLOAT_BUTTON.equals(mType)) {
			// From API 23 on, drawing over other apps needs a permission the user grants, checked
			// with Settings.canDrawOverlays; on older versions the service is started directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					// Without the permission the Activity stays open for the explanation dialog;
					// finish comes later from onActivityResult or the dialog button.
					showSimpleDialog();
				} else {
					Intent intent = new Intent(this, FxService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent);
					finish();
				}
			} else {
				Intent intent = new Intent(this, FxService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
				finish();
			}
		} else if (TYPE_CLOSE_FLOAT_BUTTON.equals(mType)) {
			// The close dialog decides whether the floating button is closed or shown again, and
			// either button finishes the Activity.
			showCloseTipDialog();
		} else if (TYPE_FB_SHARE.equals(mType)) {
			// The share texts below are fixed literals passed straight into the share dialog.
			mQueue=Volley.newRequestQueue(this);
			String shareTitle = "分享標題";
			String shareContent = "分享內容";
			String shareUrl = "http://portal.example";
			String shareImageUrl = "https://ss1.bdstatic.com/5eN1bjq8AAUYm2zgoY3K/r/www/cache/yunying/HumanMoonDay2017PC/common/img/doodle-1.gif";
			showFbShareDialog(shareTitle, shareContent, shareUrl, shareImageUrl);
		} else if (TYPE_FB_INVITE.equals(mType)) {
			mQueue=Volley.newRequestQueue(this);
			// Starts the invite chain; the invite dialog is shown from the login response, not
			// here.
			getSessionID();
		}
	}

	/**
	 * FB 分享
	 */
	private void showFbShareDialog(final String shareTitle, final String shareContent, final String shareUrl, final String shareImageUrl) {
		
		// A fresh CallbackManager replaces any earlier one so onActivityResult forwards to the
		// callback registered just below; every outcome shows a toast and finishes.
		mFbCallbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mFbCallbackManager, new FacebookCallback<Sharer.Result>() {
			
					@Override
					public void onSuccess(Sharer.Result result) {
						ToastEx.showRes(FxServiceHelper.this, WelrizoGetView.findStringIdByName(FxServiceHelper.this, "gift_tip_share_success"));
						finish();
					}
					
					@Override
					public void onError(FacebookException error) {
						ToastEx.showRes(FxServiceHelper.this, WelrizoGetView.findStringIdByName(FxServiceHelper.this, "gift_tip_share_failure"));
						finish();
					}
					
					@Override
					public void onCancel() {
						ToastEx.showRes(FxServiceHelper.this, WelrizoGetView.findStringIdByName(FxServiceHelper.this, "gift_tip_share_cancel"));
						finish();
					}
				});
		
		// If the device cannot show a link share dialog, nothing is shown and no callback fires,
		// so this path does not finish the Activity.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(shareTitle)
					.setContentDescription(shareContent)
					.setContentUrl(Uri.parse(shareUrl))
					.setImageUrl(Uri.parse(shareImageUrl))
					.build();
			shareDialog.show(linkContent);
		}
	}
	/**
	 * FB 邀请
	 */
	GameRequestContent content;
	/**
	 * Builds a game request with a fixed message and the given title, filtered by inviteType: "2"
	 * limits the friend picker to people not using the app, "3" to people using it, and any other
	 * value, such as the "1" passed by getSessionID, applies no filter. The request is kept in the
	 * content field.
	 */
	private void showFbInivteDialog(String inviteType,String inviteTitle) {

		mFbCallbackManager = CallbackManager.Factory.create();
		GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
		gameRequestDialog.registerCallback(mFbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// The sender ID comes from the current Facebook access token and is null when
				// there is none; the report later sends null as an empty string.
				mFbUserId = AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getUserId(); //邀请人的Facebook id
				inivteSuccessCallback(mFbUserId, result.getRequestRecipients());
			}

			@Override
			public void onCancel() {
				ToastEx.show(FxServiceHelper.this, WelrizoGetView.findStringByName(FxServiceHelper.this, "gift_tip_invite_cancel"));
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				ToastEx.show(FxServiceHelper.this, WelrizoGetView.findStringByName(FxServiceHelper.this, "gift_tip_invite_failure"));
				finish();
			}
		});

		if("2".equals(inviteType)){
			content = new GameRequestContent.Builder().setMessage(WelrizoGetView.findStringByName(this, "gift_fb_share_content")).setFilters(GameRequestContent.Filters.APP_NON_USERS).setTitle(inviteTitle).build();
		}else if("3".equals(inviteType)){
			content = new GameRequestContent.Builder().setMessage(WelrizoGetView.findStringByName(this, "gift_fb_share_content")).setFilters(GameRequestContent.Filters.APP_USERS).setTitle(inviteTitle).build();
		}else{
			content = new GameRequestContent.Builder().setMessage(WelrizoGetView.findStringByName(this, "gift_fb_share_content")).setTitle(inviteTitle).build();
		}
		gameRequestDialog.show(content);
	}

	/**
	 * 邀请成功后回调
	 */
	private void inivteSuccessCallback(final String fromID, final List<String> recipientList) {

		// With no network the recipients are not reported and the Activity just closes.
		if (!SystemTool.isNetAvailable(this)) {
			finish();
			return;
		}

		// A null or empty recipient list leaves nothing to report, so the else branch only
		// finishes.
		if (recipientList != null && recipientList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < recipientList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}

				sb.append(recipientList.get(i));
			}
			// Recipient IDs are joined with commas and no spaces; for example ["11","22","33"]
			// becomes "11,22,33", and a single ID gives no comma at all.
			final String recipients=sb.toString();
			StringRequest stringRequest =new StringRequest (Request.Method.POST, "https://giftcenter.example/ggc/inviteSuccessCallback.do", 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								// The server's "msg" value is shown as returned, and the Activity
								// finishes whether parsing succeeded or not.
								ToastEx.show(FxServiceHelper.this, JSONUtils.getString(response, "msg"));
							} catch (Exception e) {
								ToastEx.showParseError(FxServiceHelper.this);
								e.printStackTrace();
							}

							finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastEx.showCommFailure(FxServiceHelper.this);

							finish();
						}
					}) {

				@Override
				protected Map<String, String> getParams() {

					Map<String,String> map= new HashMap<String, String>();
					
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("setType", "");
					map.put("server", RenvoTroMSG.serverCode);
					map.put("sendID", recipients==null?"":recipients);
					map.put("fromID", fromID==null?"":fromID);
					// Safe to read here because the invite dialog, and so this callback, is
					// reached only after getSessionID stored a non-empty value.
					map.put("sessionID_LP", mSessionID);
					map.put("roleID",WelrizoUserMSG.roleid);
					map.put("language", WelrizoGetView.findStringByName(FxServiceHelper.this, "language"));
					map.put("os", WelrizoGetView.findStringByName(FxServiceHelper.this, "os"));
					map.put("packageName", getPackageName());
					map.put("utype", "2");
					return map;
				}
			};
			// The request runs asynchronously; finish is called from its listeners, not here.
			mQueue.add(stringRequest);

		} else {
			finish();
		}
	}
	
	/**
	 * 获取sessionID
	 */
	private void getSessionID() {

		// Logs in with the stored passport fields to obtain the session ID the invite report
		// needs.
		StringRequest stringRequest =new StringRequest (Request.Method.POST, "https://login.portal.example/login.do?", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj=new JSONObject(response);
							String code=JSONUtils.getString(obj,"code");
							// Only code "1000" with a non-empty sessionID opens the invite dialog
							// and returns early; every other case, including "1000" with an empty
							// ID, falls through to finish().
							if("1000".equals(code)){
								mSessionID=JSONUtils.getString(obj,"sessionID");
								if(!TextUtils.isEmpty(mSessionID)){
									showFbInivteDialog("1","邀請朋友一起玩");
									return;
								}
							}else{
								ToastEx.show(FxServiceHelper.this, JSONUtils.getString(obj, "msg"));
							}
						} catch (Exception e) {
							ToastEx.showParseError(FxServiceHelper.this);
							e.printStackTrace();
						}
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server failure is reported through the helper and ends the
						// Activity, so no invite dialog is shown.
						VolleyErrorHelper.isNetworkConnectedandservice(FxServiceHelper.this, error.toString());
						finish();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the request body, so these static fields
				// are read at send time, not when the request object is created.
				String passport=WelrizoUserMSG.passport;
				String code=WelrizoUserMSG.sitecode;
				String token=WelrizoUserMSG.t;
				String ck=WelrizoUserMSG.ck;
				Map<String,String> map= new HashMap<String, String>();
				map.put("method", "mobile_passport_login");
				map.put("passport", passport);
				map.put("sitecode", code);
				map.put("t", token);
				map.put("ck", ck);
				map.put("gameCode", RenvoTroMSG.gameCode);
				map.put("packageName", getPackageName());
				map.put("os", WelrizoGetView.findStringByName(FxServiceHelper.this, "os"));
				map.put("language", WelrizoGetView.findStringByName(FxServiceHelper.this, "language"));
				return map;
			}
			
		};
		mQueue.add(stringRequest);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// This request code is used only by showSimpleDialog on API 23 and above, so
		// canDrawOverlays is reached here only on those versions; the permission is checked again
		// instead of relying on resultCode.
		if (requestCode == RC_OVERLAY_PERMISSION) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				ToastEx.showRes(this,
						WelrizoGetView.findStringIdByName(this, "start_floatbtn_failure"));
				finish();
			} else {
				Intent intent = new Intent(this, FxService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
				finish();
			}
		}

		// Facebook dialogs return their outcome as an activity result; forwarding it lets the
		// registered share or invite callback run. It is forwarded for every request code,
		// including the overlay one.
		if (mFbCallbackManager != null) {
			mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the Activity; false is returned for every key, so the event is reported as
		// not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	
	/**
	 * Explains the overlay permission; the button checks canDrawOverlays again, then either opens
	 * the system settings page for this package or starts the service.
	 */
	private void showSimpleDialog(){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);  
		builder.setTitle(WelrizoGetView.findStringIdByName(FxServiceHelper.this, "dialog_title_floatbtn_permission"));  
        builder.setMessage(WelrizoGetView.findStringIdByName(FxServiceHelper.this, "dialog_content_floatbtn_permission"));
        
		builder.setPositiveButton(WelrizoGetView.findStringIdByName(FxServiceHelper.this, "dialog_content_floatbtn_ok"), new DialogInterface.OnClickListener() {  
			
			@Override  
            public void onClick(DialogInterface dialog, int which) {  
				
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(FxServiceHelper.this)) {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.parse("package:" + getPackageName()));
						// The outcome arrives in onActivityResult under RC_OVERLAY_PERMISSION.
						startActivityForResult(intent, RC_OVERLAY_PERMISSION);
					} else {
						Intent intent = new Intent(FxServiceHelper.this, FxService.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(FxServiceHelper.this, FxService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent);
				}
            }  
        }); 
		// Not cancelable, so the positive button is the only way to leave the dialog.
		builder.setCancelable(false);
		
		builder.show();
	}
	
	/**
	 * 发送Email
	 */
	private void sendEmail() {
		// The MIME type is set as given; the chooser lists the apps that accept it.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Recipients, subject, body and chooser title all come from resources looked up by name at
		// run time.
		String[] emailReciver = getResources().getStringArray(WelrizoGetView.findArrayIdByName(FxServiceHelper.this, "emailReciver"));
		String emailSubject = getResources().getString(WelrizoGetView.findStringIdByName(FxServiceHelper.this, "email_subject"));
		String emailBody = getResources().getString(WelrizoGetView.findStringIdByName(FxServiceHelper.this, "email_content"));

		emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

		startActivity(Intent.createChooser(emailIntent, getResources().getString(WelrizoGetView.findStringIdByName(FxServiceHelper.this, "email_chooser_title"))));
	}
	
	/**
	 * 显示浮标提示框
	 */
	private void showCloseTipDialog() {
		
		//如果当前实例存在,先隐藏
		FxService.hideIfExistInstance();
		
		// The floating button was hidden just above, so each answer puts it in a definite state:
		// the positive button closes the service instance, the negative one shows it again.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				this);
		builder.setTitle(WelrizoGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_title"));
		builder.setMessage(WelrizoGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_content"));
		builder.setPositiveButton(WelrizoGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_ok"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FxService.closeIfExistInstance();
						finish();
					}
				});
		builder.setNegativeButton(WelrizoGetView.findStringIdByName(this,
				"floatbtn_hide_dialog_cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FxService.showIfExistInstance();
						finish();
					}
				});
		// Not cancelable, so the dialog cannot be dismissed without a choice, which would leave
		// the button hidden.
		builder.setCancelable(false);
		builder.show();
	}
	
	
	/*-----以下方法暂时没用---------****/
	private void queryFbShareInfo() {
		mLoadingDialog=new LoadingDialog(this);
		
		StringRequest stringRequest =new StringRequest (Request.Method.POST,"https://giftcenter.example/ggc/getGiftNumber.do", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingDialog.dismiss();
						
						try {
							JSONObject obj=new JSONObject(response);
							String code=JSONUtils.getString(obj,"code");
							if("".equals(code)){
								String shareTitle = JSONUtils.getString(obj,"");
								String shareContent = JSONUtils.getString(obj,"");
								String shareUrl = JSONUtils.getString(obj,"");
								String shareImageUrl = JSONUtils.getString(obj,"");
								showFbShareDialog(shareTitle, shareContent, shareUrl, shareImageUrl);
							}else{
								ToastEx.show(FxServiceHelper.this, JSONUtils.getString(obj, "msg"));
								finish();
							}
						} catch (JSONException e) {

							e.printStackTrace();
							ToastEx.showParseError(FxServiceHelper.this);
							finish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismiss();
						ToastEx.showCommFailure(FxServiceHelper.this);
						finish();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
