package com.android.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that a {@link FragmentPagerHost} holds; its adapter supplies the pages, and each page's
 * title is its tag.
 */
public class FragmentPagerWidget extends ViewPager {

    public FragmentPagerWidget(Context context) {
        super(context);
    }

    public FragmentPagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
