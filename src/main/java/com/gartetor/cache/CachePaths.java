package com.gartetor.cache;

import com.gartetor.util.HashUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.net.URLDecoder;

/**
 * Where downloaded things are cached: one file per key (usually a url), named by the key's MD5, in a folder per
 * kind under {@link AppCacheDir}. A blank key has no path (null).
 */
public class CachePaths {

    static final String IMAGES = "images";
    static final String ORIGINAL_IMAGES = "images_original";
    static final String ICONS = "icons";
    static final String VIDEO = "video_cache";
    static final String VOICE = "voice";
    static final String COVERS = "covers";
    static final String OPDS_COVERS = "opds_covers";
    static final String RESOURCE_COVERS = "resource_covers";

    private CachePaths() {
    }

    private static String path(String dir, String name) {
        return new File(AppCacheDir.getInstance().getDir(dir), name).getAbsolutePath();
    }

    private static String hashed(String dir, String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        return path(dir, HashUtils.md5(key));
    }

    /** The extension of the url's last path segment with its dot, or "". */
    static String extensionOf(String url) {
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        int slash = s.lastIndexOf('/');
        int dot = s.lastIndexOf('.');
        if (dot > slash && dot < s.length() - 1 && s.length() - dot <= 6) {
            return s.substring(dot);
        }
        return "";
    }

    public static String getImagePath(String url) {
        return hashed(IMAGES, url);
    }

    public static String getCachePath(String url) {
        return getImagePath(url);
    }

    public static String getImageCachePath(String url) {
        return getImagePath(url);
    }

    /** The full-size copy of an image, kept apart from sized ones. */
    public static String getOriginalImagePath(String url) {
        return hashed(ORIGINAL_IMAGES, url);
    }

    /** The image of a url template filled for one size type, keyed by type and url. */
    public static String getPrefixedImagePath(String url, String type) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return path(IMAGES, (type == null ? "" : type + "_") + HashUtils.md5(url));
    }

    /** The key may come url-encoded; it is decoded first so both forms share one file. */
    public static String getDecodedImagePath(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        String decoded;
        try {
            decoded = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            decoded = url;
        }
        return getImagePath(decoded);
    }

    public static String getIconPath(String url) {
        return hashed(ICONS, url);
    }

    /** Videos keep the url's extension so players can tell the format. */
    public static String getVideoPath(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return path(VIDEO, HashUtils.md5(url) + extensionOf(url));
    }

    public static String getVoicePath(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return path(VOICE, HashUtils.md5(url) + extensionOf(url));
    }

    /** Image saved for an item id (a news id). */
    public static String getImageFilePath(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return path(IMAGES, id);
    }

    public static String getCoverPath(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return path(COVERS, id);
    }

    public static String getOpdsCoverPath(String ssid) {
        if (StringUtils.isBlank(ssid)) {
            return null;
        }
        return path(OPDS_COVERS, ssid);
    }

    public static String getResourceCoverPath(String dxid) {
        if (StringUtils.isBlank(dxid)) {
            return null;
        }
        return path(RESOURCE_COVERS, dxid);
    }
}
