/*
 * Builds a toolbar inside a frame layout: a title, two action views on each side held in view
 * flippers, a bottom line and a background image. The constructor reads styled attributes into
 * fields, then initViews inflates the layout, looks up the children and applies those values, so
 * initViews depends on the fields being set first. All four actions share one click listener that
 * forwards to OnActionClickListener. On each layout pass the toolbar evens out the minimum widths
 * of the two action areas. Unless the title auto-sizes, it also picks the maximum or minimum title
 * font size by whether the title fits on one line. Helper methods show a popup menu of strings
 * anchored to a view.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.elnoren.library.R;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.util.DensityUtil;
import com.elnoren.library.util.RunUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CToolbar extends FrameLayout {

    private ViewFlipper titleLayoutParent;
    private LinearLayout titleLayout;
    private AppCompatTextView titleView;

    private ViewFlipper leftActionLayoutParent;
    private LinearLayout leftActionLayout;
    private ActionView leftAction;
    private ActionView leftAction2;
    private ViewFlipper rightActionLayoutParent;
    private LinearLayout rightActionLayout;
    private ActionView rightAction;
    private ActionView rightAction2;

    private View bottomLine;
    private AppCompatImageView backgroundView;

    private Paint titlePaint;
    private Rect titleBounds;

    private String title;
    private Drawable leftActionIcon;
    private Drawable leftAction2Icon;
    private Drawable rightActionIcon;
    private Drawable rightAction2Icon;
    private String leftActionText;
    private String leftAction2Text;
    private String rightActionText;
    private String rightAction2Text;
    private Drawable backgroundImage;

    private OnActionClickListener listener;

    /**
     * One listener is shared by all four action views and forwards the clicked view to the
     * registered OnActionClickListener, so callers tell the actions apart by the view passed in.
     * Clicks are dropped while no listener is set, and the dispatch is bracketed by
     * instrumentation enter and exit calls.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (listener != null) {
                listener.onActionClick(v);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public void setOnActionClickListener(OnActionClickListener l) {
        listener = l;
    }

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every styled attribute into fields before any view exists, then recycles the array and
     * lets initViews push the values into the inflated children.
     */
    public CToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleBounds = new Rect();
        titlePaint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cl_CToolbar);
        title = typedArray.getString(R.styleable.cl_CToolbar_cl_title);
        leftActionIcon = typedArray.getDrawable(R.styleable.cl_CToolbar_cl_left_action_icon);
        // Only the first left action gets a default, the left-arrow icon. The other actions keep a
        // null icon and text when their attributes are missing, which makes ActionView hide them.
        if (leftActionIcon == null) {
            leftActionIcon = getResources().getDrawable(R.mipmap.cl_ic_toolbar_arrow_left_24dp);
        }
        leftAction2Icon = typedArray.getDrawable(R.styleable.cl_CToolbar_cl_left_action2_icon);
        rightActionIcon = typedArray.getDrawable(R.styleable.cl_CToolbar_cl_right_action_icon);
        rightAction2Icon = typedArray.getDrawable(R.styleable.cl_CToolbar_cl_right_action2_icon);
        leftActionText = typedArray.getString(R.styleable.cl_CToolbar_cl_left_action_text);
        leftAction2Text = typedArray.getString(R.styleable.cl_CToolbar_cl_left_action2_text);
        rightActionText = typedArray.getString(R.styleable.cl_CToolbar_cl_right_action_text);
        rightAction2Text = typedArray.getString(R.styleable.cl_CToolbar_cl_right_action2_text);
        backgroundImage = typedArray.getDrawable(R.styleable.cl_CToolbar_cl_background_image);
        typedArray.recycle();
        initViews();
    }

    /**
     * Inflating with this as root attaches the layout to the toolbar, so the lookups below search
     * its children. Each action gets its icon before its text, and the visibility left by the
     * second setter reflects both values.
     */
    protected void initViews() {
        View rootView = inflate(getContext(), R.layout.cl_toolbar, this);

        titleLayoutParent = rootView.findViewById(R.id.toolbar_title_layout_parent);
        titleLayout = rootView.findViewById(R.id.toolbar_title_layout);
        titleView = rootView.findViewById(R.id.toolbar_tv_title);
        // The title may be null when the attribute is absent; the view is still forced visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        leftActionLayoutParent = rootView.findViewById(R.id.toolbar_left_action_layout_parent);
        leftActionLayout = rootView.findViewById(R.id.toolbar_left_action_layout);
        leftAction = rootView.findViewById(R.id.toolbar_left_action);
        leftAction.setOnClickListener(clickListener);
        leftAction.setActionIcon(leftActionIcon);
        leftAction.setActionText(leftActionText);
        leftAction2 = rootView.findViewById(R.id.toolbar_left_action2);
        leftAction2.setOnClickListener(clickListener);
        leftAction2.setActionIcon(leftAction2Icon);
        leftAction2.setActionText(leftAction2Text);
        rightActionLayoutParent = rootView.findViewById(R.id.toolbar_right_action_parent_layout);
        rightActionLayout = rootView.findViewById(R.id.toolbar_right_action_layout);
        rightAction = rootView.findViewById(R.id.toolbar_right_action);
        rightAction.setOnClickListener(clickListener);
        rightAction.setActionIcon(rightActionIcon);
        rightAction.setActionText(rightActionText);
        rightAction2 = rootView.findViewById(R.id.toolbar_right_action2);
        rightAction2.setOnClickListener(clickListener);
        rightAction2.setActionIcon(rightAction2Icon);
        rightAction2.setActionText(rightAction2Text);

        bottomLine = rootView.findViewById(R.id.bottom_line);
        backgroundView = rootView.findViewById(R.id.toolbar_background_view);
        backgroundView.setImageDrawable(backgroundImage);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The widths read below come from the children just placed by the superclass in this pass.
        super.onLayout(changed, left, top, right, bottom);

        //使左右两侧操作区的最小宽度保持一致
        int leftSpace =
                leftActionLayoutParent.getWidth()
                        - leftActionLayoutParent.getPaddingLeft()
                        - leftActionLayoutParent.getPaddingRight();
        int rightSpace =
                rightActionLayoutParent.getWidth()
                        - rightActionLayoutParent.getPaddingLeft()
                        - rightActionLayoutParent.getPaddingRight();
        // The current views are whatever each flipper is displaying. With both present, both
        // parents get the larger of the two widths as their minimum. For example, a left view of
        // 48px and a right view of 96px give maxW 96, so the left parent, with content width 48,
        // gets minimum width 96 while the right parent is left as is. Comparing with the existing
        // content width first avoids setting the minimum again, and so requesting another layout,
        // when it already matches.
        View leftView = leftActionLayoutParent.getCurrentView();
        View rightView = rightActionLayoutParent.getCurrentView();
        if (leftView != null && rightView != null) {
            int maxW = Math.max(leftView.getWidth(), rightView.getWidth());
            if (leftSpace != maxW) {
                leftActionLayoutParent.setMinimumWidth(maxW);
            }
            if (rightSpace != maxW) {
                rightActionLayoutParent.setMinimumWidth(maxW);
            }
        } else if (leftView == null && rightView != null) {
            // With only one side showing a view, the other parent takes that view's width minus
            // its own horizontal padding.
            int maxW = rightView.getWidth() - rightView.getPaddingLeft() - rightView.getPaddingRight();
            if (leftSpace != maxW) {
                leftActionLayoutParent.setMinimumWidth(maxW);
            }
        } else if (rightView == null && leftView != null) {
            int maxW = leftView.getWidth() - leftView.getPaddingLeft() - leftView.getPaddingRight();
            if (rightSpace != maxW) {
                rightActionLayoutParent.setMinimumWidth(maxW);
            }
        }

        //未启用自动缩放时，根据标题是否超过一行选择字号
        if (TextViewCompat.getAutoSizeTextType(titleView) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE) {
            // Space taken by the title's left and right compound drawables is removed from the
            // width available to the text. Each drawable counts as its intrinsic width plus the
            // shared drawable padding dimension.
            float drawableSpace = 0;
            Drawable[] drawables = titleView.getCompoundDrawables();
            if (drawables != null) {
                if (drawables[0] != null) {
                    drawableSpace =
                            drawables[0].getIntrinsicWidth()
                                    + getResources().getDimension(R.dimen.cl_toolbar_title_drawable_padding);
                }
                if (drawables[2] != null) {
                    drawableSpace +=
                            drawables[2].getIntrinsicWidth()
                                    + getResources().getDimension(R.dimen.cl_toolbar_title_drawable_padding);
                }
            }

            // The text is measured at the maximum size, converted from dip to pixels, so the test
            // asks whether the title would fit on one line at full size.
            float size =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            getResources().getInteger(R.integer.cl_toolbar_title_font_size_max),
                            getResources().getDisplayMetrics());
            titlePaint.setTextSize(size);
            String text = titleView.getText().toString();
            titlePaint.getTextBounds(text, 0, text.length(), titleBounds);
            float textWidth = titleBounds.width();
            float layoutWidth =
                    titleLayout.getWidth()
                            - titleLayout.getPaddingLeft()
                            - titleLayout.getPaddingRight()
                            - titleView.getPaddingLeft()
                            - titleView.getPaddingRight()
                            - drawableSpace;
            // This is the number of lines the title would need at maximum size. For example, 300px
            // of text in 240px of space gives ceil(1.25) = 2, so the minimum size is chosen, while
            // 200px gives 1 and keeps the maximum. An empty title measures 0 and also keeps the
            // maximum.
            int line = (int) Math.ceil(textWidth / layoutWidth);

            float old = titleView.getTextSize();
            if (line > 1) {
                titleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getInteger(R.integer.cl_toolbar_title_font_size_min));
            } else {
                titleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getInteger(R.integer.cl_toolbar_title_font_size_max));
            }
            // A relayout is requested only when the size actually changed, so the next onLayout
            // pass, which reaches the same choice, does not schedule another one.
            if (old != titleView.getTextSize()) {
                titleView.requestLayout();
            }
        }
    }

    public ViewFlipper getTitleLayoutParent() {
        return titleLayoutParent;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    /**
     * A zero id yields null text, which empties the title.
     */
    public void setTitle(@StringRes int id) {
        final int resId = id;
        String text = RunUtil.getOrElse(null, ()-> {
            if (resId != 0) {
                return getResources().getString(resId);
            }
            return null;
        });
        titleView.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public ViewFlipper getLeftActionLayoutParent() {
        return leftActionLayoutParent;
    }

    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getLeftAction2() {
        return leftAction2;
    }

    public ViewFlipper getRightActionLayoutParent() {
        return rightActionLayoutParent;
    }

    public LinearLayout getRightActionLayout() {
        return rightActionLayout;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public AppCompatImageView getBackgroundView() {
        return backgroundView;
    }

    /**
     * These getters return ids of bundled icons that callers can pass to ActionView.setActionIcon;
     * the Dark variants return the white images.
     */
    public int getIconArrowLeft() {
        return R.mipmap.cl_ic_toolbar_arrow_left_24dp;
    }

    public int getIconMore() {
        return R.mipmap.cl_ic_toolbar_more_24dp;
    }

    public int getIconPlus() {
        return R.mipmap.cl_ic_toolbar_plus_24dp;
    }

    public int getIconDarkArrowLeft() {
        return R.mipmap.cl_ic_toolbar_arrow_left_white_24dp;
    }

    public int getIconDarkMore() {
        return R.mipmap.cl_ic_toolbar_more_white_24dp;
    }

    public int getIconDarkPlus() {
        return R.mipmap.cl_ic_toolbar_plus_white_24dp;
    }

    /**
     * Copies the string array into a mutable list and shows it with no dismiss listener.
     */
    public void showMenuFromResource(View anchor, int namesResId, PopupMenu.ItemClickListener listener) {
        List<String> names = new ArrayList<>();
        names.addAll(Arrays.asList(getResources().getStringArray(namesResId)));
        showMenuWithDismiss(anchor, names, listener, null);
    }

    public void showMenu(View anchor, List<String> names, PopupMenu.ItemClickListener listener) {
        showMenuWithDismiss(anchor, names, listener, null);
    }

    /**
     * Builds a new PopupMenu on each call with the toolbar menu background. It then shows the menu
     * at the anchor with END and BOTTOM gravity, a horizontal offset of 0 and a vertical offset of
     * minus 6dp converted to pixels.
     */
    public void showMenuWithDismiss(View anchor, List<String> names, PopupMenu.ItemClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        new PopupMenu()
                .setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setItems(names)
                .setOnItemClickListener(listener)
                .setOnDismissListener(dismissListener)
                .show(anchor, 0, -DensityUtil.dp2px(getContext(), 6), Gravity.END | Gravity.BOTTOM);
    }

    /**
     * Receives the action view that was clicked, whichever of the four it is.
     */
    public interface OnActionClickListener {
        void onActionClick(View v);
    }
}
