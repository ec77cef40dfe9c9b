/*
 * Robolectric tests for the LanreVan top-up flows, where WelrizoUserMSG.channelname picks the
 * payment channel before the pay screen is launched. Each test taps a row's pay button and usually
 * confirms btn_ok. It then waits for a toast, a log line under the lanrevan tag or a started
 * screen, and checks the orders and points held by Phone.server and Phone.player. Static settings
 * on LanreVan and Client choose how a payment ends. The last test exercises TransRecordStore on
 * its own.
 */
package com.renvotro.sdk;

import static phone.Phone.launch;
import static phone.Phone.next;
import static phone.Phone.tap;
import static phone.Phone.tapDialog;
import static phone.Phone.tapRow;
import static phone.Phone.waitFor;
import static phone.Phone.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lanrevan.core.store.TransRecordStore;
import com.lanrevan.data.TransRecord;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.ui.BankActivity;
import com.welrizo.base.WelrizoUserMSG;

import java.lang.reflect.Method;
import java.util.List;

import phone.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanreVanJobsTest {

	@Before
	public void setUp() throws Exception {
		Phone.start();
		Phone.logIn();
	}

	private WelrizoLanreVanActivity open(String channel) {
		WelrizoUserMSG.channelname = channel;
		return launch(WelrizoLanreVanActivity.class, new Intent());
	}

	/**
	 * True when any server order belongs to the current passport with the given points; order age
	 * is not checked, so an earlier matching order also counts.
	 */
	private static boolean lastOrderOfPlayerIs(int lpoint) {
		return Phone.server.orders.values().stream()
				.anyMatch(order -> order.passport.equals(WelrizoUserMSG.passport) && order.lpoint == lpoint);
	}

	@Test
	public void cashCardIsUnpaidUntilThePaymentSucceeds() throws Exception {
		WelrizoLanreVanActivity screen = open("LanreVan_sdkCard_datc");
		// Row 0 is the 50-point item and row 1 the 160-point item, as the asserts below show.
		tapRow(screen, "mylistview", 0, "btn_pay");
		tapDialog("btn_ok");
		waitForLog("lanrevan", "User cancel");
		// A cancelled payment still leaves the 50-point order on the server but adds no points.
		assertTrue(lastOrderOfPlayerIs(50));
		assertEquals(0, Phone.player().lpoint);

		// nextResultCode 200 makes the next payment succeed, so paying for the 160-point row
		// credits 160 points.
		LanreVan.nextResultCode = 200;
		tapRow(screen, "mylistview", 1, "btn_pay");
		tapDialog("btn_ok");
		waitFor(() -> "160 L-points have been added".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(160, Phone.player().lpoint);
	}

	@Test
	public void lineWalletGoesStraightToTheWallet() throws Exception {
		WelrizoLanreVanActivity screen = open("LanreVan_linePay");
		// No confirm dialog is tapped for the line wallet: the pay tap alone reaches the wallet.
		tapRow(screen, "mylistview", 0, "btn_pay");
		waitForLog("lanrevan", "User cancel");
		assertTrue(lastOrderOfPlayerIs(50));
	}

	@Test
	public void webCardOpensThePaymentPage() throws Exception {
		WelrizoLanreVanActivity screen = open("LanreVan_webCard");
		tapRow(screen, "mylistview", 0, "btn_pay");
		tapDialog("btn_ok");
		WelrizoLanreVanWebActivity web = next(screen, WelrizoLanreVanWebActivity.class);
		WebView page = (WebView) Phone.view(web, "mywebview");
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://pay.lanrevan.example/web/LanreVan_webCard?amount=50"));

		// sms links are taken out of the web view and opened with ACTION_VIEW; https links return
		// false and stay in the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:4545?body=pay"));
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:4545?body=pay", sms.getDataString());
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.lanrevan.example/next"));
	}

	@Test
	public void smsTopUpLeavesAPendingRecord() throws Exception {
		WelrizoUserMSG.channelname = "LanreVan_sdksms";
		WelrizoLanrevanNavActivity screen = launch(WelrizoLanrevanNavActivity.class, new Intent());
		tapRow(screen, "mylistview", 0, "btn_pay");
		// The SMS channel's confirm view offers two radio choices.
		assertEquals(2, ((RadioGroup) Phone.view(screen, "an1_RadioGroup_web")).getChildCount());
		tapDialog("btn_ok");
		waitForLog("lanrevan", "Request success,in progressing...");
		// After a successful SMS request, exactly one pending record remains, and its
		// transactionId names an order on the server.
		List<TransRecord> pending = new TransRecordStore(screen).getPendingRecords();
		assertEquals(1, pending.size());
		assertTrue(Phone.server.orders.containsKey(pending.get(0).transactionId));
	}

	@Test
	public void smsTopUpWaitsForThePhoneStatePermission() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
		Client.setRefInfo("th", "", 0, "");
		WelrizoUserMSG.channelname = "LanreVan_sdksms";
		WelrizoLanrevanNavActivity asked = launch(WelrizoLanrevanNavActivity.class, new Intent());
		// Simulates granting READ_PHONE_STATE alone; the product id is then 877, and SEND_SMS is
		// asked for next.
		asked.onRequestPermissionsResult(100026, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("877", Client.getProductId());
		assertEquals(Manifest.permission.SEND_SMS, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);

		// still no permission when the order comes: the SDK is made then and the order paid
		WelrizoLanrevanNavActivity screen = launch(WelrizoLanrevanNavActivity.class, new Intent());
		tapRow(screen, "mylistview", 0, "btn_pay");
		tapDialog("btn_ok");
		waitForLog("lanrevan", "Request success,in progressing...");
	}

	/**
	 * Pays for row 0 on the bank channel and returns the BankActivity that payment opens.
	 */
	private BankActivity openBank() throws Exception {
		WelrizoLanreVanActivity screen = open("LanreVan_sdkBank");
		tapRow(screen, "mylistview", 0, "btn_pay");
		tapDialog("btn_ok");
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return next(screen, BankActivity.class);
	}

	private static void bankPageAnswers(BankActivity bank, String json) throws Exception {
		// The page's callback is invoked through the JavaScript interface registered as entry;
		// setAccessible lets reflection call it even when that object's class is not public.
		Object entry = shadowOf((WebView) Phone.view(bank, "wb_content")).getJavascriptInterface("entry");
		Method callback = entry.getClass().getMethod("callback", String.class);
		callback.setAccessible(true);
		callback.invoke(entry, json);
	}

	@Test
	public void bankPageReportsItsStatusThroughEntry() throws Exception {
		BankActivity bank = openBank();
		assertTrue(shadowOf((WebView) Phone.view(bank, "wb_content")).getLastLoadedUrl()
				.startsWith("https://pay.lanrevan.example/bank/id?&productId=877&price=50"));
		// Status 200 marks the bank payment as done: the back button reads Back and 50 points are
		// credited.
		bankPageAnswers(bank, "{\"status\":200}");
		assertEquals("Back", ((Button) Phone.view(bank, "btn_back")).getText().toString());
		waitFor(() -> "50 L-points have been added".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, Phone.player().lpoint);
	}

	@Test
	public void bankPageCancelAndUnreadableStatusAreUnpaid() throws Exception {
		BankActivity bank = openBank();
		// Backing out finishes the page and logs User cancel; a body that is not JSON logs Fail;
		// neither adds points.
		tap(bank, "btn_back");
		assertTrue(bank.isFinishing());
		waitForLog("lanrevan", "User cancel");

		BankActivity again = openBank();
		bankPageAnswers(again, "not json");
		waitForLog("lanrevan", "Fail");
		assertEquals(0, Phone.player().lpoint);
	}

	@Test
	public void offlinePaymentGetsItsPaymentCode() throws Exception {
		WelrizoLanreVanActivity screen = open("LanreVan_offline_ATM");
		tapRow(screen, "mylistview", 0, "btn_pay");
		tapDialog("btn_ok");
		// The offline ATM payment only logs where to finish paying and credits nothing.
		waitForLog("lanrevan", "please go to atm to finish this payment");
		assertEquals(0, Phone.player().lpoint);
	}

	@Test
	public void itemListErrorShowsTheServersMessage() throws Exception {
		open("Unknown_channel");
		// An unknown channel shows the server's error message as a toast.
		waitFor(() -> "No items for Unknown_channel".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void transRecordStoreKeepsPendingRecordsUntilDeleted() {
		Activity context = launch(Activity.class, new Intent());
		// An empty store returns null, not an empty list.
		assertNull(new TransRecordStore(context).getPendingRecords());
		assertTrue(new TransRecordStore(context).insertRecord("T1", "LPoint", "", "1700000000000", 2));
		assertTrue(new TransRecordStore(context).insertRecord("T2", "LPoint", "", "1700000000001", 2));
		List<TransRecord> pending = new TransRecordStore(context).getPendingRecords();
		assertEquals(2, pending.size());
		// Inserted records read back with uploadFlag 1.
		assertEquals("1", pending.get(0).uploadFlag);
		assertTrue(new TransRecordStore(context).deleteRecord("T1"));
		// Deleting an id that is already gone returns false.
		assertFalse(new TransRecordStore(context).deleteRecord("T1"));
		assertEquals("T2", new TransRecordStore(context).getPendingRecords().get(0).transactionId);
	}
}
