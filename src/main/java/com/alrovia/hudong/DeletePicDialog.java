/*
 * Dialog that shows one head picture with a cancel and a confirm button, and hands every button
 * click to the DeletePicDialogListener supplied by the caller. The picture loads through the
 * shared ImageLoader with rounded corners, and a default head image appears while loading, for an
 * empty URL and on failure. The confirm button is hidden when the picture's ID equals the hdexs
 * value passed in. The two buttons live in static fields that are rebound on attach and cleared on
 * detach.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.HeadBean;

public class DeletePicDialog extends Dialog implements View.OnClickListener {

	private DeletePicDialogListener listener;
	/**
	 * Static, so they hold the views of whichever dialog was attached most recently.
	 */
	public static TextView tv_cancer_data;
	public static TextView tv_sure_data;
	// 加载图片
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private ImageView iv_user_head_pic;
	private String url;
	private int index;
	private int hdex;

	public DeletePicDialog(Activity context, int theme, HeadBean bean,
			int hdexs,DeletePicDialogListener listener) {
		super(context, theme);
		this.listener = listener;
		url = bean.getImageUrl();
		index = bean.getID();
		hdex = hdexs;
		// Disk caching is on and memory caching is off, and corners are rounded with a radius of
		// 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_women)
				.showImageForEmptyUri(R.drawable.head_women)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletepic_dialog);
		initwidget();
	}

	private void initwidget() {
		tv_cancer_data = (TextView) findViewById(R.id.tv_cancer_data);
		tv_cancer_data.setOnClickListener(this);
		tv_sure_data = (TextView) findViewById(R.id.tv_sure_data);
		tv_sure_data.setOnClickListener(this);
		// When the shown picture's ID matches hdex, the confirm button is removed from the layout.
		if(index==hdex){
			tv_sure_data.setVisibility(View.GONE);
		}
		iv_user_head_pic = (ImageView) this.findViewById(R.id.iv_user_head_pic);
		mImageLoader.displayImage(url, iv_user_head_pic, options,
				animateFirstListener);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		tv_cancer_data = (TextView) findViewById(R.id.tv_cancer_data);
		tv_sure_data = (TextView) findViewById(R.id.tv_sure_data);
	}

	@Override
	public void onDetachedFromWindow() {
		// A field is cleared only if it still holds this dialog's view, so detaching one dialog
		// does not drop the views of another that was attached later.
		if (tv_cancer_data == findViewById(R.id.tv_cancer_data)) {
			tv_cancer_data = null;
		}
		if (tv_sure_data == findViewById(R.id.tv_sure_data)) {
			tv_sure_data = null;
		}
		super.onDetachedFromWindow();
	}

	public interface DeletePicDialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		// The listener tells the two buttons apart by the view it receives.
		listener.onClick(v);
	}
}
