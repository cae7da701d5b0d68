/*
 * Shows quality names in a RecyclerView and highlights at most one of them by text color.
 * selectPosition records the chosen position in a sparse boolean map, and onBindViewHolder
 * consults that map through isSelected while binding each row. The caller has to trigger a rebind
 * to see the new highlight.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.R;

import java.util.List;

public class VideoQualityAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> qualities;
    /**
     * Positions never put here read as false, so an empty map means no row is highlighted.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public VideoQualityAdapter(Context context, List<String> qualities) {
        this.context = context;
        this.qualities = qualities;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.video_quality_item, null);
        return new QualityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String quality = qualities.get(position);
        // Only QualityViewHolder instances are bound, and any other holder type leaves its view
        // untouched.
        if (holder instanceof QualityViewHolder) {
            bindItem((QualityViewHolder) holder, quality, position);
        }
    }

    private void bindItem(final QualityViewHolder holder, final String item, final int position) {
        // Both branches set the same gray background, so selection differs only in text color:
        // elnoren_blue for the chosen row and color_777777 otherwise.
        if (isSelected(position)) {
            holder.label.setBackgroundResource(R.drawable.video_quality_gray_shape);
            holder.label.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        } else {
            holder.label.setBackgroundResource(R.drawable.video_quality_gray_shape);
            holder.label.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_777777));
        }
        holder.label.setText(item);
    }

    public String getItem(int position) {
        // Returns null rather than throwing when no list was given, but a position outside a given
        // list still throws.
        if (qualities != null) {
            return qualities.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return qualities == null ? 0 : qualities.size();
    }

    public void selectPosition(int position) {
        // Clearing first keeps a single true entry; for example, selecting 2 and then 0 leaves
        // only position 0 highlighted.
        selectedPositions.clear();
        selectedPositions.put(position, true);
    }

    public boolean isSelected(int position) {
        if (selectedPositions != null) {
            return selectedPositions.get(position);
        }
        return false;
    }

    private class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public QualityViewHolder(View itemView) {
            super(itemView);
            // The label id comes from the com.elnoren.mobile R class, unlike the layout, which is
            // inflated from com.gartetor.R.
            label = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.text);
        }
    }
}
