/*
 * ListView adapter that renders one row per RemindBean with a selection checkbox, a date header, a
 * styled time, content text, up to three image thumbnails and at most one attachment card. The
 * checkbox state comes from a separate list indexed like the reminders, so setCheckedStates must
 * be called with a matching list before rows are drawn. Rows are recycled, so each branch in
 * getView resets the visibility, style and child views it touches. Images are fetched from
 * ImageAttDao on every bind, and the attachment card is built from the reminder's note JSON by
 * type, with clicks passed to ReminderDispatcher. setReminders does not notify, so the caller must
 * refresh the list itself.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.DensityUtil;
import com.elnoren.reminder.data.ImageLoader2;
import com.elnoren.reminder.data.ReminderConstants;
import com.elnoren.reminder.data.ReminderDateUtils;
import com.elnoren.reminder.listener.ReminderDispatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 列出所有提醒事项，同一天的提醒只显示一次日期
 */

public class ReminderListAdapter extends BaseAdapter {
    private Context context;
    private List<RemindBean> reminders;
    private int displayMode;
    /**
     * One flag per reminder, read by position; if it is null or shorter than the reminder list,
     * getView fails.
     */
    private List<Boolean> checkedStates;

    public ReminderListAdapter(Context c, List<RemindBean> reminders) {
        this.context = c;
        this.reminders = reminders;
    }

    public void setCheckedStates(List<Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Swaps the reference only; there is no notifyDataSetChanged here.
     */
    public void setReminders(List<RemindBean> reminders) {
        this.reminders = reminders;
    }

    @Override
    public int getCount() {
        return reminders == null ? 0 : reminders.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a null item instead of throwing.
        return reminders == null ? null : reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReminderViewHolder holder = null;
        // The holder caches every view lookup for a freshly inflated row; recycled rows get it
        // back from their tag.
        if (convertView == null) {
            // 解析xml布局
            convertView = View.inflate(context, R.layout.item_group_edit, null);
            holder = new ReminderViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.group_edit_item_cb);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.item_box_header);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_box_date);
            holder.clockIcon = (ImageView) convertView.findViewById(R.id.item_box_clock_icon);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_box_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_remind_content);
            holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.item_box_img_container);
            holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.item_box_att_container);
            convertView.setTag(holder);
        } else {
            holder = (ReminderViewHolder) convertView.getTag();
        }
        holder.checkBox.setChecked(checkedStates.get(position));

        // Baseline styling: read reminders get the past background and a grey clock, unread ones
        // the upcoming background and a blue clock. Text colour and clock visibility are reset
        // because the row may be recycled.
        holder.timeText.setBackgroundResource(reminders.get(position).getIsRead() == 1 ?
                R.drawable.shape_item_time_past_bg : R.drawable.shape_item_time_unhappen_bg);
        holder.clockIcon.setImageResource(reminders.get(position).getIsRead() == 1 ?
                R.mipmap.reminder_icon_clock_grey : R.mipmap.reminder_icon_clock_blue);
        holder.timeText.setTextColor(context.getResources().getColor(R.color.timeWhite));
        holder.clockIcon.setVisibility(View.VISIBLE);
        // 不通知，颜色置为灰色
        if(reminders.get(position).getNeedNoti() == 0) {
            // Resource 0 removes the background entirely; this overrides the baseline for
            // reminders with notification off.
            holder.timeText.setBackgroundResource(0);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.timeGrey));
            holder.clockIcon.setVisibility(View.GONE);
        }
        // Overrides both earlier steps for a passed reminder that still notifies: an unread
        // reminder due an hour ago first gets the blue upcoming style, then ends here with the
        // past background and a grey clock.
        if(reminders.get(position).getHappenTime() < System.currentTimeMillis() && reminders.get(position).getNeedNoti() == 1) {
            holder.timeText.setBackgroundResource(R.drawable.shape_item_time_past_bg);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.timeWhite));
            holder.clockIcon.setImageResource(R.mipmap.reminder_icon_clock_grey);
        }
        // The first row always shows its header, since there is no previous row to compare with.
        if (position == 0) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.dateText.setText(ReminderDateUtils.formatDateWithWeekday(reminders.get(position).getHappenTime()));
            // Keeps the formatted date-time from character 11 onward as the time label, so the
            // result depends on the layout of ReminderConstants.dateTimeFormat.
            holder.timeText.setText(ReminderConstants.dateTimeFormat.format(new Date(reminders.get(position).getHappenTime())).substring(11));
            // Empty or null content hides the text view, and that visibility then decides the
            // image and attachment margins below.
            holder.contentText.setVisibility(TextUtils.isEmpty(reminders.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
            holder.contentText.setText(reminders.get(position).getRemindContent());
        } else {
            // Compares calendar days as formatted strings in the default time zone. Only the
            // previous row is checked, so same-day reminders share one header only when they are
            // adjacent.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String nowDate = sdf.format(new Date(reminders.get(position).getHappenTime()));
            String preDate = sdf.format(new Date(reminders.get(position - 1).getHappenTime()));
            // 与上一条是同一天则不显示日期
            if (nowDate.equals(preDate)) {
                holder.headerLayout.setVisibility(View.GONE);
            } else {
                holder.headerLayout.setVisibility(View.VISIBLE);
                // Header text is set only when the header is shown; a hidden header keeps whatever
                // text the recycled row had.
                holder.dateText.setText(ReminderDateUtils.formatDateWithWeekday(reminders.get(position).getHappenTime()));
            }
            holder.timeText.setText(ReminderConstants.dateTimeFormat.format(new Date(reminders.get(position).getHappenTime())).substring(11));
            holder.contentText.setVisibility(TextUtils.isEmpty(reminders.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
            holder.contentText.setText(reminders.get(position).getRemindContent());

        }

        //获取图片，动态添加图片
        ImageAttDao dao = new ImageAttDao(context);
        // A new DAO is created and queried on every getView call, including for recycled rows
        // while scrolling.
        List<AttImage> images = dao.getImagesByReminderId(reminders.get(position).getId());
        if(images != null && images.size() > 0) {
            // Clears the thumbnails left by the reminder this row view showed before.
            holder.imageContainer.removeAllViews();
            holder.imageContainer.setVisibility(View.VISIBLE);
            // A 9 dp gap above the images is used only when content text is visible above them.
            int margin = holder.contentText.getVisibility() == View.GONE ? DensityUtil.dpToPx(context, 0) : DensityUtil.dpToPx(context, 9);
            // 只显示前三张图片
            int count = images.size() > 3 ? 3 : images.size();
            // For example, five stored images produce three thumbnails, and the rest are not shown
            // in the list.
            for(int i = 0; i < count; i++) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_img, null);
                ImageView img = (ImageView) itemView.findViewById(R.id.item_box_img);
                ImageLoader2.loadImage(context, img, images.get(i).getLocalUrl());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                holder.imageContainer.addView(itemView, params);
            }
        } else {
            // A hidden container keeps its old children; they are cleared the next time it is
            // shown.
            holder.imageContainer.setVisibility(View.GONE);
        }


        // 添加附件
        if(!TextUtils.isEmpty(reminders.get(position).getNoteJsonString())) {
            // Reads the visibility that was just set above, so the image block must run before
            // this one.
            int imgVisibility = holder.imageContainer.getVisibility();
            int contentVisibility = holder.contentText.getVisibility();
            // The card gets a 9 dp top gap when anything is shown above it, and 0 otherwise.
            int margin = (imgVisibility == View.VISIBLE || contentVisibility == View.VISIBLE) ? DensityUtil.dpToPx(context, 9) : DensityUtil.dpToPx(context, 0);
            holder.attachmentContainer.removeAllViews();
            holder.attachmentContainer.setVisibility(View.VISIBLE);
            // Parsed from the stored JSON on every bind. A type not matched below leaves the
            // container visible but empty.
            Attachment attachment = Attachment.getAttachmentFromJson(reminders.get(position).getNoteJsonString());
            // 话题
            if(attachment.getAttachmentType() == 1) {
                // Title, content and images come from the topic object, and its group name
                // supplies the "from" line.
                String topicTitle = attachment.getAtt_topic().getTitle();
                String topicContent = attachment.getAtt_topic().getContent();
                List<String> topicImages = attachment.getAtt_topic().getImages();
                View itemView = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView titleText = (TextView) itemView.findViewById(R.id.att_title_tv);
                TextView contentText = (TextView) itemView.findViewById(R.id.att_content_tv);
                TextView fromText = (TextView) itemView.findViewById(R.id.att_from_tv);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.att_img_iv);
                View deleteImg = itemView.findViewById(R.id.att_delete_iv);
                // The shared card layout's delete icon is always hidden in list rows.
                deleteImg.setVisibility(View.GONE);
                // Only the first image is shown, and only when it is a non-empty path.
                if(topicImages != null && topicImages.size() > 0 && !TextUtils.isEmpty(topicImages.get(0))) {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, imageView, topicImages.get(0));
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // Falls back to a fixed label when the title is empty.
                titleText.setText(TextUtils.isEmpty(topicTitle) ? "话题" : topicTitle);
                contentText.setText(topicContent);
                fromText.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Looks up the reminder by the bound position at click time and passes its
                        // raw note JSON to the dispatcher.
                        ReminderDispatcher.getInstance().dispatchRemindJson(context, reminders.get(position).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                holder.attachmentContainer.addView(itemView, params);
            // 笔记
            } else if (attachment.getAttachmentType() == 2) {
                // Same card as the topic branch, but the text comes from getContentTxt and the
                // "from" line names the note's creator.
                String noteTitle = attachment.getAtt_note().getTitle();
                String noteContent = attachment.getAtt_note().getContentTxt();
                List<String> noteImages = attachment.getAtt_note().getImages();
                View itemView = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView titleText = (TextView) itemView.findViewById(R.id.att_title_tv);
                TextView contentText = (TextView) itemView.findViewById(R.id.att_content_tv);
                TextView fromText = (TextView) itemView.findViewById(R.id.att_from_tv);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.att_img_iv);
                View deleteImg = itemView.findViewById(R.id.att_delete_iv);
                deleteImg.setVisibility(View.GONE);
                if(noteImages != null && noteImages.size() > 0 && !TextUtils.isEmpty(noteImages.get(0))) {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, imageView, noteImages.get(0));
                } else {
                    imageView.setVisibility(View.GONE);
                }
                titleText.setText(TextUtils.isEmpty(noteTitle) ? "笔记" : noteTitle);
                contentText.setText(noteContent);
                fromText.setText("来自-" + attachment.getAtt_note().getCreatorName() + "-的笔记");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        ReminderDispatcher.getInstance().dispatchRemindJson(context, reminders.get(position).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                holder.attachmentContainer.addView(itemView, params);
            // 通知
            } else if(attachment.getAttachmentType() == 8){
                // Notice cards never show an image and use a fixed "from" line.
                String notificationTitle = attachment.getAtt_notice().getTitle();
                String notificationContent = attachment.getAtt_notice().getContent();
                View itemView = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView titleText = (TextView) itemView.findViewById(R.id.att_title_tv);
                TextView contentText = (TextView) itemView.findViewById(R.id.att_content_tv);
                TextView fromText = (TextView) itemView.findViewById(R.id.att_from_tv);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.att_img_iv);
                View deleteImg = itemView.findViewById(R.id.att_delete_iv);
                deleteImg.setVisibility(View.GONE);
                titleText.setText(TextUtils.isEmpty(notificationTitle) ? "通知" : notificationTitle);
                contentText.setText(notificationContent);
                fromText.setText("来自通知");
                imageView.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        ReminderDispatcher.getInstance().dispatchRemindJson(context, reminders.get(position).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                holder.attachmentContainer.addView(itemView, params);
            // 直播
            } else if (attachment.getAttachmentType() == 66) {
                String anchor = attachment.getAtt_live().getUserName();
                // Live attachments use their own layout, which shows only the user name.
                View itemView = LayoutInflater.from(context).inflate(R.layout.layout_att_live, null);
                TextView anchorText = (TextView) itemView.findViewById(R.id.att_live_anchor);
                anchorText.setText(anchor);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Unlike the other types, clicks here go to dispatchDescription.
                        ReminderDispatcher.getInstance().dispatchDescription(context, reminders.get(position).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                holder.attachmentContainer.addView(itemView, params);
            }
        } else {
            // No JSON means no card; old cards in a recycled row stay as hidden children until the
            // container is next filled.
            holder.attachmentContainer.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Cached view lookups for one row, stored as the row view's tag.
     */
    public class ReminderViewHolder{
        // 多选框
        public CheckBox checkBox;
        // 日期，若有相同日期的，此项不显示
        public LinearLayout headerLayout;
        public TextView dateText;
        // 时间
        public ImageView clockIcon;
        public TextView timeText;
        // 内容
        public TextView contentText;
        public LinearLayout imageContainer;
        public LinearLayout attachmentContainer;
    }


}
