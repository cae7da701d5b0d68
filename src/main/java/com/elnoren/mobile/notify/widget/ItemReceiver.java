/*
 * A receiver chip that inflates item_receiver2 into itself and exposes its name text and delete
 * icon as public fields. The selected state switches the name's background and shows the delete
 * icon only while selected.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ItemReceiver extends RelativeLayout {

    public TextView nameView;
    public ImageView deleteView;

    public ItemReceiver(Context context) {
        super(context);
        initView();
    }

    public ItemReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
 
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_receiver2, this);
        nameView = (TextView) findViewById(R.id.tv_name);
        deleteView = (ImageView) findViewById(R.id.ivDelete);
    }

    /**
     * The icon is set to GONE rather than INVISIBLE, so unselected chips keep no space for it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            nameView.setBackgroundResource(R.drawable.bg_receiver_item_select);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            nameView.setBackgroundResource(R.drawable.bg_receiver_item);
            deleteView.setVisibility(View.GONE);
        }
    }
}
