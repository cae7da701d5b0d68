package com.selnevio.recordereditor.syncClass;

import android.widget.Spinner;

/**
 * Holds a mode spinner and the mode its selection stands for (A2Closure: position 0 is mode 1,
 * position 1 mode 2, any other mode 0). The mode is 0 until something is selected.
 */
class ModeSpinnerHolder {
    final Spinner spinner;
    int mode;

    ModeSpinnerHolder(Spinner spinner) {
        this.spinner = spinner;
        spinner.setOnItemSelectedListener(new A2Closure(this));
    }

    int getMode() {
        return mode;
    }
}
