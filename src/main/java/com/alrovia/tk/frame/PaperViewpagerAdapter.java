/*
 * Pages a fixed list of prebuilt CardView pages into a ViewPager, giving each card itself to the
 * pager as its page key. When a page is destroyed, its WebView is torn down and its list slot is
 * set to null, so the count and all later indexes stay where they were.
 */
package com.alrovia.tk.frame;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alrovia.R;

import java.util.List;

public class PaperViewpagerAdapter extends PagerAdapter {
	private List<CardView> viewList;
	public PaperViewpagerAdapter(List<CardView> list) {
		viewList = list;
	}
	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the added card itself as the
		// key.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// A page made while its slot was null is made again once the slot holds a card.
		return object == null ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			if(viewList == null || viewList.size()<=0)
				return;
			container.removeView((View) object);
			// The card has already left the container at this point, so it is off the window
			// before destroy runs. Any exception, such as a card without that WebView, is printed
			// and leaves the slot as it was.
			CardView mCard = (CardView) object;
			if(mCard == null)
				return;
			WebView mWebView = (WebView)mCard.findViewById(R.id.wv_question);
			mWebView.removeAllViews();
			mWebView.destroy();
			mCard.removeAllViews();
			
			// keep the slot so later positions stay valid
			viewList.remove(position);
			viewList.add(position, null);
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// A null slot makes addView throw. The catch then returns null, which getItemPosition
			// maps to POSITION_NONE.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}catch(Exception ex) {
			return null;
		}
	}

}
