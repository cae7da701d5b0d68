/*
 * Initializes the cloud SDK and then its meeting module, and relays the outcome to a
 * caller-supplied Handler. The SDK callback posts a MSG_INIT_DONE message to a main-looper
 * handler, which copies the result into a new message for the handler given to setCallbackHandler;
 * arg1 is 0 on success or the SDK's failure code. Set the callback handler before init finishes,
 * because a result that arrives while it is null is dropped.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.interfaces.InitCallBack;

public class MeetingSdkInitializer {

    private static final String TAG = "l";
    public final static int MSG_INIT_DONE = 1;

    private Handler callbackHandler;

    /**
     * Handles messages on the main looper, so the forwarded message is sent from the main thread
     * whichever thread the SDK calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_INIT_DONE) {
                if (callbackHandler != null) {
                    Message callbackMessage = callbackHandler.obtainMessage();
                    callbackMessage.what = MSG_INIT_DONE;
                    callbackMessage.arg1 = msg.arg1;
                    callbackMessage.sendToTarget();
                }
            }
        }
    };

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    private MeetingSdkInitializer() {
    }

    private static MeetingSdkInitializer instance;

    /**
     * Creates one shared instance on the first call and returns that same instance afterwards.
     */
    public static MeetingSdkInitializer getInstance() {
        if (null == instance) {
            instance = new MeetingSdkInitializer();
        }
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        RKCloud.init(context, appId, appSecret, new InitCallBack() {
            @Override
            public void onSuccess() {
                // The meeting module is initialized only after the base SDK reports success; the
                // failure path skips it and passes the SDK's code on in arg1.
                RKCloudMeeting.init();
                Message msg = mainHandler.obtainMessage();
                msg.what = MSG_INIT_DONE;
                msg.arg1 = 0;
                msg.sendToTarget();
            }

            @Override
            public void onFail(int fail) {
                Message msg = mainHandler.obtainMessage();
                msg.what = MSG_INIT_DONE;
                msg.arg1 = fail;
                msg.sendToTarget();
            }
        });
    }
}
