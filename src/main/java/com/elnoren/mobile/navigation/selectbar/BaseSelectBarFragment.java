/*
 * Keeps a GeneralSelectBar indicator in step with the page callbacks inherited from PagerFragment.
 * The bar is found in onViewCreated, placed at the current page in onActivityCreated, moved on
 * every onPageScrolled call, and jumped in onPageSelected only when no scroll is under way.
 * Subclasses can override updateSelectBar to change how position and offset reach the bar.
 */
package com.elnoren.mobile.navigation.selectbar;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.GeneralSelectBar;

public abstract class BaseSelectBarFragment extends PagerFragment {
    private static final String TAG = "e";
    /**
     * Last state from onPageScrollStateChanged; starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
     */
    private int scrollState;

    protected GeneralSelectBar selectBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain a GeneralSelectBar with id selectBar; later updates call it
        // without a null check.
        selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateSelectBar(getCurrentPosition(), 0f);
    }

    @Override
    public void onPageSelected(int position) {
        // While dragging or settling, onPageScrolled already moves the indicator, so this handles
        // only selections that arrive while idle and target a page other than the current one.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE && getCurrentPosition() != position) {
            updateSelectBar(position, 0);
        }

        super.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);

        this.scrollState = state;
    }

    protected void updateSelectBar(int position, float positionOffset) {
        selectBar.moveIndicator(position, positionOffset, 0.0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // Passes the pager's fraction straight through: position 2 with offset 0.25 is a quarter
        // of the way from page 2 toward page 3.
        updateSelectBar(position, positionOffset);
    }
}
