/*
 * Keeps an open EPUB's state in memory: its info, chapters with their pages, catalog entries and
 * reading marks. Pages own rendered bitmaps, so every method that drops or rebuilds pages first
 * detaches each bitmap and recycles it unless it is already recycled. replaceChapters swaps in a
 * new chapter list and moves bitmaps and page info over from pages with the same chapter and page
 * index. setChapterPageCount rebuilds one chapter as numbered PAGE entries, and resetToFilePages
 * collapses every chapter back to one FILE page.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;
import android.support.annotation.MainThread;

import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubInfo;

import java.util.ArrayList;
import java.util.List;

public class EpubBook {
    private EpubInfo info;
    private int pageCount;
    private ArrayList<EpubChapter> chapters = new ArrayList<>();
    private ArrayList<Catalog> catalogs = new ArrayList<>();
    private ArrayList<ReaderLocation> marks = new ArrayList<>();

    public EpubInfo getInfo() {
        return info;
    }

    public void setInfo(EpubInfo info) {
        this.info = info;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<EpubChapter> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<EpubChapter> chapters) {
        this.chapters = chapters;
    }

    public ArrayList<Catalog> getCatalogs() {
        return catalogs;
    }

    /**
     * Returns a new empty list instead of null when setMarks was given null, so callers can add to
     * the result directly.
     */
    public ArrayList<ReaderLocation> getMarks() {
        if (marks == null)
            marks = new ArrayList<>();
        return marks;
    }

    public void setMarks(ArrayList<ReaderLocation> marks) {
        this.marks = marks;
    }

    public void setCatalogs(ArrayList<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    /**
     * Old pages are found through findPage by the new page's chapter index and 1-based page index,
     * so a chapter's index must equal its position in the current list. The caller's list is
     * emptied at the end, after its chapters were copied in.
     */
    @MainThread
    public void replaceChapters(List<EpubChapter> newChapters) {
        // Carry rendered bitmaps and page info over from matching old pages
        for (EpubChapter chapter : newChapters) {
            for (EpubPage page : chapter.getPages()) {
                EpubPage oldPage = findPage(page.getChapter().getIndex(),
                        page.getIndex());
                if (oldPage != null) {
                    page.setBitmap(oldPage.getBitmap());
                    page.setPageInfo(oldPage.getPageInfo());
                    // Detaching here keeps the recycle pass below from recycling the bitmap now
                    // held by the new page.
                    oldPage.setBitmap(null);
                }
            }
        }

        for (EpubChapter chapter : getChapters()) {
            for (EpubPage page : chapter.getPages()) {
                Bitmap bitmap = page.getBitmap();
                page.setBitmap(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        setPageCount(newChapters.size());
        getChapters().clear();
        getChapters().addAll(newChapters);

        newChapters.clear();
    }

    /**
     * Returns null for a chapter index outside the list or a 1-based page index outside that
     * chapter; e.g. chapterIndex 2 and pageIndex 1 give element 0 of the third chapter's pages.
     */
    private EpubPage findPage(int chapterIndex, int pageIndex) {
        if (chapterIndex >= 0 && chapterIndex < getChapters().size()) {
            EpubChapter chapter = getChapters().get(chapterIndex);
            // page indices are 1-based
            pageIndex--;

            if (pageIndex >= 0 && pageIndex < chapter.getPages().size()) {
                return chapter.getPages().get(pageIndex);
            }
        }

        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for a chapter index outside the list. Pages are rebuilt
     * numbered from 1, and a count of zero leaves an empty list; a chapter with no list yet gets
     * one attached by setPages at the end.
     */
    @MainThread
    public void setChapterPageCount(int chapterIndex, int pageCount) {
        final EpubChapter chapter = chapters.get(chapterIndex);
        chapter.setPageCount(pageCount);

        ArrayList<EpubPage> pages = chapter.getPages();
        if (pages == null) {
            pages = new ArrayList<>();
        }

        for (EpubPage page : pages) {
            Bitmap bitmap = page.getBitmap();
            page.setBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        pages.clear();
        for (int i = 0; i < pageCount; i++) {
            EpubPage page = new EpubPage();
            page.setChapter(chapter);
            page.setIndex(i + 1);
            page.setPageType(EpubPage.PageType.PAGE);
            pages.add(page);
        }

        chapter.setPages(pages);
    }

    /**
     * Each old page also loses its page info, every chapter ends with exactly one FILE page, and
     * the catalog entries are dropped.
     */
    public void resetToFilePages() {
        for (EpubChapter chapter : chapters) {
            for (EpubPage page : chapter.getPages()) {
                page.setPageInfo(null);
                Bitmap bitmap = page.getBitmap();
                page.setBitmap(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            chapter.getPages().clear();
            EpubPage page = new EpubPage();
            page.setChapter(chapter);
            page.setPageType(EpubPage.PageType.FILE);
            chapter.getPages().add(page);
        }

        catalogs.clear();
    }

    /**
     * Copies the bookmark only onto the first stored entry with the same index and level, and only
     * if that entry has none yet.
     */
    public void fillCatalogBookmark(Catalog bookCatalog) {
        for (Catalog catalog : catalogs) {
            if (catalog.index == bookCatalog.index && catalog.level == bookCatalog.level) {
                if (catalog.bookmark == null)
                    catalog.bookmark = bookCatalog.bookmark;
                break;
            }
        }
    }

    /**
     * Matches on index and level only, returning the first stored entry or null.
     */
    public Catalog findCatalog(Catalog bookCatalog) {
        for (Catalog catalog : catalogs) {
            if (catalog.index == bookCatalog.index && catalog.level == bookCatalog.level) {
                return catalog;
            }
        }
        return null;
    }
}
