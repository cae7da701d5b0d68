/*
 * A search bar view that inflates a layout holding a text label and two nested containers, and
 * colors them from a theme mode and a style. Every constructor runs initView, which applies the
 * theme at once while mode and style are still 0, so the branch for styles other than 1 is what
 * first shows. setStyle repaints immediately, while setMode only stores the mode until the next
 * applyTheme or setStyle. The color and resource setters paint over the theme until it is applied
 * again.
 */
package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.ThemeUtil;

/**
 * 搜索条
 */
public class SearchBar extends FrameLayout {
    private TextView searchText;
    private View container;
    private View centerContainer;

    private int mode;
    private int style;//1自主题 其他为夜间模式

    public SearchBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_search_bar, this);

        // These lookups assume the inflated layout holds the ids, and the text setters return
        // early if the label is missing.
        searchText = findViewById(R.id.tvSearchText);
        container = findViewById(R.id.container);
        centerContainer = findViewById(R.id.cneterContainer);

        applyTheme(mode);
    }

    public void setSearchText(int textResId) {
        if (searchText == null) {
            return;
        }
        searchText.setText(textResId);
    }

    public void setSearchText(CharSequence searchTextStr) {
        if (searchText == null) {
            return;
        }
        searchText.setText(searchTextStr);
    }

    /** Empties the search text. */
    public void clear() {
        setSearchText("");
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the mode so that setStyle can repaint with it later, and ThemeUtil resolves the label
     * color and the drawables for that mode.
     */
    public void applyTheme(int mode) {
        this.mode = mode;
        searchText.setTextColor(ThemeUtil.getColor(getContext(),R.color.CommentSearchTextColor, mode));
        if (style == 1) {
            // Style 1 uses a fixed opaque color for the outer container and the white search
            // background, while any other style uses themed drawables for both.
            this.container.setBackgroundColor(0xFFF9F9F9);
            this.centerContainer.setBackgroundResource(ThemeUtil.getDrawableResId(getContext(),R.drawable.search_bg_white,mode));
        } else {
            this.container.setBackgroundResource(ThemeUtil.getDrawableResId(getContext(),R.drawable.search_bar_rect_bg_1,mode));
            this.centerContainer.setBackgroundResource(ThemeUtil.getDrawableResId(getContext(),R.drawable.search_bg_night,mode));
        }
    }

    public void setViewlineVisible(int visibility){
    }

    public void setContainerColor(int color){
        container.setBackgroundColor(color);
    }
    public void setCenterContainerColor(int color){
        centerContainer.setBackgroundColor(color);
    }
    public void setCenterContainerResource(int resId){
        centerContainer.setBackgroundResource(resId);
    }
    /**
     * Repaints with the stored mode, so a mode set earlier through setMode takes effect here.
     */
    public void setStyle(int style){
        this.style = style;
        applyTheme(mode);
    }

    public void setCenterMargins(int top, int right, int bottom, int left) {
        // Assumes the parent supplies MarginLayoutParams, or the cast throws. With no params yet,
        // it uses MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) centerContainer.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The arguments run clockwise from the top, unlike the left, top, right, bottom order of
        // setBarPadding.
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        layoutParams.leftMargin = left;
        centerContainer.setLayoutParams(layoutParams);
    }

    /** Padding of the bar's container, in the usual left, top, right, bottom order. */
    public void setBarPadding(int left, int top, int right, int bottom) {
        container.setPadding(left, top, right, bottom);
    }

    public void showContainer() {
        container.setVisibility(VISIBLE);
    }

    /**
     * GONE also frees the container's space in the layout, unlike INVISIBLE.
     */
    public void hideContainer() {
        container.setVisibility(GONE);
    }

}
