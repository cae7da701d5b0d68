/*
 * Lists the site names of the rows that SubscriptionDao.getAll returns, reading them once when the
 * screen is created. Every touch first goes through a gesture detector, whose listener leaves the
 * superclass's forward swipe behaviour as it is.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.gartetor.util.GestureHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites: the channels saved in the subscription table, by name. Swipe gestures go
 * through SwipeGestureListener.
 */
public class RssFavoriteActivity extends BaseActivity {

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this, this));
        List<String> names = new ArrayList<>();
        // A null result is treated as no favourites and gives an empty list.
        List<RssCollectionsInfo> favorites = SubscriptionDao.getInstance(this).getAll();
        if (favorites != null) {
            for (RssCollectionsInfo info : favorites) {
                names.add(info.getSiteName());
            }
        }
        ListView listView = new ListView(this);
        // The names are not reloaded while the screen stays open; a change shows only when the
        // screen is created again.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gesture handling comes before the list, and a touch the detector reports as handled
        // never reaches it.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Swipe gesture helper for the favorites activity.
     */
    static class SwipeGestureListener extends GestureHelper {
        final RssFavoriteActivity activity;

        SwipeGestureListener(RssFavoriteActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        /**
         * Only defers to GestureHelper; this listener overrides no other swipe.
         */
        @Override
        public boolean onSwipeForward() {
            return super.onSwipeForward();
        }
    }
}
