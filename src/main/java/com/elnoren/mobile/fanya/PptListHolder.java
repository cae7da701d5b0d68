/*
 * Wraps a list of ClassPPT objects so it travels as one value; the list is stored by reference,
 * not copied.
 */
package com.elnoren.mobile.fanya;

import java.util.List;

public class PptListHolder {
    private List<ClassPPT> pptList;

    public PptListHolder(List<ClassPPT> pptList) {
        this.pptList = pptList;
    }

    public List<ClassPPT> getPptList() {
        return pptList;
    }

    public void setPptList(List<ClassPPT> pptList) {
        this.pptList = pptList;
    }
}
