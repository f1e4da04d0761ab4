/*
 * Shows a full-screen page without a title bar: it reads the TTranslateResult passed in the
 * launching intent under the key "TTranslateResult" and puts its query and its translated text
 * into two text views.
 */
package com.alrovia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.alrovia.translate.tools.TTranslateResult;

public class TranslateActivity extends Activity {
	private TTranslateResult ttranslateResult;
	private TextView tv_source,tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_translate_layout);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_result = (TextView) findViewById(R.id.tv_result);
		ttranslateResult = (TTranslateResult) getIntent().getSerializableExtra("TTranslateResult");
		// Without a result in the intent, both views keep the text the layout gives them.
		if(ttranslateResult!=null){
			tv_source.setText(ttranslateResult.getQuery());		
			tv_result.setText(ttranslateResult.getTrans_result());
		}
	}	
}
