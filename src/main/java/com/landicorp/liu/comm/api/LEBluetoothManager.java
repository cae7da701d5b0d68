/*
 * Drives one BLE GATT link to a device. It scans for LE devices, connects, and turns on
 * notifications on a read characteristic, then exchanges framed packets over a write
 * characteristic and that read characteristic. Requests from exchangeData or cancelExchange go to
 * a send HandlerThread. That thread packs them with PackageTool, writes them in 20-byte blocks
 * through WriteData, and waits for a reply that the receive thread hands over through
 * mHandoutNotifyQueue. Notification bytes go from GattCallback into mReadQueue, where RecvThread
 * rebuilds whole frames, acknowledges data frames and passes payloads to onSend, onData and
 * onMessage. Those methods move the private CommunicationState machine and post user callbacks to
 * a third HandlerThread through CallBackHandler. openDevice must succeed before any exchange, and
 * closeResource stops all three threads before it tears down the GATT connection.
 */
package com.landicorp.liu.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.link.CommPackage;
import com.landicorp.robert.comm.link.IToolPack;
import com.landicorp.robert.comm.link.IToolPackContext;
import com.landicorp.robert.comm.link.IToolUnPack;
import com.landicorp.robert.comm.link.PackageTool;
import com.landicorp.robert.comm.link.SyncQueue;
import com.landicorp.robert.comm.setting.BleCommParam;
import com.landicorp.robert.comm.util.StringUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * A singleton manager, created through getInstance(Context), that owns the Bluetooth adapter
 * handles, the current GATT connection and the send, receive and callback threads. Public entry
 * points synchronize on this instance. The connect handshake and the block writes coordinate with
 * the GATT callback thread through the separate mBTConnectLock and mBTWriteLock monitors.
 */
@SuppressLint("NewApi")
public class LEBluetoothManager extends CommunicationManagerBase {

    /////////////////////ERROR CONSTANTS//////////////////////////
    public static final int ERROR_NONE = 0;

    /**
     * Codes are not unique. For example, -1 is shared by ERROR_BTLE_IN_SEARCHING,
     * ERROR_BTLE_CONNECT_FAILURE, ERROR_BTLE_EXCHANGE_NOT_COMPLETE and ERROR_BTLE_CANCEL_NOT_NEED,
     * so a code must be read against the method that returned it. Methods return negative codes
     * (or 0) directly. This class passes only the positive codes 9, 12, 13 and 20 to
     * CommunicationCallBack.onError.
     */
    public static final int ERROR_BTLE_ENABLE_FALURE = -2;//设置蓝牙是否可用时失败
    public static final int ERROR_BTLE_IN_SEARCHING= -1;//调用函数前正在搜索设备
    public static final int ERROR_BTLE_SEARCH_ERROR = -3;//搜索设备时失败
    public static final int ERROR_BTLE_NOT_SUPPORT= -4;//设备不支持蓝牙4.0
    public static final int ERROR_BTLE_TIMEOUT = 5;
    public static final int ERROR_BTLE_UNKNOW_ERROR= 8;
    public static final int ERROR_BTLE_WRITE_DATA_ERROR = 9;
    public static final int ERROR_BTLE_READ_DATA_ERROR = 10;
    public static final int ERROR_BTLE_EXCHANGE_STATE_ERROR = 11;
    public static final int ERROR_BTLE_CANCEL_SUCCESS = 12;
    public static final int ERROR_BTLE_CANCEL_FAIL = 13;
    public static final int ERROR_BTLE_CONNECT_FAILURE = -1;// 连接设备失败
    public static final int ERROR_BTLE_SERVICE_ABNORMAL = -2;
    public static final int ERROR_BTLE_DISCONNECTED= 20;
    public static final int ERROR_BTLE_RELIABLE_TRAN_FAILURE =-3;// 可靠传输失败
    public static final int ERROR_BTLE_BE_CANCELING= -3;// 已处于取消状态
    public static final int ERROR_BTLE_EXCHANGE_NOT_COMPLETE = -1;// 指令通信未完成
    public static final int ERROR_BTLE_DEVICE_NOT_OPEN = -2;// 设备未打开
    public static final int ERROR_BTLE_DEVICE_DISCONNECTED = -4;// 设备已中途断开
    public static final int ERROR_BTLE_INVALID_ARGUMENTS = -5;
    public static final int ERROR_BTLE_BLE_DISABLED= -6;
    public static final int ERROR_BTLE_DECODE_WAVE_FAIL = 3;
    public static final int ERROR_BTLE_MEMORY_NOT_ENOUGH = 4;
    public static final int ERROR_BTLE_CANCEL_NOT_NEED = -1; //不必取消


    private static final String libVersion = "1.1.11.0713";
    protected static final String PREFIX = "0000";
    protected static final String POSTFIX ="-0000-1000-8000-00805f9b34fb";
    /**
     * The characteristic whose notifications carry incoming frame bytes. onServicesDiscovered
     * turns its notifications on, and onCharacteristicChanged accepts changes only from this UUID.
     */
    protected static final UUID READ_UUID = UUID
            .fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /**
     * The characteristic that every outgoing frame is written to, block by block. openDevice looks
     * it up only after the connect handshake has succeeded.
     */
    protected static final UUID WRITE_UUID = UUID
            .fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    protected static final UUID HEALTH_SERVER_UUID = UUID
            .fromString("444E414C-4933-4543-AE2E-F30CB91BB70D");
    protected static final UUID HEALTH_UUID = UUID
            .fromString("444E414C-4971-4B7B-BEC9-59537EC3FB9C");
    /**
     * Built from the four-character short form. uuidFromStr would return null for any string that
     * is not exactly four characters long.
     */
    protected static final UUID STANDARD_DESCRIPTION_UUID = uuidFromStr("2902");// 标准描述符,开启通知用
    /**
     * The primary service that holds both READ_UUID and WRITE_UUID. If the device does not expose
     * it, the connect attempt counts as failed and openDevice retries.
     */
    protected static final UUID SERVER_UUID = UUID
            .fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final String m_tag = "LEBluetoothManager";
    /**
     * The classpath resource that openDevice loads BLE connect parameters from when no
     * CommParameter is passed and none are cached yet.
     */
    private static final String PATH_RESOURCE_STRING = "com/landicorp/robert/comm/setting/BleCommParams.xml";
    private static final String TAG_BLE_STRING = "ble";

    /**
     * Static, so it is shared by the single instance. The constructor sets it, and openDevice and
     * ConnectToRemoteDevice use it for the feature check and connectGatt.
     */
    protected static Context mContext;// 上下文
    protected BleCommParam mBleParam = null;

    /**
     * The adapter and the system BluetoothManager are static and set once per constructor call.
     * Scanning, enabling, connecting and isConnected all go through them.
     */
    protected static BluetoothAdapter mBluetoothAdapter = null;
    protected static android.bluetooth.BluetoothManager mBluetoothManager = null;
    /**
     * Three monitors with separate jobs. mBTSwitchLock lets searchDevices wait for the adapter to
     * turn on, mBTConnectLock pairs openDevice and closeResource with the GATT connection
     * callbacks, and mBTWriteLock pairs WriteData with onCharacteristicWrite.
     */
    protected final Object mBTSwitchLock = new Object();// 蓝牙开关锁
    protected final Object mBTConnectLock = new Object();
    protected final Object mBTWriteLock = new Object();
    /**
     * The result of the most recent block write. WriteData clears it before each
     * writeCharacteristic call, onCharacteristicWrite sets it, and CancelWrite forces it to false
     * so that a waiting WriteData returns -5.
     */
    protected boolean mBTWriteFlag = false;
    /**
     * Only a successful onDescriptorWrite sets this to true, so it means notifications on the read
     * characteristic are active. openDevice fails unless it is true after the retry loop.
     */
    protected boolean mBTConnectFlag = false;// 连接成功标识
    /**
     * True while the current connect attempt has failed or has not finished. openDevice sets it
     * before the loop and keeps retrying while it stays true. Only a successful descriptor write
     * clears it.
     */
    protected boolean mReconnectFlag = false;// 重连失败标识
    /**
     * Tracks whether the GATT layer last reported connected. Cleanup paths call disconnect() and
     * wait for the callback only when this is true, and otherwise go straight to close().
     */
    protected boolean mBeConnectedState = false;// 当前连接状态
    /**
     * Set only by the overload that takes explicit timeout and count, so the values it stores are
     * not replaced by defaults or by BleCommParam. Every return path of the main openDevice clears
     * it again.
     */
    protected boolean mParamSetFlag = false;
    /**
     * The defaults of 5 attempts and 6 seconds per attempt are restored at the start of each
     * openDevice call unless mParamSetFlag is set. BleCommParam values replace them when
     * available.
     */
    protected int mReconnectNum = 5;// 重连次数
    protected int mConnectOuttime = 6;// 连接超时时间,秒
    /**
     * Volatile because the scan-timeout runnable reads and clears it on the main looper, outside
     * the manager's monitor.
     */
    protected volatile boolean mIsSearching = false;
    /**
     * Main-looper handler and runnable that end a scan after the timeout given to searchDevices.
     * Each search call clears them and creates new ones.
     */
    protected Handler mScanTimerHandler = null;// 扫描设备定时器
    protected Runnable mScanRunnable = null;// 扫描设备定时器线程
    /**
     * MODE_DUPLEX lets onData, onMessage, onSend and onError act in any state except closing or
     * closed. MODE_MASTERSLAVE limits them to the matching request state and is the only mode in
     * which exchange timeouts fire.
     */
    protected CommunicationManagerBase.CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;
    /**
     * A weak reference, so the manager does not keep the caller's callback alive. If the callback
     * has been collected, posted messages carry a null callback and handleMessage drops them.
     */
    protected volatile WeakReference<CommunicationCallBack> mWeakRefCommCallback = new WeakReference<CommunicationCallBack>(null);
    /**
     * Set to true only as the last step of a successful openDevice, and cleared first in
     * closeResource. Send, flushForSend and every on* handler return at once while it is false.
     */
    protected volatile boolean mIsOpened = false;// 已开启标识
    /**
     * Each connect attempt replaces this handle, and each cleanup path closes it and sets it to
     * null. WriteData copies it into a local before use.
     */
    protected volatile  BluetoothGatt mBluetoothGatt= null;
    protected volatile  BluetoothDevice mBluetoothDevice = null;
    protected volatile BluetoothGattService mBluetoothGattService = null;
    protected volatile BluetoothGattService mHealthGattService = null;//Health service.
    protected volatile  BluetoothGattCharacteristic mBluetoothGattReadCharacteristic = null;
    protected volatile  BluetoothGattCharacteristic mHealthGattReadCharacteristic = null;
    protected volatile  BluetoothGattDescriptor mBluetoothGattReadDescriptor = null;
    protected volatile  BluetoothGattDescriptor mHealthGattReadDescriptor = null;
    protected volatile BluetoothGattCharacteristic mBluetoothGattWriteCharacteristic =null;
    /**
     * Maps device address to name so that each device is reported to the listener at most once per
     * search. searchDevices clears it before every scan.
     */
    protected Map<String, String> mSearchDeviceMap = new HashMap<String, String>();
    protected HandlerThread mCallBackThread= null;
    protected HandlerThread mSendThread= null;
    protected CallBackHandler mCallBackHandler = null;
    protected SendHandler mSendHandler = null;
    protected RecvThread mRecvThread = null;
    /**
     * Carries replies (ACK 65, NAK 78, cancel 67) from RecvThread to the waiting SendHandler. It
     * also carries REQ_EXIT entries that wake the sender when a thread is shutting down.
     */
    protected SyncQueue<HandoutNotify> mHandoutNotifyQueue = new SyncQueue<HandoutNotify>();
    /**
     * Raw notification chunks in arrival order, filled by onCharacteristicChanged and drained by
     * RecvThread. A chunk may hold part of a frame, a whole frame, or more than one frame.
     */
    protected SyncQueue<byte[]> mReadQueue = new SyncQueue<byte[]>();
    protected SyncQueue<byte[]> mHealthReadQueue = new SyncQueue<byte[]>();
    /**
     * Type 77 payloads that arrive while a request is still in STATE_SENDING. onSend posts them as
     * progress callbacks after the ACK and then clears the list.
     */
    protected List<byte[]> mMessageList = new ArrayList<byte[]> ();
    /**
     * The data payload that arrived before the ACK. onData clears the list before adding, so it
     * holds at most one entry.
     */
    protected List<byte[]> mDataList = new ArrayList<byte[]> ();
    /**
     * A one-shot daemon timer for the current exchange or cancel deadline. Launching a new one
     * cancels the old one.
     */
    protected Timer mExchangeTimer = null;
    /**
     * The block most recently given to writeCharacteristic. onCharacteristicWrite compares the
     * written value against it.
     */
    protected byte[] mCurrentWriteBlock = new byte[0];
    /**
     * Set by the disconnect branches of onConnectionStateChange and reset at the start of
     * openDevice. closeResource uses it to skip waiting for a disconnect that has already
     * happened.
     */
    protected boolean mDisconnected = false;
    protected WeakReference<DeviceSearchListener> mWeakRefDeviceSearchLsn = new WeakReference<DeviceSearchListener>(null);
    /**
     * Changed only inside methods synchronized on the manager. It is volatile so that
     * unsynchronized reads see the latest state.
     */
    private volatile CommunicationState mCommState = CommunicationState.STATE_CLOSED;//通信状态机
    private static LEBluetoothManager mManagerInstance = null;// 实例

    /**
     * Calls BluetoothGatt's non-public "refresh" method through reflection and returns its Boolean
     * result. It returns false when there is no GATT handle or when the lookup or the call throws.
     * openDevice calls it after closing a failed connection and before it drops the handle.
     */
    private boolean refreshDeviceCache() {
        if (mBluetoothGatt != null){
            try {
                BluetoothGatt gatt = mBluetoothGatt;
                // getMethod throws NoSuchMethodException rather than returning null when the
                // method is missing, so that case reaches the catch block.
                Method refresh = gatt.getClass()
                        .getMethod("refresh", new Class[0]);
                if (refresh != null) {
                    boolean bool = ((Boolean) refresh.invoke(
                            gatt, new Object[0])).booleanValue();
                    return bool;
                }
            } catch (Exception e) {
                Log.i(m_tag, "An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * Runs on the Bluetooth stack's callback thread. The connect handshake is a chain: connected,
     * then discoverServices, then onServicesDiscovered, then writeDescriptor, then
     * onDescriptorWrite. Every link in the chain either continues it or sets mReconnectFlag and
     * notifies mBTConnectLock, so the waiting openDevice wakes on any outcome.
     */
    protected class GattCallback extends BluetoothGattCallback{

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Only read-characteristic notifications are queued. The queue keeps the framework's
            // value array as it is, and RecvThread does the parsing.
            if (characteristic.getUuid().equals(READ_UUID)){
                Log.i(m_tag, "onCharacteristicChanged len:" + characteristic.getValue().length);
                mReadQueue.increase(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i(m_tag, "onCharacteristicWrite...");
            // The lock is held while mBTWriteFlag is set and notify is called. WriteData's wait
            // releases the same lock, which is what lets this callback enter at all.
            synchronized(mBTWriteLock){
                if (characteristic.getUuid().equals(WRITE_UUID)){
                    Log.i(m_tag, "onCharacteristicWrite...write operator...");
                    if (status == BluetoothGatt.GATT_SUCCESS){
                        // A write counts as successful only when the status is GATT_SUCCESS and
                        // this equals check between the characteristic value and
                        // mCurrentWriteBlock holds. Otherwise the waiting WriteData sees false and
                        // returns -5.
                        if(characteristic.getValue().equals(mCurrentWriteBlock)){
                            Log.i(m_tag, "onCharacteristicWrite success... 1");
                            mBTWriteFlag = true;
                        }else{
                            Log.e(m_tag, "onCharacteristicWrite failure... 1");
                            mBTWriteFlag = false;
                        }
                    }else{
                        Log.e(m_tag, "onCharacteristicWrite failure... 1");
                        mBTWriteFlag = false;
                    }
                    // Wakes WriteData's wait on mBTWriteLock, which would otherwise block for the
                    // full 6 seconds.
                    mBTWriteLock.notify();
                }else{
                    Log.w(m_tag, "onCharacteristicWrite..." + characteristic.getUuid() + ",status=" + status);
                    if (status == BluetoothGatt.GATT_SUCCESS){
                        Log.i(m_tag, "onCharacteristicWrite success... 2");
                    }else{
                        Log.e(m_tag, "onCharacteristicWrite failure... 2");
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Every branch updates the connect flags under mBTConnectLock and notifies it.
            // openDevice and closeResource wait on this monitor for the outcome of connect and
            // disconnect calls.
            synchronized(mBTConnectLock){
                Log.i(m_tag, "onConnectionStateChange newState=" + newState
                        + ", status=" + status + ", gatt=" + gatt);
                // This check comes first, so once the link is open, any reported disconnect takes
                // this branch whatever the status value is.
                if(mIsOpened && newState == BluetoothGatt.STATE_DISCONNECTED){
                    Log.i(m_tag, "connection loss...");
                    mBeConnectedState = false;
                    mDisconnected = true;
                    // closeResource is run on a new thread. It is synchronized on the manager,
                    // joins the worker threads, takes mBTConnectLock (which this callback holds)
                    // and sleeps for seconds. The user callback is then called directly on that
                    // thread because closeResource has already removed mCallBackHandler.
                    new Thread() {
                        public void run() {
                            closeResource();
                            if(mWeakRefCommCallback != null && mWeakRefCommCallback.get() != null)
                                mWeakRefCommCallback.get().onError(ERROR_BTLE_DISCONNECTED,
                                        "Remote device connection loss.");
                        }
                    }.start();
                }else if(status == BluetoothGatt.GATT_SUCCESS) {
                    // mBeConnectedState filters out repeated connected reports, so
                    // discoverServices is started once per connection.
                    if ( newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!mBeConnectedState) {
                            if (gatt == null) {
                                Log.e(m_tag, "gatt is null!");
                                return;
                            }
                            Log.i(m_tag, "onConnectionState connected...");
                            mBeConnectedState = true;
                            // The wait in openDevice ends only on a failure or on the later
                            // descriptor-write result. On success it is not notified here, but on
                            // failure it is woken at once so that it can retry.
                            if (!gatt.discoverServices()) {
                                Log.e(m_tag, "[XXX]discoverServices failure.");
                                mBTConnectFlag = false;
                                mReconnectFlag = true;
                                mBTConnectLock.notify();
                            }
                            Log.i(m_tag, "discoverServices...");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A clean disconnect during connecting ends the current attempt. mIsOpened
                        // is cleared as well, which the open path expects to be false at this
                        // point anyway.
                        Log.i(m_tag, "onConnectionState disconnected...");
                        mBeConnectedState = false;
                        mDisconnected = true;
                        mIsOpened = false;
                        mBTConnectFlag = false;
                        mReconnectFlag = true;
                        mBTConnectLock.notify();
                    }
                }else{
                    // Any non-success status ends the current attempt. The reported state is still
                    // recorded so that the retry code knows whether it must call disconnect()
                    // before close().
                    Log.d(m_tag, "Reconnect...");
                    mReconnectFlag = true;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mBeConnectedState = true;
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mBeConnectedState = false;
                    }
                    mBTConnectLock.notify();
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.d(m_tag, "onDescriptorWrite status:" + status);
            // The only descriptor written by this class is the notification descriptor of the read
            // characteristic, so a successful write is the last step of a successful connect.
            synchronized(mBTConnectLock){
                if (status == BluetoothGatt.GATT_SUCCESS){
                    Log.i(m_tag, "onDescriptorWrite success.");
                    mBTConnectFlag = true;
                    mReconnectFlag = false;
                }else{
                    Log.e(m_tag, "[XXX]onDescriptorWrite failure.");
                    mBTConnectFlag = false;
                    mReconnectFlag = true;
                }
                // Wakes openDevice, which then checks mBTConnectFlag together with
                // mBluetoothGattService.
                mBTConnectLock.notify();
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.i(m_tag, "onReliableWriteCompleted...");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Each lookup that fails ends the attempt through the same failure pattern: connect
            // flag false, reconnect flag true, notify. A success path leaves openDevice waiting
            // for onDescriptorWrite.
            synchronized(mBTConnectLock){
                Log.i(m_tag, "onServicesDiscovered.");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The service is kept in the shared field because openDevice later reads
                    // WRITE_UUID from it.
                    mBluetoothGattService = gatt.getService(SERVER_UUID);
                    if (mBluetoothGattService == null){
                        Log.e(m_tag, "[XXX] no this server UUID." + SERVER_UUID);
                        mBTConnectFlag = false;
                        mReconnectFlag = true;
                        mBTConnectLock.notify();
                    }else{
                        Log.i(m_tag, "getService success.");
                        mBluetoothGattReadCharacteristic = mBluetoothGattService.getCharacteristic(READ_UUID);
                        if (mBluetoothGattReadCharacteristic == null){
                            Log.e(m_tag, "[XXX] no this characteristic UUID:" + READ_UUID);
                            mBTConnectFlag = false;
                            mReconnectFlag = true;
                            mBTConnectLock.notify();
                        }else{
                            // The notification descriptor must exist on the read characteristic,
                            // because notifications are switched on by writing it.
                            mBluetoothGattReadDescriptor = mBluetoothGattReadCharacteristic.getDescriptor(STANDARD_DESCRIPTION_UUID);
                            if (mBluetoothGattReadDescriptor == null){
                                Log.e(m_tag, "[XXX] no this descriptor:" + STANDARD_DESCRIPTION_UUID);
                                mBTConnectFlag = false;
                                mReconnectFlag = true;
                                mBTConnectLock.notify();
                            }else{
                                Log.i(m_tag, "getCharacteristic success.");
                                // Short-circuit order matters. Local notification is enabled
                                // first, then the descriptor value is set, and only then is the
                                // descriptor written to the device. If any step returns false, the
                                // attempt fails at once.
                                if (!gatt
                                        .setCharacteristicNotification(
                                                mBluetoothGattReadCharacteristic, true)
                                        || !mBluetoothGattReadDescriptor
                                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                        || !gatt
                                        .writeDescriptor(mBluetoothGattReadDescriptor)) {
                                        Log.e(m_tag, "[XXX] read characteristic enable failure." + READ_UUID);
                                        mBTConnectFlag = false;
                                        mReconnectFlag = true;
                                        mBTConnectLock.notify();
                                }else{
                                    // No notify here. The asynchronous result of writeDescriptor
                                    // arrives in onDescriptorWrite.
                                    Log.i(m_tag, "setCharacteristicNotification success.");
                                }
                            }
                        }
                    }
                }else{
                    Log.e(m_tag, "onServicesDiscovered failure.");
                    mBTConnectFlag = false;
                    mReconnectFlag = true;
                    mBTConnectLock.notify();
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }
    }

    /**
     * Expands a four-character short identifier into a full UUID by wrapping it with PREFIX and
     * POSTFIX. Example: "2902" becomes "0000" + "2902" + POSTFIX.
     */
    public static UUID uuidFromStr(String uuidstring) {
        // matches() tests the whole string, so only strings of exactly four characters pass. Any
        // other length returns null instead of throwing.
        if (!uuidstring.matches(".{4}")) {
            return null;
        }
        return UUID.fromString(PREFIX + uuidstring + POSTFIX);
    }

    /**
     * The exchange state machine. exchangeData moves IDLE to SENDING, an ACK in onSend moves
     * SENDING to RECVING, and onData, onError and onTimeout return to IDLE. cancelExchange moves
     * to CANCELING. openDevice sets IDLE when it succeeds.
     */
    private enum CommunicationState {
        STATE_CLOSED,
        STATE_OPENING,
        STATE_IDLE,
        STATE_SENDING,
        STATE_RECVING,
        STATE_CANCELING,
        STATE_CLOSING
    }

    /**
     * An immutable message from RecvThread (or a shutdown path) to SendHandler. REQ_SUCC carries a
     * received reply frame's type, number and payload. REQ_EXIT uses PARAM_INVALID fields only to
     * wake the sender.
     */
    protected class HandoutNotify {
        private int mRequest = REQ_EXIT;
        private int mPackNum = 0;
        private int mPackType = 0;
        private byte[] mData = null;

        /**
         * Only REQ_SUCC and REQ_EXIT are created in this class. SendHandler treats any other
         * request value as a failed attempt and retries.
         */
        public static final int REQ_SUCC = 0;
        public static final int REQ_WRITE_FAIL = 1;
        public static final int REQ_READ_FAIL = 2;
        public static final int REQ_EXIT = 3;

        public static final int PARAM_INVALID = -1;

        public HandoutNotify(int req, int packType, int packNum, byte[] packData) {
            mRequest = req;
            mPackType = packType;
            mPackNum = packNum;
            mData = packData;
        }

        public int GetPackNum() {
            return mPackNum;
        }

        public byte[] GetPackData() {
            return mData;
        }

        public int GetRequest() {
            return mRequest;
        }

        public int GetPackType() {
            return mPackType;
        }
    }
    /**
     * BLE蓝牙设备管理器初始化
     * @param ctx 上下文对象
     * @return 管理器实例
     */
    public synchronized static LEBluetoothManager getInstance(Context ctx){
        // The first call with a non-null context creates the instance. Later calls return that
        // instance and ignore their context argument, and a null context before creation returns
        // null.
        Log.i("LEBluetoothManager", "landi android SDK version=" + LEBluetoothManager.getLibVersion());
        if(mManagerInstance!=null){
            return mManagerInstance;
        }
        if (ctx != null) {
            mManagerInstance = new LEBluetoothManager(ctx);
            return mManagerInstance;
        }
        return null;
    }
    /**
     * 获取已初始化的BLE蓝牙设备管理器
     * @return 管理器实例,未初始化时为null
     */
    public synchronized static LEBluetoothManager getInstance(){
        // Never creates an instance. It returns null until getInstance(Context) has succeeded
        // once.
        Log.i("LEBluetoothManager", "landi android SDK version=" + LEBluetoothManager.getLibVersion());
        if(mManagerInstance!=null){
            return mManagerInstance;
        }
        return null;
    }

    /**
     * Handles one outgoing frame per message on the send HandlerThread. The message's what value
     * is the frame type and obj is the payload. Each frame is sent at most three times, waiting up
     * to ACK_WAIT_TIME for a matching reply from RecvThread after each write.
     */
    protected class SendHandler extends Handler {
        protected boolean mExit = false;
        /**
         * A fixed seed, so every new SendHandler starts from the same first frame number.
         * nextInt() % 32767 lies between -32766 and 32766, so the short cast keeps the value.
         */
        protected Random mRandom = new Random(32767L);
        protected short mPackNum = (short) (mRandom.nextInt() % 32767);
        protected PackageTool mPackTool = new PackageTool();
        protected IToolPackContext mToolContext = mPackTool;
        protected IToolPack mToolPack = mPackTool;
        /**
         * After each packed request, the next frame number is the last number used plus 8,
         * wrapping as a short. Example: 32765 + 8 = 32773, which becomes -32763.
         */
        protected static final short PACK_NUM_ADD = 8;
        /**
         * The wait in milliseconds for a reply after each write attempt. With three attempts, a
         * request without any reply fails after about 9 seconds plus write time.
         */
        protected static final int ACK_WAIT_TIME = 3000;

        /**
         * Must wake a handleMessage that may be blocked. The flag makes it return after its
         * current wait, the interrupt targets the looper thread, and the REQ_EXIT entry ends a
         * pending decrease on the notify queue.
         */
        public void Exit() {
            mExit = true;
            getLooper().getThread().interrupt();
            mHandoutNotifyQueue.increase(new HandoutNotify(HandoutNotify.REQ_EXIT,
                    HandoutNotify.PARAM_INVALID, HandoutNotify.PARAM_INVALID, null));
            {
                Log.i(m_tag, "curThreadID = " +
                        this.getLooper().getThread().getId() + " name:" +
                        this.getLooper().getThread().getName());
            }
        }

        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once Exit has run, any message still delivered is dropped without sending anything.
            if (mExit) {
                Log.i(m_tag, "SendHandler - mExit is true,return and loss all msgs");
                return;
            }
            byte[] data = (byte[]) msg.obj;
            // Only the cancel (67) and data (68) types are handled. Any other type that Send
            // allows through is consumed here without a write.
            switch (msg.what) {
                case 67: // cancel frame
                case 68: { // data frame
                    byte packType = (byte) msg.what;
                    // The shared pack context is reset for each request and seeded with the
                    // running frame number. Only pack index 0 is ever written, so the payload is
                    // expected to fit in one pack at this pack size.
                    mToolContext.ResetContext();
                    mToolContext.SetPackSize(32767);
                    mToolContext.SetPackNum(mPackNum);
                    mToolPack.PackData(packType, data);
                    // The frame number is advanced right after packing, so a retry of this request
                    // reuses the same packed frame and number.
                    mPackNum = (short) (mToolContext.GetPackNum() + PACK_NUM_ADD);
                    for (int count = 0; count < 3; count++) {
                        // Clears replies left over from an earlier attempt or request, so that a
                        // late ACK cannot be taken as the reply to this write.
                        mHandoutNotifyQueue.clear();
                        // send frame data to the device
                        Log.i(m_tag, "SendHandler - send frame data :" + StringUtil.byte2HexStr(mToolPack.GetPackByIndex(0).getPackData(), true));
                        // Runs on this send thread and blocks until every 20-byte block has been
                        // confirmed by onCharacteristicWrite, or until the write fails.
                        int retCode = WriteData(mToolPack.GetPackByIndex(0).getPackData());
                        // A write failure is reported once through onError and ends this request
                        // at once. Unlike a missing or wrong reply, it is not retried.
                        if (retCode != 0)
                        {
                            if (retCode == -1) {
                                Log.e(m_tag, "WriteData to Characteristics failure. Param error!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. Param error!");
                            }else if (retCode == -2) {
                                Log.e(m_tag, "WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. BluetoothGattWriteCharacteristic error!");
                            }else if (retCode == -3) {
                                Log.e(m_tag, "WriteData to Characteristics failure. WriteCharacteristic method error!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. WriteCharacteristic method error!");
                            }else if (retCode == -4) {
                                Log.e(m_tag, "WriteData to Characteristics failure. WriteCharacteristic exception!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. WriteCharacteristic exception!");
                            }else if (retCode == -5) {
                                Log.e(m_tag, "WriteData to Characteristics failure.");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error.");
                            }else if (retCode == -6) {
                                Log.e(m_tag, "WriteData to Characteristics failure. BeginReliableWrite error!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. BeginReliableWrite error!");
                            }else if (retCode == -7) {
                                Log.e(m_tag, "WriteData to Characteristics failure. ExecuteReliableWrite error!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. ExecuteReliableWrite error!");
                            }else if (retCode == -8) {
                                Log.e(m_tag, "WriteData to Characteristics failure. Creadit zero timeout!");
                                onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                                        "Write Data error. Creadit zero timeout!");
                            }
                            return;
                        }

                        Log.e(m_tag, "SendHandler - packtype: " + packType);
                        Log.e(m_tag, "SendHandler - data frame.");
                        // Blocks for up to ACK_WAIT_TIME milliseconds. A null result means no
                        // reply arrived in time, and the loop then moves on to the next attempt.
                        HandoutNotify hrd = mHandoutNotifyQueue.decrease(ACK_WAIT_TIME);
                        // closeResource may have called Exit during the wait. In that case nothing
                        // else is reported for this request.
                        if (mExit) {
                            Log.w(m_tag, "SendHandler - mExit is true,return");
                            return;
                        }
                        if (hrd != null) {
                            Log.w(m_tag, "SendHandler - hrd is not null");
                            // A REQ_EXIT pushed by Exit or by the ending RecvThread stops the
                            // request without an error callback.
                            if (hrd.GetRequest() == HandoutNotify.REQ_EXIT) {
                                Log.w(m_tag, "SendHandler - HanoutNotify.REQ_EXIT");
                                return;
                            }
                            // A data frame counts as delivered only when an ACK (65) comes back
                            // numbered one more than the sent frame, matching how RecvThread
                            // numbers its own ACKs. Example: frame 100 needs ACK number 101.
                            if (hrd.GetRequest() == HandoutNotify.REQ_SUCC) {
                                Log.w(m_tag, "SendHandler - HanoutNotify.REQ_SUCC");
                                // data frame acknowledged by an ACK frame (65)
                                if (packType == 68 &&
                                        hrd.GetPackType() == 65 &&
                                        hrd.GetPackNum() == (short) (mToolPack.GetPackByIndex(0).getFrameNumber() + 1)) {
                                    Log.i(m_tag, "SendHandler - HanoutNotify.REQ_SUCC recv ACK");
                                    // change State and recv process thread
                                    onSend();
                                    return;
                                }else if (packType == 67 &&
                                        packType == hrd.GetPackType()) {
                                    // A cancel frame is confirmed by a reply of the same type 67,
                                    // and the confirmation is reported through onError with
                                    // ERROR_BTLE_CANCEL_SUCCESS.
                                    Log.i(m_tag, "SendHandler - HanoutNotify.REQ_SUCC recv " + packType);
                                    onError(LEBluetoothManager.ERROR_BTLE_CANCEL_SUCCESS, "cancel successs.");
                                    return;
                                }  else {
                                    // A NAK, a reply of the wrong type, or a wrong ACK number
                                    // falls through to the next of the three attempts.
                                    Log.i(m_tag, "SendHandler - HanoutNotify error ");
                                }

                            } else {
                                Log.e(m_tag, "SendHandler - HanoutNotify.FAIL");
                            }
                        } // if (hrd != null)
                        else {
                            // A reply timeout while not exiting also leads to another attempt,
                            // until the loop is used up.
                            Log.w(m_tag, "SendHandler - hrd is null! No:" + mToolPack.GetPackByIndex(0).getFrameNumber());
                            if (mExit) {
                                Log.i(m_tag, "SendHandler - mHandoutNotifyQueue.decrease null but mExit = true");
                                return;
                            } else {
                                Log.i(m_tag, "SendHandler - mHandoutNotifyQueue.decrease null but mExit = false");
                            }
                        }
                    }
                    // Reached only after three attempts without an accepted reply. The write
                    // itself succeeded each time.
                    Log.e(m_tag, "[XXX]write data failure...");
                    onError(LEBluetoothManager.ERROR_BTLE_WRITE_DATA_ERROR,
                            "Write Data error. No ack returns.");
                }
                break;

                default:
                    break;

            }
        }
    }

    /**
     * A plain thread that drains mReadQueue, rebuilds frames that start with 0x02 and end with
     * 0x03, passes them to PackageTool for unpacking, answers data frames with ACK or NAK, and
     * routes payloads to onData, onMessage or the send thread.
     */
    @SuppressLint("NewApi")
    protected class RecvThread extends Thread {
        /**
         * Never read in this class.
         */
        protected static final long PACK_WAIT_ALWAYSE = 0;

        /**
         * Separate PackageTool instances for unpacking incoming frames and for packing this
         * thread's own ACK and NAK frames, so they do not share context with SendHandler's packer.
         */
        protected PackageTool mUnPackageTool = new PackageTool();
        protected IToolUnPack mToolUnPack = mUnPackageTool;
        protected IToolPackContext mToolUnPackContext = mUnPackageTool;
        protected PackageTool mPackageTool = new PackageTool();
        protected IToolPack mToolPack = mPackageTool;
        protected IToolPackContext mToolPackContext = mPackageTool;

        /**
         * While true, each incoming frame resets the unpacker's expected number before AddPack. It
         * becomes false after the first frame that unpacks with result 0.
         */
        protected boolean mIsFirst = true;
        protected boolean mExit = false;

        /**
         * Sets the flag and interrupts the thread. run checks the flag after every null parse
         * result and after every frame it handles.
         */
        public void Exit() {
            mExit = true;
            interrupt();
        }

        /**
         * Sends an ACK or NAK straight from this thread, outside SendHandler, so no reply is
         * awaited and a write failure is only logged.
         */
        protected void SendDataWithoutACK(byte framType, short framNum,
                                          byte[] data) {
            Log.i(m_tag, "RecvThread SendDataWithoutACK [" + framType + "][" + framNum + "]");

            // Resets the context before each reply so that the given frame number is used exactly,
            // not carried over from the last reply.
            mToolPackContext.ResetContext();
            mToolPackContext.SetPackSize(32767);
            mToolPackContext.SetPackNum(framNum);
            mToolPack.PackData(framType, data);
            int retCode = WriteData(mToolPack.GetPackByIndex(0).getPackData());
            if (retCode != 0) {
                Log.e(m_tag, "[XXX]SendDataWithoutACK WriteData Failure.");
            }
        }

        /**
         * Milliseconds of silence after which a partly assembled frame is thrown away on the next
         * parse call.
         */
        private final int iEachPackInterval = 2000;
        /**
         * The time of the previous parse call. It is updated on every call, including calls that
         * only process a leftover chunk.
         */
        private Date parseLastTime = new Date();
        /**
         * Holds one frame while it is being assembled. A frame that would grow past 8192 bytes is
         * discarded and scanning restarts.
         */
        private int parseBufferSize = 1024 * 8;
        private byte[] parseBuffer = new byte[parseBufferSize];
        private int parseByteCount = 0;
        private int parseBodySize = 0;
        /**
         * Bytes that followed a completed frame in the same chunk. run feeds them back in before
         * it takes the next chunk from the queue.
         */
        private byte[] parseRemain = null;

        /**
         * Returns true when more than 2000 ms have passed since the previous call, and always
         * moves the reference time to now.
         */
        protected boolean parseDataTimeout(){
            Date date = new Date();
            long timeInterval = date.getTime() - parseLastTime.getTime();
            parseLastTime = new Date();
            // Example: calls 2500 ms apart return true, so a half-received frame from before the
            // gap cannot be joined with unrelated new bytes.
            if(timeInterval > iEachPackInterval)
                return true;
            return false;
        }

        /**
         * Clears the frame being assembled. The buffer bytes stay, but they are overwritten from
         * index 0.
         */
        protected void resetParseArgument(){
            parseBodySize = 0;
            parseByteCount = 0;
        }

        /**
         * Feeds one chunk into the frame assembler and returns the first complete frame found, or
         * null. Any bytes after that frame are stored in parseRemain. A frame may span several
         * calls, because the partial state lives in the parse fields.
         */
        protected byte[] GetDataFromDecodeQueue(byte[] oneDecodeResult){

            // The timeout check runs before the null check, so even an empty call can discard a
            // stale partial frame.
            if(parseDataTimeout()){
                Log.d(m_tag, "parseDataTimeout...");
                resetParseArgument();
            }

            if(oneDecodeResult == null || oneDecodeResult.length == 0)
                return null;
            byte [] resultPack = null;
            int wholePackSize;
            int index = 0;
            // index advances on every path except the overflow reset, which reads the same byte
            // again as a possible start byte.
            while (index < oneDecodeResult.length) {
                byte onByte = oneDecodeResult[index];
                // Between frames, bytes are skipped until a 0x02 start byte is found. That byte
                // becomes buffer index 0.
                if(parseByteCount == 0){
                    index++;
                    if((byte)0x02  == onByte){
                        Log.d(m_tag, "Parse pack begin...");
                        parseBuffer[parseByteCount++] = onByte;
                    }
                    continue;
                }else if(parseByteCount >= parseBuffer.length){
                    // Reached only when a declared length never completes within the 8192-byte
                    // buffer. The partial frame is dropped.
                    Log.e(m_tag, "data parse error??? data is too long.");
                    resetParseArgument();
                    // the current byte is examined again as a possible frame start
                    continue;
                }
                index++;
                // Bytes 4 and 5 of the frame hold the body length, high byte first. Until byte 5
                // arrives, parseBodySize is 0 and the expected total is 8, which the count cannot
                // yet have reached.
                if(parseByteCount == 5){
                    parseBuffer[parseByteCount++] = onByte;
                    // Example: bytes 4 and 5 equal to 0x01 and 0x2C give a body of 300, so the
                    // frame is complete at 308 bytes.
                    parseBodySize = ((parseBuffer[4]<<8) & 0x0000FF00) | (parseBuffer[5] & 0x000000FF);
                    Log.d(m_tag, "Pack size:" + parseBodySize);
                }else{
                    parseBuffer[parseByteCount++] = onByte;
                }
                // body plus the fixed frame overhead
                wholePackSize = parseBodySize + 8;
                // The frame ends when the count reaches body plus 8. It is accepted only if that
                // last byte is 0x03. Otherwise it is dropped without error and scanning restarts.
                if(wholePackSize == parseByteCount){
                    if(parseBuffer[parseByteCount - 1] == (byte)0x03){
                        resultPack = new byte[parseByteCount];
                        System.arraycopy(parseBuffer, 0, resultPack, 0, resultPack.length);
                        Log.d(m_tag, "Parse pack end...");
                    }
                    // The state is reset whether or not the end byte matched, so a bad frame never
                    // blocks the next one.
                    resetParseArgument();
                    // At most one frame is returned per call. Bytes after it in the same chunk are
                    // kept and parsed on the next call.
                    if (index < oneDecodeResult.length) {
                        parseRemain = new byte[oneDecodeResult.length - index];
                        System.arraycopy(oneDecodeResult, index, parseRemain, 0, parseRemain.length);
                    }
                    break;
                }
            }
            // Null covers an empty chunk, a frame still in progress, and a dropped frame. run
            // treats all three the same way.
            return resultPack;
        }

        @Override
        public void run() {
            super.run();

            byte[] data = null;
            int retCode = 0;
            int waitPackNum = 0;
            while (true) {
                Log.d(m_tag,"begin decrease");
                // A leftover from the previous parse takes priority over the queue. Otherwise a
                // second frame that arrived in the same chunk would wait for the next
                // notification.
                byte[] chunk = parseRemain;
                parseRemain = null;
                data = GetDataFromDecodeQueue(chunk != null ? chunk : mReadQueue.decrease());
                // Incomplete or dropped input just loops again, unless Exit has been requested.
                if (data == null) {
                    if(mExit)
                        break;
                    continue;
                }
                CommPackage cPack = new CommPackage(data);

                Log.d(m_tag,"SetPackNum");
                // Before any frame has unpacked, each frame sets the unpacker's expected number to
                // one less than the previous frame's number. On the very first frame that value is
                // -1, from waitPackNum = 0.
                if (mIsFirst) {
                    mToolUnPackContext.SetPackNum((short) (waitPackNum - 1));
                }
                Log.d(m_tag,"Begin Add Pack");
                // Return codes used here are 0 (frame complete), -10 and -11 (frame not finished,
                // or a repeat), and any other value (a failed frame).
                retCode = mToolUnPack.AddPack(cPack);
                byte framType = cPack.getFrameType();
                short framNum = cPack.getFrameNumber();
                cPack.getFrameData();
                cPack.getFrameLength();
                Log.d(m_tag,"Add Pack result:"+retCode);
                // After a complete frame, reply types go to the send thread's queue, type 77
                // payloads go to onMessage, and data frames are ACKed with number framNum + 1
                // before onData.
                if (retCode == 0) {
                    byte[] packData = null;
                    mIsFirst = false;
                    packData = mToolUnPack.UnPackData();
                    Log.i(m_tag, "RecvThread - FRAME_SUCCESS - " + framType);
                    // ACK (65), NAK (78) and cancel (67) frames are handed to the send thread
                    if (framType == 65 ||
                            framType == 78 ||
                            framType == 67) {
                        HandoutNotify hrd = new HandoutNotify(HandoutNotify.REQ_SUCC,
                                framType, framNum, packData);
                        mHandoutNotifyQueue.increase(hrd);
                    }
                    // Reply frames (65, 78, 67) match no branch here and only log the unknown-type
                    // line after being queued above.
                    if (framType == 77) {
                        onMessage(packData);
                    } else if (framType == 68) {
                        // The ACK is written before onData posts the payload, so the peer's retry
                        // timer is stopped as early as possible.
                        SendDataWithoutACK((byte) 65, (short) (framNum + 1), null);
                        onData(packData);
                    } else {
                        Log.i(m_tag, "RecvThread - FRAME_SUCCESS - ??? " + framType);
                    }
                }
                else if (retCode != -10
                        && retCode != -11) {
                    // Only data frames are answered with a NAK. Other frame types that fail are
                    // just logged.
                    Log.i(m_tag, "RecvThread - FRAME_FAIL " + retCode + " and SEND NAK " + (framNum + 1));
                    if (cPack.getFrameType() == 68) {
                        SendDataWithoutACK((byte) 78, (short) (framNum + 1), null);
                    }
                } else {
                    Log.i(m_tag, "RecvThread - FRAME_NOT_OVER or REPEAT " + retCode);
                    // A repeated or unfinished data frame is still ACKed, so a peer that missed
                    // the first ACK stops retransmitting.
                    if (cPack.getFrameType() == 68) {
                        SendDataWithoutACK((byte) 65, (short) (framNum + 1), null);
                    }
                }
                // Remembered for the mIsFirst reset of the next frame.
                waitPackNum = framNum;

                if(mExit)
                    break;
            } // while (true)

            // Wakes a SendHandler that may still be waiting for a reply after this thread has
            // ended.
            mHandoutNotifyQueue.increase(new HandoutNotify(
                    HandoutNotify.REQ_EXIT, HandoutNotify.PARAM_INVALID,
                    HandoutNotify.PARAM_INVALID, null));
        }
    }


    /**
     * Moves user callbacks onto the dedicated callback HandlerThread, so CommunicationCallBack
     * methods never run on the GATT, send or receive threads. Each Post method bundles the
     * callback, which its caller reads from the weak reference at that moment, with its payload
     * into CallBackParams.
     */
    protected class CallBackHandler extends Handler{// 回调事件处理Handler
        public static final int CALLBACK_ON_SENDOK = 1;
        public static final int CALLBACK_ON_PROGRESS = 2;
        public static final int CALLBACK_ON_RECEIVE = 3;
        public static final int CALLBACK_ON_TIMEOUT = 4;
        public static final int CALLBACK_ON_ERROR = 5;
        public static final int CALLBACK_ON_HEALTH = 6;
        /**
         * @param back 回调类
         */
        public void PostMessageForSendOK(CommunicationCallBack back)
        {
            // The callback passed in was read from mWeakRefCommCallback by the caller. If it was
            // null then, handleMessage drops the message.
            obtainMessage(CALLBACK_ON_SENDOK, new CallBackParams(back)).sendToTarget();
        }

        /**
         * Not called anywhere in this class.
         */
        public void PostMessageForHealthData(byte[] data, CommunicationCallBack back){
            CallBackParams params = new CallBackParams(back);
            params.data = data;
            obtainMessage(CALLBACK_ON_HEALTH, params).sendToTarget();
        }


        public void PostMessageForProgress(byte[] data, CommunicationCallBack back){
            CallBackParams params = new CallBackParams(back);
            params.data = data;
            obtainMessage(CALLBACK_ON_PROGRESS, params).sendToTarget();
        }

        public void PostMessageForReceive(byte[] data, CommunicationCallBack back){
            CallBackParams params = new CallBackParams(back);
            params.data = data;
            obtainMessage(CALLBACK_ON_RECEIVE, params).sendToTarget();
        }

        public void PostMessageForError(int code, String details, CommunicationCallBack back){
            CallBackParams params = new CallBackParams(back);
            params.code = code;
            params.details = details;
            obtainMessage(CALLBACK_ON_ERROR, params).sendToTarget();
        }

        public void PostMessageForTimeout(CommunicationCallBack back){
            obtainMessage(CALLBACK_ON_TIMEOUT, new CallBackParams(back)).sendToTarget();
        }

        public CallBackHandler(Looper looper) { super(looper); }

        /**
         * The message payload. Only the fields that the message type uses are set, and code
         * defaults to ERROR_NONE.
         */
        public class CallBackParams{
            public CommunicationCallBack cb = null;
            public byte[] data = null;
            public int code = ERROR_NONE;
            public String details = null;
            public CallBackParams(CommunicationCallBack cb){ this.cb = cb; }
        }

        /**
         * Runs on the callback thread. One switch case per message type calls the matching
         * CommunicationCallBack method.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(m_tag, "handleMessage:" + msg.what);
            CallBackParams temp = (CallBackParams) msg.obj;
            // Messages without parameters or whose callback was already collected are dropped
            // without notice.
            if (temp == null) {
                return;
            }
            if (temp.cb == null) {
                return;
            }
            switch(msg.what){
                case CALLBACK_ON_SENDOK:
                    if (null != temp.cb) temp.cb.onSendOK();
                    break;
                case CALLBACK_ON_PROGRESS:
                    if (null != temp.cb) temp.cb.onProgress(temp.data);
                    break;
                case CALLBACK_ON_RECEIVE:
                    if (null != temp.cb) temp.cb.onReceive(temp.data);
                    break;
                case CALLBACK_ON_TIMEOUT:
                    if (null != temp.cb) temp.cb.onTimeout();
                    break;
                case CALLBACK_ON_ERROR:
                    if (null != temp.cb) temp.cb.onError(temp.code, temp.details);
                    break;
                // There is no break here. Execution falls through to default, which only breaks.
                case CALLBACK_ON_HEALTH:
                    if (null != temp.cb) temp.cb.onHealthDataChange(temp.data);
                default:
                    break;
            }
        }

    }

    /**
     * Reports LE-type devices from classic discovery broadcasts. ACTION_DISCOVERY_FINISHED is
     * forwarded as discoverComplete. Each address is reported once per search through
     * mSearchDeviceMap.
     */
    private final BroadcastReceiver sReceiver = new BroadcastReceiver() {

        @SuppressLint("NewApi")
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();


            // The listener is read once per broadcast. If it has been collected, found devices are
            // neither reported nor recorded.
            DeviceSearchListener dsl = mWeakRefDeviceSearchLsn.get();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.
                        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.w(m_tag, "find Device:" + device.getName() + ",address:" + device.getAddress());
                // getType() exists only from API level 18, so on older systems devices found by
                // classic discovery are ignored.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    Log.w(m_tag, " api level>=18,level=:" + Build.VERSION.SDK_INT );
                    int type = device.getType();
                    Log.w(m_tag, " device type:" + type );
                    // Only DEVICE_TYPE_LE devices are reported. Dual-mode and classic devices are
                    // filtered out.
                    if (type == BluetoothDevice.DEVICE_TYPE_LE && !mSearchDeviceMap.containsKey(device.getAddress())) {
                        if (dsl != null) {
                            DeviceInfo devInfo = new DeviceInfo();
                            devInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
                            devInfo.setName(device.getName());
                            devInfo.setIdentifier(device.getAddress());
                            dsl.discoverOneDevice(devInfo);
                            mSearchDeviceMap.put(device.getAddress(), device.getName());
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.w(m_tag, "start search!");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.w(m_tag, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
                if (dsl != null) {
                    Log.w(m_tag, "complete search!");
                    dsl.discoverComplete();
                }
            }
        }
    };

    /**
     * The callback for startLeScan. It reports each new address once per search with its RSSI and
     * raw scan record.
     */
    protected BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The address is recorded before the listener is checked, so a device seen while no
            // listener exists is not reported again later in the same search.
            if (mSearchDeviceMap != null && !mSearchDeviceMap.containsKey(device.getAddress()))
            {
                mSearchDeviceMap.put(device.getAddress(),device.getName());

                DeviceInfo devInfo = new DeviceInfo();
                devInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
                devInfo.setName(device.getName());
                devInfo.setIdentifier(device.getAddress());
                devInfo.setRSSI(rssi);
                devInfo.setScanRecord(scanRecord);
                // Skips the report when the listener has been collected.
                DeviceSearchListener dsl = mWeakRefDeviceSearchLsn.get();
                if (dsl != null) {
                    Log.i(m_tag, "Name = "+device.getName() + " address = " + device.getAddress() + " rssi = " + rssi + " scanRecord = " + StringUtil.byte2HexStr(scanRecord));
                    dsl.discoverOneDevice(devInfo);
                }
            }
        }
    };

    /**
     * One callback instance serves every connectGatt call, so its handlers act on the manager's
     * shared fields rather than on per-connection state.
     */
    protected final BluetoothGattCallback mGattCallback = new GattCallback();

    /**
     * Registered only while searchDevices waits for the adapter to switch on. Final states and
     * errors notify mBTSwitchLock, while the turning states keep the wait going.
     */
    protected final BroadcastReceiver mBluetoothStatusReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Notify needs the monitor that searchDevices holds while it waits, and that wait
                // releases it.
                synchronized(mBTSwitchLock){
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.i(m_tag, "BT STATE_OFF");
                            // The adapter turning off also ends the wait. searchDevices then sees
                            // the adapter still disabled and fails.
                            mBTSwitchLock.notify();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i(m_tag, "BT STATE_ON");
                            mBTSwitchLock.notify();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.ERROR:
                        default:
                            Log.e(m_tag, "[XXX]mBluetoothStatusReceiver: default error :" + state);
                            mBTSwitchLock.notify();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param ctx context object
     */
    protected LEBluetoothManager(Context ctx) {
        // Only gets the system BluetoothManager and its adapter. No thread or receiver is started
        // until a search or open call.
        super();
        // Overwrites the static adapter handles, which all later calls use.
        mBluetoothManager = (android.bluetooth.BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mContext = ctx;
    }

    /**
     * Starts an LE scan that ends after timeout milliseconds. Each new device is reported to dsl.
     * If the adapter is off, it first enables it and waits up to 12 seconds. Returns 0 once
     * scanning has started, or a negative error code.
     */
    @SuppressLint("NewApi")
    public synchronized int searchDevices(DeviceSearchListener dsl, long timeout,
                                          Context ctx, boolean callBackSearchCompleteFlag) {

        Log.d(m_tag, "BLE searchDevices timeout:" + timeout + ", needCompleteNotify:" + callBackSearchCompleteFlag);
        // Both the context and the listener are required. The listener is held only weakly
        // afterwards.
        if(ctx == null || dsl == null){
            Log.e(m_tag, "searchDevices--ctx==null||dsl==null");
            return ERROR_BTLE_INVALID_ARGUMENTS;
        }

        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            Log.e(m_tag, "searchDevices--BTLE not support.");
            return ERROR_BTLE_NOT_SUPPORT;
        }

        // Stops a scan that may still be running from an earlier call, before the listener and the
        // device map are reused.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        // Cancels the previous timeout, so the old search's runnable can no longer stop the new
        // scan or call discoverComplete.
        if (mScanTimerHandler != null) {
            mScanTimerHandler.removeCallbacks(mScanRunnable);
            mScanTimerHandler = null;
            mScanRunnable = null;
        }

        mWeakRefDeviceSearchLsn = new WeakReference<DeviceSearchListener>(dsl);


        // mBTSwitchLock is held across enable() and the wait, so a state broadcast arriving in
        // between waits for the monitor and cannot notify before the wait starts.
        if (mBluetoothAdapter == null || (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())){
            synchronized(mBTSwitchLock){
                Log.e(m_tag, "searchDevices--BluetoothAdapter is Unabled. Set enable!");
                // The receiver runs on its own HandlerThread because the calling thread is blocked
                // in the wait. If the caller were the main thread, a receiver on the main thread
                // could never run.
                HandlerThread ht = new HandlerThread("searchDevicesHandleThread");
                ht.start();
                Handler h = new Handler(ht.getLooper());
                ctx.registerReceiver(mBluetoothStatusReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, h);
                if (!mBluetoothAdapter.enable()){
                    Log.e(m_tag, "[XXX]searchDevices BluetoothAdapter enable failure.");
                    ctx.unregisterReceiver(mBluetoothStatusReceiver);
                    ht.quit();
                    return ERROR_BTLE_ENABLE_FALURE;
                }
                try {
                    // Times out after 12000 ms. The receiver, the thread and the final isEnabled
                    // check are handled the same way whether the wait ended by notify or by
                    // timeout.
                    mBTSwitchLock.wait(12000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ctx.unregisterReceiver(mBluetoothStatusReceiver);
                ht.quit();
                // The adapter state is checked again because a timeout, an OFF state or an error
                // broadcast also ends the wait.
                if (!mBluetoothAdapter.isEnabled()){
                    Log.e(m_tag, "searchDevices--BluetoothAdapter is Unabled.");
                    return ERROR_BTLE_ENABLE_FALURE;
                }
            }
        }

        // Clearing the map lets devices found in an earlier search be reported again.
        if (mSearchDeviceMap != null) mSearchDeviceMap.clear();
        if(!mBluetoothAdapter.startLeScan(mLeScanCallback)){
            Log.e(m_tag, "[XXX]startLeScan failure.");
            return ERROR_BTLE_SEARCH_ERROR;
        }
        mIsSearching = true;


        final boolean needCompleteNofity = callBackSearchCompleteFlag;
        // The block above always leaves mScanTimerHandler null, so every call schedules a new
        // timeout.
        if(mScanTimerHandler == null){
            mScanTimerHandler = new Handler(Looper.getMainLooper());
            mScanRunnable = new Runnable() {
                @Override
                public void run() {
                    // Does nothing when stopSearching has already ended the scan. In that case the
                    // listener has already received discoverComplete.
                    if (mIsSearching) {
                        if(mBluetoothAdapter != null)
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mIsSearching = false;
                        if (needCompleteNofity) {
                            DeviceSearchListener dsl = mWeakRefDeviceSearchLsn.get();
                            if (dsl != null) {
                                Log.d(m_tag, "discoverComplete callback");
                                dsl.discoverComplete();
                            }
                        }
                    }
                }
            };
            // The timeout runnable runs on the main looper, which is why mIsSearching is volatile.
            mScanTimerHandler.postDelayed(mScanRunnable, timeout);
        }
        return 0;
    }

    /**
     * Same as the four-argument form, with discoverComplete reported when the timeout ends the
     * scan.
     */
    public synchronized int searchDevices(DeviceSearchListener dsl, long timeout,
                                          Context ctx) {
        return searchDevices(dsl, timeout, ctx, true);
    }

    /**
     * Ends a running scan early and always calls discoverComplete, whatever flag the search was
     * started with. If no scan is running it does nothing.
     */
    public synchronized void stopSearching(){
        if(mIsSearching){
            if(mBluetoothAdapter != null)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mIsSearching = false;
            DeviceSearchListener dsl = mWeakRefDeviceSearchLsn.get();
            if (dsl != null) {
                Log.d(m_tag, "stopSearch discoverComplete callback");
                dsl.discoverComplete();
            }
        }
    }

    /**
     * The PIN variants do nothing and always return -1.
     */
    public int openDeviceWithSetpin(String identifier,String pin, CommunicationCallBack ccb, CommunicationMode communicationMode) {
        return -1;
    }

    public int openDeviceWithSetpin(String identifier,String pin, CommunicationCallBack ccb) {
        return -1;
    }

    /**
     * Calibration is not available here and always reports false.
     */
    @Override
    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback cb) {
        return false;
    }

    /**
     * Connects to the device at identifier, retrying up to mReconnectNum times with
     * mConnectOuttime seconds per attempt. It requires the service, the read notification and the
     * write characteristic, then starts the worker threads. Returns ERROR_NONE, or a negative code
     * after cleaning up a failed connection. Calling it again with the address that is already
     * open returns ERROR_NONE without reconnecting.
     */
    public int openDevice(String identifier, com.landicorp.robert.comm.adapter.CommParameter parameter, CommunicationCallBack ccb, CommunicationMode communicationMode) {
        synchronized (this) {
            Log.i(m_tag, "phone model=" + Build.MODEL + ", manufacturer=" + Build.MANUFACTURER);
            // The explicit-parameter overload sets mParamSetFlag so that its timeout and count
            // survive this reset.
            if (!mParamSetFlag) {
                mReconnectNum = 5;
                mConnectOuttime = 6;
            }
            Log.i(m_tag, "openDevice() --- mac:" + identifier + ", callback:" + ccb +
                    ", mode:" + communicationMode + ", mReconnectNum:" +
                    mReconnectNum + ", mConnectOuttime:" + mConnectOuttime);
            // Every early return clears mParamSetFlag, so explicit parameters apply only to the
            // call that set them.
            if (!mContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.e(m_tag, "openDevice is not support BLE.");
                mParamSetFlag = false;
                return ERROR_BTLE_NOT_SUPPORT;
            }
            // The identifier must be a valid Bluetooth MAC address as checkBluetoothAddress
            // defines it.
            if (identifier == null || !BluetoothAdapter.checkBluetoothAddress(identifier)) {
                Log.e(m_tag, "openDevice mac address invalid." + identifier);
                mParamSetFlag = false;
                return ERROR_BTLE_INVALID_ARGUMENTS;
            }
            // A null callback or mode keeps the ones from an earlier call instead of clearing
            // them.
            if(ccb != null){
                mWeakRefCommCallback = new WeakReference<CommunicationCallBack>(ccb);
            }
            if(communicationMode != null){
                mCommMode = communicationMode;
            }
            // Parameters passed by the caller replace the cached BleCommParam. Without them the
            // resource file is loaded only when nothing is cached.
            if (parameter != null) {
                mBleParam = parameter.getBleCommParam();
            } else if (mBleParam == null) {
                com.landicorp.robert.comm.setting.CommParamLoader<BleCommParam> loader =
                        new com.landicorp.robert.comm.setting.CommParamLoader<BleCommParam>(TAG_BLE_STRING);
                mBleParam = loader.LoadFromResource(PATH_RESOURCE_STRING);
            }
            // Configured values override the 5-attempt and 6-second defaults, unless explicit
            // values were passed.
            if (!mParamSetFlag && mBleParam != null) {
                mReconnectNum = mBleParam.XCP_getConnectNum();
                mConnectOuttime = mBleParam.XCP_getConnectOutTime();
            }

            // Only an already open link is compared. A link to a different address is fully closed
            // first, which joins threads and can sleep for several seconds.
            if (mIsOpened) {
                Log.d(m_tag, "Address:" + mBluetoothDevice.getAddress() + ", identifier:" + identifier);
                if (mBluetoothDevice.getAddress().equals(identifier)) {
                    // 已开启,同一设备
                    Log.d(m_tag, "has opened, no open!");
                    mParamSetFlag = false;
                    return ERROR_NONE;
                } else {
                    Log.d(m_tag, "same identifier, close!");
                    closeResource();
                    // 已开启,不同设备,执行关闭操作
                }
            } else {
                Log.d(m_tag, "not open, open it!");
            }

            // A disabled adapter fails at once. Only searchDevices switches it on.
            if (mBluetoothAdapter != null){
                if (!mBluetoothAdapter.isEnabled()){
                    mParamSetFlag = false;
                    return ERROR_BTLE_BLE_DISABLED;
                }
                // An LE scan still running would compete with the connection, so it is stopped and
                // the search marked as over.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

            mIsSearching = false;
            // Clears the connection state left by earlier use before the first attempt.
            cancelExchangeTimer();

            mBeConnectedState = false;

            mIsOpened = false;
            mBTConnectFlag = false;
            // Starting true guarantees at least one attempt when mReconnectNum is 1 or more. With
            // 0, no attempt runs and the open fails.
            mReconnectFlag = true;
            mDisconnected = false;
            Log.i(m_tag, "mReconnectNum:" + mReconnectNum + ", mConnectOuttime:" + mConnectOuttime);
            // Held for the whole retry loop. The GATT callbacks take this monitor to set flags and
            // notify, and wait() releases it while openDevice sleeps.
            synchronized (mBTConnectLock) {
                int i = 0;
                while (mReconnectFlag && i < mReconnectNum) {
                    // Fails only when getRemoteDevice or connectGatt throws, which is reported as
                    // invalid arguments without retrying.
                    if (!ConnectToRemoteDevice(identifier)) {
                        Log.e(m_tag, "[XXX]ConnectToRemoteDevice failure.");
                        mParamSetFlag = false;
                        return ERROR_BTLE_INVALID_ARGUMENTS;
                    }

                    try {
                        // Waits mConnectOuttime seconds, 6000 ms by default. A timeOut of 0
                        // becomes wait(0), which waits until a callback notifies. A negative value
                        // makes wait throw, which is caught and logged, and the attempt then
                        // counts as failed.
                        mBTConnectLock.wait(mConnectOuttime * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Still true means the attempt failed or timed out. False means
                    // onDescriptorWrite succeeded, and the loop ends.
                    if (mReconnectFlag) {
                        Log.d(m_tag, "reconnect go...");
                        if (mBluetoothGatt != null) {
                            Log.d(m_tag, "reconnect begin...");
                            // disconnect() is called, and its callback waited for up to 10
                            // seconds, only when the stack reported connected. The mDisconnected
                            // result is only logged.
                            if (mBeConnectedState) {
                                Log.d(m_tag, "disconnect...");
                                mBluetoothGatt.disconnect();
                                try {
                                    mBTConnectLock.wait(10 * 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(!mDisconnected){
                                    Log.d(m_tag, "openDevice close error--0");
                                }else{
                                    Log.d(m_tag, "openDevice close success--0");
                                }
                            }
                            // The failed connection's handle is closed and its cached services
                            // refreshed. The 3-second pause gives the stack time before the next
                            // connectGatt.
                            mBluetoothGatt.close();
                            refreshDeviceCache();
                            mBluetoothGatt = null;
                            mBeConnectedState = false;
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Counts only failed attempts. Worst case with the defaults is 5 attempts
                        // of 6 seconds each, plus up to 10 seconds of disconnect wait and 3
                        // seconds of pause per attempt.
                        i++;
                    }
                }

                // The service check also catches a descriptor-write success whose service lookup
                // came from an earlier attempt's handle having been cleared. Either failure leads
                // to the same cleanup and ERROR_BTLE_CONNECT_FAILURE.
                if (!mBTConnectFlag || mBluetoothGattService == null) {
                    Log.e(m_tag, "openDevice failure. mConnectFlag=" +
                            mBTConnectFlag + ",mBluetoothGattService=" +
                            mBluetoothGattService + ",mBluetoothGatt=" + mBluetoothGatt);
                    if (mBluetoothGatt != null) {
                        if(mBeConnectedState){
                            mBluetoothGatt.disconnect();
                            try {
                                mBTConnectLock.wait(10 * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(!mDisconnected){
                                Log.d(m_tag, "openDevice close error--1");
                            }else{
                                Log.d(m_tag, "openDevice close success--1");
                            }
                        }
                        mBluetoothGatt.close();
                        refreshDeviceCache();
                        mBluetoothGatt = null;
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mParamSetFlag = false;
                    return ERROR_BTLE_CONNECT_FAILURE;
                }

                // Looked up only after the handshake, from the service stored by
                // onServicesDiscovered.
                mBluetoothGattWriteCharacteristic = mBluetoothGattService.getCharacteristic(WRITE_UUID);
                if (mBluetoothGattWriteCharacteristic == null) {
                    Log.e(m_tag, "mBluetoothGattWriteCharacteristic is null");
                    if (mBluetoothGatt != null) {
                        if(mBeConnectedState){
                            mBluetoothGatt.disconnect();
                            try {
                                mBTConnectLock.wait(10 * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(!mDisconnected){
                                Log.d(m_tag, "openDevice close error--2");
                            }else{
                                Log.d(m_tag, "openDevice close success--2");
                            }
                        }
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(m_tag, "[XXX] no write UUID." + WRITE_UUID);
                    mParamSetFlag = false;
                    return ERROR_BTLE_SERVICE_ABNORMAL;
                }
                // Block writes go out without a response from the device. WriteData still waits
                // for onCharacteristicWrite after each block.
                mBluetoothGattWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                // The threads exist before mIsOpened becomes true. Until then Send ignores
                // requests and the on* handlers ignore received frames.
                CreateSendTask();
                CreateRecvTask();
                CreateCallbackTask();
                // The link is marked open only after every resource it needs exists. closeResource
                // checks this flag first.
                mCommState = CommunicationState.STATE_IDLE;
                mIsOpened = true;
                mParamSetFlag = false;
                return ERROR_NONE;
            }
        }
    }

    /**
     * 开启蓝牙设备,指定连接超时秒数与连接次数
     *
     * @param timeOut   连接超时秒数
     * @param connectNum 连接次数
     * @param mac       蓝牙设备MAC
     * @param cb        回调类对象
     * @param commMode  工作模式设置
     * @return 打开错误代码,0表示正确
     **/
    public synchronized int openDevice(String mac, CommunicationCallBack cb, CommunicationMode commMode, int timeOut, int connectNum){
        // Values below 1 are only logged. They are still stored and used: a timeout of 0 waits
        // without limit, and a count of 0 makes no attempt.
        Log.i(m_tag, "openDevice --- timeOut:" + timeOut + ", reConnectNum:" + connectNum);
        if(timeOut < 1){
            Log.e(m_tag, "openDevice --- the timeout param is invalid");
        }
        if(connectNum < 1){
            Log.e(m_tag, "openDevice --- the connectNum param is invalid");
        }
        // These values replace both the defaults and any BleCommParam values, because
        // mParamSetFlag tells the main overload to keep them.
        mConnectOuttime = timeOut;
        mReconnectNum = connectNum;
        mParamSetFlag = true;
        return openDevice(mac, null, cb, commMode);
    }

    /**
     * 开启蓝牙设备,该方法使用预加载的"框架公共参数"
     *
     * @param mac    蓝牙设备MAC
     * @return 打开错误代码,0表示正确
     **/
    public synchronized int openDevice(String mac){
        // Uses the cached or resource-loaded parameters, keeps the earlier callback and sets
        // duplex mode.
        return openDevice(mac, null, null, CommunicationMode.MODE_DUPLEX);
    }

    /**
     * 开启蓝牙设备,该方法使用预设的"框架公共参数"
     *
     * @param mac    蓝牙设备MAC
     * @param params 框架公共参数,其中的蓝牙参数提供连接次数与连接超时秒数
     * @return 打开错误代码,0表示正确
     **/
    public synchronized int openDevice(String mac , com.landicorp.robert.comm.adapter.CommParameter params)
    {
        // Parameters passed here replace the cached BleCommParam for this and later calls.
        return openDevice(mac, params, null, CommunicationMode.MODE_DUPLEX);
    }

    /**
     * 开启蓝牙设备,该方法使用预设的"框架公共参数"
     *
     * @param mac    蓝牙设备MAC
     * @param cb     回调类对象
     * @return 打开错误代码,0表示正确
     **/
    public synchronized int openDevice(String mac ,CommunicationCallBack cb)
    {
        // Duplex mode, with parameters taken from the cache or the resource file.
        return openDevice(mac, null, cb, CommunicationMode.MODE_DUPLEX);
    }

    /**
     * 开启蓝牙设备,该方法使用预设的"框架公共参数"
     *
     * @param mac    蓝牙设备MAC
     * @param commMode   工作模式
     * @param cb     回调类对象
     * @return 打开错误代码,0表示正确
     **/
    public synchronized int openDevice(String mac, CommunicationCallBack cb, CommunicationMode commMode){
        // Parameters taken from the cache or the resource file, with the caller's mode.
        return openDevice(mac, null, cb, commMode);
    }


    /**
     * 建立BLE远程设备连接会话,设置蓝牙连接对象与GATT属性<br>
     *
     * @param address 设备MAC地址
     * @return 连接请求是否发出
     **/
    protected boolean ConnectToRemoteDevice(String address){
        // Only starts the connection. The outcome arrives later in GattCallback, which openDevice
        // waits for. A true result means just that no exception was thrown.
        try {
            Log.i(m_tag, "connectGatt() --- mac:" + address);
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            // autoConnect is false, so the stack tries a direct connection now instead of waiting
            // for the device to appear.
            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 创建数据回调处理线程
     */
    protected void CreateCallbackTask() {
        // Daemon thread whose looper runs CallBackHandler. closeResource quits it and does not
        // join it when called from this thread.
        mCallBackThread = new HandlerThread("Robert.BTLE.CallBackThread");
        mCallBackThread.setDaemon(true);
        mCallBackThread.start();
        mCallBackHandler = new CallBackHandler(mCallBackThread.getLooper());
    }

    /**
     * 创建数据接收处理线程
     */
    protected void CreateRecvTask() {
        // Started at once. It blocks on mReadQueue until notification bytes arrive.
        mRecvThread = new RecvThread();
        mRecvThread.setDaemon(true);
        mRecvThread.setName("Robert.BTLE.RecvThread");
        mRecvThread.start();
    }

    /**
     * 创建数据发送处理线程
     */
    protected void CreateSendTask() {
        // Its looper serializes outgoing frames, so at most one request waits for a reply at a
        // time.
        mSendThread = new HandlerThread("Robert.BTLE.SendThread");
        mSendThread.setDaemon(true);
        mSendThread.start();
        mSendHandler = new SendHandler(mSendThread.getLooper());
    }

    /**
     * 透传组帧数据与等待远程设备回复
     *
     * @param waitTime 超时时限(单位:毫秒)
     * @param data     未组帧的数据包
     * @param cb       数据回调处理对象
     * @return 错误代码
     **/
    public synchronized int exchangeData(List<Byte> data,
                                         long waitTime, CommunicationCallBack cb) {
        // A closed link is refused before the callback reference is replaced.
        if (!mIsOpened) {
            return ERROR_BTLE_DEVICE_NOT_OPEN;
        }

        // In duplex mode a new request may start while one is still running. Only master-slave
        // mode refuses a request unless the state is IDLE.
        if (CommunicationState.STATE_IDLE != mCommState && CommunicationMode.MODE_DUPLEX != mCommMode) {
            return ERROR_BTLE_EXCHANGE_NOT_COMPLETE;
        }
        // Replaced even when cb is null, which means later results of this exchange are dropped.
        mWeakRefCommCallback = new WeakReference<CommunicationCallBack>(cb);
        cancelExchangeTimer();
        // Results buffered for an earlier request must not be delivered to this one.
        mDataList.clear();
        mMessageList.clear();

        // Set before the frame is queued, so an ACK or data frame that arrives quickly is handled
        // against the new request.
        mCommState = CommunicationState.STATE_SENDING;
        // data frame
        SendNow((byte) 68,
                StringUtil.ByteList2byteArray(data));

        // If waitTime is 0 or less, launchExchangeTimer schedules nothing and the exchange has no
        // time limit.
        launchExchangeTimer(new TimerTask() {
            @Override
            public void run() {
                synchronized (LEBluetoothManager.this) {
                    // The state is checked under the manager's monitor. A reply handled just
                    // before the deadline has already moved the state to IDLE, so no timeout is
                    // reported then.
                    if (CommunicationState.STATE_RECVING == mCommState ||
                            CommunicationState.STATE_SENDING == mCommState) {
                        // In duplex mode the timer expires without any effect.
                        if (CommunicationMode.MODE_MASTERSLAVE == mCommMode) {
                            flushForSend();
                            Log.e(m_tag, "[XXX] onTimeout...");
                            onTimeout();
                        }
                    }
                }
            }
        }, waitTime);
        return ERROR_NONE;
    }

    /**
     * 透传组帧数据与等待远程设备回复
     *
     * @param waitTime 超时时限(单位:毫秒)
     * @param data     未组帧的数据包
     * @return 错误代码
     **/
    public synchronized int exchangeData(List<Byte> data,
                                         long waitTime) {
        // Reuses whatever callback is still referenced. If it has been collected, results of this
        // exchange are dropped.
        return exchangeData(data, waitTime, mWeakRefCommCallback.get());
    }

    /**
     * 取消透传组帧数据的发送处理(当处于发送组帧数据给远程设备时调用的处理)
     *
     * @return 错误代码
     **/
    public synchronized int cancelExchange() {
        // Sends a cancel frame and gives the device 6 seconds to confirm it. The confirmation
        // arrives through SendHandler as ERROR_BTLE_CANCEL_SUCCESS, and a timeout in master-slave
        // mode reports ERROR_BTLE_CANCEL_FAIL.
        if (!mIsOpened) {
            return ERROR_BTLE_DEVICE_NOT_OPEN;
        }

        // A second cancel during a running one is refused only in master-slave mode.
        if (CommunicationMode.MODE_DUPLEX != mCommMode &&
                CommunicationState.STATE_CANCELING == mCommState) {
            return ERROR_BTLE_BE_CANCELING;
        }

        cancelExchangeTimer();

        // SendNow below first removes queued data frames, so a data request not yet sent is
        // dropped in favour of the cancel.
        mCommState = CommunicationState.STATE_CANCELING;
        // cancel frame
        SendNow((byte) 67, null);

        // The delay is fixed at 6000 ms, independent of any exchange timeout.
        launchExchangeTimer(new TimerTask() {
            @Override
            public void run() {
                synchronized (LEBluetoothManager.this) {
                    // In duplex mode a missing cancel confirmation is not reported.
                    if (CommunicationMode.MODE_DUPLEX != mCommMode &&
                            CommunicationState.STATE_CANCELING == mCommState) {
                        flushForSend();
                        if(mCallBackHandler != null){
                            onError(ERROR_BTLE_CANCEL_FAIL, "cancel failure.");
                        }
                    }
                }
            }
        }, 1000 * 6);
        return ERROR_NONE;
    }

    /**
     * Public alias for closeResource.
     */
    public synchronized void closeDevice() {
        closeResource();
    }

    /**
     * 设置设备关闭
     */
    public synchronized void closeResource() {
        // Stops the send, receive and callback threads, disconnects and closes GATT, and clears
        // every GATT handle. It can block for tens of seconds: up to 8 seconds per join, 10 for
        // the disconnect callback and a fixed 3-second pause. It returns at once when the link is
        // not open.
        Log.d(m_tag, "begin close");
        // mIsOpened is cleared before anything else, so the on* handlers and Send ignore events
        // from this point. mCommState is left as it is.
        if (!mIsOpened) {
            return;
        }
        cancelExchangeTimer();
        mIsOpened = false;
        mBTConnectFlag = false;

        //停止发送线程
        if (mSendThread != null) {
            // The order matters. Quitting the looper drops queued frames, Exit wakes a wait for a
            // reply, and CancelWrite wakes a WriteData blocked on mBTWriteLock. Otherwise the join
            // could wait the full 8 seconds.
            Log.i(m_tag, "ready release sendThread");
            mSendHandler.getLooper().quit();
            mSendHandler.Exit();
            CancelWrite();

            try {
                mSendThread.join(8 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mSendHandler = null;
            mSendThread = null;
        }

        //停止接收线程
        if (mRecvThread != null) {
            Log.i(m_tag, "ready release recvThread");
            // The join is limited to 8 seconds. The reference is dropped even if the thread has
            // not ended by then.
            mRecvThread.Exit();

            try {
                mRecvThread.join(8 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRecvThread = null;
        }

        //停止CallBack线程
        if (mCallBackThread != null) {
            Log.i(m_tag, "ready release callBackThread");
            // When a user callback calls closeDevice on the callback thread, that thread must not
            // join itself. Doing so would just block for the full timeout.
            mCallBackThread.quit();
            if (mCallBackThread.getId() != Thread.currentThread().getId()) {
                try {
                    mCallBackThread.join(8 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mCallBackThread = null;
            mCallBackHandler = null;
        }

        // The monitor is held so that the disconnect callback cannot set mDisconnected and notify
        // between the check and the wait.
        synchronized(mBTConnectLock){
            if (mBluetoothGatt != null){
                mBluetoothGatt.disconnect();
                // The wait is skipped when the disconnect was already seen, as on the path started
                // by a lost connection, where mDisconnected is set before closeResource runs.
                if(!mDisconnected){
                    try {
                        mBTConnectLock.wait(10 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(!mDisconnected){
                    Log.d(m_tag, "close error");
                }else{
                    Log.d(m_tag, "close success");
                }
                // The handle is closed whether or not the disconnect callback arrived within 10
                // seconds.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Clearing the handles means a later openDevice starts from nothing, and WriteData fails
        // with -2 if anything tries to write now.
        mBluetoothDevice = null;
        mBluetoothGattService = null;
        mHealthGattService = null;
        mBluetoothGattWriteCharacteristic = null;
        mBluetoothGattReadCharacteristic = null;
        mHealthGattReadCharacteristic = null;
        mBluetoothGattReadDescriptor = null;
        mHealthGattReadDescriptor = null;
        Log.d(m_tag, "closeDevice End!");
    }

    /**
     * 查询设备是否连接成功
     *
     * @return true--连接；false--未连接
     **/
    public synchronized boolean isConnected() {
        // Returns the system's current GATT connection state for the device, not this class's own
        // flags, but only while the link is marked open.
        if (!mIsOpened)
            return false;

        try {
            // getConnectionState is called with the GATT profile. If it throws on an unsupported
            // system, the exception is caught and the method returns false.
            if (mBluetoothManager != null && mBluetoothDevice != null) {
                return BluetoothProfile.STATE_CONNECTED == mBluetoothManager.
                        getConnectionState(mBluetoothDevice, BluetoothProfile.GATT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(m_tag, "unSupport Gatt!");
        }
        return false;
    }

    @Override
    public void breakOpenProcess() {

    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY;
    }

    /**
     * Always returns 0, whatever mCommMode holds.
     */
    @Override
    public int getCommunicationMode() {
        return 0;
    }

    /**
     * Bonded devices are not listed for BLE, and the method returns null instead of an empty list.
     */
    public ArrayList<DeviceInfo> getBondedDevices() {
        return null;
    }
    public static String getLibVersion(){
        return libVersion;
    }

    @Override
    public void downLoad(String deviceId, DownloadCallback callback) {
    }

    @Override
    public void downLoad(String deviceId, DownloadCallback callback,
                         String filePath) {
    }

    @Override
    public void cancelDownload() {
    }


    @Override
    public void newDownload(String deviceId, DownloadCallback callback) {
    }


    @Override
    public void stopCalibrate() {
    }

    // thread Send
    public synchronized void SendNow(byte packType, byte[] data)
    {
        // Drops every queued frame that has not started sending before posting the new one, so
        // only the latest request reaches the device. A frame already being sent is not affected.
        flushForSend();
        Send(packType, data);
    }

    /**
     * Queues one frame for the send thread. Requests while closed, and types not listed in
     * CommPackage.COMMPACKTYPE, are silently ignored.
     */
    public void Send(byte packType, byte[] data){
        synchronized (this){
            if (!mIsOpened) {
                return;
            }

            boolean isVaild = false;
            // ACK and NAK are excluded because RecvThread writes them directly without waiting for
            // a reply. Putting them through SendHandler would make them wait for a reply that
            // never comes.
            for (byte b : CommPackage.COMMPACKTYPE)
            {
                // ACK (65) and NAK (78) frames are never queued for sending
                if (b == packType &&
                        b != 65 &&
                        b != 78)
                {
                    isVaild = true;
                    break;
                }
            }
            if (!isVaild)
            {
                return;
            }

            byte[] tempData = null;
            if (data != null)
            {
                // The copy lets the caller reuse its array at once, since the send thread reads
                // the data later.
                tempData = data.clone();
            }
            // The message code is the frame type. That is the key flushForSend uses to remove
            // pending frames.
            mSendHandler.obtainMessage(packType, tempData).sendToTarget();
        }
    }

    /**
     * Removes pending send messages of each type that Send could have queued, which is every
     * listed type except ACK and NAK. The message currently running in SendHandler keeps going.
     */
    protected void flushForSend() {
        if (!mIsOpened) {
            return;
        }

        for (byte b : CommPackage.COMMPACKTYPE) {
            if (b == 65 ||
                    b == 78)
                continue;

            if (mSendHandler != null) {
                mSendHandler.removeMessages(b);
            }
        }
    }

    /**
     * Schedules task once after delay milliseconds on a new daemon timer. Any earlier timer is
     * cancelled first, so at most one exchange deadline exists. A null task or a delay of 0 or
     * less schedules nothing.
     */
    protected synchronized void launchExchangeTimer(TimerTask task, long delay) {
        if (task == null || delay <= 0) {
            return;
        }
        if (mExchangeTimer != null) {
            mExchangeTimer.cancel();
            mExchangeTimer = null;
        }

        // A new Timer is needed because a cancelled Timer cannot schedule again.
        mExchangeTimer = new Timer("Robert.BTLE.Exchange.Timer", true);
        mExchangeTimer.schedule(task, delay);
    }

    /**
     * Cancels the pending deadline. Every handler that completes a request calls this before
     * returning to IDLE.
     */
    protected synchronized void cancelExchangeTimer() {
        if (mExchangeTimer != null) {
            mExchangeTimer.cancel();
            mExchangeTimer = null;
        }
    }

    /**
     * Reports a timeout only in master-slave mode while a request is sending, receiving or
     * cancelling, and then returns the state to IDLE so that the next exchange is accepted.
     */
    protected synchronized void onTimeout() {
        if (!mIsOpened) {
            return;
        }

        // The cancel timer calls onError rather than onTimeout, so a CANCELING state here comes
        // only from an exchange timer that fired after a cancel began.
        if ((CommunicationState.STATE_RECVING == mCommState ||
                CommunicationState.STATE_SENDING == mCommState ||
                CommunicationState.STATE_CANCELING == mCommState)
                && CommunicationMode.MODE_MASTERSLAVE == mCommMode) {
            cancelExchangeTimer();
            mCommState = CommunicationState.STATE_IDLE;

            Log.w(m_tag, "onTimeout");
            if (mCallBackHandler != null) {
                mCallBackHandler.PostMessageForTimeout(mWeakRefCommCallback.get());
            }
        }
    }

    /**
     * Reports an error for the current request and returns to IDLE. In master-slave mode this
     * happens only while a request is running. In duplex mode it happens in any state except
     * closing or closed, so errors from the send thread are not lost between requests.
     */
    protected synchronized void onError(int code, String details) {
        if (!mIsOpened) {
            return;
        }

        // In master-slave mode an error during CANCELING is reported; in duplex mode the last
        // clause already lets it through.
        if (CommunicationState.STATE_RECVING == mCommState ||
                CommunicationState.STATE_SENDING == mCommState ||
                (CommunicationState.STATE_CANCELING == mCommState &&
                        CommunicationMode.MODE_MASTERSLAVE == mCommMode)
                || (CommunicationMode.MODE_DUPLEX == mCommMode &&
                        CommunicationState.STATE_CLOSING != mCommState &&
                        CommunicationState.STATE_CLOSED != mCommState)) {
            cancelExchangeTimer();
            mCommState = CommunicationState.STATE_IDLE;
            Log.w(m_tag, "onError : onError [" + code + "] " + details);
            if (mCallBackHandler != null) {
                mCallBackHandler.PostMessageForError(code, details, mWeakRefCommCallback.get());
            }
        }
    }

    /**
     * Delivers a type 77 payload as a progress callback while waiting for a reply, or in duplex
     * mode at any open state. If it arrives before the ACK, it is kept until onSend.
     */
    protected synchronized void onMessage(byte[] message) {
        if (!mIsOpened) {
            return;
        }

        // STATE_RECVING comes first, so a message after the ACK goes straight to the callback.
        if (CommunicationState.STATE_RECVING == mCommState ||
                (CommunicationMode.MODE_DUPLEX == mCommMode &&
                        CommunicationState.STATE_CLOSING != mCommState &&
                        CommunicationState.STATE_CLOSED != mCommState)) {
            if (mCallBackHandler != null) {
                mCallBackHandler.PostMessageForProgress(message, mWeakRefCommCallback.get());
            }
        } else if (CommunicationState.STATE_SENDING == mCommState) {
            // Kept in arrival order. onSend replays the whole list after onSendOK.
            mMessageList.add(message);
            Log.i(m_tag, "onData : sending but recv message,then add to messageList = " + mMessageList.size());
        }
    }

    /**
     * Called by SendHandler when a data frame's ACK arrives. It moves SENDING to RECVING, reports
     * onSendOK, then replays buffered messages and, if a data reply came before the ACK, delivers
     * it and finishes the exchange.
     */
    protected void onSend() {
        synchronized (this) {
            if (!mIsOpened) {
                return;
            }

            // In master-slave mode an ACK counts only while in SENDING. A late ACK after a timeout
            // finds IDLE and is ignored.
            if (CommunicationState.STATE_SENDING == mCommState ||
                    (CommunicationMode.MODE_DUPLEX == mCommMode &&
                            CommunicationState.STATE_CLOSING != mCommState &&
                            CommunicationState.STATE_CLOSED != mCommState)) {
                mCommState = CommunicationState.STATE_RECVING;
                Log.i(m_tag, "onSend : onSendOK");
                if (mCallBackHandler != null) {
                    mCallBackHandler.PostMessageForSendOK(mWeakRefCommCallback.get());
                }

                // Buffered messages are posted after onSendOK, so the callback sees events in
                // protocol order even though they arrived earlier.
                if (mMessageList.size() > 0) {
                    Log.i(m_tag, "onSend : onProgress = " + mMessageList.size());
                    if (mCallBackHandler != null) {
                        for (int i = 0; i < mMessageList.size(); i++) {
                            mCallBackHandler.PostMessageForProgress(mMessageList.get(i), mWeakRefCommCallback.get());
                        }
                    }
                    mMessageList.clear();
                }
                // A reply that arrived before the ACK ends the exchange here, with the same effect
                // as onData in RECVING.
                if (mDataList.size() > 0) {
                    cancelExchangeTimer();
                    mCommState = CommunicationState.STATE_IDLE;
                    Log.i(m_tag, "onSend : onReceive = " + mDataList.size());
                    if (mCallBackHandler != null) {
                        // The last entry is delivered. onData keeps only one entry, so this is the
                        // most recent reply.
                        mCallBackHandler.PostMessageForReceive(mDataList.get(mDataList.size() - 1), mWeakRefCommCallback.get());
                    }
                    mDataList.clear();
                }
            }
        }
    }

    /**
     * Delivers a data reply and completes the exchange: cancels the deadline, returns to IDLE and
     * posts onReceive. A reply that arrives while still sending is held for onSend. In any other
     * master-slave state it is dropped.
     */
    protected synchronized void onData(byte[] data) {
        if (!mIsOpened) {
            return;
        }

        // In duplex mode every data frame is delivered while open, even without a request in
        // progress.
        if (CommunicationState.STATE_RECVING == mCommState ||
                (CommunicationMode.MODE_DUPLEX == mCommMode &&
                        CommunicationState.STATE_CLOSING != mCommState &&
                        CommunicationState.STATE_CLOSED != mCommState)) {
            cancelExchangeTimer();
            mCommState = CommunicationState.STATE_IDLE;
            Log.i(m_tag, "onData : onReceive = " + data.length);
            if (mCallBackHandler != null) {
                mCallBackHandler.PostMessageForReceive(data, mWeakRefCommCallback.get());
            }else{
                Log.i(m_tag, "mCallBackHandler is null");
            }
        } else if (CommunicationState.STATE_SENDING == mCommState) {
            // Only the newest early reply is kept.
            mDataList.clear();
            mDataList.add(data);
            Log.i(m_tag, "onData : sending but recv data,then add to dataList");
        }
    }

    /**
     * Reports a confirmed cancel as ERROR_BTLE_CANCEL_SUCCESS when the state is CANCELING, or in
     * duplex mode when open. The cancel deadline is cancelled either way.
     */
    protected synchronized void onCancel() {
        if (!mIsOpened) {
            return;
        }

        if ((CommunicationState.STATE_CANCELING == mCommState) ||
                (CommunicationMode.MODE_DUPLEX == mCommMode && CommunicationState.STATE_CLOSING != mCommState &&
                        CommunicationState.STATE_CLOSED != mCommState)) {
            cancelExchangeTimer();
            mCommState = CommunicationState.STATE_IDLE;
            Log.i(m_tag, "onCancel : onError cancel success.");
            if (mCallBackHandler != null) {
                mCallBackHandler.PostMessageForError(ERROR_BTLE_CANCEL_SUCCESS, "cancel success.", mWeakRefCommCallback.get());
            }
        }
    }

    /**
     * Wakes a WriteData that is waiting for a block confirmation. With the flag forced to false,
     * that WriteData returns -5. closeResource calls it so that the send thread can finish.
     */
    protected void CancelWrite() {
        synchronized(mBTWriteLock){
            mBTWriteFlag = false;
            mBTWriteLock.notify();
        }
    }

    /**
     * Writes data in 20-byte blocks and waits for onCharacteristicWrite after each block before
     * writing the next. Returns 0 when every block is confirmed. -1 means null data, -2 means no
     * GATT handle or write characteristic, -3 means writeCharacteristic refused, -4 means the wait
     * was interrupted, and -5 means no success was seen within 6 seconds.
     */
    protected int WriteData(byte[] data) {
        if (data == null) {
            return -1;
        }
        // Each block is at most 20 bytes, the size of one characteristic write in this code.
        int len = 20;// 分块长度
        // Rounds the block count up. Example: 45 bytes give (45 + 19) / 20 = 3 blocks of 20, 20
        // and 5 bytes. 40 bytes give 2 full blocks. Empty data gives 0 blocks, so nothing is
        // written and 0 is returned.
        int count = (data.length + len - 1) / len;
        // Local copies mean a handle cleared by closeResource during the write does not change
        // which objects this call uses.
        BluetoothGatt mBluetoothGatt = LEBluetoothManager.this.mBluetoothGatt;
        BluetoothGattCharacteristic mBluetoothGattWriteCharacteristic = LEBluetoothManager.this.mBluetoothGattWriteCharacteristic;
        if(mBluetoothGatt == null || mBluetoothGattWriteCharacteristic == null){
            Log.e(m_tag, "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
            return -2;
        }

        // The wait below releases mBTWriteLock, which lets onCharacteristicWrite take it and
        // notify.
        synchronized(mBTWriteLock){
            byte[] dataBlock = null;
            for(int i=0, j=1; i<data.length; i+=len, j++){
                // Only the last block, j == count, takes the remaining length. All earlier blocks
                // are full 20 bytes.
                if(j == count){
                    dataBlock = new byte[data.length - i];
                }else{
                    dataBlock = new byte[len];
                }
                // Recorded before setValue and the write, so it is in place when
                // onCharacteristicWrite compares against it.
                mCurrentWriteBlock = dataBlock;
                System.arraycopy(data, i, dataBlock, 0, dataBlock.length);
                mBluetoothGattWriteCharacteristic.setValue(dataBlock);
                Log.i(m_tag, "Ready to writeCharacteristic...");
                // Cleared before every write, so a success from an earlier block cannot be read as
                // this block's result.
                mBTWriteFlag = false;
                // writeCharacteristic returns false when the stack will not accept the write, for
                // example while another GATT operation is running. The block is not retried.
                if (!mBluetoothGatt.writeCharacteristic(mBluetoothGattWriteCharacteristic)) {
                    Log.e(m_tag, "[XXX]WriteData writeCharacteristic failure.");
                    return -3;
                }

                try {
                    // The wait lasts up to 6000 ms per block. A timeout is not thrown, so it shows
                    // up only as mBTWriteFlag still false.
                    mBTWriteLock.wait(6 * 1000);
                } catch (Exception e) {
                    Log.e(m_tag, "mBTWriteLock wait interrupt : " + e.toString());
                    e.printStackTrace();
                    return -4;
                }
                // False after a timeout, after a failed or non-matching write callback, and after
                // CancelWrite.
                if(!mBTWriteFlag){
                    Log.e(m_tag, "mBTWriteLock wait failure : ");
                    return -5;
                }
            }
            return ERROR_NONE;
        }
    }
}
