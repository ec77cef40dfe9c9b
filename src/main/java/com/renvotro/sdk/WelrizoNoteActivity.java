/*
 * Shows the notice text from WelrizoUserMSG.code_note_content with clickable links, and closes
 * with RESULT_OK when the go-game button is tapped.
 */
package com.renvotro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.view.WelrizoGetView;

public class WelrizoNoteActivity extends Activity implements View.OnClickListener{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WelrizoGetView.getLayoutId(this, "welrizo_activity_note"));
        initView();
	}
	
// 初始化控件并显示公告内容
	private void initView(){
		 	Button btn_gogame = (Button)findViewById(WelrizoGetView.getViewId(this, "btn_gogame"));
		    btn_gogame.setOnClickListener(this);
		    // The stored text marks line breaks with the literal "/n", so these are turned into
		    // real newlines.
		    String s=WelrizoUserMSG.code_note_content.replace("/n", "\n");   
		    TextView tv_bbs = (TextView)findViewById(WelrizoGetView.getViewId(this, "tv_bbs"));
		    tv_bbs.setText("\t\t\t"+s);		    
		    // Web and email addresses in the text become tappable links.
		    Linkify.addLinks(tv_bbs,Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);
	}
	
	@Override
	public void onClick(View v) {
	    if(v.getId() == WelrizoGetView.findViewIdByName(this, "btn_gogame")){
			    Intent intent = new Intent();
				// RESULT_OK with an empty intent tells the caller the notice was acknowledged.
				setResult(RESULT_OK,intent); 				
			 	finish();
			    
			
		}
	}
}
