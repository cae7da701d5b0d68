/*
 * Holds on/off switches for the band's normal screens and its running screens, and converts them
 * to and from the two bit-mask bytes used for the device. normalScreen2Byte fills bits 0 to 6,
 * runScreen2Byte fills bits 4 to 7, and fromByte reads the same bits back through 1-based
 * positions. The parcel form is separate, with one byte for each of the eleven fields.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：屏显选项开关<br>
 * 功能详细描述：
 * 开关为1表示打开。0表示关闭
 */
public class LDDisplayOptionSwitch implements Parcelable {

    public boolean isEnableStepScreen;               //是否允许手环显示步数屏幕
    public boolean isEnableDistanceScreen;           //是否允许手环显示距离数屏幕
    public boolean isEnableCalorieScreen;            //是否允许手环显示卡路里数屏幕
    public boolean isEnableSleepScreen;              //是否允许手环显示睡眠数屏幕
    public boolean isEnableBatteryScreen;            //是否允许手环显示电量数屏幕
    public boolean isEnableRunningScreen;            //是否允许手环显示运动模式屏幕
    public boolean isEnableHeartRateScreen;          //是否允许手环显示心率数屏幕

    public boolean isEnableRunningStepScreen;        //是否允许手环运动时显示步数屏幕
    public boolean isEnableRunningSpeedScreen;       //是否允许手环运动时显示速度屏幕
    public boolean isEnableRunningHeartRateScreen;   //是否允许手环运动时显示心率屏幕
    public boolean isEnableRunningDistanceScreen;    //是否允许手环运动时显示距离屏幕

    /**
     * 描述：将普通屏的开关属性转化为对应的byte值<br>
     *
     * @return
     */
    public byte normalScreen2Byte() {
        // Bit 0 is running, bit 1 battery, bit 2 sleep, bit 3 heart rate, bit 4 calorie, bit 5
        // distance and bit 6 step, and bit 7 is always 0; with only step and battery on, the
        // result is 0x40 | 0x02 = 0x42.
        byte result = 0;
        int runningValue = isEnableRunningScreen ? 0x01 << 0 : 0;
        runningValue = runningValue | (isEnableBatteryScreen ? 0x01 << 1 : 0);
        runningValue = runningValue | (isEnableSleepScreen ? 0x01 << 2 : 0);
        runningValue = runningValue | (isEnableHeartRateScreen ? 0x01 << 3 : 0);
        runningValue = runningValue | (isEnableCalorieScreen ? 0x01 << 4 : 0);
        runningValue = runningValue | (isEnableDistanceScreen ? 0x01 << 5 : 0);
        runningValue = runningValue | (isEnableStepScreen ? 0x01 << 6 : 0);
        result = (byte) runningValue;
        return result;
    }

    /**
     * 描述：将运动屏各自选项的开关属性转化为对应的byte值<br>
     *
     * @return
     */
    public byte runScreen2Byte() {
        // Bit 7 is speed, bit 6 heart rate, bit 5 step and bit 4 distance, and the low four bits
        // are always 0. With speed and step on, the value is 0xA0, which the cast turns into a
        // negative byte with the same bit pattern.
        byte result = 0;
        int runningValue = isEnableRunningSpeedScreen ? 0x01 << 7 : 0;
        runningValue = runningValue | (isEnableRunningHeartRateScreen ? 0x01 << 6 : 0);
        runningValue = runningValue | (isEnableRunningStepScreen ? 0x01 << 5 : 0);
        runningValue = runningValue | (isEnableRunningDistanceScreen ? 0x01 << 4 : 0);
        result = (byte) runningValue;
        return result;
    }

    /**
     * 描述：将byte值转成对应的开关属性<br>
     *
     * @return
     */
    public static LDDisplayOptionSwitch fromByte(byte normalScreenByte, byte runScreenByte) {
        // Positions are 1-based, so position n tests bit n-1; 0x42 as the normal byte sets only
        // battery (position 2) and step (position 7), which matches normalScreen2Byte. Bits that
        // neither converter uses are ignored.
        LDDisplayOptionSwitch result = new LDDisplayOptionSwitch();
        result.isEnableRunningScreen = isBitSet(normalScreenByte, 1);
        result.isEnableBatteryScreen = isBitSet(normalScreenByte, 2);
        result.isEnableSleepScreen = isBitSet(normalScreenByte, 3);
        result.isEnableHeartRateScreen = isBitSet(normalScreenByte, 4);
        result.isEnableCalorieScreen = isBitSet(normalScreenByte, 5);
        result.isEnableDistanceScreen = isBitSet(normalScreenByte, 6);
        result.isEnableStepScreen = isBitSet(normalScreenByte, 7);


        // Position 8 tests bit 7, the speed bit, and it still works on negative bytes because both
        // operands widen to int with the same sign extension.
        result.isEnableRunningSpeedScreen = isBitSet(runScreenByte, 8);
        result.isEnableRunningHeartRateScreen = isBitSet(runScreenByte, 7);
        result.isEnableRunningStepScreen = isBitSet(runScreenByte, 6);
        result.isEnableRunningDistanceScreen = isBitSet(runScreenByte, 5);
        return result;
    }

    private static boolean isBitSet(byte value, int position) {
        // Subtraction binds tighter than the shift, so this is 1 << (position - 1); position 8
        // gives 0x80, which becomes -128 as a byte, and the test against a byte with bit 7 set is
        // still non-zero.
        byte mask = (byte) (1 << position - 1);
        return (value & mask) != 0;
    }

    @Override
    public String toString() {
        // Lists only the seven normal-screen switches; the four running-screen switches are not
        // printed.
        String result =
                "Step = " + isEnableStepScreen + "\n" +
                        "Distance = " + isEnableDistanceScreen + "\n" +
                        "Calorie= " + isEnableCalorieScreen + "\n" +
                        "Sleep= " + isEnableSleepScreen + "\n" +
                        "Battery= " + isEnableBatteryScreen + "\n" +
                        "Running= " + isEnableRunningScreen + "\n" +
                        "HeartRate= " + isEnableHeartRateScreen;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven bytes, the seven normal-screen switches and then the four running-screen
        // ones; the Parcel constructor reads them back in exactly this order.
        dest.writeByte(isEnableStepScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableDistanceScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableCalorieScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableSleepScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableBatteryScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableRunningScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableHeartRateScreen ? (byte) 1 : (byte) 0);

        dest.writeByte(isEnableRunningStepScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableRunningSpeedScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableRunningHeartRateScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(isEnableRunningDistanceScreen ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<LDDisplayOptionSwitch> CREATOR = new Parcelable.Creator<LDDisplayOptionSwitch>() {
        @Override
        public LDDisplayOptionSwitch createFromParcel(Parcel source) {
            return new LDDisplayOptionSwitch(source);
        }

        @Override
        public LDDisplayOptionSwitch[] newArray(int size) {
            return new LDDisplayOptionSwitch[size];
        }
    };

    public LDDisplayOptionSwitch() {
    }

    /**
     * Any non-zero byte reads back as true, and the field order must match writeToParcel byte for
     * byte.
     */
    public LDDisplayOptionSwitch(Parcel in) {
        this.isEnableStepScreen = in.readByte() != 0;
        this.isEnableDistanceScreen = in.readByte() != 0;
        this.isEnableCalorieScreen = in.readByte() != 0;
        this.isEnableSleepScreen = in.readByte() != 0;
        this.isEnableBatteryScreen = in.readByte() != 0;
        this.isEnableRunningScreen = in.readByte() != 0;
        this.isEnableHeartRateScreen = in.readByte() != 0;

        this.isEnableRunningStepScreen = in.readByte() != 0;
        this.isEnableRunningSpeedScreen = in.readByte() != 0;
        this.isEnableRunningHeartRateScreen = in.readByte() != 0;
        this.isEnableRunningDistanceScreen = in.readByte() != 0;

    }

}
