package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.gartetor.R;
import com.gartetor.util.ThemeUtil;

/**
 * SwipeListView with the names and the theme switch the conversation and mark lists use.
 */
public class SwipeListView2 extends SwipeListView {

    public SwipeListView2(Context context) {
        super(context);
    }

    public SwipeListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Same as {@link #closeOpenedItems()}. */
    public void closeSwipe() {
        closeOpenedItems();
    }

    /** Same as {@link #closeOpenedItems()}. */
    public void closeSwipeMenu() {
        closeOpenedItems();
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void finishLoad(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** The list has no data: no further pages are asked for and the footer hides. */
    public void showNoData() {
        setHasMoreData(false);
        hideLoadingFooter();
    }

    /** Takes any search header out of the pull header, leaving the pull content only. */
    public void removeSearchHeader() {
        ((ViewGroup) headerView.findViewById(R.id.layoutContent)).removeAllViews();
        initState();
    }

    /** Same as {@link #hideLoadingFooter()}. */
    public void resetFooter() {
        hideLoadingFooter();
    }

    /** Colours the footer and header text and the footer background for the theme mode. */
    public void setThemeMode(int mode) {
        int textColor = ThemeUtil.getThemeColor(getContext(), R.color.CommentTextColor, mode);
        setFooterTextColor(textColor);
        setFooterBackgroundResource(ThemeUtil.getThemeResId(getContext(), R.color.background, mode));
        setTopTextColor(textColor);
    }
}
