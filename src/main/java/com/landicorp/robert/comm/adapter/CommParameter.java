package com.landicorp.robert.comm.adapter;

import com.landicorp.robert.comm.setting.BleCommParam;

/** Link settings a caller hands to openDevice instead of the ones read from the resource. */
public class CommParameter {

    private final BleCommParam bleCommParam;

    public CommParameter(BleCommParam bleCommParam) {
        this.bleCommParam = bleCommParam;
    }

    public BleCommParam getBleCommParam() {
        return bleCommParam;
    }
}
