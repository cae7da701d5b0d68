/*
 * Renders a reminder attachment as a card with the reminder text and its formatted happen time.
 * bindAttachment hides the card for anything that is not a reminder. Otherwise it fills both text
 * views and, when clicks are enabled, opens the reminder detail through RemindUtils with the
 * reminder's creation time, happen time and content. Long clicks are handed to the listener
 * inherited from ViewAttachment.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.reminder.data.RemindUtils;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewAttachmentRemind extends ViewAttachment {
    private Context context;

    private LayoutInflater inflater;


    private View contentView;

    private ImageView imageView;
    private TextView titleView;
    private TextView timeView;
    private View container;
    private TextView showTimeTagView;

    public ViewAttachmentRemind(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentRemind(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent; addView supplies full width and wrap-content height.
        rootView = inflater.inflate(R.layout.accessory_remind, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);
        //最小高度为70dp
        contentView.setMinimumHeight(DensityUtils.dp2px(context, 70.0F));
    }

    private void bindViews(View convertView) {
        contentView = convertView.findViewById(R.id.vMainContent);
        imageView = (ImageView) convertView.findViewById(R.id.ivImage);
        titleView = (TextView) convertView.findViewById(R.id.tvTitle);
        timeView = (TextView) convertView.findViewById(R.id.tvTime);
        container = convertView.findViewById(R.id.rlcontainer);
        showTimeTagView = (TextView) convertView.findViewById(R.id.tvShowTimeTag);
    }

    @Override
    public void bindAttachment(Attachment att, boolean showOnClickListener) {
        // Null, non-reminder or payload-less attachments hide the whole card.
        if (att == null || att.getAttachmentType() != Attachment.TYPE_REMIND || att.getAtt_remind() == null) {
            rootView.setVisibility(View.GONE);
            rootView.setOnLongClickListener(null);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final AttRemind remind = att.getAtt_remind();
        formatHappenTime(remind);
        timeView.setText(formatHappenTime(remind));
        titleView.setText(remind.getRemindContent());

        if (showOnClickListener) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remind is captured at bind time, so the detail screen gets the values of the
                    // reminder shown in this bind.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    RemindUtils.openDetail(context, remind.getCreatTime(), remind.getHappenTime(), remind.getRemindContent());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long click is consumed whether or not a listener is set.
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        } else {
            // Clears listeners from an earlier bind when this one is not clickable.
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }


    /**
     * Night-mode colours; the time and the show-time tag share the secondary text colour.
     */
    public void refreshTheme() {
        container.setBackgroundResource(NightModeHelper.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor));
        timeView.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor2));
        showTimeTagView.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor2));

    }


    /**
     * happenTime is read as milliseconds since the epoch. The pattern gives year, month and day,
     * then a 24-hour time, formatted in the device's default time zone by a new formatter on each
     * call.
     */
    private String formatHappenTime(AttRemind remind) {
        long happenTime = remind.getHappenTime();
        return new SimpleDateFormat("yyyy年MM月dd HH:mm").format(new Date(happenTime));
    }
}
