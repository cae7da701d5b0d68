/*
 * Shows a full-screen task picker over a blurred, downscaled screenshot of the activity. show
 * builds the popup from scratch on each call. It lays items out in a four-column grid where task
 * items take one cell and other items take a full row. The grid is fed from the shared tasks list,
 * which the span lookup, the adapter and the click handler all index. Picks, the more button and
 * every close are reported to one TaskSelectListener, and a pick also closes the popup.
 * showAnchored, isShowing and setBackground act on the window made by the most recent show call.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.view.TaskAdapter;
import com.gartetor.widget.popup.PopupWindowHelper;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TaskPopupWindow {
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Cached by createBlurredBackground and reused on later show calls as long as it is not
     * recycled, so a second show keeps the first screenshot.
     */
    private Bitmap blurredBackground;
    private SwipeRecyclerView recyclerView;
    private TaskAdapter adapter;
    /**
     * show fills this list in place, so the adapter, which is given this same list, keeps seeing
     * its contents.
     */
    private List<TaskItem> tasks = new ArrayList<>();
    private TaskSelectListener listener;


    /**
     * popupWindow is only set by show, so show must run before this.
     */
    public void showAnchored(Activity activity, View anchor) {
        PopupWindowHelper.showBelow(activity, anchor, popupWindow);
    }

    public void dismiss() {
        // Either way the listener hears onDismissed once: through the window's dismiss listener
        // when the window is showing, and directly otherwise.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    public interface TaskSelectListener {

        void onTaskSelected(TaskItem task);

        void onDismissed();

        void onMoreClicked();
    }
    /**
     * 显示
     */
    public void show(final Activity activity, final List<TaskItem> items, View anchor) {
        this.activity = activity;

        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(activity);
        android.view.View popupView = inflater.inflate(R.layout.pw_clazz_select_task, null);
        popupView.findViewById(R.id.contentLayout).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), createBlurredBackground()));
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
        popupWindow.setFocusable(true); // 设置可获取焦点
        popupWindow.setOutsideTouchable(false); // 不允许点击外部消失

        // 项目列表
        recyclerView = popupView.findViewById(R.id.rv_task);

        // With four columns, task items sit four to a row, while a non-task item spans all four
        // columns and starts a row of its own.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 4);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Spans are read from tasks, the list the adapter shows.
                if (tasks.get(i).getType() == TaskItem.ItemType.ITEM_TASK.ordinal()) {
                    return 1; // 任务占1个位置
                } else {
                    return 4; // 其他占4个位置
                }
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TaskAdapter(activity, tasks);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    // The listener hears the pick first. The dismiss call that follows then
                    // reports onDismissed as well.
                    listener.onTaskSelected(tasks.get(position));
                }
                dismiss();
            }
        });
        adapter.setOnMoreClickListener(new TaskAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                if (listener != null) {
                    listener.onMoreClicked();
                }
            }
        });

        // Every close of the showing window, including a system one such as the back key,
        // notifies the listener here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });


        final com.elnoren.library.widget.CToolbar toolbar = (com.elnoren.library.widget.CToolbar) popupView.findViewById(R.id.toolBar);
        toolbar.getBottomLine().setVisibility(android.view.View.GONE);


        toolbar.setOnActionClickListener(new com.elnoren.library.widget.CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(android.view.View view) {
                if (view == toolbar.getLeftAction()) {
                    dismiss();
                    popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                }
            }
        });

        ImageView iv_close = popupView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
                popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
            }
        });
        recyclerView.setAdapter(adapter);
        // A null or empty items list leaves tasks as the previous show left it, so the earlier
        // tasks are shown again.
        if (items != null && !items.isEmpty()) {
            tasks.clear();
            tasks.addAll(items);
            adapter.notifyDataSetChanged();
        }
        // The window opens at the bottom of the anchor's window and fills it, because its width
        // and height are MATCH_PARENT.
        popupWindow.showAtLocation(anchor, android.view.Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.anim.slide_alpha_in_bottom);
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void setBackground(Context ctx, int bg) {
        if (popupWindow != null) {
            // Has no effect until show has created the window.
            popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(bg));
        }

    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(TaskSelectListener listener) {
        this.listener = listener;
    }

    private Bitmap createBlurredBackground() {
        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            return blurredBackground;
        }
        // 创建模糊视图背景
        Bitmap original = BlurUtil.captureScreen(activity); // 获取原始背景截图
        // Works at one fifteenth of the screen size so the blur stays cheap; a 1080 by 1920
        // capture becomes 72 by 128. Scaling the canvas by the same factor draws the whole capture
        // into the small bitmap, with bitmap filtering to smooth the shrink.
        blurredBackground = Bitmap.createBitmap((int) (original.getWidth() / 15.0f), (int) (original.getHeight() / 15.0f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurredBackground);
        canvas.scale(1 / 15f, 1 / 15f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(original, 0, 0, paint);
        // 执行模糊处理
        try {
            // If blurring throws, the downscaled but unblurred bitmap is kept and returned.
            blurredBackground = BlurUtil.blur(blurredBackground, (int) 22.0f, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blurredBackground;
    }
}
