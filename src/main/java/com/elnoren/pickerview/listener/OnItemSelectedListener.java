package com.elnoren.pickerview.listener;

/**
 * Told the index a WheelView settles on after the user scrolls it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
