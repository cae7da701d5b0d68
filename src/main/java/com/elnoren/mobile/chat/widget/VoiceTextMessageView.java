/*
 * Shows a voice message together with its converted text. onFinishInflate finds the child views
 * and caps the text width. bind then shows the recording length from the voice body and the given
 * text, which getText returns. The message must carry a voice body, because it is cast without a
 * check.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

public class VoiceTextMessageView extends LinearLayout  {

    public ImageView voiceIcon;
    private TextView durationView;
    private ViewGroup voiceContainer;
    private TextView textView;

    private EMVoiceMessageBody voiceBody;
    private EMMessage message;
    private String text;

    public VoiceTextMessageView(Context context) {
        super(context);
    }

    public VoiceTextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.tvVoiceToText);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationView = (TextView) findViewById(R.id.tv_duration);
        voiceContainer = (ViewGroup)findViewById(R.id.vg_voice_message);
        // The cap is computed once from the screen width; for example, a 1080 px screen at density
        // 3 loses 414 px for 138 dp, leaving 666 px.
        int realMaxWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 138);
        textView.setMaxWidth(realMaxWidth);
    }

    public void bind(EMMessage message, String text) {
        this.message = message;
        voiceBody = (EMVoiceMessageBody) message.getBody();
        int duration = voiceBody.getLength();
        durationView.setText(duration + "\"");
        this.text = text;
        textView.setText(text);
    }

    public String getText() {
        return text;
    }
}
