package com.elnoren.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.router.ServiceLocator;
import com.elnoren.router.reader.services.IReaderService;

/**
 * Opens the book file given as the intent's data (ACTION_VIEW): epub, txt and pdzx files go to
 * the epub reader, everything else to the pdz reader, both through the reader service.
 */
public class ReaderEx4Phone extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        IReaderService readerService = ServiceLocator.getService(IReaderService.class);
        if (uri != null && readerService != null) {
            String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
            if (path.endsWith(".epub") || path.endsWith(".txt") || path.endsWith(".pdzx")) {
                readerService.startEpub(this, uri);
            } else {
                readerService.startPdz(this, uri);
            }
        }
        finish();
    }
}
