/*
 * Draws a scanner overlay on a camera preview: a dimmed mask around a centred square frame, the
 * frame outline and corner bars, a scan-line bitmap that steps down the frame on each redraw, a
 * hint text, and a torch icon with a prompt. onDraw works out the frame from the canvas size on
 * the first draw, then schedules a redraw of the frame area every 10 ms, which drives the
 * animation. Preview frames passed to onPreviewFrame are sampled no more often than every 300 ms,
 * and the average of a subsampled luma image sets the low-light flag that onDraw reads to decide
 * whether to offer the torch. Tap and scale handlers toggle the torch and change camera zoom
 * through the CameraManager given to setCameraManager, and zoom changes are reported to a
 * SizeListener.
 */
package com.elnoren.scan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.elnoren.scan.DisplayUtils;
import com.elnoren.scan.R;
import com.elnoren.scan.SizeListener;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 功能描述: 扫描界面
 */
@NBSInstrumented
public class FinderView extends View {
    private static final String TAG = "FinderView";

    private static final int FRAME_SIZE_HINT = 160;

    /**
     * Delay in milliseconds between the self-scheduled partial redraws at the end of onDraw.
     */
    private static final long REFRESH_DELAY_MS = 10L;

    /**
     * 角的边长
     */
    private static final int CORNER_LENGTH_DP = 20;

    /**
     * 激光扫描线移动的高度的最小单位
     */
    private static final int SCAN_STEP_DP = 2;

    /**
     * 边界
     */
    private static final int INVALIDATE_MARGIN = 6;

    /**
     * Fill paint in the laser colour, shared by the corner bars and the scan-line bitmap.
     */
    private final Paint cornerPaint;
    private Paint framePaint;
    private final Paint maskPaint;

    private final int maskColor;
    private final int laserColor;

    //闪光灯
    private Bitmap flashOffBitmap;
    private Bitmap flashOnBitmap;
    private Rect flashOnBounds;
    private Rect flashOffBounds;

    /**
     * Starts as an all-zero rect, so on the first draw its top is 0, the step check fails and the
     * line is placed at the frame top.
     */
    private Rect scanLineRect = new Rect();

    //扫描线
    private Bitmap scanLineBitmap;

    //扫描线上下来回移动的高度的单位
    private int scanStep;

    //提示语
    private String tips;
    private Paint textPaint;
    private Rect tipsBounds;

    //识别框
    private Rect frameRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is computed from the canvas size only when none is cached yet, then reused on
        // every later draw, so it is not recomputed if the canvas size changes afterwards.
        Rect protectionRect = frameRect;
        if ((protectionRect == null) || (protectionRect.isEmpty())) { //如果识别框矩形为空
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            protectionRect = computeFramingRect(rect);
            // computeFramingRect returns an empty rect for an empty canvas; nothing is drawn and
            // no redraw is scheduled in that case.
            if (protectionRect.isEmpty()) {
                return;
            }
            this.frameRect = protectionRect;
        }

        //侧边，遮罩
        canvas.drawRect(0.0F, 0.0F, canvas.getWidth(), protectionRect.top, maskPaint);
        // The four mask rects tile the whole canvas except the frame: a full-width band above,
        // left and right bands level with the frame, and a full-width band below, with the +1
        // offsets keeping the bands off the frame edge.
        canvas.drawRect(0.0F, protectionRect.top, protectionRect.left, protectionRect.bottom + 1, maskPaint);
        canvas.drawRect(protectionRect.right + 1, protectionRect.top, canvas.getWidth(), protectionRect.bottom + 1, maskPaint);
        canvas.drawRect(0.0F, protectionRect.bottom + 1, canvas.getWidth(), canvas.getHeight(), maskPaint);

        //边框
        canvas.drawRect(protectionRect, framePaint);

        //划线
        int CORNER_WIDTH = DisplayUtils.dipToPx(getContext(), 3);
        // Each corner is drawn as two filled bars, one horizontal and one vertical, each 3 dp
        // thick and 20 dp long, meeting at the frame corner.
        int CORNER_LENGTH = DisplayUtils.dipToPx(getContext(), CORNER_LENGTH_DP);

        // Top-left corner
        canvas.drawRect(protectionRect.left, protectionRect.top, protectionRect.left + CORNER_LENGTH, protectionRect.top + CORNER_WIDTH, cornerPaint);
        canvas.drawRect(protectionRect.left, protectionRect.top, protectionRect.left + CORNER_WIDTH, protectionRect.top + CORNER_LENGTH, cornerPaint);

        // Top-right corner
        canvas.drawRect(protectionRect.right - CORNER_LENGTH, protectionRect.top, protectionRect.right, protectionRect.top + CORNER_WIDTH, cornerPaint);
        canvas.drawRect(protectionRect.right - CORNER_WIDTH, protectionRect.top, protectionRect.right, protectionRect.top + CORNER_LENGTH, cornerPaint);

        // Bottom-left corner
        canvas.drawRect(protectionRect.left, protectionRect.bottom - CORNER_WIDTH, protectionRect.left + CORNER_LENGTH, protectionRect.bottom, cornerPaint);
        canvas.drawRect(protectionRect.left, protectionRect.bottom - CORNER_LENGTH, protectionRect.left + CORNER_WIDTH, protectionRect.bottom, cornerPaint);

        // Bottom-right corner
        canvas.drawRect(protectionRect.right - CORNER_LENGTH, protectionRect.bottom - CORNER_WIDTH, protectionRect.right, protectionRect.bottom, cornerPaint);
        canvas.drawRect(protectionRect.right - CORNER_WIDTH, protectionRect.bottom - CORNER_LENGTH, protectionRect.right, protectionRect.bottom, cornerPaint);

        if (scanLineBitmap != null && !scanLineBitmap.isRecycled()) {
            scanLineRect.left = protectionRect.left;
            scanLineRect.right = protectionRect.right;
            // The line moves down by scanStep on each draw while its bitmap still fits above the
            // frame bottom; once it passes that point, or before its first placement, it jumps
            // back to the frame top.
            if (scanLineRect.top > 0 && scanLineRect.top + scanLineBitmap.getHeight() <= protectionRect.bottom) {
                scanLineRect.top += scanStep;
                scanLineRect.bottom += scanStep;
            } else {
                scanLineRect.top = protectionRect.top;
                scanLineRect.bottom = protectionRect.top + scanLineBitmap.getHeight();
            }
            // The bitmap is stretched to the frame width, and its height stays at the bitmap's own
            // height.
            canvas.drawBitmap(scanLineBitmap, null, scanLineRect, cornerPaint);
        }
        if (cameraManager != null) {
            if (cameraManager.isTorchOn()) {
                //如果开启了闪光灯，就显示关闭提示
                if (turnOffTextPos == null) {
                    turnOffTextPos = new Rect();
                    // The text and icon positions below are computed once, on the first draw in
                    // each torch state, and then reused, so they follow the frame as it was at
                    // that moment.
                    turnOffTextPos.left = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 - turnOffTextBounds.width() / 2;
                    turnOffTextPos.right = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 + turnOffTextBounds.width() / 2;

                    int margin = DisplayUtils.dipToPx(getContext(), 4);
                    // The prompt is placed 4 dp above the frame bottom, and that top value is
                    // passed to drawText as the y position.
                    turnOffTextPos.top = protectionRect.bottom - turnOffTextBounds.height() - margin;
                    turnOffTextPos.bottom = turnOffTextPos.top + turnOffTextBounds.height();
                }

                canvas.drawText(turnOffText, turnOffTextPos.left, turnOffTextPos.top, textPaint);
                if (flashOnBounds == null) {
                    flashOnBounds = new Rect();
                    flashOnBounds.left = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 - flashOnBitmap.getWidth() / 2;
                    flashOnBounds.right = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 + flashOnBitmap.getWidth() / 2;

                    int margin = DisplayUtils.dipToPx(getContext(), 20);

                    // The torch icon sits 20 dp above the prompt and is centred on the frame;
                    // handleFlashTap uses these same bounds as its tap target.
                    flashOnBounds.top = turnOffTextPos.top - flashOnBitmap.getHeight() - margin;
                    flashOnBounds.bottom = flashOnBounds.top + flashOnBitmap.getHeight();
                }
                canvas.drawBitmap(flashOnBitmap, null, flashOnBounds, maskPaint);
            } else if (isLowLight()) {
                //如果没有开启闪光灯且光线较暗，就显示打开提示
                if (turnOnTextPos == null) {
                    turnOnTextPos = new Rect();
                    turnOnTextPos.left = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 - turnOnTextBounds.width() / 2;
                    turnOnTextPos.right = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 + turnOnTextBounds.width() / 2;

                    int margin = DisplayUtils.dipToPx(getContext(), 4);
                    turnOnTextPos.top = protectionRect.bottom - turnOnTextBounds.height() - margin;
                    turnOnTextPos.bottom = turnOnTextPos.top + turnOnTextBounds.height();
                }

                canvas.drawText(turnOnText, turnOnTextPos.left, turnOnTextPos.top, textPaint);
                if (flashOffBounds == null) {
                    flashOffBounds = new Rect();
                    flashOffBounds.left = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 - flashOffBitmap.getWidth() / 2;
                    flashOffBounds.right = protectionRect.left + (protectionRect.right - protectionRect.left) / 2 + flashOffBitmap.getWidth() / 2;

                    int margin = DisplayUtils.dipToPx(getContext(), 20);

                    flashOffBounds.top = turnOnTextPos.top - flashOffBitmap.getHeight() - margin;
                    flashOffBounds.bottom = flashOffBounds.top + flashOffBitmap.getHeight();

                }
                canvas.drawBitmap(flashOffBitmap, null, flashOffBounds, maskPaint);
            }
        }

        if (tips != null) {
            // The hint is centred on the canvas width, 40 dp below the frame.
            canvas.drawText(tips, (canvas.getWidth() - tipsBounds.width()) / 2, protectionRect.bottom + DisplayUtils.dipToPx(getContext(), 40), textPaint);
        }
        // Only the frame area plus a 6-pixel margin is invalidated, which keeps the scan line and
        // torch hint animating; the hint text lies below this region and is repainted only on
        // wider invalidations.
        postInvalidateDelayed(REFRESH_DELAY_MS, protectionRect.left - INVALIDATE_MARGIN, protectionRect.top - INVALIDATE_MARGIN, protectionRect.right + INVALIDATE_MARGIN, protectionRect.bottom + INVALIDATE_MARGIN);
    }

    private CameraManager cameraManager;

    public FinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Colours, paints and bitmaps are set up once here, and all three strings are measured
        // with the same textPaint used to draw them, so their bounds match what is drawn.
        Resources resources = getResources();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = resources.getColor(R.color.cscan_viewfinder_mask);
        maskPaint.setColor(maskColor);

        laserColor = resources.getColor(R.color.cscan_viewfinder_laser);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(laserColor);
        // The frame outline is stroked, while the corner bars use a filled paint of the same
        // colour.
        framePaint.setStyle(Paint.Style.STROKE);

        cornerPaint = new Paint();
        cornerPaint.setColor(laserColor);
        cornerPaint.setStyle(Paint.Style.FILL);

        scanLineBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cscan_scan_line);
        scanStep = DisplayUtils.dipToPx(getContext(), SCAN_STEP_DP);
        tips = getContext().getString(R.string.cscan_scan_tips);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 12.0F));
        textPaint.setTypeface(Typeface.create("System", Typeface.BOLD));

        tipsBounds = new Rect();
        textPaint.getTextBounds(tips, 0, tips.length(), tipsBounds);

        turnOnText = getContext().getString(R.string.cscan_turn_on_flash_light);
        turnOffText = getContext().getString(R.string.cscan_turn_off_flash_light);

        turnOnTextBounds = new Rect();
        textPaint.getTextBounds(turnOnText, 0, turnOnText.length(), turnOnTextBounds);

        turnOffTextBounds = new Rect();
        textPaint.getTextBounds(turnOffText, 0, turnOffText.length(), turnOffTextBounds);

        flashOffBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cscan_flashlight_off);
        flashOnBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cscan_flashlight_on);
    }

    /**
     * Builds a square three quarters of the smaller side, centred horizontally and raised by one
     * sixteenth of the height. Example for 1080x1920: width = 1080/4*3 = 810, horizontal padding =
     * (1080-810)/2 = 135, vertical padding = (1920-810)/2 - 1920/16 = 555 - 120 = 435, giving
     * (135, 435, 945, 1245). An empty input gives an empty rect.
     */
    public Rect computeFramingRect(Rect availableRect) {
        Rect result = new Rect();
        if (!availableRect.isEmpty()) {
            int width = Math.min(availableRect.width(), availableRect.height()) / 4 * 3;
            int horizontalPadding = (availableRect.width() - width) / 2;
            int verticalPadding = (availableRect.height() - width) / 2 - availableRect.height() / 16;
            result.left = horizontalPadding;
            result.top = verticalPadding;
            result.right = (horizontalPadding + width);
            result.bottom = (width + verticalPadding);
        }

        return result;
    }


    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Time of the last brightness sample; 0 means no frame has been seen yet.
     */
    private long lastSampleTime;
    private boolean lowLight;

    /**
     * The first call only starts the timer, so the first brightness check happens on a frame more
     * than 300 ms later. Any failure is printed and swallowed, so a bad frame never breaks the
     * preview callback.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        try {
            if (lastSampleTime == 0L) {
                lastSampleTime = System.currentTimeMillis();
            }
            //每隔300毫秒检测一下亮度
            updateLowLightState(data, width, height);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void updateLowLightState(byte[] data, int width, int height) {
        if (lastSampleTime == 0L) {
            lastSampleTime = System.currentTimeMillis();
        }
        // Throttles detection: frames that arrive within 300 ms of the last sample leave the
        // low-light flag unchanged.
        if (System.currentTimeMillis() - lastSampleTime > 300L) {
            lastSampleTime = System.currentTimeMillis();
            setLowLightLevel(detectLowLight(data, width, height));
        }
    }

    /**
     * @return 是否是暗黑的临界点
     */
    private boolean detectLowLight(byte[] data, int width, int height) {
        try {

            // Samples every other pixel in each direction, so a 1280x720 frame yields 640*360 =
            // 230400 values; the buffer is reused while that count stays the same.
            int size = (width / 2) * (height / 2);
            if (pixelBuffer == null || pixelBuffer.length != size) {
                pixelBuffer = new int[size];
            }

            decodeYuvToArgb(data, width, pixelBuffer, width / 2, height / 2);
            int averageColor = averageColor(pixelBuffer);
            // Both values are negative as ints, so v = 1 - (packed grey)/0x1000000. With grey
            // level g packed as g*0x10101, v >= 0.9 holds for g up to 25 (25*0x10101 = 1644825,
            // below 1677721), so an average luma of 25 or less counts as low light.
            float v = averageColor / (float) 0xFF000000;
            if (averageColor == 0xFF000000 || v >= 0.9F && v <= 1.0F) {
                return true;
            }
        } catch (Throwable throwable) {
            // An empty frame makes averageColor divide by zero; that exception is caught here and
            // the result is false.
            throwable.printStackTrace();
        }
        return false;
    }

    public void setLowLightLevel(boolean level) {
        this.lowLight = level;
    }

    public boolean isLowLight() {
        return this.lowLight;
    }

    // 取每隔一行、每隔一列的亮度值，转换为灰度的ARGB像素
    public void decodeYuvToArgb(byte[] data, int width, int[] out, int outWidth, int outHeight) {
        int y = 0;
        for (int j = 0; j < outHeight; j++) {
            int yp = j * outWidth;
            for (int i = 0; i < outWidth; i++) {
                int y1 = data[y + i * 2] & 0xff;
                out[yp + i] = 0xff000000 | (y1 * 0x10101);
            }
            // Advances two source rows at a time, skipping the odd rows.
            y += width * 2;
        }
    }

    private int[] pixelBuffer;

    //计算出yuv数据表示的像素值的平均rgb  颜色值
    private int averageColor(int[] pixelBuffer) {
        // The channel sums are ints; at most 255 per sample, they stay below 2^31 for up to about
        // 8.4 million samples.
        int ammount = pixelBuffer.length;
        int red = 0;
        int green = 0;
        int blue = 0;
        for (int i = 0; i < pixelBuffer.length; i++) {
            int c = pixelBuffer[i];
            red += Color.red(c);
            green += Color.green(c);
            blue += Color.blue(c);
        }
        // Each channel is averaged with integer division, so fractions are dropped; for grey input
        // the three averages are equal.
        return Color.rgb(red / ammount, green / ammount, blue / ammount);
    }

    /**
     * 如果点击了闪光灯区域，就切换闪光灯状态
     */
    public boolean handleFlashTap(MotionEvent e) {
        // The tap target is the icon's bounds grown by 30 dp on every side, with left and top
        // clamped to 0. When both icon bounds have been computed, the turn-on icon's bounds are
        // used.
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (flashOffBounds != null || flashOnBounds != null) {
            int addSize = DisplayUtils.dipToPx(getContext(), 30);
            Rect iconBounds = flashOffBounds != null ? flashOffBounds : flashOnBounds;
            Rect rect = new Rect(iconBounds.left - addSize, iconBounds.top - addSize, iconBounds.right + addSize, iconBounds.bottom + addSize);
            if (rect.left < 0) {
                rect.left = 0;
            }
            if (rect.top < 0) {
                rect.top = 0;
            }
            if (rect.contains(x, y)) {
                // The torch is toggled only while a torch hint is showing, that is, in low light
                // or with the torch already on; other taps fall through and return false.
                if (lowLight || cameraManager.isTorchOn()) {
                    if (cameraManager != null) {
                        cameraManager.setTorch(!cameraManager.isTorchOn());
                        return true;//消耗掉该事件
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any event passed here toggles the zoom and is reported as handled.
     */
    public boolean toggleZoomOnTouch(MotionEvent ev) {
        toggleZoom();
        return true;
    }

    /**
     * Moves the gesture's scale factor 0.01 further away from 1 to make small pinches count: 0.98
     * becomes 0.97, 1.02 becomes 1.03, and exactly 1 is left unchanged.
     */
    public boolean handleScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        if (scale < 1.0f) {
            double a = (double) scale;
            scale = (float) (a - 0.01);

        } else if (scale > 1.0F) {
            double a = (double) scale;

            scale = (float) (a + 0.01);
        }

        zoomByFactor(scale);
        return true;
    }

    /**
     * Switches between one fifth and four fifths of the camera's maximum zoom. Example with max
     * 99: minZoom = 19, maxZoom = 19*4 = 76; a current zoom of 76 or more drops to 19, anything
     * lower jumps to 76. It does nothing when no camera is open or zoom is unsupported.
     */
    public void toggleZoom() {
        try {
            OpenCamera openCamera = null;
            if (cameraManager != null) {
                openCamera = cameraManager.getOpenCamera();
            }
            if (openCamera == null || openCamera.getCamera() == null) {
                return;
            }
            Camera.Parameters params = openCamera.getCamera().getParameters();
            if (params == null || !params.isZoomSupported()) {
                return;
            }
            int max = params.getMaxZoom();
            int currentZoom = params.getZoom();
            int minZoom = max / 5;
            int maxZoom = max / 5 * 4;
            if (currentZoom >= maxZoom) {
                setZoom(minZoom);
            } else {
                setZoom(maxZoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更改二维码镜头放大缩小
    public void zoomByFactor(float zoomFactor) {
        try {
            OpenCamera openCamera = null;
            if (cameraManager != null) {
                openCamera = cameraManager.getOpenCamera();
            }
            if (openCamera == null || openCamera.getCamera() == null) {
                return;
            }
            Camera.Parameters p = openCamera.getCamera().getParameters();
            if (p == null || !p.isZoomSupported()) {
                return;
            }
            int max = p.getMaxZoom();
            int currentZoom = p.getZoom();
            // The zoom step is proportional to the full zoom range. Example with max 99 and
            // current 30: factor 1.03 gives 30 + 2.97 = 32.97, truncated to 32; factor 0.97 gives
            // 27.03, truncated to 27. The result is then clamped to 0..max.
            int newZoom = (int) (currentZoom + max * (zoomFactor - 1));
            if (newZoom < 0) {
                newZoom = 0;
            } else if (newZoom > max) {
                newZoom = max;
            }
            setZoom(newZoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through applyZoom with isReset false, so the zoom listener is notified.
     */
    public void setZoom(int zoom) {
        applyZoom(zoom, false);
    }

    /**
     * Caps zoom at the camera's maximum but does not raise negative values; callers in this class
     * clamp first. Any failure while reading or applying parameters is printed and swallowed.
     */
    public void applyZoom(int zoom, boolean isReset) {
        try {
            OpenCamera openCamera = null;
            if (cameraManager != null) {
                openCamera = cameraManager.getOpenCamera();
            }
            if (openCamera == null) {
                return;
            }
            Camera.Parameters p = openCamera.getCamera().getParameters();
            if (p != null) {
                int max = p.getMaxZoom();
                if (zoom > max) {
                    zoom = max;
                }
                p.setZoom(zoom);
                openCamera.getCamera().setParameters(p);
                // Resets apply the zoom without notifying, so the listener only hears about
                // user-driven changes.
                if (!isReset && zoomListener != null) {
                    zoomListener.onChanged(zoom, max);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Receives the new zoom value and the camera's maximum after each non-reset zoom change.
     */
    private SizeListener zoomListener;

    public SizeListener getOnZoomChangedListener() {
        return zoomListener;
    }

    public void setOnZoomChangedListener(SizeListener zoomChangedListener) {
        this.zoomListener = zoomChangedListener;
    }

    //绘制字符串变量
    /**
     * 打开闪光灯的Text
     */
    private String turnOnText;
    /**
     * Measured in the constructor and used to centre the turn-on prompt; the matching position
     * below is computed lazily in onDraw.
     */
    private Rect turnOnTextBounds;
    private Rect turnOnTextPos;

    /**
     * 关闭闪光灯的Text
     */
    private String turnOffText;
    /**
     * Measured in the constructor and used to centre the turn-off prompt; the matching position
     * below is computed lazily in onDraw.
     */
    private Rect turnOffTextBounds;
    private Rect turnOffTextPos;
}
