package com.sc.tk.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;

/**
 * Shows one picture (extra "path": a URL or a file) over the whole screen; a tap closes it.
 */
public class SeeImgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tk_activity_see_img);
		ImageView image = (ImageView) findViewById(R.id.see_img);
		String path = getIntent().getStringExtra("path");
		if (path != null && ImageLoader.getInstance().isInited()) {
			if (path.startsWith("/")) {
				path = "file://" + path;
			}
			ImageLoader.getInstance().displayImage(path, image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
