package com.elnoren.mobile.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.elnoren.mobile.group.Group;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoader2;

/**
 * The group's QR code shown large (the group profile's QR row): a dialog with the image of the group's qrcode_img.
 */
public class ResourceManager extends Dialog {

    private final ImageView imageView;

    public ResourceManager(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        setContentView(imageView);
        setCanceledOnTouchOutside(true);
    }

    public void setGroup(Group group) {
        ImageLoader2.getInstance().displayImage(group.getQrcode_img(), imageView,
                new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }
}
