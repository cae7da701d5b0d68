/*
 * Handles the HTTP reply of a meeting info sync. The reply is used only when it succeeded and
 * manager.callState is nonzero. It parses the reply, parses its "result" string again as a nested
 * JSON object, and posts message what=4 with that raw string to the manager's UI handler when the
 * nested object has no "result" entry or holds null there.
 */
package com.calvodor.multiVoice.meeting;

import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
 final class SyncInfoCallback implements HttpCallback {

	final	MeetingCallManager manager ;

	SyncInfoCallback(MeetingCallManager manager ){
		this .manager = manager ;
	}

    @Override
    public final void onThreadProgress(Progress progress) {

    }

    @Override
    public final void onThreadResponse(Result result) {

        if (result.getResultCode() == Result.SUCCESS) {
            // While the call state is 0 the reply is dropped and nothing is posted.
            if (manager.callState == 0) {
                return;
            }

			RKCloudLog.d(MeetingCallManager.logTag, "syncMeetingInfo-->" + result.getJsonResult());
            try {
                // A JSONException from either parse or from getString is printed and nothing is
                // posted; non-success results are dropped without logging.
                JSONObject response = NBSJSONObjectInstrumentation.init(result.getJsonResult());
                // result单独解析
                JSONObject resultObject = NBSJSONObjectInstrumentation.init(response.getString("result"));
                if (resultObject.isNull("result")) {
                    Message message = manager.uiHandler.obtainMessage();
                    message.what = 4;
					// The message carries the text of "result", not the parsed object, so the
					// handler receives a string.
					message.obj = response.getString("result");
                    message.sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
