package com.alrovia.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its URL is shown (the same listener as
 * adapter.BookAdapter.AnimateFirstDisplayListener, for the pages outside that adapter).
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			if (!displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}
}
