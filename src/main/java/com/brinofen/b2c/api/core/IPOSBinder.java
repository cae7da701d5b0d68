/*
 * Binds to a payment service in another app and runs one payment request on a worker thread.
 * bindAndPay posts a progress message and starts the bind, then the worker waits on lock until
 * onServiceConnected stores the binder or bind reports failure. The worker then registers the
 * callback, calls IPay, unbinds and sends the result or code 619068 to the caller's handler.
 */
package com.brinofen.b2c.api.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.brinofen.b2c.api.IRemoteService;
import com.brinofen.b2c.api.IRemoteServiceCallback;

public class IPOSBinder extends IPOSBase {

	private boolean mIsBound;
	private final Object lock = new Object();
	/**
	 * Set by bind before the worker starts waiting, so a refused bind ends the wait instead of
	 * blocking forever.
	 */
	private volatile boolean mBindFailed;
	private IRemoteService mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mService = IRemoteService.Stub.asInterface(service);
				// Wakes the worker blocked in bindAndPay's wait loop.
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		public void valueChanged(int value) {
		}

		@Override
		public void startActivity(String pn, String ecn, int pid, Bundle bundle)
				throws RemoteException {
			// The service asks the host to open an activity; the caller's pid travels in the
			// extras, and the result returns to the host Activity under request code 619067.
			Intent intent = new Intent("android.intent.action.MAIN");
			if (bundle == null)
				bundle = new Bundle();
			try {
				bundle.putInt("CallingPid", pid);
				intent.putExtras(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Thread(new Runnable() {
				public void run() {
					IPOSBinder.this.closeProgress();
				}
			}).start();
			intent.setClassName(pn, ecn);
			((Activity) getContext()).startActivityForResult(
					intent, 619067);
		}
	};

	public IPOSBinder(Context context) {
		super(context);
		tagName = IPOSBinder.class.getName();
	}

	public void bindAndPay(final String order, final int myWhat,
			final Handler callback) {
		final String[] p = { "提示", "正在发送支付请求,请稍侯..." };
		sendMessage(401, p);
		bind();
		new Thread(new Runnable() {
			String orderData = order;

			public void run() {
				try {
					// wait until the service connection has delivered the binder
					synchronized (lock) {
						// Looping rechecks both conditions, so a spurious wakeup simply waits
						// again.
						while (mService == null && !mBindFailed) {
							lock.wait();
						}
					}
					// A failed bind leaves mService null; throwing sends the flow to the catch,
					// which reports 619068 with a null result.
					if (mService == null)
						throw new RemoteException();
					try {
						mService.registerCallback(mCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					String result = mService.IPay(orderData);
					unbind();
					sendMessage(myWhat, result, callback);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					unbind();
					sendMessage(619068, null, callback);
				} finally {
					// Cleared so the next payment waits for a fresh connection rather than reusing
					// this binder.
					mService = null;
					closeProgress();
				}
			}
		}).start();
	}

	public void bind() {
		String serviceName = IRemoteService.class.getName();
		// A service intent must name its package (Android 5+): the IPOS app's.
		mBindFailed = !getContext().bindService(new Intent(serviceName).setPackage("com.brinofen.ipos2"),
				mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	public void unbind() {
		// Guarded by mIsBound, so calling unbind twice is harmless.
		if (mIsBound) {
			try {
				if (mService != null) {
					try {
						mService.unregisterCallback(mCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				getContext().unbindService(mConnection);
				mIsBound = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onDestroy() {
		unbind();
	}

	protected String getTag() {
		return tagName;
	}
}
