/*
 * Holds a band's identity strings and a nested set of capability flags, both Parcelable so they
 * can travel between Android components. writeToParcel writes the nine strings and then the
 * capability object, and the Parcel constructor reads them back in that same order, so the two
 * methods must always change together. The capability flags travel as one byte each, fourteen
 * bytes in a fixed order, and any non-zero byte reads back as true.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：设备的详细信息<br>
 * 功能描述：设备的详细信息<br>
 */
public class LDDeviceInfo implements Parcelable {
    /**
     * Returns 0 because nothing this object writes is a file descriptor, which is the only special
     * content this flag reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * 描述：设备能力特性<br>
     */
    public static class LDDeviceCapability implements Parcelable {
        private boolean isSupportBlueTooth = false;

        private boolean isSupportUSB = false;

        private boolean isSupportSE = false;

        private boolean isSupportLCD = false;

        private boolean isSupportHeart = false;

        private boolean isSupportGsensor = false;

        private boolean isSupportLongSitRemind = false;

        private boolean isSupportCallInRemind = false;

        private boolean isSupportMsgInRemind = false;

        private boolean isSupportHandUpRemind = false;

        private boolean isSupportLostRemind = false;

        private boolean isSupportWeChatSport = false;
        private boolean isSupportDoubleNums = false;
        private boolean isSupportRunningMode = false;

        public boolean isSupportBlueTooth() {
            return isSupportBlueTooth;
        }

        public void setSupportBlueTooth(boolean supportBlueTooth) {
            isSupportBlueTooth = supportBlueTooth;
        }

        public boolean isSupportUSB() {
            return isSupportUSB;
        }

        public void setSupportUSB(boolean supportUSB) {
            isSupportUSB = supportUSB;
        }

        public boolean isSupportSE() {
            return isSupportSE;
        }

        public void setSupportSE(boolean supportSE) {
            isSupportSE = supportSE;
        }

        public boolean isSupportLCD() {
            return isSupportLCD;
        }

        public void setSupportLCD(boolean supportLCD) {
            isSupportLCD = supportLCD;
        }

        public boolean isSupportHeart() {
            return isSupportHeart;
        }

        public void setSupportHeart(boolean supportHeart) {
            isSupportHeart = supportHeart;
        }

        public boolean isSupportGsensor() {
            return isSupportGsensor;
        }

        public void setSupportGsensor(boolean supportGsensor) {
            isSupportGsensor = supportGsensor;
        }

        public boolean isSupportLongSitRemind() {
            return isSupportLongSitRemind;
        }

        public void setSupportLongSitRemind(boolean supportLongSitRemind) {
            isSupportLongSitRemind = supportLongSitRemind;
        }

        public boolean isSupportCallInRemind() {
            return isSupportCallInRemind;
        }

        public void setSupportCallInRemind(boolean supportCallInRemind) {
            isSupportCallInRemind = supportCallInRemind;
        }

        public boolean isSupportMsgInRemind() {
            return isSupportMsgInRemind;
        }

        public void setSupportMsgInRemind(boolean supportMsgInRemind) {
            isSupportMsgInRemind = supportMsgInRemind;
        }

        public boolean isSupportHandUpRemind() {
            return isSupportHandUpRemind;
        }

        public void setSupportHandUpRemind(boolean supportHandUpRemind) {
            isSupportHandUpRemind = supportHandUpRemind;
        }

        public boolean isSupportLostRemind() {
            return isSupportLostRemind;
        }

        public void setSupportLostRemind(boolean supportLostRemind) {
            isSupportLostRemind = supportLostRemind;
        }

        public boolean isSupportWeChatSport() {
            return isSupportWeChatSport;
        }

        public void setSupportWeChatSport(boolean supportWeChatSport) {
            isSupportWeChatSport = supportWeChatSport;
        }

        public boolean isSupportDoubleNums() {
            return isSupportDoubleNums;
        }

        public void setSupportDoubleNums(boolean supportDoubleNums) {
            isSupportDoubleNums = supportDoubleNums;
        }

        /**
         * Leaves every flag false, for callers that fill the object through the setters.
         */
        public LDDeviceCapability() {
        }

        /**
         * Reads exactly fourteen bytes in the order writeToParcel writes them; if a flag is added
         * to only one of the two methods, every later flag lands in the wrong field.
         */
        protected LDDeviceCapability(Parcel in) {
            isSupportBlueTooth = in.readByte() != 0;
            isSupportUSB = in.readByte() != 0;
            isSupportSE = in.readByte() != 0;
            isSupportLCD = in.readByte() != 0;
            isSupportHeart = in.readByte() != 0;
            isSupportGsensor = in.readByte() != 0;
            isSupportLongSitRemind = in.readByte() != 0;
            isSupportCallInRemind = in.readByte() != 0;
            isSupportMsgInRemind = in.readByte() != 0;
            isSupportHandUpRemind = in.readByte() != 0;
            isSupportLostRemind = in.readByte() != 0;
            isSupportWeChatSport = in.readByte() != 0;
            isSupportDoubleNums = in.readByte() != 0;
            isSupportRunningMode = in.readByte() != 0;
        }

        /**
         * Each flag becomes one byte, 1 for true and 0 for false; an object with only Bluetooth
         * and SE set writes 1, 0, 1 and then eleven zeros.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isSupportBlueTooth ? 1 : 0));
            dest.writeByte((byte) (isSupportUSB ? 1 : 0));
            dest.writeByte((byte) (isSupportSE ? 1 : 0));
            dest.writeByte((byte) (isSupportLCD ? 1 : 0));
            dest.writeByte((byte) (isSupportHeart ? 1 : 0));
            dest.writeByte((byte) (isSupportGsensor ? 1 : 0));
            dest.writeByte((byte) (isSupportLongSitRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportCallInRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportMsgInRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportHandUpRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportLostRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportWeChatSport ? 1 : 0));
            dest.writeByte((byte) (isSupportDoubleNums ? 1 : 0));
            dest.writeByte((byte) (isSupportRunningMode ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Android uses this CREATOR to rebuild a capability object from a parcel, including when
         * LDDeviceInfo reads its nested capability, and to make typed arrays of it.
         */
        public static final Creator<LDDeviceCapability> CREATOR = new Creator<LDDeviceCapability>() {
            @Override
            public LDDeviceCapability createFromParcel(Parcel in) {
                return new LDDeviceCapability(in);
            }

            @Override
            public LDDeviceCapability[] newArray(int size) {
                return new LDDeviceCapability[size];
            }
        };

        /**
         * The running-mode flag has its accessors here, after CREATOR, but it is still the
         * fourteenth and last byte in both parcel methods.
         */
        public void setSupportRunningMode(boolean supportRunning) {
            isSupportRunningMode = supportRunning;
        }

        public boolean isSupportRunningMode() {
            return isSupportRunningMode;
        }
    }


    /**
     * The identity strings start as null and stay null unless a setter or the Parcel constructor
     * fills them; writeString and readString carry null through the parcel unchanged.
     */
    private String sn;                  //手环SN号
    private String appVersion;          //手环应用版本号
    private String prodAllocation;      //手环产品分配编号
    private String firmwareVersion;     //手环固件版本号
    private String ksn;                 //手环KSN
    private String csn;                 //手环CSN
    private String cardScriptVersion;   //手环电子钱包脚本版本号
    private String bandAllocation;      //手环分区编号
    private String bandType;            //手环类型
    /**
     * May stay null; writeParcelable and readParcelable both accept a null object, so a device
     * info without capabilities still round-trips.
     */
    private LDDeviceCapability deviceCapability;    //设备能力特性

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProdAllocation() {
        return prodAllocation;
    }

    public void setProdAllocation(String prodAllocation) {
        this.prodAllocation = prodAllocation;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getCardScriptVersion() {
        return cardScriptVersion;
    }

    public void setCardScriptVersion(String cardScriptVersion) {
        this.cardScriptVersion = cardScriptVersion;
    }

    public String getBandAllocation() {
        return bandAllocation;
    }

    public void setBandAllocation(String bandAllocation) {
        this.bandAllocation = bandAllocation;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    public LDDeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(LDDeviceCapability deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    /**
     * Writes the nine strings in field order and then the capability object; the Parcel
     * constructor below must read them in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.appVersion);
        dest.writeString(this.prodAllocation);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.ksn);
        dest.writeString(this.csn);
        dest.writeString(this.cardScriptVersion);
        dest.writeString(this.bandAllocation);
        dest.writeString(this.bandType);
        dest.writeParcelable(this.deviceCapability, flags);
    }

    /**
     * Creates an empty object whose fields are all null, for callers that fill it through the
     * setters.
     */
    public LDDeviceInfo() {
    }

    /**
     * Mirrors writeToParcel field by field; readParcelable needs the class loader of
     * LDDeviceCapability so that it can find the nested class by the name written into the parcel.
     */
    protected LDDeviceInfo(Parcel in) {
        this.sn = in.readString();
        this.appVersion = in.readString();
        this.prodAllocation = in.readString();
        this.firmwareVersion = in.readString();
        this.ksn = in.readString();
        this.csn = in.readString();
        this.cardScriptVersion = in.readString();
        this.bandAllocation = in.readString();
        this.bandType = in.readString();
        this.deviceCapability = in.readParcelable(LDDeviceCapability.class.getClassLoader());
    }

    /**
     * Lets Android rebuild an LDDeviceInfo from a parcel and make typed arrays of it.
     */
    public static final Parcelable.Creator<LDDeviceInfo> CREATOR = new Parcelable.Creator<LDDeviceInfo>() {
        @Override
        public LDDeviceInfo createFromParcel(Parcel source) {
            return new LDDeviceInfo(source);
        }

        @Override
        public LDDeviceInfo[] newArray(int size) {
            return new LDDeviceInfo[size];
        }
    };
}
