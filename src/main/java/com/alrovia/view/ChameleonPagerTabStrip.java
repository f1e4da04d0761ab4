package com.alrovia.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, that scrolls sideways with the pages. Tapping a tab
 * shows its page; the selected tab's text is red. Subclasses draw their own tabs (addTab) and
 * follow the pages through the OnPageChangeListener methods.
 */
public class ChameleonPagerTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	protected LinearLayout tabsContainer;
	protected ViewPager pager;
	protected ViewPager.OnPageChangeListener delegatePageListener;
	/** Smallest gap between tabs in pixels. */
	protected int minMargin;
	/** False until the tabs have been measured after a rebuild. */
	protected boolean checkedTabWidths;
	private int textSizeSp = 14;
	private int tabBackground;

	public ChameleonPagerTabStrip(Context context) {
		this(context, null);
	}

	public ChameleonPagerTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChameleonPagerTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		minMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setTextSize(int textSizeSp) {
		this.textSizeSp = textSizeSp;
	}

	public void setTabBackground(int resId) {
		this.tabBackground = resId;
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			String icon = pager.getAdapter() instanceof IconUrlProvider
					? ((IconUrlProvider) pager.getAdapter()).getPageIconUrl(i) : null;
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString(), icon);
		}
		checkedTabWidths = false;
		selectTab(pager.getCurrentItem());
	}

	protected void addTab(final int position, String title, String iconUrl) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		tab.setPadding(minMargin, 0, minMargin, 0);
		if (tabBackground != 0) {
			tab.setBackgroundResource(tabBackground);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View child = tabsContainer.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == position ? Color.parseColor("#ff3e3e") : Color.parseColor("#333333"));
			}
		}
		View selected = tabsContainer.getChildAt(position);
		if (selected != null) {
			smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (delegatePageListener != null) {
			delegatePageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrollStateChanged(state);
		}
	}
}
