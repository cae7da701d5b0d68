/*
 * Binds a mixed list into a swipeable RecyclerView. Entries with flag 1 become section headers
 * that show only a title; all others become full schedule rows. A schedule row's look comes from
 * its done state, priority, remind state, happen time, read state and an optional attachment JSON.
 * A tap on the title opens the detail screen through the fragment, so the result returns to it.
 * Check-box toggles and taps on the remind area are passed by position to
 * OnScheduleActionListener. setItems swaps the list without notifying, so callers refresh the
 * adapter.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.util.CollectionUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ScheduleListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * Positions passed to the listener index into this list.
     */
    public List<ScheduleInfo> items;
    public ScheduleFragment fragment;
    public OnScheduleActionListener listener;
    /**
     * groupHolder and itemHolder are overwritten on each bind, so they only point at the most
     * recently bound holder.
     */
    public GroupViewHolder groupHolder;
    public ItemViewHolder itemHolder;

    /**
     * Callbacks receive adapter positions. The listener must be set before the user toggles a
     * check box or taps a remind area, since both call it directly.
     */
    public interface OnScheduleActionListener {
        void onDoneChanged(int position, boolean isDone);

        void onItemClick(int position);
    }

    public ScheduleListAdapter(ScheduleFragment fragment, List<ScheduleInfo> items) {
        this.items = items;
        this.fragment = fragment;
    }

    public void setItems(List<ScheduleInfo> items) {
        this.items = items;
    }

    public void setListener(OnScheduleActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_GROUP_LIST inflates the header layout; types 2, 3 and 4 all share the schedule
        // row layout.
        if (viewType == TYPE_GROUP_LIST) {
            View viewGroup = View.inflate(parent.getContext(), R.layout.layout_schedule_list_column, null);
            return new GroupViewHolder(viewGroup);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.item_oa_schedule, null);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The view type is worked out again from the item, so it matches the holder class created
        // in onCreateViewHolder.
        if (getItemViewType(i) == TYPE_GROUP_LIST) {
            groupHolder = (GroupViewHolder) viewHolder;
            groupHolder.titleView.setText(items.get(i).getTitle());
        } else {
            itemHolder = (ItemViewHolder) viewHolder;
            final ScheduleInfo info = items.get(i);

            /******************** 一键记图标状态设置区 *************************************/
            if(StringUtils.isEmpty(info.getAttContent())){
                itemHolder.typeIcon.setVisibility(View.GONE);
            }else {
                DensityUtils.dpToPx(fragment.getContext(), 5f);
                itemHolder.typeIcon.setVisibility(View.GONE);
                // The attachment JSON picks the icon image by attachment type, and notices further
                // by source type 1000, 4000 or any other value. A null parse result or another
                // type keeps whatever image the reused row had.
                Attachment att = Attachment.getAttachmentFromJson(info.getAttContent());
                if (att != null && att.getAttachmentType() == Attachment.TYPE_NOTICE){
                    if (att.getAtt_notice().getSourceType() == 1000){
                        itemHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei);
                    }else if (att.getAtt_notice().getSourceType() == 4000){
                        itemHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi);
                    }else {
                        itemHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_notice);
                    }
                }else if (att != null && att.getAttachmentType() == Attachment.TYPE_CHAT_MESSAGE){
                    itemHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
                }else if (att != null && att.getAttachmentType() == Attachment.TYPE_NOTE){
                    itemHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
                }
            }

            /******************** 标题文字设置区 *************************************/
            // 设置标题文字
            itemHolder.titleText.setText(info.getTitle());
            // 设置完成状态文字颜色
            itemHolder.titleText.setTextColor(info.getDonestate() == 1 ? Color.parseColor("#999999")
                    : Color.parseColor("#333333"));
            // The fragment starts the detail screen with request code 0 and the schedule's cid
            // under "scheduleID", so the result arrives in the fragment's onActivityResult.
            itemHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click body is bracketed by NBSActionInstrumentation enter and exit
                    // calls.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(fragment.getContext(), ScheduleDetailActivity.class);
                    intent.putExtra("scheduleID", info.getCid());
                    fragment.startActivityForResult(intent, 0);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            /******************** 勾选框区 *************************************/
            // 设置勾选框图标 根据优先级
            if (info.getDonestate() == 0) {
                // Undone rows pick the check-box drawable by prioritynew: 2 is high, 1 is mid, and
                // anything else is none. Done rows always use the none drawable.
                if (info.getPrioritynew() == 2) {
                    itemHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_high_cb, 0, 0, 0);
                } else if (info.getPrioritynew() == 1) {
                    itemHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_mid_cb, 0, 0, 0);
                } else {
                    itemHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_no_cb, 0, 0, 0);
                }
            } else {
                itemHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_no_cb, 0, 0, 0);
            }
            // 设置完成状态的勾选状态
            // A reused row's listener still holds its old position, so it is dropped before the check is set.
            itemHolder.doneCheck.setOnCheckedChangeListener(null);
            // A done state of 1 checks the box; any other value leaves it unchecked.
            itemHolder.doneCheck.setChecked(info.getDonestate() == 1 ? true : false);
            // 完成状态改变监听
            itemHolder.doneCheck.setOnCheckedChangeListener(new ScheduleCheckListener(i));

            /******************** 提醒图片区 *************************************/
            // 设置提醒图片设置点击查看
            itemHolder.remindLayout.setClickable(info.getDonestate() != 1);
            // The remind-area tap reports the bind-time position i to listener.onItemClick.
            itemHolder.remindLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onItemClick(i);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            /******************** 时间文字区 *************************************/
            // 时间都未设置时，隐藏时间文字
            itemHolder.timeText.setVisibility(info.getHappentime() == 0 ? View.GONE : View.VISIBLE);

            // 设置时间文字
            itemHolder.timeText.setText(ScheduleTimeParser.formatListTime(this.fragment.getContext(), info.getHappentime()));
            // 设置时间文字颜色
            if (info.getDonestate() == 0) {
                // Undone rows show a past happen time in #ff7061 and a future one in #333333. A
                // happen time of 0 counts as past here, but that row's time text is already
                // hidden. Done rows use #999999.
                itemHolder.timeText.setTextColor(info.getHappentime() < System.currentTimeMillis() ? Color.parseColor("#ff7061")
                        : Color.parseColor("#333333"));
            } else {
                itemHolder.timeText.setTextColor(Color.parseColor("#999999"));
            }

            /******************** 设置完成状态，改变提醒图片 *************************************/
            int alarmIconRes;
            // Done rows get the grey clock icon and others the checked calendar icon; the icon is
            // shown only when remindState is 1.
            if (info.getDonestate() == 1) {
                alarmIconRes = R.drawable.schedule_clock_icon_grey;
            } else {
                alarmIconRes = R.drawable.schedule_calendar_remind_icon_checked;
            }

            // 设置提醒图片
            itemHolder.remindIcon.setImageResource(alarmIconRes);

            // 根据提醒状态 设置提醒图标是否显示
            itemHolder.remindIcon.setVisibility(info.getRemindState() == 1 ? View.VISIBLE : View.GONE);

            // 已过期未查看的日程 设置圆点显示
            if (info.getDonestate()==0 && info.getHappentime()!=0 && info.getReadstate()==0 && info.getHappentime()<System.currentTimeMillis()) {
                // The dot needs all four conditions: undone, a nonzero happen time, readstate 0,
                // and a happen time before now. For example, an unread undone item due an hour ago
                // shows it, but the same item once read does not.
                itemHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                itemHolder.redDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    /**
     * Header rows use type 1. Schedule rows are split into 2 (done), 3 (undone with remindState 0)
     * and 4 (the rest), and all three are bound by the same code path.
     */
    private static final int TYPE_GROUP_LIST = 1;

    @Override
    public int getItemViewType(int position) {
        // Order matters: flag 1 wins over done state, and done state wins over remind state, so a
        // done item with remindState 0 is type 2.
        if (items.get(position).getFlag() == 1) {
            return TYPE_GROUP_LIST;
        } else {
            if (items.get(position).getDonestate() == 1) {
                return 2;
            } else if (items.get(position).getRemindState() == 0) {
                return 3;
            }
        }
        return 4;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The position itself is returned as the swipe layout id.
        return i;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public CheckBox doneCheck;
        public LinearLayout remindLayout;
        public TextView timeText;
        public ImageView remindIcon;
        public ImageView typeIcon;
        public ImageView redDot;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.schedule_title);
            doneCheck = (CheckBox) itemView.findViewById(R.id.schedule_done_state);
            remindLayout = (LinearLayout) itemView.findViewById(R.id.schedule_remind_info);
            timeText = (TextView) itemView.findViewById(R.id.schedule_happen_time);
            remindIcon = (ImageView) itemView.findViewById(R.id.schedule_remind_icon);
            typeIcon=(ImageView) itemView.findViewById(R.id.onr_key_type);
            redDot = (ImageView) itemView.findViewById(R.id.schedule_red_dot);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.schedule_group_lab);
        }
    }

    /**
     * Holds the bind-time position and passes it, with each check change, to
     * listener.onDoneChanged.
     */
    private class ScheduleCheckListener implements CheckBox.OnCheckedChangeListener {
        private int position;

        ScheduleCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            listener.onDoneChanged(position, isChecked);
        }
    }
}
