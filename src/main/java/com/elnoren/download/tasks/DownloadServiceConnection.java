package com.elnoren.download.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the download service named by {@link #getServiceAction()} (in this app's package) on
 * {@link #init(Context)} and unbinds on {@link #release()}. Subclasses take the binder in
 * onServiceConnected.
 */
public abstract class DownloadServiceConnection implements ServiceConnection {

    protected Context context;

    private boolean bound;

    protected abstract String getServiceAction();

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Intent intent = new Intent(getServiceAction());
        intent.setPackage(this.context.getPackageName());
        bound = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void release() {
        if (bound && context != null) {
            context.unbindService(this);
            bound = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
