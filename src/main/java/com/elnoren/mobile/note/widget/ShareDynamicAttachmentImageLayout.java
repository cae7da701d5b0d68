/*
 * Lays out a row of up to three square thumbnails for attachment images, plus a marker when there
 * are more than three. Pixel sizes are computed once from the screen width in the constructors,
 * and the child views are resolved in onFinishInflate. setImageList then sizes the slots, loads
 * each url and sets this layout's height to match, so it needs the layout to have been inflated
 * first.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.List;

public class ShareDynamicAttachmentImageLayout extends RelativeLayout {
    private View imagesLayout;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView moreImage;


    private int screenWidth;
    private int screenHeight;
    private int contentWidth;
    private int twoImageSize;
    private int threeImageSize;
    private int fullWidth;
    private int spareSize;

    private ImageView[] imageViews;

    public ShareDynamicAttachmentImageLayout(Context context) {
        super(context);
        initSizes();
    }

    public ShareDynamicAttachmentImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    /**
     * Example on a 1080px-wide screen at density 3: contentWidth is 1080 - 90 = 990, a two-per-row
     * slot is (990 - 15) / 2 = 487 pixels and a three-per-row slot is (990 - 30) / 3 = 320 pixels.
     */
    private void initSizes() {
        screenWidth = DensityUtils.getScreenWidth(getContext());
        screenHeight = DensityUtils.getScreenHeight(getContext());

        contentWidth = screenWidth - DensityUtils.dp2px(getContext(), 30);
        fullWidth = screenWidth - DensityUtils.dp2px(getContext(), 45);
        twoImageSize = (contentWidth - DensityUtils.dp2px(getContext(), 5)) / 2;
        threeImageSize = (contentWidth - DensityUtils.dp2px(getContext(), 10)) / 3;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstImage = (ImageView) ViewFinder.findView(this, R.id.iv_image0);
        secondImage = (ImageView) ViewFinder.findView(this, R.id.iv_image);
        thirdImage = (ImageView) ViewFinder.findView(this, R.id.iv_image_2);
        fourthImage = (ImageView) ViewFinder.findView(this, R.id.iv_image_3);
        imagesLayout = ViewFinder.findView(this, R.id.ll_images);
        moreImage = (ImageView) ViewFinder.findView(this, R.id.iv_more);
        // Only the last three image views form the slot array; firstImage stays outside it, and
        // setImageList only hides it.
        imageViews = new ImageView[]{secondImage, thirdImage, fourthImage};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Sizes every slot to the same square: the three-per-row size for more than two urls, the
     * two-per-row size otherwise. Slots without a url become INVISIBLE, so the row keeps its
     * spacing. A null list changes nothing except hiding firstImage. Example: five urls give three
     * 320px slots with urls 0 to 2 and the more marker; one url gives a 487px first slot and two
     * invisible ones.
     */
    public void setImageList(List<String> list) {

        firstImage.setVisibility(View.GONE);
        if (list != null) {
            int len = list.size();
            int size;
            if (len > 2) {
                size = threeImageSize;
            } else {
                size = twoImageSize;
            }

            for (int i = 0; i < 3; i++) {
                ImageView imageView = imageViews[i];
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.height = size;
                lp.width = size;
                imageView.setLayoutParams(lp);
                // With exactly four urls the third slot shows list[2] as for any longer list; the
                // branch for a slot after it (list[2] again, after a gap) is not reached, as the row
                // has three slots.
                if (len == 4 && i >= 2) {
                    if (i == 2) {
                        loadImage(imageView, list.get(i), lp.width, lp.height);
                    } else {
                        if (i - 1 < list.size()) {
                            loadImage(imageView, list.get(i - 1), lp.width, lp.height);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {

                    if (i < list.size()) {
                        loadImage(imageView, list.get(i), lp.width, lp.height);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The whole layout is set to one slot's height, so this view must already have layout
            // params when the list is set.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = size;
            setLayoutParams(lp);

            // The marker shows only beyond three urls, the number of slots.
            if (list.size() > 3) {//显示更多
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }
        }
    }

    private void loadImage(ImageView imageView, String url, int w, int h) {
        // An empty url hides the view, so no image from an earlier bind stays displayed.
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        ActivityUtils.loadImage(getContext(), url, imageView, R.drawable.bg_img_default, R.drawable.bg_img_default, w, h);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


}
