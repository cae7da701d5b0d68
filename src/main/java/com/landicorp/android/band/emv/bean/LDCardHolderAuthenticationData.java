/*
 * Decodes the cardholder authentication result from the device into hex strings. The first byte
 * picks the authentication method, and only method 2 (credential) is followed by a credential type
 * and a length-prefixed credential number. Then come six length-prefixed fields in fixed order:
 * PAN, PAN serial, expiry, offline balance, track 2 and currency code. Any length byte above 0x7F
 * is negative as a Java byte, and the array allocation throws.
 */
package com.landicorp.android.band.emv.bean;

import com.landicorp.android.band.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;

public class LDCardHolderAuthenticationData implements LDTransferProtocol {
    /**
     * 持卡人认证方式
     */
    private LDCardHolderAuthMethod mAuthMethod;

    /**
     * 卡号
     */
    private String mPan;

    /**
     * 卡序列号
     */
    private String mPanSN;

    /**
     * 卡有效期
     */
    private String mExpireDate;

    /**
     * 电子现金余额
     */
    private String mOfflineBalance;

    /**
     * 证件类型
     */
    private byte mCredentialType;

    /**
     * 证件号码
     */
    private String mCredentialNO;

    /**
     * 二磁道数据
     */
    private byte[] mSecondTrackData;

    /**
     * 货币代码
     */
    private String mCurrencyCode;

    public enum LDCardHolderAuthMethod {
        /**
         * 无需持卡人认证
         */
        LD_CARDHOLDER_AUTH_METHOD_NO_AUTH(0x00),
        /**
         * 输入 PIN
         */
        LD_CARDHOLDER_AUTH_METHOD_PIN(0x01),
        /**
         * 输入身份证件
         */
        LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL(0x02);

        LDCardHolderAuthMethod(int value) {
            mValue = value;
        }

        private int mValue;

        public int getValue() {
            return mValue;
        }

        /**
         * Enum constants are single shared instances, so this changes the value for every user;
         * valueOf below matches on literals and is not affected.
         */
        public void setValue(int value) {
            mValue = value;
        }

        /**
         * Overloads the generated valueOf(String); any value other than 0, 1 or 2 falls back to
         * NO_AUTH.
         */
        public static LDCardHolderAuthMethod valueOf(int value) {
            LDCardHolderAuthMethod authMethod = LD_CARDHOLDER_AUTH_METHOD_NO_AUTH;
            switch (value) {
                case 0:
                    authMethod = LD_CARDHOLDER_AUTH_METHOD_NO_AUTH;
                    break;
                case 1:
                    authMethod = LD_CARDHOLDER_AUTH_METHOD_PIN;
                    break;
                case 2:
                    authMethod = LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL;
                    break;
            }
            return authMethod;
        }
    }

    public LDCardHolderAuthMethod getAuthMethod() {
        return mAuthMethod;
    }

    public String getPan() {
        return mPan;
    }

    public String getPanSN() {
        return mPanSN;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public String getOfflineBalance() {
        return mOfflineBalance;
    }

    public byte getCredentialType() {
        return mCredentialType;
    }

    public String getCredentialNO() {
        return mCredentialNO;
    }

    public byte[] getSecondTrackData() {
        return mSecondTrackData;
    }


    public void setSecondTrackData(byte[] secondTrackData) {
        mSecondTrackData = secondTrackData;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    @Override
    public void generateFromLandiBytes(byte[] bytes) throws Exception {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // get() returns a signed byte widened to int, so a byte such as 0x82 arrives as -126 and
        // maps to NO_AUTH.
        mAuthMethod = LDCardHolderAuthMethod.valueOf(byteBuffer.get());
        // The credential block is present only for this method; for the others the PAN length byte
        // follows directly.
        if (mAuthMethod == LDCardHolderAuthMethod.LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL) {
            byte type = byteBuffer.get();
            byte[] no = new byte[byteBuffer.get()];
            byteBuffer.get(no);

            mCredentialType = type;
            mCredentialNO = ByteUtils.byteArray2HexString(no);
        }

        byte[] pan = new byte[byteBuffer.get()];
        byteBuffer.get(pan);
        mPan = ByteUtils.byteArray2HexString(pan);
        // Removes every 'F' in the hex string, which strips the padding nibbles, e.g.
        // "6222020000000001FF" becomes "6222020000000001"; the uppercase step makes this work
        // whatever case the hex conversion uses.
        mPan = mPan.toUpperCase().replace("F","");

        byte[] panSN = new byte[byteBuffer.get()];
        byteBuffer.get(panSN);
        mPanSN = ByteUtils.byteArray2HexString(panSN);

        byte[] expireDate = new byte[byteBuffer.get()];
        byteBuffer.get(expireDate);
        mExpireDate = ByteUtils.byteArray2HexString(expireDate);

        byte[] offlineBalance = new byte[byteBuffer.get()];
        byteBuffer.get(offlineBalance);
        mOfflineBalance = ByteUtils.byteArray2HexString(offlineBalance);

        byte[] track2 = new byte[byteBuffer.get()];
        byteBuffer.get(track2);
        // Track 2 is kept as raw bytes, unlike the other fields, which become hex strings.
        mSecondTrackData = track2;

        byte[] currencyCode = new byte[byteBuffer.get()];
        byteBuffer.get(currencyCode);
        mCurrencyCode = ByteUtils.byteArray2HexString(currencyCode);
    }
}
