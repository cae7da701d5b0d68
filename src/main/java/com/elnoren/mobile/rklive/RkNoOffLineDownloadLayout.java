/*
 * A small panel that inflates its own layout into itself and lets callers set the text of its one
 * tip view, either from a string or from a string resource id.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

class RkNoOffLineDownloadLayout extends RelativeLayout {

    private TextView tipView;

    public RkNoOffLineDownloadLayout(Context context) {
        super(context);
        initView();
    }

    public RkNoOffLineDownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkNoOffLineDownloadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_no_offline_download, this);
        // Both setTipText and setTipResId replace the text of this view, so the last call wins.
        tipView = (TextView) findViewById(R.id.tip);
    }

    public void setTipText(CharSequence tipText) {
        tipView.setText(tipText);
    }

    public void setTipResId(int resId) {
        tipView.setText(resId);
    }
}
