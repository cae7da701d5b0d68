package com.gartetor.scholarship.document;

import java.io.Serializable;

/**
 * A newspaper catalogue: the url it is fetched from, and the date text (or the error text of a failed fetch).
 */
public class NPCatalogInfo implements Serializable {

    private String url;
    private String date;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
