package com.selnevio.recordereditor.syncClass;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Holds a mode spinner and the mode its selection stands for (ModeSelectedListener: position 0 is mode 1,
 * position 1 mode 2, any other mode 0). The mode is 0 until something is selected.
 */
class ModeSpinnerHolder {
    final Spinner spinner;
    int mode;

    ModeSpinnerHolder(Spinner spinner) {
        this.spinner = spinner;
        spinner.setOnItemSelectedListener(new ModeSelectedListener(this));
    }

    int getMode() {
        return mode;
    }

    /**
     * Maps the spinner position to the holder's mode value.
     */
    @NBSInstrumented
    static class ModeSelectedListener implements AdapterView.OnItemSelectedListener {
        final ModeSpinnerHolder holder;

        ModeSelectedListener(ModeSpinnerHolder modeSpinnerHolder) {
            this.holder = modeSpinnerHolder;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemSelectedEnter(view, position, this);
            // Spinner position 0 selects mode 1, position 1 selects mode 2, anything else mode 0
            if (position == 0) {
                this.holder.mode = 1;
            } else if (position == 1) {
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
}
