/*
 * Builds a string of hex digits from configured fields and a secure element id, and exchanges
 * commands with a secure element through a reader's sessions and channels. setBTCInfo has to run
 * before init, because init needs the batch number and SE id it copies in. getBTCInfo returns
 * whatever init last built. getCPLCInfo opens and closes its own session on each call.
 * openLogicChannel and closeLogicChannel share mCurrentSession and mCurrentChannel, so the object
 * holds one such session at a time.
 */
package com.landicorp.android.band.unionpay;

import android.os.RemoteException;

import com.landicorp.android.band.openmobileapi.Channel;
import com.landicorp.android.band.openmobileapi.Reader;
import com.landicorp.android.band.openmobileapi.Session;
import com.landicorp.util.ByteUtils;

import java.io.IOException;

public class LDUnionPayServiceAPI {
    private static final String TAG = "LDUnionPayServiceAPI";

    private String mBTCTAG1 = "1812";

    private String mBTCTAG2 = "0105";

    private String mBTCTAG3 = null;

    private String mBTCTAG4 = "0001";

    private String mBTCTAG5 = "03020000";

    private String mBTCTAG6 = "4C616B616C61";

    private String mBTCTAG7 = "424C57";

    private String mBTCTAG8 = "01";

    private String mBTCTAG9 = "03";

    private String mProductBatchNum;// 生产批次号

    private String mProductSE;

    private String mSeId;

    private String mBTCInfoStr;

    private Session mCurrentSession;

    private Channel mCurrentChannel;

    public LDUnionPayServiceAPI() {

    }

    /**
     * Copies every field and overwrites the defaults above. The batch number and SE id may arrive
     * null, and init then rejects them. A null argument throws NullPointerException.
     */
    public void setBTCInfo(BTCInfo bTCInfo) {
        this.mBTCTAG1 = bTCInfo.getConstantMark();
        this.mBTCTAG2 = bTCInfo.getProtocalVersionNo();
        this.mBTCTAG4 = bTCInfo.getCosInfo();
        this.mBTCTAG5 = bTCInfo.getHardwareConfigurationFlag();
        this.mBTCTAG6 = bTCInfo.getCarrierIssuer();
        this.mBTCTAG7 = bTCInfo.getSecurityCarrierType();
        this.mBTCTAG8 = bTCInfo.getBusinessImplementationModel();
        this.mBTCTAG9 = bTCInfo.getSEManufacturer();
        this.mProductBatchNum = bTCInfo.getBatchNum();
        this.mSeId = bTCInfo.getSeId();
    }

    public int init() throws RemoteException {
        if (this.mProductBatchNum == null) {
            return -1;
        }
        StringBuffer buffer = new StringBuffer();
        // Layout: mark, version, a fixed "02", batch number, serial code, then TAG4 to TAG9 in
        // order.
        buffer.append(mBTCTAG1).append(mBTCTAG2).append("02")
                .append(mProductBatchNum);
        // mSeId is only set by setBTCInfo. If that was never called, or the SE id was null, this
        // is null and the method returns -1.
        String seId = this.mSeId;
        // substring(12, 19) below reads up to index 18, so this length check keeps both substrings
        // in range.
        if (seId == null || seId.length() < 20) {
            return -1;
        }
        // Takes character 9 and characters 12 to 18, giving 8 characters. For example,
        // "ABCDEFGHIJKLMNOPQRST" gives "J" + "MNOPQRS" = "JMNOPQRS".
        String serialCode = seId.substring(9, 10) + seId.substring(12, 19);
        buffer.append(serialCode).append(mBTCTAG4).append(mBTCTAG5)
                .append(mBTCTAG6).append(mBTCTAG7).append(mBTCTAG8)
                .append(mBTCTAG9);
        // Only a successful build replaces the string, so a failed init leaves any earlier result
        // in place.
        this.mBTCInfoStr = buffer.toString();
        return 0;
    }

    /**
     * Uses only readers[0]. A null array throws before the try, while any failure inside the try
     * is swallowed and yields null. The session and channel are opened per call and closed in
     * finally.
     */
    public String getCPLCInfo(Reader[] readers) throws RemoteException {
        Session session = null;
        Channel channel = null;
        String resp = null;
        if (readers.length < 1) {
            return null;
        }
        try {
            session = readers[0].openSession();
            if (session == null) {
                return null;
            }
            channel = session.openLogicalChannel(null);
            if (channel == null) {
                return null;
            }
            // ISO 7816 GET DATA (INS 0xCA) for tag 9F7F, with class byte 0x80 and Le 00, which
            // asks for all available bytes.
            byte[] command = new byte[5];
            command[0] = (byte) 0x80;
            command[1] = (byte) 0xCA;
            command[2] = (byte) 0x9F;
            command[3] = (byte) 0x7F;
            command[4] = 0x00;
            byte[] response = channel.transmit(command);
            if (response == null || response.length == 0 || response.length <= 5) {
                return null;
            }
            // Drops the first three bytes and the last two, which are the status word. For
            // example, a 50-byte response yields 45 bytes, copied from index 3 to 47, and these
            // are then hex-encoded.
            byte[] responseResult = new byte[response.length - 5];
            System.arraycopy(response, 3, responseResult, 0,
                    response.length - 5);
            resp = ByteUtils.byteArray2HexString(responseResult);
        } catch (Throwable e) {
        } finally {
            if (channel != null) {
                channel.close();
            }
            if (session != null) {
                session.close();
            }
        }
        return resp;
    }

    /**
     * Holds at most one session, closing any earlier one first. An IOException closes the new
     * session and returns null. Other throwables are swallowed and leave the fields as far as they
     * were assigned, for closeLogicChannel or the next call to close.
     */
    public Channel openLogicChannel(Reader[] readers, byte[] aid) {
        if (readers.length < 1) {
            return null;
        }
        Reader reader = readers[0];
        if (mCurrentSession != null) {
            mCurrentSession.close();
            mCurrentSession = null;
            mCurrentChannel = null;
        }
        try {
            try {
                mCurrentSession = reader.openSession();
                mCurrentChannel = mCurrentSession.openLogicalChannel(aid);
            } catch (IOException e) {
                if (mCurrentSession != null) {
                    mCurrentSession.close();
                    mCurrentSession = null;
                    mCurrentChannel = null;
                }
            }
        } catch (Throwable e) {
        }

        return mCurrentChannel;
    }

    /**
     * Null until init has returned 0.
     */
    public String getBTCInfo() throws RemoteException {
        return this.mBTCInfoStr;
    }

    /**
     * Closes the session before the channel. If a close throws, false is returned and that field
     * stays set, so a later call tries it again.
     */
    public boolean closeLogicChannel() {
        try {
            if (mCurrentSession != null) {
                mCurrentSession.close();
                mCurrentSession = null;
            }
            if (mCurrentChannel != null) {
                mCurrentChannel.close();
                mCurrentChannel = null;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
