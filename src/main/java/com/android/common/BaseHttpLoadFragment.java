package com.android.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.widget.LoadingView;

/**
 * Fragment that loads its data over the network with {@link #load()}: {@link #doInBackground()}
 * runs on a worker thread and {@link #loadSuccess(Object)} gets a non-null result on the main
 * thread. A LoadingView in the fragment's view, if there is one, shows the load.
 */
public abstract class BaseHttpLoadFragment extends Fragment {

    protected LoadingView loadingView;

    private DataLoader loader;

    protected abstract Object doInBackground();

    protected abstract void loadSuccess(Object result);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadingView == null) {
            loadingView = findLoadingView(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingView = null;
    }

    /** Loads with the loading view shown. */
    protected void load() {
        load(true);
    }

    /** Starts a load unless one is running; showLoading says whether the loading view shows it. */
    protected void load(boolean showLoading) {
        if (loader != null && loader.isRunning()) {
            return;
        }
        loader = new DataLoader();
        loader.setLoadingView(showLoading ? loadingView : null);
        loader.execute();
    }

    private static LoadingView findLoadingView(View view) {
        if (view instanceof LoadingView) {
            return (LoadingView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoadingView found = findLoadingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private class DataLoader extends HttpAsyncLoader<Void, Void> {

        DataLoader() {
            super(getActivity());
        }

        @Override
        protected Object doInBackground(Void... params) {
            return BaseHttpLoadFragment.this.doInBackground();
        }

        @Override
        protected void loadSuccess(Object result) {
            if (isAdded()) {
                BaseHttpLoadFragment.this.loadSuccess(result);
            }
        }
    }
}
