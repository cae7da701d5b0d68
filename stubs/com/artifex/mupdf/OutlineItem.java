/* Stand-in for the mupdf renderer's outline item (not served): an entry of a PDF's outline, its depth (0 at the top),
 * title and page (0-based, -1 where its destination names no page of the file). */
package com.artifex.mupdf;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
