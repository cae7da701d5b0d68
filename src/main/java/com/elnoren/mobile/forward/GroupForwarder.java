/*
 * Sends a share to groups as a multipart POST run by a support-library loader. forward builds the
 * form from FormParams4Group, puts the target URL in the loader bundle and starts a DataLoader
 * with this object as its completion listener. onCompleteInBackground parses the result status.
 * ResultLoaderCallbacks then destroys the loader and reports success or failure, followed by
 * onFinish. Every call uses the same loader id, so a new forward replaces the previous loader.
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
import com.gartetor.common.ImageFileUtils;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class GroupForwarder implements DataLoader.OnCompleteListener {
    private FragmentActivity activity;
    private LoaderManager loaderManager;
    /**
     * One fixed id for every forward, so only one forward request runs through this LoaderManager
     * at a time.
     */
    private static final int LOADER_ID = 0xff11;
    private static final float FLOAT_CONSTANT;
    protected ForwardListener callback;
    static {
        FLOAT_CONSTANT = 850f;
    }

    public static interface ForwardListener {
        void onStart();
        void onFinish();
        void onSuccess(Result result);
        void onFailure(Result result);
    }

    public GroupForwarder(FragmentActivity activity) {
        this.activity = activity;
        loaderManager = this.activity.getSupportLoaderManager();
    }

    public void forward(FormParams4Group params) {
        // initLoader returns an existing loader with the same id without using the new arguments,
        // so the old one is destroyed first and this call builds a new request.
        loaderManager.destroyLoader(LOADER_ID);
        if (callback != null) {
            callback.onStart();
        }
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // Title and content parts are left out when blank, while sourceInfo, destinationInfo
            // and remind are added unconditionally.
            if (!StringUtils.isBlank(params.getTitle())) {
                multipartEntity.addPart("title", new StringBody(params.getTitle(),
                                Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(params.getContent())) {
                multipartEntity.addPart("content", new StringBody(params.getContent(),
                                Charset.forName("UTF-8")));
            }
            addImages(multipartEntity, params.getImages());

            Gson gson = GsonProvider.getGson();
            String sourceInfoJson = gson.toJson(params.getSourceInfo());
            multipartEntity.addPart("sourceInfo", new StringBody(sourceInfoJson,
                    Charset.forName("UTF-8")));

            String destinationInfoJson = gson.toJson(params.getDestinationInfo());
            multipartEntity.addPart("destinationInfo", new StringBody(destinationInfoJson,
                    Charset.forName("UTF-8")));
            multipartEntity.addPart("remind", new StringBody(params.getRemind() + "",
                    Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // The share URL is built from the current account's uid, so getCurrentAccount must return
        // an account here; DataLoader receives the URL under the key apiUrl.
        bundle.putString("apiUrl", ApiUrls.addShare(AccountManager.getInstance().getCurrentAccount().getUid(), 1));
        loaderManager.initLoader(LOADER_ID, bundle, new ResultLoaderCallbacks(multipartEntity));
    }

    private void addImages(final MultipartEntity multipartEntity, final List<ImageItem> images) {
        if (images == null || images.isEmpty()) {
            return;
        }

        String filePath;
        for (ImageItem item : images) {
            // Each image path is resolved through ImageFileUtils; entries with no path or no file
            // on disk are skipped, and each remaining file becomes another part named files.
            filePath = ImageFileUtils.getFilePath(activity, item.getImagePath());
            if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                continue;
            }
            multipartEntity.addPart("files", new FileBody(new File(filePath)));
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        switch (loaderId) {
            case LOADER_ID:
                // DataParser sets the status on this loader's result; handleResult later decides
                // success from that status.
                DataParser.parseResultStatus(context, result);
                break;
            default:
                break;
        }
    }

    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        MultipartEntity entity;

        ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;

        }
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new DataLoader(activity, args, entity);
                    ((DataLoader) loader)
                            .setOnCompleteListener(GroupForwarder.this);
                    break;

                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        public void handleResult(Loader<Result> loader, Result result) {

            int id = loader.getId();
            // The loader is destroyed as soon as its result arrives, so it is not delivered again
            // and the next forward starts fresh.
            loaderManager.destroyLoader(id);

            switch (id) {
                case LOADER_ID:
                    // Only status 1 counts as success; any other status, for example 0, goes to
                    // onFailure, and onFinish follows in both cases.
                    if (result.getStatus() == 1) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else if (callback != null) {
                        callback.onFailure(result);
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    public void setListener(ForwardListener callback) {
        this.callback = callback;
    }
}
