package com.landicorp.ble.flowcontrol;

/** The one a reliable burst transfer reports to; ReliableBurstData only holds it. */
public interface ReliableBurstDataDelegate {
}
