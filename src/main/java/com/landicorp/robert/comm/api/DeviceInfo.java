package com.landicorp.robert.comm.api;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

/**
 * A band device found by a Bluetooth search or named for a connection: its name, address
 * (identifier), the channel to talk to it over, and the signal strength and advertisement of the
 * scan that found it.
 */
public class DeviceInfo {

    private String name;
    private String identifier;
    private DeviceCommunicationChannel devChannel;
    private int rssi;
    private byte[] scanRecord;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
