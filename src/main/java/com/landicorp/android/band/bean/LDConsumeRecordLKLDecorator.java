/*
 * Wraps an application identifier and its list of raw record byte arrays, working out every hex
 * string and length once in the constructor so that each getter only returns a stored result. Each
 * record becomes one hex string in mEachData, and those strings joined in list order form mData.
 */
package com.landicorp.android.band.bean;

import com.landicorp.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：消费记录包装类<br>
 * 功能详细描述：
 * 对基础交易记录进行包装，优化界面层的调用
 */
public class LDConsumeRecordLKLDecorator {
    private final String TAG = getClass().getSimpleName();
    private byte[] mAIDName;
    private List<byte[]> mAIDRecords;
    private int mAIDLen;                      //AID长度
    private String mAID;                      //AID
    private int mDataLen;                     //data数据总长度
    private int mDataNum;                     //消费记录个数
    private String mData;                     //data数据
    private List<String> mEachData;       //每个消费记录

    /**
     * Both arguments must be non-null, because the AID length and the record count are read from
     * them directly; the array and the list themselves are kept by reference, not copied.
     */
    public LDConsumeRecordLKLDecorator(byte[] AIDName, List<byte[]> AIDRecords) {
        mAIDName = AIDName;
        mAIDRecords = AIDRecords;
        this.mAIDLen = mAIDName.length;
        this.mAID = ByteUtils.byteArray2HexString(mAIDName);
        this.mDataNum = AIDRecords.size();
        mEachData = new ArrayList<String>();
        StringBuffer mDataBuffer = new StringBuffer();
        for (byte[] AIDRecord : AIDRecords) {
            String record = ByteUtils.byteArray2HexString(AIDRecord);
            mEachData.add(record);
            mDataBuffer.append(record);
        }
        mData = mDataBuffer.toString();
        // The total data length is the byte count of all records together, got by passing the
        // joined hex back through hex2byte; when it decodes two characters per byte, records of 3
        // and 5 bytes give 16 hex characters and a length of 8.
        this.mDataLen = ByteUtils.hex2byte(mData).length;
    }


    /***********************Getter*****************************/
    public byte[] getAIDName() {
        return mAIDName;
    }

    public List<byte[]> getAIDRecords() {
        return mAIDRecords;
    }

    public int getAIDLen() {
        return mAIDLen;
    }

    public String getAID() {
        return mAID;
    }

    public int getDataLen() {
        return mDataLen;
    }

    public int getDataNum() {
        return mDataNum;
    }

    public String getData() {
        return mData;
    }

    public List<String> getEachData() {
        return mEachData;
    }

}
