package com.landicorp.android.band.openmobileapi;

import com.landicorp.android.band.openmobileapi.interfaces.ILDTerminalService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A secure element's reader: sessions to the element in its terminal.
 */
public class Reader {

    private final SEService mService;
    private final ILDTerminalService mTerminal;
    private final List<Session> mSessions = new ArrayList<>();

    Reader(SEService service, ILDTerminalService terminal) {
        mService = service;
        mTerminal = terminal;
    }

    public SEService getSEService() {
        return mService;
    }

    ILDTerminalService getTerminal() {
        return mTerminal;
    }

    /** Whether the terminal is linked (isCardPresent tries to link it once when it is not). */
    public boolean isSecureElementPresent() {
        return mTerminal.isCardPresent();
    }

    /** Opens a session; an IOException when the element cannot be reached. */
    public Session openSession() throws IOException {
        if (!mTerminal.isCardPresent()) {
            throw new IOException("Secure element not present");
        }
        Session session = new Session(this);
        synchronized (mSessions) {
            mSessions.add(session);
        }
        return session;
    }

    public void closeSessions() {
        List<Session> open;
        synchronized (mSessions) {
            open = new ArrayList<>(mSessions);
        }
        for (Session session : open) {
            session.close();
        }
    }

    void sessionClosed(Session session) {
        synchronized (mSessions) {
            mSessions.remove(session);
        }
    }
}
