/*
 * Filters an import scan down to regular files under 50 MB whose absolute path ends in ".mp3" in
 * any letter case, and lets every directory through so the walker can descend into it. It also
 * looks up one path in the media store's external audio table and copies the first matching row
 * into a new AudioItem. The filter and the lookup share no state, and the lookup needs a Context
 * only to get its ContentResolver.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;

/**
 * 音频文件过滤器
 * 检查文件是否为符合格式要求的音频文件
 */
public class AudioFileFilter implements FileFilter{
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, which fits in int arithmetic; the check is strictly
     * less-than, so a file of exactly this size is rejected.
     */
    private long maxFileSize = 50 * 1024 * 1024;

    /**
     * 接受小于50M的MP3文件以及目录
     * @return 检查结果
     */
    @Override
    public boolean accept(File pathname) {
        // A file at or over the limit skips the extension check and falls through to false;
        // directories are accepted whatever their size.
        if (pathname.isFile() && pathname.length() <maxFileSize) {
            if (AudioFileFilter.isMp3(pathname)) {
                return true;
            }
        } else if (pathname.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件是否为MP3文件
     * @param pathname 文件
     * @return 判断结果
     */
    @SuppressLint("DefaultLocale")
    public static boolean isMp3(File pathname) {
        // Lowercasing lets "Song.MP3" match; only the name is checked and the file's content is
        // never read.
        String filePath = pathname.getAbsolutePath().toLowerCase();
        if (filePath.endsWith(".mp3")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 在媒体库中查找该MP3路径对应的音频信息
     * @param audioPath MP3文件的路径
     * @return 找到的音频信息，找不到时为null
     */
    public static AudioItem findAudioByPath(Context context, String audioPath) {

        ContentResolver mContentResolver = context.getContentResolver();
        // The match is exact on the DATA column, so audioPath must be written the same way the
        // media store stored it.
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = {audioPath};

        Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection,
                selectionArgs, null);
        AudioItem audioItem = null;
        // A null cursor means nothing could be read, so the method returns null without touching
        // the row fields.
        if (cursor == null) {
            return null;
        }
        // Only the first matching row is read. The cursor is always closed afterwards.
        try {
        if (cursor != null && cursor.moveToFirst()) {
            audioItem = new AudioItem();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // The media store's "<unknown>" artist placeholder is replaced by a readable label;
            // any other value is kept as it is.
            if ("<unknown>".equals(artist)){
                artist = "未知艺术家";
            }
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

            audioItem.setTitle(title);
            audioItem.setArrtist(artist);
            audioItem.setAlbum(album);
            audioItem.setSize(size);
            audioItem.setUrl(url);
            audioItem.setName(name);
            audioItem.setId(id);

        }
        } finally {
            cursor.close();
        }

        // Stays null when the query matched no row.
        return audioItem;
    }
}
