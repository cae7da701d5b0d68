/*
 * Paints a PageMark in one of three ways. While a selection is in progress, it draws the highlight
 * and both end handles. Otherwise it draws a count badge when the count is positive, or the user's
 * own underline when it is not. The actual drawing is delegated to a TextSelectionRenderer fetched
 * from the view's context.
 */
package com.elnoren.reader.epub.mark;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.epub.util.TextSelectionRenderer;

import org.json.JSONException;

/**
 * 划线绘制类
 */
public class MarkRenderer implements MarkDrawer {

    /**
     * Null until the first drawMark call, then reused for every later view.
     */
    private TextSelectionRenderer markHelper;

    public MarkRenderer() {
    }

    @Override
    public void drawMark(View view, Canvas canvas, PageMark mark) {
        // Must run before any branch below, since every path dereferences markHelper.
        ensureMarkHelper(view);
        if (mark.isMarking()) {
            markHelper.drawSelectionHighlight(view, canvas, mark);
            //绘制起、终点两个位置的触摸手柄
            markHelper.drawStartHandle(canvas);
            markHelper.drawEndHandle(canvas);
        } else {
            try {
                if (mark.getCount() > 0) {
                    markHelper.drawMarkCountBadge(view, canvas, mark);
                } else {
                    markHelper.drawOwnMarkUnderline(view, canvas, mark);
                }
            } catch (JSONException e) {
                // A JSONException from the badge or underline call is logged rather than thrown,
                // and anything drawn before the failure stays on the canvas.
                Log.e("EPUB_READER", Log.getStackTraceString(e));
            }
        }
    }

    private void ensureMarkHelper(View view) {
        if (markHelper == null) {
            markHelper = TextSelectionRenderer.getInstance(view.getContext());
        }
    }
}
