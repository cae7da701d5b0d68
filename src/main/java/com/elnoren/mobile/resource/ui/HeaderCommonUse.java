/*
 * Wraps the header_common_use layout in a RelativeLayout and adds it as a single child that fills
 * the width and wraps its height. Callers can then show or hide that child. Both shorter
 * constructors chain to the three-argument one, so the layout is inflated however the view is
 * created.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class HeaderCommonUse extends RelativeLayout {
    private View rootView;
    private Context context;

    public HeaderCommonUse(Context context) {
        this(context, null);
    }

    public HeaderCommonUse(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderCommonUse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null root, the inflated view's own layout params from XML are dropped. They are
        // replaced by the MATCH_PARENT by WRAP_CONTENT params built on the next line.
        rootView = LayoutInflater.from(context).inflate(R.layout.header_common_use, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE hides the inner layout so it takes no space, while this wrapper stays in its parent
        // and can be shown again with show.
        rootView.setVisibility(View.GONE);
    }
}
