/*
 * Smooth-scrolls a RecyclerView so that the target item ends with its top aligned to the top of
 * the list, at a fixed speed per pixel.
 */
package com.selnevio.recordereditor.scroll;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class SmoothTopScroller extends LinearSmoothScroller {


    public SmoothTopScroller(Context context) {
        super(context);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }

    /**
     * 固定的每像素滚动耗时，不随屏幕密度变化
     * @param displayMetrics
     * @return
     */
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // At 0.2 ms per pixel, a 1000 px distance is planned as about 200 ms.
        return 0.2f;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;//这一行使得Item顶部对齐
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Ignores snapPreference and always aligns the starts. For example, a view starting at 300
        // in a box starting at 0 gives -300.
        return boxStart - viewStart; //将Item滚动到顶部
    }
}
