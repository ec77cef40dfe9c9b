/*
 * Stores small records in Android SharedPreferences, each group in its own private file: a
 * four-field login record parsed from a JSON string, a ten-field order record copied from static
 * SDK state, and generic typed key/value pairs in FILE_NAME. The login and order records are
 * written with commit and read back as one comma-joined string, or as null when any field is
 * empty. Generic values go through put and get. put picks the typed setter from the value's
 * runtime class and writes through SharedPreferencesCompat, and get picks the typed getter from
 * the runtime class of the default.
 */
package com.welrizo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.view.WelrizoGetView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesUtil {

	// 存储数据的文件名
	public static final String FILE_NAME = "welrizo_share_data";

	/**
	 * 保存登录信息
	 * @param context
	 * @param jsonstr
	 */
	public static Boolean savePlayLoginMSG(Context context,String jsonstr) {
		// Starts false and becomes true only after commit returns, so any exception while parsing
		// or writing yields false; the boolean that commit itself returns is not consulted.
		Boolean isSuccess = false;
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("welrizo_playlogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			String id = JSONUtils.getString(jsonstr, "id");
			String siteCode = JSONUtils.getString(jsonstr, "siteCode");
			String t = JSONUtils.getString(jsonstr, "t");
			String ps = JSONUtils.getString(jsonstr, "ps");
			editor.putString("id", id);
			editor.putString("siteCode", siteCode);
			editor.putString("t", t);
			editor.putString("ps", ps);
			// commit blocks until the values are written to disk, unlike the apply path used by
			// put.
			editor.commit();
			isSuccess = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 读取登录信息
	 * @param context
	 * @return
	 */
	public static String getPlayLoginMSG(Context context) {
		String playMsg = null;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("welrizo_playlogin", Context.MODE_PRIVATE);
			String id = sharedPreferences.getString("id", "");
			String siteCode = sharedPreferences.getString("siteCode", "");
			String t = sharedPreferences.getString("t", "");
			String ps = sharedPreferences.getString("ps", "");
			// All four keys must be non-empty; a missing key reads as "" through the default, so a
			// partial or never-saved record returns null rather than a string with blank slots.
			if( id == null || "".equals(id) || siteCode == null || "".equals(siteCode) || t == null || "".equals(t) || ps == null || "".equals(ps) ){
				return playMsg;
			}
			// Fixed order id, siteCode, t, ps; for example stored values "7", "S1", "a", "b" give
			// "7,S1,a,b".
			playMsg = id
					+ "," + siteCode
					+ "," + t
					+ "," + ps;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return playMsg;
	}


	/**
	 * 保存数据的方法，我们需要拿到保存数据的具体类型， 然后根据类型调用不同的保存方法
	 *
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Integer, Boolean, Float and Long keep their native type; anything else is stored as its
		// toString text, so a Double 2.5 becomes "2.5" and can later be read only with a String
		// default.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 获取保存的数据，根据默认值的到保存的数据的具体类型，然后调用相对于的方法获取值
	 *
	 * @param context
	 * @param key
	 * @param defaultObject
	 * @return
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = null;
		Object result = null;
		try {
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// The default's runtime class chooses the getter, so it must match the stored type: after
		// put(ctx, "k", 5), get(ctx, "k", 0) returns 5, whereas get(ctx, "k", "0") throws
		// ClassCastException from SharedPreferences, outside the try block.
		if (defaultObject instanceof String) {
			result = sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			result = sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			result = sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			result = sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			result = sp.getLong(key, (Long) defaultObject);
		}

		// Null when getSharedPreferences threw, or when the default is null or of any other class,
		// such as Double.
		return result;
	}

	/**
	 * 保存订单消息
	 *
	 * @param context
	 */
	public static void savePayMSG(Context context) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("welrizo_savePlayMSG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// Snapshots the current static values of WelrizoUserMSG and RenvoTroMSG, so those must
			// be set before this call; later changes to them are not stored until it runs again.
			editor.putString("passport", WelrizoUserMSG.passport);
			editor.putString("purchaseData", WelrizoUserMSG.purchaseData);
			editor.putString("dataSignature", WelrizoUserMSG.dataSignature);
			editor.putString("gameCode", RenvoTroMSG.gameCode);
			editor.putString("packageName", context.getPackageName());
			editor.putString("os", WelrizoGetView.findStringByName(context,"os"));
			editor.putString("language", WelrizoGetView.findStringByName(context,"language"));
			editor.putString("param", RenvoTroMSG.param);
			editor.putString("siteCode", RenvoTroMSG.siteCode);
			editor.putString("serverCode", RenvoTroMSG.serverCode);
			editor.commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除订单消息
	 *
	 * @param context
	 */
	public static void clearPayMSG(Context context) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("welrizo_savePlayMSG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// Every key is overwritten with "" rather than removed, which is enough for getPlayMSG
			// to return null afterwards.
			editor.putString("passport", "");
			editor.putString("purchaseData", "");
			editor.putString("dataSignature", "");
			editor.putString("gameCode","");
			editor.putString("packageName", "");
			editor.putString("os","");
			editor.putString("language", "");
			editor.putString("param", "");
			editor.putString("siteCode", "");
			editor.putString("serverCode", "");
			editor.commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取订单消息
	 *
	 * @param context
	 * @return
	 */
	public static String getPlayMSG(Context context) {
		String playMsg = null;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("welrizo_savePlayMSG", Context.MODE_PRIVATE);
			String passport = sharedPreferences.getString("passport", "");
			String purchaseData = sharedPreferences.getString("purchaseData", "");
			String dataSignature = sharedPreferences.getString("dataSignature", "");
			String gameCode = sharedPreferences.getString("gameCode", "");
			String packageName = sharedPreferences.getString("packageName", "");
			String os = sharedPreferences.getString("os","");
			String language = sharedPreferences.getString("language", "");
			String param = sharedPreferences.getString("param", "");
			String siteCode = sharedPreferences.getString("siteCode", "");
			String serverCode = sharedPreferences.getString("serverCode", "");
			// One empty field discards the whole record: the result stays null unless
			// JSONUtils.isEmpty is false for all ten values.
			if( JSONUtils.isEmpty(passport) || JSONUtils.isEmpty(purchaseData) || JSONUtils.isEmpty(dataSignature) || 
					JSONUtils.isEmpty(gameCode) || JSONUtils.isEmpty(packageName) || JSONUtils.isEmpty(os) || 
					JSONUtils.isEmpty(language) || JSONUtils.isEmpty(param) || JSONUtils.isEmpty(siteCode) || 
					JSONUtils.isEmpty(serverCode)
			){
				return playMsg;
			}
			// Ten values in a fixed order, passport first and serverCode last; only the position
			// of each value in this order identifies it.
			playMsg = passport
					+ "," + purchaseData
					+ "," + dataSignature
					+ "," + gameCode
					+ "," + packageName
					+ "," + os
					+ "," + language
					+ "," + param
					+ "," + siteCode
					+ "," + serverCode;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return playMsg;
	}

	/**
	 * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
	 */
	private static class SharedPreferencesCompat {
		/**
		 * Looked up once, when the nested class is first used; null means SharedPreferences.Editor
		 * exposes no public apply method.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		/**
		 * 反射查找apply的方法
		 *
		 * @return
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod() {
			try {
				Class clz = SharedPreferences.Editor.class;
				// getMethod finds only public methods, including inherited ones.
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}

			return null;
		}

		/**
		 * 如果找到则使用apply执行，否则使用commit
		 *
		 * @param editor
		 */
		public static void apply(SharedPreferences.Editor editor) {
			// Any reflection failure is swallowed and falls through to commit, so a failed invoke
			// still gets the edit written synchronously.
			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}
}
