/*
 * Process-wide singleton that forwards loader start and teardown calls to whichever ForwardApi was
 * last passed to setLoader.
 */
package com.elnoren.video;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public class VideoLoaderHolder {
	private static VideoLoaderHolder INSTANCE = new VideoLoaderHolder();
	private ForwardApi loader;

	private VideoLoaderHolder() {
	}

	public static VideoLoaderHolder getInstance() {
		return INSTANCE;
	}

	public void setLoader(ForwardApi loader) {
		this.loader = loader;
	}

	/**
	 * setLoader must run first, because this method and destroyLoader call the stored loader
	 * directly.
	 */
	public void initLoader(Context context, String sign, LoaderManager loaderManager, int loaderId) {
		loader.initLoader(context, sign, loaderManager, loaderId);
	}

	public void destroyLoader(Context context, int loaderId) {
		loader.destroyLoader(context, loaderId);
	}
}
