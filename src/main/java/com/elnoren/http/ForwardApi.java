package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to a bound service of this app, found by the action getAction() names: init keeps the
 * application context, start binds, release unbinds. isAvailable is true while connected;
 * subclasses take the binder in onServiceConnected.
 */
public abstract class ForwardApi implements ServiceConnection {

	private Context context;
	private boolean bound;
	private boolean connected;

	protected abstract String getAction();

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void start() {
		if (bound || context == null) {
			return;
		}
		Intent intent = new Intent(getAction());
		intent.setPackage(context.getPackageName());
		bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public void release() {
		if (bound && context != null) {
			context.unbindService(this);
		}
		bound = false;
		connected = false;
	}

	public boolean isAvailable() {
		return connected;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		connected = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		connected = false;
	}
}
