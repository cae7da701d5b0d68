/*
 * Static checks that tell whether a scrollable view (plain View, AbsListView, RecyclerView,
 * WebView, ScrollView) is at its top or bottom edge, plus helpers that scroll to the end. Top
 * checks compare the first child's top with the padding. RecyclerView checks branch on the layout
 * manager type and fall back to canScrollVertically when one item is at least as tall as the list.
 * Bottom checks for lists inside a NoteDetailStickyNavLayout compare on-screen positions with that
 * parent's bottom edge instead of the list's own. The scroll helpers post to the view, so the
 * scroll runs later on the UI thread, after work already queued.
 */
package com.elnoren.mobile.note.helper;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.elnoren.mobile.note.widget.NoteDetailStickyNavLayout;

import java.lang.reflect.Field;

public class ScrollUtil {

    private ScrollUtil() {

    }

    public static boolean isViewAtTop(View view) {
        // A null view counts as not at the top.
        return view != null && view.getScrollY() == 0;
    }

    /**
     * At the top means adapter position 0 is visible and its top is flush with the padding;
     * paddingTop 8 with a first-child top of 8 gives 0, so true. An empty list keeps both values
     * at 0 and also counts as at the top.
     */
    public static boolean isListAtTop(AbsListView absListView) {
        if (absListView != null) {
            int firstChildTop = 0;
            if (absListView.getChildCount() > 0) {
                firstChildTop = absListView.getChildAt(0).getTop() - absListView.getPaddingTop();
            }
            return absListView.getFirstVisiblePosition() == 0 && firstChildTop == 0;
        }
        return false;
    }

    public static boolean isRecyclerAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A missing layout manager or no items counts as at the top, while isRecyclerAtBottom
            // returns false in the same cases.
            if (layoutManager == null) return true;
            if (layoutManager.getItemCount() == 0) {
                return true;
            }

            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstChildTop = 0;
                if (recyclerView.getChildCount() > 0) {
                    View firstChild = recyclerView.getChildAt(0);

                    // When the first child is at least as tall as the RecyclerView, the answer
                    // comes from whether it can still scroll up; below API 14, scrollY must also
                    // be at most 0.
                    if (firstChild != null
                            && firstChild.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            return !ViewCompat.canScrollVertically(recyclerView, -1) && recyclerView.getScrollY() <= 0;
                        } else {
                            return !ViewCompat.canScrollVertically(recyclerView, -1);
                        }
                    }

                    View firstVisiable = recyclerView.getChildAt(0);
                    RecyclerView.LayoutParams firstLp = (RecyclerView.LayoutParams) firstVisiable.getLayoutParams();
                    // Top offset without margin, decoration inset and padding; top 20, margin 4,
                    // inset 16 and padding 0 give 0, which counts as flush.
                    firstChildTop = firstVisiable.getTop() - firstLp.topMargin - getDecorInsetTop(firstLp) - recyclerView.getPaddingTop();
                }
                // NO_POSITION (-1), returned when no item is fully visible, also passes < 1,
                // leaving the offset test to decide.
                return linearLayoutManager.findFirstCompletelyVisibleItemPosition() < 1 && firstChildTop == 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] findFirstCompletelyVisibleItemPositions = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                // Only the first span's entry is read: position 0, or -1 when none is fully
                // visible, counts as the top.
                if (findFirstCompletelyVisibleItemPositions[0] < 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads RecyclerView's private mDecorInsets field by reflection; any failure, such as a
     * renamed field or a null rect, prints the trace and returns 0, so decoration insets are then
     * ignored.
     */
    private static int getDecorInsetTop(RecyclerView.LayoutParams lp) {
        try {
            Field insetField = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            insetField.setAccessible(true);
            Rect mDecorInsets = (Rect) insetField.get(lp);
            return mDecorInsets.top;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isStickyNavAtTop(NoteDetailStickyNavLayout stickyNavLayout) {
        // Both the layout's own scrollY and its isAtTop report must agree.
        return isViewAtTop(stickyNavLayout)
                && stickyNavLayout.isAtTop();
    }

    /**
     * Compares in scaled pixels. The float product is rounded down so that a fractional scale can
     * still reach the integer sum.
     */
    public static boolean isWebViewAtBottom(WebView webView) {
        // Content height 1000 at scale 1.5 gives 1500; with scrollY 900 and height 600 the sum is
        // 1500, so the view is at the bottom.
        return webView != null
                && (int) Math.floor(webView.getContentHeight() * webView.getScale()) <= webView.getScrollY() + webView.getMeasuredHeight();

    }

    public static boolean isScrollViewAtBottom(ScrollView scrollView) {
        // Needs exact equality and a child at index 0; scrollY 400 plus height 1000 minus padding
        // 40 gives 960, which matches a child of height 960.
        return scrollView != null
                && (scrollView.getScrollY()
                + scrollView.getMeasuredHeight()
                - (scrollView.getPaddingTop() + scrollView.getPaddingBottom()))
                == scrollView.getChildAt(0).getMeasuredHeight();
    }

    public static boolean isListAtBottom(AbsListView listView) {
        // The last adapter item must be among the visible children before any height check runs.
        if (listView != null
                && listView.getAdapter() != null
                && listView.getChildCount() > 0
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
            View lastChild = listView.getChildAt(listView.getChildCount() - 1);
            NoteDetailStickyNavLayout stickyNavLayout = findStickyNavParent(listView);
            // Last child at screen y 1700 with height 200 gives 1900; with padding 0, a parent at
            // y 100 with height 1800 also ends at 1900, so the list is at the bottom.
            if (stickyNavLayout != null) {
                int[] location = new int[2];
                lastChild.getLocationOnScreen(location);
                int listTotalHeight = location[1] + lastChild.getMeasuredHeight();
                stickyNavLayout.getLocationOnScreen(location);
                int screenHeight = location[1] + stickyNavLayout.getMeasuredHeight();
                return listTotalHeight + listView.getPaddingBottom()
                        <= screenHeight;
            } else {
                // 暂时直接用measuredHeight进行判断
                return lastChild.getBottom() <= listView.getMeasuredHeight();
            }
        }
        return false;
    }

    public static boolean isRecyclerAtBottom(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager.getItemCount() != 0) {
                if (layoutManager instanceof LinearLayoutManager) {
                    // getChildAt(-1) returns null when there are no children, which skips the
                    // tall-item branch.
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    //适用于item高度超过recyclerView视图高度的情况
                    if (lastChild != null
                            && lastChild.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            // Below API 14, scrollY must also be at least 0.
                            return !ViewCompat.canScrollVertically(recyclerView, 1) && recyclerView.getScrollY() >= 0;
                        } else {
                            return !ViewCompat.canScrollVertically(recyclerView, 1);
                        }
                    }

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    //不适用于item高度超过recyclerView视图高度的情况，因为就算没滑动到底部最后完整子项也是显示出来的，所以条件成立，但并不是一滑动到底的
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition()
                            == layoutManager.getItemCount() - 1) {
                        NoteDetailStickyNavLayout stickyNavLayout = findStickyNavParent(recyclerView);
                        if (stickyNavLayout != null) {
                            // Looks up the view for the adapter position. A null result is
                            // treated as at the bottom.
                            View lastVisibleChild = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                            if (lastVisibleChild == null) return true;
                            int[] location = new int[2];
                            lastVisibleChild.getLocationOnScreen(location);
                            int listTotalHeight = location[1] + lastVisibleChild.getMeasuredHeight();
                            stickyNavLayout.getLocationOnScreen(location);
                            int screenHeight = location[1] + stickyNavLayout.getMeasuredHeight();
                            // Unlike isListAtBottom, the list's bottom padding is not added here.
                            return listTotalHeight <= screenHeight;
                        } else {
                            return true;
                        }
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    // One position per span; the list is at the bottom when any span's last fully
                    // visible item is the final adapter position, so [8, 9] with 10 items gives
                    // true.
                    int[] positions = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                    int lastPosition = staggeredGridLayoutManager.getItemCount() - 1;
                    for (int p : positions) {
                        if (p == lastPosition) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void scrollToBottom(final ScrollView scrollView) {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // fullScroll(FOCUS_DOWN) jumps to the end of the child and can also move focus
                    // to the bottom-most focusable view.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    public static void scrollListToBottom(final AbsListView listView) {
        if (listView != null
                && listView.getAdapter() != null
                && listView.getAdapter().getCount() > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // The count is read again when the runnable runs, so items added after posting
                    // are still reached.
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }
            });

        }
    }

    public static void scrollRecyclerToBottom(final RecyclerView recyclerView) {
        if (recyclerView != null
                && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Animates instead of jumping; the target is read when the runnable runs.
                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
            });

        }
    }


    /**
     * Walks every ancestor and returns the nearest sticky layout, or null; child itself must not
     * be null.
     */
    public static NoteDetailStickyNavLayout findStickyNavParent(View child) {
        ViewParent parent = child.getParent();
        while (parent != null) {
            if (parent instanceof NoteDetailStickyNavLayout) {
                return (NoteDetailStickyNavLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Height in pixels of the default display, as WindowManager's getMetrics reports it.
     */
    public static int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
