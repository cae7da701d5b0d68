package com.elnoren.reader.epub.nativeapi;

/**
 * One entry of an EPUB book's table of contents as the native engine fills it (keep names and
 * fields): its title and level, its index among the entries, the position it points at, and the
 * first and last page it covers once the book is paginated.
 */
public class Catalog {
    public String title;
    public int level;
    public int index;
    public Bookmark bookmark;
    public int startPage;
    public int endPage;
}
