/*
 * Draws a circular progress pie over a video cover image. Progress comes from one of two sources:
 * an upload item, using upload status against file size, or a manual progress and duration pair.
 * Each setter clears the other source. While attached to a window, the view is registered with
 * VideoUploadManager, and it redraws when an upload event refers to the same item object it holds.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.gartetor.util.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class AutoVideoCoverView extends ImageView implements VideoUploadManager.UploadListener {
    private long progress;
    private long duration;
    private VideoUploadManager.VideoItem2 videoInfo;

    private Paint strokePaint;
    private Paint progressPaint;
    private Paint remainPaint;

    public AutoVideoCoverView(Context context) {
        this(context, null);
    }

    public AutoVideoCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints(){
        // Keeps onDraw from being skipped, since the overlay is drawn there.
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(0xbfffffff);
        progressPaint.setAntiAlias(true);

        remainPaint = new Paint();
        remainPaint.setColor(0x23000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long p;
        if(videoInfo != null){
            // A negative upload status, or one equal to the file size, draws no overlay, so only
            // the cover image shows.
            if(videoInfo.getUploadStatus() < 0 || videoInfo.getUploadStatus() == videoInfo.getFileSize()) return;
            // Multiplying before dividing keeps the precision in long arithmetic. Example: status
            // 512 and size 2048 give 512*360/2048 = 90 degrees.
            p = videoInfo.getUploadStatus() * 360 / videoInfo.getFileSize();
        }else if(duration > 0){
            // Example: progress 30 and duration 120 give 90 degrees. A duration of 0 or less falls
            // through to the return, with no overlay.
            p = progress * 360 / duration;
        }else{
            return;
        }
        int angle = (int) p;

        // An 18dp outline ring surrounds a 16dp pie, both centred in the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dp2px(getContext(), 18), strokePaint);
        int radius = DensityUtils.dp2px(getContext(), 16);
        RectF rect = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                getWidth() / 2 + radius, getHeight() / 2 + radius);
        // Canvas angles start at 3 o'clock and run clockwise, so 270 is 12 o'clock. For 90
        // degrees, progress covers 270 to 360 and the translucent remainder sweeps the other 270
        // degrees.
        if(angle > 0) {
            canvas.drawArc(rect, 270, angle, true, progressPaint);
        }
        canvas.drawArc(rect, 270 + angle, 360 - angle, true, remainPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered here and removed on detach, so events reach only views that
        // are currently attached.
        VideoUploadManager.getInstance(getContext()).addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoUploadManager.getInstance(getContext()).removeListener(this);
    }

    public VideoUploadManager.VideoItem2 getVideoInfo() {
        return videoInfo;
    }

    /**
     * Clearing videoInfo makes onDraw use the manual progress and duration values.
     */
    public void setProgress(long progress, long duration) {
        videoInfo = null;
        this.progress = progress;
        this.duration = duration;
        invalidate();
    }

    /**
     * Resets the manual values so that only the upload item drives the pie. A null item, or one
     * without a frame, leaves the current image in place.
     */
    public void setVideoInfo(VideoUploadManager.VideoItem2 videoInfo) {
        this.videoInfo = videoInfo;
        this.progress = 0;
        this.duration = 0;
        if(videoInfo != null) {
            if (videoInfo.getFrame() != null)
                setImageBitmap(videoInfo.getFrame());
        }
        invalidate();
    }

    @Override
    public void onUploadSuccess(VideoUploadManager.VideoItem2 videoitem, Attachment att) {
        // Compared by reference, so events for other upload items are ignored.
        if(videoitem == videoInfo) invalidate();
    }

    @Override
    public void onUploadProgress(VideoUploadManager.VideoItem2 videoitem) {
        if(videoitem == videoInfo) invalidate();
    }

    @Override
    public void onUploadRemoved(VideoUploadManager.VideoItem2 videoitem) {
        if(videoitem == videoInfo) invalidate();
    }

    @Override
    public void onUploadFailed(VideoUploadManager.VideoItem2 videoitem, String msg) {
        if(videoitem == videoInfo) invalidate();
    }
}
