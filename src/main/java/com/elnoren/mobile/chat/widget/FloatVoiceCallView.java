/*
 * Shows the floating voice-call bubble, which the user can drag around the screen. The view shares
 * a WindowManager.LayoutParams object held by the application, so dragging writes the position
 * straight into those params and pushes them with updateViewLayout. Touches are handled here
 * instead of by the normal click path: a press that ends within 5 px of where it started counts as
 * a click and goes to the listener stored by setOnClickListener. The view registers with EventBus
 * in its constructor to show the text carried by TextHolder events, and it unregisters when
 * detached.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.TextHolder;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 悬浮窗View
 */
public class FloatVoiceCallView extends LinearLayout {

    /**
     * The touch point inside the view at ACTION_DOWN. It is subtracted on every move so the view
     * keeps the same spot under the finger.
     */
    private float touchOffsetY;

    private float touchOffsetX;

    private float rawX;
    private float rawY;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The adjusted screen position at ACTION_DOWN, used to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    private View.OnClickListener clickListener;
    private TextView statusText;

    public FloatVoiceCallView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);

        layoutParams = ((AppApplication) getContext().getApplicationContext()).getLayoutParams();
        LayoutInflater.from(context).inflate(R.layout.float_view_voice_call, this, true);
        statusText = (TextView) findViewById(R.id.float_voice_tv);
        EventBus.getDefault().register(this);

        // Until the call reaches IN_CALL, the bubble shows the waiting text; otherwise the
        // layout's own text stays until a TextHolder event arrives.
        if(VoiceCallManager.getInstance(context).getState() != CallManager.CallingState.IN_CALL){
            statusText.setText(R.string.wait_answer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        // The top of the visible display frame is taken as the status bar height and subtracted
        // from rawY, so the vertical positions used here are measured from below it.
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();

                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateWindowPosition();
                touchOffsetY = 0;
                touchOffsetX = 0;
                // Example: pressing at (100,200) and releasing at (103,202) moves less than 5 px
                // on both axes and fires the click; releasing at (110,200) only moves the window.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        // Returning true for every action keeps the MOVE and UP events coming to this view.
        return true;

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    private void updateWindowPosition() {
        // Example: a finger at adjusted (300,500) that grabbed the view 20 px right and 30 px down
        // from its corner moves the window to (280,470).
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(TextHolder holder) {
        String text = holder.getText();
        statusText.setText(text);
    }


    @Override
    protected void onDetachedFromWindow() {
        // This pairs with the register call in the constructor, so a removed bubble no longer
        // receives TextHolder events.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
