/*
 * Runs the purchase flow from the game's pay request, through the choice of channel, to each
 * channel's own screen. It checks result codes, toasts and the player's L-point balance. setUp
 * starts Phone and logs a player in, so every test pays as that player. openPay builds the game's
 * request; PurchaseSelectActivity then pays with L-points through WelrizoPayActivity or goes to
 * Google Play, and its finish reaches the game screen as a result. Channel screens are launched
 * directly after WelrizoUserMSG.channelname is set. Store answers are steered through
 * IabHelper.nextPurchasePaid, PayActivity.nextResult and PaymentActivity.nextPaymentId.
 */
package com.renvotro.sdk;

import static phone.Phone.launch;
import static phone.Phone.next;
import static phone.Phone.returnResult;
import static phone.Phone.tap;
import static phone.Phone.tapRow;
import static phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.google.util.IabHelper;

import org.json.JSONObject;
import phone.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.PayActivity;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	@Before
	public void setUp() throws Exception {
		Phone.start();
		Phone.logIn();
	}

	private static WelrizoPayForToGameActivity openPay(String itemCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelrizoPayForToGameActivity.class);
		// "lmsd_gold_1" shows as "60 gold" and takes 60 L-points in these tests, while
		// "lmsd_gold_9" is refused by the server.
		intent.putExtra("itemCode", itemCode);
		intent.putExtra("serverCode", "lmsd1");
		intent.putExtra("param", "order1|role1|1");
		intent.putExtra("glevel", "10");
		return launch(WelrizoPayForToGameActivity.class, intent);
	}

	/**
	 * Waits until the pay screen shows the expected balance, compared as text, and a non-empty
	 * order title.
	 */
	private static WelrizoPayActivity payWithLPoints(PurchaseSelectActivity select, String lpoint) throws Exception {
		tap(select, "lay_lpoint_pay");
		WelrizoPayActivity pay = next(select, WelrizoPayActivity.class);
		waitFor(() -> lpoint.equals(text(pay, "tv_pay_lpoint")) && !text(pay, "tv_order_title").isEmpty());
		return pay;
	}

	private static String text(Activity activity, String id) {
		return ((TextView) Phone.view(activity, id)).getText().toString();
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The window's first focus, once the items are in, brings up no loading box. */
	private static void focusAfterTheItems(Activity screen) throws Exception {
		waitFor(() -> ((ListView) Phone.view(screen, "mylistview")).getAdapter() != null);
		screen.onWindowFocusChanged(true);
		assertFalse(Phone.loadingShown());
	}

	/**
	 * Shared end of a pay attempt: the select screen finishes, its result reaches the game screen,
	 * and that screen must finish too; the game's code comes back, 1024 when paid and 1023 when
	 * unpaid here.
	 */
	private static int result(WelrizoPayForToGameActivity game, PurchaseSelectActivity select) throws Exception {
		waitFor(select::isFinishing);
		returnResult(game, select);
		assertTrue(game.isFinishing());
		return shadowOf(game).getResultCode();
	}

	@Test
	public void lPointsPayTheItemWhenTheBalanceIsEnough() throws Exception {
		// With 100 L-points and a 60-point item the balance ends at 40, and the game's info JSON
		// carries code "3000".
		Phone.player().lpoint = 100;
		WelrizoPayForToGameActivity game = openPay("lmsd_gold_1");
		PurchaseSelectActivity select = next(game, PurchaseSelectActivity.class);
		WelrizoPayActivity pay = payWithLPoints(select, "100");
		assertEquals("60 gold", text(pay, "tv_order_title"));
		assertEquals("Security(Server 1)Pay", text(pay, "tv_payactivity_title"));
		tap(pay, "btn_pay");
		waitFor(pay::isFinishing);
		returnResult(select, pay);
		assertEquals(1024, result(game, select));
		assertEquals("3000", new JSONObject(shadowOf(game).getResultIntent().getStringExtra("info")).getString("code"));
		assertEquals(40, Phone.player().lpoint);
	}

	@Test
	public void aShortBalanceLeadsToTheChannelGridAndBackIsUnpaid() throws Exception {
		WelrizoPayForToGameActivity game = openPay("lmsd_gold_1");
		PurchaseSelectActivity select = next(game, PurchaseSelectActivity.class);
		// The freshly logged-in player has 0 L-points, below the price, so pay opens the channel
		// grid and nothing is deducted.
		WelrizoPayActivity pay = payWithLPoints(select, "0");
		tap(pay, "btn_pay");
		next(pay, WelrizoChannelPayActivity.class);
		assertEquals(0, Phone.player().lpoint);

		// A back key on the select screen ends the purchase unpaid, even with the grid opened on
		// top.
		select.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(1023, result(game, select));
	}

	@Test
	public void anUnknownItemShowsTheServersMessage() throws Exception {
		WelrizoPayForToGameActivity game = openPay("lmsd_gold_9");
		payWithLPointsFails(next(game, PurchaseSelectActivity.class));
	}

	private static void payWithLPointsFails(PurchaseSelectActivity select) throws Exception {
		tap(select, "lay_lpoint_pay");
		next(select, WelrizoPayActivity.class);
		// The pay screen still opens; the server's refusal of the item then arrives as a toast.
		waitForToast("Unknown item lmsd_gold_9");
	}

	@Test
	public void googlePlayIsUnpaidUnlessThePurchaseIsMade() throws Exception {
		WelrizoPayForToGameActivity game = openPay("lmsd_gold_1");
		PurchaseSelectActivity select = next(game, PurchaseSelectActivity.class);
		tap(select, "lay_gp_pay");
		// Waits until Phone.server has an order for sku "gold_60", then runs the main looper's
		// queued work, so cancel is tapped only after that work.
		waitFor(() -> Phone.server.orders.values().stream().anyMatch(o -> "gold_60".equals(o.sku)));
		shadowOf(Looper.getMainLooper()).idle();
		tap(select, "tv_cancel");
		assertEquals(1023, result(game, select));
	}

	@Test
	public void aGooglePlayPurchaseIsFedBackAndPays() throws Exception {
		WelrizoPayForToGameActivity game = openPay("lmsd_gold_1");
		PurchaseSelectActivity select = next(game, PurchaseSelectActivity.class);
		// Set before the tap so the next purchase counts as paid.
		IabHelper.nextPurchasePaid = true;
		tap(select, "lay_gp_pay");
		assertEquals(1024, result(game, select));
		// After a paid purchase, purchaseData is empty again and the billing service, queried with
		// API version 3, lists no owned in-app items.
		assertEquals("", WelrizoUserMSG.purchaseData);
		assertEquals(0, new IabHelper(select, "").getService().getPurchases(3, "", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void theGridListsTheChannelsAndOpensTheirScreens() throws Exception {
		WelrizoChannelPayActivity grid = launch(WelrizoChannelPayActivity.class, new Intent());
		GridView channels = (GridView) Phone.view(grid, "gridview");
		// The grid fills after launch and holds 12 channels, one for each entry of screens.
		waitFor(() -> channels.getAdapter() != null);
		assertEquals(12, channels.getAdapter().getCount());
		Class<?>[] screens = { WelrizoGoogleplayActivity.class, WelrizoMycardActivity.class, WelrizoMycardNavActivity.class,
				WelrizoPayPalActivity.class, WelrizoMolActivity.class, WelrizoMolPinActivity.class, WelrizoMolTHActivity.class,
				WelrizoMolTHWebActivity.class, WelrizoLanreVanActivity.class, WelrizoLanrevanNavActivity.class,
				WelrizoLanreVanActivity.class, WelrizoLanreVanActivity.class };
		// Each click is matched to the screen at the same position, with a pause of just over a
		// second before it; getNextStartedActivity removes the intent it returns, so the next pass
		// waits for a new one.
		for (int i = 0; i < screens.length; i++) {
			Thread.sleep(1001);
			channels.performItemClick(null, i, i);
			final int position = i;
			waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
			assertEquals("channel " + position, screens[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void googlePlayLPointPacksAreCreditedOnlyWhenBought() throws Exception {
		WelrizoUserMSG.channelname = "Google";
		WelrizoGoogleplayActivity google = launch(WelrizoGoogleplayActivity.class, new Intent());
		// Row 0's pay button: the first purchase is cancelled and credits nothing; once
		// nextPurchasePaid is set, the second raises the balance from 0 to 30.
		tapRow(google, "mylistview", 0, "btn_pay");
		waitForToast("The Google Play purchase was cancelled");
		IabHelper.nextPurchasePaid = true;
		tapRow(google, "mylistview", 0, "btn_pay");
		waitForToast("The purchase is complete");
		assertEquals(30, Phone.player().lpoint);
	}

	@Test
	public void myCardPaysOnlyWhenMyCardAnswersPaid() throws Exception {
		WelrizoUserMSG.channelname = "MycardIngame_mobile_DJ";
		WelrizoMycardActivity mycard = launch(WelrizoMycardActivity.class, new Intent());
		tapRow(mycard, "mylistview", 0, "btn_pay");
		waitFor(() -> shadowOf(mycard).peekNextStartedActivity() != null);
		// With no nextResult set, the returned result counts as cancelled.
		returnResult(mycard, next(mycard, PayActivity.class));
		assertEquals("The payment was cancelled", ShadowToast.getTextOfLatestToast());

		// This answer counts as paid and adds 150 L-points.
		PayActivity.nextResult = "{\"returnCode\":\"1\",\"payResult\":\"3\"}";
		tapRow(mycard, "mylistview", 0, "btn_pay");
		waitFor(() -> shadowOf(mycard).peekNextStartedActivity() != null);
		returnResult(mycard, next(mycard, PayActivity.class));
		waitForToast("150 L-points have been added");
		assertEquals(150, Phone.player().lpoint);

		WelrizoUserMSG.channelname = "MycardCreditCard_mobile_DJ";
		WelrizoMycardNavActivity nav = launch(WelrizoMycardNavActivity.class, new Intent());
		// The credit-card nav screen must end up with two choices in its radio group.
		waitFor(() -> ((RadioGroup) Phone.view(nav, "an1_RadioGroup_web")).getChildCount() == 2);
	}

	@Test
	public void payPalPaysOnlyWhenPayPalApproves() throws Exception {
		WelrizoUserMSG.channelname = "Paypal_mobile";
		WelrizoPayPalActivity paypal = launch(WelrizoPayPalActivity.class, new Intent());
		// The null payment id goes through the dialog and the return without a credit; only the
		// non-null id pays, so the balance ends at exactly 150.
		for (String paymentId : new String[] { null, "PAY-" + System.nanoTime() }) {
			PaymentActivity.nextPaymentId = paymentId;
			tapRow(paypal, "mylistview", 0, "btn_pay");
			// Each attempt first shows a dialog for phone number and email; both are filled before
			// the positive button goes on to PaymentActivity.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(com.welrizo.view.WelrizoGetView.getViewId(paypal, "tv_tel"))).setText("0912345678");
			((EditText) dialog.findViewById(com.welrizo.view.WelrizoGetView.getViewId(paypal, "tv_email"))).setText("p@mail.com");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(paypal).peekNextStartedActivity() != null);
			returnResult(paypal, next(paypal, PaymentActivity.class));
		}
		waitForToast("150 L-points have been added");
		assertEquals(150, Phone.player().lpoint);
	}

	@Test
	public void molPagesLoadWithTheAccount() throws Exception {
		WelrizoUserMSG.channelname = "Mol";
		WelrizoMolActivity mol = launch(WelrizoMolActivity.class, new Intent());
		// Waits for the item list, then gives window focus, which must not bring up the loading
		// box.
		focusAfterTheItems(mol);
		tapRow(mol, "mylistview", 0, "btn_pay");
		WelrizoMolPinActivity pin = next(mol, WelrizoMolPinActivity.class);
		// The pin page URL carries the player's passport as a query parameter.
		assertTrue(shadowOf((WebView) Phone.view(pin, "mywebview")).getLastLoadedUrl()
				.startsWith("https://pay.gamesdk.example/store/mol/mobile/index.jsp?&passport=" + WelrizoUserMSG.passport));
		// a phone with no SMS app: the page's SMS link does nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// resolves the intent.
		WebView pinPage = (WebView) Phone.view(pin, "mywebview");
		// True means the client handles the sms: link itself instead of letting the WebView load
		// it, and the call returns without throwing.
		assertTrue(shadowOf(pinPage).getWebViewClient().shouldOverrideUrlLoading(pinPage, "sms:1234?body=pay"));

		WelrizoUserMSG.channelname = "psms";
		WelrizoMolTHActivity th = launch(WelrizoMolTHActivity.class, new Intent());
		focusAfterTheItems(th);
		tapRow(th, "mylistview", 0, "btn_pay");
		waitFor(() -> shadowOf(th).peekNextStartedActivity() != null);
		WelrizoMolTHWebActivity web = next(th, WelrizoMolTHWebActivity.class);
		// The web screen's URL is awaited before its passport prefix is checked.
		waitFor(() -> shadowOf((WebView) Phone.view(web, "mywebview")).getLastLoadedUrl() != null);
		assertTrue(shadowOf((WebView) Phone.view(web, "mywebview")).getLastLoadedUrl()
				.startsWith("https://pay.gamestore.example/store/mol/mobileTH/gotomol.jsp?&passport=" + WelrizoUserMSG.passport));
		// Opened with no extras at all, the web screen still must not show the loading box on
		// focus.
		WelrizoMolTHWebActivity noAmount = launch(WelrizoMolTHWebActivity.class, new Intent());
		noAmount.onWindowFocusChanged(true);
		assertFalse(Phone.loadingShown());
	}
}
