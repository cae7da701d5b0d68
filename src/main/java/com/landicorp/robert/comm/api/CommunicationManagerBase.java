package com.landicorp.robert.comm.api;

import android.content.Context;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.liu.comm.api.LEBluetoothManager;
import com.landicorp.liu.comm.api.LEBluetoothManager_Raw;
import com.landicorp.liu.comm.api.LEBluetoothManager_Reliable;
import com.landicorp.liu.comm.api.LEBluetoothManager_Vendor;
import com.landicorp.liu.comm.api.LEBluetoothManager_VendorRaw;

import java.util.List;

/**
 * The band link every channel manager (the LEBluetoothManager family) extends: the channel kinds, the link modes,
 * the search mode and the listener a device search reports to, and the link calls the band code makes on a manager.
 */
public abstract class CommunicationManagerBase {

    /** The way a manager talks to the band. */
    public enum DeviceCommunicationChannel {
        AUDIOJACK,
        BLUETOOTH_LOW_ENERGY,
        BLUETOOTH_LOW_ENERGY_RAW,
        BLUETOOTH_LOW_ENERGY_RELIABLE,
        BLUETOOTH_LOW_ENERGY_VENDOR,
        BLUETOOTH_LOW_ENERGY_VENDOR_RAW
    }

    /** Duplex: both sides send at any time; master-slave: the band only answers. */
    public enum CommunicationMode {
        MODE_DUPLEX,
        MODE_MASTERSLAVE
    }

    public enum SearchMode {
        LEBLUETOOTH
    }

    /** Told of each band a search finds, then of the search's end. */
    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo devInfo);

        void discoverComplete();
    }

    public abstract int openDevice(String identifier);

    public abstract boolean isConnected();

    public abstract void closeDevice();

    public abstract void closeResource();

    public abstract void breakOpenProcess();

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();

    public abstract int getCommunicationMode();

    public abstract int openDevice(String identifier, CommunicationCallBack cb, CommunicationMode mode);

    public abstract int openDevice(String identifier, CommunicationCallBack cb, CommunicationMode mode, int timeOut,
                                   int connectNum);

    /** Sends one unframed request; the reply, progress and errors go to cb. 0 when the request was queued. */
    public abstract int exchangeData(List<Byte> data, long waitTime, CommunicationCallBack cb);

    /** As above, with the callback given when the device was opened. */
    public abstract int exchangeData(List<Byte> data, long waitTime);

    public abstract boolean calibrateCommParameter(String identifier, CalibrateParamCallback cb);

    public abstract void stopCalibrate();

    public abstract void downLoad(String deviceId, DownloadCallback callback);

    public abstract void downLoad(String deviceId, DownloadCallback callback, String filePath);

    public abstract void cancelDownload();

    public abstract void newDownload(String deviceId, DownloadCallback callback);

    /** The manager of a channel, one per channel, made on first use; null for a channel no manager serves. */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        switch (channel) {
            case BLUETOOTH_LOW_ENERGY:
                return LEBluetoothManager.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_RAW:
                return LEBluetoothManager_Raw.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_RELIABLE:
                return LEBluetoothManager_Reliable.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_VENDOR:
                return LEBluetoothManager_Vendor.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_VENDOR_RAW:
                return LEBluetoothManager_VendorRaw.getInstance(context);
            default:
                return null;
        }
    }

    private static LEBluetoothManager searching;

    /** Searches BLE bands for timeoutMs through the vendor link's manager, which the band opens later. */
    public static int searchDevices(DeviceSearchListener listener, SearchMode mode, Context context, long timeoutMs) {
        LEBluetoothManager manager = LEBluetoothManager_VendorRaw.getInstance(context);
        synchronized (CommunicationManagerBase.class) {
            searching = manager;
        }
        return manager.searchDevices(listener, timeoutMs, context);
    }

    public static void stopSearchDevices() {
        LEBluetoothManager manager;
        synchronized (CommunicationManagerBase.class) {
            manager = searching;
            searching = null;
        }
        if (manager != null) {
            manager.stopSearching();
        }
    }

    public static String getLibVersion() {
        return LEBluetoothManager.getLibVersion();
    }

    /** The link's log level: 0 quiet, -1 everything. */
    public static class LogCtrl {
        private volatile int debugLevel;

        public void setDebugLevel(int level) {
            debugLevel = level;
        }

        public int getDebugLevel() {
            return debugLevel;
        }
    }

    private static final LogCtrl LOG_CTRL = new LogCtrl();

    public static LogCtrl getLogCtrl() {
        return LOG_CTRL;
    }
}
