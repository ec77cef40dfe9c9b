/*
 * Shows a screen with scrollable rule text and three controls (return link, OK, cancel). Each
 * control logs a button event under "RegisterRule" through paySentToAppsflyer, then closes the
 * activity. The layout and view ids are looked up by resource name at runtime through
 * WelrizoGetView.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.welrizo.tool.paySentToAppsflyer;
import com.welrizo.view.WelrizoGetView;

public class WelrizoRegisterUsermanageRuleActivity extends Activity implements View.OnClickListener{
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
	    setContentView(WelrizoGetView.getLayoutId(WelrizoRegisterUsermanageRuleActivity.this, "welrizo_activity_usermanagerule"));
	    
	    TextView tv_rule_content = (TextView) findViewById(WelrizoGetView.findViewIdByName(WelrizoRegisterUsermanageRuleActivity.this, "tv_rule_content")); 
	    
	    // This lets the TextView scroll its own long text on touch without a ScrollView around it.
	    tv_rule_content.setMovementMethod (ScrollingMovementMethod.getInstance());
	    
	    findViewById(WelrizoGetView.getViewId(this, "tv_register_return")).setOnClickListener(this);
	    findViewById(WelrizoGetView.getViewId(this, "btn_ok")).setOnClickListener(this);
	    findViewById(WelrizoGetView.getViewId(this, "btn_cancel")).setOnClickListener(this);
	  }

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on every click. A view that matches none of the three names is
		// ignored.
		if(v.getId()==WelrizoGetView.findViewIdByName(WelrizoRegisterUsermanageRuleActivity.this, "tv_register_return")){
			// Any tracking exception is caught and printed, so finish() still runs.
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterUsermanageRuleActivity.this, "RegisterRule", "RegisterRule_Return");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}else if(v.getId()==WelrizoGetView.findViewIdByName(WelrizoRegisterUsermanageRuleActivity.this, "btn_ok")){
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterUsermanageRuleActivity.this, "RegisterRule", "RegisterRule_OK");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// OK and cancel act the same as return: they log the event and close without setting a
			// result.
			finish();
		}else if(v.getId()==WelrizoGetView.findViewIdByName(WelrizoRegisterUsermanageRuleActivity.this, "btn_cancel")){
			try {
				paySentToAppsflyer.sendAppfly_Button(WelrizoRegisterUsermanageRuleActivity.this, "RegisterRule", "RegisterRule_Cancel");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}
}
