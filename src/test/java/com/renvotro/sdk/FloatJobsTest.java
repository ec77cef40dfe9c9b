/*
 * Robolectric tests that drive the floating button, its menu, the gift centre, the typed web pages
 * and the mail and share helpers, after Phone.start and Phone.logIn run before each test. Each
 * test launches a screen and acts on it through views, dialogs or shadow callbacks. It then checks
 * the next started activity or service, toasts, the clipboard or the account held by Phone.server.
 * Static fields on ShareDialog, GameRequestDialog, LoginManager and AccessToken are set before a
 * tap to choose how the Facebook flows end. Queued work is settled by idling the main looper, and
 * asynchronous results are polled with waitFor.
 */
package com.renvotro.sdk;

import static phone.Phone.launch;
import static phone.Phone.next;
import static phone.Phone.returnResult;
import static phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalneza.service.FxService;
import com.jalneza.service.FxServiceHelper;
import com.jalneza.service.GiftActivity;
import com.jalneza.service.JalneZaActivity;
import com.jalneza.service.WebViewActivity;
import com.jalneza.service.WelrizoSdk;
import com.welrizo.view.WelrizoGetView;

import java.util.Arrays;

import phone.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class FloatJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Phone.start();
		Phone.logIn();
	}

	/**
	 * Takes the next activity started from the application context and removes it from the queue,
	 * so two calls never return the same intent.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private FxServiceHelper helper(String type) {
		return launch(FxServiceHelper.class, new Intent(app, FxServiceHelper.class).putExtra("type", type));
	}

	/**
	 * Clicks a button on the newest AlertDialog, then idles the main looper so the work that click
	 * posted has run before the caller checks anything.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls until the newest toast shows exactly this text; an earlier toast with the same text
	 * would also satisfy the wait.
	 */
	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void floatButtonNeedsTheOverlayAndClosesThroughItsDialog() throws Exception {
		// With overlay drawing denied, starting the button goes through a float-type
		// FxServiceHelper screen that asks first, and its positive answer opens the overlay
		// permission settings.
		ShadowSettings.setCanDrawOverlays(false);
		FxService.startFloatButton(app);
		Intent start = nextStarted();
		assertEquals("float", start.getStringExtra("type"));
		FxServiceHelper ask = launch(FxServiceHelper.class, start);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(ask).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		ShadowSettings.setCanDrawOverlays(true);
		// Granting the permission and returning RESULT_OK makes the helper start FxService itself.
		shadowOf(ask).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(FxService.class.getName(), shadowOf(ask).getNextStartedService().getComponent().getClassName());

		FxService service = Robolectric.buildService(FxService.class).create().get();
		// Once the service exists, a second start opens no activity at all.
		FxService.startFloatButton(app);
		assertEquals(null, nextStarted());
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		View main = null;
		// Keeps the first window view that contains iv_main among all views the window manager
		// holds.
		for (View window : windows.getViews()) {
			main = main != null ? main : window.findViewById(WelrizoGetView.getViewId(app, "iv_main"));
		}
		assertEquals(View.VISIBLE, main.getRootView().findViewById(WelrizoGetView.getViewId(app, "lay_forum")).getVisibility());
		// A drag from x 10 to x 60 moves the window's x by the difference: 60 minus 10 gives 50.
		service.onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		service.onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 10, 0));
		assertEquals(50, ((WindowManager.LayoutParams) main.getRootView().getLayoutParams()).x);
		service.onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 10, 0));
		main.performClick();
		assertEquals(JalneZaActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Confirming closefloat through its dialog makes the next start go back through
		// FxServiceHelper.
		helper("closefloat");
		answer(DialogInterface.BUTTON_POSITIVE);
		FxService.startFloatButton(app);
		assertEquals(FxServiceHelper.class.getName(), nextStarted().getComponent().getClassName());
		assertNotNull(service);
	}

	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		// Grid position i must open screens[i]; positions 0 and 1 both open the web view screen.
		Class<?>[] screens = { WelrizoWebViewActivity.class, WelrizoWebViewActivity.class, WelrizoTelServerActivity.class,
				GiftActivity.class, FxServiceHelper.class, WelrizoAccountBingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// A fresh menu is launched for each position because every item click finishes the
			// menu.
			JalneZaActivity menu = launch(JalneZaActivity.class, new Intent());
			GridView grid = (GridView) Phone.view(menu, "gridview");
			waitFor(() -> grid.getAdapter() != null);
			grid.performItemClick(null, i, i);
			Intent opened = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertTrue(menu.isFinishing());
			if (i == 0) {
				assertEquals("https://mobile.example/popoPlus/index_zx.jsp", opened.getStringExtra("url"));
				WelrizoWebViewActivity page = launch(WelrizoWebViewActivity.class, opened);
				WebView pageView = (WebView) Phone.view(page, "mywebview");
				assertEquals(opened.getStringExtra("url"), shadowOf(pageView).getLastLoadedUrl());
				shadowOf(pageView).getWebViewClient().onPageFinished(pageView, opened.getStringExtra("url"));
				// Focus arriving after the page has finished must not bring up the loading view.
				page.onWindowFocusChanged(true);
				assertFalse(Phone.loadingShown());
			}
		}
		JalneZaActivity menu = launch(JalneZaActivity.class, new Intent());
		waitFor(() -> ((GridView) Phone.view(menu, "gridview")).getAdapter() != null);
		menu.onWindowFocusChanged(true);
		assertFalse(Phone.loadingShown());

		WelrizoLoginActivity login = launch(WelrizoLoginActivity.class, new Intent().putExtra("siteCode", "LMSDANDROID").putExtra("gameCode", "LMSD"));
		// The sign-in token is set before the tap so the Facebook login can run to the end; the
		// test then waits for the login screen to finish.
		LoginManager.signInToken = "fb-menu";
		Phone.tap(login, "btn_facebook");
		waitFor(login::isFinishing);
		JalneZaActivity fbMenu = launch(JalneZaActivity.class, new Intent());
		waitFor(() -> ((GridView) Phone.view(fbMenu, "gridview")).getAdapter() != null);
		((GridView) Phone.view(fbMenu, "gridview")).performItemClick(null, 5, 5);
		assertEquals("facebook", shadowOf(fbMenu).getNextStartedActivity().getStringExtra("band_type"));

		// Called with the application context, so the intent it starts must carry
		// FLAG_ACTIVITY_NEW_TASK.
		WelrizoSdk.showCustomerService(app);
		Intent service = nextStarted();
		assertEquals(WelrizoTelServerActivity.class.getName(), service.getComponent().getClassName());
		assertTrue((service.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private static void tapGift(GiftActivity gifts, int row, String button) {
		ListView list = (ListView) Phone.view(gifts, "lv_gift");
		// The row view is built straight from the adapter and is not attached to the list; after
		// the click the looper is idled so posted work runs.
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(WelrizoGetView.getViewId(gifts, button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void giftCentreClaimsCopiesAndRunsItsTasks() throws Exception {
		GiftActivity gifts = launch(GiftActivity.class, new Intent());
		waitFor(() -> ((ListView) Phone.view(gifts, "lv_gift")).getAdapter() != null);
		// Five gift rows are expected: row 1 claims a code, row 2 shares, row 3 invites friends
		// and row 4 rates the game.
		assertEquals(5, ((ListView) Phone.view(gifts, "lv_gift")).getAdapter().getCount());

		tapGift(gifts, 1, "btn_get");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The expected code is read under key nov1 from the account the server holds for the
		// current passport.
		String code = Phone.server.accountByPassport(com.welrizo.base.WelrizoUserMSG.passport).giftCodes.get("nov1");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("The gift code has been copied", ShadowToast.getTextOfLatestToast());

		// A second claim on the same row gets the already-claimed dialog instead of a code.
		tapGift(gifts, 1, "btn_get");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "You have already claimed this gift".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		answer(DialogInterface.BUTTON_POSITIVE);

		// With no nextPostId set, the share ends as cancelled; setting one makes the next share
		// succeed.
		tapGift(gifts, 2, "btn");
		waitForToast("Sharing was cancelled");
		ShareDialog.nextPostId = "post-1";
		tapGift(gifts, 2, "btn");
		waitForToast("Thanks for sharing");
		assertEquals("https://mobile.example/", ShareDialog.lastShown.contentUrl.toString());

		// A current access token is set before inviting; two recipients give the count 2 in the
		// toast.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user-1"));
		GameRequestDialog.nextRecipients = Arrays.asList("friend1", "friend2");
		tapGift(gifts, 3, "btn");
		waitForToast("2 friends invited");
		assertEquals(com.facebook.share.model.GameRequestContent.Filters.APP_NON_USERS, GameRequestDialog.lastShown.filters);

		tapGift(gifts, 4, "btn");
		waitFor(() -> shadowOf(gifts).peekNextStartedActivity() != null);
		Intent rate = shadowOf(gifts).getNextStartedActivity();
		assertEquals("EVALUATE", rate.getStringExtra("type"));
		assertEquals("https://mobile.example/rate.jsp", rate.getStringExtra("EVALUATE_URL"));
		// Sharing, inviting and rating each leave a task mark on the server account: sha, inv and
		// eva.
		assertTrue(Phone.server.accountByPassport(com.welrizo.base.WelrizoUserMSG.passport).tasks.containsAll(Arrays.asList("sha", "inv", "eva")));
	}

	@Test
	public void webPagesLoadByType() {
		// Each type maps to a URL prefix; startsWith lets INFO and STRATEGY carry more query
		// parameters after gameCode.
		String[][] pages = { { "INFO", "https://mobile.example/popoPlus/index_zx.jsp?gameCode=LMSD" },
				{ "STRATEGY", "https://mobile.example/popoPlus/index_gl.jsp?gameCode=LMSD" },
				{ "EVALUATE", "https://mobile.example/rate.jsp" }, { "DOWNLOAD", "https://mobile.example/game.apk" } };
		for (String[] page : pages) {
			Intent intent = new Intent().putExtra("type", page[0]).putExtra("EVALUATE_URL", "https://mobile.example/rate.jsp")
					.putExtra("DOWNLOAD_URL", "https://mobile.example/game.apk");
			WebViewActivity web = launch(WebViewActivity.class, intent);
			assertTrue(page[0], shadowOf((WebView) Phone.view(web, "webView")).getLastLoadedUrl().startsWith(page[1]));
		}
		WebViewActivity web = launch(WebViewActivity.class, new Intent().putExtra("type", "INFO"));
		WebView view = (WebView) Phone.view(web, "webView");
		// Focus before the page has finished shows the loading view; page finished plus progress
		// 100 hides it and leaves the web view visible.
		web.onWindowFocusChanged(true);
		assertTrue(Phone.loadingShown());
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertFalse(Phone.loadingShown());
		assertEquals(View.VISIBLE, view.getVisibility());
		WebViewActivity loaded = launch(WebViewActivity.class, new Intent().putExtra("type", "INFO"));
		WebView loadedView = (WebView) Phone.view(loaded, "webView");
		// Reversed order: progress reaches 100 before focus, and the later focus must not show the
		// loading view.
		shadowOf(loadedView).getWebChromeClient().onProgressChanged(loadedView, 100);
		loaded.onWindowFocusChanged(true);
		assertFalse(Phone.loadingShown());
	}

	@Test
	public void mailAndShareGoThroughTheHelper() throws Exception {
		// The email helper starts a chooser whose inner intent carries exactly one recipient
		// address.
		helper("email");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "service@welrizo.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The first share is cancelled and finishes the helper; with a post id set, the second
		// share reports Shared.
		FxServiceHelper share = helper("fbshare");
		waitForToast("Sharing was cancelled");
		assertTrue(share.isFinishing());
		ShareDialog.nextPostId = "post-2";
		helper("fbshare");
		waitForToast("Shared");

		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user-1"));
		GameRequestDialog.nextRecipients = Arrays.asList("friend1");
		// With a token and one recipient, the invite toast reads 1 friends invited.
		helper("fbinvite");
		waitForToast("1 friends invited");
	}
}
