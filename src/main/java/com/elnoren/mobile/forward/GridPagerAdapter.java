/*
 * Serves a fixed list of prebuilt GridView pages to a ViewPager. Each page object is the GridView
 * itself, so pages are attached and detached rather than rebuilt.
 */
package com.elnoren.mobile.forward;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 网格ViewPager适配器
 */
class GridPagerAdapter extends PagerAdapter {

    List<GridView> views;

    GridPagerAdapter(List<GridView> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page at a position is added to the container and returned as its own key, which is
        // why isViewFromObject can compare by identity.
        GridView view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
