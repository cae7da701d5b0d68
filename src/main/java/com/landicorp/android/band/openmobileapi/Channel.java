package com.landicorp.android.band.openmobileapi;

import com.landicorp.android.band.openmobileapi.service.SmartcardError;

import java.io.IOException;

/**
 * A logical channel to an applet of the secure element. Commands sent on it carry its number in the class byte;
 * a command that would open, close or re-select channels behind the channel's back is refused.
 */
public class Channel {

    private final Session mSession;
    private final int mChannelNumber;
    private final byte[] mSelectResponse;
    private volatile boolean mClosed;

    Channel(Session session, int channelNumber, byte[] selectResponse) {
        mSession = session;
        mChannelNumber = channelNumber;
        mSelectResponse = selectResponse;
    }

    public Session getSession() {
        return mSession;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public byte[] getSelectResponse() {
        return mSelectResponse;
    }

    /** Sends command (CLA INS P1 P2 ...) on this channel and returns the card's answer with its status word. */
    public byte[] transmit(byte[] command) throws IOException {
        if (mClosed) {
            throw new IllegalStateException("channel is closed");
        }
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("command must have at least 4 bytes");
        }
        if (command[1] == (byte) 0x70) {
            throw new SecurityException("MANAGE CHANNEL command not allowed");
        }
        if (command[1] == (byte) 0xA4 && command[2] == (byte) 0x04) {
            throw new SecurityException("SELECT by DF name not allowed");
        }
        byte[] cmd = command.clone();
        // channels 0-3: the low two bits of CLA; from channel 4 on: 0x40 | (channel - 4)
        if (mChannelNumber < 4) {
            cmd[0] = (byte) ((cmd[0] & 0xBC) | mChannelNumber);
        } else {
            cmd[0] = (byte) ((cmd[0] & 0xB0) | 0x40 | (mChannelNumber - 4));
        }
        SmartcardError error = new SmartcardError();
        byte[] response = mSession.getReader().getTerminal().internalTransmit(cmd, error);
        if (error.get() != null || response == null) {
            throw new IOException("Transmit failed", error.get());
        }
        return response;
    }

    /** Closes the channel on the element (once). */
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mSession.getReader().getTerminal().internalCloseLogicalChannel(mChannelNumber, new SmartcardError());
        mSession.channelClosed(this);
    }
}
