package com.elnoren.mobile.wifi.bean;

/**
 * One weekday of a reminder's repeat cycle: weekFlag 1 (Monday) to 7 (Sunday), its label, and
 * select 1 when chosen.
 */
public class WeekBean {

    private String name;
    private int select;
    private int weekFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getWeekFlag() {
        return weekFlag;
    }

    public void setWeekFlag(int weekFlag) {
        this.weekFlag = weekFlag;
    }
}
