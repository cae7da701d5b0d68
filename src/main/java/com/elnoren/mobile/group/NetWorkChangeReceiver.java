/*
 * On each broadcast, checks whether a mobile or Wi-Fi network is connected; if neither is, it
 * waits 1500 ms, checks again with NetworkUtils, and only then shows a toast and calls the
 * listener's onNetworkLost.
 */
package com.elnoren.mobile.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elnoren.mobile.R;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;

public class NetWorkChangeReceiver extends BroadcastReceiver{

    /**
     * Created with the receiver, so the delayed check runs on the looper of the constructing
     * thread.
     */
    private Handler handler = new Handler();
    private NetworkChangeListener listener;

    @Override
    public void onReceive( final Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either network being connected ends the call with nothing scheduled.
        if ((mobileNetInfo != null && mobileNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())){
            return;
        }
        // Re-check after a delay before telling the user the connection is gone
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkConnected(context)||NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }
                ToastUtils2.showText(context, context.getString(R.string.net_connection_closed_message));
                // listener is read when the check runs, so one set after the broadcast but before
                // the delay ends is still called; with none set only the toast appears.
                if (listener != null) listener.onNetworkLost();
            }
        }, 1500);
    }

    public void setListener(NetworkChangeListener listener){
        this.listener = listener;
    }

    public interface NetworkChangeListener{
        void onNetworkLost();
    }
}
