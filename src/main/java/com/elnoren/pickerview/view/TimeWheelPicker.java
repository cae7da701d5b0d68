/*
 * Makes two WheelViews into an hour picker and a minute picker. Each wheel gets a ListWheelAdapter
 * of zero-padded numbers, and its selection listener forwards the settled index to one
 * OnTimeChangedListener. Because each index equals its value, no mapping is needed in either
 * direction. The remaining setters pass display options through to one or both wheels.
 */
package com.elnoren.pickerview.view;

import com.elnoren.pickerview.adapter.ListWheelAdapter;
import com.elnoren.pickerview.lib.WheelView;
import com.elnoren.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives an hour wheel (00-23) and a minute wheel (00-59) and reports each change.
 */
public class TimeWheelPicker {

    /**
     * Called separately for each wheel, only after a user scroll settles; setTime does not trigger
     * it.
     */
    public interface OnTimeChangedListener {
        void onHourChanged(int hour);

        void onMinuteChanged(int minute);
    }

    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private OnTimeChangedListener listener;

    public TimeWheelPicker(WheelView hourWheel, WheelView minuteWheel) {
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
        hourWheel.setAdapter(new ListWheelAdapter<>(numbers(24), 24));
        minuteWheel.setAdapter(new ListWheelAdapter<>(numbers(60), 60));
        // The listener field is read when the event arrives, so setOnTimeChangedListener may be
        // called after construction.
        hourWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null) {
                    listener.onHourChanged(index);
                }
            }
        });
        minuteWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null) {
                    listener.onMinuteChanged(index);
                }
            }
        });
    }

    /**
     * Produces "00", "01" and so on up to count - 1, so hour 7 sits at index 7 as "07".
     */
    private static List<String> numbers(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(String.format("%02d", i));
        }
        return items;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Positions both wheels directly by value: setTime(9, 30) centres "09" and "30".
     */
    public void setTime(int hour, int minute) {
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    public void setCyclic(boolean cyclic) {
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
    }

    public void setLabels(String hourLabel, String minuteLabel) {
        hourWheel.setLabel(hourLabel);
        minuteWheel.setLabel(minuteLabel);
    }

    /**
     * A null argument counts as false.
     */
    public void setLabelCentered(Boolean centered) {
        hourWheel.setCenterLabel(Boolean.TRUE.equals(centered));
        minuteWheel.setCenterLabel(Boolean.TRUE.equals(centered));
    }

    public void setLabelGravity(int gravity) {
        hourWheel.setLabelGravity(gravity);
        minuteWheel.setLabelGravity(gravity);
    }

    public void setHourGravity(int gravity) {
        hourWheel.setGravity(gravity);
    }

    public void setMinuteGravity(int gravity) {
        minuteWheel.setGravity(gravity);
    }

    public void setHourOffset(int offset) {
        hourWheel.setTextXOffset(offset);
    }

    public void setMinuteOffset(int offset) {
        minuteWheel.setTextXOffset(offset);
    }
}
