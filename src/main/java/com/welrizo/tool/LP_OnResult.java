/*
 * Builds a result Intent and, for code 1024, sets it with the given text under "info", or for 1023
 * with "error"; other codes change nothing.
 */
package com.welrizo.tool;

import android.app.Activity;
import android.content.Intent;

public class LP_OnResult {

	public static Intent getBackIntent(Activity act, int code_result,
			String resort) {
		Intent intent = new Intent();
		if (act != null && code_result == 1024) {
			// 成功時回傳結果
			intent.putExtra("info", resort);
			act.setResult(1024, intent);
		} else if (act != null && code_result == 1023) {// 失敗時回傳error
			intent.putExtra("info", "error");
			act.setResult(1023, intent);
		}
		return intent;
	}

}
