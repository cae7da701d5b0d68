/*
 * Hands catalog loading for a book to a loader that is created with the view model and released
 * when the view model is cleared.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.loader.CatalogLoader;

public class BookCatalogViewModel extends AndroidViewModel {

    private CatalogLoader catalogRepository;

    public BookCatalogViewModel(@NonNull Application application) {
        super(application);
        catalogRepository = new CatalogLoader();
    }


    public LiveData<Result2> loadCatalog(Book book, MuPDFCore muPDFCore) {
        // The core is set on the loader before load, and the loader's LiveData is returned
        // unchanged.
        return catalogRepository.setMuPdfCore(muPDFCore).load(book);
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        catalogRepository.release();
        catalogRepository = null;
    }
}
