/*
 * A row summarising a course group chat: it inflates student_group_chat_label and shows a title,
 * the last message time and a preview taken from a ConversationInfo. Taps anywhere on the row are
 * reported to an OnChatLabelClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseGroupChatLabel extends LinearLayout {

    private OnChatLabelClickListener clickListener;

    private View contentView;
    private TextView labelText;
    private TextView contentText;
    private TextView recentTimeText;

    public CourseGroupChatLabel(Context context) {
        this(context, null);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // inflate with this as root returns this layout, so contentView is the whole label and the
        // click handler below covers the entire row.
        contentView = inflate(getContext(), R.layout.student_group_chat_label, this);
        labelText = (TextView) findViewById(R.id.tv_label);
        recentTimeText = (TextView) findViewById(R.id.tv_recent_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (clickListener != null) {
                    clickListener.onLabelClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }

    /**
     * An overload taking OnChatLabelClickListener rather than an override of
     * View.setOnClickListener.
     */
    public void setOnClickListener(OnChatLabelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindConversation(ConversationInfo info){
        // A null info returns early and leaves whatever was previously shown.
        if(info==null){
            return;
        }
        String recentTime = TimeFormatUtil.formatTime(info.getLastMsgTime(), getContext());
        // A blank formatted time clears the text as well as hiding it, so no stale time reappears
        // if the view is shown again.
        if(StringUtils.isBlank(recentTime)){
            recentTimeText.setText("");
            recentTimeText.setVisibility(GONE);
        }else{
            recentTimeText.setText(recentTime);
            recentTimeText.setVisibility(VISIBLE);
        }

        // Set as a Spannable so its styling is kept in the preview.
        Spannable spannable = info.getContent();
        if(spannable!=null){
            contentText.setText(spannable);
            contentText.setVisibility(VISIBLE);
        }else{
            // A null preview only hides the view; the old text stays set until a later non-null
            // content replaces it.
            contentText.setVisibility(GONE);
        }
    }

    public interface OnChatLabelClickListener {
        void onLabelClick();
    }
}
