/*
 * A bound service that downloads an audio file from a URL to a given local path with the xutils
 * HTTP client and reports the outcome to a DownloadListener2. Clients bind, get the service from
 * LocalBinder.getService and call downloadAudio. Each call gets its own callback object, and that
 * object's success flag decides whether the listener hears onComplete or onError.
 */
package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;

import java.io.File;

public class CacheAudioService extends Service {
    private static final String TAG = "CacheAudioService";
    /**
     * Instance field of the service; each download tracks its own success in its own callback.
     */
    private boolean downloadSucceeded = false;//判断是否下载成功

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created on each bind, but every binder hands back this same service
        // instance.
        return new LocalBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    public class LocalBinder extends Binder {
        public CacheAudioService getService() {
            return CacheAudioService.this;
        }
    }

    /**
     * Saves straight to localFilePath with auto-rename off, so the file lands at exactly that
     * path. The listener may be null, and the download then runs with no report.
     */
    public void downloadAudio(String playUrl, final String localFilePath, final DownloadListener2 listener) {
        RequestParams params = new RequestParams(playUrl);
        params.setSaveFilePath(localFilePath);
        params.addHeader("User-Agent", "ElnoRenStudy");
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback() {
            // Shadows the service field, so each download keeps its own success state even when
            // several run at once.
            private boolean downloadSucceeded = false;//判断本次是否下载成功

            @Override
            public void onSuccess(Object result) {
                File file = (File) result;
                onFileDownloaded(file);
            }

            public void onFileDownloaded(File file) {
                Log.i(TAG, "下载成功");
                downloadSucceeded = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "下载失败");
                // The failure is forwarded only if onSuccess has not already recorded success.
                if (listener != null && !downloadSucceeded) {
                    listener.onError(ex);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i(TAG, "取消下载");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "结束下载");
                // onComplete is sent only when onSuccess set the flag, so a failed or cancelled
                // download never produces onComplete.
                if (listener != null && downloadSucceeded) {
                    listener.onComplete();
                }
            }

            @Override
            public void onWaiting() {
                Log.i(TAG, "等待下载");
            }

            @Override
            public void onStarted() {
                Log.i(TAG, "开始下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.i(TAG, "正在下载中......");
            }

        });
    }

    public interface DownloadListener2 {
        void onComplete();

        void onError(Throwable t);
    }
}
