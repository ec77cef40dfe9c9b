/*
 * Calls FormatAcccount's form checks directly; each returns false and shows a toast naming the
 * problem, or true when every field passes. The cases show which check runs first and the length
 * limits, 3 to 32 for accounts and 6 to 20 for passwords.
 */
package com.welrizo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormatAcccountTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads only the latest toast, so each refusal must show its own toast; a null result fails
	 * when assertFalse unboxes it.
	 */
	private void assertRefused(Boolean result, String toast) {
		assertFalse(result);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginChecksAccountThenPassword() {
		assertRefused(FormatAcccount.checkAccountMSG(context, "", "secret1"), "Please enter your account");
		assertRefused(FormatAcccount.checkAccountMSG(context, "bob", ""), "Please enter your password");
		// "bo" is 2 characters, one below the account minimum; next, "12345" is 5, one below the
		// password minimum.
		assertRefused(FormatAcccount.checkAccountMSG(context, "bo", "secret1"), "The account must be 3 to 32 characters");
		assertRefused(FormatAcccount.checkAccountMSG(context, "bob", "12345"), "The password must be 6 to 20 characters");
		assertTrue(FormatAcccount.checkAccountMSG(context, "bob", "secret1"));
	}

	@Test
	public void registerChecksRepeatAndEmail() {
		// Account and password are valid in every case, so refusals come from the repeat or the
		// email; "b@x" fails even though it contains @.
		assertRefused(FormatAcccount.checkRegisterAccountMSG(context, "bob", "secret1", "", "b@x.com"), "Please repeat the password");
		assertRefused(FormatAcccount.checkRegisterAccountMSG(context, "bob", "secret1", "secret2", "b@x.com"), "The two passwords differ");
		assertRefused(FormatAcccount.checkRegisterAccountMSG(context, "bob", "secret1", "secret1", "b@x"), "The email is not valid");
		assertTrue(FormatAcccount.checkRegisterAccountMSG(context, "bob", "secret1", "secret1", "bob@mail.com"));
	}

	@Test
	public void findPasswordChecksAccountAndEmail() {
		// An empty email is refused even with a valid account; later, "bob.mail.com" has no @.
		assertRefused(FormatAcccount.getPasswordCheckAccountMSG(context, "bob", ""), "Please enter your email");
		assertRefused(FormatAcccount.getPasswordCheckAccountMSG(context, "bo", "bob@mail.com"), "The account must be 3 to 32 characters");
		assertRefused(FormatAcccount.getPasswordCheckAccountMSG(context, "bob", "bob.mail.com"), "The email is not valid");
		assertTrue(FormatAcccount.getPasswordCheckAccountMSG(context, "bob", "bob@mail.com"));
	}

	@Test
	public void changePasswordChecksOldNewAndRepeat() {
		assertRefused(FormatAcccount.checkUpdatePasswordAccountMSG(context, "bob", "", "secret2", "secret2"), "Please enter the old password");
		// "short" is 5 characters, below the 6 minimum, and its repeat matches, so only the length
		// rule can refuse it.
		assertRefused(FormatAcccount.checkUpdatePasswordAccountMSG(context, "bob", "secret1", "short", "short"), "The password must be 6 to 20 characters");
		assertRefused(FormatAcccount.checkUpdatePasswordAccountMSG(context, "bob", "secret1", "secret2", "secret3"), "The new passwords differ");
		assertTrue(FormatAcccount.checkUpdatePasswordAccountMSG(context, "bob", "secret1", "secret2", "secret2"));
	}

	@Test
	public void bindingChecksEveryField() {
		// The binding form asks for "an account" and "an email", unlike the login form's "your
		// account".
		assertRefused(FormatAcccount.checkBandAccountMSG(context, "", "secret1", "secret1", "b@mail.com"), "Please enter an account");
		assertRefused(FormatAcccount.checkBandAccountMSG(context, "bob", "secret1", "", "b@mail.com"), "Please repeat the password");
		assertRefused(FormatAcccount.checkBandAccountMSG(context, "bob", "secret1", "secret9", "b@mail.com"), "The two passwords differ");
		assertRefused(FormatAcccount.checkBandAccountMSG(context, "bob", "secret1", "secret1", ""), "Please enter an email");
		assertTrue(FormatAcccount.checkBandAccountMSG(context, "bob", "secret1", "secret1", "bob@mail.com"));
	}
}
