package com.landicorp.liu.comm.api;

/** The BLE link's debug log switch, which the band's log level turns on or off. */
public class BluetoothLog {

    static volatile boolean enabled = false;

    public static void setBluetoothLog(boolean enable) {
        enabled = enable;
    }
}
