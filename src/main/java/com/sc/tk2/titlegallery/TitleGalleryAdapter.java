package com.sc.tk2.titlegallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk2.bean.TuiJianTitleGalleryBean;

import java.util.List;

/**
 * The pages of the recommended banners: each shows its banner picture.
 */
public class TitleGalleryAdapter extends PagerAdapter {

	private final Context context;
	private final List<TuiJianTitleGalleryBean> list;

	public TitleGalleryAdapter(Context context, List<TuiJianTitleGalleryBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(list.get(position).getImgUrl(), image);
		}
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
