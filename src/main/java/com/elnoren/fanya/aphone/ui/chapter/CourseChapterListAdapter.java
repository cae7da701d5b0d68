/*
 * Adapts a flat list of Knowledge items to a RecyclerView as a two-level chapter list. Items with
 * layer 1 are drawn as node rows, and all others as sub-node rows, which add a job-count badge.
 * Both row kinds show a label according to labelMode, the title and an optional checkbox. The
 * checkbox reads its state from a ChapterSelector.SelectionListener and reports user toggles back
 * to it. The listener must be set before the first bind, because both bind methods call it.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ChapterSelector;

import java.util.List;

/**
 * 章节列表
 */
public class CourseChapterListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Knowledge> items;
    private ChapterSelector.SelectionListener listener;
    /**
     * 0 hides every checkbox, and any other value shows them.
     */
    private int checkMode = 0;
    /**
     * An empty value or "Number" shows knowledge.label, and "Dot" clears the index text. Any other
     * value leaves the text the recycled row already had.
     */
    private String labelMode = "";

    public CourseChapterListAdapter(Context context, List<Knowledge> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Neither this setter nor setLabelMode rebinds rows. The caller has to notify the adapter for
     * visible rows to change.
     */
    public void setCheckMode(int selectMode) {
        this.checkMode = selectMode;
    }

    public void setSelectionListener(ChapterSelector.SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only layer 1 becomes a node row. Layer 0, 2 or any other value becomes a sub-node row.
        int layer = getItem(position).layer;
        if (layer == 1) {
            return ITEM_TYPE.ITEM_TYPE_NODE.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_SUB_NODE.ordinal();
        }
    }

    public Knowledge getItem(int index) {
        return items.get(index);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are enum ordinals, so 0 gives the node layout and every other value gives the
        // sub-node layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_NODE.ordinal()) {
            View nodeView = LayoutInflater.from(context).inflate(R.layout.course_chapter_node, parent, false);
            return new NodeViewHolder(nodeView);
        } else {
            View subNodeView = LayoutInflater.from(context).inflate(R.layout.course_chapter_sub_node, parent, false);
            return new SubNodeViewHolder(subNodeView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NodeViewHolder) {
            bindNode((NodeViewHolder) viewHolder, getItem(position));
        } else if (viewHolder instanceof SubNodeViewHolder) {
            bindSubNode((SubNodeViewHolder) viewHolder, getItem(position));
        }
    }

    private void bindSubNode(SubNodeViewHolder _viewHolder, Knowledge knowledge) {
        SubNodeViewHolder viewHolder = _viewHolder;
        // The old listener is removed before setChecked. Otherwise a recycled row would report the
        // new checked state to the listener for the item it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        // 章节label
        if (TextUtils.isEmpty(labelMode) || TextUtils.equals("Number", labelMode)) {
            viewHolder.indexView.setText(knowledge.label);
        } else if (TextUtils.equals("Dot", labelMode)) {
            viewHolder.indexView.setText("");
        }

        // 章节标题
        viewHolder.titleView.setText(knowledge.name);

        // 作业数量
        if (knowledge.jobcount > 0) {
            // A positive count shows its number on the yellow badge, so 3 gives "3". A count of 0
            // or less shows an empty white badge.
            viewHolder.iconView.setText(knowledge.jobcount + "");
            viewHolder.iconView.setBackgroundResource(R.drawable.yellownode);
        } else {
            viewHolder.iconView.setBackgroundResource(R.drawable.whitenode);
            viewHolder.iconView.setText("");
        }

        // 多选模式
        if (checkMode == 0) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // The checked state is read from the listener on every bind, so the selection lives in the
        // listener and not in the recycled views.
        boolean checked = listener.isItemChecked(knowledge);
        viewHolder.checkBox.setChecked(checked);
        viewHolder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.gartetor.R.drawable.checkbox_group_member, 0, 0, 0);
        // The new listener captures this row's knowledge, so a toggle reports the item that is
        // currently bound.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onItemChecked(isChecked, knowledge);
            }
        });
    }

    /**
     * Binds a node row the same way as a sub-node row, but without the job-count badge.
     */
    private void bindNode(NodeViewHolder _viewHolder, Knowledge knowledge) {
        NodeViewHolder viewHolder = _viewHolder;
        // Cleared before setChecked for the same recycling reason as in bindSubNode.
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        // 节点label
        if (TextUtils.isEmpty(labelMode) || TextUtils.equals("Number", labelMode)) {
            viewHolder.indexView.setText(knowledge.label);
        } else if (TextUtils.equals("Dot", labelMode)) {
            viewHolder.indexView.setText("");
        }

        // 节点标题
        viewHolder.titleView.setText(knowledge.name);

        // 多选模式
        if (checkMode == 0) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        boolean checked = listener.isItemChecked(knowledge);
        viewHolder.checkBox.setChecked(checked);
        viewHolder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.gartetor.R.drawable.checkbox_group_member, 0, 0, 0);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onItemChecked(isChecked, knowledge);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is used directly rather than copied, so outside changes show only after the
        // caller notifies the adapter.
        return items.size();
    }

    public void setLabelMode(String labelMode) {
        this.labelMode = labelMode;
    }

    private class NodeViewHolder extends RecyclerView.ViewHolder {
        ViewGroup nodeView;
        TextView indexView;
        TextView titleView;
        CheckBox checkBox;

        public NodeViewHolder(View itemView) {
            super(itemView);
            nodeView = itemView.findViewById(R.id.node_view);
            indexView = itemView.findViewById(R.id.tv_node_index);
            titleView = itemView.findViewById(R.id.tv_node_title);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    private class SubNodeViewHolder extends RecyclerView.ViewHolder {
        ViewGroup subNodeView;
        TextView indexView;
        TextView titleView;
        TextView iconView;
        CheckBox checkBox;

        public SubNodeViewHolder(View itemView) {
            super(itemView);
            subNodeView = itemView.findViewById(R.id.sub_node_view);
            indexView = itemView.findViewById(R.id.tv_index);
            titleView = itemView.findViewById(com.gartetor.R.id.tv_title);
            iconView = itemView.findViewById(R.id.tv_icon);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * The two ordinals, 0 and 1, are the only view types this adapter returns.
     */
    enum ITEM_TYPE {
        ITEM_TYPE_NODE,
        ITEM_TYPE_SUB_NODE
    }

    public interface ItemCheckListener {
        void onItemChecked(boolean isChecked, Knowledge knowledge);

        boolean isItemChecked(Knowledge knowledge);
    }
}
