package com.gartetor.provider;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider: hands files (camera output, shared files) to other apps as content uris.
 */
public class AppFileProvider extends FileProvider {
}
