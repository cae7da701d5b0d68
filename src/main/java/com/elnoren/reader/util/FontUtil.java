/*
 * Font helpers for the EPUB reader. They cover a seven-step font size scale with index lookups and
 * copying bundled font files from assets into a cache directory. They also read a book's saved
 * font path from the EPUB database and store a font list key per user in SharedPreferences.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.ReaderCacheDirs;
import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.db.EpubDataManager;

import java.io.File;

/**
 * epub字体工具类
 */

public class FontUtil {
    private static final String FONT_LIST_PREFS = "creader_font_list_";
    private static final String FONT_LIST_KEY_PREF = "creader_font_list_key_";

    /**
     * 字体文件所属语言对象
     */
    public static enum Language {
        ZH,  //中文
        EN   //英文
    }

    /**
     * 字体大小列表
     */
    public static final int[] FONT_SIZES = new int[]{-1, 0, 1, 2, 4, 7, 10};

    /**
     * Positions 0 to 6 of FONT_SIZES; the middle index 3, value 2, is the default.
     */
    public static final int[] FONT_INDEXES = new int[]{0, 1, 2, 3, 4, 5, 6};

    /**
     * Returns the position of fontSize in FONT_SIZES, or the middle index 3 when it is absent: 4
     * gives 4, and 5 gives 3.
     */
    public static int indexOfFontSize(int fontSize) {
        int index = FONT_SIZES.length / 2;
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i] == fontSize) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取字体文件路径，文件不存在或与assets中不一致时从assets复制
     */
    public static String getFontFilePath(Context ctx, Language lang) throws Throwable {
        String path = null;
        File file = ReaderCacheDirs.getEpubFontDir(ctx);
        if (!file.exists())
            file.mkdirs();

        String fileName = null;
        if (Language.ZH.equals(lang)) {
            fileName = "zh_fzlthk.ttf";
        } else if (Language.EN.equals(lang)) {
            fileName = "en_times_new_roman.ttf";
        }

        File fontFile = new File(file, fileName);
        String assetsFileName = "font" + File.separator + fileName;
        // An existing file is reused only when its digest matches the asset's. Otherwise it is
        // deleted and recopied, and if the delete fails the method returns null.
        if (fontFile.exists()) {
            if (CollectionUtils.isEqual(FileUtils.getFileDigest(fontFile),
                    FileUtils.getStreamDigest(ctx.getAssets().open(assetsFileName)))) {
                path = fontFile.getAbsolutePath();
            } else {
                if (fontFile.delete()) {
                    FileUtils.copyFileFromAssert(ctx, assetsFileName, fontFile.getAbsolutePath());
                    path = fontFile.getAbsolutePath();
                }
            }
        } else {
            FileUtils.copyFileFromAssert(ctx, assetsFileName, fontFile.getAbsolutePath());
            path = fontFile.getAbsolutePath();
        }

        return path;
    }

    /**
     * 从db中获取字体文件路径
     */
    public static String getFontPathFromDb(Context ctx, String bookIdentify) throws Throwable {
        String fontPath = null;
        // Returns null when the database has no font record for bookIdentify.
        BookFont bookFont = EpubDataManager.getInstance(ctx)
                .getBookFont(bookIdentify);
        if (bookFont != null) {
            fontPath = bookFont.getFontPath();
        }
        return fontPath;
    }

    public static File getFontFile(Context ctx, String fileName) {
        File fontFile = null;
        // Returns null for an empty or null name, and also when resolving the font directory
        // throws, since that exception is swallowed.
        if (TextUtils.isEmpty(fileName)) {
            return fontFile;
        }

        try {
            File file = ReaderCacheDirs.getEpubFontDir(ctx);
            fontFile = new File(file, fileName);
        } catch (Exception e) {

        }

        return fontFile;
    }

    /**
     * 保存字体列表key值
     */
    public static void saveFontListKey(Context ctx, String value) {
        // Both the preferences file name and the key carry the current user's puid, so each user
        // keeps a separate value; apply writes asynchronously.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FONT_LIST_PREFS + CReader.get().getUserPuid(), Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(FONT_LIST_KEY_PREF + CReader.get().getUserPuid(), value)
                    .apply();
        }
    }

    /**
     * 获取字体列表key值
     */
    public static String getFontListKey(Context ctx) {
        return ctx.getSharedPreferences(FONT_LIST_PREFS + CReader.get().getUserPuid(), Context.MODE_PRIVATE)
                .getString(FONT_LIST_KEY_PREF + CReader.get().getUserPuid(), "");
    }

    /**
     * 获取默认字体大小
     */
    public static int getDefaultFontSize() {
        // Middle entry of FONT_SIZES: 7 / 2 = 3, which holds value 2.
        return FONT_SIZES[FONT_SIZES.length / 2];
    }

    public static int getFontSize(int index) {
        // Out-of-range indexes, including negative ones, fall back to the default size.
        if (index >= 0 && index < FONT_SIZES.length)
            return FONT_SIZES[index];
        else
            return getDefaultFontSize();
    }

}
