/*
 * Shows two wrapping lists of selected receivers, an upper one and a lower one, each followed by a
 * thin divider, and moves receiver entries within a list or between the lists when a dragged item
 * is dropped. Both handleDrop, which gets its drop point from the caller, and the private drag
 * listener, which follows DragEvent positions itself, take the same path. They build hit
 * rectangles for both list areas and for every item, find the area and item under the point, then
 * either reorder the source list or move the entry to the other list. A move removes the entry
 * from the source first and skips adding it when the target already holds an equal object. Each
 * list that changes is then redrawn with refreshSelection.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.util.DensityUtils;

/**
 * Vertical container whose child order is fixed by initViews: upper list, divider, lower list,
 * divider. The coordinate maths in handleDrop and measureRects depends on that order and on the
 * margins set there.
 */
public class ViewNoticeReceiver extends LinearLayout {
    /**
     * 6dp in pixels; the top and bottom margin of each list, also used to shift list-relative item
     * positions down into this view's frame.
     */
    private int verticalMargin;
    /**
     * 15dp in pixels; the left and right margin of the lists and dividers, added to item edges
     * because item positions are relative to their list.
     */
    private int horizontalMargin;
    /**
     * Upper list; side 0 in handleDrop and getItemPoint, side 1 in the drag listener.
     */
    public WordWrapViewReceiver upperWrap;
    /**
     * Lower list; any side other than 0 in handleDrop and getItemPoint, side 2 in the drag
     * listener.
     */
    public WordWrapViewReceiver lowerWrap;
    public View bottomDivider;
    private View topDivider;

    public ViewNoticeReceiver(Context context) {
        this(context, null);
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical orientation stacks the lists, so the lower list's items can be placed as
        // offsets below upperWrap's bottom edge.
        setOrientation(VERTICAL);
        initViews(context);
    }

    private void initViews(Context context) {
        horizontalMargin = DensityUtils.dp2px(context, 15f);
        verticalMargin = DensityUtils.dp2px(context, 6f);
        upperWrap = new WordWrapViewReceiver(context);
        lowerWrap = new WordWrapViewReceiver(context);
        // One LayoutParams instance is shared by both lists, so both get the same margins.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = horizontalMargin;
        layoutParams.topMargin = layoutParams.bottomMargin = verticalMargin;
        topDivider = new View(context);
        topDivider.setBackgroundColor(Color.parseColor("#99ccff"));
        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(Color.parseColor("#99ccff"));
        // Dividers are 1px tall and have only horizontal margins.
        LayoutParams sepLayoutParams = new LayoutParams(MATCH_PARENT, 1);
        sepLayoutParams.leftMargin = sepLayoutParams.rightMargin = horizontalMargin;
        // The add order sets the child indices: upper list 0, top divider 1, lower list 2, bottom
        // divider 3.
        addView(upperWrap, layoutParams);
        addView(topDivider, sepLayoutParams);
        addView(lowerWrap, layoutParams);
        addView(bottomDivider, sepLayoutParams);
        // Only the lower list is given type 1.
        lowerWrap.setType(1);
    }

    /**
     * 在ItemReceiver发生拖拽时，设置数据变换
     * @param rootX ItemReceiver根View绘制的X坐标
     * @param rootY ItemReceiver根View绘制的Y坐标
     * @param fromSide 原数据处于上方（0）WordWrapViewReceiver还是下方（其他值）WordWrapViewReceiver
     * @param position ItemReceiver在WordWrapViewReceiver中的下标
     */
    public void handleDrop(int rootX, int rootY, int fromSide, int position) {
        // rootY is measured below the status bar and the 48dp band, so it is moved back to the
        // screen frame used by the rects below.
        rootY += DensityUtils.getStatusBarHeight(getContext()) + DensityUtils.dp2px(getContext(), 48f);
        // 上下边框
        Rect leftBounds = new Rect(upperWrap.getLeft(), getScreenTop(upperWrap),
                upperWrap.getRight(), getScreenTop(upperWrap) + upperWrap.getHeight());
        // As with the upper bounds above, x comes from the list's layout position in this view
        // while y comes from its position on screen, which is why rootY was shifted first.
        Rect rightBounds = new Rect(lowerWrap.getLeft(), getScreenTop(lowerWrap),
                lowerWrap.getRight(), getScreenTop(lowerWrap) + lowerWrap.getHeight());
        // 计算上下区块中每个ItemReceiver的位置
        Rect[] left = new Rect[upperWrap.selPersonInfo.getSelDataInfo().size()];
        // Data item i sits at child i + 1 of its list, so child 0 is skipped. Adding
        // horizontalMargin turns list-relative left and right edges into this view's frame, while
        // y is read on screen.
        for (int i = 0; i < left.length; i++) {
            View view = upperWrap.getChildAt(i + 1);
            Rect rect = new Rect(view.getLeft() + horizontalMargin,
                    getScreenTop(view),
                    view.getRight() + horizontalMargin,
                    getScreenTop(view) + view.getHeight());
            left[i] = rect;
        }
        // Same rects for the lower list, one per entry in its data.
        Rect[] right = new Rect[lowerWrap.selPersonInfo.getSelDataInfo().size()];
        for (int i = 0; i < right.length; i++) {
            View view = lowerWrap.getChildAt(i + 1);
            Rect rect = new Rect(view.getLeft() + horizontalMargin,
                    getScreenTop(view),
                    view.getRight() + horizontalMargin,
                    getScreenTop(view) + view.getHeight());
            right[i] = rect;
        }
        // Area flags and item hits are all computed before any list changes, so they describe the
        // layout at the moment of the drop.
        boolean overLeft = leftBounds.contains(rootX, rootY);
        boolean overRight = rightBounds.contains(rootX, rootY);
        // -1 when the point is on no item, for example in empty space after the last item.
        int leftHit = indexAt(left, rootX, rootY);
        int rightHit = indexAt(right, rootX, rootY);
        // position is a child index, so the dragged entry's data index is position - 1.
        if (fromSide == 0) {
            // Visibility is restored first, whatever the outcome of the drop.
            upperWrap.inputView.setVisibility(VISIBLE);
            upperWrap.getChildAt(position).setVisibility(VISIBLE);
            SelDataInfo selDataInfo = upperWrap.selPersonInfo.getSelDataInfo();
            // Dropped in its own list: the order changes only if an item was hit; empty space in
            // the same list leaves it unchanged.
            if (overLeft) {
                if (leftHit != -1) {
                    // Removing before inserting means leftHit is checked against the smaller size.
                    // With 3 entries, moving index 0 onto hit 2 leaves size 2, so the entry is
                    // appended and ends at index 2, the slot it was dropped on.
                    SelReceiverInfo remove = selDataInfo.remove(position - 1);
                    if (leftHit < selDataInfo.size()) {
                        selDataInfo.add(leftHit, remove);
                    } else {
                        selDataInfo.add(remove);
                    }
                    upperWrap.refreshSelection();
                }
            } else if (overRight) {
                // Dropped on the lower list: the entry is read by data index, then removed from
                // the upper selection through its wrapped object.
                SelReceiverInfo removeInfo = selDataInfo.get(position - 1);
                Parcelable selInfo = removeInfo.getObj();
                upperWrap.selPersonInfo.removeItem(selInfo);
                upperWrap.refreshSelection();
                // 如果有重复项，那么不再向下方添加
                boolean b = containsReceiver(removeInfo, lowerWrap.selPersonInfo);
                // Returning here drops the entry from the upper list without adding it again, so
                // the lower list keeps a single copy.
                if (b) return;
                // rightHit is always below the lower list's entry count, so inserting there stays
                // in range; a miss appends.
                if (rightHit != -1) {
                    lowerWrap.selPersonInfo.getSelDataInfo().add(rightHit, removeInfo);
                    // Both the entry list and the selection get the object, mirroring removeItem
                    // on the source.
                    lowerWrap.selPersonInfo.addItem(selInfo);
                } else {
                    lowerWrap.selPersonInfo.getSelDataInfo().add(removeInfo);
                    lowerWrap.selPersonInfo.addItem(selInfo);
                }
                lowerWrap.refreshSelection();
            }
        } else {
            // Mirror of the upper case with the two lists swapped.
            lowerWrap.inputView.setVisibility(VISIBLE);
            lowerWrap.getChildAt(position).setVisibility(VISIBLE);
            SelDataInfo selDataInfo = lowerWrap.selPersonInfo.getSelDataInfo();
            if (overRight) {
                if (rightHit != -1) {
                    SelReceiverInfo remove = selDataInfo.remove(position - 1);
                    if (rightHit < selDataInfo.size()) {
                        selDataInfo.add(rightHit, remove);
                    } else {
                        selDataInfo.add(remove);
                    }
                    lowerWrap.refreshSelection();
                }
            } else if (overLeft) {
                // Dropped on the upper list: removed from the lower selection, then added above
                // unless an equal object is already there.
                SelReceiverInfo removeInfo = selDataInfo.get(position - 1);
                Parcelable selInfo = removeInfo.getObj();
                lowerWrap.selPersonInfo.removeItem(selInfo);
                lowerWrap.refreshSelection();
                // 如果有重复项，那么不再向上方添加
                boolean b = containsReceiver(removeInfo, upperWrap.selPersonInfo);
                if (b) return;
                if (leftHit != -1) {
                    upperWrap.selPersonInfo.getSelDataInfo().add(leftHit, removeInfo);
                    upperWrap.selPersonInfo.addItem(selInfo);
                } else {
                    upperWrap.selPersonInfo.getSelDataInfo().add(removeInfo);
                    upperWrap.selPersonInfo.addItem(selInfo);
                }
                upperWrap.refreshSelection();
            }
        }
    }

    /**
     * 判断secData中是否已存在selData对应的对象
     * @return true-existing, false-inexistent
     */
    private boolean containsReceiver(SelReceiverInfo selData, SelPersonInfo secData) {
        // Picks the list in secData that matches the runtime type of the wrapped object and
        // compares with equals; null or any other type gives false.
        boolean resultFlag = false;
        Parcelable selInfo = selData.getObj();
        if (selInfo instanceof ContactPersonInfo) {
            for (ContactPersonInfo person : secData.list_person) {
                if (person.equals(selInfo)) {
                    resultFlag = true;
                    break;
                }
            }
        } else if (selInfo instanceof Clazz) {
            for (Clazz clazz : secData.list_clazz) {
                if (clazz.equals(selInfo)) {
                    resultFlag = true;
                    break;
                }
            }
        } else if (selInfo instanceof AttChatGroup) {
            for (AttChatGroup group : secData.list_chat_group) {
                if (group.equals(selInfo)) {
                    resultFlag = true;
                    break;
                }
            }
        } else if (selInfo instanceof Group) {
            for (Group group : secData.list_group) {
                if (group.equals(selInfo)) {
                    resultFlag = true;
                    break;
                }
            }
        } else if (selInfo instanceof ContactsDepartmentInfo) {
            for (ContactsDepartmentInfo dept : secData.list_dept) {
                if (dept.equals(selInfo)) {
                    resultFlag = true;
                    break;
                }
            }
        }
        return resultFlag;
    }

    /**
     * Returns the index of the first rect containing the point, with coordinates cut to int, or -1
     * for a null or empty array or no hit.
     */
    private int indexAt(Rect[] children, float x, float y) {
        if (children == null) return -1;
        for (int i = 0; i < children.length; i++) {
            if (children[i].contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据发送拖放动作时的WordWrapViewReceiver和位置，计算这个ItemReceiver的绘制坐标
     * @param fromSide 0-upper是from，其他值-lower是from
     */
    public Point getItemPoint(int fromSide, int position) {
        // Returns the centre of the child at position, a child index as in handleDrop. x is in
        // this view's frame; y is the screen y minus the status bar and 48dp, the reverse of the
        // shift handleDrop applies to rootY.
        Point point = new Point();
        if (fromSide == 0) {
            View child = upperWrap.getChildAt(position);
            point.x = child.getLeft() + horizontalMargin + child.getWidth() / 2;
            point.y = getScreenTop(child) - DensityUtils.getStatusBarHeight(getContext()) -
                    DensityUtils.dp2px(getContext(), 48f) + child.getHeight() / 2;
        } else {
            View child = lowerWrap.getChildAt(position);
            point.x = child.getLeft() + horizontalMargin + child.getWidth() / 2;
            point.y = getScreenTop(child) - DensityUtils.getStatusBarHeight(getContext()) -
                    DensityUtils.dp2px(getContext(), 48f) + child.getHeight() / 2;
        }
        return point;
    }

    /**
     * Only the vertical screen coordinate is used; horizontal positions come from layout offsets.
     */
    private int getScreenTop(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[1];
    }

    /**
     * 数据拖动时的监听器
     */
    private OnDragListener dragListener = new OnDragListener() {

        // State kept across the events of a drag: rects from the start and hits from location
        // events are read when the drag ends.
        Rect leftBounds;
        Rect rightBounds;
        // Data index of the dragged entry in its source list, set when the drag ends.
        int fromIndex = -1;
        private boolean overLeftBounds;
        private boolean overRightBounds;
        Rect[] leftItemRects;
        Rect[] rightItemRects;
        int leftHitIndex = -1;
        int rightHitIndex = -1;
        // Here 1 means the upper list and 2 the lower, unlike the 0 or other value used by
        // handleDrop.
        int sourceSide = 1;
        int dropSide = 1;
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The dragged ItemReceiver is carried as the drag's local state.
            ItemReceiver itemView = ((ItemReceiver) event.getLocalState());
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Rects are measured once at drag start and reused for every location event.
                    measureRects();
                    // Hides the original item while its drag shadow moves.
                    itemView.setVisibility(INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Location events that arrive before the rects exist are ignored.
                    if (leftItemRects == null || rightItemRects == null || leftBounds == null || rightBounds == null)
                        break;
                    // Hits are overwritten on each location event, so the last position before the
                    // drag ends decides the result.
                    leftHitIndex = indexAt(leftItemRects, event.getX(), event.getY());
                    rightHitIndex = indexAt(rightItemRects, event.getX(), event.getY());
                    overLeftBounds = leftBounds.contains((int) event.getX(), (int) event.getY());
                    overRightBounds = rightBounds.contains((int) event.getX(), (int) event.getY());
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The source list is found by checking whether upperWrap holds the item.
                    sourceSide = upperWrap.indexOfChild(itemView) != -1 ? 1 : 2;
                    if (sourceSide == 1) {
                        // Child index minus 1 gives the data index.
                        fromIndex = upperWrap.indexOfChild(itemView) - 1;
                        upperWrap.inputView.setVisibility(VISIBLE);
                    } else {
                        fromIndex = lowerWrap.indexOfChild(itemView) - 1;
                        lowerWrap.inputView.setVisibility(VISIBLE);
                    }
                    itemView.setVisibility(VISIBLE);
                    // Nothing moves when the last location lay outside both lists.
                    if (!(!overLeftBounds && !overRightBounds)) {
                        // If the point is inside both areas, the upper list wins.
                        dropSide = overLeftBounds ? 1 : 2;
                        if (sourceSide == 1) {
                            if (dropSide == 1) {
                                // Reordering needs a hit on a different item and in-range indices;
                                // dropping an item on itself or on empty space in its own list
                                // does nothing.
                                if (leftHitIndex >= 0 && fromIndex >= 0 && leftHitIndex != fromIndex) {
                                    SelDataInfo selData = upperWrap.selPersonInfo.getSelDataInfo();
                                    if (fromIndex < selData.size() && leftHitIndex < selData.size()) {
                                        SelReceiverInfo removeInfo = selData.remove(fromIndex);
                                        if (leftHitIndex < selData.size()) {
                                            selData.add(leftHitIndex, removeInfo);
                                        } else {
                                            selData.add(removeInfo);
                                        }
                                        upperWrap.refreshSelection();
                                    }
                                }
                            } else {
                                // Move to the lower list: remove from the upper selection by
                                // object, then add below unless an equal object is already there.
                                SelReceiverInfo removeInfo = upperWrap.selPersonInfo.getSelDataInfo().get(fromIndex);
                                Parcelable selInfo = removeInfo.getObj();
                                upperWrap.selPersonInfo.removeItem(selInfo);
                                upperWrap.refreshSelection();
                                // 如果有重复项，那么不再向下方添加
                                boolean b = containsReceiver(removeInfo, lowerWrap.selPersonInfo);
                                // break leaves the switch, so onDrag still returns true.
                                if (b) break;
                                // Insert at the hit item when it is in range, otherwise append.
                                if (rightHitIndex >= 0 && rightHitIndex < lowerWrap.selPersonInfo.getSelDataInfo().size()) {
                                    lowerWrap.selPersonInfo.getSelDataInfo().add(rightHitIndex, removeInfo);
                                    lowerWrap.selPersonInfo.addItem(selInfo);
                                } else {
                                    lowerWrap.selPersonInfo.getSelDataInfo().add(removeInfo);
                                    lowerWrap.selPersonInfo.addItem(selInfo);
                                }
                                lowerWrap.refreshSelection();
                            }
                        } else {
                            if (dropSide == 1) {
                                // Move to the upper list, the mirror of the case above.
                                SelReceiverInfo removeInfo = lowerWrap.selPersonInfo.getSelDataInfo().get(fromIndex);
                                Parcelable selInfo = removeInfo.getObj();
                                lowerWrap.selPersonInfo.removeItem(selInfo);
                                lowerWrap.refreshSelection();
                                // 如果有重复项，那么不再向上方添加
                                boolean b = containsReceiver(removeInfo, upperWrap.selPersonInfo);
                                if (b) break;
                                if (leftHitIndex >= 0 && leftHitIndex < upperWrap.selPersonInfo.getSelDataInfo().size()) {
                                    upperWrap.selPersonInfo.getSelDataInfo().add(leftHitIndex, removeInfo);
                                    upperWrap.selPersonInfo.addItem(selInfo);
                                } else {
                                    upperWrap.selPersonInfo.getSelDataInfo().add(removeInfo);
                                    upperWrap.selPersonInfo.addItem(selInfo);
                                }
                                upperWrap.refreshSelection();
                            } else {
                                // Reorder within the lower list with the same guards as the upper
                                // case.
                                if (fromIndex >= 0 && rightHitIndex >= 0 && fromIndex != rightHitIndex) {
                                    SelDataInfo selData = lowerWrap.selPersonInfo.getSelDataInfo();
                                    if (fromIndex < selData.size() && rightHitIndex < selData.size()) {
                                        SelReceiverInfo removeInfo = selData.remove(fromIndex);
                                        if (rightHitIndex < selData.size()) {
                                            selData.add(rightHitIndex, removeInfo);
                                        } else {
                                            selData.add(removeInfo);
                                        }
                                        lowerWrap.refreshSelection();
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            // Returning true for every action, ACTION_DRAG_STARTED included, keeps the view
            // receiving the rest of the drag's events.
            return true;
        }

        // Builds every rect from layout positions relative to this view, with no screen offsets,
        // unlike handleDrop.
        private void measureRects() {
            leftBounds = new Rect(upperWrap.getLeft(), upperWrap.getTop(),
                    upperWrap.getRight(), upperWrap.getBottom());
            rightBounds = new Rect(lowerWrap.getLeft(), lowerWrap.getTop(),
                    lowerWrap.getRight(), lowerWrap.getBottom());
            leftItemRects = new Rect[upperWrap.selPersonInfo.getSelDataInfo().size()];
            for (int i = 0; i < leftItemRects.length; i++) {
                // Upper items are shifted by horizontalMargin and verticalMargin, the upper list's
                // left and top offset set in initViews.
                View view = upperWrap.getChildAt(i + 1);
                Rect rect = new Rect(view.getLeft() + horizontalMargin,
                        view.getTop() + verticalMargin,
                        view.getRight() + horizontalMargin,
                        view.getBottom() + verticalMargin);
                leftItemRects[i] = rect;
            }
            rightItemRects = new Rect[lowerWrap.selPersonInfo.getSelDataInfo().size()];
            // 下方区块相对本控件的纵向偏移
            int separatorMeasure = upperWrap.getBottom() + verticalMargin * 2;
            // Example: with verticalMargin at 12px and upperWrap's bottom at 212, lower items are
            // shifted down by 236.
            for (int i = 0; i < rightItemRects.length; i++) {
                View view = lowerWrap.getChildAt(i + 1);
                Rect rect = new Rect(view.getLeft() + horizontalMargin,
                        view.getTop() + separatorMeasure,
                        view.getRight() + horizontalMargin,
                        view.getBottom() + separatorMeasure);
                rightItemRects[i] = rect;
            }
        }
    };
}
