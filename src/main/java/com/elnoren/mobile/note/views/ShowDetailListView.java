/*
 * A ListView that adds nothing but the DetailMarker type from the detail-view library; both
 * constructors pass straight to ListView.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elnoren.libdetailview.DetailMarker;

public class ShowDetailListView extends ListView implements DetailMarker {
    public ShowDetailListView(Context context) {
        super(context);
    }

    public ShowDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
