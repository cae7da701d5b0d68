package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.chat.ChatRecordCallback;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * The bubble of a picture message: the picture, a cover drawn over it while it loads and a "GIF" mark.
 */
public class ImageMessageView extends FrameLayout {

    public ImageView imageView;
    public View coverView;
    private TextView gifIcon;
    private ChatRecordCallback chatRecordCallback;
    private EMMessage message;

    public ImageMessageView(Context context) {
        this(context, null);
    }

    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        coverView = new View(context);
        coverView.setBackgroundColor(0x33000000);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gifIcon = new TextView(context);
        gifIcon.setText("GIF");
        gifIcon.setTextColor(0xffffffff);
        gifIcon.setBackgroundColor(0x66000000);
        gifIcon.setVisibility(GONE);
        addView(gifIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public void setGifIconVisibility(int visibility) {
        gifIcon.setVisibility(visibility);
    }

    public void setChatRecordCallback(ChatRecordCallback callback) {
        this.chatRecordCallback = callback;
    }

    /**
     * Shows the local file when it is there (true), else the picture at imageUrl (false), in a fixed box (an
     * expression bound on this view before set its natural size); the cover stays until the remote picture has
     * been asked for.
     */
    public boolean bindMessage(EMMessage message, String imageUrl, String filePath) {
        this.message = message;
        imageView.getLayoutParams().width = imageView.getLayoutParams().height = (int) (120 * getResources().getDisplayMetrics().density);
        imageView.requestLayout();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
            coverView.setVisibility(GONE);
            Glide.with(getContext()).load(new File(filePath)).into(imageView);
            return true;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            coverView.setVisibility(VISIBLE);
            Glide.with(getContext()).load(imageUrl).into(imageView);
        }
        return false;
    }

    public EMMessage getMessage() {
        return message;
    }
}
