package com.elnoren.mobile.mobileoa.approval;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 条目视图接口
 */
public interface ApprovalItemDelegate {
    /**
     * 是否显示该条目视图
     */
    boolean shouldShow(ApprovalInfo displayable);

    /**
     * 创建条目ViewHolder
     */
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type);

    /**
     * 绑定条目ViewHolder
     */
    void bindViewHolder(RecyclerView.ViewHolder holder, int position, ApprovalInfo data);
}
