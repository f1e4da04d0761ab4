/*
 * Shows a ViewPager tab strip in which each fixed-width tab has an icon, loaded from a URL by
 * Universal Image Loader, above a title. notifyDataSetChanged rebuilds the tabs from the adapter.
 * The selected tab is marked by its background color, both when it is tapped and in
 * onPageScrolled. While a page settles, onPageScrolled uses the state saved by
 * onPageScrollStateChanged and the page saved by onPageSelected to shift the strip by one tab
 * width, then marks the state idle.
 */
package com.alrovia.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.util.DensityUtil;

public class MyChameleonPagerTabStrip extends ChameleonPagerTabStrip implements
		ViewPager.OnPageChangeListener {

	/**
	 * These fields are static, so every instance shares them. onPageScrollStateChanged sets this
	 * one, and onPageScrolled clears it to idle after one shift.
	 */
	private static int scrollState;
	private static int preSelectedPage;
	protected ImageLoader mImageLoader;
	Context mContext;

	private LayoutInflater disInflater;
	private DisplayImageOptions options;

	public MyChameleonPagerTabStrip(Context context) {
		super(context);
		init(context);
	}

	public MyChameleonPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyChameleonPagerTabStrip(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mImageLoader = ImageLoader.getInstance();
		this.mContext = context;
		disInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// While loading, for an empty URI and on failure, the tab shows the default ebook icon.
		// Images are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_fragment_ebook)
				.showImageForEmptyUri(R.drawable.icon_default_fragment_ebook)
				.showImageOnFail(R.drawable.icon_default_fragment_ebook)// 显示图片设置
				.cacheInMemory(false)
				// 内存中是否缓存
				.cacheOnDisc(true)// sd卡(本地)缓存
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		tabsContainer.setPadding(0, 0, DensityUtil.dip2px(context, 45), 0);
	}

	@Override
	public void getLocationOnScreen(int[] outLocation) {
		super.getLocationOnScreen(outLocation);
	}

	public void setViewPager(ViewPager pager) {
		super.setViewPager(pager);
	}

	public void setTextSize(int textSizeSp) {

		super.setTextSize(textSizeSp);
	}

	public void setTabBackground(int resId) {
		super.setTabBackground(resId);
	}

	public void notifyDataSetChanged() {
		if (pager != null && pager.getAdapter() != null) {

			tabsContainer.removeAllViews();

			int pageCount = pager.getAdapter().getCount();
			for (int i = 0; i < pageCount; i++) {
				String iconUrl = null;
				if (pager.getAdapter() instanceof IconUrlProvider) {
					iconUrl = ((IconUrlProvider) pager.getAdapter())
							.getPageIconUrl(i);
				}
				CharSequence title = pager.getAdapter().getPageTitle(i);
				// A page gets a tab only if it has a title or a non-empty icon URL. The click and
				// scroll code look up children by page index, so they expect one tab per page.
				if (!((title == null) && (iconUrl == null || iconUrl.isEmpty()))) {
					addTab(i, title == null ? null : title.toString(), iconUrl);
				}
			}

			checkedTabWidths = false;
		}
	}

	protected void addTab(final int position, String title, String iconUrl) {

		minMargin = 0;
		LinearLayout itemLayout = (LinearLayout) disInflater.inflate(
				R.layout.layout_icon_text_vertical, null);
		itemLayout.setFocusable(true);
		ImageView tab_icon = (ImageView) itemLayout.findViewById(R.id.tab_icon);
		TextView tab_name = (TextView) itemLayout.findViewById(R.id.tab_name);
		tab_name.setText(title);

		// For a null or empty URL, the default icon set in options is shown.
		mImageLoader.displayImage(iconUrl, tab_icon, options);
		android.widget.LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(mContext, 60), LinearLayout.LayoutParams.MATCH_PARENT);

		itemLayout.setLayoutParams(linearLayoutParams);
		itemLayout.setFocusable(true);
		tabsContainer.addView(itemLayout);

		// The tag holds the page index that the click handler reads.
		itemLayout.setTag(position);

		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				int mPageCount = pager == null ? 0 : pager.getAdapter()
						.getCount();
				// The tapped tab gets the selected background and every other child the unselected
				// one, and then the pager switches without a smooth scroll.
				for (int i = 0; i < mPageCount; i++) {
					if (i == (Integer) view.getTag()) {
						itemLayout.setBackgroundColor(Color
								.parseColor("#db423c"));
					} else {
						tabsContainer.getChildAt(i).setBackgroundColor(
								Color.parseColor("#ed726d"));
					}
				}
				pager.setCurrentItem((Integer) view.getTag(), false);
			}
		});

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// Applies the same two colors as the click handler, so swipes and taps mark tabs alike.
		int mPageCount = pager == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < mPageCount; i++) {
			if (i == position) {
				tabsContainer.getChildAt(i).setBackgroundColor(
						Color.parseColor("#db423c"));
			} else {
				tabsContainer.getChildAt(i).setBackgroundColor(
						Color.parseColor("#ed726d"));
			}
		}

		// Here width is the sum of tabs 0 through position. If preSelectedPage equals position,
		// the strip scrolls back one tab width when width less the 105 margin is below the
		// container's width minus the strip's width. If preSelectedPage is above position, it
		// scrolls forward one tab width when width exceeds the strip's width less that margin.
		if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
			int width = 0;
			for (int j = 0; j <= position; j++) {
				width += tabsContainer.getChildAt(j).getMeasuredWidth();
			}
			if (preSelectedPage == position) {
				if (width - DensityUtil.dip2px(mContext, 105) < tabsContainer
						.getMeasuredWidth() - getMeasuredWidth()) {
					smoothScrollBy(
							-tabsContainer.getChildAt(position)
									.getMeasuredWidth(), 0);
				}
				// Resetting to idle limits the shift to one per settle.
				scrollState = ViewPager.SCROLL_STATE_IDLE;
			} else if (preSelectedPage > position) {
				if (width > getMeasuredWidth()
						- DensityUtil.dip2px(mContext, 105)) {
					smoothScrollBy(tabsContainer.getChildAt(position)
							.getMeasuredWidth(), 0);
				}
				scrollState = ViewPager.SCROLL_STATE_IDLE;
			}
		}

	}

	@Override
	public void onPageSelected(int position) {
		// Recorded for the settle comparison in onPageScrolled, then passed on to the delegate.
		preSelectedPage = position;
		if (delegatePageListener != null) {
			delegatePageListener.onPageSelected(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		// The saved state decides whether onPageScrolled shifts the strip.
		scrollState = state;
	}

}
