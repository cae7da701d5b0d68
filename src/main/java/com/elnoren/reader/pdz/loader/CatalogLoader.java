package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.OutlineItem;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookAnnotation;
import com.elnoren.reader.pdz.bean.Catalog2;
import com.elnoren.reader.pdz.bean.PageTypeInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.data.BaseLoader;

import java.util.List;

/**
 * A page-image book's catalogue: one entry per section of its pages (cover, preface, contents,
 * text...), named by the section's label, with the section's page type in alpha and its first page
 * in lineWidth, as BookCatalogView reads them. The entries land in Catalog2.bookmarks. A PDF book with
 * an outline (the PDF renderer set here reads it) lists the outline's entries instead: each titled,
 * indented by its depth (fontSize), on its text page (type 6, pages numbered from 1).
 */
public class CatalogLoader extends BaseLoader {

    private MuPDFCore muPdfCore;

    public CatalogLoader setMuPdfCore(MuPDFCore muPdfCore) {
        this.muPdfCore = muPdfCore;
        return this;
    }

    public LiveData<Result2> load(final Book book) {
        final MutableLiveData<Result2> data = new MutableLiveData<>();
        execute(new Task() {
            @Override
            public Object call() throws Exception {
                Catalog2 catalog = new Catalog2();
                catalog.initLists();
                OutlineItem[] outline = muPdfCore == null ? null : muPdfCore.getOutline();
                if (outline != null && outline.length > 0) {
                    for (OutlineItem entry : outline) {
                        BookAnnotation item = new BookAnnotation();
                        item.setName(entry.title);
                        item.setSummary(entry.title);
                        item.setFontSize(entry.level);
                        item.setAlpha(6);
                        item.setLineWidth(entry.page + 1);
                        catalog.bookmarks.add(item);
                    }
                    return catalog;
                }
                List<PageTypeInfo> sections = book.getPageTypeInfos();
                if (sections != null) {
                    for (PageTypeInfo section : sections) {
                        if (section.getPageCount() <= 0) {
                            continue;
                        }
                        BookAnnotation item = new BookAnnotation();
                        item.setName(section.getLabel());
                        item.setSummary(section.getLabel());
                        item.setAlpha(section.getType());
                        item.setLineWidth(section.getPageIndex());
                        catalog.bookmarks.add(item);
                    }
                }
                return catalog;
            }

            @Override
            public void onSuccess(Object result) {
                data.setValue(Result2.success(result));
            }

            @Override
            public void onError(Throwable error) {
                data.setValue(Result2.error(error.getMessage()));
            }
        });
        return data;
    }

    @Override
    public void release() {
        super.release();
        muPdfCore = null;
    }
}
