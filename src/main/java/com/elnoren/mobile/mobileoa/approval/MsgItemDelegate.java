/*
 * Renders message cards for the user's own applications whose status type is not 1. It follows the
 * same claim, inflate and bind flow as the absence rows: title, relative time, tap-to-open and
 * highlight. These cards have no unread marker and no summary lines.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;

import java.util.Date;

public class MsgItemDelegate implements ApprovalItemDelegate {
    @Override
    public boolean shouldShow(ApprovalInfo item) {
        // Claimed only when the current user is the applicant and the status type differs from 1.
        // Status-type-1 rows never reach this delegate, and rows that match no other delegate make
        // the adapter throw.
        if (StringUtils.isEqual(item.getCurrentUserId(), item.getApplicantUserId()) && item.getAprvStatusTypeId() != 1) {
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oa_approval_msg, parent, false);
        return new MsgViewHolder(itemview);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, final ApprovalInfo item) {
        MsgViewHolder msgHolder = (MsgViewHolder) holder;

        msgHolder.title.setText(item.getApproveTitle());
        // Same epoch-millisecond conversion and relative label as the absence rows.
        msgHolder.time.setText(TimeFormatter.formatRelative(new Date(item.getUpdatetime())));
        msgHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the link URL through the page router. The context cast needs the list to
                // be hosted in an Activity.
                PageRouter.getInstance().openLesson((android.app.Activity) view.getContext(), "", 2, item.getLinkUrl());
            }
        });

        // Highlights flagged rows in yellow and otherwise restores the saved background, so
        // recycled holders do not keep an earlier highlight.
        if (!StringUtils.isEmpty(item.getTaskFlag())) {
            msgHolder.card.setBackgroundDrawable(new ColorDrawable(Color.YELLOW));
        } else {
            msgHolder.card.setBackgroundDrawable(msgHolder.defaultBackground);
        }

    }

    static class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView go;
        LinearLayout card;
        Drawable defaultBackground;

        public MsgViewHolder(View itemView) {
            super(itemView);
            card = (LinearLayout) itemView.findViewById(R.id.approval_msg_ll_card);
            // Saved before the first bind so the unflagged branch can restore it.
            defaultBackground = card.getBackground();
            title = (TextView) itemView.findViewById(R.id.approval_msg_title);
            time = (TextView) itemView.findViewById(R.id.approval_msg_info_time);
            go = (TextView) itemView.findViewById(R.id.approval_msg_go);
        }
    }
}
