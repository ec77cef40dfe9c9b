/*
 * Wraps the Facebook AppEventsLogger in static helpers that report app activation, purchases,
 * registrations, level-ups and login button taps. Each helper builds its own logger from the given
 * Context, and activation and deactivation use the app id held in RenvoTroMSG.fb_appid.
 */
package com.welrizo.tool;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;

import java.math.BigDecimal;
import java.util.Currency;

public class facebookAddsPart
{

	public static void myOnReSume(Context con)
	{
		AppEventsLogger.activateApp(con, RenvoTroMSG.fb_appid);
	}

	public static void myOnPause(Context con)
	{
		AppEventsLogger.deactivateApp(con, RenvoTroMSG.fb_appid);
	}

	public static void myOnPurchase(Context con, double total_fee, String coin_name)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(con);
		// Currency.getInstance needs an ISO 4217 code such as "TWD"; an unknown code throws
		// IllegalArgumentException, which this method does not catch.
		logger.logPurchase(BigDecimal.valueOf(total_fee), Currency.getInstance(coin_name));
	}

	public static void myOnPurchaseTWD(Context con, double total_fee)
	{
		myOnPurchase(con, total_fee, "TWD");
	}

	public static void myOnPurchaseAll(Context con, double total_fee, String payID, String customerID)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(con);
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", "USD");
		parameters.putString("fb_content_type", customerID);
		parameters.putString("fb_content_id", payID);
		// Logged as an add-to-cart event whose value to sum is total_fee, tagged USD;
		// fbOnPurchaseAll below is identical except for the TWD tag.
		logger.logEvent("fb_mobile_add_to_cart", total_fee, parameters);
	}

	public static void fbOnPurchaseAll(Context con, double total_fee, String payID, String customerID)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(con);
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", "TWD");
		parameters.putString("fb_content_type", customerID);
		parameters.putString("fb_content_id", payID);
		logger.logEvent("fb_mobile_add_to_cart", total_fee, parameters);
	}

	public static void fbRegister(Context con, String registerType)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(con);
		// Two events are always logged first; for example "Login_fb" adds register_fb for three
		// events in total, while an unknown or null type logs register_all a second time.
		logger.logEvent("fb_mobile_complete_registration");
		logger.logEvent("register_all");
		if ("Register_base".equals(registerType))
		{
			logger.logEvent("register_base");
		}
		else if ("Login_new".equals(registerType))
		{
			logger.logEvent("register_tryplay");
		}
		else if ("Login_fb".equals(registerType))
		{
			logger.logEvent("register_fb");
		}
		else
		{
			logger.logEvent("register_all");
		}
	}

	/**
	 * 當遊戲等級提昇後出發
	 * 
	 * @param context
	 * @param level
	 *            回到遊戲的等級
	 */
	public static void fbGameLevel(Context context, String level)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle parameters = new Bundle();
		parameters.putString("fb_mobile_level_achieved", level);
		logger.logEvent("fb_mobile_level_achieved", parameters);
	}

	public static void fbLogin(Context context, String buttonName)
	{
		// The button name itself becomes the event name, logged after a shared Login_All event.
		AppEventsLogger logger = AppEventsLogger.newLogger(context.getApplicationContext());
		logger.logEvent("Login_All");
		logger.logEvent(buttonName);
	}
}
