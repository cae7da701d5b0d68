/*
 * Header view that inflates a reader-count label and adds it as its only child. hide and show
 * change the visibility of that inner container, not of the header view itself.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class NoticeOutsidersReadHeader extends RelativeLayout {
    private View container;
    private TextView readerCountView;

    public NoticeOutsidersReadHeader(Context context) {
        super(context);
        initView();
    }

    public NoticeOutsidersReadHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoticeOutsidersReadHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The label is inflated with a null root and added without params, so it gets
        // RelativeLayout's default wrap_content params rather than any set on the layout's root.
        container = LayoutInflater.from(getContext()).inflate(R.layout.notice_outsiders_read_label, null);
        readerCountView = (TextView) container.findViewById(R.id.tv_reader_count);
        addView(container);
    }

    /**
     * The count is shown exactly as passed in; any formatting is up to the caller.
     */
    public void setReaderCount(String count) {
        readerCountView.setText(count);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }
}
