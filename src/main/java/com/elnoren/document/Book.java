package com.elnoren.document;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A book on the shelf: its id (ssid), file type, local path, download address and reading state.
 */
public class Book implements Serializable {

    private static final long serialVersionUID = 1L;

    /** File extension of each book type; the index is the type. */
    public static final String[] exts = {".pdz", ".pdf", ".txt", ".umd", ".pdg", ".epub",
            ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx"};

    /** Sources of books that come from the book store (their details open on the OPDS detail page). */
    public static final int[] SOURCES_SHUCHENG = {1, 6, 7, 8, 10};

    public String ssid;
    public int bookType;
    public String bookPath;
    public String title;
    public String author;
    public String publisher;
    public String publishdate;
    public String cover;
    public String classify;
    /** Address of the book, "book://" or "http://". */
    public String bookProtocol;
    public String pdzUrl;
    public String pageUrl;
    public String md5;
    public String extInfo;
    public int book_source;
    /** 1 downloaded, 0 downloading, 2 paused. */
    public int completed;
    public int pageNum;
    public int pageNo;
    public int pageType;
    public int startPage;
    public int fromType;
    public int orderBy;
    public long insertTime;
    public long updateTime;

    /** Type of the extension (with its dot), or -1 when no type has it. */
    public static int getBookType(String ext) {
        if (ext == null) {
            return -1;
        }
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].equalsIgnoreCase(ext)) {
                return i;
            }
        }
        return -1;
    }

    /** Extension of the type, or "" when the type is unknown. */
    public static String getBookExt(int bookType) {
        if (bookType < 0 || bookType >= exts.length) {
            return "";
        }
        return exts[bookType];
    }

    public static boolean isFromShuCheng(int source) {
        for (int shucheng : SOURCES_SHUCHENG) {
            if (source == shucheng) {
                return true;
            }
        }
        return false;
    }

    public String getBookExt() {
        return getBookExt(bookType);
    }

    /** The title without a trailing book extension. */
    public String getTitleWithoutExt() {
        if (title == null) {
            return null;
        }
        int dot = title.lastIndexOf('.');
        if (dot > 0 && getBookType(title.substring(dot)) >= 0) {
            return title.substring(0, dot);
        }
        return title;
    }

    public List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ssid", ssid));
        params.add(new BasicNameValuePair("bookType", String.valueOf(bookType)));
        if (title != null) {
            params.add(new BasicNameValuePair("title", title));
        }
        if (author != null) {
            params.add(new BasicNameValuePair("author", author));
        }
        if (bookProtocol != null) {
            params.add(new BasicNameValuePair("bookProtocol", bookProtocol));
        }
        return params;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getTitle() {
        return title;
    }

    public String getBookProtocol() {
        return bookProtocol;
    }

    public int getBook_source() {
        return book_source;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public String getMd5() {
        return md5;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
