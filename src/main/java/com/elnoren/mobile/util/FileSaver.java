/*
 * Keeps an application context set by init or register and queries the external images table of
 * the media store, newest DATE_TAKEN first. The newest picture is cached in latestImage, and the
 * observer installed by register clears that cache on any change so the next getLatestImage
 * queries again. unregister drops the observer and the cache; release also drops the context,
 * after which queries give null or an empty list until init runs again. Several public methods
 * only forward to getLatestImage or saveImage.
 */
package com.elnoren.mobile.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.gartetor.common.ImageBucket;
import com.gartetor.common.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures through the media store: the latest picture (offered as "recent picture"
 * tips), the albums, and saving a taken photo into the gallery.
 */
public class FileSaver {

    /**
     * Columns read by toImageItem and getImageBuckets, both by name; a column left out here makes
     * getColumnIndex give -1 for it.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Application context rather than the activity, so holding it does not keep the activity
     * alive; null before init and after release.
     */
    private Context context;
    private ContentObserver observer;
    /**
     * Cache of the newest picture; null means the next getLatestImage reads the store again.
     */
    private ImageItem latestImage;

    public void init(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /** As init, and forgets the latest picture whenever the media store changes. */
    public void register(Activity activity) {
        init(activity);
        // The handler on the main looper makes onChange run on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                latestImage = null;
            }
        };
        // true also reports changes to URIs below the images table.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void unregister() {
        // Guarded so unregister does nothing harmful before register or when called twice.
        if (context != null && observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observer = null;
        latestImage = null;
    }

    public void release() {
        unregister();
        context = null;
    }

    /** The picture taken last, or null when there is none or the store cannot be read. */
    public ImageItem getLatestImage() {
        if (latestImage != null) {
            return latestImage;
        }
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // With DATE_TAKEN DESC the first row is the newest; an empty table leaves latestImage
            // null, so null is returned.
            if (cursor != null && cursor.moveToFirst()) {
                latestImage = toImageItem(cursor);
            }
        } catch (Exception e) {
            // A failed query returns null without filling the cache; finally still closes the
            // cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return latestImage;
    }

    public ImageItem getRecentPicture() {
        return getLatestImage();
    }

    public ImageItem loadLatestImage() {
        return getLatestImage();
    }

    /** The albums with their pictures, newest first; empty when the store cannot be read. */
    public List<ImageBucket> getImageBuckets(boolean refresh) {
        List<ImageBucket> result = new ArrayList<ImageBucket>();
        if (context == null) {
            return result;
        }
        // LinkedHashMap keeps albums in the order their first row appears, which is their newest
        // picture; rows A1, B1, A2 give albums A with A1 and A2, then B with B1.
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    bucket.setImageList(new ArrayList<ImageItem>());
                    buckets.put(bucketId, bucket);
                }
                bucket.getImageList().add(toImageItem(cursor));
                // Count is kept equal to the list size after every added picture.
                bucket.setCount(bucket.getImageList().size());
            }
        } catch (Exception e) {
            // Any failure drops the albums read so far and returns the empty list.
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result.addAll(buckets.values());
        return result;
    }

    /**
     * Reads the row the cursor is on; the caller must have moved it to a valid row.
     */
    private static ImageItem toImageItem(Cursor cursor) {
        ImageItem item = new ImageItem();
        item.setImageId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        item.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        item.setTokenTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
        return item;
    }

    /** Adds the picture file to the gallery under the name; a failure is ignored. */
    public void saveImage(Context context, String name, String path) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // insertImage copies the file into the gallery titled with name and no description; it
            // throws when the file cannot be read.
            MediaStore.Images.Media.insertImage(resolver, path, name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveToMediaStore(Context context, String name, String path) {
        saveImage(context, name, path);
    }

    public void insertToGallery(Context context, String name, String path) {
        saveImage(context, name, path);
    }
}
