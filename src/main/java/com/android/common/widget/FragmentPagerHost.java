package com.android.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a {@link FragmentPagerWidget} and selects its pages by index or by tag (the adapter's page
 * title). Before a page is selected the current pager is -1.
 */
public class FragmentPagerHost extends FrameLayout {

    private FragmentPagerWidget pagerWidget;
    private int currentPager = -1;

    public FragmentPagerHost(Context context) {
        this(context, null);
    }

    public FragmentPagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pager child from the layout, or one made and added here when the layout has none. */
    public FragmentPagerWidget getPagerWidget() {
        if (pagerWidget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof FragmentPagerWidget) {
                    pagerWidget = (FragmentPagerWidget) child;
                    break;
                }
            }
            if (pagerWidget == null) {
                pagerWidget = new FragmentPagerWidget(getContext());
                pagerWidget.setId(View.generateViewId());
                addView(pagerWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        return pagerWidget;
    }

    public int getCurrentPager() {
        return currentPager;
    }

    /** Selects page index when the adapter has it; otherwise nothing changes. */
    public void setCurrentPager(int index) {
        PagerAdapter adapter = getPagerWidget().getAdapter();
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        currentPager = index;
        pagerWidget.setCurrentItem(index);
    }

    /** The tag of the selected page, or null when none is selected. */
    public String getCurrentPagerTag() {
        PagerAdapter adapter = getPagerWidget().getAdapter();
        if (adapter == null || currentPager < 0 || currentPager >= adapter.getCount()) {
            return null;
        }
        CharSequence title = adapter.getPageTitle(currentPager);
        return title == null ? null : title.toString();
    }

    /** Selects the page whose tag equals tag; an unknown tag changes nothing. */
    public void setCurrentPagerByTag(String tag) {
        PagerAdapter adapter = getPagerWidget().getAdapter();
        if (adapter == null || tag == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title != null && tag.equals(title.toString())) {
                setCurrentPager(i);
                return;
            }
        }
    }
}
