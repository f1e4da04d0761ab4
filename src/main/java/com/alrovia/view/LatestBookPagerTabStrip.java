/*
 * Shows a horizontal strip of fixed-width text tabs for a ViewPager whose adapter must be a
 * MyBookEditActivity.BookPagerAdapter. notifyDataSetChanged builds one tab per page, and
 * setViewPager makes this strip the pager's page listener. When a page is selected, either by a
 * swipe or by a tap on its tab, and its BookTypeBean has children, SubEBookClassActivity is opened
 * with that item's name and id. onPageScrolled marks the current tab and, using the state saved by
 * onPageScrollStateChanged and the page saved by onPageSelected, shifts the strip by one tab width
 * while a page settles.
 */
package com.alrovia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.bookeditor.SubEBookClassActivity;
import com.alrovia.util.DensityUtil;

public class LatestBookPagerTabStrip extends ChameleonPagerTabStrip implements
		ViewPager.OnPageChangeListener {
	/**
	 * These fields are static, so every instance of this class shares them.
	 * onPageScrollStateChanged sets this one, and onPageScrolled resets it to idle after one
	 * shift.
	 */
	private static int scrollState;
	private static int preSelectedPage;
 
	private LayoutInflater disInflater;
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Lets onPageScrolled jump to the current tab only on its first call.
	 */
	private Boolean firstLoad = true;

	public LatestBookPagerTabStrip(Context context) {
		super(context);
		init(context);
	}

	public LatestBookPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LatestBookPagerTabStrip(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		disInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tabsContainer.setPadding(0, 0, DensityUtil.dip2px(context, 45), 0);
	}

	@Override
	public void getLocationOnScreen(int[] outLocation) {
		super.getLocationOnScreen(outLocation);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;

		if (pager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		// This replaces any page-change listener the pager had before. Selections reach other code
		// only through delegatePageListener in onPageSelected.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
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
				// A page gets a tab only if it has a title or a non-empty icon URL. onPageScrolled
				// reads child i for page i, so it expects every page to have a tab.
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
				R.layout.layout_text_icon_vertical, null);
		itemLayout.setFocusable(true);
		final ImageView tab_icon = (ImageView) itemLayout
				.findViewById(R.id.tab_icon);
		final TextView tab_name = (TextView) itemLayout
				.findViewById(R.id.tab_name);
		tab_name.setText(title);
		// Each tab's width comes from DensityUtil.dip2px(mContext, 60), and its height fills the
		// strip. The first-call jump in onPageScrolled multiplies by the same value.
		android.widget.LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(mContext, 60), LinearLayout.LayoutParams.MATCH_PARENT);

		itemLayout.setLayoutParams(linearLayoutParams);
		itemLayout.setFocusable(true);
		tabsContainer.addView(itemLayout);

		// The tag holds the page index that the click handler acts on.
		itemLayout.setTag(position);

		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// The bean for the tapped tab is read from the adapter's list at this tab's
				// position.
				BookTypeBean t_ClassTypeBean = (BookTypeBean) ((MyBookEditActivity.BookPagerAdapter) pager
						.getAdapter()).getList().get(position);
				if (t_ClassTypeBean.getHaveChild()) {
					Intent in = new Intent();
					in.setClass(mContext, SubEBookClassActivity.class);
					in.putExtra("name", t_ClassTypeBean.getName());
					in.putExtra("id", t_ClassTypeBean.getId());
					mContext.startActivity(in);

				} else {
					// Tapping the tab of the page already shown does not switch pages. Instead it
					// scrolls that page's sc_class_view back to its top, and any exception raised
					// on the way is printed and ignored.
					if ((Integer) view.getTag() == pager.getCurrentItem()) {
						try {
							ObservableScrollView mObservableScrollView = (ObservableScrollView) ((MyBookEditActivity.BookPagerAdapter) pager
									.getAdapter()).getPrimaryItem().findViewById(
									R.id.sc_class_view);

							if (mObservableScrollView != null) {
								mObservableScrollView.smoothScrollTo(0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return;
					}
					int mPageCount = pager == null ? 0 : pager.getAdapter()
							.getCount();
					for (int i = 0; i < mPageCount; i++) {
						if (i == (Integer) view.getTag()) {
							tab_name.setTextColor(Color.parseColor("#ff3e3e"));
							tab_icon.setVisibility(View.VISIBLE);
						} else {
							tab_name.setTextColor(Color.parseColor("#333333"));
							tab_icon.setVisibility(View.INVISIBLE);
						}
					}
					if (!((BookTypeBean) ((MyBookEditActivity.BookPagerAdapter) pager
							.getAdapter()).getList().get(position))
							.getHaveChild()) {
						// Switches to the page without a smooth scroll.
						pager.setCurrentItem((Integer) view.getTag(), false);
					}

				}
			}
		});

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// Every tab is recolored. The tab at position gets the selected text color and a visible
		// icon; every other tab gets the plain color and a hidden icon.
		int mPageCount = pager == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < mPageCount; i++) {
			if (i == position) {

				tabsContainer.getChildAt(i).findViewById(R.id.tab_icon)
						.setVisibility(View.VISIBLE);
				((TextView) tabsContainer.getChildAt(i).findViewById(
						R.id.tab_name)).setTextColor(Color.parseColor("#ff3e3e"));
			} else {
				tabsContainer.getChildAt(i).findViewById(R.id.tab_icon)
						.setVisibility(View.INVISIBLE);
				((TextView) tabsContainer.getChildAt(i).findViewById(
						R.id.tab_name)).setTextColor(Color.parseColor("#333333"));
			}
		}

		// While the pager is settling, width becomes the summed measured width of tabs 0 through
		// position, which is the right edge of the current tab.
		if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
			int width = 0;
			for (int j = 0; j <= position; j++) {
				width += tabsContainer.getChildAt(j).getMeasuredWidth();
			}
			// Example: suppose dip2px gives 120 for each tab and 210 for 105, and position is 3.
			// Then width is 480, and the strip scrolls back by one tab width if 480 - 210 is less
			// than the container's width minus the strip's width.
			if (preSelectedPage == position) {
				if (width - DensityUtil.dip2px(mContext, 105) < tabsContainer
						.getMeasuredWidth() - getMeasuredWidth()) {
					smoothScrollBy(
							-tabsContainer.getChildAt(position)
									.getMeasuredWidth(), 0);
				}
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
		if (firstLoad) {
			// On the first call only, jumps to position times the fixed tab width.
			scrollTo(position * DensityUtil.dip2px(mContext, 60), 0);
			firstLoad = false;
		}

	}

	@Override
	public void onPageSelected(int position) {
		// Recorded before any activity launch, so onPageScrolled compares against the newest
		// selection.
		preSelectedPage = position;
		BookTypeBean t_ClassTypeBean = (BookTypeBean) ((MyBookEditActivity.BookPagerAdapter) pager
				.getAdapter()).getList().get(position);

		if (t_ClassTypeBean.getHaveChild()) {
			Intent in = new Intent();
			in.setClass(mContext, SubEBookClassActivity.class);
			in.putExtra("name", t_ClassTypeBean.getName());
			in.putExtra("id", t_ClassTypeBean.getId());
			mContext.startActivity(in);

		} else {
			// Only pages without children are passed on to the delegate listener.
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		// The saved state decides whether onPageScrolled runs its settle adjustment.
		scrollState = state;
	}

}
