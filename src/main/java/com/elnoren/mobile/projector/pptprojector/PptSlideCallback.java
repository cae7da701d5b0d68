/*
 * Waits for a download to finish and then launches the PPT projector screen with the expected file
 * path and the slide list.
 */
package com.elnoren.mobile.projector.pptprojector;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * When the slides file of a book has downloaded, opens the projector screen to show it.
 */
public class PptSlideCallback extends DownloadAdapter {

    private final Context context;
    private final Book book;
    private final ArrayList<String> slides;

    public PptSlideCallback(Context context, Book book, ArrayList<String> slides) {
        // Keeping the application context avoids holding an activity alive while the download
        // runs.
        this.context = context.getApplicationContext();
        this.book = book;
        this.slides = slides;
    }

    @Override
    public void onComplete(String id) {
        // Rebuilds the path from ssid plus the book type's extension in the external cache. It
        // assumes the download saved the file under that same name, and the id argument is not
        // consulted.
        File file = new File(context.getExternalCacheDir(), book.ssid + Book.getBookExt(book.bookType));
        Intent intent = new Intent(context, ProjectorSettingsActivityForPPT.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filepath", file.getAbsolutePath());
        intent.putStringArrayListExtra("slides", slides);
        context.startActivity(intent);
    }
}
