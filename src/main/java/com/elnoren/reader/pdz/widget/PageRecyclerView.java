/*
 * RecyclerView for book pages that switches between horizontal one-page-at-a-time paging and a
 * vertical list. It stops intercepting touches while the note config is enabled, so child views
 * receive them.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.reader.pdz.note.NoteConfig;

public class PageRecyclerView extends RecyclerView {

    private SnapHelper snapHelper;
    private NoteConfig scrollConfig;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setConfig(NoteConfig scrollConfig) {
        this.scrollConfig =scrollConfig ;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // setConfig must be called before the first touch, because scrollConfig is read without a
        // null check.
        if (scrollConfig.isEnabled()) {
            return false;
        }

        return super.onInterceptTouchEvent(e);
    }

    public void disableItemAnimations() {
        // Expects an item animator to be set, as one is by default. Zero durations and no change
        // animations make updated items redraw in place without a crossfade.
        ItemAnimator animator = getItemAnimator();
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public void setPageLayoutManager(int orientation) {
        // 1 selects horizontal paging; every other value selects the vertical layout.
        if (orientation == 1) {
            useHorizontalPaging();
        } else {
            useVerticalLayout();
        }
    }

    private void useHorizontalPaging() {
        // One PagerSnapHelper is created once and reattached on later switches.
        if (snapHelper == null) {
            snapHelper = new PagerSnapHelper();
        }
        snapHelper.attachToRecyclerView(this);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void useVerticalLayout() {
        if (snapHelper != null) {
            // Detaching the snap helper stops snapping to whole pages in the vertical list.
            snapHelper.attachToRecyclerView(null);
        }

        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }
}
