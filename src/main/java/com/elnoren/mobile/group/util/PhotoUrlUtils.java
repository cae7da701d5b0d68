/*
 * Rewrites photo URLs on PHOTO_HOST by replacing the size parameter "psize=100_100c" with a
 * density-scaled pixel size or with "psize=origin". URLs from other hosts come back unchanged, and
 * empty input gives an empty string.
 */
package com.elnoren.mobile.group.util;

import android.content.Context;

import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

public class PhotoUrlUtils {
    public static final String PHOTO_HOST = "photo.example";
    private static final int SMALL_SIZE = 50;
    private static final int MEDIUM_SIZE = 66;

    public static String getThumbUrl(Context context, String photoUrl) {
        // The cast applies after the multiplication, so density 2.75 gives a size of 137, not
        // 100.
        int size = (int) (DensityUtils.getDensity(context) * SMALL_SIZE);
        return buildSizedUrl(photoUrl, size, size);
    }

    public static String getMediumUrl(Context context, String photoUrl) {
        // Example: at density 3 the medium size is 198 pixels on each side.
        int size = (int) (DensityUtils.getDensity(context) * MEDIUM_SIZE);
        return buildSizedUrl(photoUrl, size, size);
    }

    public static String buildSizedUrl(String photoUrl, int width, int height) {
        return resizeUrl(photoUrl, width, height);
    }

    public static String resizeUrl(String photoUrl, int width, int height) {
        if (StringUtils.isEmpty(photoUrl)) {
            return "";
        }
        // Only the exact substring "psize=100_100c" is replaced. For example, width and height 150
        // give "psize=150_150c". A host URL without that substring comes back unchanged.
        return photoUrl.contains(PHOTO_HOST) ? photoUrl.replace("psize=100_100c", "psize=" + width + "_" + height + "c") : photoUrl;
    }

    public static String toOriginUrl(String photoUrl) {
        if (StringUtils.isEmpty(photoUrl)) {
            return "";
        }
        return photoUrl.contains(PHOTO_HOST) ? photoUrl.replace("psize=100_100c", "psize=origin") : photoUrl;
    }
}
