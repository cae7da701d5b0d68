package com.landicorp.android.band.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.band.services.bean.LDAbstractOperator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A client of a Messenger service (the band service) that sends a request and waits for its one reply. Binding is
 * asynchronous: the listener hears the outcome on the messenger's own thread, so it may send requests at once.
 * A request blocks its thread until the service replies; it must not be sent from the thread the service's
 * handler runs on. A request sent while no service is bound, or not answered in time, gets an empty reply.
 */
public class LDSyncMessenger {

	private static final String TAG = "LDSyncMessenger";
	/** Longer than a band command may take in the service (30 s), so its reply still arrives. */
	private static final long REPLY_WAIT_MS = 45000;

	public interface BindServiceListener {
		void onBindServiceSuccess();

		void onBindServiceFailed();
	}

	private final Context mContext;
	private final Class<?> mServiceClass;
	private final HandlerThread mThread;
	private final Handler mWorker;
	private volatile Messenger mService;
	private ServiceConnection mConnection;

	public LDSyncMessenger(Context context, Class<?> serviceClass) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mServiceClass = serviceClass;
		mThread = new HandlerThread(TAG);
		mThread.start();
		mWorker = new Handler(mThread.getLooper());
	}

	public boolean isBound() {
		return mService != null;
	}

	/** Binds the service (once); the listener hears success at once when it is bound already. */
	public synchronized void bindService(final BindServiceListener listener) {
		if (mService != null) {
			tell(listener, true);
			return;
		}
		if (mConnection != null) {
			mContext.unbindService(mConnection);
		}
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = new Messenger(binder);
				tell(listener, true);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		boolean started = mContext.bindService(new Intent(mContext, mServiceClass), mConnection,
				Context.BIND_AUTO_CREATE);
		if (!started) {
			mConnection = null;
			tell(listener, false);
		}
	}

	private void tell(final BindServiceListener listener, final boolean success) {
		if (listener == null) {
			return;
		}
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.onBindServiceSuccess();
				} else {
					listener.onBindServiceFailed();
				}
			}
		});
	}

	public synchronized void unbindService() {
		if (mConnection != null) {
			try {
				mContext.unbindService(mConnection);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "not bound", e);
			}
			mConnection = null;
		}
		mService = null;
	}

	/** Sends msg and returns the service's reply (a copy), or an empty message when none came. */
	public Message sendMessageSynchronously(Message msg) {
		Messenger service = mService;
		if (service == null) {
			Log.e(TAG, "no service bound, request " + msg.what + " not sent");
			return Message.obtain();
		}
		final Message[] reply = new Message[1];
		final CountDownLatch latch = new CountDownLatch(1);
		HandlerThread replyThread = new HandlerThread(TAG + "-reply");
		replyThread.start();
		Handler replyHandler = new Handler(replyThread.getLooper()) {
			@Override
			public void handleMessage(Message m) {
				reply[0] = Message.obtain(m);
				latch.countDown();
			}
		};
		msg.replyTo = new Messenger(replyHandler);
		try {
			service.send(msg);
			latch.await(REPLY_WAIT_MS, TimeUnit.MILLISECONDS);
		} catch (RemoteException e) {
			Log.e(TAG, "send failed", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			replyThread.quit();
		}
		return reply[0] != null ? reply[0] : Message.obtain();
	}

	/** Runs one operator: sent only when legal, its results read from the reply. */
	public boolean syncExecuteOperator(LDAbstractOperator operator) {
		if (!operator.isLegal()) {
			return false;
		}
		operator.processMessage(sendMessageSynchronously(operator.createMessage()));
		return true;
	}
}
