/*
 * Drives the game by hand on a simulated phone: run reads commands from standard input and hands
 * each one to play. run maps the first word to a PlatformHelper call, a push or Firebase message,
 * a view tap or list pick, a dialog answer, a permission grant, the back key or an intent. After
 * each line, Screens.settle runs the app until it is quiet, and show prints the front screen's
 * view tree, the float button, the open dialog, new toasts, intents leaving the app, notifications
 * and game callbacks. begin must run first, because it creates screens and the server that settle
 * and find rely on.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.welrizo.firebase.MyFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.GameCallbacks;
import org.cocos2dx.lib.NotificationHelper;
import org.cocos2dx.lib.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the phone (Robolectric) runs the game activity with the engine, native and server stand-ins, and
 * takes typed lines, the game's PlatformHelper calls and the player's part, printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Public so a caller can send the printout elsewhere.
	 */
	public PrintStream out = System.out;
	public Screens screens;
	/**
	 * Indexes into the shown-toast list and GameCallbacks.RECEIVED; everything below them has
	 * already been printed, so each item appears once.
	 */
	private int callbacksShown, toastsShown;
	/**
	 * Compared by identity, so a notification reposted under the same id as a new object is still
	 * printed again.
	 */
	private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());

	@Test
	public void run() throws Exception {
		begin();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Lines are read until end of input; blank lines and lines starting with "#" are skipped.
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				play(line.trim());
			}
		}
		// Destroys the services still running once the input ends.
		screens.switchOff();
	}

	/** Starts the phone, the servers and the game. */
	public void begin() throws Exception {
		Phone.start();
		screens = new Screens();
		screens.startGame();
		show();
	}

	/** Plays one typed line, lets the app settle and shows the screen; returns what a game call returned. */
	public String play(String line) throws Exception {
		out.println("> " + line);
		String answer = null;
		try {
			answer = run(line);
			if (answer != null) {
				out.println("  returns: " + answer);
			}
		} catch (RuntimeException e) {
			out.println("  cannot do that: " + e.getMessage());
		}
		// The app settles and the screen is printed even after a failed line.
		screens.settle();
		show();
		return answer;
	}

	/** Runs one typed line; returns what a game call returns. */
	String run(String line) throws Exception {
		// The first word is the command and rest is everything after it; args splits rest once
		// more. For example, "setPlatformSetting lang zh TW" gives args[0] "lang" and second "zh
		// TW".
		String[] words = line.split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		String[] args = rest.split(" ", 2);
		String second = args.length > 1 ? args[1] : "";
		switch (words[0]) {
		case "openLogin":
			PlatformHelper.openLogin(rest);
			return null;
		case "openPay":
			PlatformHelper.openPay(rest);
			return null;
		case "setPlatformSetting":
			PlatformHelper.setPlatformSetting(args[0], second);
			return null;
		case "getPlatformSetting":
			return PlatformHelper.getPlatformSetting(rest);
		case "getPlatformId":
			return PlatformHelper.getPlatformId();
		case "getLoginState":
			return String.valueOf(PlatformHelper.getLoginState(rest));
		case "getSDKInitState":
			return String.valueOf(PlatformHelper.getSDKInitState());
		case "logout":
			PlatformHelper.logout(rest);
			return null;
		case "invoke":
			return PlatformHelper.invoke(args[0], second);
		case "exit":
			PlatformHelper.exit();
			return null;
		case "push":
			NotificationHelper.localPushMessage(args[0], second, "");
			return null;
		case "firebase": {
			// Example: "firebase sender Title|Some body" gives title "Title" and body "Some body";
			// with no "|" the body is empty.
			String[] titleBody = second.split("\\|", 2);
			firebase().onMessageReceived(new RemoteMessage(args[0], Collections.<String, String> emptyMap(), titleBody[0],
					titleBody.length > 1 ? titleBody[1] : ""));
			return null;
		}
		case "token":
			firebase().onNewToken(rest);
			return null;
		case "type":
			((TextView) find(args[0])).setText(second);
			return null;
		case "tap":
			find(rest).performClick();
			return null;
		case "pick": {
			String[] pick = rest.split(" ");
			AbsListView list = (AbsListView) find(pick[0]);
			// In "pick list 2" the list's adapter position is 2; a third word names a button
			// inside that row.
			int position = Integer.parseInt(pick[1]);
			if (pick.length > 2) {
				// The row is a fresh view built by the adapter, not the one on screen; its
				// button's click handler is set up by getView.
				View row = list.getAdapter().getView(position, null, list);
				row.findViewById(id(pick[2])).performClick();
			} else {
				// Clicks the item with no view, passing the position as its id.
				list.performItemClick(null, position, position);
			}
			return null;
		}
		case "dialog":
			answerDialog(rest);
			return null;
		case "grant":
			if ("overlay".equals(rest)) {
				screens.grantOverlay();
			} else {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(rest);
			}
			return null;
		case "back":
			screens.back();
			return null;
		case "am": {
			// the phone starts a screen by its intent, as "adb shell am start" does: am <class> [key=value ...]
			String[] parts = rest.split(" ");
			// An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent().setClassName(app, parts[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			for (int i = 1; i < parts.length; i++) {
				// Every extra is a string; a part without "=" has no value and fails with an index
				// error, which play reports.
				String[] extra = parts[i].split("=", 2);
				intent.putExtra(extra[0], extra[1]);
			}
			app.startActivity(intent);
			return null;
		}
		case "wait":
			// Sleeps for the given milliseconds, 1000 if none is given; the app is not run
			// meanwhile, only by the settle that follows.
			Thread.sleep(Long.parseLong(rest.isEmpty() ? "1000" : rest));
			return null;
		default:
			throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	private MyFirebaseMessagingService firebase() {
		// A new service instance is built and created on each call.
		return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
	}

	private int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		// getIdentifier returns 0 when the app has no id of that name.
		if (id == 0) {
			throw new IllegalArgumentException("no view " + name);
		}
		return id;
	}

	/** A view by its id name: in the open dialog, the screen in front, or the float button. */
	private View find(String name) {
		// Searches the showing dialog first, then the front screen, then the float windows; the
		// first match wins, as the loop keeps a view once it is found.
		int id = id(name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null && screens.front() != null) {
			view = screens.front().findViewById(id);
		}
		for (View window : floatWindows()) {
			view = view != null ? view : window.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + name + " on the screen");
		}
		return view;
	}

	/** The float button's windows (the others are the screens'). */
	private List<View> floatWindows() {
		// The window manager's shadow lists every view added to it; float button windows are told
		// apart by containing iv_main.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> floats = new ArrayList<View>();
		for (View window : windows.getViews()) {
			if (window.findViewById(id("iv_main")) != null) {
				floats.add(window);
			}
		}
		return floats;
	}

	private void answerDialog(String answer) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new IllegalStateException("no dialog is open");
		}
		// For an AlertDialog, "ok" and "cancel" press its positive and negative buttons.
		if (dialog instanceof AlertDialog && ("ok".equals(answer) || "cancel".equals(answer))) {
			((AlertDialog) dialog).getButton("ok".equals(answer) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
					.performClick();
		} else {
			// Other dialogs map "ok" to btn_ok and "cancel" to btn_cancel; any other word is taken
			// as a view id name.
			dialog.findViewById(id("ok".equals(answer) ? "btn_ok" : "cancel".equals(answer) ? "btn_cancel" : answer)).performClick();
		}
		// Runs the work the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen in front, an open dialog, each new toast, each notification posted and the game's callbacks. */
	void show() {
		Activity front = screens.front();
		out.println("[screen] " + (front == null ? "none" : front.getClass().getSimpleName()));
		if (front != null) {
			print(front.getWindow().getDecorView(), "  ");
		}
		for (View window : floatWindows()) {
			out.println("[float button]");
			print(window, "  ");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.println("[dialog]");
			if (dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle(), message = shadowOf((AlertDialog) dialog).getMessage();
				out.println("  " + (title == null ? "" : title) + (message == null ? "" : ": " + message));
			}
			print(dialog.getWindow().getDecorView(), "  ");
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			// The toast text is read from the shadow's field by reflection.
			out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
		}
		for (Intent intent : screens.outside) {
			out.println("[phone opens] " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
		}
		// Cleared after printing, so each outgoing intent is shown once.
		screens.outside.clear();
		// each notification posted, also one that replaces an earlier one under the same id
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (notificationsShown.add(n)) {
				out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
						+ shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
			}
		}
		// Reads the list while holding the GameCallbacks class lock, so the size and the items
		// read belong together when writers take the same lock.
		synchronized (GameCallbacks.class) {
			for (; callbacksShown < GameCallbacks.RECEIVED.size(); callbacksShown++) {
				out.println("[game] " + GameCallbacks.RECEIVED.get(callbacksShown));
			}
		}
		out.flush();
	}

	private void print(View view, String indent) {
		// An invisible view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only app resource ids, whose top byte is 0x7f (e.g. 0x7f0a0012 >>> 24 == 0x7f), are
		// named; other views print no line, but their children are still walked.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : null;
		if (name != null) {
			StringBuilder line = new StringBuilder(indent).append(name);
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// Empty text prints the hint in parentheses, or "()" when there is no hint.
				line.append(": ").append(text.getText().length() > 0 ? text.getText() : "(" + (text.getHint() == null ? "" : text.getHint()) + ")");
				if (view instanceof CheckBox) {
					line.append(((CheckBox) view).isChecked() ? " [x]" : " [ ]");
				}
			} else if (view instanceof WebView) {
				line.append(": page ").append(shadowOf((WebView) view).getLastLoadedUrl());
			}
			out.println(line);
		}
		// A list prints one line per adapter row, built fresh by getView, instead of walking its
		// child views.
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.print(indent + "  " + i + ":");
				printTexts(adapter.getView(i, null, (ViewGroup) view));
				out.println();
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private void printTexts(View view) {
		// Prints the text of each visible, non-empty TextView in the row; the visibility of the
		// groups around it is not checked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			out.print(" " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
