/*
 * Builds a bar of back, start and stop buttons above a list, and binds RssDownloadService on
 * create. Once the service connects, the binder's collections back the list adapter and
 * downloadListener receives the service's events, which refresh the list except the Wi-Fi notice.
 * The start and stop buttons act on the binder's downloader and do nothing until the binding is
 * up. Every touch passes the gesture detector first, and onDestroy detaches the listener and
 * unbinds.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadService;
import com.gartetor.util.GestureHelper;
import com.gartetor.util.ToastUtils2;

/**
 * The offline downloads of subscribed channels: binds RssDownloadService, lists its collections
 * with each one's progress (DownloadListAdapter), starts or stops the downloader, and closes on a
 * back swipe (CloseOnSwipeGestureListener).
 */
public class RssDownloadActivity extends BaseActivity {

    /**
     * Null until onServiceConnected and again after a disconnect; each use checks it.
     */
    private RssDownloadService.DownloadBinder binder;
    /**
     * Built only when the service connects; refresh does nothing before then.
     */
    private DownloadListAdapter adapter;
    private ListView listView;
    private GestureDetector gestureDetector;

    private final RssDownloadService.DownloadListener2 downloadListener = new RssDownloadService.DownloadListener2() {
        @Override
        public void onWaitingForWifi() {
            // Only a notice; the list is not redrawn for it.
            ToastUtils2.show(RssDownloadActivity.this, getString(R.string.current_wifi_only));
        }

        @Override
        public void onItemProgress(int i, String name, int progress) {
            // Redraws the whole list for any item's progress; the index, name and value passed in
            // are not used here.
            refresh();
        }

        @Override
        public void onListChanged() {
            refresh();
        }

        @Override
        public void onAllFinished() {
            refresh();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener and the adapter are both set up as soon as the binder arrives, so
            // events and button presses work from the moment the list appears.
            binder = (RssDownloadService.DownloadBinder) service;
            binder.setListener(downloadListener);
            adapter = new DownloadListAdapter(RssDownloadActivity.this, binder.getCollections());
            listView.setAdapter(adapter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new CloseOnSwipeGestureListener(this, this));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(button(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        bar.addView(button(R.string.rss_download_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder != null && binder.getDownloader() != null) {
                    // Auto download is switched on before start is called.
                    binder.getDownloader().setAutoDownload(true);
                    binder.getDownloader().start();
                }
            }
        }));
        bar.addView(button(R.string.rss_download_stop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder != null && binder.getDownloader() != null) {
                    binder.getDownloader().stop();
                    // The list is redrawn at once after stopping, without waiting for a service
                    // event.
                    refresh();
                }
            }
        }));
        root.addView(bar);
        listView = new ListView(this);
        // A height of 0 with weight 1 lets the list take all the space left under the bar.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // BIND_AUTO_CREATE starts the service if it is not running; binder and adapter are filled
        // in later by the connection callbacks.
        bindService(new Intent(this, RssDownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private TextView button(int text, View.OnClickListener listener) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each touch before the views do, and a touch it reports as handled is
        // consumed without reaching any button or row.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only while it is still this screen's, so a listener set since by
        // another screen is left in place.
        if (binder != null && binder.getListener() == downloadListener) {
            binder.setListener(null);
        }
        // Unbound in every case, pairing the bindService call in onCreate.
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Swipe gesture helper that finishes the download activity on a back swipe.
     */
    static class CloseOnSwipeGestureListener extends GestureHelper {
        /**
         * The screen that a back swipe closes; onCreate passes the same object as the context.
         */
        final RssDownloadActivity activity;

        CloseOnSwipeGestureListener(RssDownloadActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public boolean onSwipeBack() {
            // The activity is finished before the superclass handles the swipe.
            this.activity.finish();
            // Returns whatever the superclass reports for the swipe.
            return super.onSwipeBack();
        }
    }
}
