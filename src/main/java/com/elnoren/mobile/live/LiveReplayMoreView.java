/*
 * Builds the extra-options panel for replay. It mirrors the live panel and adds a playback speed
 * radio group. inflateView picks one of three layouts, then wires danmaku, close, report and speed
 * controls to a single LiveMoreListener. Checking a speed button, whether the user does it or
 * selectSpeed does, runs the group listener, which maps the button to a float and calls
 * onSpeedSelected. If selectSpeed runs after setListener, the listener is told about that
 * programmatic choice as well.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class LiveReplayMoreView extends RelativeLayout implements View.OnClickListener {

    private View closeView;
    private RelativeLayout contentContainer;
    /**
     * Assigned in inflateView. selectSpeed relies on it, so it must not be called before
     * inflation.
     */
    private RadioGroup speedGroup;
    private LiveMoreListener listener;

    public LiveReplayMoreView(Context context) {
        super(context);
    }

    public LiveReplayMoreView(Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveReplayMoreView(Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void inflateView(boolean fullscreenAndNotInFlowTip,
            WindowStyle windowStyle) {
        // Fullscreen gives landscape; otherwise NORMAL gives portrait normal, and any other style
        // gives portrait large.
        inflate(
                getContext(),
                fullscreenAndNotInFlowTip ? R.layout.view_livereplay_more_landscape
                        : windowStyle == WindowStyle.NORMAL ? R.layout.view_livereplay_more_protrait_normal
                                : R.layout.view_livereplay_more_protrait_large,
                this);
        closeView = findViewById(R.id.close_view);
        contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        speedGroup = (RadioGroup) findViewById(R.id.speed_group);
        // The danmaku switch exists to be wired only in the landscape and large portrait layouts.
        if (fullscreenAndNotInFlowTip || windowStyle == WindowStyle.LARGE) {
            SwitchButton danmakuSwitch = (SwitchButton) findViewById(R.id.danmaku_switch);
            danmakuSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            notifyDanmaku(isChecked);
                        }
                    });
        }
        // Unlike the live panel, the close text is wired in both portrait layouts, and there is no
        // cancel button.
        if (!fullscreenAndNotInFlowTip) {
            ((TextView) findViewById(R.id.close)).setOnClickListener(this);
        }
        // The report text and closeView are wired in every layout.
        TextView report = (TextView) findViewById(R.id.report);
        closeView.setOnClickListener(this);
        report.setOnClickListener(this);
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id to a rate: speed1 gives 0.75, speed3 gives 1.25, speed4
                // gives 1.5 and speed5 gives 2.0. Any other id, including speed2, falls through to
                // 1.0. For example, checking speed4 sends 1.5f.
                float s = checkedId == R.id.speed1 ? 0.75f
                        : checkedId == R.id.speed3 ? 1.25f
                                : checkedId == R.id.speed4 ? 1.5f
                                        : checkedId == R.id.speed5 ? 2.0f : 1f;
                // Without a listener the selection still shows in the group but nothing is
                // notified.
                if (listener != null) {
                    listener.onSpeedSelected(s);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.report) {
            notifyReport();
        } else if (id == R.id.close_view || id == R.id.close) {
            notifyClose();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    void setContentSize(int width, int height) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    /**
     * Uses exact float equality, so only the five literal rates match. For example, 1.1f leaves
     * the current check unchanged. RadioGroup.check fires the listener only when the checked id
     * changes. Returns this so calls can be chained.
     */
    LiveReplayMoreView selectSpeed(float s) {
        if (s == 0.75f) {
            speedGroup.check(R.id.speed1);
        } else if (s == 1.0f) {
            speedGroup.check(R.id.speed2);
        } else if (s == 1.25f) {
            speedGroup.check(R.id.speed3);
        } else if (s == 1.5f) {
            speedGroup.check(R.id.speed4);
        } else if (s == 2.0f) {
            speedGroup.check(R.id.speed5);
        }
        return this;
    }

    private void notifyDanmaku(boolean showDanmaku) {
        if (listener != null) {
            listener.onDanmakuToggled(showDanmaku);
        }
    }

    private void notifyReport() {
        if (listener != null) {
            listener.onReport();
        }
    }

    private void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(LiveMoreListener listener) {
        this.listener = listener;
    }

}
