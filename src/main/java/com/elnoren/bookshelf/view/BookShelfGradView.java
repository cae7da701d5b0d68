/*
 * A grid that closes an open BookView when a new touch begins somewhere else. On ACTION_DOWN it
 * finds the first open BookView child and hit-tests the touch point against the visible children.
 * If the touch lands on a different child or on empty space, it starts a smooth close and returns
 * false instead of dispatching the DOWN to children. Secondary-finger downs are dropped, and every
 * other event goes to the normal GridView dispatch.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.elnoren.bookshelf.BookView;

public class BookShelfGradView extends GridView {
    public BookShelfGradView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookShelfGradView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfGradView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only the start of a gesture is checked; later events of a gesture that began on the open
        // book itself dispatch normally.
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            BookView openItem = findOpenBook();                         // 把展开的书本找出来
            // childAtPoint returns null for gaps between cells, and null differs from openItem, so
            // tapping empty space also closes the book.
            if (openItem != null && openItem != childAtPoint(x, y)) {   // 如果有展开的，并且用户点击在别的item
                openItem.smoothClose();                         // 把展开的书本，收起来
                return false;                                   // 这一次DOWN不再分发给子项
            }

        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Extra fingers never reach the children, so the grid reacts to one pointer only.
            return false;   // 不处理多点触碰
        }
        return super.dispatchTouchEvent(ev);
    }




    @Nullable
    private View childAtPoint(int x, int y) {
        Rect r = new Rect();                                // 矩形对象
        for (int i = 0; i < getChildCount(); i++) {         // 循环得到每一个Book
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {    // 如果Book可见
                child.getHitRect(r);                        // 得到Book的范围
                if (r.contains(x, y)) {                     // 检测是否包含这个x,y坐标, 是就返回
                    return child;
                }
            }
        }
        return null;
    }

    @Nullable
    private BookView findOpenBook() {
        int count = getChildCount();                            // 得到子项数量
        for (int i = 0; i < count; i++) {                       // 循环每一个子项
            // Children that are not BookView map to null and are skipped; only the first open book
            // is returned.
            BookView child = toBookView(getChildAt(i));   // 得到子项
            if (child != null && child.isOpen()) {              // 如果这个子项被展开了
                return child;                                   // 返回这个打开的书
            }
        }
        return null;
    }

    @Nullable
    private BookView toBookView(View view) {
        if (view instanceof BookView) {                       // 尝试转换
            return (BookView) view;                           // 转换成功
        }
        return null;                                             // 转换失败
    }
}
