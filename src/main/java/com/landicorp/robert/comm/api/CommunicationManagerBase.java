package com.landicorp.robert.comm.api;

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
}
