/*
 * Lists task groups as plain text rows from the adapter's own copy of the list, and leaves both
 * the selected state and click handling to an OnGroupActionListener. Each bind asks the listener
 * whether the group is selected and marks the row to match. A tap reports the row's current
 * position and its group back. Groups are replaced through setGroups or appended through addGroup.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.fanya.TaskGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The task groups of the group picker; the picked one shows selected.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    public interface OnGroupActionListener {
        void onGroupClick(int pos, TaskGroup group);

        boolean isGroupSelected(TaskGroup group);
    }

    private final Context context;
    /**
     * Owned by the adapter: setGroups copies into it rather than keeping the caller's list.
     */
    private final List<TaskGroup> groups = new ArrayList<>();
    private OnGroupActionListener listener;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setOnGroupActionListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<TaskGroup> groups) {
        this.groups.clear();
        // A null argument just leaves the adapter empty.
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    /**
     * This is the live list, not a copy, so changes made through it change what the adapter shows.
     */
    public List<TaskGroup> getGroups() {
        return groups;
    }

    public void addGroup(TaskGroup group) {
        groups.add(group);
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupHolder holder, int position) {
        final TaskGroup group = groups.get(position);
        holder.nameView.setText(group.getName());
        // Without a listener no row shows as selected.
        holder.nameView.setSelected(listener != null && listener.isGroupSelected(group));
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it follows the row if items moved after
                    // the bind; it is RecyclerView.NO_POSITION (-1) when the row is no longer in
                    // the adapter.
                    listener.onGroupClick(holder.getAdapterPosition(), group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        GroupHolder(View itemView) {
            super(itemView);
            // The holder's view is the TextView itself, as created in onCreateViewHolder.
            nameView = (TextView) itemView;
        }
    }
}
