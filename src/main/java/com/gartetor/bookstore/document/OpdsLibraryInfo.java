/*
 * Plain serializable holder for one OPDS library as the book store keeps it. Every field starts as
 * null or 0 and is read and written only through its getter and setter. Because it is
 * Serializable, an instance can be passed in an Intent extra or a Bundle.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

/**
 * An OPDS library (book store) the user added: its catalogue and search urls.
 */
public class OpdsLibraryInfo implements Serializable {

    private String uuid;
    private String title;
    private String summary;
    private String mainUrl;
    private String searchUrl;
    private int order;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public String getSearchUrl() { return searchUrl; }
    public void setSearchUrl(String searchUrl) { this.searchUrl = searchUrl; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
