/*
 * Shows a bottom-anchored popup of labeled icon options, split across ViewPager pages of eight
 * items in a four-column grid. show copies the label-to-icon map and pages its keys into GridViews
 * backed by ResourceOptionAdapter. It then wraps those grids in GridPagerAdapter with a circle
 * indicator. Tapping an item passes its label to OnOptionSelectedListener. Tapping the panel
 * background or the dismiss button closes the popup, and every dismissal reaches
 * OnDismissCallback. Layout mode and toolbar visibility are fixed at construction.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class OptionsPopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Holds the popup from the most recent show call; dismiss, isShowing and the click handlers
     * act on it, and it stays null until show runs.
     */
    private PopupWindow popupWindow;
    private OnOptionSelectedListener optionListener;
    private OnDismissCallback dismissCallback;
    private boolean showToolbar = true;
    private boolean fullScreen = false;

    public OptionsPopupWindow() {
        showToolbar = true;
        fullScreen = false;
    }

    /**
     * showToolbar controls the toolbar row. fullScreen picks a screen-filling dimmed popup instead
     * of a bottom panel sized to its content.
     */
    public OptionsPopupWindow(boolean showToolbar, boolean fullScreen) {
        this.showToolbar = showToolbar;
        this.fullScreen = fullScreen;
    }

    public void show(Context context, View parent, LinkedHashMap<String, Integer> resources) {
        // A null or empty map shows nothing and leaves any earlier popup state untouched.
        if (resources == null || resources.isEmpty())
            return;
        // Labels come from the copied LinkedHashMap's keys, so options appear in the caller's
        // insertion order, and the same map later supplies each label's icon.
        Map<String, Integer> map = new LinkedHashMap<>();
        List<String> list = new ArrayList<>();
        map.putAll(resources);
        Collections.addAll(list, map.keySet().toArray(new String[map.keySet().size()]));
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_options_panel, null);
        // Taps that land on the panel's own background, rather than on an item, dismiss the popup.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View toolBar = contentView.findViewById(R.id.toolBar);
        if (showToolbar) {
            ((ImageButton) contentView.findViewById(R.id.btn_dismiss)).setOnClickListener(this);
            toolBar.setVisibility(View.VISIBLE);
        } else
            toolBar.setVisibility(View.GONE);
        ((ImageButton) contentView.findViewById(R.id.btn_dismiss)).setOnClickListener(this);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
        List<GridView> gridViews = new ArrayList<>();
        int page = 1;
        // The do-while always builds at least one page. With 10 options, page 1 takes items 0–7,
        // page becomes 2 and 10 > 8 continues; page 2 takes items 8–9, page becomes 3 and 10 > 16
        // stops, giving two grids. With exactly 8 options the loop stops after one page.
        do {
            List<String> showOptions;
            if (list.size() >= page * 8) {//每页8项
                showOptions = list.subList((page - 1) * 8, page * 8);
            } else {
                showOptions = list.subList((page - 1) * 8, list.size());
            }
            GridView gridView = new GridView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(layoutParams);
            gridView.setNumColumns(4);//每行4项
            gridView.setAdapter(new ResourceOptionAdapter(context, showOptions, map));
            // Selecting an item reports its label only; the popup stays open unless the listener
            // dismisses it.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    String option = (String) parent.getItemAtPosition(position);
                    if (optionListener != null) {
                        optionListener.onOptionSelected(option);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            gridViews.add(gridView);
            page++;
        } while (list.size() > (page - 1) * 8);//分页
        viewPager.setAdapter(new GridPagerAdapter(gridViews));
        indicator.setViewPager(viewPager);
        // A single page needs no indicator, so it is hidden.
        if (gridViews.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        if (fullScreen) {
            popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Full-screen mode fills the window with a translucent black backdrop and its own
            // animation style. The other mode is a transparent, content-height panel with a bottom
            // animation.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popupWindow.setAnimationStyle(R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }
        // Touches outside the window dismiss it, and every dismissal path ends in onDismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().add(popupWindow);
    }

    public void dismiss() {
        // Does nothing before show has run or once the popup is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_dismiss) {
            popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Fires for every dismissal, whether by the dismiss button, a background tap, an outside touch
     * or dismiss().
     */
    @Override
    public void onDismiss() {
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    public void setOptionListener(OnOptionSelectedListener listener) {
        this.optionListener = listener;
    }

    public void setDismissCallback(OnDismissCallback callback) {
        this.dismissCallback = callback;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    public interface OnDismissCallback {
        void run();
    }

    public interface OnItemClickCallback {
        void onItemClick(View view, int pos);
    }

}
