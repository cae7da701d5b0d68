package com.elnoren.reader.pdz.document;

/**
 * A page-image book's metadata as its meta XML gives it (ssid, title, author, subject, publisher,
 * publishing date, page count), or as the PDF loaders fill it from the document.
 */
public class BookMeta {

    public String ssid;
    public String title;
    public String author;
    public String subject;
    public String publisher;
    public String publishdate;
    public int pageNum;

    public int getPageNum() {
        return pageNum;
    }
}
