/*
 * Holds issuer data sent to the device after an online reply and packs it for sending.
 * toLandiBytes writes the process code, then the second method byte, then the TLV issue data if
 * there is any. For example, 3 bytes of data give a 5-byte array, and null data gives just the 2
 * header bytes.
 */
package com.landicorp.android.band.emv.bean;

import com.landicorp.android.band.interfaces.LDTransferProtocol;

import java.nio.ByteBuffer;

public class LDIssueData implements LDTransferProtocol{

    /**
     * 下发IC卡数据的处理码
     */
    private byte mProcessCode = 0;

    private byte m6985ProcessMethod = 0;

    /**
     * TLV格式的IC卡数据
     */
    private byte[] mIssueData = null;

    /**
     * 获取下发IC卡数据的处理码
     */
    public byte getProcessCode() {
        return mProcessCode;
    }

    public void setProcessCode(byte processCode) {
        mProcessCode = processCode;
    }

    public byte get6985ProcessMethod() {
        return m6985ProcessMethod;
    }

    public void set6985ProcessMethod(byte method) {
        m6985ProcessMethod = method;
    }

    /**
     * 获取下传的IC卡数据（脚本或发卡行数据)
     * @return byte[]
     */
    public byte[] getIssueData() {
        return mIssueData;
    }

    /**
     * 设置下传的IC卡数据（脚本或发卡行数据)
     * @param issueData IC卡数据
     */
    public void setIssueData(byte[] issueData) {
        mIssueData = issueData;
    }

    @Override
    public byte[] toLandiBytes() {
        // Two header bytes are always written; the buffer is sized exactly, so array() returns no
        // extra space.
        int len = 2;
        if (null != mIssueData) {
            len += mIssueData.length;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        byteBuffer.put(mProcessCode);
        byteBuffer.put(m6985ProcessMethod);

        if (null != mIssueData) {
            byteBuffer.put(mIssueData);
        }

        return byteBuffer.array();
    }

    @Override
    public void generateFromLandiBytes(byte[] bytes) throws Exception {

    }
}
