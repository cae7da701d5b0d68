/*
 * Finds the pager when the view is created, records its current page and listens for page changes.
 * onDestroyView removes the listener so the old view no longer reports to this fragment. A
 * subclass layout without a ViewPager of id viewPager leaves the field null, and currentPosition
 * then keeps its last value. The scroll callbacks are empty so that subclasses override only the
 * ones they need.
 */
package com.elnoren.mobile.navigation.selectbar;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

/**
 * Fragment whose view holds a ViewPager (id viewPager): it follows the pager's page changes and
 * keeps the page shown, for subclasses that draw a tab indicator.
 */
public abstract class PagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    private int currentPosition = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        if (viewPager != null) {
            // Taken from the pager so that a page restored with the view counts before any page
            // change arrives.
            currentPosition = viewPager.getCurrentItem();
            viewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (viewPager != null) {
            // Done before super.onDestroyView, while the pager is still in hand.
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * The last page reported by onPageSelected, or the page the pager showed when the view was
     * created.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
