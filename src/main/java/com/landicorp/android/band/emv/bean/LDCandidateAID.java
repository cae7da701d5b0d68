/*
 * Decodes the candidate AID list sent by the device, which arrives as one leading byte followed by
 * 64-byte records. Each record holds three 16-byte buffers (AID, label, preferred name), each
 * followed by a length byte, then the APID and its flag, an 8-byte language buffer and its length,
 * and the currency index and its flag: 17*3 + 2 + 9 + 2 = 64 bytes. Only the decode direction is
 * implemented, since toLandiBytes returns null.
 */
package com.landicorp.android.band.emv.bean;

import com.landicorp.android.band.interfaces.LDTransferProtocol;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 商户支持的AID条目
 */
public class LDCandidateAID implements LDTransferProtocol {
    /**
     * 应用AID
     */
    private byte[] mAID;

    /**
     * 应用标签
     */
    private byte[] mLabel;

    /**
     * 优先名称
     */
    private byte[] mApn;

    /**
     * 应用PID顺序号
     */
    private byte mAPID;

    /**
     * [0x01]:有效，[0x00]无效
     */
    private byte mAPIDFlag;

    /**
     * 语言偏好Language preference
     */
    private byte[] mLangPref;

    /**
     * 应用指定交易货币索引
     */
    private byte mIssueCodeIndex;

    /**
     * 应用指定交易货币索引标志[0x01]:有效，[0x00]无效
     */
    private byte mIssueCodeIndexFlag;

    public byte getIssueCodeIndexFlag() {
        return mIssueCodeIndexFlag;
    }

    public void setAID(byte[] AID) {
        mAID = AID;
    }

    public byte[] getAID() {
        return mAID;
    }

    public byte[] getLabel() {
        return mLabel;
    }

    public byte[] getApn() {
        return mApn;
    }

    public byte getAPID() {
        return mAPID;
    }

    public byte getAPIDFlag() {
        return mAPIDFlag;
    }

    public byte[] getLangPref() {
        return mLangPref;
    }

    public byte getIssueCodeIndex() {
        return mIssueCodeIndex;
    }

    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    /**
     * Reads one 64-byte record; for each variable field only the first len bytes of its fixed
     * buffer are kept, e.g. len 7 keeps 7 of 16 AID bytes.
     */
    @Override
    public void generateFromLandiBytes(byte[] bytes) throws Exception {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byte[] realData = new byte[16];
        byteBuffer.get(realData);
        byte len = byteBuffer.get();
        // len is a signed byte: a value above the buffer size makes arraycopy throw, and one above
        // 0x7F turns negative and makes the array allocation throw.
        mAID = new byte[len];
        System.arraycopy(realData, 0, mAID, 0, len);

        realData = new byte[16];
        byteBuffer.get(realData);
        len = byteBuffer.get();
        mLabel = new byte[len];
        System.arraycopy(realData, 0, mLabel, 0, len);

        realData = new byte[16];
        byteBuffer.get(realData);
        len = byteBuffer.get();
        mApn = new byte[len];
        System.arraycopy(realData, 0, mApn, 0, len);

        mAPID = byteBuffer.get();
        mAPIDFlag = byteBuffer.get();

        realData = new byte[8];
        byteBuffer.get(realData);

        len = byteBuffer.get();
        mLangPref = new byte[len];
        System.arraycopy(realData, 0, mLangPref, 0, len);

        mIssueCodeIndex = byteBuffer.get();
        mIssueCodeIndexFlag = byteBuffer.get();
    }

    /**
     * 从字节数据转换为候选AID列表，解析失败时返回null
     */
    public static List<LDCandidateAID> generateCandidateAIDsFromLandiBytes(byte[] bytes) {
        List<LDCandidateAID> candidateAIDS = new ArrayList<>();
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            // The first byte is read and discarded; the loop then relies on the buffer length
            // alone to find the records.
            byteBuffer.get();
            while (byteBuffer.hasRemaining()) {
                // A trailing chunk shorter than 64 bytes makes get throw BufferUnderflowException,
                // which the catch turns into a null result for the whole list.
                byte[] realData = new byte[64];
                byteBuffer.get(realData);
                LDCandidateAID candidateAID = new LDCandidateAID();
                candidateAID.generateFromLandiBytes(realData);
                candidateAIDS.add(candidateAID);
            }
        } catch (Exception e) {
            return null;
        }
        return candidateAIDS;
    }
}
