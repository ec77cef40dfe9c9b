/*
 * Lets the user pick how to pay for an item, and drives the whole purchase against the game server
 * and Google Play in-app billing. onCreate sets up a Volley queue, a loading dialog and an
 * IabHelper. The Google Play button then chains POST requests through getWelrizoQB, initRecord and
 * getOrder, each one starting the next from its response; this route may first install another
 * package through a download dialog and a worker thread. The purchase runs either in the store UI
 * or in that other package, and both store the purchase data and signature in the static
 * WelrizoUserMSG before emptyParam and paySuccess report them to the server. Because that state is
 * shared, the buttons, the back key and the error listeners can resubmit an unfinished purchase,
 * and most exits set a result intent whose code extra is "1024" or "1023".
 */
package com.renvotro.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.db.SharedPreferencesUtil;
import com.welrizo.google.util.IabBroadcastReceiver;
import com.welrizo.google.util.IabHelper;
import com.welrizo.google.util.IabResult;
import com.welrizo.google.util.Inventory;
import com.welrizo.google.util.Purchase;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseSelectActivity extends Activity implements View.OnClickListener,
		IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * The Message.what value that downLoadFile sends to operate once the file is written; the
	 * handler reacts to no other value.
	 */
	public static final int MESSAGETYPE = 0;
	public static final String TYPE_GP = "gp";
	public static final String TYPE_POINT = "point";
	public static final String TYPE_CANCEL = "cancel";
	public static final String RETURN_TYPE = "return_type";

	/**
	 * Gates the loading dialog in getWelrizoQB, which shows the dialog only while this is true.
	 */
	private Boolean hasFocus = false;
	/**
	 * Text for the download dialog, kept in a field because onRequestPermissionsResult needs it
	 * after the permission prompt returns.
	 */
	private String dialogContent = "";// 升级弹窗内容
	/**
	 * APK address stored by getDowload and read later on the download thread.
	 */
	private String url_lp = "";
	/**
	 * itemCode, money and currency are filled by initRecord from the server response and passed on
	 * to getOrder; itemCode is also the SKU that googleplay_Pay launches.
	 */
	String itemCode = null;
	String money = null;
	String currency = null;
	/**
	 * Order id returned by getOrder; googleplay_Pay does nothing unless both this and itemCode are
	 * non-empty.
	 */
	private String welrizoOrderId = null;
	/**
	 * Set to "1" when getWelrizoQB's server answer carries code 1; getOrder then sends the order
	 * to the package in WelrizoUserMSG.packageName_qb instead of Google Play, unless stored
	 * purchase data exists.
	 */
	private String qb_code = "1000";
	/**
	 * Cleared when in-app billing setup fails. checkPlayServices returns it, and getOrder goes no
	 * further after creating an order while it is false.
	 */
	private Boolean istrue = true;
	// 网络请求队列
	private RequestQueue mQueue;
	// loadingDialog
	private LoadingDialog loadingDialog;
	static final String TAG = "WelrizoGoogleplayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mQueue and loadingDialog must exist before any click is handled, because every request
		// path uses both.
		super.onCreate(savedInstanceState);
		setContentView(WelrizoGetView.getLayoutId(this,
				"activity_purchase_select"));

		// volley网络请求初始化
		mQueue = Volley.newRequestQueue(this);

		// loading
		loadingDialog = new LoadingDialog(this);

		// The three clickable views are looked up by resource name through WelrizoGetView and all
		// share this activity's onClick, which tells them apart by id.
		findViewById(WelrizoGetView.getViewId(this, "lay_gp_pay"))
				.setOnClickListener(this);
		findViewById(WelrizoGetView.getViewId(this, "lay_lpoint_pay"))
				.setOnClickListener(this);
		findViewById(WelrizoGetView.getViewId(this, "tv_cancel"))
				.setOnClickListener(this);

		// Public key for purchase signature verification; left empty.
		String base64EncodedPublicKey = "";

		try {
			mHelper = new IabHelper(this, base64EncodedPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup completes asynchronously. On failure istrue is cleared so getOrder will not
		// continue; on success the PURCHASES_UPDATED receiver is registered, so receivedBroadcast
		// runs when the store reports changed purchases.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					istrue = false;
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// The receiver gets this activity as its listener, so broadcasts arrive in
				// receivedBroadcast.
				mBroadcastReceiver = new IabBroadcastReceiver(
						PurchaseSelectActivity.this);
				IntentFilter broadcastFilter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);
			}
		});

	}

	/**
	 * Runs setup again with different failure handling: the result is shown to the user in a toast
	 * and istrue is left untouched, while success only logs.
	 */
	private void googleInit() {
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					ShowUI.Toast(PurchaseSelectActivity.this,
							"Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				Log.d(TAG, "Setup successful. Querying inventory.");
			}
		});
	}

	/**
	 * Launches the store purchase UI for itemCode with welrizoOrderId as the extra data argument.
	 * Completion comes back through onActivityResult with RC_REQUEST, and
	 * mHelper.handleActivityResult turns it into a call to mPurchaseFinishedListener. If either
	 * value is empty, nothing happens.
	 */
	private void googleplay_Pay() {
		if (!JSONUtils.isEmpty(itemCode) && !JSONUtils.isEmpty(welrizoOrderId)) {
			try {
				// launch the purchase UI flow.
				// We will be notified of completion via
				// mPurchaseFinishedListener
				mHelper.launchPurchaseFlow(this, itemCode, RC_REQUEST,
						mPurchaseFinishedListener, welrizoOrderId);

			} catch (IabHelper.IabAsyncInProgressException e) {
				// Only one async billing operation may run at a time; when another is active,
				// complain logs and then calls clear.
				complain("Error launching purchase flow. Another async operation in progress.");
			}

		}
	}

	/**
	 * Logs at error level, then calls clear to consume owned in-app items; any exception from
	 * clear is printed and swallowed so the caller's flow goes on.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		try {
			clear();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Behaves like complain without the logging; the message argument is not used.
	 */
	void alert(String message) {
		try {
			clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflects only the billing setup outcome that onCreate's listener records in istrue; it
	 * returns true until setup reports failure.
	 */
	private boolean checkPlayServices() {
		return istrue;
	}

	@Override
	public void onClick(View v) {
		// Each of the three branches first reports the tap and swallows any error there, so
		// reporting cannot block payment. If WelrizoUserMSG.purchaseData still holds a purchase
		// from an earlier attempt, both pay buttons resubmit it through emptyParam instead of
		// starting a new payment.
		if (v.getId() == WelrizoGetView
				.findViewIdByName(PurchaseSelectActivity.this, "lay_gp_pay")) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "PurchaseSelect",
						"PurchaseSelect_Googleplay");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (WelrizoUserMSG.purchaseData != null
					&& !"".equals(WelrizoUserMSG.purchaseData)) {
				emptyParam();
			} else {
				// With no stored purchase, the Google Play path starts with the server query in
				// getWelrizoQB.
				getWelrizoQB();// 获取钱包支付状态
			}

		} else if (v.getId() == WelrizoGetView.findViewIdByName(
				PurchaseSelectActivity.this, "lay_lpoint_pay")) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "PurchaseSelect",
						"PurchaseSelect_FromLpointToPay");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (WelrizoUserMSG.purchaseData != null
					&& !"".equals(WelrizoUserMSG.purchaseData)) {
				emptyParam();
			} else {
				// The points path opens WelrizoPayActivity with request code 111; its result is
				// read in onActivityResult.
				Intent intent = new Intent();
				intent.setClass(PurchaseSelectActivity.this,
						WelrizoPayActivity.class);
				startActivityForResult(intent, 111);
			}

		} else if (v.getId() == WelrizoGetView.findViewIdByName(
				PurchaseSelectActivity.this, "tv_cancel")) {
			try {
				paySentToAppsflyer.sendAppfly_Button(this, "PurchaseSelect",
						"PurchaseSelect_Cancel");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Cancel returns result code 111 with code "1023" and resoult "error", the same extras
			// onKeyDown sends on back.
			Intent mIntent = new Intent();
			mIntent.putExtra("code", "1023");
			mIntent.putExtra("resoult", "error");
			setResult(111, mIntent);
			finish();
		}

	}

	/**
	 * Asks the server how the Google Play payment should proceed, and needs both sessionid and
	 * passport; without them it only dismisses the loading dialog. Response code 1 with a package
	 * name, url and dialog text leads to getDowload, code 0 goes straight to initRecord, and any
	 * other or missing code shows msg.
	 */
	private void getWelrizoQB() {

		if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				&& !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {

			if (hasFocus) {
				// 开始请求的时候打开loading
				loadingDialog.show();
			}

			// volley 网络请求
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://appsmobile.gamesdk.example/googleplay_change/index.jsp?", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// code and msg stay null when parsing throws, so a malformed body
							// falls to the final else branch.
							String code = null;
							String msg = null;
							try {
								code = JSONUtils.getString(response, "code");
								msg = JSONUtils.getString(response, "msg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (code != null && !code.equals("null")) {
								if (code.equals("1")) {
									// Recorded before the other fields are checked; getOrder reads
									// it later to choose the payment route.
									qb_code="1";
									// 获取数据
									String packageName_qb = JSONUtils.getString(response, "packageName");
									String url = JSONUtils.getString(response, "url");
									// This dialogContent is a local that shadows the field;
									// getDowload copies it into the field.
									String dialogContent = JSONUtils.unicodeToString(JSONUtils.getString(response, "dialogContent"));
									if (!JSONUtils.isEmpty(packageName_qb)
											&& !JSONUtils.isEmpty(url) && !JSONUtils.isEmpty(dialogContent)) {
										loadingDialog.dismiss();
										getDowload(packageName_qb, url, dialogContent);
									} else {
										ShowUI.Toast(PurchaseSelectActivity.this, msg);
										loadingDialog.dismiss();
									}
								} else if (code.equals("0")) {
									loadingDialog.dismiss();
									initRecord();
								} else {
									loadingDialog.dismiss();
									ShowUI.Toast(PurchaseSelectActivity.this, msg);
								}
							} else {
								loadingDialog.dismiss();
								ShowUI.Toast(PurchaseSelectActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and server errors are handed to VolleyErrorHelper with the
							// error text, and the dialog is dismissed; there is no retry here.
							VolleyErrorHelper
									.isNetworkConnectedandservice(PurchaseSelectActivity.this,
											error.toString());
							loadingDialog.dismiss();
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// downloadTag is the constant "2". As in every request in this activity, os
					// and language come from string resources looked up by name.
					Map<String, String> map = new HashMap<String, String>();
					map.put("downloadTag", "2");
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "language"));
					return map;
				}
			};
			// 加入请求队列
			mQueue.add(stringRequest);

		} else {
			// 关闭loading
			loadingDialog.dismiss();
		}
	}

	/**
	 * Stores content, url and package name for the later steps, then moves on to initRecord if
	 * that package is already installed. If it is not installed, the user must confirm a download
	 * first. Below API 23 the confirmation dialog opens at once. From API 23 on, storage
	 * permissions are requested with request code 0, and onRequestPermissionsResult opens the
	 * dialog when the first one is granted.
	 */
	@SuppressLint("NewApi")
	private void getDowload(String packageName_qb, String url, String content) {
		// 判断是否获取到信息
		if (!JSONUtils.isEmpty(packageName_qb) && !JSONUtils.isEmpty(url)
				&& !JSONUtils.isEmpty(content)) {
			dialogContent = content;// 是否更新弹窗内容
			url_lp = url;
			// Kept in the shared WelrizoUserMSG, so that initRecord and getOrder can send it as
			// packageNameA and getOrder can address that package.
			WelrizoUserMSG.packageName_qb = packageName_qb;
			boolean installed = checkPackage(packageName_qb);
			if (installed) {
				initRecord();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 检查该权限是否已经获取
					int i = ContextCompat.checkSelfPermission(PurchaseSelectActivity.this,
							Manifest.permission.READ_CONTACTS);
					// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
					if (i != PackageManager.PERMISSION_GRANTED) {
						// 如果权限没有获取，进行权限申请
						// 如果之前权限已经申请过，但是用户手动取消了。
						if (ActivityCompat.shouldShowRequestPermissionRationale(
								PurchaseSelectActivity.this,
								Manifest.permission.READ_CONTACTS)) {
							// When a rationale is due for READ_CONTACTS, the dialog opens without
							// a new storage permission request.
							try {
								POPQB(dialogContent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// 没有授权，进行申请
							ActivityCompat
									.requestPermissions(
											PurchaseSelectActivity.this,
											new String[] {
													Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.WRITE_EXTERNAL_STORAGE },
											0);
						}
					} else {
						// Even when READ_CONTACTS is already granted, storage permissions are
						// requested, and the dialog waits for the callback.
						ActivityCompat.requestPermissions(
								PurchaseSelectActivity.this,
								new String[] {
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								0);
					}
				} else {
					try {
						POPQB(dialogContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// 关闭loading
			loadingDialog.dismiss();
		}

	}

	/**
	 * 检查包是否存在
	 */
	public boolean checkPackage(String packageName) {
		// Null or empty names return false without a lookup. Otherwise getApplicationInfo is asked
		// with GET_UNINSTALLED_PACKAGES, and NameNotFoundException means false; for example ""
		// gives false and the app's own package gives true.
		boolean isInstalled = false;
		if (packageName != null && !"".equals(packageName)) {
			try {
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				isInstalled = false;
			}
		}

		return isInstalled;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only request code 0, the one getDowload uses, is handled here; other codes go to the
		// superclass.
		if (requestCode == 0) {
			// an empty result means the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					// 弹出窗询问是否开始下载
					POPQB(dialogContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	// 弹出窗
	private void POPQB(final String cont) throws Exception {
		// Builds a dialog from the channel_qb_pop layout with cont as its title text. OK dismisses
		// it, shows the loading dialog and starts dowload_apk; Cancel only dismisses it and the
		// flow stops there.
		final Dialog customDialog = new Dialog(PurchaseSelectActivity.this);
		// 加载自定义布局
		LayoutInflater inflater = getLayoutInflater();
		// 主布局
		View view = inflater.inflate(WelrizoGetView.getLayoutId(this,
				"channel_qb_pop"), null);
		TextView title = (TextView) view.findViewById(WelrizoGetView.getViewId(
				this, "title"));
		TextView view1 = (TextView) view.findViewById(WelrizoGetView.getViewId(
				this, "title_xml"));
		// 确认
		Button btn_ok = (Button) view.findViewById(WelrizoGetView.getViewId(
				this, "btn_ok"));
		// 取消
		Button btn_cancel = (Button) view.findViewById(WelrizoGetView.getViewId(
				this, "btn_cancel"));
		// 设置数据
		title.setText(cont);
		// 确认
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				loadingDialog.show();
				dowload_apk();
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		// 提示窗属性
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(view);
		// Because the dialog is not cancelable, the back key cannot close it and one of the two
		// buttons must be pressed.
		customDialog.setCancelable(false);
		customDialog.show();
	}

	/**
	 * Network I/O must not run on the main thread, so the download runs on a new thread; the try
	 * covers only creating and starting that thread, not failures inside downLoadFile.
	 */
	private void dowload_apk() {
		// 子线程中访问网络
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					downLoadFile(url_lp);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the worker thread and writes the body of httpUrl to lpqb.apk at the root of external
	 * storage, replacing any earlier file. It then sets filepb and posts MESSAGETYPE to operate so
	 * the main thread can open the file. An empty URL dismisses the loading dialog and returns
	 * null; otherwise the File is returned whether or not the download succeeded.
	 */
	protected File downLoadFile(String httpUrl) {
		// 判断是否获取到信息
		if (JSONUtils.isEmpty(httpUrl)) {
			// 关闭loading
			loadingDialog.dismiss();
			return null;
		} else {
			// 下载函数
			// 需要添加sd卡读写权限
			File tmpFile = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ File.separator);
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			final File file = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ File.separator + "lpqb.apk");
			try {
				URL url = new URL(httpUrl);
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 获取服务器端返回的资源（实际上是一个byte数组）
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);

					// Reads in 256-byte chunks. count never changes, so the loop ends only when
					// read returns 0 or less or the stream is null; for example, a 1000-byte body
					// takes reads of 256, 256, 256 and 232 bytes, and then a read of -1 ends it.
					byte[] buf = new byte[256];
					conn.connect();

					double count = 0;

					// Status 400 or above skips both the write loop and the message, so the
					// installer is not opened.
					if (conn.getResponseCode() >= 400) {
						Toast.makeText(PurchaseSelectActivity.this, "link error",
								Toast.LENGTH_SHORT).show();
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
						// filepb must be set before the message is sent, because the handler reads
						// it on the main thread.
						filepb = file;
						// 通知主线程下载完成
						Message msg_netData = new Message();
						msg_netData.what = MESSAGETYPE;
						operate.sendMessage(msg_netData);
					}
					// An IOException at any earlier step jumps past these closes to the catch,
					// which only prints it.
					conn.disconnect();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return file;
		}

	}

	public File filepb;

	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there, where the dialog and the installer intent can be used.
	 */
	private Handler operate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE:
				// 关闭loading
				loadingDialog.dismiss();
				ShowUI.Toast(PurchaseSelectActivity.this, "download successful");
				openFile(filepb);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks the system to view the file as an Android package archive, which opens the package
	 * installer; FLAG_ACTIVITY_NEW_TASK starts it in its own task, and any exception while
	 * starting is only printed.
	 */
	private void openFile(File file) {

		// 这里的intent是直接安装apk
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs sessionid, passport and RenvoTroMSG.itemCode, and posts the item to the product
	 * endpoint. On code "1000" it stores the store item code, amount and currency from the
	 * response, and when all three are present it continues into getOrder, which places the order.
	 */
	private void initRecord() {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(RenvoTroMSG.itemCode)) {
			loadingDialog.dismiss();
		} else {
			// 开始打开loading
			loadingDialog.show();

			// volley 网络请求
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://pay3.gamesdk.example/iapGc/getProductID.do?",
					new Response.Listener<String>() {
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
								if (code.equals("1000")) {
									loadingDialog.dismiss();
									itemCode = JSONUtils.getString(response, "itemCode");
									money = JSONUtils.getString(response, "amount");
									currency = JSONUtils.getString(response, "currency");
									if (!JSONUtils.isEmpty(itemCode)
											&& !JSONUtils.isEmpty(money)
											&& !JSONUtils.isEmpty(currency)) {
										getOrder(itemCode, money, currency);
									} else {
										// 关闭loading
										loadingDialog.dismiss();
									}
								}
							} else {
								// 关闭loading
								loadingDialog.dismiss();
								ShowUI.Toast(PurchaseSelectActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper
									.isNetworkConnectedandservice(PurchaseSelectActivity.this,
											error.toString());
							loadingDialog.dismiss();
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("itemCode", RenvoTroMSG.itemCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("packageNameA", WelrizoUserMSG.packageName_qb);
					map.put("os", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "language"));
					LogURL.v("02", "https://pay3.gamesdk.example/iapGc/getProductID.do?", map);
					return map;
				}
			};
			// 加入请求队列
			mQueue.add(stringRequest);
		}
	}

	/**
	 * Creates the order for itemCode, money and currency, sent with payTag "payGpointAndLpoint"
	 * and payGameLpoint "0". Code "9" returns welrizoOrderId, and if billing setup has not failed
	 * the purchase goes one of three ways. Stored purchase data and signature lead to a background
	 * clear plus googleplay_Pay; otherwise qb_code "1" sends the order to the other package;
	 * otherwise googleplay_Pay runs.
	 */
	private void getOrder(final String itemCode, final String money,
			final String currency) {
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
		} else {
			// 开始打开loading
			loadingDialog.show();

			// volley 网络请求
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://pay3.gamesdk.example/iapGc/initPayToGameGooglePay.do?",
					new Response.Listener<String>() {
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
								if (code.equals("9")) {
									// 获取数据
									loadingDialog.dismiss();
									try {
										welrizoOrderId = JSONUtils.getString(response,
												"welrizoOrderId");
										try {
											// This local shadows the field of the same name and
											// holds checkPlayServices' answer, which is the
											// field's value.
											Boolean istrue = checkPlayServices();

											if (istrue) {
												if (!JSONUtils
														.isEmpty(WelrizoUserMSG.purchaseData)
														&& !JSONUtils
																.isEmpty(WelrizoUserMSG.dataSignature)) {
													// clear calls the billing service synchronously, so
													// it runs on its own thread at the same time as the
													// purchase launch below.
													new Thread(new Runnable() {
														@Override
														public void run() {
															try {
																clear();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}).start();
													// 开始调用Goolgle支付流程
													googleplay_Pay();
												} else {
													if ("1".equals(qb_code)) {
														// The receiver must be registered before the other
														// package starts, so that its completion broadcast,
														// action <own package>.completed, reaches
														// mWalletReceiver.
														IntentFilter intentFilter = new IntentFilter();
														intentFilter.addAction(getPackageName()
																+ ".completed");
														registerReceiver(mWalletReceiver,
																intentFilter);
														// The intent action is the other package name plus
														// ".MyBroadcast", and the intent carries orderid,
														// packageName and itemCode. If no activity answers,
														// startActivity throws, and the outer catch prints
														// the exception.
														Intent intent = new Intent(
																WelrizoUserMSG.packageName_qb
																		+ ".MyBroadcast");
														intent.putExtra("orderid",
																welrizoOrderId);
														intent.putExtra("packageName",
																getPackageName());
														intent.putExtra("itemCode",
																itemCode);
														startActivity(intent);
													} else {
														googleplay_Pay();
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// 关闭loading
									loadingDialog.dismiss();
									ShowUI.Toast(PurchaseSelectActivity.this, msg);
								}
							} else {
								// 关闭loading
								loadingDialog.dismiss();
								ShowUI.Toast(PurchaseSelectActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper
									.isNetworkConnectedandservice(PurchaseSelectActivity.this,
											error.toString());
							loadingDialog.dismiss();
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Each order carries the passport and the routing fields; serverCode and
					// siteCode come from RenvoTroMSG.
					map.put("passport", WelrizoUserMSG.passport);
					map.put("itemCode", itemCode);
					map.put("money", money);
					map.put("currency", currency);
					map.put("payTag", "payGpointAndLpoint");
					map.put("payGameLpoint", "0");
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("packageNameA", WelrizoUserMSG.packageName_qb);
					map.put("os", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "language"));
					return map;
				}
			};
			// 加入请求队列
			mQueue.add(stringRequest);
		}

	}

	// The developer payload is not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Triggered by the PURCHASES_UPDATED receiver. mGotInventoryListener only logs a
			// successful query and calls complain on a failed one.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			complain("Error querying inventory. Another async operation in progress.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String code = null;
		String resoult = null;
		// Request code 111 is WelrizoPayActivity's result. If data is null, the exception is
		// caught and code stays null. Only code "1024" is forwarded, with the caller's resultCode
		// and resoult, and then the activity finishes.
		if (requestCode == 111) {
			try {
				code = data.getStringExtra("code");
				resoult = data.getStringExtra("resoult");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (code != null) {
				if ("1024".equals(code)) {
					Intent mIntent = new Intent();
					mIntent.putExtra("code", "1024");
					mIntent.putExtra("resoult", resoult);
					setResult(resultCode, mIntent);
					finish();
				}
			}
		}

		// finish does not return, so the result is still offered to mHelper below. mHelper handles
		// RC_REQUEST purchase results and returns false for the rest, which go to the superclass.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		try {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works like the cancel button unless stored purchase data exists; in that case the
		// data is resubmitted through emptyParam and the activity stays open. Returning false for
		// every key reports the event as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (WelrizoUserMSG.purchaseData != null
					&& !"".equals(WelrizoUserMSG.purchaseData)) {
				emptyParam();
			} else {
				// 关闭当前页
				Intent mIntent = new Intent();
				mIntent.putExtra("code", "1023");
				mIntent.putExtra("resoult", "error");
				setResult(111, mIntent);
				finish();
			}
		}
		return false;
	}

	/**
	 * Registered only in getOrder, for the action <own package>.completed. Both the purchaseData
	 * and dataSignature extras must be non-empty; they are then stored in WelrizoUserMSG and
	 * submitted through emptyParam, just like a Google Play purchase.
	 */
	BroadcastReceiver mWalletReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String purchaseData = null;
			String dataSignature = null;

			if ((getPackageName() + ".completed").equals(action)) {
				try {
					purchaseData = intent.getStringExtra("purchaseData");
					dataSignature = intent.getStringExtra("dataSignature");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (purchaseData != null && !"".equals(purchaseData)
						&& dataSignature != null && !"".equals(dataSignature)) {
					WelrizoUserMSG.purchaseData = purchaseData;
					WelrizoUserMSG.dataSignature = dataSignature;
					// 处理商品数据
					emptyParam();
				}
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Stores the purchase's original JSON and signature in WelrizoUserMSG before any network
		// call, so that if a later step fails they are still there for a resubmit from onClick,
		// onKeyDown or the error listeners.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// A failed purchase goes to complain, which consumes owned items through clear.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");
			WelrizoUserMSG.purchaseData = purchase.getOriginalJson();
			WelrizoUserMSG.dataSignature = purchase.getSignature();
			// 首先清空参数，如果成功再发起检查订单状态
			emptyParam();
		}
	};

	/**
	 * mBroadcastReceiver is set only after billing setup succeeds. mHelper is the shared billing
	 * helper, and the billing callbacks here return early while it is null.
	 */
	IabBroadcastReceiver mBroadcastReceiver;
	IabHelper mHelper;

	// Current amount of gas in tank, in units
	int mTank;

	// Maximum gas level, i.e. when the tank is full.
	static final int TANK_MAX = 4;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Asks the billing service, at API version 3, for owned "inapp" purchases and consumes each
	 * one by its purchaseToken. The signature list is read first, and if it has at least one entry
	 * it is replaced by the purchase data list; if it is empty, the loop below runs over that
	 * empty list and nothing is consumed. The method runs synchronously and may throw, so its
	 * callers catch exceptions.
	 */
	public void clear() throws Exception {
		Bundle ownedItems = mHelper.getService().getPurchases(3, getPackageName(), "inapp",
				null);

		if (ownedItems != null) {
			int response = ownedItems.getInt("RESPONSE_CODE", -100);

			ArrayList<String> ownedSkus = ownedItems
					.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (String p : ownedSkus) {
				ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			}

			for (String purchaseData : ownedSkus) {
				// Each entry is a purchase JSON string, and consumePurchase receives its
				// purchaseToken field; a missing field throws JSONException.
				JSONObject jo = new JSONObject(purchaseData);
				String productId = jo.getString("purchaseToken");
				mHelper.getService().consumePurchase(3, getPackageName(), productId);
			}

		}
	}

	/**
	 * 提交特定参数
	 */
	private void emptyParam() {
		// Posts RenvoTroMSG.param and the account fields to the parameter endpoint. Code "3" hands
		// the stored purchase data and signature to paySuccess, keeping the loading dialog up,
		// while other codes show msg. On a network error, stored purchase data leads to the same
		// post again; without it, the activity finishes with code "1023".
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
			loadingDialog.dismiss();
		} else {
			// 开始打开loading
			loadingDialog.show();

			// volley 网络请求
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://pay3.gamesdk.example/GameParam/saveParams.do",
					new Response.Listener<String>() {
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
								if (code.equals("3")) {
									// 接下来处理商品
									paySuccess(WelrizoUserMSG.purchaseData,
											WelrizoUserMSG.dataSignature);
								} else {
									// 关闭loading
									loadingDialog.dismiss();
									ShowUI.Toast(PurchaseSelectActivity.this, msg);
								}
							} else {
								// 关闭loading
								loadingDialog.dismiss();
								ShowUI.Toast(PurchaseSelectActivity.this, msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper
									.isNetworkConnectedandservice(PurchaseSelectActivity.this,
											error.toString());
							loadingDialog.dismiss();
							// While purchaseData is non-empty, each failure posts again at once,
							// so with no network this keeps resubmitting until a response arrives.
							if (WelrizoUserMSG.purchaseData != null
									&& !"".equals(WelrizoUserMSG.purchaseData)) {

								emptyParam();
							} else {
								// 关闭当前页
								Intent mIntent = new Intent();
								mIntent.putExtra("code", "1023");
								mIntent.putExtra("resoult", "error");
								setResult(111, mIntent);
								finish();
							}
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					map.put("param", RenvoTroMSG.param);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "language"));
					map.put("siteCode", RenvoTroMSG.siteCode);
					map.put("serverCode", RenvoTroMSG.serverCode);
					map.put("tag", "mobile");
					return map;
				}
			};
			// 加入请求队列
			mQueue.add(stringRequest);
		}

	}

	/**
	 * 交易完成接口
	 */
	private void paySuccess(final String purchaseData, final String dataSignature) {

		// Sends the purchase data and signature to the server. Code "1" clears the saved payment
		// message and the stored purchase, reports the response, consumes owned items with clear
		// and finishes with code "1024" and the full response. Any other answer finishes with
		// "1023" and the response.
		if (JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
				|| JSONUtils.isEmpty(WelrizoUserMSG.passport)
				|| JSONUtils.isEmpty(purchaseData) || JSONUtils.isEmpty(dataSignature)) {
			// 关闭loading
			loadingDialog.dismiss();
		} else {
			// 开始打开loading
			loadingDialog.show();
			// volley 网络请求
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://pay3.gamesdk.example/iapGc/googlePayFeedBack.do?", new Response.Listener<String>() {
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
								if (code.equals("1")) {
									try {
										// 清除eitdtext保存信息
										SharedPreferencesUtil
												.clearPayMSG(PurchaseSelectActivity.this);
										// The stored purchase is emptied before finishing, so
										// later taps or the back key no longer resubmit it.
										WelrizoUserMSG.purchaseData = "";
										WelrizoUserMSG.dataSignature = "";

										paySentToAppsflyer.dealObjAndsentBack_zhichu(
												PurchaseSelectActivity.this, response);
										// A failure in any step of this block is only printed, and
										// the success result below is still returned.
										clear();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// 关闭loading
									loadingDialog.dismiss();
									ShowUI.Toast(PurchaseSelectActivity.this, msg);
									// 关闭当前页
									Intent mIntent = new Intent();
									mIntent.putExtra("code", "1024");
									mIntent.putExtra("resoult", response);
									setResult(111, mIntent);
									finish();

								} else {
									// 关闭loading
									loadingDialog.dismiss();
									ShowUI.Toast(PurchaseSelectActivity.this, msg);

									// 关闭当前页
									Intent mIntent = new Intent();
									mIntent.putExtra("code", "1023");
									mIntent.putExtra("resoult", response);
									setResult(111, mIntent);
									finish();
								}
							} else {
								// 关闭loading
								loadingDialog.dismiss();
								ShowUI.Toast(PurchaseSelectActivity.this, msg);

								// 关闭当前页
								Intent mIntent = new Intent();
								mIntent.putExtra("code", "1023");
								mIntent.putExtra("resoult", response);
								setResult(111, mIntent);
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorHelper
									.isNetworkConnectedandservice(PurchaseSelectActivity.this,
											error.toString());
							loadingDialog.dismiss();
							if (WelrizoUserMSG.purchaseData != null
									&& !"".equals(WelrizoUserMSG.purchaseData)) {

								emptyParam();
							} else {
								// 关闭当前页
								Intent mIntent = new Intent();
								mIntent.putExtra("code", "1023");
								mIntent.putExtra("resoult", "error");
								setResult(111, mIntent);
								finish();
							}
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("passport", WelrizoUserMSG.passport);
					map.put("purchaseData", purchaseData);
					map.put("dataSignature", dataSignature);
					map.put("gameCode", RenvoTroMSG.gameCode);
					map.put("packageName", getPackageName());
					map.put("os", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "os"));
					map.put("language", WelrizoGetView.findStringByName(
							PurchaseSelectActivity.this, "language"));
					return map;
				}
			};
			// 加入请求队列
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(stringRequest);
		}
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success mTank rises by one and stops at TANK_MAX, so 2 becomes 3 and 4 stays 4. alert
		// shows no message and only runs clear; a failure goes to complain.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				mTank = mTank == TANK_MAX ? TANK_MAX : mTank + 1;
				alert("You filled 1/4 tank. Your tank is now " + String.valueOf(mTank)
						+ "/4 full!");
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

}
