/*
 * Takes items, a preferred selection and a listener through setters, then show builds a fresh
 * NumberPicker over the items inside an AlertDialog each time it is called. OK reports the picked
 * index and its text. The cancel button and cancelling the dialog, for example with back, both
 * report onCancel.
 */
package com.elnoren.mobile.fanya.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a list of scores (a wheel of values) to give a student; reports the choice or the
 * cancel.
 */
public class ScorePickerDialog {

    public interface OnScoreSelectListener {
        void onSelected(int position, String score);

        void onCancel();
    }

    private final Context context;
    /**
     * The dialog's own copy: setItems replaces its contents, so later changes to the caller's list
     * do not reach the dialog.
     */
    private final List<String> items = new ArrayList<>();
    private int selection;
    private int visibleCount = 3;
    private OnScoreSelectListener listener;

    public ScorePickerDialog(Context context) {
        this.context = context;
    }

    /**
     * How many values the wheel shows at once.
     */
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSelection(int selection) {
        // Index of the value shown first; show clamps it into range.
        this.selection = selection;
    }

    public void setOnScoreSelectListener(OnScoreSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // With no items the picker would have no valid range, so show does nothing and no callback
        // fires.
        if (items.isEmpty()) {
            return;
        }
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[0]));
        // Clamps the preset into 0..size-1; for example, 7 with five items gives 4, and -1 gives
        // 0.
        picker.setValue(Math.max(0, Math.min(selection, items.size() - 1)));
        // The wheel stops at the first and last score instead of wrapping around.
        picker.setWrapSelectorWheel(false);
        new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The picker value is an index into items, because the minimum is 0
                            // and the displayed values are the items in order.
                            int position = picker.getValue();
                            listener.onSelected(position, items.get(position));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
