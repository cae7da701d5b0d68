package com.android.common.content;

import android.content.Context;

import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;

/**
 * AsyncLoader for a network request: it is not started without a network, shows the optional
 * loading view while it runs, and hands a non-null result to {@link #loadSuccess} and a null
 * result (or a missing network) to {@link #loadErrorData}.
 */
public abstract class HttpAsyncLoader<Params, Progress> extends AsyncLoader<Params, Progress, Object> {

    protected final Context context;
    protected LoadingView loadingView;

    public HttpAsyncLoader(Context context) {
        this.context = context;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    protected boolean onPreExecute() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadErrorData();
            return false;
        }
        if (loadingView != null) {
            loadingView.loadBegin();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            if (loadingView != null) {
                loadingView.loadEnd(true, null);
            }
            loadSuccess(result);
        } else {
            loadErrorData();
        }
    }

    protected abstract void loadSuccess(Object result);

    /** The request failed or there was no network; the loading view shows the failure. */
    protected void loadErrorData() {
        if (loadingView != null) {
            loadingView.loadEnd(false, null);
        }
    }
}
