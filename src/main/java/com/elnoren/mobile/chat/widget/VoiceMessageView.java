/*
 * Shows a voice message bubble whose width grows with the recording length, plus an optional
 * speech-to-text panel. The child views are found in onFinishInflate, so the view must come from a
 * layout before setEmMessage is called. setEmMessage reads the length from the voice body and
 * sizes the bubble. refreshText then gets the show status and text for the message id from
 * VoiceToTextCacheManager and toggles the panel's progress bar, text and completion label. getText
 * returns the converted text only while the status is 1.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.gartetor.util.DensityUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class VoiceMessageView extends LinearLayout implements View.OnClickListener {

    public ImageView voiceIcon;
    /**
     * refreshText reaches into this view's public children, so the inflated layout must contain
     * it.
     */
    public VoiceToTextView voiceToTextView;
    private TextView durationView;
    private ViewGroup voiceContainer;

    private EMVoiceMessageBody voiceBody;
    private EMMessage message;
    private String text;

    public VoiceMessageView(Context context) {
        super(context);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationView = (TextView) findViewById(R.id.tv_duration);
        voiceToTextView = (VoiceToTextView) findViewById(R.id.viewVoiceToText);
        voiceContainer = (ViewGroup)findViewById(R.id.vg_voice_message);
    }

    public void setEmMessage(EMMessage message) {
        this.message = message;
        // The body is cast without a check, so the message must carry a voice body.
        voiceBody = (EMVoiceMessageBody) message.getBody();
        int duration = voiceBody.getLength();
        durationView.setText(duration + "\"");
        //宽度计算单位dp
        int w = 70;
        // Width in dp, continuous across the bands: under 2 seconds it is 70; from 2 to 10 it adds
        // 9 per second past 2 (5 s gives 70 + 27 = 97, 10 s gives 142); from 11 to 60 it adds one
        // per second past 10 on top of 142 (60 s gives 192); anything longer stays at 192.
        if(duration >= 2) {
            if(duration <= 10) {
                w += (duration-2) * 9;
            }else if(duration <= 60){
                w += 72 + duration - 10;
            }else{
                w = 192;
            }
        }
        // The width is converted from dp to pixels and written into the container's existing
        // layout params.
        voiceContainer.getLayoutParams().width = DensityUtils.dp2px(getContext(), w);
        refreshText();
    }

    private void refreshText() {
        // With no cache entry for this message id, the status stays 0 and the panel is hidden.
        int status = 0;
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().get(message.getMsgId());
        if (cache != null) {
            status = cache.getShowStatus();
        }
        // The text is reset first so the view never returns text from an earlier message; only
        // status 1 sets it again.
        text = null;
        // 0: text hidden, 1: text shown, otherwise converting
        if (status == 0) {
            voiceToTextView.setVisibility(GONE);
        } else {
            voiceToTextView.setVisibility(VISIBLE);
            if (status == 1) {
                voiceToTextView.progressBar.setVisibility(GONE);
                voiceToTextView.toTextView.setVisibility(VISIBLE);
                // cache is non-null here, because a status other than 0 can only come from a cache
                // entry.
                voiceToTextView.toTextView.setText(cache.getText());
                voiceToTextView.completeView.setVisibility(VISIBLE);
                text = cache.getText();
            } else {
                voiceToTextView.progressBar.setVisibility(VISIBLE);
                voiceToTextView.toTextView.setVisibility(GONE);
                voiceToTextView.completeView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    public String getText() {
        return text;
    }
}
