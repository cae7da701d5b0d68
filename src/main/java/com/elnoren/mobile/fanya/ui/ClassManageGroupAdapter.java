/*
 * Supplies RecyclerView rows for a list of class groups, each showing the group's name and student
 * count, through the real-item hooks that HeaderFooterAdapter calls. Every row uses the same
 * layout and holder, so the view type only marks a row as locked or normal. That type comes from
 * the optional manage info given through setManageInfo and from the group's own id. A null group
 * list is replaced by an empty one, so the adapter then reports zero rows instead of failing.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

import java.util.ArrayList;
import java.util.List;

public class ClassManageGroupAdapter extends HeaderFooterAdapter {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LOCKED = 1;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Never null after construction; positions passed to the real-item methods index straight into
     * this list.
     */
    private List<ClassManageGroup> groups;

    /**
     * Null until setManageInfo is called; only getRealItemViewType reads it.
     */
    private ClassManageInfo manageInfo;

    public ClassManageGroupAdapter(Context context, List<ClassManageGroup> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_class_manage_group_new, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassManageGroup group = groups.get(position);
        bindGroup(holder, group);
    }

    @Override
    public int getRealItemCount() {
        return groups.size();
    }

    public ClassManageGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public int getRealItemViewType(int position) {
        ClassManageGroup group = getGroup(position);
        int type = TYPE_NORMAL;
        // A group power of 0 locks every row. A group with id 0 is locked even when the power is 1
        // or no info is set.
        if (manageInfo != null && manageInfo.getGroupPower() == 0) {
            type = TYPE_LOCKED;
        }
        if (group.getGroupId() == 0) {
            type = TYPE_LOCKED;
        }
        return type;
    }


    private void bindGroup(RecyclerView.ViewHolder holder, final ClassManageGroup group) {
        if (holder == null || !(holder instanceof GroupViewHolder) || group == null) {
            return;
        }
        GroupViewHolder groupHolder = (GroupViewHolder) holder;

        // The delete icon is always hidden in this adapter.
        groupHolder.deleteView.setVisibility(View.GONE);
        groupHolder.nameView.setText(group.getGroupName());
        // Appending to "" turns the count into text; passing the int itself would make setText
        // look it up as a string resource id.
        groupHolder.countView.setText(group.getGroupStudentCount() + "");
    }

    public void setManageInfo(ClassManageInfo manageInfo) {
        // Only stores the value; rows already shown keep their old view type until the adapter is
        // refreshed.
        this.manageInfo = manageInfo;
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView countView;
        public View dividerView;
        public View containerView;
        private View deleteView;

        public GroupViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvGroupName);
            countView = view.findViewById(R.id.tvStudentCount);
            dividerView = view.findViewById(R.id.viewSp);
            containerView = view.findViewById(R.id.rlContainer);
            deleteView = view.findViewById(R.id.ivDelteGroup);
        }
    }

}
