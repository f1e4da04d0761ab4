/*
 * Shows an image read back through a content URI. onCreate copies the resource to device storage
 * first, so the URI has a file behind it, then starts a task whose doInBackground decodes the
 * stream into the shared bitmap field and whose onPostExecute puts it in the ImageView. A missing
 * file or read error only prints a stack trace and leaves bitmap null, so the view stays empty.
 */
package com.school.labs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.school.utils.AsyncTaskUtils;
import com.school.utils.ResourceUtil;
import com.alrovia.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileProviderActivity extends Activity {
	
	public static final Uri URI = Uri.parse("content://com.school.labs.fileprovider/images/image_provider.jpg");
	
	private ImageView iv_image;
	
	/**
	 * Written by doInBackground and read by onPostExecute.
	 */
	Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labs_file_provider);
		
		iv_image = (ImageView) findViewById(R.id.iv_image);

		// 将图片资源复制到手机存储空间
		ResourceUtil.copyImageToDevice(this, "image_provider.jpg");

		loadBitmapWithFileProvider();
	}

	/**
	 * 加载图片
	 */
	private void loadBitmapWithFileProvider() {
		new AsyncTaskUtils(FileProviderActivity.this) {
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute() {
				/** 向ImageView展示图片 */
				if (iv_image != null && bitmap != null) {
					iv_image.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void doInBackground() {
				try {
					InputStream is = getContentResolver().openInputStream(URI);
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						// Closes the stream even when decoding fails.
						if (is != null) {
							is.close();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
}
