package com.elnoren.mobile.live.voicelive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screen of a voice-only live ("voiceParams"), opened by tapping the floating ball that pushes
 * it: it shows the live and ends it on request; leaving it brings the ball back.
 */
public class VoiceActivity extends Activity {

    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceParams params = getIntent().getParcelableExtra("voiceParams");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(params == null ? "" : "语音直播 " + (params.getStreamName() == null ? "" : params.getStreamName()));
        root.addView(info);
        Button endButton = new Button(this);
        endButton.setText("结束语音直播");
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ended = true;
                VoiceFloatManager.getInstance(VoiceActivity.this).hide();
                finish();
            }
        });
        root.addView(endButton);
        setContentView(root);
    }

    @Override
    public void finish() {
        if (!ended) {
            VoiceFloatManager.getInstance(this).expandBall();
        }
        super.finish();
    }
}
