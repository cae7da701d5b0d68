/*
 * Draws a page's header and footer text onto a Canvas. The plain variants take the page size from
 * the canvas and delegate to the At variants, which accept an explicit size. Each draw builds its
 * own Paint, picks a night or normal color resource, and does nothing when the text is empty.
 * drawFooterAt also returns a rectangle around the drawn footer. Two small helpers draw a rect or
 * a path only when their arguments are present.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.util.StringUtil;
import com.gartetor.R;

public class PageTextDrawer {

    /**
     * Margins and text sizes are in dp and are converted with DisplayUtil.dp2px at draw time.
     */
    private static int topMargin = 20;
    private static int bottomMargin = 0;
    private static int headerTextSize = 12;
    private static int footerTextSize = 12;
    private static int mutedColor = Color.rgb(111, 110, 106);
    private static int blackColor = Color.BLACK;
    private static int grayColor = Color.rgb(87, 87, 87);
    private static int darkGrayColor = Color.rgb(87, 87, 87);

    public static void drawHeaderAndFooter(Context ctx, Canvas canvas, final String header, final String footer, boolean nightMode) {
        drawHeaderAndFooterAt(ctx, canvas, canvas.getWidth(), canvas.getHeight(), header, footer, nightMode);
    }

    public static void drawHeaderAndFooterAt(Context ctx, Canvas canvas, final int pageWidth, final int pageHeight, final String header, final String footer, boolean nightMode) {

        drawHeaderAt(ctx, canvas, pageWidth, header, nightMode);
        drawFooterAt(ctx, canvas, pageWidth, pageHeight, footer, nightMode);

    }

    public static void drawHeader(Context ctx, Canvas canvas, final String header, boolean nightMode) {
        drawHeaderAt(ctx, canvas, canvas.getWidth(), header, nightMode);
    }

    public static void drawHeaderAt(Context ctx, Canvas canvas, final int pageWidth, final String header, boolean nightMode) {
        if (StringUtil.isEmpty(header))
            return;

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(DisplayUtil.dp2px(ctx, (float) headerTextSize));

        if (nightMode) {
            textPaint.setColor(ctx.getResources().getColor(R.color.color_666666));
        } else {
            textPaint.setColor(ctx.getResources().getColor(R.color.epub_header_footer_normal_color));
        }

        textPaint.setTypeface(Typeface.DEFAULT);

        int textHeight = getTextHeight(textPaint);

        // The header is left-aligned at a fixed x of 52 pixels. Its baseline is dp2px(20) plus
        // half the text height: 60 px of margin and a 39 px text height give 60 + 19 = 79.
        canvas.drawText(header, 52,
                DisplayUtil.dp2px(ctx, (float) topMargin) + textHeight / 2, textPaint);
    }

    /**
     * Returns null when footer is empty, otherwise the footer's bounding rectangle.
     */
    public static RectF drawFooter(Context ctx, Canvas canvas, final String footer, boolean nightMode) {
        return drawFooterAt(ctx, canvas, canvas.getWidth(), canvas.getHeight(), footer, nightMode);
    }

    public static RectF drawFooterAt(Context ctx, Canvas canvas, final int pageWidth, final int pageHeight, final String footer, boolean nightMode) {
        if (StringUtil.isEmpty(footer))
            return null;

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtil.dp2px(ctx, (float) footerTextSize));

        if (nightMode) {
            textPaint.setColor(ctx.getResources().getColor(R.color.color_666666));
        } else {
            textPaint.setColor(ctx.getResources().getColor(R.color.epub_header_footer_normal_color));
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT);

        int textHeight = getTextHeight(textPaint);
        // The baseline sits half a text height above the page bottom less bottomMargin: with
        // bottomMargin 0, height 1920 and a 39 px text height, it is 1920 - 0 - 19 = 1901.
        int baseline = pageHeight - DisplayUtil.dp2px(ctx, (float) bottomMargin) - textHeight / 2;

        canvas.drawText(footer, pageWidth / 2,
                baseline, textPaint);

        // clickable area around the footer text
        final int margin = DisplayUtil.dp2px(ctx, 2.0F);
        float footerTextWidth = textPaint.measureText(footer);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Spans the measured text width centred on pageWidth / 2, from ascent above to descent
        // below the baseline, plus 2dp on every side. Width 1080, text 200 and margin 6 give left
        // 434 and right 646.
        return new RectF((pageWidth - footerTextWidth) / 2 - margin,
                baseline + fm.ascent - margin,
                (pageWidth + footerTextWidth) / 2 + margin,
                baseline + fm.descent + margin);
    }

    public static void drawRectIfValid(Paint paint, RectF rect, Canvas canvas) {
        if (paint == null || rect == null)
            return;

        canvas.drawRect(rect, paint);
    }

    public static void drawPathIfValid(Paint paint, Path path, Canvas canvas) {
        if (path == null || paint == null || canvas == null)
            return;

        canvas.drawPath(path, paint);
    }

    /**
     * Descent minus ascent, where ascent is negative, plus 1 pixel: ascent -30 and descent 8 give
     * 39.
     */
    private static int getTextHeight(Paint paint) {
        int textHeight = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
        textHeight += 1;
        return textHeight;
    }
}
