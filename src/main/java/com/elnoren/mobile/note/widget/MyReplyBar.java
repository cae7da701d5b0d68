/*
 * A bar that inflates its own layout into itself whichever constructor is used, and keeps the
 * count text view so callers can update it later through setCount.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class MyReplyBar extends LinearLayout {

    private View contentView;
    private TextView countView;

    public MyReplyBar(Context context) {
        super(context);
        initView(context);
    }

    public MyReplyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyReplyBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root params are ignored; the view is added
        // below with full width and content height instead.
        contentView = inflater.inflate(R.layout.widget_myreply_bar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countView = (TextView) contentView.findViewById(R.id.tvCount);
        addView(contentView, params);
    }

    public void setCount(int count) {
        // Zero or negative counts clear the text rather than showing a number; e.g. 5 shows "5"
        // and -1 shows nothing.
        if (count <= 0) {
            countView.setText("");
        } else {
            countView.setText(count + "");
        }
    }
}
