/*
 * Hosts a two-tab panel that switches between a beauty settings view and a filter picker, in a
 * portrait or a landscape layout. init must be called once after construction. It inflates the
 * layout, gives the starting ratio and filter index to the child views, wires the tab clicks and
 * child listeners, and opens the beauty tab. A change from either child first updates its own
 * field. Then it reports the current ratio and filter index together to the BeautyListener, if one
 * is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class LiveMakeupView extends RelativeLayout implements View.OnClickListener, LiveBeautyView.BeautyChangeListener, LiveFilterView.FilterListener {

    private TextView beautyTab;
    private TextView filterTab;
    private LiveBeautyView beautyView;
    private LiveFilterView filterView;

    private boolean landscape;

    /**
     * Holds 1 only until init overwrites it.
     */
    private int filterIndex = 1;
    /**
     * Starts as the ratio passed to init and follows every change the beauty view reports.
     */
    private LiveBeautyRatio beautyRatio;

    private BeautyListener listener;

    public interface BeautyListener {
        void onBeautyChanged(LiveBeautyRatio ratio, int filterIndex);
    }

    /**
     * The constructors inflate nothing, so the tab and child view fields stay null until init
     * runs.
     */
    public LiveMakeupView(Context context) {
        super(context);
    }

    public LiveMakeupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMakeupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(boolean landscape, LiveBeautyRatio ratio, int filterIndex) {
        this.landscape = landscape;
        this.beautyRatio = ratio;
        this.filterIndex = filterIndex;
        int layout = landscape ? R.layout.view_live_makeup_landscape : R.layout.view_live_makeup_portrait;
        // Inflating with this view as root adds the layout's children directly here, which is why
        // the findViewById calls below find them.
        inflate(getContext(), layout, this);
        beautyTab = (TextView) findViewById(R.id.beauty_txt);
        filterTab = (TextView) findViewById(R.id.filter_txt);
        beautyView = (LiveBeautyView) findViewById(R.id.view_beauty);
        beautyView.setupView(landscape, ratio);
        filterView = (LiveFilterView) findViewById(R.id.view_filter);
        // The filterIndex argument goes to both the filter view and the field.
        filterView.showFilter(landscape, filterIndex);
        beautyTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        beautyView.setChangeListener(this);
        filterView.setOnFilterListener(this);
        // The beauty tab is always the first one shown after init.
        showBeautyTab();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.beauty_txt) {
            showBeautyTab();
        } else if (id == R.id.filter_txt) {
            showFilterTab();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFilterSelected(int index) {
        // Stored before notifying so the listener gets the new index together with the latest
        // beauty ratio. For example, picking filter 3 after a ratio change reports that ratio with
        // index 3.
        filterIndex = index;
        if (listener != null) {
            listener.onBeautyChanged(beautyRatio, filterIndex);
        }
    }

    @Override
    public void onBeautyChanged(LiveBeautyRatio ratio) {
        // Stored first so the callback carries this ratio along with the last chosen filter index.
        beautyRatio = ratio;
        if (listener != null) {
            listener.onBeautyChanged(beautyRatio, filterIndex);
        }
    }

    private void showBeautyTab() {
        if (landscape) {
            updateTabColors(R.color.white, R.color.color_999999);
        } else {
            updateTabColors(R.color.color_333333, R.color.color_999999);
        }
        beautyView.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
    }

    private void showFilterTab() {
        if (landscape) {
            updateTabColors(R.color.color_999999, R.color.white);
        } else {
            updateTabColors(R.color.color_999999, R.color.color_333333);
        }
        beautyView.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
    }

    /**
     * Both tabs stay bold, so only color marks the active one. The active tab gets white in
     * landscape or color_333333 in portrait, and the other tab gets color_999999.
     */
    private void updateTabColors(int beautyColor, int filterColor) {
        beautyTab.setTextColor(getResources().getColor(beautyColor));
        beautyTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        filterTab.setTextColor(getResources().getColor(filterColor));
        filterTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * May be set before or after init. Changes made while it is null still update the fields, so a
     * later change reports the current values.
     */
    public void setListener(BeautyListener listener) {
        this.listener = listener;
    }
}
