/*
 * Static helpers for an Android app: dp/px conversion and screen-based size scaling, queries about
 * installed packages and the app's own version and signing certificate, device identifiers, and
 * network state sorted into labels such as WIFI, 2G, 3G or 4G. Each helper reads only from the
 * arguments it is given or from Build, and keeps no state between calls. Three helpers do more
 * than return a value: isNetAvailable and installApkFile may show a toast, and ping runs a shell
 * command on a background AsyncTask and reports back to its listener on the main thread.
 */
package com.jalneza.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.welrizo.view.WelrizoGetView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 一些系统工具类的方法
 * 
 */
public class SystemTool {
	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the display density and adds 0.5 so the int cast rounds positive values to
		// the nearest pixel; with density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, returned as 21.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dip
	 */
	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding: 45 px at density 2.0 gives 22.5 + 0.5 = 23.0,
		// returned as 23 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int adjustFontSize(Context contect) {
		int screenWidth;
		int screenHeight;
		WindowManager wm = (WindowManager) contect
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth(); // 手机屏幕的宽度
		screenHeight = wm.getDefaultDisplay().getHeight(); // 手机屏幕的高度

		// Keeps the longer side in screenHeight so the result is the same in portrait and
		// landscape.
		if (screenWidth > screenHeight) {
			screenHeight = screenWidth;
		}

		// Scales by 5 units per 480 px of the longer side, with a floor of 15: a 1920 px side
		// gives 5 * 1920 / 480 = 20, while an 800 px side gives 8, which is raised to 15.
		int rate = (int) (5.0f * screenHeight / 480);
		if (rate < 15) {
			rate = 15;
		}
		return rate;
	}

	public static int getNavTitle(Context contect) {
		int screenWidth;
		int screenHeight;
		WindowManager wm = (WindowManager) contect
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth(); // 手机屏幕的宽度
		screenHeight = wm.getDefaultDisplay().getHeight(); // 手机屏幕的高度

		// Uses the same longer-side rule as adjustFontSize.
		if (screenWidth > screenHeight) {
			screenHeight = screenWidth;
		}

		// Adds 5 to the adjustFontSize value before applying the same floor of 15: a 1920 px side
		// gives 20 + 5 = 25, but an 800 px side gives 8 + 5 = 13, which is raised to 15. Both
		// methods can therefore return 15 on small screens.
		int rate = (int) (5.0f * screenHeight / 480) + 5;
		if (rate < 15) {
			rate = 15;
		}
		return rate;
	}

	/**
	 * 获取所有已安装的非系统应用包名，以逗号分隔
	 */
	public static String getAllPackageName(Context contect) {
		// Returns null for a null context and an empty string when every installed package is a
		// system app. Otherwise each name is followed by a comma, so a result such as "a.b,c.d,"
		// keeps a trailing comma that callers must allow for.
		if (contect != null) {
			List<PackageInfo> list = contect.getPackageManager()
					.getInstalledPackages(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				PackageInfo packageInfo = list.get(i);
				// 过滤系统应用
				if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0) {
					sb.append(packageInfo.packageName).append(",");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @return true:网络可用 ，false:网络不可用
	 */
	public static boolean checkNetState(Activity activity) {
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network; otherwise it returns that network's
		// isAvailable result, which is a weaker test than isConnected.
		if (connectivity.getActiveNetworkInfo() != null) {
			netstate = connectivity.getActiveNetworkInfo().isAvailable();
		}
		return netstate;
	}

	/**
	 * 是否是.apk结尾
	 */
	public static boolean isApkFile(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Lowercasing makes the suffix test case-insensitive, so "Game.APK" is accepted.
		// "game.apk?x=1" is rejected because text follows the suffix.
		url = url.toLowerCase();
		return url.endsWith(".apk");
	}

	/**
	 * 检查packagename是否已安装
	 */
	public static boolean checkPackage(Context context, String packagename) {
		if (TextUtils.isEmpty(packagename) || context == null) {
			return false;
		}
		try {
			// Only NameNotFoundException, thrown for an unknown package, is mapped to false. The
			// flag also lets the lookup match packages that were uninstalled with their data kept.
			context.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * 检查网络是否可用(提示网络不可用)
	 * 
	 * @return true:网络可用 ，false:网络不可用
	 */
	public static boolean isNetAvailable(Activity activity) {
		// Runs the same test as checkNetState but accepts a null activity. Whenever the result is
		// false for a non-null activity, it shows the toast_net_unavailable string, whose id is
		// looked up by name at runtime.
		if (activity == null) {
			return false;
		} else {
			ConnectivityManager connectivity = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isAvailable = false;
			if (connectivity.getActiveNetworkInfo() != null) {
				isAvailable = connectivity.getActiveNetworkInfo()
						.isAvailable();
			}
			if (!isAvailable) {
				ToastEx.showRes(activity,
						WelrizoGetView.findStringIdByName(activity,
								"toast_net_unavailable"));
			}
			return isAvailable;
		}
	}

	/**
	 * android 系统版本号 如 4.2.2 6.0.1 8.0.9
	 */
	public static String getOperaVesion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		if (context == null) {
			return null;
		}
		// Any exception while reading the package info gives null, not just a missing package.
		PackageManager pm = null;
		String version = null;
		try {
			pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e)

		{
			version = null;
		}
		return version;
	}

	/**
	 * Returns 0 both for a null context and when reading the package info fails, so a result of 0
	 * cannot be told apart from a real version code of 0.
	 */
	public static int getAppVersionCode(Context context) {
		if (context == null) {
			return 0;
		}
		PackageManager pm = null;
		int versionCode = 0;
		try {
			pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				versionCode = pi.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前网络类型，如 WIFI、2G、3G、4G，其他移动网络返回子类型名
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static String getNetWordType(Context context) {
		// A null context, no active network, or an active network that is neither Wi-Fi nor mobile
		// all give null.
		if (context == null) {
			return null;
		}
		String netType = null;
		// 获取网络连接管理器
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 得到当前网络状态信息
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = info.getSubtype();
				switch (subType) {
				case TelephonyManager.NETWORK_TYPE_LTE: // 4G
					netType = "4G";

					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					netType = "2G";
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					netType = "3G";
					break;
				default:
					// Subtypes not listed above fall back on the subtype name. TD-SCDMA, WCDMA and
					// CDMA2000, in any letter case, become "3G"; any other name is returned
					// exactly as the system reports it.
					if ("TD-SCDMA".equalsIgnoreCase(info.getSubtypeName())
							|| "WCDMA".equalsIgnoreCase(info.getSubtypeName())
							|| "CDMA2000".equalsIgnoreCase(info.getSubtypeName())) {
						netType = "3G";
					} else {
						netType = info.getSubtypeName();
					}

					break;
				}
			}
		}

		return netType;
	}

	/**
	 * 手机串号
	 */
	@SuppressLint("NewApi")
	public static String getImeiNum(Context context) {
		if (context == null) {
			return null;
		}
		// Any exception, such as the SecurityException thrown when the phone-state permission is
		// missing, is printed and null is returned.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取设备序列号
	 */
	@SuppressLint("NewApi")
	public static String getSerialNum() {
		return android.os.Build.SERIAL;
	}

	/**
	 * 获取型号名
	 */
	public static String getProductModel() {

		return android.os.Build.MODEL;

	}

	/**
	 * 手机信息 串号|型号|系统版本|网络类型
	 */
	@SuppressLint("NewApi")
	public static String getPhoneInfo(Context context) {
		if (context == null)
			return null;
		// String.valueOf turns a null IMEI into the text "null", and a null network type is also
		// appended as "null". With no IMEI, model M, release 9 and Wi-Fi, the result is
		// "null|M|9|WIFI".
		StringBuilder sb = new StringBuilder(String.valueOf(getImeiNum(context)));
		sb.append("|").append(Build.MODEL).append("|")
				.append(Build.VERSION.RELEASE).append("|")
				.append(getNetWordType(context));
		return sb.toString();
	}

	/**
	 * 获取android_id
	 */
	@SuppressLint("NewApi")
	public static String getAndroid_id(Activity activity) {
		// There is no null check here, so activity must be non-null.
		String ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return ANDROID_ID;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 非移动网络时为网络类型名；移动网络无代理时为 2G、3G、4G 或 5(未知)；其余情况为 null
	 */
	public static String getNetType(Context context) {
		String mNetWorkType = null;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Unlike getNetWordType, this requires the active network to be connected, not just
		// present.
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			// The type name is compared ignoring case. A non-mobile network returns its type name
			// unchanged, for example "WIFI".
			if (type.equalsIgnoreCase("mobile")) {
				String proxyHost = Proxy.getDefaultHost();

				// A mobile network with a default proxy host gives null; without one, the label
				// comes from isFastMobileNetwork.
				mNetWorkType = TextUtils.isEmpty(proxyHost) ? isFastMobileNetwork(context)
						: null;
			} else {
				mNetWorkType = type;
			}
		}
		return mNetWorkType;
	}

	private static String isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the radio type from TelephonyManager rather than from the NetworkInfo subtype that
		// getNetWordType uses, and maps it differently: 1xRTT and any unlisted type give "5" and
		// never a subtype name.
		int networkType = telephonyManager.getNetworkType();
		String mobileNetType = "5";// 未知
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			mobileNetType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			mobileNetType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			mobileNetType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			mobileNetType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			mobileNetType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			mobileNetType = "4G";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			mobileNetType = "3G";
			break;
		default:
			mobileNetType = "5";// 没有网络或未知
		}
		return mobileNetType;

	}

	/**
	 * 安装应用
	 */
	public static void installApkFile(Context context, File appFile) {
		if (context == null || appFile == null) {
			return;
		}
		// A missing file shows the file_not_exist_and_cannot_install toast and returns without
		// starting anything.
		if (!appFile.exists()) {
			ToastEx.showRes(context, WelrizoGetView.findStringIdByName(context,
					"file_not_exist_and_cannot_install"));
			return;
		}
		Intent localIntent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
		// as an application or service context.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction("android.intent.action.VIEW");
		// The package-archive MIME type sends the file to the system's package installer.
		localIntent.setDataAndType(Uri.fromFile(appFile),
				"application/vnd.android.package-archive");
		context.startActivity(localIntent);
	}

	/**
	 * 字符串比较，两者都不为空且相等时返回 true
	 */
	public static boolean equalsIgnoreEmpty(String str1, String str2) {
		// If either argument is null or empty the result is false, so two empty strings do not
		// count as equal. Otherwise the comparison is case-sensitive.
		if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
			return false;
		}
		return str1.equals(str2);
	}

	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Checks only the active network's type, not whether that Wi-Fi network is connected.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 判断 当前app 是否在前台
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runnings = am.getRunningAppProcesses();
		// A process counts as this app only when its name equals the package name exactly, so a
		// process whose name adds a suffix is not matched. Both FOREGROUND and VISIBLE importance
		// count as in front.
		for (ActivityManager.RunningAppProcessInfo running : runnings) {
			// 先判断是不是我应用的进程
			if (running.processName.equals(context.getPackageName())) {
				return running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
			}
		}
		// 未找到本应用进程时视为在前台
		return true;
	}

	/**
	 * Callback for ping. finish is called on the main thread from onPostExecute; msg holds the
	 * joined command output when the command completes, or the exception message when it fails.
	 */
	public interface OnPingFinishListener {
		/**
		 * 当ping结束时候调用
		 * 
		 * @param isSuccess
		 *            true表示ping成功，false表示ping失败
		 * @param msg
		 *            ping的输出或异常信息
		 */
		public void finish(boolean isSuccess, String msg);
	}

	/**
	 * 对指定的ip进行ping，timeOutSec 时间后停止ping，结果通过 listener 返回
	 * 
	 * @param pingCount
	 *            ping的次数
	 * @param timeOutSec
	 *            超时时间(秒)
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void ping(final int pingCount, final int timeOutSec,
			final String ip, final OnPingFinishListener listener) {
		// isSuccess and receiveMsg are written in doInBackground and read in onPostExecute, which
		// AsyncTask runs afterwards on the main thread.
		AsyncTask<String, Object, Object> task = new AsyncTask<String, Object, Object>() {
			boolean isSuccess = false;
			String receiveMsg = null;

			@SuppressLint("NewApi")
			@Override
			protected Object doInBackground(String... params) {
				try {
					String cmd = "ping -c " + pingCount + " -w " + timeOutSec
							+ " " + ip;
					Process p = Runtime.getRuntime().exec(cmd);
					BufferedReader successReader = new BufferedReader(
							new InputStreamReader(p.getInputStream()));
					StringBuilder sbSuccessReport = new StringBuilder();
					String line;
					// Standard output is read to the end before waitFor, so the process cannot
					// stall on a full pipe. The lines are joined without separators.
					while ((line = successReader.readLine()) != null) {
						sbSuccessReport.append(line);
					}
					// Exit code 0 means success and any other code means failure; the collected
					// output is passed on in both cases.
					int pRlt = p.waitFor();
					isSuccess = (pRlt == 0);
					receiveMsg = sbSuccessReport.toString();
				} catch (IOException e) {
					e.printStackTrace();
					isSuccess = false;
					receiveMsg = e.getMessage();
				} catch (InterruptedException e) {
					e.printStackTrace();
					isSuccess = false;
					receiveMsg = e.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.finish(isSuccess, receiveMsg);
				}
			}
		};
		// doInBackground ignores the string argument and takes all its inputs from the captured
		// final parameters.
		task.execute("");
	}

	/**
	 * 获取应用签名的 SHA 摘要(Base64 编码)
	 */
	@SuppressLint("NewApi")
	public static String getHashKey(Context context) {
		if (context == null)
			return null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 64);
			// Only the first signature is hashed; an empty array gives null.
			Signature[] signatures = info.signatures;
			if (signatures.length == 0)
				return null;
			byte[] byteArray = signatures[0].toByteArray();
			// The name "SHA" selects SHA-1 in the standard Java providers, so the digest is 20
			// bytes before Base64 encoding.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(byteArray);
			String encodeToString = Base64.encodeToString(md.digest(), 0);
			// The encoded hash is also logged at error level.
			Log.e("HashKey", encodeToString);
			return encodeToString;
		} catch (PackageManager.NameNotFoundException e) {
			// Both failures are logged and then fall through to return null.
			Log.e("KeyHash:", "wrong1");
		} catch (NoSuchAlgorithmException e) {
			Log.e("KeyHash:", "wrong2");
		}
		return null;
	}
}
