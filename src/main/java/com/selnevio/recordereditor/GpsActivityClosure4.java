package com.selnevio.recordereditor;

import android.view.View;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Clear-button handler that empties the location text and forgets the city.
 */
@NBSInstrumented
class GpsActivityClosure4 implements View.OnClickListener {
    final GpsActivity this$0;
    
    GpsActivityClosure4(GpsActivity gpsActivity) {
        this$0 = gpsActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        ((EditText)this$0.findViewById(R.id.gps_info)).setText(null);
        // cityName is reset together with the text so a later confirm does not return a city for
        // an empty location.
        this$0.cityName = null;
        NBSActionInstrumentation.onClickEventExit();
    }
}
