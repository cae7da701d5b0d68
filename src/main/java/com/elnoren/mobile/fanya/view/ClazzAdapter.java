/*
 * Binds ClazzItem rows to plain TextViews for the class picker. The list type given at
 * construction sets the text gravity of every row, and each bind copies the item's title and its
 * selected flag onto the row. The item list belongs to the caller, who changes it and then
 * notifies the adapter.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.fanya.SelectClazzPopupWindow;

import java.util.List;

/**
 * The class picker popup's rows (SelectClazzPopupWindow.ListType: a list, or a grid of names); the
 * selected class shows checked.
 */
public class ClazzAdapter extends RecyclerView.Adapter<ClazzAdapter.ClazzHolder> {

    private final Context context;
    private final List<ClazzItem> items;
    /**
     * An ordinal of SelectClazzPopupWindow.ListType: only TYPE_GRID_LIST's ordinal centres the
     * text, and any other value centres it vertically only.
     */
    private final int listType;

    public ClazzAdapter(Context context, List<ClazzItem> items, int listType) {
        this.context = context;
        this.items = items;
        this.listType = listType;
    }

    @Override
    public ClazzHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(listType == SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal()
                ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ClazzHolder(view);
    }

    @Override
    public void onBindViewHolder(ClazzHolder holder, int position) {
        ClazzItem item = items.get(position);
        holder.nameView.setText(item.getTitle());
        // The selected view state lets a state-dependent text colour or background mark the chosen
        // class.
        holder.nameView.setSelected(item.isSelect());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class ClazzHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ClazzHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView;
        }
    }
}
