/*
 * Header view that inflates job_count_header into itself and exposes a count text plus a content
 * area that can be shown or hidden.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 作业数量头部
 */
public class JobCountHeader extends RelativeLayout {
    private View contentView;
    private TextView countView;

    public JobCountHeader(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.job_count_header, this, true);
        contentView = view.findViewById(R.id.content_view);
        countView = (TextView) view.findViewById(R.id.tv_job_count);
    }

    public void hideContent() {
        contentView.setVisibility(GONE);
    }

    public void showContent() {
        contentView.setVisibility(VISIBLE);
    }

    public void setJobCount(int count) {
        // Concatenation turns the int into text, e.g. 7 becomes "7"; passing the int to setText
        // directly would be taken as a string resource id.
        countView.setText("" + count);
    }
}
