/*
 * A RecyclerView that closes an open BookShelfLeftDeleteItem row when a new touch begins
 * elsewhere. On ACTION_DOWN it finds the first open row and hit-tests the touch against the
 * visible children. If the touch lands on another row or on empty space, it starts an animated
 * close and returns false instead of dispatching that DOWN. Secondary-finger downs are dropped,
 * and all other events take the normal path.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BookShelfRecyclerView extends RecyclerView {
    public BookShelfRecyclerView(Context context) {
        super(context);
    }

    public BookShelfRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN){
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            BookShelfLeftDeleteItem openItem=findOpenItem();

            // A touch on the open row itself passes through, so its revealed button can still be
            // pressed; a touch on empty space gives null and also closes the row.
            if (openItem!=null&&openItem!=childAtPoint(x,y)){          //如果有展开的，并且用户点击了不是正在编辑的item
                // close() is protected but reachable here because both classes share a package; it
                // animates the row back to position 0.
                openItem.close();
                return false;                               //因为把展开的书本收起来
            }

        }else if (action == MotionEvent.ACTION_POINTER_DOWN){//不处理多点操作
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Nullable
    private View childAtPoint(int x, int y) {

        Rect rect=new Rect();

        for (int i=0;i<getChildCount();i++){
            View child = getChildAt(i);
            // Only visible children are hit-tested, in this view's coordinates; the first match
            // wins.
            if (child.getVisibility()==VISIBLE){
                child.getHitRect(rect);
                if (rect.contains(x,y)){
                    return child;
                }
            }
        }
        return null;
    }

    @Nullable
    private BookShelfLeftDeleteItem findOpenItem() {
        int childCount = getChildCount();  //得到子项数量
        for (int i=0;i<childCount;i++){
            // Rows of any other view type map to null and are skipped; only the first open row is
            // returned.
            BookShelfLeftDeleteItem child = toDeleteItem(getChildAt(i));
            if (child!=null&&child.isOpen()){
                return child;
            }
        }
        return null;
    }

    @Nullable
    private BookShelfLeftDeleteItem toDeleteItem(View view) {
        if (view instanceof BookShelfLeftDeleteItem){
            return (BookShelfLeftDeleteItem) view;
        }else {
            return null;
        }
    }
}
