/*
 * Wraps a full-screen focusable popup whose content is a LivePlayMoreView or a LiveReplayMoreView
 * built from LiveWindowParams. The constructor builds the content view for the live type and
 * creates the window. show places the window centered on the activity's decor view. The dismiss
 * listener clears the window field, so a later dismiss does nothing.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

class LivePopupController {

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;

    /**
     * context must be an Activity, because show casts it to reach the window's decor view.
     */
    LivePopupController(Context context, LiveWindowParams windowParams, LiveMoreListener listener) {
        this.context = context;
        contentView = createContentView(context, windowParams, listener);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After the first dismissal, by either path, the window field is null, so show can
                // only be used before it.
                popupWindow = null;
            }
        });
    }

    private RelativeLayout createContentView(Context context, LiveWindowParams windowParams,
                                             LiveMoreListener listener) {
        // Only PLAY and REPLAY get a view; any other type leaves the popup with null content.
        if (windowParams.getLiveType() == LiveType.PLAY) {
            return createPlayView(context, windowParams, listener);
        } else if (windowParams.getLiveType() == LiveType.REPLAY) {
            return createReplayView(context, windowParams, listener);
        } else {
            return null;
        }
    }

    private RelativeLayout createPlayView(Context context, LiveWindowParams windowParams,
                                                 LiveMoreListener listener) {
        LivePlayMoreView view = new LivePlayMoreView(context);
        view.inflateView(windowParams.isEnabled(), windowParams.getWindowStyle());
        // windowSize must hold at least two ints, used here as width and then height.
        view.setContentSize(windowParams.getWindowSize()[0], windowParams.getWindowSize()[1]);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setListener(listener);
        return view;
    }

    private RelativeLayout createReplayView(Context context, LiveWindowParams windowParams,
                                                   LiveMoreListener listener) {
        LiveReplayMoreView view = new LiveReplayMoreView(context);
        view.inflateView(windowParams.isEnabled(), windowParams.getWindowStyle());
        view.setContentSize(windowParams.getWindowSize()[0], windowParams.getWindowSize()[1]);
        // The replay view also receives the params' alpha value as its selected speed.
        view.selectSpeed(windowParams.getAlpha());
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setListener(listener);
        return view;
    }

    void show() {
        popupWindow.setAnimationStyle(R.style.popup_window);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
