/*
 * Shows one pending join request in a compact header: an avatar, a fixed title, a line naming the
 * applicant and the group, the request time and a red unread badge. setData loads the avatar from
 * a local cache file when one exists, or else from the given URL. After a network load, it saves
 * the bitmap to that cache path on a background thread. setVisiable collapses the header by
 * setting its height to zero, and setUnreadMessageCount shows the badge only for positive counts.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.RedCircleTipView;
import com.elnoren.mobile.group.GroupMessage;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageOptions;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.io.File;

public class ViewGroupMessageHeader extends RelativeLayout {

    private Context context;
    private View headerView;
    private RedCircleTipView countView;
    private LayoutInflater inflater;
    /**
     * Set to the measured height after the first layout pass, after which the listener removes
     * itself.
     */
    private int headerHeight;
    private TextView timeView;
    private TextView hintView;
    private TextView titleView;
    private CircleImageView avatarView;

    public ViewGroupMessageHeader(Context context) {
        super(context);
        init(context);
    }

    public ViewGroupMessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewGroupMessageHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        headerView = inflater
                .inflate(R.layout.view_group_message_header, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        bindViews(headerView);
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    private void bindViews(View headerView) {
        avatarView = (CircleImageView) headerView.findViewById(R.id.ivAvatar);
        titleView = (TextView) headerView.findViewById(R.id.tvTitle);
        hintView = (TextView) headerView.findViewById(R.id.tvHint);
        timeView = (TextView) headerView.findViewById(R.id.tvTime);
        countView = (RedCircleTipView) headerView.findViewById(R.id.tvMessageCount);
    }

    public void setData(GroupMessage message) {
        // With an empty photo, no image is loaded and the avatar keeps whatever it showed before.
        if (!StringUtils.isEmpty(message.getU_photo())) {
            String imagePath = message.getU_photo();
            // The cache path comes from the remote address. If that file already exists, the image
            // is loaded from a file URI instead of the network.
            final String cachePath = CachePaths.getImagePath(imagePath);
            if (!StringUtils.isEmpty(cachePath)
                    && new File(cachePath).exists()) {
                imagePath = Uri.fromFile(new File(cachePath)).toString();
            }

            ImageLoader2.getInstance().loadImage(
                    imagePath,
                    ImageOptions.defaultOptions(),
                    new ImageLoadListener() {

                        @Override
                        public void onComplete(final String imageUri, final View view,
                                final Bitmap bitmap) {
                            // A failed load gives a null bitmap, which leaves the current avatar
                            // unchanged.
                            if (bitmap == null) {
                                return;
                            }
                            avatarView.setImageBitmap(bitmap);
                            // 网络图片且尚未缓存时，在后台写入本地缓存
                            if (StringUtils.isNetworkUrl(imageUri)
                                    && !StringUtils.isEmpty(cachePath)
                                    && !new File(cachePath).exists()) {
                                // Each save runs on a new thread so that writing the file stays
                                // off the main thread. The check above it skips the save when the
                                // file already exists or the image came from the cache.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtils.saveBitmap(bitmap,
                                                cachePath);
                                    }
                                }).start();
                            }
                        }
                    });
        }
        titleView.setText(getResources().getString(R.string.admin_group_requests));
        // Builds text of the form "<applicant> 申请加入 <group name>".
        hintView.setText(message.getU_name() + " 申请加入 "+message.getC_name());
        timeView.setText(ActivityUtils.formatTime(message.getApplyTime()));
    }

    public void setVisiable(boolean visiable) {
        if (visiable) {
            // Setting the height, rather than the visibility, keeps the child in place.
            // WRAP_CONTENT restores its natural height, and 0 collapses it.
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            headerView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            params.height = 0;
            headerView.setLayoutParams(params);
        }
    }

    public void setUnreadMessageCount(int count) {
        // A count of 0 or less hides the badge and resets its text to "0". A count of 3 shows "3".
        if (count <= 0) {
            countView.setVisibility(GONE);
            countView.setText(0 + "");
        } else {
            countView.setText(count + "");
            countView.setVisibility(VISIBLE);
        }
    }
}
