/*
 * Declares the operations that bookshelf code can hand to a host object. These cover downloading a
 * book with or without a task callback, download errors, favoriting, deleting and renaming books,
 * sharing, notices, toasts, launching intents and receiving their results, permission checks and
 * lifecycle hooks. The interface holds no state and fixes no call order, so all behaviour comes
 * from the implementation.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.gartetor.task.TaskCallbackAdapter;

/**
 * Most methods take a Context to act in. removeRecord, getTypeCode and getActivity take none,
 * while handleActivityResult and openBook take an Activity.
 */
public interface BookActionCallback {
    int getVersion(Context context);

    boolean isEnabled(Context context);

    String getTip(Context context);

    String getLabel(Context context);

    String getAction(Context context);

    void openUrl(Context context, String url);

    void downloadBook(Context context, Book book);

    void downloadBookWithTask(Context context, Book book, TaskCallbackAdapter callback);

    void onDownloadError(Context context, Book book, Throwable throwable);

    void shareContent(Context context, String first, String second, String third);

    void removeRecord(String value);

    void favoriteBook(Context context, Book book);

    void deleteBook(Context context, Book book);

    void renameBook(Context context, Book book);

    void showNotice(Context context, int type, String first, String second, String third);

    void startIntent(Context context, Intent intent);

    void startIntentForResult(Context context, Intent intent, int requestCode);

    void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean checkPermission(Context context, int code);

    void onResume(Context context);

    void onPause(Context context);

    void openBook(Activity activity, int code);

    void showToast(Context context, String message);

    int getTypeCode();

    Activity getActivity();

    String getUrl(Context context);
}
