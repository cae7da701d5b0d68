/*
 * Shows one NoteImage in an inflated ImageView, sizing the view before Glide loads the bitmap. A
 * readable local file is preferred: its pixel bounds and EXIF rotation give the size. Otherwise
 * the thumbnail from getLitimg is used with its stored dimensions, or, when there is none, a
 * placeholder block one third of the screen tall. Both sources pass through calcDisplaySize, which
 * fits the width to imageMaxWidth and caps the height at ImageCompressUtil.getMaxTextureSize.
 * Clicks and long clicks, on the image and on the whole view, are forwarded to the
 * ContentItemListener together with the current noteImage and position.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;

/**
 * 笔记内容图片控件
 */
@NBSInstrumented
public class ContentImageView extends LinearLayout implements View.OnClickListener {

    private NoteImage noteImage;
    private ImageView imageView;
    private boolean editMode = false;
    /**
     * Screen width minus 30dp, in pixels, fixed at construction. For example, a 1080-pixel screen
     * at density 3 gives 1080 - 90 = 990.
     */
    private int imageMaxWidth;
    /**
     * The index passed back in every listener callback. The owner must update it when this view is
     * reused for another item.
     */
    private int position;

    public ContentImageView(Context context) {
        // Delegates so that every instance computes imageMaxWidth before inflating.
        this(context, null);
    }

    public ContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageMaxWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 30.0F);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_img, this);
        imageView = (ImageView) findViewById(R.id.ivImage);

        // Returns the listener's answer, so the listener decides whether the long click is
        // consumed. With no listener it is not consumed.
        imageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (contentItemListener != null) {
                    return contentItemListener.onImageLongClick(noteImage, position);
                }
                return false;
            }
        });

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (contentItemListener != null) {
                    contentItemListener.onImageClick(noteImage, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Long clicks on the area outside the image go to onItemLongClick instead of
        // onImageLongClick.
        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (contentItemListener != null) {
                    return contentItemListener.onItemLongClick(noteImage, position);
                }
                return false;
            }
        });
        this.setOnClickListener(this);
    }

    public void setNoteImage(NoteImage noteImage) {
        // The field is assigned before the null check, so a null clears the stored image but
        // leaves the previous picture and layout on screen.
        this.noteImage = noteImage;
        if (this.noteImage == null) {
            return;
        }

        imageView.setClickable(true);
        imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
        File imgf = null;
        // A null or empty local path skips the file branch.
        if (!TextUtils.isEmpty(this.noteImage.getLocalPath())) {
            imgf = new File(this.noteImage.getLocalPath());
        }

        // isFile is false for a missing path or a directory, which sends the image to the
        // thumbnail branch.
        if (imgf != null && imgf.isFile()) {
            Point size = readImageSize(imgf.getPath()); //读取图片尺寸
            //imageMaxWidth宽度shrink后显示的宽高
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Images narrower than a third of imageMaxWidth keep their computed size. With
            // imageMaxWidth 990 the threshold is 330, so a 300x200 image stays 300x200.
            if (size.x < imageMaxWidth / 3) {
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(size.x, size.y);
                } else {
                    layoutParams.width = size.x;
                    layoutParams.height = size.y;
                }
            } else {
                // Wider images are stretched to the full width, with the height scaled by the same
                // factor. For example, 660x440 at 990 gives 990/660 × 440 = 660.
                int displayHeight = (int) ((imageMaxWidth / (float) size.x) * size.y);
                // The flag is taken before the clamp below, because after clamping the excess can
                // no longer be detected.
                boolean needScale = displayHeight > ImageCompressUtil.getMaxTextureSize();//超出OPenGL支持的最大像素
                if (displayHeight > ImageCompressUtil.getMaxTextureSize()){
                    displayHeight = ImageCompressUtil.getMaxTextureSize();
                }
                // Very wide, flat images can round down to zero height, so one pixel is the
                // minimum.
                if (displayHeight == 0){
                    displayHeight = 1;
                }
                if (needScale) {
                    // keep the aspect ratio with height set to MaxTextureSize.
                    int newWidth = (int) (displayHeight / (float) size.y* size.x);
                    if (newWidth == 0){
                        newWidth = 1;
                    }
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(newWidth, displayHeight);
                    } else {
                        layoutParams.width = newWidth;
                        layoutParams.height = displayHeight;
                    }
                } else {
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = displayHeight;
                    }
                }
            }
            // The size is set before loading, so the view is laid out at its final dimensions.
            imageView.setLayoutParams(layoutParams);

            // override decodes at the computed display size rather than the file's full
            // resolution. DiskCacheStrategy.ALL caches both the source and the resized result, and
            // dontAnimate drops Glide's fade-in.
            Glide.with(getContext())
                    .load(imgf)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fallback(R.drawable.ic_topic_image_border)
                    .placeholder(R.drawable.ic_default_image_bg)
                    .error(R.drawable.ic_default_image_bg)
                    .override(size.x, size.y)
                    .dontAnimate()
                    .into(imageView);


        } else {
            // The local-file path is not usable here, so the image is marked unclickable for this
            // branch.
            imageView.setClickable(false);
            // With no thumbnail either, a gray block is shown at full width and one third of the
            // screen height, for example 640 on a 1920-pixel screen. This path requires the layout
            // params from the inflated layout, since it does not check them for null.
            if (noteImage.getLitimg() == null) {
                imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = DensityUtils.getScreenHeight(getContext())/3;
                layoutParams.width = imageMaxWidth;
                imageView.setLayoutParams(layoutParams);
                return;
            }
            // Uses the stored thumbnail dimensions directly, with no EXIF rotation applied.
            Point size = calcDisplaySize(noteImage.getLitWidth(), noteImage.getLitHeight());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (size.x < imageMaxWidth / 3) {
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(size.x, size.y);
                } else {
                    layoutParams.width = size.x;
                    layoutParams.height = size.y;
                }
            } else {
                // Same sizing rules as the local-file branch, applied to the thumbnail's size.
                int displayHeight = (int) ((imageMaxWidth / (float) size.x) * size.y);
                boolean needScale = displayHeight > ImageCompressUtil.getMaxTextureSize();//超出OPenGL支持的最大像素
                if (displayHeight > ImageCompressUtil.getMaxTextureSize()){
                    displayHeight = ImageCompressUtil.getMaxTextureSize();
                }

                if (displayHeight == 0){
                    displayHeight = 1;
                }
                if (needScale) {
                    int newWidth = (int) (displayHeight / (float) size.y * size.x);
                    if (newWidth == 0){
                        newWidth = 1;
                    }
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(newWidth, displayHeight);
                    } else {
                        layoutParams.width = newWidth;
                        layoutParams.height = displayHeight;
                    }
                } else {
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = displayHeight;
                    }
                }
            }
            imageView.setLayoutParams(layoutParams);

            Glide.with(getContext())
                    .load(noteImage.getLitimg())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fallback(R.drawable.ic_topic_image_border)
                    .placeholder(R.drawable.ic_default_image_bg)
                    .error(R.drawable.ic_default_image_bg)
                    .override(size.x, size.y)
                    .dontAnimate()
                    .into(imageView);
        }

    }


    /**
     * inJustDecodeBounds makes the decode fill only outWidth and outHeight, without allocating
     * pixels.
     */
    private Point readImageSize(String localFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(localFilePath, options);
        int orientation = getExifRotation(localFilePath);
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;
        // A 90 or 270 degree EXIF rotation swaps the axes, so a 4000x3000 file stored sideways is
        // sized as 3000x4000.
        if (orientation == 90 || orientation == 270) {
            picWidth = options.outHeight;
            picHeight = options.outWidth;
        }
        return calcDisplaySize(picWidth, picHeight);
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, flipped or transposed tags,
     * a missing file and an IOException all give 0.
     */
    public static int getExifRotation(String imgPath) {
        try {
            File dest = new File(imgPath);
            if (dest.isFile() && dest.exists()) {
                ExifInterface exifReader = new ExifInterface(imgPath);
                int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Example with imageMaxWidth 990: a width of 4000 goes through divideToFit to 500, which is
     * not below 330, so the result is 500 x (500/4000 × 3000) = 500x375. Widths up to 990 are kept
     * unchanged.
     */
    private Point calcDisplaySize(int originW, int originH) {
        Point ret = new Point();

        // scale to fit windows.
        if (originW > imageMaxWidth) {
            ret.x = divideToFit(2, originW, imageMaxWidth);
            // A halving that overshot to below a third of the width is doubled back, capped at
            // imageMaxWidth. For example, 2100 becomes 1050 and then 262, which is doubled to 524.
            if (ret.x < imageMaxWidth/3) {
                ret.x *= 2;
                if (ret.x > imageMaxWidth) {
                    ret.x = imageMaxWidth;
                }
            }
            ret.y = (int) ((ret.x / (float) originW) * originH);
        } else {
            ret.x = originW;
            ret.y = originH;
        }
        // The width is recomputed from the clamped height using the original dimensions in integer
        // arithmetic, so the aspect ratio is kept.
        if (ret.y > ImageCompressUtil.getMaxTextureSize()){
            ret.y = ImageCompressUtil.getMaxTextureSize();
            ret.x = ret.y * originW / originH;
        }
        // A zero height, from a zero or tiny original, is raised to one pixel.
        if (ret.y == 0){
            ret.y = 1;
        }
        return ret;
    }

    //用逐次翻倍的divisor去除value，直到结果小于divider
    private int divideToFit(int divisor, int value, int divider) {
        // Each round divides the already-divided value, so the total divisors run 2, 8, 64 and so
        // on. For example, 4000 becomes 2000 and then 500.
        int newValue = value / divisor;
        if (newValue < divider) {
            return newValue;
        }
        return divideToFit(divisor * 2, newValue, divider);
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;

        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Handles clicks on the whole layout, set in initViews, and reports them as onItemClick.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (contentItemListener != null) {
            contentItemListener.onItemClick(noteImage, position);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * While this is null, every click is ignored and every long click returns false.
     */
    private ContentItemListener contentItemListener;

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

}
