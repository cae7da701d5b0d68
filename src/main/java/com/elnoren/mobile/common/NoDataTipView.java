/*
 * A tip for empty lists, made of a text line and an arrow, inflated from a library layout into
 * this LinearLayout.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.gartetor.R;

public class NoDataTipView extends LinearLayout {

    /**
     * These fields are public, so callers may change the views directly as well as through the
     * setters.
     */
    public TextView arrowView;
    public TextView tipView;

    public NoDataTipView(Context context) {
        super(context);
        initViews();
    }

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated into this view, so both lookups below search the tip layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_no_data_tip, this);
        arrowView = (TextView) ViewFinder.findView(this, R.id.view_arrow);
        tipView = (TextView) ViewFinder.findView(this, R.id.tv_no_data_tip);
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    /**
     * Back to the empty state: no tip text, no arrow.
     */
    public void reset() {
        tipView.setText("");
        hideArrow();
    }

    public void showArrow() {
        arrowView.setVisibility(VISIBLE);
    }

    public void hideArrow() {
        // GONE means the hidden arrow takes no space.
        arrowView.setVisibility(GONE);
    }


}
