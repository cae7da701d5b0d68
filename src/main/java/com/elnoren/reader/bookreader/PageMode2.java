package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Draws the legacy reader's current page into its view and turns pages by touch: a swipe or a tap
 * on the left or right third of the view goes to the previous or next page of the PageManager.
 */
public class PageMode2 implements PageManager.OnPageChangedListener {

    /** Draws on the page bitmap itself, so what is drawn stays with the page. */
    public interface PageCallbacks {
        void drawSelectLine(Paint paint, Path path);
    }

    /** The page on screen. */
    public static class Page {
        public int pageIndex;
        public Bitmap bitmap;
        public PageCallbacks callbacks = new PageCallbacks() {
            @Override
            public void drawSelectLine(Paint paint, Path path) {
                if (bitmap != null && bitmap.isMutable()) {
                    new Canvas(bitmap).drawPath(path, paint);
                }
            }
        };
    }

    public Page currentPage = new Page();

    private View view;
    private PageManager pageManager;
    private int viewWidth;
    private int viewHeight;
    private float downX;
    private float downY;

    public void attachView(View view) {
        this.view = view;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        if (pageManager != null) {
            pageManager.setPageSize(width, height);
        }
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
        if (pageManager != null) {
            pageManager.setOnPageChangedListener(this);
            pageManager.setPageSize(viewWidth, viewHeight);
        }
    }

    @Override
    public void onPageChanged(int pageIndex, Bitmap page) {
        currentPage.pageIndex = pageIndex;
        currentPage.bitmap = page;
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Pages turn at once, so there is no scroll to go on with. */
    public void computeScroll() {
    }

    public void draw(Canvas canvas) {
        if (currentPage.bitmap != null && !currentPage.bitmap.isRecycled()) {
            canvas.drawBitmap(currentPage.bitmap, 0, 0, null);
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (pageManager == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                int slop = view != null ? ViewConfiguration.get(view.getContext()).getScaledTouchSlop() : 8;
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    return dx < 0 ? pageManager.nextPage() : pageManager.previousPage();
                }
                if (downX > viewWidth * 2 / 3f) {
                    return pageManager.nextPage();
                }
                if (downX < viewWidth / 3f) {
                    return pageManager.previousPage();
                }
                return false;
            default:
                return true;
        }
    }
}
