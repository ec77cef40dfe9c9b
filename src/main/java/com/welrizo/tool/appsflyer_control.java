/*
 * Wraps AppsFlyer SDK calls in static and instance helpers, most of which catch and print any
 * exception. callAppsFlyerOncreat runs the startup order: silence SDK logging, set the key read
 * from the string named appfly_key and send tracking, set the currency to TWD, disable device
 * tracking, then send tracking again. setRoleInfo reports a user's role details as one named
 * event.
 */
package com.welrizo.tool;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.welrizo.view.WelrizoGetView;

import java.util.HashMap;
import java.util.Map;

public class appsflyer_control
{

	public static void setupMethod(Context con)
	{
		try
		{
			// The key is set before sendTracking so that the tracking call goes out under this
			// app's key.
			AppsFlyerLib.setAppsFlyerKey(WelrizoGetView.findStringByName(con, "appfly_key"));
			AppsFlyerLib.sendTracking(con);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setCurrencyCode(String CC)
	{
		try
		{
			AppsFlyerLib.setCurrencyCode(CC);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setCurrencyCode()
	{
		try
		{
			AppsFlyerLib.setCurrencyCode("TWD");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setUseHTTPFalbackFalse()
	{
		try
		{
			AppsFlyerLib.setUseHTTPFalback(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void myOnCreat(Context con)
	{
		try
		{
			AppsFlyerLib.sendTracking(con);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void fbset()
	{
		try
		{
			AppsFlyerLib.setDeviceTrackingDisabled(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sentEvent(Context con, String title, String value)
	{
		try
		{
			AppsFlyerLib.sendTrackingWithEvent(con, title, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void callAppsFlyerOncreat(Context con)
	{
		// setupMethod already sends tracking, so myOnCreat sends it a second time, after the
		// currency and device-tracking settings.
		setLogShowDisableBeTrue();
		setupMethod(con);
		setCurrencyCode();
		fbset();
		myOnCreat(con);
	}

	/**
	 * 这个关闭或打开Log显示 不影响sdk真实运行
	 */
	public void setLogShowDisableBeTrue()
	{
		AppsFlyerProperties.getInstance().disableLogOutput(true);
	}

	/**
	 * Unlike most helpers here, this one catches nothing, so SDK failures reach the caller.
	 */
	public static void setRoleInfo(Context con, String user_id, String role_id, String server_code, String gslevel)
	{
		// Arguments are stored as given, nulls included.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("passport", user_id);
		eventValue.put("roleid", role_id);
		eventValue.put("serverCode", server_code);
		eventValue.put("glevel", gslevel);
		AppsFlyerLib.trackEvent(con, "Xuanfukuang_lk", eventValue);
	}

}
