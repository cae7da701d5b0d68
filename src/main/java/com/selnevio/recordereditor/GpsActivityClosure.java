package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the GPS screen without setting a result, so the caller sees whatever
 * result the activity already holds.
 */
@NBSInstrumented
class GpsActivityClosure implements View.OnClickListener {
    final GpsActivity this$0;
    
    GpsActivityClosure(GpsActivity gpsActivity) {
        this$0 = gpsActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Enter and exit instrumentation calls bracket the action and must stay paired.
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
