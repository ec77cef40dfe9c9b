package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotro.sdk.WelrizoLoginActivity;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/** The phone: the player's part (typing, tapping) and the screens the app opens, for the tests and the start. */
public class Phone {

	public static PlatformServer server;

	/**
	 * Starts the platform server, then gives the app phone-state and SMS permissions and a fixed
	 * device id.
	 */
	public static void start() throws Exception {
		server = PlatformServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Only this process is listed, and it is marked as in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** Logs a new trial player in through the login screen and plays a role, as the game would. */
	public static void logIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelrizoLoginActivity.class);
		intent.putExtra("siteCode", "LMSDANDROID");
		intent.putExtra("gameCode", "LMSD");
		WelrizoLoginActivity login = launch(WelrizoLoginActivity.class, intent);
		tap(login, "btn_play");
		// roleLogin runs only after the login screen has finished.
		waitFor(login::isFinishing);
		RenvoTroMSG.roleLogin(login, "role1", "Hero", "10", "lmsd1");
	}

	/** The logged-in player's account on the server. */
	public static PlatformServer.Account player() {
		// Looks the account up by the passport that the login left in the static field.
		return server.accountByPassport(WelrizoUserMSG.passport);
	}

	/** Taps the button of a list's row, a second after the last tap (the screens ignore faster ones). */
	public static void tapRow(Activity activity, String list, int position, String button) throws InterruptedException {
		waitFor(() -> ((ListView) view(activity, list)).getAdapter() != null);
		ListView listView = (ListView) view(activity, list);
		// Builds a new row view from the adapter, so the click goes through the adapter's own
		// listeners.
		View row = listView.getAdapter().getView(position, null, listView);
		// Waits just over a second so the screens' tap interval lets this click through.
		Thread.sleep(1001);
		row.findViewById(WelrizoGetView.getViewId(activity, button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view of the dialog in front. */
	public static void tapDialog(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(WelrizoGetView.getViewId(dialog.getContext(), id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a loading box is up. */
	public static boolean loadingShown() {
		// Only the latest dialog is checked. A loading box behind another dialog counts as not
		// shown.
		return ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Waits for a line of the screen's log under the tag. */
	public static void waitForLog(String tag, String text) throws InterruptedException {
		waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text)));
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms sleep plus a looper run each, so about five seconds or more,
		// then "timed out". Each round runs the main looper so posted work can change the
		// condition.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(WelrizoGetView.getViewId(activity, id));
	}

	public static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	public static void tap(Activity activity, String id) {
		// performClick returns false when the view has no click listener. The id is the failure
		// message.
		assertTrue(id, view(activity, id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start, resume and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the parent just started, as the phone would. */
	public static <T extends Activity> T next(Activity parent, Class<T> screen) {
		// This takes the intent off the started queue, so the same start cannot be opened twice.
		Intent intent = shadowOf(parent).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return launch(screen, intent);
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	public static void returnResult(Activity parent, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		// A child that has not finished has no result to hand back.
		assertTrue(child.isFinishing());
		// The child's intent identifies the request that receiveResult answers.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
