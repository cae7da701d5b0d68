/*
 * Draws a TextView's text itself, line by line, so that wrapped lines are stretched to the view's
 * full width while the last line and lines ending in a newline stay left-aligned. onDraw takes the
 * line breaks from the TextView's own Layout and advances a baseline field by a line step built
 * from font metrics and the layout's spacing. It hands each soft-wrapped line to
 * drawJustifiedLine, which draws characters one by one and spreads the leftover width evenly after
 * them. baseline and measuredWidth are fields so the helper sees the values onDraw set.
 * super.onDraw is not called, so TextView's own text drawing does not run.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐绘制文字的TextView
 */
public class CloudTextView extends TextView {

    /**
     * Two ASCII spaces treated as a paragraph indent and drawn as one unit at natural width.
     */
    private static final String TWO_ENGLISH_BLANK = "  ";
    private int measuredWidth ;
    private int baseline;

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String textContent = "";

        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // Width each justified line is stretched to. It is the full measured width, padding
        // included.
        measuredWidth = getMeasuredWidth() ;
        textContent = getText().toString();

        baseline = 0;
        // The first baseline sits one text size below the top, and drawing starts at x 0, with no
        // padding added either way.
        baseline = (int) (baseline + getTextSize());

        //得到当前TextView的布局
        final Layout layout = getLayout();

        if (layout == null) {
            return;
        }
        //Paint.FontMetrics——获取字体的具体尺寸
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line step equals ceil(descent - ascent) times the spacing multiplier plus the extra
        // spacing, truncated to an int. For example, ascent -28.5 and descent 7.5 give 36; with
        // multiplier 1.2 and add 0 the step is 43 (43.2 truncated).
        int textHeight = (int) ((int) Math.ceil(fm.descent - fm.ascent) * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            // Natural width of this line with the current paint. drawJustifiedLine spreads
            // measuredWidth minus this value across the characters.
            float width = StaticLayout.getDesiredWidth(textContent, lineStart, lineEnd, getPaint());
            String line = textContent.substring(lineStart, lineEnd);
            // The final line is never justified, so a short last line is not stretched across the
            // view.
            if (i < layout.getLineCount() - 1) {//判断是否非最后一行
                if (isSoftWrapped(line)) {//不以换行符结尾的行两端对齐
                    drawJustifiedLine(canvas, lineStart, line, width);
                } else {
                    canvas.drawText(line, 0, baseline, paint);
                }
            } else {
                canvas.drawText(line, 0, baseline, paint);
            }
            baseline += textHeight;
        }

    }

    /**
     * Adds gap = (measuredWidth - width) / (characters - 1) after each character. For example, 10
     * characters with natural width 280 in a 300-wide view get about 2.22 extra after each one.
     * width is measured on the line as passed in, before any indent is stripped.
     */
    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float width) {
        boolean needTwoCharWidth = false;

        float x = 0;

        // The indent is drawn first and x moves past its measured width, so the justified
        // characters begin after it.
        if (hasIndent(lineStart, line)) {
            canvas.drawText(TWO_ENGLISH_BLANK, x, baseline, getPaint());
            x += StaticLayout.getDesiredWidth(TWO_ENGLISH_BLANK, getPaint());
            // Strips the two leading spaces, which were drawn above.
            line = line.substring(TWO_ENGLISH_BLANK.length());
        }

        // Counted after the indent is removed, so the two spaces are not among the gaps.
        int columnNumber = line.length() - 1;
        int startIndex = 0;

        // 行首两个全角空格整体绘制
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            needTwoCharWidth = true;
            startIndex = 2;
        }

        String half;
        float halfWidth;
        // The full-width pair is drawn as one string at natural width. The loop then starts at
        // index 2, so no gap is added inside or after the pair.
        if (needTwoCharWidth) {
            half = line.substring(0, 2);
            halfWidth = StaticLayout.getDesiredWidth(half, getPaint());
            canvas.drawText(half, x, baseline, getPaint());
            x += halfWidth;
        }

        float gap = (measuredWidth - width) / (columnNumber);

        for (int i = startIndex; i < line.length(); i++) {
            half = line.charAt(i) + "";
            halfWidth = StaticLayout.getDesiredWidth(half, getPaint());
            canvas.drawText(half, x, baseline, getPaint());
            // Each character advances by its own width plus the shared gap, so glyphs keep their
            // shapes while the spacing grows.
            x += (halfWidth + gap);

        }

    }

    /**
     * True only when the line has more than three characters and starts with two ASCII spaces, so
     * an indent followed by just one character is drawn unindented.
     */
    private boolean hasIndent(int index, String line) {
        if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
            return true;
        }
        return false;
    }

    /**
     * A line counts as soft-wrapped when it does not end in '\n'. A null or empty line returns
     * false and is drawn plainly.
     */
    private boolean isSoftWrapped(String line) {
        if (line == null || line.length() == 0) {
            return false;
        }
        if (line.charAt(line.length() - 1) != '\n') {
            return true;
        }
        return false;
    }
}
