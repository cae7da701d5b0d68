package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Confirm handler that returns the chosen location to the caller and closes the screen.
 */
@NBSInstrumented
class GpsActivityClosure2 implements View.OnClickListener {
    final GpsActivity this$0;
    
    GpsActivityClosure2(GpsActivity gpsActivity) {
        this$0 = gpsActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent();
        intent.putExtra("showValue", this$0.gpsInfoEdit.getText().toString());
        intent.putExtra("gps", this$0.gps);
        intent.putExtra("cityName", this$0.cityName);
        // The picker's current index must be a valid position in rangeList, or get throws.
        intent.putExtra("range", ((String)this$0.rangeList.get(this$0.rangePicker.getCurIndex())));
        // -1 is Activity.RESULT_OK, so the caller reads the extras above.
        this$0.setResult(-1, intent);
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
