/*
 * Handles incoming-call broadcasts. Nothing happens unless CallManager2 reports a login. A call
 * whose "type" extra isn't "video" is either rejected as busy or opens the voice call screen for
 * the caller named in the "from" extra. Video calls are only logged.
 */
package com.elnoren.mobile.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.CallManager2;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.util.CallUtils;
import com.hyphenate.chat.EmCallManager;
import com.hyphenate.chat.adapter.EMACallSession;
import com.hyphenate.util.EMLog;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        if(!CallManager2.getInstance().isLoggedIn()){
            return;
        }

        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        if(!"video".equals(type)){
            // If a call is already active, the new one is ended with BUSY. Otherwise the voice
            // screen starts, which needs FLAG_ACTIVITY_NEW_TASK because a receiver's context is
            // not an activity.
            if(CallUtils.isInCall(context)){
                EmCallManager.endCall(EMACallSession.EndReason.BUSY);
                return;
            }else {
                //voice call is coming
                context.startActivity(new Intent(context, VoiceCallActivity.class).
                        putExtra("username", from).putExtra("isComingCall", true).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        EMLog.d("CallReceiver", "app received a incoming call");
	}
}
