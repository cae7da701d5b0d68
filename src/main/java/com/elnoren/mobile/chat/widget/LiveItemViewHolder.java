/*
 * Holds the tip and close text views of a live list item, looked up once from the item view.
 */
package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LiveItemViewHolder {
    public View itemView;
    public TextView tipView;
    public TextView closeView;

    public LiveItemViewHolder(View itemView) {
        this.itemView = itemView;
        this.tipView = (TextView) itemView.findViewById(R.id.tvLiveItemTip);
        this.closeView = (TextView) itemView.findViewById(R.id.tvLiveItemClose);
    }
}
