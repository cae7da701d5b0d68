/*
 * Shows up to three thumbnails from a list of note images or topic images, plus a marker when more
 * than three exist. onFinishInflate collects the three image views into imageViews, so the list
 * setters work only after inflation. Both setters follow one pattern: index i binds to image view
 * i, surplus views are hidden, and a null list leaves every view unchanged. Each bind method falls
 * back to the default image when an item's thumbnail URL is empty.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * 笔记分享项 图片布局
 */
public class ShareNoteItemImageLayout extends RelativeLayout {

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView moreView;
    private ImageView[] imageViews;
    private final String originTag = "origin";
    private Handler handler = new Handler();

    public ShareNoteItemImageLayout(Context context) {
        super(context);
    }

    public ShareNoteItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        imageView1 = (ImageView) ViewFinder.findView(this, R.id.iv_image);
        imageView2 = (ImageView) ViewFinder.findView(this, R.id.iv_image_2);
        imageView3 = (ImageView) ViewFinder.findView(this, R.id.iv_image_3);
        moreView = (ImageView) ViewFinder.findView(this, R.id.iv_more);

        // The array order fixes the mapping: list index 0 goes to iv_image, 1 to iv_image_2 and 2
        // to iv_image_3.
        imageViews = new ImageView[]{
                imageView1, imageView2, imageView3
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setImageList(List<NoteImage> images) {
        if (images != null) {
            // Only three slots exist. With 5 images, indexes 0 to 2 are bound and the rest show
            // only through moreView; with 2 images, the third view is hidden.
            for (int i = 0; i < 3; i++) {
                ImageView imageView = imageViews[i];
                if (i < images.size()) {
                    bindNoteImage(imageView, images.get(i));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            // moreView appears only for four or more images.
            if (images.size() > 3) {
                moreView.setVisibility(VISIBLE);
            } else {
                moreView.setVisibility(GONE);
            }
        }
    }

    private void bindNoteImage(final ImageView noteImageView, NoteImage image) {
        // A null item returns before any visibility change, so its view keeps its previous state.
        if (image == null) {
            return;
        }

        noteImageView.setVisibility(View.VISIBLE);

        // The thumbnail URL is checked and loaded. An item with an empty one shows the default
        // image.
        String imgUrl = image.getLitimg();
        if (TextUtils.isEmpty(imgUrl)) {
            noteImageView.setImageResource(R.drawable.ic_default_image);
            return;
        }
        // Loads with the application context, whereas topic images use the view's own context.
        ActivityUtils.loadImage(getContext().getApplicationContext(), imgUrl, noteImageView, R.drawable.ic_default_image);
    }

    public void setTopicImageList(List<TopicImage> topicImages) {
        if (topicImages != null) {
            // The same slot rule as setImageList, applied to TopicImage items.
            for (int i = 0; i < 3; i++) {
                ImageView imageView = imageViews[i];
                if (i < topicImages.size()) {
                    bindTopicImage(imageView, topicImages.get(i));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            if (topicImages.size() > 3) {
                moreView.setVisibility(VISIBLE);
            } else {
                moreView.setVisibility(GONE);
            }
        }
    }

    private void bindTopicImage(final ImageView noteImageView, TopicImage image) {
        if (image == null) {
            return;
        }

        noteImageView.setVisibility(View.VISIBLE);

        // As in bindNoteImage, the thumbnail URL itself is checked. An empty one shows the
        // default image.
        String imgUrl = image.getLitimg();
        if (TextUtils.isEmpty(imgUrl)) {
            noteImageView.setImageResource(R.drawable.ic_default_image);
            return;
        }

        // Uses the view's context, with the default image passed alongside the URL.
        ActivityUtils.loadImage(getContext(), imgUrl, noteImageView, R.drawable.ic_default_image);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
