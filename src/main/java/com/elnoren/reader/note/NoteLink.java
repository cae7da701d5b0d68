package com.elnoren.reader.note;

import android.content.Context;
import android.os.Handler;

/**
 * The target of a link note (note mode 6): a web address (type 0), another address or file
 * (type 1) or a page of the book (type 3, by page type and number). A tap on the link hands it to
 * the note view's handler as a message whose what is the link type.
 */
public class NoteLink {

    public static final int TYPE_WEB = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_PAGE = 3;

    private Handler handler;
    private int linkType = TYPE_PAGE;
    private String hyperlink;
    private int pageType;
    private int pageNum;

    /** The context is the note view's; the link keeps nothing of it. */
    public NoteLink(Context context) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setItemType(int type) {
        this.linkType = type;
    }

    /** A hyperlink, when given, makes a web or file link; else the link goes to the page. */
    public void setLink(String hyperlink, int pageType, int pageNum) {
        this.hyperlink = hyperlink;
        this.pageType = pageType;
        this.pageNum = pageNum;
        if (hyperlink != null && hyperlink.length() > 0) {
            linkType = hyperlink.contains("://") ? TYPE_WEB : TYPE_FILE;
        } else {
            linkType = TYPE_PAGE;
        }
    }

    public void onClick() {
        if (handler != null) {
            handler.obtainMessage(linkType, this).sendToTarget();
        }
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageNum() {
        return pageNum;
    }
}
