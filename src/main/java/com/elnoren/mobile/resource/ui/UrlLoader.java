/*
 * Wraps one DataLoader request. load tells the listener it started and restarts the loader with
 * the URL as "apiUrl"; onCreateLoader builds the DataLoader and registers this object, so
 * parseResultStatus runs on the result in the background. onLoadFinished then destroys the loader
 * and reports the outcome. The loader id is fixed, so two UrlLoaders on one LoaderManager replace
 * each other's request.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

/**
 * Requests one URL through the page's LoaderManager and tells its listener whether the server
 * answered {"result":1} (for example the rights check before a resource opens).
 */
public class UrlLoader implements LoaderManager.LoaderCallbacks<Result>, DataLoader.OnCompleteListener {

    private static final int LOADER_ID = 0xfef1;

    private final Context context;
    private final LoaderManager loaderManager;
    private final String url;
    private LoadListener listener;

    public UrlLoader(Context context, LoaderManager loaderManager, String url) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.url = url;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * restartLoader drops any earlier loader with this id, so calling load again starts a fresh
     * request.
     */
    public void load() {
        if (listener != null) {
            listener.onLoadStart();
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        DataLoader loader = new DataLoader(context, args);
        loader.setOnCompleteListener(this);
        return loader;
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        DataParser.parseResultStatus(context, result);
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        // The loader is destroyed at once so the manager keeps no finished loader that could
        // deliver this result again.
        loaderManager.destroyLoader(loader.getId());
        if (listener != null) {
            // A null result or any status other than 1 is reported as failure.
            listener.onLoadFinished2(result != null && result.getStatus() == 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }

    public interface LoadListener {
        void onLoadStart();

        void onLoadFinished2(boolean success);
    }
}
