/*
 * Models one entry of a menu that a web page describes in JSON, with optional nested children, and
 * loads the entry's icon. fromJson parses a string and hands the object to parseMenuItem, which
 * fills the fields and recurses into the children array. loadIcon first looks for a decoded copy
 * of the icon in the cache directory. If it finds none, downloadIcon fetches the image through the
 * shared ImageLoader2 and writes it to that cache file, so later loads are served from disk.
 * Results reach the caller through BitmapCallback, either at once or after the download.
 */
package com.elnoren.mobile.webapp;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MenuItem {

    private String icon;
    private int index;
    private String menu;
    private String option;
    private List<MenuItem> children;
    private int show;
    private int height;
    private int width;

    /**
     * Shared loader instance, fetched once per item when it is constructed.
     */
    private ImageLoader2 imageLoader;

    /**
     * Protected, so items outside this class are made through parseMenuItem or fromJson rather
     * than built empty.
     */
    protected MenuItem() {
        imageLoader = ImageLoader2.getInstance();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMenu() {
        return menu;
    }

    public String getOption() {
        return option;
    }

    public List<MenuItem> getChildren() {
        return children;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns null when the string is not a valid JSON object. Otherwise it always returns an
     * item, possibly only partly filled.
     */
    public static MenuItem fromJson(String jsonStr) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(jsonStr);
            return parseMenuItem(json);
        } catch (JSONException e) {
            Log.w("cx", "fromJson error!", e);
        }

        return null;
    }

    public static MenuItem parseMenuItem(JSONObject json) {
        MenuItem menuItem = new MenuItem();
        try {
            // Missing string keys become empty strings and missing int keys become 0, except width
            // and height, which default to 24. For example, the input {"menu":"a"} gives width 24,
            // height 24, show 0 and an empty icon.
            menuItem.icon = json.optString("icon");
            menuItem.menu = json.optString("menu");
            menuItem.option = json.optString("option");
            menuItem.show = json.optInt("show");
            menuItem.index = json.optInt("index");
            menuItem.width = json.optInt("width", 24);
            menuItem.height = json.optInt("height", 24);
            JSONArray children = json.optJSONArray("children");
            // children stays null, not an empty list, when the key is absent or the array is
            // empty, so callers must check for null.
            if (children != null && children.length() > 0) {
                menuItem.children = new ArrayList<>();
                for (int i = 0; i < children.length(); i++) {
                    // An element that is not a JSON object throws here. The catch below then keeps
                    // the children parsed so far and drops the rest.
                    JSONObject child = children.getJSONObject(i);
                    MenuItem item = parseMenuItem(child);
                    if (item != null) {
                        menuItem.children.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            Log.w("cx", "fromJson error!", e);
        }

        return menuItem;
    }

    /**
     * Returns the bitmap at once only when a cached file decodes. In that case the callback is
     * also called synchronously before returning. A null return means either no icon at all, where
     * the callback is never called, or a download in progress, where it is called later.
     */
    public Bitmap loadIcon(final BitmapCallback callback) {
        if (StringUtils.isEmpty(icon)) {
            return null;
        }

        String path = CachePaths.getDecodedImagePath(icon);
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        final File file = new File(path);
        File dirFile = file.getParentFile();
        // Creates the cache directory up front so the later saveBitmap has a place to write the
        // file.
        if (!dirFile.isDirectory()) {
            dirFile.mkdirs();
        }

        if (file.isFile()) {
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                callback.onBitmapLoaded(bitmap);
                return bitmap;
            } else {
                // A cached file that no longer decodes is deleted and fetched again below.
                file.delete();
            }
        }

        downloadIcon(icon, file, callback);
        return null;
    }

    /**
     * The callback runs only for a non-null image, so a failed download gives no notice. The
     * callback runs before the file is saved.
     */
    public void downloadIcon(final String url, final File file, final BitmapCallback callback) {
        imageLoader.loadImage(url, new ImageLoadListener() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    callback.onBitmapLoaded(loadedImage);
                    ActivityUtils.saveBitmap(loadedImage, file.getAbsolutePath());
                }
            }
        });
    }
}
