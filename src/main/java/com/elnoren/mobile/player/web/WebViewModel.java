/*
 * Loads a video URL into the app's video folder through MediaDownloader and publishes the
 * resulting local file path through LiveData when the Result's status is 1. Errors are ignored and
 * leave the LiveData unchanged.
 */
package com.elnoren.mobile.player.web;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.elnoren.library.network.retrofit.ResultCallback;
import com.gartetor.loader.Result;

public class WebViewModel extends ViewModel {
    private MutableLiveData<String> urlLiveData;
    private MediaDownloader repository;

    public WebViewModel() {
        urlLiveData = new MutableLiveData<>();
        repository = new MediaDownloader();
    }

    public void loadVideoUrl(Context context, String url) {
        repository.loadVideo(context, url, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // 获取串
                if (result.getStatus() == 1) {
                    String url = (String) result.getData();
                    // LiveData.setValue must be called on the main thread, so this relies on the
                    // download callback being delivered there.
                    urlLiveData.setValue(url);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    public LiveData<String> getUrlLiveData() {
        if(urlLiveData == null) {
            urlLiveData = new MutableLiveData<>();
        }
        return urlLiveData;
    }
}
