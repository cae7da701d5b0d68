/*
 * Builds and shows a bottom-anchored popup that splits a tool list into pages of 4-column grids,
 * up to 8 tools per page, with an optional top bar holding a dismiss button and a configurable
 * right button. Callers construct it with the display flags, register listeners, then call
 * showPanel. Grid taps go to ToolClickListener.onToolClick and right-button taps go to
 * onRightClick. Each showPanel call creates a new PopupWindow in the popupWindow field, which
 * dismiss, isShowing and the dismiss button then act on. Every way the window closes ends in
 * onDismiss, which forwards to the optional DismissListener.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BottomToolPopup implements OnClickListener, OnDismissListener {

    /**
     * Replaced on each showPanel call with a non-empty list and null before the first such call,
     * which is why dismiss and isShowing check it for null.
     */
    private PopupWindow popupWindow;

    /**
     * showToolBar decides whether the top bar is visible; fullScreen chooses between the
     * full-screen window with a dimmed backdrop and the content-height bottom window.
     */
    private boolean showToolBar;
    private boolean fullScreen;

    private RightConfig rightConfig;
    private ToolClickListener toolClickListener;

    /**
     * Receives the tool behind a tapped grid cell, or the RightConfig when the right button is
     * tapped; while no listener is set, both kinds of tap are ignored.
     */
    public interface ToolClickListener {
        void onToolClick(BottomTool tool);

        void onRightClick(RightConfig rightConfig);
    }

    public interface PositionClickListener {
        void onPositionClick(View anchor, int position);
    }

    public BottomToolPopup(boolean showToolBar, RightConfig rightConfig, boolean fullScreen) {
        this.showToolBar = showToolBar;
        this.fullScreen = fullScreen;
        this.rightConfig = rightConfig;
    }

    /**
     * Returns at once for a null or empty list, so no window is built and popupWindow keeps its
     * previous value.
     */
    public void showPanel(Context context, View anchor, List<BottomTool> toolList) {

        if (toolList == null || toolList.isEmpty()) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View panelView = layoutInflater.inflate(R.layout.pw_options_panel, null);
        // A tap on the panel's root view dismisses the window. The instrumentation enter and exit
        // calls wrap the body of every click handler here and must stay paired.
        panelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View toolLayout = panelView.findViewById(R.id.toolBar);

        //是否显示顶部工具栏
        if (showToolBar) {
            ((ImageButton) panelView.findViewById(R.id.btn_dismiss)).setOnClickListener(this);

            toolLayout.setVisibility(View.VISIBLE);

            ImageView btnRight = (ImageView) panelView.findViewById(R.id.btn_right);

            //判断是否显示右侧按钮
            if (rightConfig != null && rightConfig.getShow() == 1) {
                ActivityUtils.loadImage(context, rightConfig.getIcon(), btnRight, 0);

                btnRight.setOnClickListener(this);
            } else {
                btnRight.setVisibility(View.GONE);
            }

            toolLayout.setVisibility(View.VISIBLE);
        } else {
            toolLayout.setVisibility(View.GONE);
        }

        ((ImageButton) panelView.findViewById(R.id.btn_dismiss)).setOnClickListener(this);

        ViewPager vpOption = (ViewPager) panelView.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) panelView.findViewById(R.id.indicator);

        // 每页 8 个工具，4 列
        List<GridView> gridViews = new ArrayList<GridView>();
        // Pages use 1-based numbers: page p takes items (p-1)*8 up to 8*p, or up to the end of the
        // list on the last page. For 10 tools, page 1 takes indices 0-7, page becomes 2, and 10 >
        // 8 loops again. Page 2 takes 8-9, page becomes 3, and 10 > 16 ends the loop with two
        // grids. Exactly 8 tools give one page because 8 > 8 is false.
        int page = 1;
        do {
            List<BottomTool> sublist;
            if (toolList.size() >= 8 * page) {
                sublist = toolList.subList((page - 1) * 8, 8 * page);
            } else {
                sublist = toolList.subList((page - 1) * 8, toolList.size());
            }

            GridView gridView = new GridView(context);
            LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(gridParams);
            gridView.setNumColumns(4);

            BottomToolAdapter adapter = new BottomToolAdapter(context, sublist);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The adapter item is cast to BottomTool, so the items the adapter returns
                    // must be BottomTool instances.
                    BottomTool tool = (BottomTool) parent.getItemAtPosition(position);
                    if (toolClickListener != null) {
                        toolClickListener.onToolClick(tool);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            gridViews.add(gridView);
            page++;
        } while (toolList.size() > 8 * (page - 1));

        GridPagerAdapter pagerAdapter = new GridPagerAdapter(gridViews);
        vpOption.setAdapter(pagerAdapter);
        indicator.setViewPager(vpOption);

        // A single page needs no paging, so the dot indicator is hidden.
        if (gridViews.size() == 1) {
            indicator.setVisibility(View.GONE);
        }

        // Both windows are focusable (last constructor argument true). The full-screen window
        // covers the screen with a translucent black background. The other window fills the width,
        // wraps the content height, and has a transparent background and its own animation style.
        if (fullScreen) {
            popupWindow = new PopupWindow(panelView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popupWindow.setAnimationStyle(R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(panelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }
        popupWindow.setOutsideTouchable(true);
        // This registration routes every close, from any path, into onDismiss.
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Adds the window to the shared DialogManager only after it is on screen.
        DialogManager.getInstance().add(popupWindow);
    }


    /**
     * Does nothing before the first showPanel or once the window has closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reports false until showPanel has created a window.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Handles both top-bar buttons. Dismiss closes the current window, and the right button passes
     * rightConfig to the tool listener when one is set.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_dismiss) {
            popupWindow.dismiss();
        } else if (id == R.id.btn_right) {
            if (toolClickListener != null) {
                toolClickListener.onRightClick(rightConfig);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private DismissListener dismissListener;
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * PopupWindow calls this each time the window closes, whether from the dismiss button, a tap
     * on the panel or dismiss(); the listener is optional.
     */
    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setToolClickListener(ToolClickListener toolClickListener) {
        this.toolClickListener = toolClickListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
