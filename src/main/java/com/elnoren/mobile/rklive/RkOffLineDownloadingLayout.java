/*
 * A white, padded panel that inflates its own layout and lets callers set its title text from a
 * string or a string resource id.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;

class RkOffLineDownloadingLayout extends RelativeLayout {

    private TextView titleView;

    public RkOffLineDownloadingLayout(Context context) {
        super(context);
        initView();
    }

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // 15 dp is converted to pixels for the current screen density and applied to all four
        // sides before the layout is inflated.
        int padding = DensityUtils.dpToPx(getContext(), 15.0F);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.white));

        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_offline_downloading, this);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitleText(CharSequence titleText) {
        titleView.setText(titleText);
    }

    public void setTitleResId(int resId) {
        titleView.setText(resId);
    }
}
