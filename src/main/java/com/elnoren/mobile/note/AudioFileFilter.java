/*
 * Decides which files count as audio for a file browser, and looks up one audio file's metadata in
 * the device media store. accept keeps every directory so browsing can go deeper. It keeps a
 * regular file only when the file is under the size cap and isAudioFile matches its extension.
 * findAudioByPath does not depend on the filter: it queries external audio media by exact path and
 * copies the first matching row into an AudioItem.
 */
package com.elnoren.mobile.note;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.bookshelf.imports.AudioItem;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {

    /**
     * 50 MiB, or 52,428,800 bytes. A file of exactly this size is rejected because the check is
     * strictly less than.
     */
    private long maxFileSize = 50 * 1024 * 1024;

    @Override
    public boolean accept(File file) {
        // An audio file at or above the cap falls through to return false; it does not reach the
        // directory branch.
        if (file.isFile() && file.length() < maxFileSize) {
            if (isAudioFile(file)) {
                return true;
            }

        } else if (file.isDirectory()) {
            return true;
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isAudioFile(File file) {
        // Matching is case-insensitive on the whole absolute path, so "Song.MP3" passes. The path
        // is rebuilt and lowercased for each extension, and only .mp3, .amr and .aac are accepted.
        return file.getAbsolutePath().toLowerCase().endsWith(".mp3") ||
                file.getAbsolutePath().toLowerCase().endsWith(".amr") ||
                file.getAbsolutePath().toLowerCase().endsWith(".aac");
    }


    public static AudioItem findAudioByPath(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] params = {path};
        // Selects rows whose DATA column equals the given path exactly, with no normalization. The
        // null projection fetches every column.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, params, null);
        if (cursor == null) {
            return null;
        }
        AudioItem audioItem = null;
        // Only the first matching row is read. With no match, audioItem stays null and is returned
        // after the cursor is closed.
        if (cursor != null && cursor.moveToFirst()) {
            audioItem = new AudioItem();
            // id
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

            // 标题
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

            // 艺术家
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // The media store's "<unknown>" placeholder for a missing artist is replaced with a
            // Chinese "unknown artist" label.
            if ("<unknown>".equals(artist)) {
                artist = "未知艺术家";
            }
            // 专辑
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

            // 播放文件路径
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            audioItem.setTitle(title);
            audioItem.setArrtist(artist);
            audioItem.setAlbum(album);
            audioItem.setSize(size);
            audioItem.setUrl(url);
            audioItem.setName(filename);
            audioItem.setId(id);
        }
        if (null != cursor) {
            cursor.close();
        }

        return audioItem;
    }

}
