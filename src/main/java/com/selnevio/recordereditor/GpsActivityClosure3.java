package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that asks the GPS screen to locate the device again.
 */
@NBSInstrumented
class GpsActivityClosure3 implements View.OnClickListener {
    final GpsActivity this$0;
    
    GpsActivityClosure3(GpsActivity gpsActivity) {
        this$0 = gpsActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Runs between the instrumentation enter and exit calls, so the time it takes counts
        // toward this click.
        this$0.requestLocation();
        NBSActionInstrumentation.onClickEventExit();
    }
}
