/*
 * Pager adapter that shows one prebuilt GridView per page. instantiateItem adds the list's view to
 * the container and returns that same view as the page key. Because of this, isViewFromObject is
 * an identity check and destroyItem removes that same view by position.
 */
package com.elnoren.mobile.webapp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {

    List<GridView> gridViews;

    public GridPagerAdapter(List<GridView> gridViews){
        this.gridViews = gridViews;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = gridViews.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(gridViews.get(position));
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
