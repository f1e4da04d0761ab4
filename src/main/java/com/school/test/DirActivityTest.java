/*
 * Manual screen that shows how ResourceUtil splits one fixed EPUB path. The path is built when the
 * activity instance is created, from the external storage root plus "/epub/test.epub". A button
 * tap passes that path to five ResourceUtil helpers and shows each labelled result on its own
 * line.
 */
package com.school.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.school.utils.ResourceUtil;
import com.alrovia.R;

public class DirActivityTest extends Activity implements View.OnClickListener{
	/**
	 * The File returned by getExternalStorageDirectory is concatenated as its path string followed
	 * by the fixed suffix. This runs once per activity instance, before onCreate.
	 */
	String _path = Environment.getExternalStorageDirectory() + "/epub/test.epub";
	private Button activity_dir_test_button;
	private TextView activity_dir_test_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dir_test);
		activity_dir_test_button = (Button) findViewById(R.id.activity_dir_test_button);
		activity_dir_test_text = (TextView) findViewById(R.id.activity_dir_test_text);
		activity_dir_test_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == activity_dir_test_button){
			StringBuffer sb = new StringBuffer();
			sb.append("getLastSecondPathComponent : ");
			sb.append(ResourceUtil.getLastSecondPathComponent(_path));
			sb.append("\r\n");
			
			sb.append("getLastPathComponent : ");
			sb.append(ResourceUtil.getLastPathComponent(_path));
			sb.append("\r\n");
			
			sb.append("getFileName : ");
			sb.append(ResourceUtil.getFileName(_path));
			sb.append("\r\n");
			
			sb.append("getFileExtension : ");
			sb.append(ResourceUtil.getFileExtension(_path));
			sb.append("\r\n");
			
			sb.append("getPureName : ");
			sb.append(ResourceUtil.getPureName(_path));
			sb.append("\r\n");
			
			// Results are separated by "\r\n", and the text is replaced on each tap rather than
			// appended.
			activity_dir_test_text.setText(sb.toString());
		}
	}

	
	
}
