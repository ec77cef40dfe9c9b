/*
 * Validates account form input for login, registration, password recovery, password change and
 * account binding, using static methods that share the same pattern. Each checker tests its fields
 * in a fixed order and stops at the first failure. On failure it shows one toast, whose text comes
 * from a string resource looked up by name through WelrizoGetView, and returns false. The
 * registration, recovery and binding checks call isEmailFormat for the email field. The fixed
 * order decides which single message the user sees when several fields are wrong.
 */
package com.welrizo.tool;

import android.content.Context;

import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.ShowUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 檢查用戶輸入的信息是否合法
 * 
 */
public class FormatAcccount {
	/**
	 * Login check, in this order: username empty, password empty, username length, password
	 * length. For example, username "ab" with password "secret1" passes both emptiness checks,
	 * then fails the 3 to 32 username length rule, so only login_code_checkaccount is shown.
	 */
	public static Boolean checkAccountMSG(Context context, String username,
			String password) {
		Boolean result = true;
		// A null context returns false with no toast, because every toast and string lookup needs
		// a context.
		if (context == null || context.equals("")) {
			result = false;
		} else {
			if (username == null || username.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"login_code_account_empty"));
				result = false;
			} else if (password == null || password.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"login_code_password_empty"));
				result = false;
			} else if (username.length() < 3 || username.length() > 32) {
				// username is more the length
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"login_code_checkaccount"));
				result = false;
			} else if (password == null || password.length() < 6
					|| password.length() > 20) {
				// Both length bounds are inclusive, so 6 and 20 characters pass and 5 or 21 fail.
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"login_code_checkapassword"));
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 檢查註冊賬號是否合法
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @param reppassword
	 * @param email
	 * @return
	 */
	public static Boolean checkRegisterAccountMSG(Context context,
			String username, String password, String reppassword, String email) {
		// Unlike the login check, this checks the username length before it looks at the password,
		// so a short username is reported even when the password is empty.
		Boolean result = true;
		if (context == null || context.equals("")) {
			result = false;
		} else {
			if (username == null || username.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_account_empty"));
				result = false;
			} else if (username.length() < 3 || username.length() > 32) {
				// username is more the length
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_checkaccount"));
				result = false;
			} else if (password == null || password.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_password_empty"));
				result = false;
			} else if (password == null || password.length() < 6
					|| password.length() > 20) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_checkapassword"));
				result = false;
			} else if (reppassword == null || reppassword.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_reppassword_empty"));
				result = false;
			} else if (reppassword == null || reppassword.length() < 6
					|| reppassword.length() > 20) {
				// The repeated password gets the same 6 to 20 length rule and reuses the password
				// format message key.
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_checkapassword"));
				result = false;
			} else if (!password.equals(reppassword)) {
				// The comparison runs only after both passwords have passed their length checks,
				// and it is case-sensitive.
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_checkpwrep"));
				result = false;
			} else if (email == null || email.equals("")) {
				// An empty email is reported with its own message before any format check, so
				// isEmailFormat never sees an empty string here.
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_email_empty"));
				result = false;
			} else if (!isEmailFormat(email)) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"register_code_checkemail"));
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean isEmailFormat(String Checkemail) {
		boolean result = true;
		if (Checkemail == null) {
			result = false;
		} else {
			// The pattern is compiled again on every call. Its domain classes are lowercase only,
			// while the local part accepts both cases.
			Pattern pattern = Pattern
					.compile("^([a-z0-9A-Z][a-z0-9A-Z_\\-\\.]+)@([a-z0-9][a-z0-9\\.\\-_]{0,20})\\.([a-z]{2,4})$");
			Matcher mat = pattern.matcher(Checkemail);
			// Because the pattern is anchored with ^ and $, find succeeds only when the whole
			// string matches.
			if (!mat.find()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 找回密碼檢查提交的內容是否為空
	 * 
	 * @param context
	 * @param username
	 * @param email
	 * @return
	 */
	public static Boolean getPasswordCheckAccountMSG(Context context,
			String username, String email) {
		// Both fields are checked for emptiness before either format is checked, so an empty email
		// is reported ahead of a badly sized username. No password is involved.
		Boolean result = true;
		if (context == null || context.equals("")) {
			result = false;
		} else {
			if (username == null || username.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"getpassword_code_account_empty"));
				result = false;
			} else if (email == null || email.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"getpassword_code_email_empty"));
				result = false;
			} else {
				// Same inclusive 3 to 32 username length rule as the other checks.
				if (username.length() < 3 || username.length() > 32) {
					// username is more the length
					ShowUI.Toast(context, WelrizoGetView.findStringByName(
							context, "getpassword_code_account_fomat"));
					result = false;
				} else if (!isEmailFormat(email)) {
					ShowUI.Toast(context, WelrizoGetView.findStringByName(
							context, "getpassword_code_email_fomat"));
					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 檢查修改密碼賬號是否合法
	 * 
	 * @param context
	 * @param username
	 * @param oldpassword
	 * @param newpassword
	 * @param reppassword
	 * @return
	 */
	public static Boolean checkUpdatePasswordAccountMSG(Context context,
			String username, String oldpassword, String newpassword,
			String reppassword) {
		// Order: username empty, username length, old password empty, old password length, new
		// password empty, new password length, then whether the new and repeated passwords match.
		// The repeated password gets no separate length check.
		Boolean result = true;
		if (context == null || context.equals("")) {
			result = false;
		} else {
			if (username == null || username.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_account_empty"));
				result = false;

			} else if (username.length() < 3 || username.length() > 32) {
				// username is more the length
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_account_format"));
				result = false;
			} else if (oldpassword == null || oldpassword.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_oldpasswod_empty"));
				result = false;
			} else if (oldpassword == null || oldpassword.length() < 6
					|| oldpassword.length() > 20) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_password_format"));
				result = false;
			} else if (newpassword == null || newpassword.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_newpassword_empty"));
				result = false;
			} else if (newpassword == null || newpassword.length() < 6
					|| newpassword.length() > 20) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_password_format"));
				result = false;
			} else if (!newpassword.equals(reppassword)) {
				// newpassword.equals(reppassword) is false for a null or empty repeat, so either
				// case is reported here with the mismatch message, before the repeat-empty check
				// below.
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_pwnoeqrepw_empty"));
				result = false;
			} else if (reppassword == null || reppassword.equals("")) {
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"updatepassword_code_reppassword_empty"));
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 檢查綁定賬號是否合法
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @param reppassword
	 * @param email
	 * @return
	 */
	public static Boolean checkBandAccountMSG(Context context, String username,
			String password, String reppassword, String email) {
		// Same field order as the registration check, with this method's own message keys. Each
		// branch sets result before showing its toast, which does not change the outcome.
		Boolean result = true;
		if (context == null || context.equals("")) {
			result = false;
		} else {
			if (username == null || username.equals("")) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_account_empty"));
			} else if (username.length() < 3 || username.length() > 32) {
				// username is more the length
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_account_format"));
				result = false;
			} else if (password == null || password.equals("")) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_pwnoeqrepw_empty"));
			} else if (password == null || password.length() < 6
					|| password.length() > 20) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_password_format"));
			} else if (reppassword == null || reppassword.equals("")) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_passwod_empty"));
			} else if (reppassword == null || reppassword.length() < 6
					|| reppassword.length() > 20) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_password_format"));
			} else if (!password.equals(reppassword)) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_pwnoeqrepw_empty"));
			} else if (email == null || email.equals("")) {
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_email_empty"));
			} else if (!isEmailFormat(email)) {
				// The email format is the last check, so a true result means every earlier field
				// has already passed.
				result = false;
				ShowUI.Toast(context, WelrizoGetView.findStringByName(context,
						"accountbing_code_email_format"));
			} else {
				result = true;
			}
		}
		return result;
	}

}
