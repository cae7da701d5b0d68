/*
 * Contract for starting and tearing down a loader identified by an integer id.
 */
package com.elnoren.video;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public interface ForwardApi {
    void initLoader(Context context, String sign, LoaderManager loaderManager, int loaderId);

    void destroyLoader(Context context, int loaderId);
}
