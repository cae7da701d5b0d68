package com.elnoren.reader.epub;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;

/**
 * Draws single EPUB pages in the background: the page's bitmap, of the page size the reader
 * settings give, and its PageInfo (position and text) from the native engine. Like EpubRepository,
 * each loader counts itself in while it runs, so the view model knows when no page is loading.
 */
public class PageRepository extends BaseViewModel {

    /**
     * The result carries the page given (its chapter index, page index and offset) with bitmap and
     * page info set, or an error with the page as given.
     */
    public LiveData<Resource2<EpubPage>> loadPage(ReaderContext readerContext, EpubPage page) {
        final ReaderSettings settings = readerContext.getRenderer();
        LiveDataLoader<EpubPage, EpubPage> liveDataLoader = new LiveDataLoader<EpubPage, EpubPage>() {

            @NonNull
            @Override
            protected Resource2<EpubPage> loadInBackground(EpubPage epubPage) {
                try {
                    int width = settings == null ? 0 : settings.getPageWidth();
                    int height = settings == null ? 0 : settings.getPageHeight();
                    if (width <= 0 || height <= 0) {
                        return Resource2.error("页面尺寸未知", epubPage);
                    }
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    PageInfo pageInfo = EpubDocument.get().nativeDrawPage(
                            epubPage.getChapter().getIndex(), epubPage.getIndex(), bitmap);
                    if (pageInfo == null) {
                        bitmap.recycle();
                        return Resource2.error("页面加载失败", epubPage);
                    }
                    epubPage.setBitmap(bitmap);
                    epubPage.setPageInfo(pageInfo);
                    return Resource2.success(epubPage);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), epubPage);
                }
            }

            @Override
            protected void onStart(EpubPage epubPage) {
                postResult(Resource2.loading(epubPage));
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(liveDataLoader);

        return liveDataLoader.load(page);
    }
}
