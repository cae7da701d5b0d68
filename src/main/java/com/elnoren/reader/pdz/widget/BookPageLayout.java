/*
 * Detects a double tap on a page. When a down event comes within 500 ms of the previous down, it
 * is consumed and reported to the listener together with this page's index. All other events pass
 * to the normal RelativeLayout dispatch.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elnoren.reader.pdz.PageActionListener;

public class BookPageLayout extends RelativeLayout {
    private static final String TAG = "PDZBookReaderTag";

    private PageActionListener touchListener;
    private int pageIndex;
    /**
     * Starts at zero, so the first press is measured against the epoch and always passes through.
     */
    private long lastTouchTime = 0;

    public BookPageLayout(Context context) {
        this(context, null);
    }

    public BookPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down events are timed; moves and ups always pass through. For example, downs at
        // 1000 ms and 1300 ms give a gap of 300, so the second down is consumed. A gap of zero or
        // less, or one over 500, is not treated as a double tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            long timeDelta = currentTime - lastTouchTime;
            // The time is stored before the check, so each press is measured against the one just
            // before it, even when that one was consumed.
            lastTouchTime = currentTime;

            // 两次按下间隔不超过500毫秒时拦截事件并通知监听者
            if (0 < timeDelta && timeDelta <= 500) {
                if (touchListener != null) {
                    touchListener.onPageTapped(ev, pageIndex);
                }
                // The second down is consumed even when no listener is set, so the children never
                // receive it.
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * This index is passed back to the listener with each detected double tap.
     */
    public void setPosition(int position) {
        pageIndex = position;
    }

    public void setPdgBookListListener(PageActionListener pdgBookListListener) {
        this.touchListener = pdgBookListListener;
    }
}
