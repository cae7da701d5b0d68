/*
 * Shows each class as a row with its name and a checkbox, checked when a class with the same id is
 * in the selected list. Both lists belong to the caller and are never edited here, so rows reflect
 * the caller's changes once notifyDataSetChanged is called. A row tap only forwards the position
 * and the class to the click listener, which decides what changes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

public class SelectClazzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, which gives zero rows.
     */
    private List<Clazz> clazzes;
    private Context context;
    /**
     * Read on every bind to decide each checkbox; a null list leaves every box unchecked.
     */
    private List<Clazz> selectedClazzes;
    private OnClazzClickListener itemClickListener;
    private boolean checkable;

    public interface OnClazzClickListener {
        void onClazzClick(int position, Clazz clazz);
    }

    public SelectClazzAdapter(Context context, List<Clazz> clazzes, List<Clazz> selectedClazzes) {
        this.context = context;
        this.clazzes = clazzes;
        this.selectedClazzes = selectedClazzes;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_clazz, null);
        return new ClazzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ClazzViewHolder viewHolder = (ClazzViewHolder) holder;
        final Clazz clazz = clazzes.get(position);
        viewHolder.nameView.setText(clazz.name);
        boolean selected = isSelected(clazz);
        // The checkbox only mirrors the selection; row taps go through the item listener below.
        viewHolder.checkBox.setChecked(selected);
        // The listener is replaced on each bind, so it always carries the position and class of
        // the row's current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClazzClick(position, clazz);
                }
            }
        });
    }

    /**
     * Compares ids, so an equal class held as a different object still counts as selected.
     */
    private boolean isSelected(Clazz clz) {
        if (selectedClazzes == null) {
            return false;
        }
        for (Clazz clazz: selectedClazzes) {
            if (clazz.id.equals(clz.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return clazzes == null ? 0 : clazzes.size();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setItemClickListener(OnClazzClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ClazzViewHolder extends RecyclerView.ViewHolder {
        /**
         * Private fields are readable here because onBindViewHolder is in the enclosing class.
         */
        private CheckBox checkBox;
        private TextView nameView;
        public ClazzViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelected);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }
}
