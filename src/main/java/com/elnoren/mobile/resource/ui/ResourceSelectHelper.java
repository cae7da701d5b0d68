package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/**
 * The callback through which the resource folder picker (ResourceSelector) reports the folder
 * chosen: its cfid (-1 for the root) and its resource (null for the root).
 */
public final class ResourceSelectHelper {

    public interface ResourceSelectListener {
        void onResourceSelected(long cfid, Resource folder);
    }
    private ResourceSelectHelper() {
    }
}
