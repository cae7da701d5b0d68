/*
 * Renders a Wi-Fi clock-in card: bindData requires a non-null att_ClockIn, sets a fixed logo, the
 * title and an optional subtitle, then after a deferred check shrinks the title font when it
 * wraps. Status 1 shows a remove button wired to notifyRemove, and a tap on the card goes to
 * callback when one is set. Without clock-in data it calls resetView.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 *  wifi打卡附件
 * */
public class AttachmentViewWifiCard extends AttachmentView {

    // 卡片区域
    private View cardView;
    private CircleImageView logoView;
    private TextView titleView;
    private TextView subtitleView;

    private ImageView removeView;
    private ViewGroup containerView;

    public AttachmentViewWifiCard(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_wifi_card, this, true);

        cardView = findViewById(R.id.wifi_card);
        logoView = (CircleImageView) findViewById(R.id.iv_logo);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // Only the presence of att_ClockIn is checked here, not the attachment type.
        if (attachment != null && attachment.getAtt_ClockIn() != null) {
            AttWifiCard attClockIn = attachment.getAtt_ClockIn();

            logoView.setImageResource(R.drawable.ic_att_wifi_card);
            titleView.setText(attClockIn.getTitle());
            String subtitle = attClockIn.getSubjectContent();
            // A subtitle that StringUtils.isBlank rejects hides its row.
            if (StringUtils.isBlank(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(attClockIn.getSubjectContent());
                subtitleView.setVisibility(View.VISIBLE);
            }
            titleView.setVisibility(View.VISIBLE);
            // Resetting to 16 first matters on a reused view: a previous bind may have left 14,
            // and the line count must be measured at the larger size.
            titleView.setTextSize(16);
            // Posting defers the check to a later turn of the main thread, giving the view a
            // chance to lay out the new text; a count other than 1, including 0 when no layout
            // exists yet, gives 14sp.
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    if (titleView.getLineCount() == 1){
                        titleView.setTextSize(16);
                    }else {
                        titleView.setTextSize(14);
                    }
                }
            });
            if (status == 1) {
                removeView.setVisibility(View.VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        notifyRemove();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                removeView.setVisibility(View.GONE);
                // Clearing the listener keeps a reused view from removing an attachment that is no
                // longer removable.
                removeView.setOnClickListener(null);
            }
            setRightMargin(removeView, containerView);
            bindCardClick();
        } else {
            resetView();
        }
    }

    private void bindCardClick() {
        // 点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // callback may be null, in which case the tap is ignored.
                if (callback != null) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

}
