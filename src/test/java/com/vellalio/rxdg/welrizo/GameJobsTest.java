/*
 * Plays the game side of the SDK through Start, a command driver: each play call runs one command
 * such as openLogin, tap, back or openPay, and some return a value. Callbacks the SDK sends to the
 * game are recorded in GameCallbacks.RECEIVED, so tests check its last entry or the whole list.
 * AppsFlyerLib.EVENTS and AppEventsLogger.EVENTS collect tracking events. setUp silences the
 * driver's printing, clears the callbacks and begins the game, which leaves the init callback as
 * the first entry.
 */
package com.vellalio.rxdg.welrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.renvotro.sdk.PurchaseSelectActivity;
import com.renvotro.sdk.WelrizoLoginActivity;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.facebookAddsPart;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.cocos2dx.lib.GameCallbacks;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import phone.Phone;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	private final Start game = new Start();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		game.out = new PrintStream(OutputStream.nullOutputStream());
		GameCallbacks.RECEIVED.clear();
		game.begin();
	}

	/**
	 * Throws on an empty list; after setUp there is at least the init callback.
	 */
	private static String lastCallback() {
		return GameCallbacks.RECEIVED.get(GameCallbacks.RECEIVED.size() - 1);
	}

	private void logIn() throws Exception {
		// Uses the trial button, so no account has to exist.
		game.play("openLogin");
		game.play("tap btn_play");
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theGameStartsTheSdk() {
		assertEquals("[initSDKCallback(1)]", GameCallbacks.RECEIVED.toString());
		// The init state reads 1 after begin, matching the callback's argument.
		assertEquals("1", String.valueOf(org.cocos2dx.lib.PlatformHelper.getSDKInitState()));
		assertTrue(AppsFlyerLib.EVENTS.contains("key welrizoAppsFlyerKey"));
	}

	@Test
	public void openLoginGivesThePassportAndBackGivesMinusOne() throws Exception {
		game.play("openLogin");
		assertTrue(game.screens.front() instanceof WelrizoLoginActivity);
		// Back on the login screen reports -1 with empty fields and sets the login state to -1.
		game.play("back");
		assertEquals("loginCallback(-1, , , , )", lastCallback());
		assertEquals("-1", game.play("getLoginState"));

		game.play("openLogin");
		// Closing with no result must also yield exactly one -1 callback, as the full list
		// compared after wait 0 shows.
		game.screens.front().finish(); // closed with no result
		game.play("wait 0");
		assertEquals("[initSDKCallback(1), loginCallback(-1, , , , ), loginCallback(-1, , , , )]", GameCallbacks.RECEIVED.toString());

		logIn();
		// A success passes the passport twice, then a JSON object starting with pnCode, and raises
		// the login tracking events.
		assertTrue(lastCallback().startsWith("loginCallback(1, " + WelrizoUserMSG.passport + ", " + WelrizoUserMSG.passport + ", {\"pnCode\""));
		assertEquals("1", game.play("getLoginState"));
		assertTrue(AppEventsLogger.EVENTS.contains("Login_All"));
		assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(event -> event.startsWith("Login_new")));
	}

	@Test
	public void openPayIsPaidWithCreditedLPointsAndUnpaidOtherwise() throws Exception {
		logIn();
		// The request carries order id, item number and role data; cancelling the select screen
		// yields payState -1.
		String pay = "openPay {\"cpOrderId\":\"o1\",\"goodsBid\":1,\"gameUserRoleId\":\"r1\",\"gameUserRoleSid\":\"1\",\"gameUserRoleLev\":\"10\"}";
		game.play(pay);
		assertTrue(game.screens.front() instanceof PurchaseSelectActivity);
		game.play("tap tv_cancel");
		assertEquals("payCallback(-1, {\"payState\":-1})", lastCallback());

		// Paying 60 of 100 L-points leaves 40, the same price as the gold item in PayJobsTest.
		Phone.player().lpoint = 100;
		game.play(pay);
		game.play("tap lay_lpoint_pay");
		TextView balance = (TextView) Phone.view(game.screens.front(), "tv_pay_lpoint");
		// Pay is tapped only once the balance text reads 100.
		Phone.waitFor(() -> "100".equals(balance.getText().toString()));
		game.play("tap btn_pay");
		Phone.waitFor(() -> lastCallback().equals("payCallback(1, {\"payState\":1})"));
		assertEquals(40, Phone.player().lpoint);
		assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(event -> event.startsWith("paymentMap")));
	}

	@Test
	public void theGamesSettingShowsAndHidesTheFloat() throws Exception {
		// Makes Settings.canDrawOverlays report true before login and before the float setting is
		// turned on.
		ShadowSettings.setCanDrawOverlays(true);
		logIn();
		game.play("setPlatformSetting game.showFloatButton true");
		game.play("tap iv_main");
		assertEquals("JalneZaActivity", game.screens.front().getClass().getSimpleName());
		game.play("back");
		game.play("setPlatformSetting game.showFloatButton false");
		// With the setting off, tapping the float fails because its view is no longer on the
		// screen.
		assertEquals("  cannot do that: no view iv_main on the screen", tapFloat());
	}

	/**
	 * Captures what play prints for one tap and returns its second line; game.out stays pointed at
	 * this buffer afterwards.
	 */
	private String tapFloat() throws Exception {
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		game.out = new PrintStream(printed);
		game.play("tap iv_main");
		return printed.toString().split("\n")[1];
	}

	@Test
	public void submitExtSetsTheRoleAndSendsTheEvent() throws Exception {
		logIn();
		// roleSid "2" turns into serverCode "lmsd2", and roleId becomes the stored role id.
		game.play("setPlatformSetting sdk.submitExt {\"roleId\":\"r7\",\"roleSid\":\"2\",\"roleName\":\"Hero\",\"roleLev\":12}");
		assertEquals("r7", WelrizoUserMSG.roleid);
		assertEquals("lmsd2", com.welrizo.base.RenvoTroMSG.serverCode);
		assertTrue(AppsFlyerLib.EVENTS.get(AppsFlyerLib.EVENTS.size() - 1).startsWith("Xuanfukuang_lk"));
	}

	@Test
	public void platformQueriesLogoutAndClose() throws Exception {
		// These queries work before login; an unknown setting gives an empty string.
		assertEquals("welrizo", game.play("getPlatformId"));
		assertEquals("false", game.play("getPlatformSetting sdk.isDebug"));
		assertEquals("true", game.play("getPlatformSetting sdk.closeAsync"));
		assertEquals("", game.play("getPlatformSetting sdk.unknown"));
		logIn();
		game.play("logout");
		assertEquals("0", game.play("getLoginState"));
		// Taken before closing, since front() is null once closeAsync has destroyed it.
		TjxsmMainActivity main = (TjxsmMainActivity) game.screens.front();
		game.play("invoke sdk.closeAsync");
		assertTrue(main.isDestroyed());
		assertEquals(null, game.screens.front());
	}

	@Test
	public void aLocalPushOpensTheGame() throws Exception {
		game.play("push Energy Your energy is full");
		// The notification's text is the push command's words after "Energy", and tapping it opens
		// TjxsmMainActivity.
		Notification notification = notifications().get(0);
		assertEquals("Your energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(TjxsmMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void firebaseMessagesNotifyAndTheTokenIsSentOncePerHalfHour() throws Exception {
		game.play("firebase 12345 Event|Double gold tonight");
		Notification notification = notifications().get(0);
		assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(TjxsmMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		game.play("token fcm-token-1");
		logIn();
		// The token is sent at the first login; the next login, within the half hour, does not
		// send it again.
		assertEquals("[fcm-token-1]", Phone.player().pushTokens.toString());
		game.play("logout");
		game.play("openLogin");
		game.play("tap btn_play");
		assertEquals(1, Phone.player().pushTokens.size());

		// a new token, half an hour after the last send, is the one sent
		game.play("token fcm-token-2");
		// Backdates this passport's last send to 31 minutes ago (1,860,000 ms), past the half
		// hour; commit writes synchronously, so the next login reads it.
		app.getSharedPreferences("firebase", Context.MODE_PRIVATE).edit()
				.putLong("lastTime" + WelrizoUserMSG.passport, System.currentTimeMillis() - 31 * 60 * 1000).commit();
		game.play("logout");
		game.play("openLogin");
		game.play("tap btn_play");
		assertEquals("[fcm-token-1, fcm-token-2]", Phone.player().pushTokens.toString());
	}

	@Test
	public void registrationAndTwdPurchaseEvents() {
		facebookAddsPart.fbRegister(app, "Login_fb");
		assertTrue(AppEventsLogger.EVENTS.contains("register_fb"));
		facebookAddsPart.myOnPurchaseTWD(app, 150);
		// The int 150 is logged as the double 150.0, with currency TWD.
		assertEquals("purchase 150.0 TWD", AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1));
	}
}
