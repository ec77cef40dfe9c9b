/*
 * Stand-in for the Android support library v4 (com.android.support:support-v4), which no registry here serves:
 * only the members the project calls, doing the work through the framework.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
