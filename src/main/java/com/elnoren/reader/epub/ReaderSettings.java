/*
 * A mutable bundle of page display settings: theme, font and font ids, font size, line spacing,
 * page rect, the four paddings, column gap, background image, page mode, text level, colors and
 * brightness. equals and hashCode cover every field, and copy() builds a field-by-field duplicate,
 * so an old and a new settings object can be compared to spot a change; isLayoutChanged narrows
 * that comparison to the fields that affect layout. The static color helpers map a theme number to
 * foreground and background color resources, and the page size getters add the right and bottom
 * paddings to the page rect.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.util.CollectionUtils;

public class ReaderSettings {
    private int theme;
    private int fontSize;
    private Rect pageRect;
    private float lineSpacing;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int columnGap;
    private String fontName;
    private String bgImagePath;
    /**
     * Stored as the PageMode ordinal, so the default is SLIDE's position in that enum; reordering
     * PageMode changes what stored values mean.
     */
    private int pageMode = PageMode.SLIDE.ordinal();
    /** The EPUB engine's text size step, its text and page colors, and the screen brightness. */
    private int textLevel;
    private int textColor;
    private int backgroundColor;
    private int brightness;
    /** Ids of the chosen Chinese and Latin fonts in the font table (FontUtil.getFontPathFromDb). */
    private String fontId_ZH;
    private String fontId_EN;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // This is an instanceof test, so an instance of a subclass can also compare equal.
        if (!(o instanceof ReaderSettings)) {
            return false;
        }

        ReaderSettings that = (ReaderSettings) o;
        // Compares all eighteen fields. hashCode uses the same set, so a field added to one must be
        // added to the other.
        return that.getTheme() == theme &&
                that.getFontSize() == fontSize &&
                CollectionUtils.equals(that.getPageRect(), pageRect) &&
                that.getLineSpacing() == lineSpacing &&
                that.getPaddingLeft() == paddingLeft &&
                that.getPaddingTop() == paddingTop &&
                that.getPaddingRight() == paddingRight &&
                that.getPaddingBottom() == paddingBottom &&
                that.getColumnGap() == columnGap &&
                CollectionUtils.equals(that.getFontName(), fontName) &&
                CollectionUtils.equals(that.getBgImagePath(), bgImagePath) &&
                that.getPageMode() == pageMode &&
                that.getTextLevel() == textLevel &&
                that.getTextColor() == textColor &&
                that.getBackgroundColor() == backgroundColor &&
                that.getBrightness() == brightness &&
                CollectionUtils.equals(that.getFontId_ZH(), fontId_ZH) &&
                CollectionUtils.equals(that.getFontId_EN(), fontId_EN);
    }

    @Override
    public int hashCode() {
        // Same fields as equals, so equal settings give equal hashes.
        return CollectionUtils.hash(theme, fontSize, pageRect, lineSpacing, paddingLeft, paddingTop,
                paddingRight, paddingBottom, columnGap, fontName, bgImagePath, pageMode, textLevel,
                textColor, backgroundColor, brightness, fontId_ZH, fontId_EN);
    }


    /**
     * Every field goes through its setter, but pageRect is passed by reference, so the copy and
     * the original share one Rect and changing it in place changes both. The strings are shared
     * too, but as immutable values they cannot change.
     */
    public ReaderSettings copy() {
        ReaderSettings settings = new ReaderSettings();
        settings.setTheme(getTheme());
        settings.setFontSize(getFontSize());
        settings.setPageRect(getPageRect());
        settings.setLineSpacing(getLineSpacing());
        settings.setPaddingLeft(getPaddingLeft());
        settings.setPaddingTop(getPaddingTop());
        settings.setPaddingRight(getPaddingRight());
        settings.setPaddingBottom(getPaddingBottom());
        settings.setColumnGap(getColumnGap());
        settings.setFontName(getFontName());
        settings.setBgImagePath(getBgImagePath());
        settings.setPageMode(getPageMode());
        settings.setTextLevel(getTextLevel());
        settings.setTextColor(getTextColor());
        settings.setBackgroundColor(getBackgroundColor());
        settings.setBrightness(getBrightness());
        settings.setFontId_ZH(getFontId_ZH());
        settings.setFontId_EN(getFontId_EN());
        return settings;
    }

    /**
     * Compare settings A and B to see if we should change layout now.
     * A change of theme, font size, page rect, line spacing, bottom padding,
     * font or background image triggers layout.
     *
     * @param a first settings to compare
     * @param b second settings to compare
     * @return true if we should do layout after we get this settings; false if either is null.
     */
    public static boolean isLayoutChanged(ReaderSettings a, ReaderSettings b) {
        // If only one input is null, the result is still false.
        if (a == null || b == null) {
            return false;
        }

        // Left, top and right paddings, column gap, page mode, text level, text and background
        // colors, brightness and font ids are not checked. Example: settings that differ only in
        // brightness return false.
        return a.getTheme() != b.getTheme() ||
                a.getFontSize() != b.getFontSize() ||
                !CollectionUtils.equals(a.getPageRect(), b.getPageRect()) ||
                a.getLineSpacing() != b.getLineSpacing() ||
                a.getPaddingBottom() != b.getPaddingBottom() ||
                !CollectionUtils.equals(a.getFontName(), b.getFontName()) ||
                !CollectionUtils.equals(a.getBgImagePath(), b.getBgImagePath());
    }

    /**
     * Themes 1, 2 and 3 each map to their own color resource; any other number, 0 included, gives
     * the default color.
     */
    public static int getForegroundColor(Context context, int theme) {
        if (theme == 1) {
            return context.getResources().getColor(R.color.lib_reader_page_foreground_1);
        } else if (theme == 2) {
            return context.getResources().getColor(R.color.lib_reader_page_foreground_2);
        } else if (theme == 3) {
            return context.getResources().getColor(R.color.lib_reader_page_foreground_night);
        } else {
            return context.getResources().getColor(R.color.lib_reader_page_foreground);
        }
    }

    /**
     * Static and keyed by theme, unlike the instance getBackgroundColor(), which returns the
     * stored backgroundColor field.
     */
    public static int getBackgroundColor(Context context, int theme) {
        if (theme == 1) {
            return context.getResources().getColor(R.color.lib_reader_page_background_1);
        } else if (theme == 2) {
            return context.getResources().getColor(R.color.lib_reader_page_background_2);
        } else if (theme == 3) {
            return context.getResources().getColor(R.color.lib_reader_page_background_night);
        } else {
            return context.getResources().getColor(R.color.lib_reader_page_background);
        }
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Rect getPageRect() {
        return pageRect;
    }

    public void setPageRect(Rect pageRect) {
        this.pageRect = pageRect;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getColumnGap() {
        return columnGap;
    }

    public void setColumnGap(int columnGap) {
        this.columnGap = columnGap;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    /** Width of the page: its text area (the page rect) and the margins beside it; 0 while no rect is set. */
    public int getPageWidth() {
        // Example: a rect with right 1000 and a paddingRight of 40 gives 1040.
        return pageRect == null ? 0 : pageRect.right + paddingRight;
    }

    public int getPageHeight() {
        // Example: a rect with bottom 1800 and a paddingBottom of 60 gives 1860; 0 while no rect
        // is set.
        return pageRect == null ? 0 : pageRect.bottom + paddingBottom;
    }

    /** The four paddings as a Rect (left, top, right, bottom). */
    public Rect getPagePadding() {
        // A new Rect on each call, so a caller can change it without touching these settings.
        return new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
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
}
