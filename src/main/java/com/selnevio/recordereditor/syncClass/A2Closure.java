package com.selnevio.recordereditor.syncClass;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Maps the spinner position to the holder's mode value.
 */
@NBSInstrumented
class A2Closure implements AdapterView.OnItemSelectedListener {
    final ModeSpinnerHolder holder;

    A2Closure(ModeSpinnerHolder modeSpinnerHolder) {
        this.holder = modeSpinnerHolder;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        NBSActionInstrumentation.onItemSelectedEnter(view, i, this);
        // Spinner position 0 selects mode 1, position 1 selects mode 2, anything else mode 0
        if (i == 0) {
            this.holder.mode = 1;
        } else if (i == 1) {
            this.holder.mode = 2;
        } else {
            this.holder.mode = 0;
        }
        NBSActionInstrumentation.onItemSelectedExit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
