/*
 * Renders approval rows with status type 1 as absence cards for the delegating adapter. shouldShow
 * claims the item, and createViewHolder inflates the card and caches its child views in the
 * holder. bindViewHolder then fills the title, unread marker, relative time, highlight and summary
 * lines. Holders are recycled, so each bind resets the background and the summary container
 * instead of assuming a fresh view.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.library.json.GsonProvider;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

public class AbsenceItemDelegate implements ApprovalItemDelegate {
    @Override
    public boolean shouldShow(ApprovalInfo item) {
        // Only status type 1 is claimed. The adapter asks delegates in the order they were added,
        // so this check decides which view type such rows get.
        return item.getAprvStatusTypeId() == 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oa_approval_absence, parent, false);
        return new AbsenceViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, final ApprovalInfo item) {
        AbsenceViewHolder absenceHolder = (AbsenceViewHolder) holder;
        absenceHolder.title.setText(item.getApproveTitle());
        // Read items hide the unread marker and unread items show it.
        absenceHolder.unreadIcon.setVisibility(item.isReadStatus() ? View.GONE : View.VISIBLE);
        // The update time is used as epoch milliseconds and turned into a label such as "5分钟前".
        absenceHolder.time.setText(TimeFormatter.formatRelative(new Date(item.getUpdatetime())));

        absenceHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping opens the item's link URL through the page router with the fixed
                // arguments shown. The view's context is cast to Activity, so the list must live
                // in an Activity.
                PageRouter.getInstance().openLesson((android.app.Activity) view.getContext(), "", 2, item.getLinkUrl());
            }
        });

        // A non-empty task flag paints the card yellow. The else branch restores the original
        // background, which a recycled holder would otherwise keep from an earlier highlighted
        // row.
        if (!StringUtils.isEmpty(item.getTaskFlag())) {
            absenceHolder.card.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.YELLOW));
        } else {
            absenceHolder.card.setBackgroundDrawable(absenceHolder.defaultBackground);
        }

        // Clearing first stops recycled holders from collecting summary lines from earlier rows.
        absenceHolder.summary.removeAllViews();
        if (!StringUtils.isEmpty(item.getAprvSummary())) {
            // The summary is parsed as a JSON list of tips, and each tip becomes one TextView
            // reading key:value. For example, a tip with key Days and value 2 shows as "Days:2".
            List<ApprovalSummaryTips> tips = GsonProvider.fromJson(item.getAprvSummary(), new TypeToken<List<ApprovalSummaryTips>>() {
            }.getType());
            for (int i = 0; i < tips.size(); i++) {
                TextView tipview = new TextView(absenceHolder.summary.getContext());
                tipview.setText(tips.get(i).getKey() + ":" + tips.get(i).getValue());
                absenceHolder.summary.addView(tipview);
            }
        }
    }

    static class AbsenceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView unreadIcon;
        TextView time;
        LinearLayout card;
        LinearLayout summary;
        android.graphics.drawable.Drawable defaultBackground;

        public AbsenceViewHolder(View itemView) {
            super(itemView);
            card = (LinearLayout) itemView.findViewById(R.id.approval_normal_ll_card);
            // Captured before any bind changes it, so bindViewHolder can put it back after a
            // highlight.
            defaultBackground = card.getBackground();
            title = (TextView) itemView.findViewById(R.id.absence_title);
            unreadIcon = (ImageView) itemView.findViewById(R.id.absence_unread_state);
            time = (TextView) itemView.findViewById(R.id.absence_info_time);
            summary = (LinearLayout) itemView.findViewById(R.id.item_oa_absence_summary);
        }
    }
}
