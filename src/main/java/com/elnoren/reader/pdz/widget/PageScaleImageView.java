/*
 * Zoomable page view that shows either a white placeholder while a page loads or the page bitmap
 * itself. The view tag records what is shown: tagPrefix plus E plus page number for a placeholder,
 * and tagPrefix plus page number for a bitmap. This lets showPage skip rebuilding a placeholder
 * that is already there. setRotateOrientation must run first, because it sets the prefix and zoom
 * bounds that loadBitmap and computeDisplayScale read.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.elnoren.reader.pdz.bean.BookInfo;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

/**
 * 自定义ImageView
 */
public class PageScaleImageView extends BookSubsamplingScaleImageView {

    private int orientation = 1;
    private String tagPrefix;
    private float minScale, maxScale, baseScale = 1.0f;

    public PageScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(true);
    }

    public PageScaleImageView(Context context) {
        this(context, null);
    }

    public void setRotateOrientation(int orientation) {
        tagPrefix = orientation == 1 ? "P" : "L";

        this.orientation = orientation;
        minScale = 1f;
        maxScale = 2f;
        // In orientation 0 the base scale is usable height over width, for example (1920 − 120) /
        // 1080 ≈ 1.67; any other value gives 1. The prefix is P only for 1.
        if (this.orientation == 0) {
            baseScale = 1.0f * (BookInfo.getInstance().getHeightPx() - BookInfo.getInstance().getLogicalWidth()) / BookInfo.getInstance().getWidthPx();
        } else {
            baseScale = 1.0f;
        }

        setMinScale(minScale);
        setMaxScale(maxScale);
    }

    public void showPage(float scale, int pageNo){
        setZoomEnabled(false);

        String originKey = (String) getTag();
        // If the same placeholder is already shown, only the scale is reapplied, centered at (0,
        // 0).
        if(buildEdgeTag(pageNo).equals(originKey)){
            setScaleAndCenter(scale,new PointF(0,0));
        }else {
            ColorDrawable drawable = new ColorDrawable(Color.parseColor("#FFFFFF"));

            int showWidth = BookInfo.getInstance().getWidth();
            int showHeight = BookInfo.getInstance().getHeight();
            Bitmap bmp = Bitmap.createBitmap(showWidth, showHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, showWidth, showHeight);
            drawable.draw(canvas);

            setImage(ImageSource.bitmap(bmp),new ImageViewState(scale, new PointF(0, 0), 0));
            setTag(buildEdgeTag(pageNo));
        }
    }

    public void setBitmapWithState(Bitmap bmp, float scale,int pageNo){
        setZoomEnabled(true);

        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        setImage(ImageSource.bitmap(bmp),new ImageViewState(scale, new PointF(0, 0), 0));
        setTag(buildTag(pageNo));
    }

    /**
     * 加载页面
     */
    public void loadBitmap(Bitmap bmp, int pageNo) {
        setZoomEnabled(true);

        if (bmp != null && !bmp.isRecycled()) {
            // Bitmap width relative to the screen. A 2160 px bitmap on a 1080 px screen gives 2,
            // so a BookInfo scale of 1 yields an initial scale of 0.5 and the page fits the width.
            float drawBmpScale = 1.0f * bmp.getWidth() / BookInfo.getInstance().getWidthPx();
            float initScale = BookInfo.getInstance().getScale() / drawBmpScale;

            float showWidth = orientation == 1 ? BookInfo.getInstance().getWidthPx()
                    : BookInfo.getInstance().getHeightPx() - BookInfo.getInstance().getLogicalWidth();

            // 缩放系数
            float minScale = this.minScale * showWidth / bmp.getWidth();
            float maxScale = this.maxScale * showWidth / bmp.getWidth();
            setMinScale(minScale);
            setMaxScale(maxScale);

            // 偏移量
            PointF center = new PointF();
            PointF point = getCenter();
            if (point != null) {
                // The old center is in the previous image's coordinates and is multiplied by
                // getScale()/initScale to keep the same spot. For example, (540, 800) at scale 1
                // becomes (1080, 1600) at 0.5.
                center.x = point.x / initScale * getScale();
                center.y = point.y / initScale * getScale();
            }

            setImage(ImageSource.bitmap(bmp),null,new ImageViewState(initScale, center, 0));
        }

        // Tagged even when the bitmap is null or recycled, unlike setBitmapWithState, which
        // returns before tagging.
        setTag(buildTag(pageNo));
    }

    public float computeDisplayScale(float scale) {
        // In portrait with the view's max scale at 1.0 (as above), a scale of 0.5 gives 1 × 2 ×
        // 0.5 / 1.0 = 1.0.
        return baseScale * maxScale * scale / getMaxScale();
    }

    public PointF toScaledPoint(PointF point) {
        if (point == null) {
            return null;
        }

        PointF scaledPoint = new PointF();
        float yScale = getScale();
        float xScale = BookInfo.getInstance().getScale();
        scaledPoint.x = point.x / xScale * yScale;
        scaledPoint.y = point.y / xScale * yScale;
        return scaledPoint;
    }

    private String buildTag(int pageNo){
        return tagPrefix  +  pageNo;
    }

    private String buildEdgeTag(int pageNo){
        return tagPrefix + "E" + pageNo;
    }
}
