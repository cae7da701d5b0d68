/*
 * Each cell is a bare ImageView made in code and reused when the grid passes one back. Its size
 * comes from the adapter's fixed type, so a reused cell already has the right size and only its
 * picture and description change.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.DensityUtils;

import java.util.List;

/**
 * One page of the emoticon grid: each cell shows an emoticon's picture; type 1 cells are the large (32dp)
 * size of the chat and live panels, others the small (24dp) one.
 */
public class SmileGridAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    private final List<SmileUtils.SmileItem> smiles;

    public SmileGridAdapter(Context context, int type, List<SmileUtils.SmileItem> smiles) {
        this.context = context;
        this.type = type;
        this.smiles = smiles;
    }

    @Override
    public int getCount() {
        return smiles == null ? 0 : smiles.size();
    }

    @Override
    public Object getItem(int position) {
        return smiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Reused only when it is an ImageView; size and padding are set just on creation, as the
        // type never changes for this adapter.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            // Type 1 gives a 32dp picture plus 6dp padding on each side, a 44dp square cell;
            // others give 36dp.
            int size = DensityUtils.dp2px(context, type == 1 ? 32 : 24);
            int padding = DensityUtils.dp2px(context, 6);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size + 2 * padding, size + 2 * padding));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        SmileUtils.SmileItem smile = smiles.get(position);
        imageView.setImageResource(smile.resId);
        // The emoticon's text becomes the cell's description for screen readers.
        imageView.setContentDescription(smile.text);
        return imageView;
    }
}
