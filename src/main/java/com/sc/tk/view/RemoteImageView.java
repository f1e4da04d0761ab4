package com.sc.tk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image view that shows a picture from the network, loaded by the shared image loader.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the picture at url into this view. */
	public void setImageUrl(String url) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, this);
		}
	}

	/** Loads the picture at url; the drawable stands while it loads and when it fails. */
	public void setImageUrl(String url, int defaultRes) {
		setImageResource(defaultRes);
		if (ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultRes).showImageOnFail(defaultRes)
					.showImageForEmptyUri(defaultRes).cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(url, this, options);
		}
	}
}
