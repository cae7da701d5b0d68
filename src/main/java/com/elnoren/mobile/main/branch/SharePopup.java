/*
 * Builds and shows a bottom-anchored PopupWindow that pages share options eight at a time in
 * four-column grids. show copies the ordered label-to-icon map and splits its labels into pages
 * backed by OptionAdapter. It wires each grid click to ItemSelectListener with the tapped label
 * and picks the window size, background and animation from the fullScreen flag. Tapping the panel
 * or Cancel closes the window, and every close reaches DismissCallback through onDismiss.
 * Selecting an option does not close the window; the caller must call dismiss.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.elnoren.mobile.webapp.GridPagerAdapter;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

@NBSInstrumented
public class SharePopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private ItemSelectListener itemListener;
    private DismissCallback dismissListener;
    private boolean autoDismiss = true;

    /**
     * Chooses a window that fills the screen rather than one sized to its content.
     */
    private boolean fullScreen = false;

    public SharePopup() {
        autoDismiss = true;
        fullScreen = false;
    }

    public SharePopup(boolean autoDismiss, boolean isMaskBackground) {
        this.autoDismiss = autoDismiss;
        this.fullScreen = isMaskBackground;
    }

    public void show(Context context, View parent, LinkedHashMap<String, Integer> shareOptions) {
        // Nothing is shown for a null or empty map, and popupWindow stays as it was, so dismiss
        // does nothing on a fresh instance.
        if (shareOptions == null || shareOptions.isEmpty()) {
            return;
        }
        final LinkedHashMap<String, Integer> options = new LinkedHashMap<>();
        final List<String> labels = new ArrayList<>();
        options.putAll(shareOptions);
        // Labels keep the map's insertion order, which fixes their order in the grid.
        Collections.addAll(labels, options.keySet().toArray(new String[options.keySet().size()]));


        View operationPanel = LayoutInflater.from(context).inflate(R.layout.pw_share_options_panel, null);
        // Taps on the panel's own background close the window.
        operationPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button btnCancel = (Button) operationPanel.findViewById(R.id.btnCancel);
        ViewPager vpOptions = (ViewPager) operationPanel.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) operationPanel.findViewById(R.id.indicator);
        btnCancel.setOnClickListener(this);
        List<GridView> gridViews = new ArrayList<>();
        // eight options per page
        int counter = 1;
        // Example with 10 labels: page 1 takes 0..8, counter becomes 2 and 10 > 8 loops again;
        // page 2 takes 8..10, counter becomes 3 and 10 > 16 fails, giving two pages. Exactly 8
        // labels stop after one page. The do-while and the empty check above guarantee at least
        // one non-empty page.
        do {
            List<String> subOptions;
            if (labels.size() >= 8 * counter) {
                // subList returns a view of labels, which is not modified afterwards, so each page
                // can keep it.
                subOptions = labels.subList(8 * (counter - 1), 8 * counter);
            } else {
                subOptions = labels.subList(8 * (counter - 1), labels.size());
            }
            GridView gridView = new GridView(context);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setNumColumns(4);
            OptionAdapter optionAdapter = new OptionAdapter(context, subOptions, options);
            gridView.setAdapter(optionAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is the label string from the page's sublist, the same map key the
                    // caller matches against.
                    String label = (String) parent.getItemAtPosition(position);
                    if (itemListener != null) {
                        itemListener.onItemSelected(label);
                    }
                }
            });
            gridViews.add(gridView);
            counter += 1;
        } while (labels.size() > 8 * (counter - 1));

        GridPagerAdapter adapter = new GridPagerAdapter(gridViews);
        vpOptions.setAdapter(adapter);
        indicator.setViewPager(vpOptions);
        // A single page needs no indicator dots.
        if (1 == gridViews.size()) {
            indicator.setVisibility(View.GONE);
        }

        if (fullScreen) {
            popupWindow = new PopupWindow(operationPanel,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("")));
            popupWindow.setAnimationStyle(R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(operationPanel,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                    android.R.color.transparent)));
            popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }

        // With a background set, outside touches close the window, and the dismiss listener then
        // fires just as it does for Cancel.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().add(popupWindow);
    }

    public void dismiss() {
        // Does nothing before show or once the window is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // popupWindow is set by the time this runs, because the listener is attached only inside
        // show.
        if (v.getId() == R.id.btnCancel) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDismissListener(DismissCallback listener) {
        this.dismissListener = listener;
    }

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

    public interface DismissCallback {
        void onDismissed();
    }

    public interface OptionClickListener {
        void onOptionClick(View v, int position);
    }
}
