/*
 * Handles the newCall HTTP response for the caller. On success it starts the answer timeout, and
 * on failure it ends the call with hangup(-1).
 */
package com.calvodor.av.state;

import com.calvodor.av.core.CallManager2;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

final class NewCallCallback implements HttpCallback {
    final CallerHandler handler;

    NewCallCallback(CallerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onThreadResponse(Result result) {
        // The step is marked with its outcome before branching.
        handler.session.info().mark("caller_newcall", result.getResultCode() == Result.SUCCESS);
        
        if (result.getResultCode() == Result.SUCCESS) {
            RKCloudLog.d(handler.tag, "newCall--send sucess.");
            
            CallManager2.getInstance().postDelayed(2, 3000);
            // The future is stored on CallerHandler so that its events 11, 12, 21, 32 and 2 can
            // cancel it.
            handler.waitingAnswerFuture = handler.session.schedule(handler.waitingAnswerTask);
        } else if (1006 == result.getResultCode()) {
            handler.session.info().hangupReason = 5;
            handler.session.jni().hangup(-1);
        } else {
            RKCloudLog.d(handler.tag, "newCall--send failed, errorcode=" + result.getResultCode());
            
            handler.session.info().hangupReason = 3009;
            handler.session.jni().hangup(-1);
        }
    }

    @Override
    public final void onThreadProgress(Progress progress) {
    }

}
