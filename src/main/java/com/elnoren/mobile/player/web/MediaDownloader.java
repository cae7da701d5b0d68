/*
 * Downloads a remote file into a local folder and reports the saved path through a ResultCallback.
 * It can download straight from a URL, or first ask a JSON endpoint for the real media address.
 * requestVideoUrl fetches a JSON array through WebService.fetchResult, turns its first entry into
 * a Result with VideoUrlParser, and on status 1 hands the extracted address to downloadFile.
 * downloadFile streams the response body to a file named from the MD5 of the URL plus its
 * extension. It reports success only if that file exists afterwards.
 */
package com.elnoren.mobile.player.web;

import android.content.Context;

import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.Md5Util;
import com.elnoren.mobile.player.web.model.VideoUrlParser;
import com.elnoren.videoplayer.util.VideoFileUtil;
import com.gartetor.loader.Result;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaDownloader {

    /**
     * Skips the address lookup and downloads url directly into the save directory VideoFileUtil
     * gives for this context.
     */
    public void loadVideo(Context context, String url, ResultCallback<Result> callback) {
        downloadFile(url, VideoFileUtil.getSaveDir(context), callback);
    }
    /**
     * 请求视频地址
     * @param url 要解析的地址
     * @param callback 请求回调
     */
    public void requestVideoUrl(final String url, final String folder,
                                final ResultCallback<Result> callback) {
        // The catch only covers building and enqueuing the call; failures after enqueue arrive
        // through onFailure or onResponse instead.
        try {
            NetworkManager.getInstance()
                    .setBodyParser(new ResponseBodyParser() {
                        @Override
                        public Object parse(ResponseBody responseBody) throws IOException {
                            return parseResult(responseBody);
                        }

                        // The returned Result keeps its default status unless the JSON array has
                        // at least one entry.
                        public Result parseResult(ResponseBody responseBody) throws IOException {
                            return VideoUrlParser.parseFirstUrl(responseBody.string());
                        }
                    })
                    .setBaseUrl(UrlConfig.MOOC1_API_URL)
                    .create(WebService.class)
                    .fetchResult(url)
                    .enqueue(new Callback<Result>() {

                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            Result result = response.body();
                            // Retrofit leaves body() null for unsuccessful responses, so a non-2xx
                            // reply is reported as an IOException carrying the HTTP code.
                            if (result == null) {
                                callback.onError(new IOException("HTTP " + response.code()));
                                return;
                            }
                            // Status 1 is set by VideoUrlParser only when an entry was found; any
                            // other Result goes to onSuccess unchanged, so callers must check the
                            // status themselves.
                            if (result.getStatus() == 1) {
                                // 获取结果串后下载文件
                                String mediaUrl =  (String) result.getData();
                                downloadFile(mediaUrl, folder, callback);
                            } else {
                                // 错误情况
                                callback.onSuccess(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }


    /**
     * 下载文件
     * @param url 文件地址
     * @param folder 文件所在文件夹
     * @param callback 下载回调
     */
    public void downloadFile(final String url, final String folder,
                             final ResultCallback<Result> callback) {
        try {
            NetworkManager
                    .getInstance()
                    .setBaseUrl(UrlConfig.MOOC1_API_URL)
                    .create(WebService.class)
                    .fetchBody(url)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            {// 写入到文件
                                ResponseBody body = response.body();
                                if (body == null) {
                                    callback.onError(new IOException("HTTP " + response.code()));
                                    return;
                                }
                                // The MD5 covers the full URL, query included, so addresses that
                                // differ only in their query string get different files.
                                String md5 = Md5Util.md5(url);
                                // With limit 2, the split keeps only the part before the first '?'
                                // or '#', so a query cannot supply the extension.
                                String path = url.split("[?#]", 2)[0];
                                int dot = path.lastIndexOf(".");
                                String suffix = dot > path.lastIndexOf("/") ? path.substring(dot) : "";
                                // folder is joined without a separator, so it must already end
                                // with one, e.g. "/data/v/" + md5 + ".mp4".
                                String filePath = folder + md5 + suffix;
                                // writeBodyToFile swallows its own errors and deletes a partial
                                // file, so the existence check below is the only failure signal.
                                writeBodyToFile(body, filePath);
                                if (!new File(filePath).exists()) {
                                    callback.onError(new IOException("Failed to write " + filePath));
                                    return;
                                }
                                // On success data holds the local file path, which WebViewModel
                                // publishes when status is 1.
                                Result result = new Result();
                                result.setStatus(1);
                                result.setData(filePath);
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }

    }

    /**
     * Creates missing parent directories and removes any file already at the path, then copies the
     * body in 1 KB chunks. On an exception it closes both streams, nulls them so the finally block
     * has nothing left to close, and deletes the file.
     */
    private void writeBodyToFile(ResponseBody body, String filePath) {
        File f = new File(filePath);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = body.byteStream();
            if(!f.getParentFile().exists()){
                f.getParentFile().mkdirs();
            }
            if(!f.exists()) {
                f.createNewFile();
            } else {
                f.delete();
            }
            outputStream = new FileOutputStream(f);
            byte[] data = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            inputStream = null;
            outputStream = null;
            f.delete();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Null-tolerant close that prints an IOException instead of propagating it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
