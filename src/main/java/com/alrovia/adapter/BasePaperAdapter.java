package com.alrovia.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

import org.json.JSONArray;

public abstract class BasePaperAdapter extends PagerAdapter {
    protected List<View> views;

    public BasePaperAdapter(FragmentActivity activity, List<View> viewList) {
        this.views = viewList;
    }

    public BasePaperAdapter(FragmentActivity activity, JSONArray data) {
        this.views = createView(data);
    }

    @Override
    public int getCount() {
        if (views == null) {
            return 0;
        }
        // With three or more views the count is effectively endless so paging wraps around; with two
        // views or fewer it is the real size, since both neighbours of a page would need the same view.
        return views.size() < 3 ? views.size() : Integer.MAX_VALUE;
    }@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected abstract List<View> createView(JSONArray data);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {try {
        // Positions wrap onto the view list. For example, with 3 views, position 7 shows view 1.
        int newPosition = position == 0 ? 0 : position % views.size();
        if (newPosition < 0) {
            newPosition += views.size();
        }
        View view = views.get(newPosition);
        // One view backs many positions and destroyItem never detaches it, so it must leave its
        // old parent before being added again.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    } catch (Exception e) {
        e.printStackTrace();
    }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

}
