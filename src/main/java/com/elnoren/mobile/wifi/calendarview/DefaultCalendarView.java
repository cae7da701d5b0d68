/*
 * Renders one calendar day cell in three hooks of BaseCalendarView: a blue circle behind the day,
 * the day number with the lunar text below it, and optional scheme marks (a dot near the bottom
 * and text near the top right). Each hook reads only the flags of the CalendarModel it is given.
 * Text and dot paints come from PaintHelper, which returns one shared instance, so each paint is
 * used before the next helper call. Background circles get their own Paint from createCirclePaint.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

final class DefaultCalendarView extends BaseCalendarView {

    private float signRadius;

    public DefaultCalendarView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Dot radius in pixels is 2.5 times the screen density; for example, density 3 gives 7.5
        // px.
        signRadius = (float) ((density / 2.0) * 5);
    }

    @Override
    protected void drawScheme(Canvas canvas, CalendarModel calendar, int x, int y, int width, int height) {
        CalendarModel.SchemeModel schemeModel = calendar.getSchemeModel();
        // A day without a scheme gets no marks at all.
        if (schemeModel == null) {
            return;
        }
        if (schemeModel.isSignSymbol()) {
            Paint p = PaintHelper.fillPaint(schemeModel.getSignSymbolColor());
            float cx = x + width * (1 / 2f);
            // The dot is centred horizontally at 95% of the cell height, just above the bottom
            // edge.
            float cy = y + height * (19 / 20f);
            canvas.drawCircle(cx, cy, signRadius, p);
        }
        if (schemeModel.isSignText()) {
            Paint p = PaintHelper.fillPaintWithSize(PaintHelper.COLOR_BLUE, 24f);
            p.setFakeBoldText(true);
            // Moves the baseline down by 30% of the line height so the text hangs below the 18%
            // line. With height 100, the baseline sits at y + 18 + offset, at 82% of the width.
            float offset = (p.getFontMetrics().bottom - p.getFontMetrics().top) * 0.3f;
            float cx = x + width * (41 / 50f);
            float cy = y + height * (9 / 50f) + offset;
            canvas.drawText(schemeModel.getSignText(), cx, cy, p);
        }
    }

    @Override
    protected void drawText(Canvas canvas, CalendarModel calendar, int x, int y, int cx, int cy) {
        // Opaque white is kept for every selected day, which sits on the filled blue circle.
        // Unselected days are dark when they are today or in the current month (and not future),
        // and gray otherwise.
        int textColor = PaintHelper.COLOR_NONE;
        if (calendar.isToady()) {
            if (!calendar.isSelect()) {
                textColor = PaintHelper.COLOR_TEXT_DARK;
            }
        } else {
            if (!calendar.isSelect()) {
                if (calendar.isFuture()) {
                    textColor = PaintHelper.COLOR_GRAY;
                } else {
                    if (calendar.isCurMonth()) {
                        textColor = PaintHelper.COLOR_TEXT_DARK;
                    } else {
                        textColor = PaintHelper.COLOR_GRAY;
                    }
                }
            }
        }
        Paint paintText = PaintHelper.fillPaintWithSize(textColor, 35f);
        // The day number's baseline is lifted 8% of its line height above cy, and the lunar text's
        // baseline drops 90% of its own line height below cy, so the two lines stack around the
        // cell centre.
        float tZoom = (paintText.getFontMetrics().bottom - paintText.getFontMetrics().top) * 0.08f;
        canvas.drawText(String.valueOf(calendar.getDay()), cx, cy - tZoom, paintText);

        paintText = PaintHelper.fillPaintWithSize(textColor, 22f);
        // Set after fillPaintWithSize, whose setColor fixes alpha from the colour, so the lunar
        // text is drawn partly transparent.
        paintText.setAlpha(155);
        tZoom = (paintText.getFontMetrics().bottom - paintText.getFontMetrics().top) * 0.9f;
        canvas.drawText(calendar.getLunar(), cx, cy + tZoom, paintText);
    }

    @Override
    protected void drawBackground(Canvas canvas, CalendarModel calendar, int cw, int ch, int cx, int cy) {

        // The radius is 38% of the shorter cell side. Today unselected gets a blue ring, any
        // selected day gets a filled blue disk, and other days get no background.
        if (calendar.isToady()) {
            if (calendar.isSelect()) {
                canvas.drawCircle(cx, cy, 0.38f * Math.min(cw, ch), createCirclePaint(PaintHelper.COLOR_BLUE, true));
            } else {
                canvas.drawCircle(cx, cy, 0.38f * Math.min(cw, ch), createCirclePaint(PaintHelper.COLOR_BLUE, false));
            }
        } else {
            if (calendar.isSelect()) {
                canvas.drawCircle(cx, cy, 0.38f * Math.min(cw, ch), createCirclePaint(PaintHelper.COLOR_BLUE, true));
            }
        }
    }

    /**
     * Allocates a new Paint on each call instead of the shared PaintHelper one. Filled circles use
     * FILL_AND_STROKE; outlines use a 2 px stroke.
     */
    private Paint createCirclePaint(int color, boolean fill) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0f);
        if (fill) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
        }
        return paint;
    }

}
