/*
 * Uploads a note as a multipart form and reports the outcome. publish puts the title, content,
 * existing image files and JSON-encoded source and destination info into one entity, then starts a
 * DataLoader under a fixed loader ID with an API URL built from the current account. The loader's
 * background completion hands the result to DataParser. The main-thread callbacks then destroy the
 * loader, show a toast and notify the optional PublishCallback. Every request shares one loader
 * ID, so only one publish is tracked at a time.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.common.ImagePathUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 笔记发布类
 */

@NBSInstrumented
public class NotePublisher implements DataLoader.OnCompleteListener {

    /**
     * One ID for every publish request; both the background listener and the loader callbacks
     * ignore results with any other ID.
     */
    private static final int LOADER_ID = 65298;
    private static final float SCALE_FACTOR = 851f;

    private FragmentActivity activity;
    private LoaderManager loaderManager;

    protected PublishCallback callback;

    public NotePublisher(FragmentActivity activity) {
        this.activity = activity;
        loaderManager = activity.getSupportLoaderManager();
    }

    public void publish(FormParams4Notebook notebook) {
        // initLoader reuses an existing loader with the same ID and ignores new arguments, so any
        // earlier loader is destroyed first to make the new entity take effect.
        loaderManager.destroyLoader(LOADER_ID);
        if (callback != null) {
            callback.onPublishStart();
        }
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // If adding any part throws, the exception is printed and the entity is still sent with
        // whatever parts were added before it.
        try {
            // A blank title or content is left out of the form rather than sent as an empty part.
            if (!StringUtils.isBlank(notebook.getTitle())) {
                entity.addPart("title", new StringBody(notebook.getTitle(), Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(notebook.getContent())) {
                entity.addPart("content", new StringBody(notebook.getContent(), Charset.forName("UTF-8")));
            }
            addImageParts(entity, notebook.getImages());
            Gson gson = GsonProvider.getGson();
            SourceInfo sourceInfo = notebook.getSourceInfo();
            // For any non-null Gson the instanceof test holds, so the JSON goes through the
            // instrumentation helper; both branches serialize with the shared GsonProvider
            // instance.
            String sourceInfoJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, sourceInfo) : gson.toJson(sourceInfo);
            entity.addPart("sourceInfo", new StringBody(sourceInfoJson, Charset.forName("UTF-8")));
            DestinationInfo4NoteBook destinationInfo = notebook.getDestinationInfo();
            String destinationInfoJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, destinationInfo) : gson.toJson(destinationInfo);
            entity.addPart("destinationInfo", new StringBody(destinationInfoJson, Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        // The URL reaches the loader in the args bundle under the key apiUrl, built from the
        // logged-in account's uid.
        bundle.putString("apiUrl", ApiUrls.addShare(AccountManager.getInstance().getAccount().getUid(), 1));
        loaderManager.initLoader(LOADER_ID, bundle, new PublishLoaderCallbacks(entity));
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        // Runs off the main thread before onLoadFinished; the result status is parsed here only
        // for this publisher's loader.
        if (loaderId == LOADER_ID) {
            DataParser.parseResultStatus(context, result);
        }
    }

    private void addImageParts(MultipartEntity entity, List<ImageItem> images) {
        if (images != null && !images.isEmpty()) {
            for (ImageItem item : images) {
                // Each image path is resolved to a file path first. Every file that survives is
                // added under the same part name, files, so the server receives them as repeated
                // parts in list order.
                String realPath = ImagePathUtils.getRealPath(activity, item.getImagePath());
                // only attach files that actually exist
                if (!StringUtils.isEmpty(realPath) && new File(realPath).exists()) {
                    entity.addPart("files", new FileBody(new File(realPath)));
                }
            }
        }
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    private class PublishLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        MultipartEntity entity;

        PublishLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                // The loader carries both the args bundle and the prepared entity, and reports
                // background completion to the outer publisher.
                DataLoader loader = new DataLoader(activity, args, entity);
                loader.setOnCompleteListener(NotePublisher.this);
                return loader;
            }
            return null;
        }

        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        public void onLoaderReset(Loader<Result> loader) {
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the finished loader means a later initLoader with this ID builds a new
            // request instead of handing back this result.
            loaderManager.destroyLoader(id);
            if (id == LOADER_ID) {
                // Status 1 counts as success. Any other status only shows the server message, or a
                // default failure text when that message is empty, and skips onPublishSuccess.
                if (result.getStatus() == 1) {
                    String message = result.getMessage();
                    message = StringUtils.isEmpty(message) ? "发表成功" : message;
                    ToastUtils2.showToast(activity, message);
                    if (callback != null) {
                        callback.onPublishSuccess(result.getRawData());
                    }
                } else {
                    String message = result.getMessage();
                    message = StringUtils.isEmpty(message) ? "发表失败" : message;
                    ToastUtils2.showToast(activity, message);
                }
                // onPublishEnd follows both branches, so it always pairs with the onPublishStart
                // of the same publish.
                if (callback != null) {
                    callback.onPublishEnd();
                }
            }
        }
    }

    public interface PublishCallback {

        /**
         * 发表开始时回调
         */
        void onPublishStart();

        /**
         * 发表成功时回调
         * @param rawJson 后台返回的rawData
         */
        void onPublishSuccess(String rawJson);

        /**
         * 发表结束时回调
         */
        void onPublishEnd();
    }
}
