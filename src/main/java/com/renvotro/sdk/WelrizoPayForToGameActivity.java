/*
 * Copies the item code, server code, param and level extras from the launching intent into static
 * RenvoTroMSG fields. It then opens PurchaseSelectActivity and turns its result into a 1024 or
 * 1023 outcome through LP_OnResult before finishing.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welrizo.base.RenvoTroMSG;
import com.welrizo.tool.LP_OnResult;

/**
 * 游戏内购买道具：记下游戏传来的道具、服务器和参数，交给支付方式选择页，再把结果交回游戏
 */
public class WelrizoPayForToGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		RenvoTroMSG.itemCode = intent.getStringExtra("itemCode");
		RenvoTroMSG.serverCode = intent.getStringExtra("serverCode");
		RenvoTroMSG.param = intent.getStringExtra("param");
		RenvoTroMSG.glevel = intent.getStringExtra("glevel");
		// The static fields must be set before this call, because the selection screen started
		// here reads from RenvoTroMSG.
		startActivityForResult(new Intent(this, PurchaseSelectActivity.class), 111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success needs three things: request code 111, result code 111, and a returned code extra
		// of "1024". Any other outcome reports 1023, including a null intent, in which case the
		// result string is null.
		if (requestCode == 111 && resultCode == 111 && data != null && "1024".equals(data.getStringExtra("code"))) {
			LP_OnResult.getBackIntent(this, 1024, data.getStringExtra("resoult"));
		} else {
			LP_OnResult.getBackIntent(this, 1023, data == null ? null : data.getStringExtra("resoult"));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports 1023 with no result and finishes at once, without waiting for the selection
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LP_OnResult.getBackIntent(this, 1023, null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
