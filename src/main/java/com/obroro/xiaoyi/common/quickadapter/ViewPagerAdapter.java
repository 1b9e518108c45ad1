/*
 * The caller builds the page views; the adapter attaches each one to the pager when it is needed
 * and detaches it when the pager drops it.
 */
package com.obroro.xiaoyi.common.quickadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per view of the list given to setList; the views are shown as they are.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> list = new ArrayList<>();

    public void setList(List<View> list) {
        // The list is kept by reference and must not be null, since getCount calls size on it.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = list.get(position);
        // destroyItem detaches the view again, so it can be added later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
