/*
 * Wraps an inflated footer layout in a RelativeLayout at full width and lets callers collapse or
 * restore it by changing only the footer's height, so the footer stays in the view hierarchy while
 * hidden.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class FooterLoadTrigger extends RelativeLayout {

    private Context context;
    private View footerView;

    public FooterLoadTrigger(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, so the layout's own root params are not applied; addView below
        // supplies width and height instead.
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_load_trigger, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
    }

    // 隐藏底部
    public void hide() {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        // getLayoutParams is non-null here because the constructor attached the footer with
        // params; a zero height takes no space while the view stays added.
        params.height = 0;
        footerView.setLayoutParams(params);
    }

    // 显示底部
    public void show() {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(params);
    }
}
