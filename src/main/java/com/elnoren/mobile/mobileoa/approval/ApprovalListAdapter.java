package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

public class ApprovalListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ApprovalInfo> items;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getInfo(i);
    }

    public ApprovalListAdapter(Context context, List<ApprovalInfo> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ApprovalInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public ApprovalInfo getInfo(int i) {
        return items.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        if (StringUtils.isEqual(getInfo(position).getCurrentUserId(), getInfo(position).getApplicantUserId()) && getInfo(position).getAprvStatusTypeId() != 1) {
            return 2;
        }

        if (getInfo(position).getAprvStatusTypeId() == 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ApprovalInfo item = getInfo(position);
        AbsenceViewHolder viewholder = null;
        MsgViewHolder msgViewHolder = null;
        if (convertView == null) {
            if (type == 1) {
                convertView = inflater.inflate(R.layout.item_oa_approval_absence, parent, false);
                viewholder = new AbsenceViewHolder(convertView);
                convertView.setTag(R.id.approval_viewholder_normal, viewholder);
            } else if (type == 2) {
                convertView = inflater.inflate(R.layout.item_oa_approval_msg, parent, false);
                msgViewHolder = new MsgViewHolder(convertView);
                convertView.setTag(R.id.approval_viewholder_msg, msgViewHolder);
            }
        } else {
            if (type == 1) {
                viewholder = (AbsenceViewHolder) convertView.getTag(R.id.approval_viewholder_normal);
            } else if (type == 2) {
                msgViewHolder = (MsgViewHolder) convertView.getTag(R.id.approval_viewholder_msg);
            }
        }

        switch (type) {
            case 0:
                break;
            case 1:
                viewholder.title.setText(item.getApproveTitle());
                viewholder.unreadIcon.setVisibility(item.isReadStatus() ? View.GONE : View.VISIBLE);
                viewholder.time.setText(TimeFormatter.formatRelative(new Date(item.getUpdatetime())));

                if (!StringUtils.isEmpty(item.getTaskFlag())) {
                    viewholder.card.setBackgroundResource(R.drawable.shape_border_approval_item_bg_yellow);
                } else {
                    viewholder.card.setBackgroundResource(R.drawable.shape_border_approval_item_bg);
                }

                viewholder.summary.removeAllViews();
                if (!StringUtils.isEmpty(item.getAprvSummary())) {
                    List<ApprovalSummaryTips> tips = GsonProvider.fromJson(item.getAprvSummary(), new TypeToken<List<ApprovalSummaryTips>>() {
                    }.getType());
                    for (int i = 0; i < tips.size(); i++) {
                        TextView tipview = new TextView(viewholder.summary.getContext());
                        tipview.setText(tips.get(i).getKey() + ":" + tips.get(i).getValue());
                        viewholder.summary.addView(tipview);
                    }
                }
                break;
            case 2:
                msgViewHolder.title.setText(item.getApproveTitle());
                msgViewHolder.unreadIcon.setVisibility(item.isReadStatus() ? View.GONE : View.VISIBLE);
                msgViewHolder.time.setText(TimeFormatter.formatRelative(new Date(item.getUpdatetime())));
                if (!StringUtils.isEmpty(item.getTaskFlag())) {
                    msgViewHolder.card.setBackgroundResource(R.drawable.shape_border_approval_item_bg_yellow);
                } else {
                    msgViewHolder.card.setBackgroundResource(R.drawable.shape_border_approval_item_bg);
                }
                break;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class AbsenceViewHolder {

        TextView title;
        TextView time;
        ImageView unreadIcon;
        LinearLayout card;
        LinearLayout summary;

        public AbsenceViewHolder(View itemView) {
            card = (LinearLayout) itemView.findViewById(R.id.approval_normal_ll_card);
            title = (TextView) itemView.findViewById(R.id.absence_title);
            unreadIcon = (ImageView) itemView.findViewById(R.id.absence_unread_state);
            time = (TextView) itemView.findViewById(R.id.absence_info_time);
            summary = (LinearLayout) itemView.findViewById(R.id.item_oa_absence_summary);
        }
    }

    public class MsgViewHolder {

        TextView title;
        TextView time;
        TextView go;
        ImageView unreadIcon;
        LinearLayout card;

        public MsgViewHolder(View itemView) {
            card = (LinearLayout) itemView.findViewById(R.id.approval_msg_ll_card);
            title = (TextView) itemView.findViewById(R.id.approval_msg_title);
            time = (TextView) itemView.findViewById(R.id.approval_msg_info_time);
            go = (TextView) itemView.findViewById(R.id.approval_msg_go);
            unreadIcon = (ImageView) itemView.findViewById(R.id.approval_msg_unread_state);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
