package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vellalio.rxdg.welrizo.NotificationService;
import com.vellalio.rxdg.welrizo.TjxsmMainActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's activity manager: it opens the screens and services the app starts, keeps them as a stack, hands
 * a finished screen's result to the screen that asked for it, and notes what goes outside the app.
 */
public class Screens {

	/**
	 * One opened screen. requester and forResult decide whether its result goes back when it
	 * finishes.
	 */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity requester;
		Intent intent;
		boolean forResult;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents that left the app (mail chooser, sms:, settings) since the last look. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * The overlay settings request, kept so grantOverlay can answer the screen that asked for it.
	 */
	private Screen overlayRequest;
	/** The page each web view has finished loading. */
	private final Map<WebView, String> loaded = new WeakHashMap<WebView, String>();

	/** Starts the game as the launcher does, with its notification service ready to bind. */
	public TjxsmMainActivity startGame() throws Exception {
		Intent intent = new Intent(app, NotificationService.class);
		// The service is created but not started. The binding below makes bindService hand out
		// this service's own binder.
		ServiceController<NotificationService> notifications = Robolectric.buildService(NotificationService.class, intent).create();
		services.put(NotificationService.class.getName(), notifications);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
				notifications.get().onBind(intent));
		Screen game = new Screen();
		// The game has no requester and stays at the bottom of the stack.
		game.controller = Robolectric.buildActivity(TjxsmMainActivity.class, new Intent(app, TjxsmMainActivity.class)).setup();
		stack.push(game);
		settle();
		return (TjxsmMainActivity) game.controller.get();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Runs the app until the network and the screens are quiet. */
	public void settle() throws InterruptedException {
		// Returns only after 600 ms with no screen change and no new server request. Any change
		// restarts the count, so an app that never goes quiet keeps this looping.
		long quietSince = System.currentTimeMillis();
		int requests = Phone.server.requests();
		while (System.currentTimeMillis() - quietSince < 600) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step() || requests != Phone.server.requests()) {
				requests = Phone.server.requests();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	private boolean step() {
		boolean changed = false;
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
			// The for-result entry is removed only when it is this very intent (identity), so the
			// two queues stay in step.
			ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == started) {
				shadowOf(app).getNextStartedActivityForResult();
			}
			// startActivity is a start for result -1, which answers nothing
			open(started, forResult != null && forResult.intent == started && forResult.requestCode >= 0);
		}
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; changed = true) {
			String name = started.getComponent().getClassName();
			// A service that is already running is not created again, so a repeated start does
			// nothing.
			if (!services.containsKey(name)) {
				try {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create()
							.startCommand(0, 1));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Iterates over a copy because entries are removed inside the loop.
		for (Map.Entry<String, ServiceController<? extends Service>> service : new HashMap<>(services).entrySet()) {
			if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
				service.getValue().destroy();
				services.remove(service.getKey());
				changed = true;
			}
		}
		// Only the web views of the screen in front are loaded.
		if (front() != null && loadPages(front().getWindow().getDecorView())) {
			changed = true;
		}
		// Pops every finished screen from the top. Its result goes to the requester unless that
		// requester was destroyed meanwhile.
		while (!stack.isEmpty() && front().isFinishing()) {
			Screen done = stack.pop();
			// The shadow is taken before destroy, and the result code and intent are read from it
			// afterwards.
			ShadowActivity shadow = shadowOf(done.controller.get());
			done.controller.pause().stop().destroy();
			if (done.forResult && done.requester != null && !done.requester.isDestroyed()) {
				shadowOf(done.requester).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			changed = true;
		}
		return changed;
	}

	/** The screen's web views finish loading the page last asked for: progress 100, then page finished. */
	private boolean loadPages(View view) {
		boolean changed = false;
		if (view instanceof WebView) {
			WebView web = (WebView) view;
			ShadowWebView shadow = shadowOf(web);
			String url = shadow.getLastLoadedUrl();
			if (url != null && !url.equals(loaded.get(web))) {
				loaded.put(web, url);
				if (shadow.getWebChromeClient() != null) {
					shadow.getWebChromeClient().onProgressChanged(web, 100);
				}
				if (shadow.getWebViewClient() != null) {
					shadow.getWebViewClient().onPageFinished(web, url);
				}
				changed = true;
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				changed |= loadPages(((ViewGroup) view).getChildAt(i));
			}
		}
		return changed;
	}

	private void open(Intent intent, boolean forResult) {
		Screen screen = new Screen();
		// The requester is the screen in front when the start happens.
		screen.requester = front();
		screen.intent = intent;
		screen.forResult = forResult;
		ComponentName component = intent.getComponent();
		// An intent with no component, or one for another package, is not opened. It is noted in
		// "outside" and the stack stays as it was.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
				overlayRequest = screen;
			}
			return;
		}
		try {
			// the new screen's window takes the focus, as on a phone
			screen.controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
					.setup().windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.push(screen);
	}

	/** The player allows the game to draw over other apps, and comes back to the screen that asked. */
	public void grantOverlay() {
		// The permission is granted before the answer, so the requester's check on its result sees
		// it.
		ShadowSettings.setCanDrawOverlays(true);
		if (overlayRequest != null && overlayRequest.requester != null) {
			// The request is answered only once and then cleared.
			shadowOf(overlayRequest.requester).receiveResult(overlayRequest.intent, Activity.RESULT_OK, null);
			overlayRequest = null;
		}
	}

	/** The phone is switched off: the services still running are destroyed (FxService cancels its timer). */
	public void switchOff() {
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		// Services that stopped themselves were already removed by step.
		services.clear();
	}

	/** The phone's back key on the screen in front. */
	public void back() {
		Activity front = front();
		if (front != null) {
			// A key down and then a key up, as a real press sends.
			front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		}
	}
}
