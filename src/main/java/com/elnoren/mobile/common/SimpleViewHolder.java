package com.elnoren.mobile.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for a row whose view is built and bound elsewhere, such as a list footer.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
