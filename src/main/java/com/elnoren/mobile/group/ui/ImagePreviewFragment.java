/*
 * Configures the inherited image viewer from its arguments: parseArguments reads an ImageItem, an
 * offset and a total count, works out which URL to show, and returns false when any required value
 * is missing. Server images use their cached local file when it exists and the remote URL
 * otherwise; local images use their file path. showImageFromPath also reports each shown image to
 * a hosting AlbumGalleryActivity.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gartetor.cache.CachePaths;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils;

import java.io.File;

public class ImagePreviewFragment extends TopicImageViewerFragment {

    public static final String KEY_CAN_CHECK_ORI_IMG = "canCheckOriImg";
    public static final String KEY_IMAGE_ITEM = "imageItem";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_TOTAL_COUNT = "totalCount";

    /**
     * Wraps the given Bundle as arguments; the KEY_ constants name the entries parseArguments
     * reads.
     */
    public static ImagePreviewFragment newInstance6(Bundle args) {
        ImagePreviewFragment f = new ImagePreviewFragment();
        f.setArguments(args);
        return  f;
    }

    @Override
    protected boolean parseArguments() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            return false;
        }

        ImageItem item = (ImageItem) arguments.getParcelable(KEY_IMAGE_ITEM);

        if (item == null) {
            return false;
        }

        offset = arguments.getInt(KEY_OFFSET);
        totalCount = arguments.getInt(KEY_TOTAL_COUNT);

        String imgUrl = null;

        if (item.isFromServer()) {
            String localPath = CachePaths.getCachePath(item.getImgUrl());
            imgUrl = localPath;

            if (!StringUtils.isEmpty(localPath)) {
                if (new File(localPath).exists()) {
                    imgUrl = "file://" + localPath;
                } else {
                    imgUrl = item.getImgUrl();
                }
            }
        } else {
            imgUrl = "file://" + item.getImagePath();
        }

        if (StringUtils.isBlank(imgUrl)) {
            return false;
        }

        originalUrl = buildThumbnailUrl(imgUrl);
        displayUrl = originalUrl;

        previewConfig = item.getConfig();

        // An item with no config gets a default PreviewConfig, so previewConfig is non-null after
        // a successful parse.
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }

        return true;
    }


    @Override
    protected void showImageFromPath(String path, int offset) {
        super.showImageFromPath(path, offset);
        FragmentActivity activity = getActivity();

        // Reports only while the host is an AlbumGalleryActivity that is not finishing.
        if (activity != null
                && !activity.isFinishing()
                && activity instanceof AlbumGalleryActivity) {
            ((AlbumGalleryActivity)activity).onImageShown(path, offset);
        }
    }
}
