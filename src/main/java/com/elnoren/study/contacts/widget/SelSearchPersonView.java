package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartetor.util.DensityUtils;

/**
 * The header of the member picker that shows the persons chosen so far in a short list of at
 * most 200dp; the picker sets its adapter and shows it only while someone is chosen.
 */
public class SelSearchPersonView extends LinearLayout {

    public ListView listView;

    public SelSearchPersonView(Context context) {
        this(context, null);
    }

    public SelSearchPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        MaxHeightListView list = new MaxHeightListView(context);
        list.setMaxHeight(DensityUtils.dp2px(context, 200.0F));
        listView = list;
        listView.setVisibility(GONE);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
