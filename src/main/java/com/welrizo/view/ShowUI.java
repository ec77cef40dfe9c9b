/*
 * Displays a text message to the user as a long-duration Android toast, created and shown in one
 * call.
 */
package com.welrizo.view;

import android.content.Context;
import android.widget.Toast;

public class ShowUI {
	public static void Toast(Context context, String msg){
		Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
	}
}
