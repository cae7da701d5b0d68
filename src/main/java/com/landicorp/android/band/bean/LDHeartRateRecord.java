/*
 * Turns the device's packed heart-rate bytes into a list of records, one for every nine bytes, and
 * makes each record Parcelable for passing between components.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 类描述：心率检测记录<br>
 * 功能详细描述：对设备上的心率检测记录进行相应解析
 */
public class LDHeartRateRecord implements Parcelable {
    private String time;
    private int heartRate;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Reads entries of 7 time bytes followed by 2 rate bytes until the buffer is empty; an empty
     * array gives an empty list, and a length that is not a multiple of 9 makes the last
     * ByteBuffer.get throw BufferUnderflowException.
     */
    public static ArrayList<LDHeartRateRecord> generateRecordsFromLandiBytes(byte[] records) {
        ByteBuffer buffer = ByteBuffer.wrap(records);
        ArrayList<LDHeartRateRecord> resultList = new ArrayList<>();
        while (buffer.hasRemaining()) {
            byte[] timeBytes = new byte[7];
            byte[] heartRateBytes = new byte[2];
            //1.获取时间信息
            buffer.get(timeBytes);
            //2.获取心率信息
            buffer.get(heartRateBytes);

            //3.转化成对应的String类型
            String timeStr = ByteUtils.byteArray2HexString(timeBytes);
            String heartRateStr = ByteUtils.byteArray2HexString(heartRateBytes);

            LDHeartRateRecord newRecord = new LDHeartRateRecord();
            newRecord.setTime(timeStr);
            // The two rate bytes are read as decimal digits of their hex text, so bytes 0x01 0x20
            // give "0120" and a rate of 120; a byte with a hex digit from A to F makes parseInt
            // throw NumberFormatException.
            newRecord.setHeartRate(Integer.parseInt(heartRateStr));
            resultList.add(newRecord);
        }
        return resultList;
    }


    @Override
    public String toString() {
        return "LDHeartRateRecord{" +
                "time='" + time + '\'' +
                ", heartRate=" + heartRate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The time string and the rate are written in this order, and the Parcel constructor reads
        // them back in the same order.
        dest.writeString(this.time);
        dest.writeInt(this.heartRate);
    }

    public LDHeartRateRecord() {
    }

    protected LDHeartRateRecord(Parcel in) {
        this.time = in.readString();
        this.heartRate = in.readInt();
    }

    public static final Parcelable.Creator<LDHeartRateRecord> CREATOR = new Parcelable.Creator<LDHeartRateRecord>() {
        @Override
        public LDHeartRateRecord createFromParcel(Parcel source) {
            return new LDHeartRateRecord(source);
        }

        @Override
        public LDHeartRateRecord[] newArray(int size) {
            return new LDHeartRateRecord[size];
        }
    };
}
