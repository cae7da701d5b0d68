package com.landicorp.robert.comm.api;

/** Told the outcome of a link-parameter calibration; the BLE managers calibrate nothing and call it never. */
public interface CalibrateParamCallback {
}
