/*
 * Implements VideoListener by passing both calls unchanged to the ScreenCastController2 singleton,
 * fetched again on each call; the handler keeps no state.
 */
package com.elnoren.mobile.video.action;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.video.VideoListener;

public class VideoActionHandler implements VideoListener {
    @Override
    public void loadDataWithLoader(Context context, String resJson, LoaderManager loaderManager, int screenResultCode) {
        // Every argument, the loader manager and result code included, is passed through as
        // received.
        ScreenCastController2.getInstance().loadDataWithLoader(context, resJson, loaderManager, screenResultCode);
    }

    @Override
    public void sendOptRequest(Context context, int option) {
        ScreenCastController2.getInstance().sendOptRequest(context, option);
    }
}
