/*
 * Reports payments, role creation, level-ups, login and button taps, Google Play purchase data and
 * loading milestones to AppsFlyer, mirroring some of them to Facebook through facebookAddsPart.
 * Role, server and passport values come from static fields of WelrizoUserMSG and RenvoTroMSG, so
 * those must be filled in before the matching call, otherwise whatever they hold at that moment is
 * sent. JSON payment replies are parsed by the two dealObj methods and handed to sentBack. Each
 * method catches and prints its exceptions instead of passing them to the caller.
 */
package com.welrizo.tool;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.view.WelrizoGetView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class paySentToAppsflyer
{

	public static void sentBack(Context con, String passport, String order_id, String lpoint)
	{
		try
		{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("Lpoint", lpoint);
			eventValue.put("userID", passport);
			eventValue.put("orderID", order_id);
			eventValue.put("roleID", WelrizoUserMSG.roleid);
			eventValue.put("roleName", WelrizoUserMSG.roleName);
			eventValue.put("serverCode", RenvoTroMSG.serverCode);
			AppsFlyerLib.trackEvent(con, "paymentMap", eventValue);
			AppsFlyerLib.sendTrackingWithEvent(con, "payment", lpoint);
			// This runs after both AppsFlyer calls. A non-numeric lpoint, such as the literal
			// "null" used for a missing field, makes parseInt throw, so AppsFlyer still gets the
			// payment but Facebook does not; "150" is sent as 150.0.
			facebookAddsPart.myOnPurchaseAll(con, Integer.parseInt(lpoint), order_id, passport);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void dealObjAndsentBack(Context con, String jsondata)
	{
		try
		{
			JSONObject dealObj = new JSONObject(jsondata);
			// A missing code yields null and nothing is sent; only "3000" counts as a payment to
			// report here.
			String code = dealObj.optString("code", null);
			if (code != null)
			{
				if (code.equals("3000"))
				{
					// Absent fields become the literal string "null" rather than Java null.
					String passport = dealObj.optString("passport", "null");
					String order_id = dealObj.optString("orderID", "null");
					String lpoint = dealObj.optString("LPoint", "null");
					sentBack(con, passport, order_id, lpoint);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static void dealObjAndsentBack_zhichu(Context con, String jsondata)
	{
		try
		{
			JSONObject dealObj = new JSONObject(jsondata);
			String code = dealObj.optString("code", null);
			if (code != null)
			{
				// This variant expects code "1" and the keys welrizoOrderId and lpoint, in lower
				// case, instead of orderID and LPoint.
				if (code.equals("1"))
				{
					String passport = dealObj.optString("passport", "null");
					String order_id = dealObj.optString("welrizoOrderId", "null");
					String lpoint = dealObj.optString("lpoint", "null");
					sentBack(con, passport, order_id, lpoint);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 角色创建渠道回传
	 * 
	 */
	public static void sendRoleBackAppfly(Context con)
	{
		try
		{
			// Unlike the gc_ methods below, role fields come from shared static state rather than
			// arguments, and no -1 defaults are applied.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("roleID", WelrizoUserMSG.roleid);
			eventValue.put("roleName", WelrizoUserMSG.roleName);
			eventValue.put("serverCode", RenvoTroMSG.serverCode);
			AppsFlyerLib.trackEvent(con, "Create_Role", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 角色等级渠道回传
	 * 
	 */
	public static void sendLevelBackAppfly(Context con, int level)
	{
		try
		{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", level);
			// The level is appended to the event name, so level 5 is sent as af_level_achieved5
			// and each level is a separate event.
			AppsFlyerLib.trackEvent(con, "af_level_achieved" + level, eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void sendAppfly_Login(Context con, String but_name, String status)
	{
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		try
		{
			// but_name serves as both the event name and the single attribute key, with status as
			// its value.
			eventValue.put(but_name, status);
			AppsFlyerLib.trackEvent(con, but_name, eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		/**
		 * facebook回传
		 */
		try
		{
			// Kept in its own try so a failed AppsFlyer call still lets the Facebook login event
			// go out.
			facebookAddsPart.fbLogin(con, but_name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void sendAppfly_Button(Context con, String status, String but_name)
	{
		try
		{

			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("but_name", but_name);
			// All buttons share one event name and are told apart by the but_name attribute.
			AppsFlyerLib.trackEvent(con, "Lunplaysdk_Android_Button", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		/**
		 * facebook回传
		 */
		try
		{
			facebookAddsPart.fbLogin(con, but_name);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 记录FB监控日志
	 */
	public static void sendtoFB(Context con, String paypalId)
	{
		// Only writes a debug log line under the tag pama; no event is sent.
		Log.d("pama", "FB監控" + paypalId);
	}

	/**
	 * 
	 * 上报google play订单信息到AppsFlyer
	 * 
	 */
	public static void zhichuCallBack(Context con, String purchaseData, String DataSignature)
	{
		try
		{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", WelrizoUserMSG.passport);
			eventValue.put("purchaseData", purchaseData);
			eventValue.put("dataSignature", DataSignature);
			eventValue.put("gameCode", RenvoTroMSG.gameCode);
			eventValue.put("packageName", con.getPackageName());
			// os and language are read through WelrizoGetView.findStringByName with those keys.
			eventValue.put("os", WelrizoGetView.findStringByName(con, "os"));
			eventValue.put("language", WelrizoGetView.findStringByName(con, "language"));
			AppsFlyerLib.trackEvent(con, "googlePayFeedBack", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void appflyerJueSeChuangJian(Context con, String RoleID, String ServerCode)
	{
		try
		{
			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", WelrizoUserMSG.passport);
			// A null or empty role id or server code is replaced by "-1"; for example RoleID ""
			// with ServerCode "s1" sends roleID -1 and serverCode s1. The next three methods build
			// the same map and differ only in event name.
			if (RoleID == null || RoleID.equals(""))
			{
				eventValue.put("roleID", "-1");
			}
			else
			{
				eventValue.put("roleID", RoleID);
			}
			if (ServerCode == null || ServerCode.equals(""))
			{
				eventValue.put("serverCode", "-1");
			}
			else
			{
				eventValue.put("serverCode", ServerCode);
			}

			AppsFlyerLib.trackEvent(con, "gc_creation", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void appflyerXinShouTongguo(Context con, String RoleID, String ServerCode)
	{
		try
		{
			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", WelrizoUserMSG.passport);
			if (RoleID == null || RoleID.equals(""))
			{
				eventValue.put("roleID", "-1");
			}
			else
			{
				eventValue.put("roleID", RoleID);
			}
			if (ServerCode == null || ServerCode.equals(""))
			{
				eventValue.put("serverCode", "-1");
			}
			else
			{
				eventValue.put("serverCode", ServerCode);
			}

			AppsFlyerLib.trackEvent(con, "gc_nvthrough", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void gc_out(Context con, String RoleID, String ServerCode)
	{
		try
		{
			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", WelrizoUserMSG.passport);
			if (RoleID == null || RoleID.equals(""))
			{
				eventValue.put("roleID", "-1");
			}
			else
			{
				eventValue.put("roleID", RoleID);
			}
			if (ServerCode == null || ServerCode.equals(""))
			{
				eventValue.put("serverCode", "-1");
			}
			else
			{
				eventValue.put("serverCode", ServerCode);
			}

			AppsFlyerLib.trackEvent(con, "gc_out", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void appflyerJueSeLogin(Context con, String RoleID, String ServerCode)
	{
		try
		{
			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("passport", WelrizoUserMSG.passport);
			if (RoleID == null || RoleID.equals(""))
			{
				eventValue.put("roleID", "-1");
			}
			else
			{
				eventValue.put("roleID", RoleID);
			}
			if (ServerCode == null || ServerCode.equals(""))
			{
				eventValue.put("serverCode", "-1");
			}
			else
			{
				eventValue.put("serverCode", ServerCode);
			}

			AppsFlyerLib.trackEvent(con, "gc_chlogin", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void appflyerJiaZanBefore(Context con)
	{
		try
		{
			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			// The value is a fixed marker, 0 here and 1 in the after-load companion, matching the
			// event name.
			eventValue.put("gc_beforeCDN", 0);
			AppsFlyerLib.trackEvent(con, "gc_beforeCDN", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void appflyerJiaZanAfter(Context con)
	{
		try
		{
			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("gc_afterCDN", 1);
			AppsFlyerLib.trackEvent(con, "gc_afterCDN", eventValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
