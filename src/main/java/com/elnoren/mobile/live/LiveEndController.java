/*
 * Shows a full-screen popup with two ways to end a live broadcast or a cancel button, and performs
 * the end itself. showEndLiveOptionsWithListener builds the popup, shows it and registers it with
 * DialogManager. Its two end buttons call endLive with end type 1 or 0 and then dismiss the popup.
 * endLive sends the stream name and vdoid from the LiveParams given at construction on a
 * background thread. Without waiting for that request, it posts a CountHolder event and calls the
 * callback.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.CountHolder;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

public class LiveEndController {

    /**
     * Called by endLive on the calling thread right after the request thread starts, so it runs
     * before the server has answered.
     */
    public interface EndLiveCallback {
        void onComplete();
    }

    private Context context;
    private LiveParams liveParams;

    public LiveEndController(Context context, LiveParams liveParams) {
        this.context = context;
        this.liveParams = liveParams;
    }

    /**
     * Same as the listener variant, but passes no extra dismiss listener.
     */
    public void showEndLiveOptions(View parent, EndLiveCallback callback) {
        showEndLiveOptionsWithListener(parent, callback, null);
    }

    public void showEndLiveOptionsWithListener(View parent, final EndLiveCallback callback,
                                               PopupWindow.OnDismissListener extraDismissListener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_end_live_options, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        // The extra listener may be null. It fires on every dismissal, including after an end
        // button, because those buttons dismiss only after endLive has returned.
        popupWindow.setOnDismissListener(extraDismissListener);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches do not close the window; only a tap on viewContainer or one of the
        // buttons does.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        DialogManager.getInstance().addDialog(popupWindow);

        Button btnOption2 = (Button) contentView.findViewById(R.id.btn_option2);
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // endLive runs before dismiss, so the callback fires while the popup is still on
                // screen.
                endLive(1, callback);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btnOption3 = (Button) contentView.findViewById(R.id.btn_option3);
        btnOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                endLive(0, callback);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * An endType of -1 skips the server request but still posts the event and calls the callback.
     * Any other value, such as the 1 or 0 the buttons pass, goes to the update URL together with
     * status 4. A failed request is only printed on the background thread and never reaches the
     * caller.
     */
    public void endLive(final int endType, final EndLiveCallback callback) {
        if (endType != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String queryString = ApiUrls.updateLiveStatusUrl(liveParams.getStreamName(),
                                liveParams.getVdoid(), 4, endType);
                        String result = NetworkUtils.getResponse(queryString);
                        Log.d("live_tag", "Live Response End Live : result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Posted on the calling thread right after the thread starts, whatever the request later
        // returns.
        EventBus.getDefault().post(new CountHolder(1));
        if (callback != null) {
            callback.onComplete();
        }
    }
}
