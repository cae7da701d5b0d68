/* Stand-in for the native EPUB engine (its JNI library is not part of this tree): settings are accepted, but no document opens, so callers take their "cannot open" paths. */
package com.elnoren.reader.epub.nativeapi;

public class EpubDocument {

    private static final EpubDocument INSTANCE = new EpubDocument();

    public static EpubDocument get() {
        return INSTANCE;
    }

    public void nativeSetCacheDir(String dir) {
    }

    public int nativeSetFontResource(String[] fontPaths) {
        return 0;
    }

    public int nativeLayout(int width, int height, int left, int top, int right, int bottom, float lineSpacing) {
        return 0;
    }

    public int nativeSetBackgroundColor(int color) {
        return 0;
    }

    public int nativeSetForegroundColor(int color) {
        return 0;
    }

    public int nativeSetTextLevel(int level) {
        return 0;
    }

    /**
     * Draws page pageNumber of file fileId into the bitmap and returns where it starts and its
     * text. Returns null: without the engine no page can be drawn.
     */
    public PageInfo nativeDrawPage(int fileId, int pageNumber, android.graphics.Bitmap bitmap) {
        return null;
    }

    /** The image or link of the laid-out page at the point. Returns null: no page is laid out. */
    public PageMediaInfo nativeGetPageMediaInfo(PageInfo page, int x, int y) {
        return null;
    }

    /** Returns null: no document can be opened without the engine. */
    public EpubInfo nativeOpenDocument(String path) {
        return null;
    }

    public int nativeGetFileCount() {
        return 0;
    }

    public int nativeGetPageCountByFile(int fileId) {
        return 0;
    }

    public int nativeGetPageNumberByBookmark(Bookmark bookmark) {
        return 0;
    }

    public Catalog[] nativeGetCatalog() {
        return new Catalog[0];
    }

    public Bookmark nativeGetBookmark(Catalog catalog) {
        return null;
    }

    public Bookmark nativeGetBookmarkByLink(String link) {
        return null;
    }

    public byte[] nativeGetImageByPath(String path) {
        return null;
    }

    public String nativeGetTextByBookmark(Bookmark start, Bookmark end) {
        return null;
    }

    public ParagrahFlagInfo[] nativeGetParagrahByBookmark(Bookmark start, Bookmark end) {
        return new ParagrahFlagInfo[0];
    }
}
