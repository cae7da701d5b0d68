/*
 * Holds two annotation lists, notes and bookmarks, which stay null until initLists creates both
 * empty.
 */
package com.elnoren.reader.pdz.bean;

import java.util.ArrayList;
import java.util.List;

public class Catalog2 {
    public List<BookAnnotation> notes;
    public List<BookAnnotation> bookmarks;

    public void initLists() {
        this.notes = new ArrayList();
        this.bookmarks = new ArrayList();
    }
}
