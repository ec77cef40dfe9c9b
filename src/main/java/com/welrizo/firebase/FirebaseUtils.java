/*
 * Saves a push refresh token in the private "firebase" preferences and posts it for a passport to
 * a push registration endpoint, at most once every 30 minutes. sendRefreshTokenToServer reads the
 * last send time and token through getLastSendRefreshTokenTime, queues a Volley POST on the shared
 * queue, and records the current time through setLastSendRefreshTokenTime only when the response
 * code is "1". When reading, the global "refreshToken" key written by saveRefreshTokenToLocal wins
 * over the per-passport "token" key.
 */
package com.welrizo.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrizo.entity.KeyValuePair;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.WelrizoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseUtils {

	static final String TAG = FirebaseUtils.class.getSimpleName();

	/**
	 * 保存本地refreshToken
	 * @param context
	 * @param refreshToken
	 */
	public static void saveRefreshTokenToLocal(Context context, String refreshToken) {
		if (null == context || TextUtils.isEmpty(refreshToken)) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("firebase",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("refreshToken", refreshToken);
		// commit writes synchronously, so a send started right after this call already reads the
		// new token.
		editor.commit();
		Log.v(TAG, "第一次保存 refreshToken");
	}

	/**
	 * 获取上次发送到服务器的时间和token
	 * @param context
	 * @param passport
	 * @return
	 */
	private static KeyValuePair getLastSendRefreshTokenTime(Context context, String passport) {
		KeyValuePair kv = null;
		if (null != context && !TextUtils.isEmpty(passport)) {
			SharedPreferences sp = context.getSharedPreferences("firebase", Context.MODE_PRIVATE);
			// A stored time of 0 means nothing was sent yet for this passport, which the send
			// check treats as due at once.
			long lastTime = sp.getLong("lastTime" + passport, 0);
			kv = new KeyValuePair();
			kv.setLongKey(lastTime);
			String refreshToken = sp.getString("refreshToken", null);
			// Falls back to the token last sent for this passport when no global token was saved.
			if (null == refreshToken) {
				refreshToken = sp.getString("token" + passport, null);
			}
			kv.setValue(refreshToken);
		}
		return kv;
	}

	/**
	 * 设置上次发送到服务器的时间和token
	 * @param context
	 * @param passport
	 * @param kv
	 */
	private static void setLastSendRefreshTokenTime(Context context, String passport,
			KeyValuePair kv) {
		if (null == context || TextUtils.isEmpty(passport) || null == kv) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("firebase",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("lastTime" + passport, kv.getLongKey());
		editor.putString("token" + passport, kv.getValue());
		editor.commit();
	}

	/**
	 * 发送给服务器，两次发送至少间隔30分钟
	 * @param context
	 * @param passport
	 * @param gameCode
	 * @param os
	 * @param packageName
	 */
	public static void sendRefreshTokenToServer(final Context context, final String passport,
			final String gameCode, final String os, final String packageName) {
		if (null == context || TextUtils.isEmpty(passport) || TextUtils.isEmpty(gameCode)
				|| TextUtils.isEmpty(os) || null == WelrizoApplication.sQueue) {
			return;
		}
		final KeyValuePair kv = getLastSendRefreshTokenTime(context, passport);
		// kv cannot be null here because context and passport were checked above. Example: a send
		// 10 minutes ago gives 600000 ms, below 1800000 ms, so the call returns; a missing token
		// also skips the request.
		if (null == kv || (kv != null && kv.getLongKey() != 0l
				&& (System.currentTimeMillis() - kv.getLongKey()) < 1000 * 60 * 30)
				|| TextUtils.isEmpty(kv.getValue())) {
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://push.sdk-service.example/login/userInstallGame.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						try {
							JSONObject jobj = new JSONObject(response);
							String code = JSONUtils.getString(jobj, "code");
							if ("1".equals(code)) {
								// Only a code of "1" moves the time forward; other codes, parse
								// errors and network errors keep the old time, so the next call
								// sends again.
								kv.setLongKey(System.currentTimeMillis());
								setLastSendRefreshTokenTime(context, passport, kv);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("passport", passport);
				map.put("gameCode", gameCode);
				// Sends the token read before queuing, not a value saved after this request was
				// built.
				map.put("authorization", kv.getValue());
				map.put("packageName", packageName);
				map.put("os", os);
				return map;
			};
		};
		// 4000 ms timeout and zero retries, so a failed request is not resent by Volley.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
		WelrizoApplication.sQueue.add(stringRequest);
	}
}
