/*
 * Builds the selector's rows, where each row is either a folder (a label only) or a group (name
 * and avatar). Rows are recycled through a ViewHolder kept in the view's tag. On every getView the
 * check box is bound again from the GroupAdapterListener's answers: it is shown only in mode 0,
 * and only for groups or for folders the listener calls selectable; it is enabled unless
 * isDisabled, and checked as isSelected says. When the user toggles a box, the change goes to
 * onSelectionChanged. The adapter keeps the list it is given, so changes made to that list appear
 * after notifyDataSetChanged.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;

import java.util.List;

/**
 * Rows of the group selector (GroupSelectorFragment): folders and groups of the current folder. A
 * group row carries a check box in multi-select mode (mode 0); checking it reports through
 * GroupAdapterListener.onSelectionChanged, and the box shows isSelected on every redraw.
 */
public class GroupAdapter extends BaseAdapter {

    /**
     * What the selector answers for each row, and what it is told.
     */
    public interface GroupAdapterListener {
        /**
         * Mode 0 is the only mode in which any check box is shown.
         */
        int getSelectMode();

        boolean isDisabled(Group group);

        /**
         * Consulted only for folder rows; in mode 0 a group row's box is shown without asking.
         */
        boolean isSelectable(Group group);

        boolean isSelected(Group group);

        void onSelectionChanged(Group group, boolean isSelected);

        void onGroupClick(Group group);
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public GroupAvatar avatar;
        public TextView nameView;
        public TextView folderView;
        /**
         * The group bound on the last getView; it is overwritten whenever the row is recycled.
         */
        public Group group;

        ViewHolder(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelector);
            avatar = (GroupAvatar) itemView.findViewById(R.id.ivGroupAvatar);
            nameView = (TextView) itemView.findViewById(R.id.tvGroupName);
            folderView = (TextView) itemView.findViewById(R.id.tv_folder);
        }
    }

    private final Context context;
    private final List<Group> groups;
    private final GroupManager groupManager;
    private GroupAdapterListener listener;

    public GroupAdapter(Context context, List<Group> groups, GroupManager groupManager) {
        this.context = context;
        this.groups = groups;
        this.groupManager = groupManager;
    }

    public void setGroupAdapterListener(GroupAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only new rows are inflated and tagged; a recycled view reuses the holder found in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_selector, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Group group = groups.get(position);
        holder.group = group;
        // Only the value 1 marks a folder; any other value is drawn as a group.
        boolean isFolder = group.getIsFolder() == 1;
        if (isFolder) {
            holder.folderView.setVisibility(View.VISIBLE);
            holder.folderView.setText(group.getName());
            holder.nameView.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.folderView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(group.getName());
            holder.avatar.setVisibility(View.VISIBLE);
            if (group.getLogo_img() != null) {
                holder.avatar.setImage(group.getLogo_img().getLitimg());
            }
        }

        // The box is re-bound without its listener, so redrawing never reports a change.
        holder.checkBox.setOnCheckedChangeListener(null);
        // For example, with no listener no box is shown; in mode 0 a folder that isSelectable
        // rejects stays hidden, while a group row always shows its box.
        boolean multiSelect = listener != null && listener.getSelectMode() == 0;
        boolean checkable = multiSelect && (!isFolder || listener.isSelectable(group));
        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Visibility and enablement are separate, so a visible box can still be disabled; with no
        // listener the box stays enabled.
        holder.checkBox.setEnabled(listener == null || !listener.isDisabled(group));
        // The checked state comes from the listener on every redraw, so the listener must hold the
        // selection; a recycled box keeps none of its own.
        holder.checkBox.setChecked(listener != null && listener.isSelected(group));
        // A fresh listener per bind captures this row's group, so a recycled view reports the
        // group it now shows.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is read at click time, so a listener set later takes effect without a
                // redraw.
                if (listener != null) {
                    listener.onSelectionChanged(group, isChecked);
                }
            }
        });
        return convertView;
    }
}
