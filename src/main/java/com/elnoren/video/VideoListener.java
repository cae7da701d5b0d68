package com.elnoren.video;

import android.content.Context;
import android.support.v4.app.LoaderManager;

/**
 * What the video module asks of the app for screen casting: load the cast data of a resource and
 * send a play/pause/stop option to the cast.
 */
public interface VideoListener {
    void loadDataWithLoader(Context context, String resJson, LoaderManager loaderManager, int screenResultCode);

    void sendOptRequest(Context context, int option);
}
