/*
 * Drives the login screen and the screens it opens through the Phone helpers, checking both the UI
 * and what Phone.server holds. Each test starts a fresh Phone and gets a new user name from setUp.
 * Some tests first create that user with register. They then open WelrizoLoginActivity with site
 * and game codes, type into views found by id name, tap and wait. A finished login is read by
 * loggedIn from the result code and the "info" JSON extra. Child screens are taken with next, and
 * their results are passed back with returnResult.
 */
package com.renvotro.sdk;

import static phone.Phone.launch;
import static phone.Phone.next;
import static phone.Phone.returnResult;
import static phone.Phone.tap;
import static phone.Phone.type;
import static phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welrizo.base.WelrizoUserMSG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import phone.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Static, so it keeps counting across setUp calls while the class stays loaded; it supplies
	 * the first part of the name suffix.
	 */
	private static int count;
	private String user;

	@Before
	public void setUp() throws Exception {
		Phone.start();
		// With an empty notice, trial logins in these tests finish without a notice screen;
		// noticeAndForcedBindingComeWhenTheServerAsks sets text to make that screen appear.
		Phone.server.data.put("notice", "");
		// Counter then clock digits, joined as text: count 3 and a nanoTime ending in 04217 give
		// "player34217", since the remainder 4217 has no leading zero.
		user = "player" + (count++) + System.nanoTime() % 100000;
	}

	private WelrizoLoginActivity openLogin() {
		// The siteCode extra is what the first test later finds in WelrizoUserMSG.sitecode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelrizoLoginActivity.class);
		intent.putExtra("siteCode", "LMSDANDROID");
		intent.putExtra("gameCode", "LMSD");
		return launch(WelrizoLoginActivity.class, intent);
	}

	private void register(String name, String password) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "js_register");
		map.put("username", name);
		map.put("password", password);
		map.put("email", name + "@mail.com");
		Phone.server.answerFor("login.do", map);
	}

	/**
	 * Waits for the activity to finish, requires result code 1024 and parses the "info" extra, so
	 * each caller gets the login payload or a failed assertion.
	 */
	private static JSONObject loggedIn(Activity login) throws Exception {
		waitFor(login::isFinishing);
		assertEquals(1024, shadowOf(login).getResultCode());
		return new JSONObject(shadowOf(login).getResultIntent().getStringExtra("info"));
	}

	/**
	 * Compares only the most recent toast, so an earlier toast with the same text satisfies it at
	 * once.
	 */
	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountLoginGivesThePassportAndSavesTheAccount() throws Exception {
		register(user, "secret1");
		WelrizoLoginActivity login = openLogin();
		type(login, "edt_login_username", user);
		type(login, "edt_login_password", "secret1");
		tap(login, "btn_welrizo");
		JSONObject info = loggedIn(login);
		// The passport handed back must equal what Phone.server stores for this account, and ck
		// must equal the value kept in WelrizoUserMSG.
		assertEquals(Phone.server.account(user).passport, info.getString("passport"));
		assertEquals(WelrizoUserMSG.ck, info.getString("ck"));
		assertEquals("LMSDANDROID", WelrizoUserMSG.sitecode);

		// A second login screen comes up with the account saved by the successful login; the name
		// is waited for, then the password is read at once.
		WelrizoLoginActivity again = openLogin();
		waitFor(() -> user.equals(((TextView) Phone.view(again, "edt_login_username")).getText().toString()));
		assertEquals("secret1", ((TextView) Phone.view(again, "edt_login_password")).getText().toString());
	}

	@Test
	public void loginErrorsAreShownAndBackCancels() throws Exception {
		register(user, "secret1");
		WelrizoLoginActivity login = openLogin();
		type(login, "edt_login_username", user);
		// An empty password is refused without waiting, so its toast is asserted right away; the
		// wrong password is only rejected after a wait.
		type(login, "edt_login_password", "");
		tap(login, "btn_welrizo");
		assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
		type(login, "edt_login_password", "wrong12");
		tap(login, "btn_welrizo");
		waitForToast("Wrong password");
		// A rejected login must leave the screen open.
		assertFalse(login.isFinishing());

		// Port 1 leaves the request unanswered and gives the timeout toast; restoring relies on
		// the property having a value, as System.setProperty rejects null.
		String port = System.getProperty("platform.server.port");
		System.setProperty("platform.server.port", "1");
		try {
			type(login, "edt_login_password", "secret1");
			tap(login, "btn_welrizo");
			waitForToast("The server is not answering, please try again later");
		} finally {
			System.setProperty("platform.server.port", port);
		}

		// The result is checked only after the return link, which must finish the screen with code
		// 1023.
		login.onBackPressed();
		tap(login, "tv_login_return");
		assertEquals(1023, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void trialLoginKeepsItsTrialAccount() throws Exception {
		WelrizoLoginActivity login = openLogin();
		tap(login, "btn_play");
		String first = loggedIn(login).getString("passport");
		// A trial login needs no typed account and is recorded with type "Login_new".
		assertEquals("Login_new", WelrizoUserMSG.type_sdk);

		// Playing again from a new screen must return the same passport, so the trial account is
		// kept rather than replaced.
		WelrizoLoginActivity again = openLogin();
		tap(again, "btn_play");
		assertEquals(first, loggedIn(again).getString("passport"));
	}

	@Test
	public void facebookLoginNeedsTheUsersSignIn() throws Exception {
		WelrizoLoginActivity login = openLogin();
		// With no sign-in token set, LoginManager reports a cancel and the screen stays open.
		tap(login, "btn_facebook");
		waitForToast("USER CANCEL");
		assertFalse(login.isFinishing());

		// Once a token is set, the same button completes a login whose passport starts with "LP".
		LoginManager.signInToken = "fb-" + user;
		tap(login, "btn_facebook");
		assertTrue(loggedIn(login).getString("passport").startsWith("LP"));
	}

	@Test
	public void registeringLogsTheNewAccountIn() throws Exception {
		WelrizoLoginActivity login = openLogin();
		tap(login, "tv_login_register");
		WelrizoRegisterActivity register = next(login, WelrizoRegisterActivity.class);
		tap(register, "tv_reg_rule");
		next(register, WelrizoRegisterUsermanageRuleActivity.class);
		type(register, "edt_reg_account", user);
		type(register, "edt_reg_password", "secret1");
		type(register, "edt_reg_reppassword", "secret1");
		type(register, "edt_reg_email", user + "@mail.com");
		tap(register, "btn_reg_register");
		// Every field is valid here, so the only refusal left is the unticked rules box.
		assertEquals("Please agree to the rules first", ShadowToast.getTextOfLatestToast());
		((CheckBox) Phone.view(register, "checkBox1")).setChecked(true);
		tap(register, "btn_reg_register");
		waitFor(register::isFinishing);
		// Handing the register screen's result to the login screen is what makes login finish with
		// the new account's passport.
		returnResult(login, register);
		assertEquals(Phone.server.account(user).passport, loggedIn(login).getString("passport"));
	}

	@Test
	public void findPasswordChecksTheEmail() throws Exception {
		register(user, "secret1");
		WelrizoLoginActivity login = openLogin();
		tap(login, "tv_login_getpassword");
		WelrizoGetPasswordActivity find = next(login, WelrizoGetPasswordActivity.class);
		type(find, "edt_getpw_account", user);
		type(find, "edt_getpw_email", "other@mail.com");
		tap(find, "btn_getpw_getpassword");
		// A wrong email is refused even though the account exists; the email given by register
		// then succeeds and is named in the toast.
		waitForToast("The account and email do not match");
		type(find, "edt_getpw_email", user + "@mail.com");
		tap(find, "btn_getpw_getpassword");
		waitForToast("The password has been sent to " + user + "@mail.com");
	}

	@Test
	public void manageAccountChangesThePasswordAndBindsATrialAccount() throws Exception {
		register(user, "secret1");
		WelrizoLoginActivity login = openLogin();
		tap(login, "tv_login_accountmanage");
		WelrizoAccountManage manage = next(login, WelrizoAccountManage.class);
		tap(manage, "btn_acountmanage_updatepassword");
		WelrizoUpdatePasswordActivity update = next(manage, WelrizoUpdatePasswordActivity.class);
		type(update, "edt_updatepw_account", user);
		type(update, "edt_updatepw_oldpassword", "secret1");
		type(update, "edt_updatepw_newpassword", "secret2");
		type(update, "edt_updatepw_reppassword", "secret2");
		tap(update, "btn_updatepassword");
		// The update screen must finish before its result goes back; afterwards Phone.server holds
		// the new password.
		waitFor(update::isFinishing);
		returnResult(manage, update);
		assertEquals("secret2", Phone.server.account(user).password);

		tap(manage, "tv_accountmanage_tel");
		next(manage, WelrizoTelServerActivity.class);

		tap(manage, "btn_accountmanage_play");
		// The play button leads to binding the trial account to a new account, the user name plus
		// "b"; success finishes with RESULT_OK and marks that account upgraded.
		WelrizoAccountBingActivity bind = next(manage, WelrizoAccountBingActivity.class);
		type(bind, "edt_accountb_account", user + "b");
		type(bind, "edt_accountb_password", "secret3");
		type(bind, "edt_accountb_reppassword", "secret3");
		type(bind, "edt_accountb_email", user + "@mail.com");
		tap(bind, "btn_accountbing");
		waitFor(bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertTrue(Phone.server.account(user + "b").upgraded);
		returnResult(manage, bind);

		tap(manage, "tv_accountmanage_return");
		returnResult(login, manage);
		AutoCompleteTextView saved = (AutoCompleteTextView) Phone.view(login, "edt_login_username");
		// After the return to login, the username suggestions must list the bound account first;
		// the adapter can still be null while waiting.
		waitFor(() -> saved.getAdapter() != null && (user + "b").equals(saved.getAdapter().getItem(0)));
	}

	@Test
	public void noticeAndForcedBindingComeWhenTheServerAsks() throws Exception {
		// A non-empty notice makes the trial login open the notice screen first; going on to the
		// game from there completes the login.
		Phone.server.data.put("notice", "Maintenance tonight");
		WelrizoLoginActivity login = openLogin();
		tap(login, "btn_play");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		WelrizoNoteActivity note = next(login, WelrizoNoteActivity.class);
		assertTrue(((TextView) Phone.view(note, "tv_bbs")).getText().toString().contains("Maintenance tonight"));
		tap(note, "btn_gogame");
		returnResult(login, note);
		loggedIn(login);
		// Emptied so the later logins in this test skip the notice.
		Phone.server.data.put("notice", "");

		// The second trial login finishes directly, but the third is met by the forced-binding
		// screen.
		WelrizoLoginActivity second = openLogin();
		tap(second, "btn_play");
		loggedIn(second);
		WelrizoLoginActivity third = openLogin();
		tap(third, "btn_play");
		waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
		WelrizoQZBingActivity bang = next(third, WelrizoQZBingActivity.class);
		// Binding uses the test's fresh user name; login still ends with a passport, and that
		// account is upgraded.
		type(bang, "edt_accountb_account", user);
		type(bang, "edt_accountb_password", "secret1");
		type(bang, "edt_accountb_reppassword", "secret1");
		type(bang, "edt_accountb_email", user + "@mail.com");
		tap(bang, "btn_accountbing");
		waitFor(bang::isFinishing);
		returnResult(third, bang);
		assertNotEquals(null, loggedIn(third).getString("passport"));
		assertTrue(Phone.server.account(user).upgraded);
	}
}
