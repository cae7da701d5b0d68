/*
 * Builds the extra-options panel shown over live playback. inflateView chooses one of three
 * layouts from the fullscreen flag and the window style, then wires the report, close, cancel and
 * danmaku controls that the chosen layout has. Every click or toggle goes through a null-checked
 * notify method to the single LiveMoreListener, so events that fire before setListener are
 * dropped. inflateView must run before setContentSize, because contentContainer stays null until
 * inflation.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class LivePlayMoreView extends RelativeLayout implements View.OnClickListener {

    private View closeView;
    private RelativeLayout contentContainer;

    private LiveMoreListener listener;

    public LivePlayMoreView(final Context context) {
        super(context);
    }

    public LivePlayMoreView(final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayMoreView(final Context context,
            @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void inflateView(boolean fullscreenAndNotInFlowTip,
            WindowStyle windowStyle) {
        // Layout choice: fullscreen gives landscape; otherwise NORMAL gives portrait normal, and
        // any other style gives portrait large. For example, false with LARGE inflates
        // view_liveplay_more_protrait_large.
        inflate(
                getContext(),
                fullscreenAndNotInFlowTip ? R.layout.view_liveplay_more_landscape
                        : windowStyle == WindowStyle.NORMAL ? R.layout.view_liveplay_more_protrait_normal
                                : R.layout.view_liveplay_more_protrait_large,
                this);
        closeView = findViewById(R.id.close_view);
        contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        TextView report = (TextView) findViewById(R.id.report);
        report.setOnClickListener(this);
        // The danmaku switch is looked up only for the landscape and large portrait layouts; the
        // normal portrait layout is never searched for it.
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
        // The close text is wired only in the large portrait layout.
        if (!fullscreenAndNotInFlowTip && windowStyle == WindowStyle.LARGE) {
            ((TextView) findViewById(R.id.close)).setOnClickListener(this);
        }
        // The cancel text is wired only in the normal portrait layout.
        if (!fullscreenAndNotInFlowTip && windowStyle == WindowStyle.NORMAL) {
            TextView cancel = (TextView) findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
        }
        // closeView is wired in every layout, so each layout has a way to close the panel.
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the dispatch for the instrumentation agent, so exit
        // runs after the listener returns.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.report) {
            notifyReport();
        } else if (id == R.id.cancel || id == R.id.close_view
                || id == R.id.close) {
            notifyClose();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reuses the container's existing LayoutParams and assigns them back so that a new layout pass
     * is requested with the given pixel size.
     */
    void setContentSize(int width, int height) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    private void notifyReport() {
        if (listener != null) {
            listener.onReport();
        }
    }

    private void notifyDanmaku(boolean showDanmaku) {
        if (listener != null) {
            listener.onDanmakuToggled(showDanmaku);
        }
    }

    private void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setListener(LiveMoreListener listener) {
        this.listener = listener;
    }

}
