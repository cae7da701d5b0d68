package com.elnoren.mobile.wifi.calendarview;

import java.util.Locale;

/**
 * One day cell of a month view: its date, its state (today, selected, pressed, of the shown month,
 * before or after today), its lunar label and the punch mark set on it.
 */
public class CalendarModel {

    /**
     * A mark for one day, found by its key: a dot in signSymbolColor and/or a text.
     */
    public static class SchemeModel {
        private String key;
        private boolean signSymbol;
        private int signSymbolColor;
        private boolean signText;
        private String signTextValue;

        /** The day's key, "yyyy-MM-dd", optionally followed by more text. */
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isSignSymbol() {
            return signSymbol;
        }

        public int getSignSymbolColor() {
            return signSymbolColor;
        }

        public void setSignSymbol(int color) {
            this.signSymbol = true;
            this.signSymbolColor = color;
        }

        public boolean isSignText() {
            return signText;
        }

        public String getSignText() {
            return signTextValue;
        }

        public void setSignText(String text) {
            this.signText = text != null;
            this.signTextValue = text;
        }
    }

    private int year;
    private int month;
    private int day;
    private boolean press;
    private boolean select;
    private boolean curMonth;
    private boolean toady;
    private boolean future;
    private boolean before;
    private String lunar = "";
    private SchemeModel schemeModel;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isPress() {
        return press;
    }

    public void setPress(boolean press) {
        this.press = press;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCurMonth() {
        return curMonth;
    }

    public void setCurMonth(boolean curMonth) {
        this.curMonth = curMonth;
    }

    public boolean isToady() {
        return toady;
    }

    public void setToady(boolean toady) {
        this.toady = toady;
    }

    public boolean isFuture() {
        return future;
    }

    public void setFuture(boolean future) {
        this.future = future;
    }

    public boolean isBefore() {
        return before;
    }

    public void setBefore(boolean before) {
        this.before = before;
    }

    public String getLunar() {
        return lunar;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar == null ? "" : lunar;
    }

    public SchemeModel getSchemeModel() {
        return schemeModel;
    }

    public void setSchemeModel(SchemeModel schemeModel) {
        this.schemeModel = schemeModel;
    }

    public boolean isSchemes() {
        return schemeModel != null;
    }

    /** "yyyy-MM-dd", the prefix a SchemeModel's key starts with. */
    public String getKey() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
