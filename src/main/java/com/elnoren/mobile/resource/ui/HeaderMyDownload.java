/*
 * Wraps the header_my_download layout in a RelativeLayout: the constructor chain inflates it once
 * and adds it as a full-width, wrap-height child. It offers no methods after construction.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class HeaderMyDownload extends RelativeLayout {
    private View rootView;
    private Context context;

    public HeaderMyDownload(Context context) {
        this(context, null);
    }

    public HeaderMyDownload(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderMyDownload(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout's root params, which is why explicit params
        // are passed to addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.header_my_download, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
    }
}
