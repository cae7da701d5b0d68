package com.brinofen.b2c.api.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * The IPOS client's screen side, driven by messages from any thread: 401 shows a progress dialog ({title,
 * message}), 404 one the user may cancel ({title, message, OnCancelListener}), 402 closes it, 403 offers the
 * IPOS app's APK at the given path to the system installer. A result goes to the caller's own handler.
 */
public abstract class IPOSBase {

    /** The pay client this helper serves. */
    protected IPOSUtils iposUtils;
    protected String tagName;

    private final Context mContext;
    private ProgressDialog mProgress;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401:
                case 404:
                    Object[] args = (Object[]) msg.obj;
                    closeDialog();
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setTitle((String) args[0]);
                    mProgress.setMessage((String) args[1]);
                    mProgress.setCancelable(msg.what == 404);
                    if (msg.what == 404) {
                        mProgress.setOnCancelListener((DialogInterface.OnCancelListener) args[2]);
                    }
                    mProgress.show();
                    break;
                case 402:
                    closeDialog();
                    break;
                case 403:
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(new File((String) msg.obj)),
                            "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(install);
                    break;
                default:
                    break;
            }
        }
    };

    protected IPOSBase(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract String getTag();

    protected void sendMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    protected void sendMessage(int what, Object obj) {
        mUiHandler.obtainMessage(what, obj).sendToTarget();
    }

    /** Hands obj to the caller's handler under what; nothing when there is no handler. */
    protected void sendMessage(int what, Object obj, Handler target) {
        if (target != null) {
            target.obtainMessage(what, obj).sendToTarget();
        }
    }

    protected void closeProgress() {
        sendMessage(402);
    }

    /** The asset that carries the IPOS app's APK: the code names only the app's package. */
    protected String getIPosReleaseName() {
        return "com.brinofen.ipos2.apk";
    }

    private void closeDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
