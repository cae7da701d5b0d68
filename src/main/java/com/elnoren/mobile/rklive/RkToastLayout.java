/*
 * A full-cover message overlay with back, content and action text views. It intercepts every touch
 * and resolves taps itself by hit-testing the release point against the back and action views,
 * then reports to a ToastListener. The action is identified by its visible label, which is looked
 * up in a fixed map to get an operation code. For onOperate to receive a code, the text set
 * through setOperateText or setOperateTextRes must exactly equal one of the map's three keys.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.Map;

class RkToastLayout extends RelativeLayout {

    private TextView backView;
    private TextView contentView;
    private TextView operateView;

    private ToastListener listener;

    /**
     * Maps the exact label text to a ToastOperation code. Any other label finds no entry.
     */
    private static final Map<String, Integer> operationCodes = new HashMap<>(3);

    static {
        operationCodes.put("继续观看", ToastOperation.CONTINUE);
        operationCodes.put("重新加载", ToastOperation.RELOAD);
        operationCodes.put("关闭", ToastOperation.CLOSE);
    }

    static final class ToastOperation {
        static final int RELOAD = 1;
        static final int CONTINUE = 2;
        static final int CLOSE = 3;
    }

    public interface ToastListener {
        void onOperate(int operation);

        void onBack();
    }

    public RkToastLayout(Context context) {
        super(context);
        init();
    }

    public RkToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(getContext().getResources().getColor(R.color.color_cc_bg_toolbar));
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_toast_layout, this);
        backView = findViewById(R.id.back);
        contentView = findViewById(R.id.content);
        operateView = findViewById(R.id.operate);
    }

    /**
     * Intercepting every event keeps child views from receiving touches, so all click handling
     * happens in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // Compares the release point with the view's left, top, right and bottom edges, which
            // are reported relative to that view's parent. A release on an edge counts as a hit.
            if (x >= backView.getLeft() && x <= backView.getRight() && y >= backView.getTop() && y <= backView.getBottom()) {
                if (listener != null) {
                    listener.onBack();
                }
            }
            if (x >= operateView.getLeft() && x <= operateView.getRight() && y >= operateView.getTop() && y <= operateView.getBottom()) {
                if (listener != null) {
                    // The label is whatever the view currently shows, so a string resource set
                    // through setOperateTextRes is resolved to text before the lookup.
                    listener.onOperate(operationCodes.get(operateView.getText().toString()));
                }
            }
        }
        return true;
    }


    public RkToastLayout setContent(CharSequence content) {
        contentView.setText(content);
        return this;
    }

    public RkToastLayout setContentRes(int stringRes) {
        contentView.setText(stringRes);
        return this;
    }

    public RkToastLayout setOperateText(CharSequence operateText) {
        operateView.setText(operateText);
        return this;
    }

    public RkToastLayout setOperateTextRes(int stringRes) {
        operateView.setText(stringRes);
        return this;
    }

    public void setListener(ToastListener listener) {
        this.listener = listener;
    }
}
