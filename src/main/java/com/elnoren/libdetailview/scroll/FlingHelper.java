/*
 * Flings a ListView at a given vertical velocity and reports the velocity of a fling in progress.
 * From Lollipop on it calls the public ListView.fling. On older versions it uses reflection on
 * AbsListView's fling runnable, its scroller, its start method and reportScrollStateChange, all
 * looked up once in the constructor. If any lookup fails, every reflected handle is nulled, so
 * fling returns false below Lollipop and getCurrentVelocity returns 0.
 */
package com.elnoren.libdetailview.scroll;

import android.os.Build;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FlingHelper {
    private ListView listView;
    private OverScroller scroller;

    private Object flingRunnable;
    private Method startMethod;
    private Method reportScrollStateChangeMethod;

    public FlingHelper(ListView listView) {
        this.listView = listView;

        // Sets the list's friction to the platform default scroll friction.
        listView.setFriction(ViewConfiguration.getScrollFriction());

        try {
            // The lookups run on every version, since getCurrentVelocity reads the scroller even
            // when fling uses the public call.
            Field flingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
            flingRunnableField.setAccessible(true);
            flingRunnable = flingRunnableField.get(listView);

            Class<?> flingRunnableClazz = flingRunnable.getClass();
            Field scrollerField = flingRunnableClazz.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = (OverScroller) scrollerField.get(flingRunnable);

            startMethod = flingRunnableClazz.getDeclaredMethod("start", int.class);
            startMethod.setAccessible(true);


            reportScrollStateChangeMethod =
                    AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
            reportScrollStateChangeMethod.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();
            flingRunnable = null;
            startMethod = null;
            reportScrollStateChangeMethod = null;
            scroller = null;
        }
    }

    /**
     * inertial sliding
     *
     * @param velocityY y-axis sliding velocity
     * @return true if able to perform
     */
    public boolean fling(int velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.fling(velocityY);
            return true;
        } else {
            if (reportScrollStateChangeMethod == null || startMethod == null) {
                return false;
            }

            try {
                // Scroll listeners are told the list is flinging before the runnable starts moving
                // it.
                reportScrollStateChangeMethod.invoke(listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                startMethod.invoke(flingRunnable, velocityY);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * the current speed of sliding
     *
     * @return current y-axis sliding velocity
     */
    public int getCurrentVelocity() {
        if (scroller != null) {
            // Fractional pixels per second are truncated.
            return (int) scroller.getCurrVelocity();
        }
        return 0;
    }
}
