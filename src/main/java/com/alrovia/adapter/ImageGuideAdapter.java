/*
 * Feeds a fixed list of prebuilt views to a ViewPager. instantiateItem attaches the view at the
 * given position to the container and returns that same view as the page key. isViewFromObject
 * matches by identity, and destroyItem detaches the view again.
 */
package com.alrovia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageGuideAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public ImageGuideAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView(views.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            container.addView(views.get(position));
            return views.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when views is null or the position is out of range, so the pager gets null as
        // the page key.
        return null;
    }
}
