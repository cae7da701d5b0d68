/*
 * Holds two ClassPPT values as a pair whose slots, unlike most holders here, can be replaced after
 * construction.
 */
package com.elnoren.mobile.chat.event;

import com.elnoren.mobile.fanya.ClassPPT;

public class ClassPPTPair {
    private ClassPPT first;
    private ClassPPT second;

    public ClassPPTPair(ClassPPT first, ClassPPT second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Single-value form: second stays null until setSecond is called.
     */
    public ClassPPTPair(ClassPPT first) {
        this.first = first;
    }

    public ClassPPT getFirst() {
        return first;
    }

    public void setFirst(ClassPPT first) {
        this.first = first;
    }

    public ClassPPT getSecond() {
        return second;
    }

    public void setSecond(ClassPPT second) {
        this.second = second;
    }
}
