/*
 * A label-editing header that inflates header_label_edit into itself. Every constructor chains to
 * the three-argument one. show and hide switch only the inner ll_view between VISIBLE and GONE.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class NoticeBatchEditingHeader extends RelativeLayout {
    private View editLayout; // 标签编辑界面
    private TextView labelView; // 标签
    private View contentLayout;

    public NoticeBatchEditingHeader(Context context) {
        this(context, null);
    }

    public NoticeBatchEditingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeBatchEditingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // With this view as the root, inflate attaches the layout and returns the root, so
        // editLayout is the header itself.
        editLayout = inflate(getContext(), R.layout.header_label_edit, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelView = (TextView) findViewById(R.id.tv_label);
        contentLayout = findViewById(R.id.ll_view);
    }

    public void show() {
        contentLayout.setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden content keeps no space in the header.
     */
    public void hide() {
        contentLayout.setVisibility(GONE);
    }
}
