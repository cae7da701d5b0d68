package com.elnoren.mobile.resource;

import android.app.Activity;

import com.elnoren.mobile.resource.ui.FolderSelector.ResourceSelectListener;

/**
 * Lets the user pick a folder of their resource library (ResourceSelector) and hands back the
 * folder's resource, null for the root.
 */
public class FolderSelector {

    public interface OnSelectListener {
        void onSelected(Resource folder);
    }

    public static void select(Activity activity, final OnSelectListener listener) {
        ResourceSelector selector = new ResourceSelector(activity);
        selector.setSelectListener(new ResourceSelectListener() {
            @Override
            public void onResourceSelected(long cfid, Resource folder) {
                if (listener != null) {
                    listener.onSelected(folder);
                }
            }
        });
        selector.show();
    }
}
