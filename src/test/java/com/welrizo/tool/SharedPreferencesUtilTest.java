/*
 * Checks that SharedPreferencesUtil stores and returns the play login and the pay message, and
 * that LP_OnResult sets the activity's result. The pay message is built from static fields of
 * WelrizoUserMSG and RenvoTroMSG, so the test sets those first and nulls the purchase fields
 * afterwards.
 */
package com.welrizo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.db.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void playLoginIsKeptWhenComplete() {
		// Before any save the stored login reads as null.
		assertNull(SharedPreferencesUtil.getPlayLoginMSG(context));
		SharedPreferencesUtil.savePlayLoginMSG(context, "{\"id\":\"guest1\",\"siteCode\":\"S\",\"t\":\"T\",\"ps\":\"P\"}");
		// The four JSON fields id, siteCode, t and ps come back joined by commas, in that order.
		assertEquals("guest1,S,T,P", SharedPreferencesUtil.getPlayLoginMSG(context));
	}

	@Test
	public void payMessageIsKeptUntilCleared() {
		WelrizoUserMSG.passport = "p1";
		WelrizoUserMSG.purchaseData = "{\"orderId\":\"g1\"}";
		WelrizoUserMSG.dataSignature = "sig";
		RenvoTroMSG.gameCode = "LMSD";
		RenvoTroMSG.param = "o|r|s";
		RenvoTroMSG.siteCode = "SITE";
		RenvoTroMSG.serverCode = "lmsd1";
		SharedPreferencesUtil.savePayMSG(context);
		// Besides the statics set above, the expected string holds a package name, "android" and
		// "TW" between the game code and the param; the test does not set these.
		assertEquals("p1,{\"orderId\":\"g1\"},sig,LMSD,com.teltedor.tw,android,TW,o|r|s,SITE,lmsd1",
				SharedPreferencesUtil.getPlayMSG(context));
		SharedPreferencesUtil.clearPayMSG(context);
		assertNull(SharedPreferencesUtil.getPlayMSG(context));
		// Clears the purchase statics so later tests don't see this test's order.
		WelrizoUserMSG.purchaseData = null;
		WelrizoUserMSG.dataSignature = null;
	}

	@Test
	public void backIntentCarriesTheResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// For result code 1024 the JSON is passed through as the "info" extra.
		LP_OnResult.getBackIntent(activity, 1024, "{\"passport\":\"p1\"}");
		assertEquals(1024, Shadows.shadowOf(activity).getResultCode());
		assertEquals("{\"passport\":\"p1\"}", Shadows.shadowOf(activity).getResultIntent().getStringExtra("info"));
		// For result code 1023 the "info" extra is "error", whatever text was passed.
		LP_OnResult.getBackIntent(activity, 1023, "whatever");
		assertEquals(1023, Shadows.shadowOf(activity).getResultCode());
		assertEquals("error", Shadows.shadowOf(activity).getResultIntent().getStringExtra("info"));
	}
}
