/*
 * Shows an image from a URL in an ImageView through Glide, with the default reminder drawable
 * while loading and when the load fails.
 */
package com.elnoren.reminder.data;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.elnoren.reminder.R;

public class ImageLoader2 {

    public static void loadImage(Context context, ImageView imageView, String url) {
        // 图片加载库使用 tag 保存请求，先清除其他用途设置的 tag
        if(!(imageView.getTag() instanceof Request))
        {
            imageView.setTag(null);
        }
        try {
            // Any exception thrown while starting the load is only printed, so callers never see a
            // failure from this method.
            Glide.with(context).load(url)
                    .placeholder(R.drawable.reminder_default_image).error(R.drawable.reminder_default_image)
                    .signature(DensityUtil.getVersionSignature(context))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
