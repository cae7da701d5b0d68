package com.landicorp.android.band.openmobileapi;

import android.content.Context;

import com.landicorp.android.band.openmobileapi.interfaces.ILDTerminalService;

/**
 * The secure-element service: it connects the band's terminal (LDBTOMATerminal, over the band service) and then
 * offers one reader on it. The callback hears the outcome on the terminal's messenger thread, where the reader's
 * blocking card operations may run.
 */
public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);

        void serviceConnectFailed();
    }

    private final CallBack mCallBack;
    private final LDBTOMATerminal mTerminal;
    private volatile Reader[] mReaders = new Reader[0];

    public SEService(Context context, CallBack callBack) {
        mCallBack = callBack;
        mTerminal = new LDBTOMATerminal(context, new LDBTOMATerminal.CallBack() {
            @Override
            public void terminalConnectSuccess(ILDTerminalService terminal) {
                mReaders = new Reader[]{new Reader(SEService.this, terminal)};
                if (mCallBack != null) {
                    mCallBack.serviceConnected(SEService.this);
                }
            }

            @Override
            public void terminalConnectFailed() {
                if (mCallBack != null) {
                    mCallBack.serviceConnectFailed();
                }
            }
        });
        mTerminal.connect();
    }

    public boolean isConnected() {
        return mReaders.length > 0;
    }

    /** The readers of the connected terminals: none until the service is connected. */
    public Reader[] getReaders() {
        return mReaders;
    }

    /** Closes every reader's sessions and disconnects the terminal. */
    public void shutdown() {
        for (Reader reader : mReaders) {
            reader.closeSessions();
        }
        mReaders = new Reader[0];
        mTerminal.disconnect();
    }
}
