package com.selnevio.recordereditor.syncClass.entity;

/**
 * A projected slide of a synced class, as the server's "infos" array gives it (fastjson):
 * the picture URL, its number and the time it was shown ("yyyy-MM-dd HH:mm:ss"). selected is
 * the list's check state, not sent by the server.
 */
public class PptItem {

    private String pptpicsrc;
    private int index;
    private String operatetime;
    private boolean selected;

    public String getPptpicsrc() {
        return pptpicsrc;
    }

    public void setPptpicsrc(String pptpicsrc) {
        this.pptpicsrc = pptpicsrc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getOperatetime() {
        return operatetime;
    }

    public void setOperatetime(String operatetime) {
        this.operatetime = operatetime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
