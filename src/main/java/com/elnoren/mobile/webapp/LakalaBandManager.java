/*
 * Singleton that turns server commands into wristband actions. handleCommand records each command
 * in cmdState and then scans for Bluetooth LE devices, connects or disconnects through the band
 * controller proxy, downloads or checks bind-data files under BIND_DATA_PATH, or hands any other
 * code to the RunCmdHandler thread. Results go back through one BandCallback as JSON strings,
 * found devices, or (command, 0/1) pairs. The connection listener reads cmdState to decide whether
 * a connect finished a command or should re-run the pending one, and it reconnects to the last
 * address when the band drops. release stops the handler thread and clears the singleton.
 */
package com.elnoren.mobile.webapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.util.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手环 LakalaBandManager
 */
@NBSInstrumented
public class LakalaBandManager {

    private static final String TAG = "LakalaBandManager";

    /**
     * Application context from getInstance. release sets it to null, after which stopScan,
     * startScan and showNoWifiDialog return early.
     */
    private Context context;
    /**
     * Reset to null by release, so the next getInstance builds a fresh manager with a new
     * controller and command thread.
     */
    private static LakalaBandManager instance;
    private LDBandControllerProxy bandController;

    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on.
     * onActivityResult compares against it to pick out that reply.
     */
    private static final int REQUEST_ENABLE_BT = 0xFF00; //蓝牙请求码
    private RunCmdHandler cmdHandler;
    private static final String HANDLER_THREAD_NAME = "handerThread"; //线程名

    /**
     * Holds the current command, the previous one and the current data. handleCommand overwrites
     * it on every call, and the Bluetooth listener and onActivityResult read cmd to decide which
     * command a result belongs to.
     */
    private Cmd cmdState = new Cmd(); //手环的 命令状态

    /**
     * Ends in a separator so a bare file name can be appended directly. isInBindDataPath checks
     * every requested name against it.
     */
    public static final String BIND_DATA_PATH = AppConfig.ROOT_PATH + File.separator + "bind_date" + File.separator;

    private BandCallback callback;

    /**
     * Every call site below checks for null before using the listener, so results are dropped
     * while none is set.
     */
    public interface BandCallback {

        /**
         * 回调JSON数据
         *
         * @param json
         */
        void onJsonResult(String json);

        /**
         * 返回获取到的蓝牙设备
         *
         * @param device
         */
        void onDeviceFound(BluetoothDevice device);

        /**
         * 指令的执行情况
         *
         * @param type   cmd
         * @param result 0/1 失败/成功
         */
        void onCommandResult(int type, int result);
    }


    /**
     * Stores the application context rather than the caller's, so an Activity is not held. Once
     * the instance exists, later contexts are ignored.
     */
    public static LakalaBandManager getInstance(Context context) {
        if (instance == null) {
            instance = new LakalaBandManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * commandCallback is already assigned here because field initializers run before the
     * constructor body. Binding the proxy makes commands sent by sendToHandler run against this
     * controller.
     */
    private LakalaBandManager(Context context) {
        this.context = context;
        bandController = new LDBandControllerProxy(context);
        cmdHandler = new RunCmdHandler(HANDLER_THREAD_NAME);
        cmdHandler.bindProxy(bandController);
        cmdHandler.setCallback(commandCallback);
    }

    /**
     * 处理服务端传递过来的指令
     *
     * @param data 服务器指令
     */
    public void handleCommand(ExecutorData data) {
        int type = data.getCmd();
        // cmd and data are replaced before dispatch so listener callbacks fired by the action see
        // this command.
        cmdState.lastCmd = cmdState.cmd;
        cmdState.cmd = type;
        cmdState.data = data;
        // Codes not listed here go to the command thread. For example, 40966 takes the default
        // branch.
        switch (type) {
            case 65281:
                //开始扫描蓝牙
                startScan(data);
                break;
            case 65535:
                //断开手环连接
                disconnectBand();
                break;
            case 65282:
                //停止扫描
                stopScan(true);
                break;
            case 65280:
                //连接蓝牙
                connectBand(data.getAddress());
                break;
            case 65286:
                //下载数据
                startDownload(data);
                break;
            case 65287:
                //检查绑定数据文件是否存在
                checkBindFile(data);
                break;
            default:
                //发送指令
                sendToHandler(type, data);
        }
    }

    private DownloadManager2 downloadManager;
    private DownloadTask downloadTask;

    /**
     * Only a non-empty url and a name that resolves inside BIND_DATA_PATH are accepted. Anything
     * else reports result 0 for the command.
     */
    private void startDownload(ExecutorData data) {
        ExecutorData.DownloadDate downloadDate = data.getDownloadDate();
        if (null != downloadDate && !TextUtils.isEmpty(downloadDate.url) && !TextUtils.isEmpty(downloadDate.name)
                && isInBindDataPath(downloadDate.name)) {
            // The task id is the URL hash. Each callback compares it with the hash the download
            // manager reports, so events of other tasks add no fields.
            String id = HashUtils.hash(downloadDate.url);

            downloadTask = new DownloadTask();
            downloadTask.setId(id);
            downloadTask.setUrl(downloadDate.url);
            downloadTask.setFileName(downloadDate.name);
            downloadTask.setFilePath(BIND_DATA_PATH);
            downloadTask.setCateId(-2);

            downloadManager = DownloadManager2.getInstance(AppContextHolder.getContext());
            // One DownloadResult is reused by every event of this task. Each event clears it
            // first, so sizes from a progress event don't appear in a start or error report.
            DownloadResult downloadResult = new DownloadResult();

            // Status codes in the data field are 1 start, 2 progress, 3 error and 4 complete. The
            // outer result is 1 in all of them.
            downloadManager.addCallback(downloadTask, new DownloadCallback2() {
                @Override
                public void onStart(String urlHash) {
                    if (callback == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        if (id.equals(urlHash)) {
                            downloadResult.clear();
                            json.put("cmd", data.getCmd());
                            json.put("result", 1);
                            downloadResult.status = 1;

                            Gson gson = GsonProvider.getGson();
                            // data holds DownloadResult serialized to a JSON string, stored as a
                            // string value inside the outer object.
                            json.put("data", !(gson instanceof Gson) ? gson.toJson(downloadResult) : NBSGsonInstrumentation.toJson(gson, downloadResult));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onJsonResult(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
                }

                @Override
                public void onError(String urlHash) {
                    if (callback == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        if (id.equals(urlHash)) {
                            downloadResult.clear();
                            json.put("cmd", data.getCmd());
                            json.put("result", 1);
                            downloadResult.status = 3;

                            Gson gson = GsonProvider.getGson();
                            json.put("data", !(gson instanceof Gson) ? gson.toJson(downloadResult) : NBSGsonInstrumentation.toJson(gson, downloadResult));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onJsonResult(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
                }

                @Override
                public void onPause(String urlHash) {

                }

                @Override
                public void onProgress(long loadedSize, long totalSize, int speed, String urlHash) {
                    if (callback == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        // For example, 512 of 2048 bytes at speed 100 yields data
                        // {"finishedSize":512,"totalSize":2048,"speed":100,"status":2}.
                        if (id.equals(urlHash)) {
                            downloadResult.clear();
                            json.put("cmd", data.getCmd());
                            json.put("result", 1);
                            downloadResult.finishedSize = loadedSize;
                            downloadResult.totalSize = totalSize;
                            downloadResult.speed = speed;
                            downloadResult.status = 2;

                            Gson gson = GsonProvider.getGson();
                            json.put("data", !(gson instanceof Gson) ? gson.toJson(downloadResult) : NBSGsonInstrumentation.toJson(gson, downloadResult));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onJsonResult(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
                }

                @Override
                public void onComplete(String urlHash, String downloadId) {
                    if (callback == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        // Completion is matched on downloadId rather than urlHash, unlike the
                        // other events.
                        if (id.equals(downloadId)) {
                            downloadResult.clear();
                            json.put("cmd", data.getCmd());
                            json.put("result", 1);
                            downloadResult.status = 4;
                            Gson gson = GsonProvider.getGson();
                            json.put("data", !(gson instanceof Gson) ? gson.toJson(downloadResult) : NBSGsonInstrumentation.toJson(gson, downloadResult));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onJsonResult(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
                }

                @Override
                public void onCancel(String urlHash) {

                }
            });

            try {
                String fileName = LakalaBandManager.BIND_DATA_PATH + downloadDate.name;
                // If the file already exists, nothing starts and no callback fires. On Wi-Fi the
                // download starts at once; on another network the user is asked first; with no
                // network only a toast is shown.
                if (!new File(fileName).exists()) {//不存在时下载
                    if (NetworkUtils.isWifiConnected(AppContextHolder.getContext())) {
                        downloadManager.startDownload(downloadTask);
                    } else if (NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                        showNoWifiDialog();
                    } else {
                        ToastUtils2.showText(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.downloadres_Network_connection_exception));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (callback != null) {
                callback.onCommandResult(data.getCmd(), 0);
            }
        }
    }

    /**
     * The positive button reads the downloadTask field at click time, so if another startDownload
     * replaced the task, the newer one starts. Cancel reports nothing.
     */
    private void showNoWifiDialog() {
        if (context == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null && downloadManager != null) {
                    downloadManager.startDownload(downloadTask);
                }
            }
        });
        dialog.setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Both paths are made canonical before the prefix test, so ".." segments and links are
     * resolved first. The trailing separator rejects the directory itself and sibling names
     * sharing its prefix. Example: "a/../b.dat" resolves to BIND_DATA_PATH/b.dat and passes, while
     * "../x" resolves to the parent and fails. An IOException counts as outside.
     */
    private static boolean isInBindDataPath(String name) {
        try {
            File base = new File(BIND_DATA_PATH).getCanonicalFile();
            File target = new File(BIND_DATA_PATH + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replies with exit 1 or 0 for whether the file exists, plus result 1. A missing or outside
     * name gets onCommandResult(cmd, 0) instead, and nothing is checked while no callback is set.
     */
    private void checkBindFile(ExecutorData data) {
        ExecutorData.DownloadDate downloadDate = data.getDownloadDate();
        if (null == downloadDate || !isInBindDataPath(downloadDate.name)) {
            if (callback != null) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        String fileName = LakalaBandManager.BIND_DATA_PATH + downloadDate.name;

        if (callback != null) {
            boolean isFileExit = new File(fileName).exists();
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("cmd", data.getCmd());
                if (isFileExit) {
                    jsonObject.put("exit", 1);//1标志存在
                } else {
                    jsonObject.put("exit", 0);//0标志不存在
                }
                jsonObject.put("result", 1);
            } catch (Exception e) {
                // The same object is reused with result 0 and a message, so any keys put before
                // the failure remain in the reply.
                e.printStackTrace();
                try {
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "检查出错");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            callback.onJsonResult(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
        }


    }


    private void sendToHandler(int cmd, ExecutorData data) {
        // cmdHandler is null after release, so commands sent then are dropped without a result.
        if (null == cmdHandler) return;
        cmdHandler.sendCommand(cmd, data);
    }

    /**
     * Addresses already reported, so each device reaches onDeviceFound only once. It is read in
     * the scan callback and written in a task posted to the main looper, and nothing here clears
     * it between scans.
     */
    private List<String> foundAddresses = Collections.synchronizedList(new ArrayList<String>());//查找到的手环蓝牙地址
    /**
     * Name prefix set by startScan. While it is empty, no device is reported.
     */
    private String scanNameFilter = ""; //扫描设置的手环过滤名
    /**
     * Address of the last connect attempt. Both disconnect paths use it to reconnect.
     */
    private DeviceInfo deviceInfo;

    private BandBtStateListener bandStateListener = new BandBtStateListener() {
        @Override
        public void onBTSwitchOff() {

        }

        @Override
        public void onConnectBandFail() {
            // Failure is reported against whatever command is current, not necessarily a connect.
            notifyResult(cmdState.cmd, 0);
        }

        @Override
        public void onConnectBandSucc() {
            // A connect, a disconnect or 40966 is completed by the connection itself. Any other
            // current command was interrupted by a reconnect, so it is run again with its saved
            // data.
            if (cmdState.cmd == 65280 ||
                    cmdState.cmd == 65535 ||
                    cmdState.cmd == 40966) {
                if (cmdState.cmd == 40966) {
                    if (callback != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("cmd", cmdState.cmd);
                            json.put("result", 1);
                            // For 40966 the reply is JSON with restart 1 instead of a plain
                            // command result.
                            json.put("restart", 1);
                            callback.onJsonResult(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    notifyResult(cmdState.cmd, 1);
                }

            } else {//连接成功后继续执行原指令
                handleCommand(cmdState.data);
            }
        }

        @Override
        public void onBandDisconnect() {
            // Unless the current command is the disconnect itself, the band is reconnected to the
            // last address. An expected disconnect reports success for 65535 instead.
            if (cmdState.cmd != 65535) {
                if (null == deviceInfo) return;
                connectBand(deviceInfo.getIdentifier());
            } else {
                notifyResult(65535, 1);
            }
        }

        @Override
        public void onBandReconnectSucc() {
            notifyResult(cmdState.cmd, 1);
        }

        @Override
        public void onBandReconnectFail() {
            notifyResult(cmdState.cmd, 0);
        }
    };

    /**
     * An empty address shows a toast and reports no result. Any scan is stopped first, and the
     * address is saved in deviceInfo before connecting so a later disconnect can reconnect to it.
     */
    private void connectBand(String address) {
        if (TextUtils.isEmpty(address)) {
            ToastUtils2.showText(context, "服务端传递的设备地址为空!!");
            return;
        }
        stopScan(false);
        this.deviceInfo = new DeviceInfo();
        this.deviceInfo.setIdentifier(address);
        if (bandController != null) {
            bandController.connectBand(address, bandStateListener);
        }
    }

    /**
     * isDirectRequest is true only for the stop command, so the stop done inside connectBand sends
     * no result for 65282.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan(boolean isDirectRequest) {
        if (context == null) {
            return;
        }
        BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bleManager.getAdapter();
        bluetoothAdapter.stopLeScan(scanCallback);
        if (callback != null && isDirectRequest) {
            callback.onCommandResult(65282, 1);
        }

    }

    private void disconnectBand() {
        // When no band is connected, nothing happens and no result is sent. Otherwise success
        // arrives later through onBandDisconnect.
        if (bandController != null && bandController.isDeviceConnect()) {
            bandController.disconnectBand();
        }
    }

    /**
     * Passes the command thread's reply string to onJsonResult unchanged. On disconnect it
     * reconnects to the last address, if one was set.
     */
    private RunCmdHandler.ResultCallback commandCallback = new RunCmdHandler.ResultCallback() {
        @Override
        public void onResult(String base64) {
            if (callback != null) {
                callback.onJsonResult(base64);
            }
        }

        @Override
        public void onDisconnected() {
            if (isDeviceNull(deviceInfo)) return;
            connectBand(deviceInfo.getIdentifier());
        }
    };

    private boolean isDeviceNull(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return true;
        } else {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            if (!foundAddresses.contains(device.getAddress())) {
                Log.e(TAG, "Find one Le device = " + device.getAddress() + "  name = " + device.getName());
                // Devices with no name, or with a name not starting with the filter, are only
                // logged.
                if (device.getName() != null && !TextUtils.isEmpty(scanNameFilter)
                        && device.getName().startsWith(scanNameFilter)) {
                    // Both the add and the report run on the main looper, so onDeviceFound is
                    // called on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            foundAddresses.add(device.getAddress());
                            if (callback != null) {
                                callback.onDeviceFound(device);
                            }
                        }
                    });

                }
            }
        }
    };

    /**
     * A missing bind name tag returns without any result. Bluetooth is switched on if it is off
     * before the scan starts.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScan(ExecutorData data) {
        if (context == null)
            return;
        String bindNameTag = data.getBindNameTag();
        if (TextUtils.isEmpty(bindNameTag)) return;
        scanNameFilter = bindNameTag;
        final BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bleManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        // new Handler() binds to the calling thread's looper, so this needs a thread that has one,
        // such as the main thread. A scan time of 10 posts the stop 10000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        }, data.getScanTime() * 1000);


        bluetoothAdapter.startLeScan(scanCallback);
    }

    /**
     * After this, stopScan and startScan do nothing and sendToHandler drops commands. An
     * unfinished download is cancelled, and the task is removed whether finished or not. The
     * callback field is left as it was.
     */
    public void release() {
        cmdHandler.quit();
        context = null;
        cmdHandler = null;
        bandController = null;
        instance = null;
        if (downloadManager != null && downloadTask != null) {
            //取消下载任务
            if (downloadTask.getDownloadState() != DownloadState.FINISHED) {
                downloadManager.cancelDownload(downloadTask);
            }
            downloadManager.removeTask(downloadTask);
        }
    }


    private void notifyResult(int type, int result) {
        if (null != callback) {
            callback.onCommandResult(type, result);
        }
    }

    /**
     * Reports 1 at once if Bluetooth is already on. Below API 18 the adapter stays null, so result
     * 0 and a toast follow. Otherwise the enable is handed to requestEnableBluetooth.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void enableBluetooth(Activity activity, int cmd) {
        BluetoothManager bleManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = bleManager.getAdapter();
        }

        if (null == bluetoothAdapter) {
            notifyResult(cmd, 0);
            ToastUtils2.showText(activity, "系统版本过低");
        } else {
            if (bluetoothAdapter.isEnabled()) {
                notifyResult(cmd, 1);
            } else {
                requestEnableBluetooth(activity, bluetoothAdapter);
            }
        }
    }

    private void requestEnableBluetooth(Activity activity, BluetoothAdapter bluetoothAdapter) {
        // If enable() returns true, no result is sent from here. If it returns false, the system
        // dialog is shown and the answer arrives in onActivityResult.
        boolean enable = bluetoothAdapter.enable();
        if (!enable) {
            Intent enableBlIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBlIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * 此方法由Activity透传
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param context
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity context) {
        // The reply is credited to the command current in cmdState, not to the cmd given to
        // enableBluetooth.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                notifyResult(cmdState.cmd, 1);
            } else {
                notifyResult(cmdState.cmd, 0);
            }
        }
    }

    /**
     * Replaces the single listener. Passing null stops all reports.
     */
    public void setCallback(BandCallback callback) {
        this.callback = callback;
    }


    /**
     * Payload of the download JSON. status is 1 start, 2 progress, 3 error, 4 complete, and 0
     * after clear.
     */
    public static class DownloadResult implements Parcelable {

        public long finishedSize;
        public long totalSize;
        public int speed;
        public int status;


        public DownloadResult() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them, and the two orders must
         * stay matched.
         */
        protected DownloadResult(Parcel in) {
            finishedSize = in.readLong();
            totalSize = in.readLong();
            speed = in.readInt();
            status = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(finishedSize);
            dest.writeLong(totalSize);
            dest.writeInt(speed);
            dest.writeInt(status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DownloadResult> CREATOR = new Creator<DownloadResult>() {
            @Override
            public DownloadResult createFromParcel(Parcel in) {
                return new DownloadResult(in);
            }

            @Override
            public DownloadResult[] newArray(int size) {
                return new DownloadResult[size];
            }
        };

        public void clear() {
            finishedSize = 0;
            totalSize = 0;
            speed = 0;
            status = 0;
        }
    }
}
