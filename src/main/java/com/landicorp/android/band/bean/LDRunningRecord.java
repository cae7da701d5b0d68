/*
 * Parses a band's running data, sent as fixed 1000-byte records, into LDRunningRecord objects that
 * each carry a list of 3-byte heart-rate samples, and lets those objects cross process boundaries
 * through Android's Parcel. The public entry point parseRecordList cuts the input into 1000-byte
 * blocks, and parseRecordFromBytes splits each block into fixed header fields. The samples that
 * follow the header are then decoded by parseRunningRecordItemList and parseRunningItemFromByte.
 * The Parcel constructor and writeToParcel read and write the same fields in the same order, and
 * the nested item class follows the same rule.
 */
package com.landicorp.android.band.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class LDRunningRecord implements Parcelable{

    /**
     * The three time fields are filled by parseRecordFromBytes from 3-byte slices passed through
     * byteArray2HexString; they stay null on a record made with the no-argument constructor.
     */
    private String date;
    private String startTime;
    private String endTime;
    /**
     * These totals are doubles, but parsing fills them from 4-byte integer fields, so a parsed
     * record holds whole-number values here.
     */
    private double totalDistance;
    private double totalWalkCount;
    private double totalCalorie;
    /**
     * pace comes from a 2-byte field; count is the 2-byte field that says how many 3-byte sample
     * slots follow the 25-byte header.
     */
    private int pace;
    private int count;
    /**
     * Stays null until parseRecordFromBytes or setItems assigns it, or a Parcel supplies it;
     * parsing fills it with one entry per 3-byte slot read.
     */
    private List<RunningRecordItem> items;

    public LDRunningRecord() {
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them (three strings, three
     * doubles, two ints, then the typed list); changing one side without the other shifts every
     * later field.
     */
    protected LDRunningRecord(Parcel in) {
        date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        totalDistance = in.readDouble();
        totalWalkCount = in.readDouble();
        totalCalorie = in.readDouble();
        pace = in.readInt();
        count = in.readInt();
        items = in.createTypedArrayList(RunningRecordItem.CREATOR);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalWalkCount() {
        return totalWalkCount;
    }

    public void setTotalWalkCount(double totalWalkCount) {
        this.totalWalkCount = totalWalkCount;
    }

    public double getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(double totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<RunningRecordItem> getItems() {
        return items;
    }

    public void setItems(List<RunningRecordItem> items) {
        this.items = items;
    }

    public static final Creator<LDRunningRecord> CREATOR = new Creator<LDRunningRecord>() {
        @Override
        public LDRunningRecord createFromParcel(Parcel in) {
            return new LDRunningRecord(in);
        }

        @Override
        public LDRunningRecord[] newArray(int size) {
            return new LDRunningRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with the Parcel constructor above; keep both in step when
     * adding or reordering fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeDouble(totalDistance);
        dest.writeDouble(totalWalkCount);
        dest.writeDouble(totalCalorie);
        dest.writeInt(pace);
        dest.writeInt(count);
        dest.writeTypedList(items);
    }

    /**
     * A single sample inside a running record: a time offset and a heart rate, each kept as an int
     * and parcelled as two ints in that order.
     */
    public static class RunningRecordItem implements Parcelable{

        private int timeoffset;
        private int heartrate;

        /**
         * Reads timeoffset before heartrate, matching the order used by writeToParcel below.
         */
        protected RunningRecordItem(Parcel in) {
            timeoffset = in.readInt();
            heartrate = in.readInt();
        }

        public int getTimeoffset() {
            return timeoffset;
        }

        public void setTimeoffset(int timeoffset) {
            this.timeoffset = timeoffset;
        }

        public int getHeartrate() {
            return heartrate;
        }

        public void setHeartrate(int heartrate) {
            this.heartrate = heartrate;
        }

        public RunningRecordItem() {
        }

        public static final Creator<RunningRecordItem> CREATOR = new Creator<RunningRecordItem>() {
            @Override
            public RunningRecordItem createFromParcel(Parcel in) {
                return new RunningRecordItem(in);
            }

            @Override
            public RunningRecordItem[] newArray(int size) {
                return new RunningRecordItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(timeoffset);
            dest.writeInt(heartrate);
        }
    }

    /**
     * Decodes exactly one 3-byte sample: bytes 0 to 1 become the time offset and byte 2 becomes
     * the heart rate, both through ByteUtils.bytesToInt. Any other length, or null, returns null.
     * parseRunningRecordItemList always passes 3-byte slices, so it never receives null from here.
     */
    private static RunningRecordItem parseRunningItemFromByte(byte[] bytes ){
        if(bytes!=null&&bytes.length==3){
            RunningRecordItem item = new RunningRecordItem();
            int offset = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes,0,2));
            int heartrate = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes,2,3));
            item.setTimeoffset(offset);
            item.setHeartrate(heartrate);
            return item;

        }else {
            return null;
        }
    }

    /**
     * Splits the array into whole 3-byte groups and ignores any leftover bytes. For example, 10
     * bytes give count 3, which covers bytes 0 to 8, and byte 9 is dropped. Null input or fewer
     * than 3 bytes yields an empty list, never null.
     */
    private static ArrayList<RunningRecordItem> parseRunningRecordItemList(byte[] bytes){
        ArrayList<RunningRecordItem> list = new ArrayList<>();
        if(bytes!=null&&bytes.length>=3){
            int count = bytes.length / 3;
            for (int i = 0; i < count; i ++){
                int start = i*3;
                int end = start + 3;
                byte[] itemBytes = Arrays.copyOfRange(bytes, start, end);
                RunningRecordItem item = parseRunningItemFromByte(itemBytes);
                if (item!=null){
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Decodes one 1000-byte block laid out as date 0 to 2, start time 3 to 5, end time 6 to 8,
     * distance 9 to 12, walk count 13 to 16, calorie 17 to 20, pace 21 to 22, count 23 to 24, and
     * samples from byte 25 on. Any other length returns a record with default fields and null
     * items.
     */
    private static LDRunningRecord parseRecordFromBytes(byte[] bytes){
        LDRunningRecord recode = new LDRunningRecord();
        if(bytes!=null&&bytes.length==1000){
            recode.date = com.landicorp.util.ByteUtils.byteArray2HexString(Arrays.copyOfRange(bytes, 0, 3));
            recode.startTime = com.landicorp.util.ByteUtils.byteArray2HexString(Arrays.copyOfRange(bytes, 3, 6));
            recode.endTime = com.landicorp.util.ByteUtils.byteArray2HexString(Arrays.copyOfRange(bytes, 6, 9));
            recode.totalDistance = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes, 9, 13));
            recode.totalWalkCount = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes, 13, 17));
            recode.totalCalorie = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes, 17, 21));
            recode.pace = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes, 21, 23));
            recode.count = ByteUtils.bytesToInt(Arrays.copyOfRange(bytes, 23, 25));
            int offset = 25;
            // Each sample takes 3 bytes. For example, count 2 gives len 6, so the slice covers
            // bytes 25 to 30.
            int len = 3 * recode.count;
            byte[] runningRecord = Arrays.copyOfRange(bytes, offset, offset + len);
            recode.items = parseRunningRecordItemList(runningRecord);
        }
        return recode;
    }

    /**
     * Public entry point. It walks the input in 1000-byte steps and parses each block into one
     * record. Trailing bytes that don't fill a whole block are ignored, so 2500 bytes give 2
     * records and the last 500 bytes are skipped. Null input or fewer than 1000 bytes returns an
     * empty list.
     */
    public static ArrayList<LDRunningRecord> parseRecordList(byte[] bytes){
        ArrayList<LDRunningRecord> records = new ArrayList<>();
        if(bytes!=null&&bytes.length>=1000){
            int count = bytes.length / 1000;
            for (int i = 0; i < count; i++){
                int start = i*1000;
                int end = start + 1000;
                byte[] recordBytes = Arrays.copyOfRange(bytes, start, end);
                LDRunningRecord record = parseRecordFromBytes(recordBytes);
                records.add(record);
            }
        }
        return records;
    }
}
