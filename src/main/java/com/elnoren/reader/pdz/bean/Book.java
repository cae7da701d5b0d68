package com.elnoren.reader.pdz.bean;

import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.reader.pdz.document.DocumentInfo;

import java.io.File;
import java.util.List;

/**
 * A page-image book (PDZ, PDG, PDF) while it is open in the reader: where it lies, what the
 * loaders read from it (metadata, page ranges, certificate key, user binding), and the page being
 * read.
 */
public class Book {

    public String ssId;
    public String uniqueId;
    public String title;
    public String cover;
    public String pageUrl;
    public String md5;
    public int bookType;
    public int book_source;
    public String bookPath;
    /** The folder the book's files (and its notes) are kept in. */
    public File homeFolder;
    /** Where decrypted PDF pages are cached. */
    public String pdfCachePath;
    public String fontFilePath;
    public File infoRuleFile;

    public BookMeta metaData;
    public PagingPDGInfo pagingPdgInfo;
    public int startPage;
    public int endPage;
    public int totalPage;
    public int[] pageInfos;
    private List<PageTypeInfo> pageTypeInfos;

    /** The certificate's book key, and the certificate it came from. */
    public String bookKey;
    private DocumentInfo bookCert;
    /** The user name the book is bound to, and the library binding read from its page files. */
    public String username;
    public int bindingType;
    public int[] libIds;
    public int[] libBindingNums;

    public BookPageInfo currentPage;
    private int currentPosition;

    /** What opened the book (extras of the opening intent), kept in the recent-reading record. */
    public int readFromType;
    public int extraFromType;
    public int extraPageType;
    public int extraPageNo;
    public String extraUserName;

    public String getBookPath() {
        return bookPath;
    }

    public int getBookType() {
        return bookType;
    }

    /** The file extension of the book's type (e.g. ".pdz"). */
    public String getBookExt() {
        return com.elnoren.document.Book.getBookExt(bookType);
    }

    public BookMeta getMetaData() {
        return metaData;
    }

    public void setMetaData(BookMeta metaData) {
        this.metaData = metaData;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    /** The last page of the main text: its first page plus its page count, less one. */
    public int getEndPage() {
        if (endPage > 0) {
            return endPage;
        }
        return totalPage > 0 ? startPage + totalPage - 1 : startPage;
    }

    /**
     * The page counts per page type, as the parser returns them: index 0 is the first page of the
     * main text, indexes 1 to 9 the number of pages of each type (6 the main text).
     */
    public void setPageInfos(int[] pageInfos) {
        this.pageInfos = pageInfos;
        if (pageInfos != null && pageInfos.length > 6) {
            totalPage = pageInfos[6];
        }
    }

    public List<PageTypeInfo> getPageTypeInfos() {
        return pageTypeInfos;
    }

    public void setPageTypeInfos(List<PageTypeInfo> pageTypeInfos) {
        this.pageTypeInfos = pageTypeInfos;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public DocumentInfo getBookCert() {
        return bookCert;
    }

    public void setBookCert(DocumentInfo bookCert) {
        this.bookCert = bookCert;
    }

    public BookPageInfo getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(BookPageInfo currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
