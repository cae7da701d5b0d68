/*
 * Shows the user's invite code and the app's system cache size, and offers cache clearing and
 * logout. It binds ClearCacheService in onCreate. On connection it registers a listener and asks
 * for a measurement, and each measurement result is stored in cacheData and shown as a formatted
 * size. Clearing uses the binder and the last measured data, so it does nothing until both exist.
 * The listener is removed and the service unbound in onDestroy.
 */
package com.elnoren.mobile.main.branch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.settings.ClearCacheService;
import com.elnoren.study.account.AccountManager;

/**
 * The app's settings, opened from the "me" tab with the user's invite code in its "args" bundle:
 * shows the code, the size of the app's caches (measured by ClearCacheService) with a button that
 * clears them, and logs out.
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * cacheBinder is null until the service connects and again after it disconnects. cacheData is
     * null until the first measurement arrives.
     */
    private TextView cacheSizeView;
    private ClearCacheService.ClearCacheBinder cacheBinder;
    private ClearCacheData cacheData;

    /**
     * Only onDataReady acts. It keeps the data for a later clear and shows only the system size,
     * not the download size.
     */
    private final ClearCacheService.CacheListener cacheListener = new ClearCacheService.CacheListener() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onBusy() {
        }

        @Override
        public void onDataReady(ClearCacheData data) {
            cacheData = data;
            cacheSizeView.setText(Formatter.formatFileSize(AppSettingActivity.this, data.getSystemSize()));
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheBinder = (ClearCacheService.ClearCacheBinder) service;
            // The listener is added before calculateSize is called, so it is already registered
            // when the measurement is requested.
            if (cacheBinder != null) {
                cacheBinder.addCacheListener(cacheListener);
                cacheBinder.calculateSize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once this is null, clicks on clear and measureCache are skipped.
            cacheBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        Bundle args = getIntent().getBundleExtra("args");
        // A missing "args" bundle or code leaves the field empty.
        String inviteCode = args != null ? args.getString("myInviteCode") : null;
        ((TextView) findViewById(R.id.tvInviteCode)).setText(inviteCode != null ? inviteCode : "");
        cacheSizeView = (TextView) findViewById(R.id.tvCacheSize);
        findViewById(R.id.btnClearCache).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
        // BIND_AUTO_CREATE creates the service if it is not already running. This bind is paired
        // with unbindService in onDestroy.
        bindService(new Intent(this, ClearCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogout) {
            AccountManager.getInstance().logout();
            // A tap on clear before both the binder and a measurement are present is ignored.
            finish();
        } else if (v.getId() == R.id.btnClearCache && cacheBinder != null && cacheData != null) {
            // The system caches (images, voice, temporary files); downloads stay.
            cacheData.setClearSystem(true);
            // The flag stays set on cacheData, so every later clear of this same object also
            // clears the system caches.
            cacheBinder.startClear(cacheData);
        }
    }

    /** Measures the caches again, e.g. when the screen comes back. */
    protected void measureCache() {
        if (cacheBinder != null) {
            cacheBinder.calculateSize();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so a result that arrives after the activity is gone is
        // not delivered to it.
        if (cacheBinder != null) {
            cacheBinder.removeCacheListener(cacheListener);
        }
        unbindService(cacheConnection);
        super.onDestroy();
    }
}
