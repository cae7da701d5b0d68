/*
 * A LinearLayoutManager that reports which month view is showing once a scroll comes to rest.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays the month views out in a row and tells the listener which month shows when a scroll
 * settles.
 */
public class CalendarLayoutManager extends LinearLayoutManager {

    public interface MonthChangeListener {
        void onMonthChanged(BaseCalendarView calendarView, int newState, int position, boolean end, boolean fromScroll);
    }

    private MonthChangeListener monthChangeListener;

    public CalendarLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setMonthChangeListener(MonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state is reported, and only when a listener is set.
        if (state != RecyclerView.SCROLL_STATE_IDLE || monthChangeListener == null) {
            return;
        }
        // Prefers the first fully visible month. Mid-swipe settling can leave none fully shown, so
        // it falls back to the first partly visible one.
        int position = findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = findFirstVisibleItemPosition();
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View view = findViewByPosition(position);
        // Views of other types are not reported.
        if (view instanceof BaseCalendarView) {
            // end is true only for the last item, and fromScroll is always true from this path.
            monthChangeListener.onMonthChanged((BaseCalendarView) view, state, position,
                    position == getItemCount() - 1, true);
        }
    }
}
