/*
 * Places a search header view inside the inherited header's content layout and keeps it hidden
 * above the list with a negative top padding equal to the running header offset.
 * setSearchHeaderView measures the view and adds its height to headerOffset, and on its first
 * branch also hides the head content and adds the header as a list header. While a search header
 * is attached, onOverScroll drops positive vertical overscroll. When the header is released far
 * enough, restoreSearchHeader moves the search view out of the header content and into its own
 * list header, ahead of the recorded headers.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

public class SearchListView extends SwipeListView {

    private ViewGroup headContentLayout;

    private ViewGroup contentLayout;

    private View searchHeaderView;

    private int searchHeaderHeight = 0;

    /**
     * Holds 1 while the search view sits inside contentLayout and 0 once restoreSearchHeader has
     * moved it into its own list header.
     */
    private int searchHeaderAttached = 0;

    /**
     * Every view passed through addHeaderView, in the order added, so restoreSearchHeader can
     * remove them and add them back in the same order.
     */
    private List<View> headerViews = new ArrayList<>();

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        headContentLayout = (ViewGroup) headerView.findViewById(R.id.head_contentLayout);
        contentLayout = (ViewGroup) headerView.findViewById(R.id.layoutContent);
    }

    @Override
    public void initState() {
        super.initState();
        // The inherited flag is set here, so a later setSearchHeaderView takes its else branch and
        // only adds to the existing offset.
        initialized = true;
    }

    public void setSearchHeaderView(View view) {
        if (view == null) {
            return;
        }
        searchHeaderView = view;
        contentLayout.addView(view);
        // Measured before attachment so its height is known at once; that height is how far the
        // header must be pushed up to hide the bar.
        measureView(view);

        searchHeaderHeight = view.getMeasuredHeight();
        if (!initialized) {
            headContentLayout.setVisibility(View.GONE);
            headerOffset = searchHeaderHeight;
            addHeaderView(headerView);
        } else {
            headerOffset = headerOffset + searchHeaderHeight;
        }
        initialized = true;
        // Negative padding hides the whole offset, e.g. a 120 px bar on the first branch gives
        // padding -120.
        headerView.setPadding(0, headerOffset * (-1), 0, 0);
        searchHeaderAttached = 1;
    }

    /** Same as {@link #setSearchHeaderView(View)}. */
    public void setSearchBar(View searchBar) {
        setSearchHeaderView(searchBar);
    }

    /** Same as {@link #setSearchHeaderView(View)}. */
    public void addSearchBar(View searchBar) {
        setSearchHeaderView(searchBar);
    }

    /** Puts the header back in its hidden start state before a search bar is added. */
    public void initSearchBar() {
        initState();
    }

    /** Pushes the search bar back above the top, then runs afterHidden if given. */
    public void hideSearchBar(boolean scrollToTop, Runnable afterHidden) {
        // Re-applies the full offset, so this works whether or not the header was pulled down.
        headerView.setPadding(0, headerOffset * (-1), 0, 0);
        if (scrollToTop) {
            setSelection(0);
        }
        if (afterHidden != null) {
            afterHidden.run();
        }
    }

    @Override
    public void addHeaderView(View v) {
        AbsListView.LayoutParams lp =  new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Header children of a list need AbsListView layout params; match-parent width with
        // wrap-content height lets the header size to its content.
        v.setLayoutParams(lp);
        super.addHeaderView(v);
        headerViews.add(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScroll(int scrollX, int scrollY, int clampedX,
            int clampedY) {
        // Positive scrollY is overscroll past the bottom; it is cut to zero only while the bar is
        // attached and the head content is hidden.
        if (searchHeaderAttached == 1 && headContentLayout.getVisibility() == View.GONE && scrollY > 0) {
            scrollY = 0;
        }
        super.onOverScroll(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void restoreSearchHeader() {
        if (searchHeaderAttached != 1) {
            super.restoreSearchHeader();
        } else if (headerView.getPaddingTop() + headerOffset < searchHeaderHeight * 0.5) {
            super.restoreSearchHeader();
        } else {
            if (headContentLayout.getVisibility() == View.GONE || pullState == 1) {
                // The bar's height leaves the offset because the bar no longer sits in the header
                // being hidden.
                headerOffset = headerOffset - searchHeaderHeight;
                searchHeaderAttached = 0;
                contentLayout.removeView(searchHeaderView);
                List<View> list = new ArrayList<>();
                // Removed from last to first; list then holds them reversed, and re-adding it
                // backwards puts the search view first, followed by the old headers in their old
                // order.
                for (int i = headerViews.size() - 1; i >= 0; i--) {
                    View view = headerViews.get(i);
                    list.add(view);
                    headerViews.remove(i);
                    removeHeaderView(view);
                }
                addHeaderView(searchHeaderView);
                if (!list.isEmpty()) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        addHeaderView(list.get(i));
                    }
                    list.clear();
                }
            }
            super.restoreSearchHeader();
        }
    }

}
