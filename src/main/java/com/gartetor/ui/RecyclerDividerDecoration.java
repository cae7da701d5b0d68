/*
 * A DividerDecoration whose drawable is a ColorDrawable made from the int colour, so each gap is
 * filled with that colour.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * DividerDecoration drawing a plain colour line.
 */
public class RecyclerDividerDecoration extends DividerDecoration {

    public RecyclerDividerDecoration(Context context, int orientation, int size, int color) {
        super(context, orientation, size, new ColorDrawable(color));
    }
}
