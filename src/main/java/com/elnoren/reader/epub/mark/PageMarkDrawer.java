/*
 * Paints a PageMark with the same branches as MarkRenderer: the selection highlight plus two
 * handles while marking, otherwise a count badge for a positive count or the own-mark underline.
 */
package com.elnoren.reader.epub.mark;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.epub.util.TextSelectionRenderer;

import org.json.JSONException;

public class PageMarkDrawer implements MarkDrawer {
    /**
     * Fetched from the first view's context, then kept for every later call.
     */
    private TextSelectionRenderer markHelper;


    private void ensureMarkHelper(View view) {
        if (markHelper == null) {
            markHelper = TextSelectionRenderer.getInstance(view.getContext());
        }
    }

    @Override
    public void drawMark(View view, Canvas canvas, PageMark mark) {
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
                // JSON errors from badge or underline drawing are logged, not rethrown.
                Log.e("EPUB_READER", Log.getStackTraceString(e));
            }
        }
    }
}
