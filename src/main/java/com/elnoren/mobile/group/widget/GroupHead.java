package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.group.ui.GroupAvatar;

import java.util.List;

/**
 * A group's head image: its logo, or a mosaic of its members' photos (as GroupAvatar draws them).
 */
public class GroupHead extends GroupAvatar {

    public GroupHead(Context context) {
        super(context);
    }

    public GroupHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at the url.
     */
    public void setUrl(String url) {
        setImage(url);
    }

    /**
     * Shows the photos as a mosaic.
     */
    public void setPhotoList(List<String> photos) {
        setImage(photos);
    }
}
