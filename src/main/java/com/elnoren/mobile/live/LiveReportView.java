/*
 * Builds a horizontal pill that shows one line of text beside a fixed report label with an icon,
 * and calls a ReportListener when that label is released. initView inflates the child layout,
 * styles both TextViews and registers a global layout listener. That listener caps the text width
 * from the screen width and the measured label width, so long text ends in an ellipsis instead of
 * pushing the label off screen. Callers set the text with either setContent overload and attach
 * the callback with setReportListener.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;

class LiveReportView extends LinearLayout {
    private TextView contentView;
    private TextView reportView;
    /**
     * Null until setReportListener is called; the touch handler checks for null, so a release
     * before then does nothing.
     */
    private ReportListener listener;

    public LiveReportView(Context context) {
        super(context);
        initView();
    }

    public LiveReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.bg_live_report);
        // RelativeLayout params with wrap-content size, so the view sizes itself to its text when
        // its parent is a RelativeLayout.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(DensityUtils.dp2px(getContext(),6), DensityUtils.dp2px(getContext(),6), DensityUtils.dp2px(getContext(),10), DensityUtils.dp2px(getContext(),6));
        // The children must be inflated into this view before the findViewById lookups below,
        // which would return null otherwise.
        inflate(getContext(), R.layout.view_live_report, this);
        contentView = (TextView) findViewById(R.id.content);
        contentView.setTextColor(getResources().getColor(R.color.white));
        contentView.setTextSize(16);
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);

        reportView = (TextView) findViewById(R.id.report);
        reportView.setText(R.string.topic_Report);
        reportView.setTextColor(getResources().getColor(R.color.white));
        reportView.setTextSize(16);
        Drawable reportDrawable = getResources().getDrawable(R.drawable.live_more_report);
        // Drawables passed to setCompoundDrawables need explicit bounds; here the icon keeps its
        // minimum size.
        reportDrawable.setBounds(0, 0, reportDrawable.getMinimumWidth(), reportDrawable.getMinimumHeight());
        reportView.setCompoundDrawables(reportDrawable, null, null, null);
        reportView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(),6));
        reportView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch event on the label, so the label receives
                // the whole gesture and the callback fires once, on ACTION_UP.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onReport();
                }
                return true;
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered until the label has a measured width, so the max
                // width is recomputed on each layout pass until then; the pass that removes it
                // still applies the value below.
                if (getViewTreeObserver().isAlive() && reportView.getWidth() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Leave room for the report button, padding and margins; landscape reserves more
                if (DensityUtils.getScreenWidth(getContext()) > DensityUtils.getScreenHeight(getContext())) {
                    contentView.setMaxWidth(DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(),80) - getPaddingLeft() - getPaddingRight() - DensityUtils.dp2px(getContext(),15) - reportView.getWidth());
                } else {
                    // Example in portrait at density 3 on a 1080 px wide screen: 60 dp is 180 px,
                    // the padding is 18 + 30 px and 15 dp is 45 px, so a 200 px label leaves 1080
                    // - 180 - 48 - 45 - 200 = 607 px for the text.
                    contentView.setMaxWidth(DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(),60) - getPaddingLeft() - getPaddingRight() - DensityUtils.dp2px(getContext(),15) - reportView.getWidth());
                }
            }
        });
    }

    /**
     * Either overload replaces the text; the width cap still applies, so long text is cut with an
     * ellipsis at the end.
     */
    public void setContent(int res) {
        contentView.setText(res);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    public void setReportListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner of this view to react when the report label is released.
     */
    public interface ReportListener {
        void onReport();
    }
}
