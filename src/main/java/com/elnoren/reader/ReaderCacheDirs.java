/*
 * Builds paths under the app's external cache directory: epub, with font and per-text parse
 * subfolders, and pdzx, with an unzip subfolder.
 */
package com.elnoren.reader;

import android.content.Context;

import java.io.File;

public class ReaderCacheDirs {
    public static final File getEpubCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "epub");
    }

    public static final File getEpubFontDir(Context context) {
        return new File(getEpubCacheDir(context), "font");
    }

    /**
     * For textId abc the result is the external cache folder plus epub/parse/abc. No folders are
     * created here.
     */
    public static final File getEpubParseDir(Context context, String textId){
        return new File(getEpubCacheDir(context), "parse" + File.separator + textId);
    }

    public static final File getPdzxCacheDir(Context context){
        return new File(context.getExternalCacheDir(), "pdzx");
    }

    public static final File getPdzxUnzipDir(Context context){
        return new File(getPdzxCacheDir(context), "unzip");
    }
}
