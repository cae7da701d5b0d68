/*
 * Mutable bean that extends DocumentMeta with a document's edition, language, cover path and
 * encoding, its layout values (width, height, dpi, rotation, start and end page, zoom) and the
 * book certificate fields. Every member is a plain getter or setter with no checks, so values are
 * stored exactly as given.
 */
package com.elnoren.reader.pdz.document;

/**
 * Details of current used document
 */

public class DocumentDetails extends DocumentMeta {

    private String edition;
    private String language;
    private String coverPath;
    private String encoding;
    /**
     * The int layout fields stay 0 until set, so an unset details object reports page 0 to page 0
     * at zoom 0.
     */
    private int width;
    private int height;
    private int dpi;
    /**
     * Stored without normalising, so a negative or very large rotation is kept as passed in.
     */
    private int rotation;
    private int startPage;
    private int endPage;
    private int zoom;
    /** The book certificate's expiry date, key, authentication code and reserved field. */
    private String expDate;
    private String key;
    private String auth;
    private String reserve;

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
