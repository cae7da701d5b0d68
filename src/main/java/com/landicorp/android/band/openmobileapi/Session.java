package com.landicorp.android.band.openmobileapi;

import com.landicorp.android.band.openmobileapi.service.OpenLogicalChannelResponse;
import com.landicorp.android.band.openmobileapi.service.SmartcardError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;

/**
 * A session to the secure element of a reader: logical channels opened on it, all closed with it.
 */
public class Session {

    private final Reader mReader;
    private final List<Channel> mChannels = new ArrayList<>();
    private volatile boolean mClosed;

    Session(Reader reader) {
        mReader = reader;
    }

    public Reader getReader() {
        return mReader;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /**
     * Opens a logical channel and selects aid on it (the default applet when aid is null). Returns null when the
     * element opens no channel; throws NoSuchElementException when the applet is not selectable and IOException
     * when the element cannot be reached.
     */
    public Channel openLogicalChannel(byte[] aid) throws IOException {
        if (mClosed) {
            throw new IllegalStateException("session is closed");
        }
        SmartcardError error = new SmartcardError();
        OpenLogicalChannelResponse response = mReader.getTerminal().internalOpenLogicalChannel(aid, (byte) 0, error);
        Exception failure = error.get();
        if (failure instanceof MissingResourceException) {
            return null;
        }
        if (failure instanceof NoSuchElementException) {
            throw (NoSuchElementException) failure;
        }
        if (failure != null || response == null) {
            throw new IOException("Failed to open a logical channel", failure);
        }
        Channel channel = new Channel(this, response.getChannel(), response.getSelectResponse());
        synchronized (mChannels) {
            mChannels.add(channel);
        }
        return channel;
    }

    /** Closes the session's channels; a closed session opens none. */
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        List<Channel> open;
        synchronized (mChannels) {
            open = new ArrayList<>(mChannels);
        }
        for (Channel channel : open) {
            channel.close();
        }
        mReader.sessionClosed(this);
    }

    void channelClosed(Channel channel) {
        synchronized (mChannels) {
            mChannels.remove(channel);
        }
    }
}
