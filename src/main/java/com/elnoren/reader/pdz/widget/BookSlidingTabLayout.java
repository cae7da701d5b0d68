package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab strip of the book menu (catalogue, notes, bookmarks): one tab per page of its pager,
 * titled by the pager adapter, kept in step with the pager both ways.
 */
public class BookSlidingTabLayout extends TabLayout {

    public BookSlidingTabLayout(Context context) {
        super(context);
    }

    public BookSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }
}
