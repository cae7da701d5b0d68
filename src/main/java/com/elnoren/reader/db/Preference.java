/*
 * Holds one preference row. CReaderDatabase.PreferenceDao fills every field from the row's columns
 * on reads and writes every field back on insert and update, so a setting left unset here is
 * written as 0 or null.
 */
package com.elnoren.reader.db;

/**
 * A user's reading preferences for the EPUB reader (one row per user): theme style, text level,
 * brightness, the Chinese and Latin fonts, and the page style.
 */
public class Preference {

    /**
     * Primary key of the row. The DAO stores null as an empty string.
     */
    private String userId;
    private int style;
    private int textLevel;
    private int brightness;
    /**
     * The two font ids are the only preference columns that may hold null.
     */
    private String fontId_ZH;
    private String fontId_EN;
    private int pageStyle;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getFontId_ZH() {
        return fontId_ZH;
    }

    public void setFontId_ZH(String fontId_ZH) {
        this.fontId_ZH = fontId_ZH;
    }

    public String getFontId_EN() {
        return fontId_EN;
    }

    public void setFontId_EN(String fontId_EN) {
        this.fontId_EN = fontId_EN;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }
}
