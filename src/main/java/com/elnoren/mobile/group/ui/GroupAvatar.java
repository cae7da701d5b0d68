/*
 * Group avatar that shows one to four member pictures by toggling four prebuilt layouts: a single
 * image and two-, three- and four-cell grids. setImage(List) trims the URLs to imageCount and
 * picks the layout whose cell count matches. It then loads each URL as a thumbnail into its cell
 * and hides the other layouts. An empty or null list falls back to the default group head
 * drawable. setImageResource and setImageBitmap always switch back to the single image. A cover
 * image and the view's own background together form the frame chosen by setShape.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ResourceUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatar extends RelativeLayout {

    private ImageView singleImage;

    private LinearLayout twoAvatarLayout;

    private ImageView twoAvatarFirst;

    private ImageView twoAvatarSecond;

    private LinearLayout threeAvatarLayout;

    private ImageView threeAvatarFirst;

    private ImageView threeAvatarSecond;

    private ImageView threeAvatarThird;

    private LinearLayout fourAvatarLayout;

    private ImageView fourAvatarFirst;

    private ImageView fourAvatarSecond;

    private ImageView fourAvatarThird;

    private ImageView fourAvatarFourth;

    /**
     * Frame styles for setShape; SHAPE_NONE and any unlisted value take its default branch.
     */
    public static final int SHAPE_NONE = 0;
    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_ROUND_GRAY = 2;
    public static final int SHAPE_TRANSPARENT = 3;
    public static final int SHAPE_GRAY = 4;
    public static final int SHAPE_ROUND_NO_BORDER = 5;

    protected ImageView coverImage;

    /**
     * Target for single-picture content; bindViews points it at singleImage.
     */
    protected ImageView currentImage;

    /**
     * Upper bound on pictures shown; the default of 4 matches the largest grid.
     */
    private int imageCount = 4;

    public GroupAvatar(Context context) {
        super(context);
        inflateLayout(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    protected void inflateLayout(Context context) {
        // With attachToRoot true the layout is added straight into this view, and the returned
        // root is this GroupAvatar itself.
        View root = LayoutInflater.from(context).inflate(R.layout.view_group_avatar, this, true);
        bindViews(root);
    }

    private void bindViews(View root) {
        coverImage = (ImageView) root.findViewById(R.id.iv_cover);
        singleImage = (ImageView) root.findViewById(R.id.view_group_avatar_1);
        currentImage = singleImage;

        twoAvatarLayout = (LinearLayout) root.findViewById(R.id.view_group_avatar_2);
        twoAvatarFirst = (ImageView) twoAvatarLayout.findViewById(R.id.iv_avatar2_1);
        twoAvatarSecond = (ImageView) twoAvatarLayout.findViewById(R.id.iv_avatar2_2);

        threeAvatarLayout = (LinearLayout) root.findViewById(R.id.view_group_avatar_3);
        threeAvatarFirst = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_1);
        threeAvatarSecond = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_2);
        threeAvatarThird = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_3);

        fourAvatarLayout = (LinearLayout) root.findViewById(R.id.view_group_avatar_4);
        fourAvatarFirst = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_1);
        fourAvatarSecond = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_2);
        fourAvatarThird = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_3);
        fourAvatarFourth = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_4);
    }

    public void setImageResource(int resId) {
        currentImage.setImageResource(resId);
        // Forces the single-image layout even if a grid was showing from an earlier setImage.
        singleImage.setVisibility(View.VISIBLE);
        twoAvatarLayout.setVisibility(View.GONE);
        threeAvatarLayout.setVisibility(View.GONE);
        fourAvatarLayout.setVisibility(View.GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        currentImage.setImageBitmap(bitmap);
        singleImage.setVisibility(View.VISIBLE);
        twoAvatarLayout.setVisibility(View.GONE);
        threeAvatarLayout.setVisibility(View.GONE);
        fourAvatarLayout.setVisibility(View.GONE);
    }

    public void setImage(String url) {
        loadImage(url, 0);
    }

    /**
     * The default image is set first as a placeholder, and setImage then overwrites it. With an
     * empty url the list stays empty, so setImage shows ic_group_head_item and the placeholder is
     * replaced immediately.
     */
    public void loadImage(String url, int defaultImg) {
        List<String> urls = new ArrayList<String>();
        if (!StringUtils.isEmpty(url)) {
            urls.add(url);
        }
        if (defaultImg != 0) {
            setImageResource(defaultImg);
        }
        setImage(urls);
    }

    /**
     * Shows at most count of the pictures setImage gets (the layouts hold one to four).
     */
    public void setImageCount(int count) {
        imageCount = count;
    }

    public void setImage(List<String> urls) {
        // subList returns a view of the caller's list, not a copy. For example, six URLs with
        // imageCount 4 are cut to four and shown in the four-cell grid. With imageCount 2 and
        // three URLs, only the two-cell grid is used. With imageCount 0 the list becomes empty and
        // the default drawable is shown.
        if (urls != null && urls.size() > imageCount) {
            urls = urls.subList(0, imageCount);
        }
        if (urls == null || urls.isEmpty()) {
            // Returns before the layout toggles below, because setImageResource already shows the
            // single image and hides the grids.
            setImageResource(R.drawable.ic_group_head_item);
            return;
        } else if (urls.size() == 1) {
            loadAvatar(currentImage, urls.get(0));
            singleImage.setVisibility(View.VISIBLE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if (urls.size() == 2) {
            loadAvatar(twoAvatarFirst, urls.get(0));
            loadAvatar(twoAvatarSecond, urls.get(1));
            singleImage.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.VISIBLE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if (urls.size() == 3) {
            loadAvatar(threeAvatarFirst, urls.get(0));
            loadAvatar(threeAvatarSecond, urls.get(1));
            loadAvatar(threeAvatarThird, urls.get(2));
            singleImage.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.VISIBLE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if (urls.size() >= 4) {
            loadAvatar(fourAvatarFirst, urls.get(0));
            loadAvatar(fourAvatarSecond, urls.get(1));
            loadAvatar(fourAvatarThird, urls.get(2));
            loadAvatar(fourAvatarFourth, urls.get(3));
            singleImage.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadAvatar(ImageView imageView, String src) {

        // Requests a 100 by 100 thumbnail URL for the source before loading, and passes
        // ic_group_head_item as the default drawable.
        String url = ActivityUtils.getThumbUrl(src, 100, 100, 1);

        ActivityUtils.loadImage(getContext(), url, imageView, R.drawable.ic_group_head_item);
    }

    public void setShape(int shape) {
        // Each branch sets the cover drawable and the background together, so switching shape
        // fully replaces the previous frame.
        if (shape == SHAPE_ROUND) {
            coverImage.setImageResource(ResourceUtils.getDrawableId(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(Color.WHITE);
        } else if (shape == SHAPE_TRANSPARENT) {
            coverImage.setImageResource(android.R.color.transparent);
            setBackgroundColor(Color.TRANSPARENT);
        } else if (shape == SHAPE_ROUND_GRAY) {
            coverImage.setImageResource(ResourceUtils.getDrawableId(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (shape == SHAPE_GRAY) {
            coverImage.setImageResource(ResourceUtils.getDrawableId(getContext(), R.drawable.fg_gray_group_head));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (shape == SHAPE_ROUND_NO_BORDER) {
            coverImage.setImageResource(ResourceUtils.getDrawableId(getContext(), R.drawable.bg_conversation_head_round_noborder));
            setBackgroundColor(Color.WHITE);
        } else {
            // The default branch, also used for SHAPE_NONE, uses a drawable background
            // (bg_group_head_circle) instead of a solid colour.
            coverImage.setImageResource(ResourceUtils.getDrawableId(getContext(), R.drawable.fg_group_head));
            setBackgroundResource(ResourceUtils.getDrawableId(getContext(), R.drawable.bg_group_head_circle));
        }
    }

}
