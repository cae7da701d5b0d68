package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A search box that cannot be typed in: a list header that opens the search screen through its
 * click listener. Hidden, it keeps its place in the list with no height.
 */
public class StiffSearchBar extends FrameLayout {

    private TextView searchBox;
    private boolean hidden;

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(8);
        setPadding(dp(12), padding, dp(12), padding);
        searchBox = new TextView(context);
        searchBox.setText("搜索");
        searchBox.setTextColor(0xFF999999);
        searchBox.setGravity(Gravity.CENTER);
        searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF0F0F0);
        background.setCornerRadius(dp(4));
        searchBox.setBackgroundDrawable(background);
        searchBox.setClickable(false);
        addView(searchBox, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The text shown in the box, e.g. what the search looks for. */
    public void setHint(CharSequence hint) {
        searchBox.setText(hint);
    }

    /** The box's own background, a drawable resource. */
    public void setContentViewBackground(int resId) {
        searchBox.setBackgroundResource(resId);
    }

    public void setParentViewBackground(int color) {
        setBackgroundColor(color);
    }

    public void show() {
        hidden = false;
        updateState();
    }

    public void hide() {
        hidden = true;
        updateState();
    }

    /** Applies the shown or hidden state. */
    public void updateState() {
        searchBox.setVisibility(hidden ? GONE : VISIBLE);
        if (hidden) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(dp(12), dp(8), dp(12), dp(8));
        }
    }
}
