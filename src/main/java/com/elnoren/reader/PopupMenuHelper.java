package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;

/**
 * A popup menu that can be used as replacement for context menus in certain cases. It is also possible to anchor the menu to a view, so that it always appears next to the view, no matter where the view is located
 */
public class PopupMenuHelper {

    private final View anchor;

    private final View parent;

    private final PopupWindow popupWindow;

    private final WindowManager windowManager;

    private View contentView;

    private Drawable backgroundDrawable = null;

    protected int offsetX;

    protected int offsetY;

    private PopupCallback callback;

    private Context context;

    /**
     * Creates a new popup menu. The anchor determines where the popup will be shown
     */
    public PopupMenuHelper(View anchor, View parent) {
        // The context must be an Activity, because setWindowAlpha casts it when the popup is
        // dismissed.
        context = anchor.getContext();
        this.anchor = anchor;
        this.parent = parent;
        popupWindow = new PopupWindow(anchor.getContext());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the popup on any touch outside it and consumes that touch.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // This listener restores full window alpha on dismiss. setOnDismissListener replaces it,
        // and then alpha is no longer reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }

                setWindowAlpha(1f);
            }
        });

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        initView();
    }


    // 参数 要为0到1.0
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    /**
     * Initializes the view
     */
    protected void initView() {
        /** Stub method **/
    }

    protected void notifyShow() {
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * Prepares the window that will be shown
     */
    protected void prepareWindow() {
        // Fails fast when no content view has been set. onShow is called before the window is
        // configured.
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        notifyShow();

        if (backgroundDrawable == null) {
            // A non-null background is required for outside touches to dismiss a PopupWindow on
            // older platforms.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(backgroundDrawable);
        }

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        // Full-height, content-width window.
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * Set content view.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    /**
     * Set content view.
     */
    public void setContentViewLayout(int resId) {
        LayoutInflater inflator = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflator.inflate(resId, null);
        setContentView(contentView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Shows the popup menu anchored below the view that was set when creating this menu
     */
    public void showDropDown() {
        showAsDropDown(0, 0);
    }

    /**
     * Shows the popup menu anchored below the view that was set when creating thi menu. The menu will be offsetted by the given x- and y-coordinate
     */
    public void showAsDropDown(int x, int y) {
        prepareWindow();
        // A missing style name makes getIdentifier return 0, which means no animation.
        popupWindow.setAnimationStyle(ResourceUtil.getIdentifier(context, "style", "Animations_PopDownMenu"));
        popupWindow.showAsDropDown(anchor, x, y);

        DialogManager.getInstance().register(popupWindow);

    }

    /**
     * 居中显示
     */
    public void showCentered() {
        showAtCenter(0, 0);
    }

    public void showAtCenter(int x, int y) {
        prepareWindow();
        popupWindow.setAnimationStyle(ResourceUtil.getIdentifier(context, "style", "Animations_PopUpMenu_Center"));
        // 显示位置
        // 计算坐标
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // 定义矩形的左上右下
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // 测量内容区域的尺寸
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Passing WRAP_CONTENT (-2) as a MeasureSpec is not a valid spec, so the measured size
        // depends on how the view handles that value.
        contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();

        // 水平居中
        int positionX = (windowManager.getDefaultDisplay().getWidth() - contentViewWidth) / 2 + x;
        int positionY = anchorRect.top - contentViewHeight + y;// 正上方

        // Compares against the anchor's top inside its parent, not its screen position. When the
        // content is taller, it opens below the anchor with the drop-down animation.
        if (contentViewHeight > anchor.getTop()) {
            // 弹窗太大时 在下方弹出
            positionY = anchorRect.bottom + y;// 下方
            popupWindow.setAnimationStyle(ResourceUtil.getIdentifier(context, "style", "Animations_PopDownMenu_Center"));
        }

        // 显示
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, positionX, positionY);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * 消失
     */
    public void dismiss() {
        // Sets the exit animation before dismissing so the slide-out applies to this dismissal.
        popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_out_left);
        popupWindow.dismiss();
    }

    /**
     * offsetX and offsetY are stored but not used by the show methods here.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public interface PopupCallback {
        void onShow();

        void onDismiss();
    }

}
