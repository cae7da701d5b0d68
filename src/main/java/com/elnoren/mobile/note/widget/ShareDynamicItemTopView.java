package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicRecommend;

/**
 * The heading row above a recommended entry of the feed: the "recommended" mark and, for a
 * recommended group, the group's name.
 */
public class ShareDynamicItemTopView extends LinearLayout {

    private final TextView titleView;

    public ShareDynamicItemTopView(Context context) {
        this(context, null);
    }

    public ShareDynamicItemTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        DynamicGroup group = recommend == null ? null : recommend.getDynamicGroup();
        titleView.setText(group != null ? "推荐 " + group.getName() : "推荐");
    }
}
