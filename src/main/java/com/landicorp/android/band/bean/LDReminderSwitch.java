/*
 * Holds fourteen on/off flags for band notifications and display behaviour. It converts them to
 * and from a four-byte bit mask and to and from an Android Parcel. toBytes sets bits with masks,
 * and fromBytes reads them back through isBitSet, which numbers bits from 1, so mask 1 is bit 1
 * and mask 128 is bit 8. Charging, key hit, heart-rate storage, alarm, data sync and low balance
 * have no getters or setters, so from outside they change only through fromBytes or a Parcel.
 * Alarm and data sync start true; the other flags start false.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 	@Summary 消息提醒开关类
 */
public class LDReminderSwitch implements Parcelable {

	/**
	 * 打开或者关闭电话提醒
	 */
	private boolean isEnablePhoneCallRemind;
	/**
	 * 打开或者关闭短信提醒
	 */
	private boolean isEnableShortMsgRemind;
	/**
	 * 抬手亮屏使能
	 */
	private boolean isEnableRaiseHandRemind;

	/**
	 * 久坐提醒使能
	 */
	private boolean isEnableLongSitRemind;
	/**
	 * 打开或者关闭微信提醒
	 */
	private boolean isEnableWechatRemind;
	/**
	 * 打开或者关闭QQ提醒
	 */
	private boolean isEnableQQRemind;
	/**
	 * 打开或者关闭微博提醒
	 */
	private boolean isEnableWeiboRemind;
	/**
	 * 是否达到目标时进行提醒
	 */
	private boolean isEnableReachSportTargetRemind;

	/**
	 * 充电时是否需要屏亮提醒
	 */
	private boolean isEnableChargingRemind = false;
	/**
	 * 敲击时需要亮屏指示
	 */
	private boolean isEnableKeyHitRemind = false;
	/**
	 * 是否需要存储心率
	 */
	private boolean isEnableStoreHeartRateRemind = false;
	/**
	 * 闹钟时是否提醒
	 */
	private boolean isEnableAlarmRemind = true;
	/**
	 * 数据同步时亮指示
	 */
	private boolean isEnableSynDataRemind = true;
	/**
	 * 低余额时是否提醒
	 */
	private boolean isEnableLowBalanceRemind = false;

	public LDReminderSwitch() {
	}

	/**
	 * Reads one byte per flag in the order writeToParcel writes them. That order differs from the
	 * field declarations (raise hand and long sit come before short message), so both methods must
	 * change together. Any non-zero byte reads as true.
	 */
	protected LDReminderSwitch(Parcel in) {
		this.isEnablePhoneCallRemind = in.readByte()!=0;
		this.isEnableRaiseHandRemind = in.readByte()!=0;
		this.isEnableLongSitRemind = in.readByte()!=0;
		this.isEnableShortMsgRemind = in.readByte()!=0;
		this.isEnableWechatRemind = in.readByte()!=0;
		this.isEnableQQRemind = in.readByte()!=0;
		this.isEnableWeiboRemind = in.readByte()!=0;
		this.isEnableReachSportTargetRemind = in.readByte()!=0;
		this.isEnableChargingRemind = in.readByte()!=0;
		this.isEnableKeyHitRemind = in.readByte()!=0;
		this.isEnableStoreHeartRateRemind = in.readByte()!=0;
		this.isEnableAlarmRemind = in.readByte()!=0;
		this.isEnableSynDataRemind = in.readByte()!=0;
		this.isEnableLowBalanceRemind = in.readByte()!=0;
	}

	/**
	 * 提醒方式转换成字节数组
	 * @return 字节数组
	 */
	public byte[] toBytes(){
		// A new array starts all zero, so byte 0 always stays 0 and every false flag leaves its
		// bit clear. Byte 3 carries phone, SMS, raise hand, long sit and key hit; byte 2 carries
		// charging through WeChat; byte 1 carries QQ and Weibo.
		byte[] data = new byte[4];

		data[3] |=(isEnablePhoneCallRemind?1:0);
		data[3] |=(isEnableShortMsgRemind?2:0);
		data[3] |=(isEnableRaiseHandRemind?4:0);
		// In byte 3 the masks 8, 32 and 64 are never set by this method; in byte 2 the mask 1 is
		// never set.
		data[3] |=(isEnableLongSitRemind?16:0);
		// 128 does not fit in a byte, but the compound |= narrows the int result back to byte,
		// leaving 0x80 (value -128) when the flag is set.
		data[3] |=(isEnableKeyHitRemind?128:0);
		data[2] |=(isEnableChargingRemind?2:0);
		data[2] |=(isEnableStoreHeartRateRemind?4:0);
		data[2] |=(isEnableReachSportTargetRemind?8:0);
		data[2] |=(isEnableAlarmRemind?16:0);
		data[2] |=(isEnableSynDataRemind?32:0);
		data[2] |=(isEnableLowBalanceRemind?64:0);
		data[2] |=(isEnableWechatRemind?128:0);
		data[1] |=(isEnableQQRemind?1:0);
		data[1] |=(isEnableWeiboRemind?2:0);
		return data;
	}

	@Override
	public String toString() {
		return "Phone Call= "+isEnablePhoneCallRemind+
				"\nSMS = "+isEnableShortMsgRemind+
				"\nRaise Hand= "+isEnableRaiseHandRemind+
				"\nLong Sit= "+isEnableLongSitRemind+
				"\nKey Hit= "+isEnableKeyHitRemind+
				"\nReach Target= "+isEnableReachSportTargetRemind+
				"\nSyn Data = "+isEnableSynDataRemind+
				"\nWechat= "+isEnableWechatRemind+
				"\nQQ = "+isEnableQQRemind+
				"\nWeibo= "+isEnableWeiboRemind;
	}

	/**
	 * Reverses toBytes. data must hold at least four entries, or reading data[3] throws, and
	 * data[0] is never read. Example: data[3] = 0x13 (16+2+1) gives phone, SMS and long sit true
	 * and raise hand false.
	 */
	public static LDReminderSwitch fromBytes(byte [] data){
		LDReminderSwitch pushStuff = new LDReminderSwitch();

		pushStuff.isEnablePhoneCallRemind = isBitSet(data[3],1);
		pushStuff.isEnableShortMsgRemind = isBitSet(data[3],2);
		pushStuff.isEnableRaiseHandRemind = isBitSet(data[3],3);
		pushStuff.isEnableLongSitRemind = isBitSet(data[3],5);
		// Bit 8 is still detected when the byte is -128: b is sign-extended to an int, and -128 &
		// 128 is 128, which is non-zero.
		pushStuff.isEnableKeyHitRemind = isBitSet(data[3],8);
		pushStuff.isEnableChargingRemind = isBitSet(data[2],2);
		pushStuff.isEnableStoreHeartRateRemind = isBitSet(data[2],3);
		pushStuff.isEnableReachSportTargetRemind = isBitSet(data[2],4);
		pushStuff.isEnableAlarmRemind = isBitSet(data[2],5);
		pushStuff.isEnableSynDataRemind = isBitSet(data[2],6);
		pushStuff.isEnableLowBalanceRemind = isBitSet(data[2],7);
		pushStuff.isEnableWechatRemind = isBitSet(data[2],8);
		pushStuff.isEnableQQRemind = isBitSet(data[1],1);
		pushStuff.isEnableWeiboRemind = isBitSet(data[1],2);

		return pushStuff;
	}

	/**
	 * 是否打开来电提醒
	 * @return bool
	 */
	public boolean isEnablePhoneCallRemind() {
		return isEnablePhoneCallRemind;
	}

	public void setEnablePhoneCallRemind(boolean isEnablePhoneCallRemind) {
		this.isEnablePhoneCallRemind = isEnablePhoneCallRemind;
	}

	/**
	 * 是否打开抬手亮屏 true-打开 false-关闭
	 * @return bool
	 */
	public boolean isEnableRaiseHandRemind() {
		return isEnableRaiseHandRemind;
	}

	public void setEnableRaiseHandRemind(boolean isEnableRaiseHandRemind) {
		this.isEnableRaiseHandRemind = isEnableRaiseHandRemind;
	}

	public boolean isEnableLongSitRemind() {
		return isEnableLongSitRemind;
	}

	public void setEnableLongSitRemind(boolean isEnableLongSitRemind) {
		this.isEnableLongSitRemind = isEnableLongSitRemind;
	}

	/**
	 * 是否打开短信提醒
	 * @return bool
	 */
	public boolean isEnableShortMsgRemind() {
		return isEnableShortMsgRemind;
	}

	public void setEnableShortMsgRemind(boolean isEnableShortMsgRemind) {
		this.isEnableShortMsgRemind = isEnableShortMsgRemind;
	}

	/**
	 * 是否打开微信提醒
	 * @return bool
	 */
	public boolean isEnableWechatRemind() {
		return isEnableWechatRemind;
	}

	public void setEnableWechatRemind(boolean isEnableWechatRemind) {
		this.isEnableWechatRemind = isEnableWechatRemind;
	}

	/**
	 * 是否打开QQ提醒
	 * @return bool
	 */
	public boolean isEnableQQRemind() {
		return isEnableQQRemind;
	}

	public void setEnableQQRemind(boolean isEnableQQRemind) {
		this.isEnableQQRemind = isEnableQQRemind;
	}

	/**
	 * 是否打开微博提醒
	 * @return bool
	 */
	public boolean isEnableWeiboRemind() {
		return isEnableWeiboRemind;
	}

	public void setEnableWeiboRemind(boolean isEnableWeiboRemind) {
		this.isEnableWeiboRemind = isEnableWeiboRemind;
	}

	/**
	 * 步數達到目標提醒
	 * @return bool
	 */
	public boolean isEnableReachSportTargetRemind() {
		return isEnableReachSportTargetRemind;
	}

	public void setEnableReachSportTargetRemind(boolean isEnableReachSportTargetRemind) {
		this.isEnableReachSportTargetRemind = isEnableReachSportTargetRemind;
	}

	/**
	 * Writes each flag as a 0 or 1 byte, in the order the Parcel constructor expects.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (this.isEnablePhoneCallRemind?1:0));
		dest.writeByte((byte) (this.isEnableRaiseHandRemind?1:0));
		dest.writeByte((byte) (this.isEnableLongSitRemind?1:0));
		dest.writeByte((byte) (this.isEnableShortMsgRemind?1:0));
		dest.writeByte((byte) (this.isEnableWechatRemind?1:0));
		dest.writeByte((byte) (this.isEnableQQRemind?1:0));
		dest.writeByte((byte) (this.isEnableWeiboRemind?1:0));
		dest.writeByte((byte) (this.isEnableReachSportTargetRemind?1:0));
		dest.writeByte((byte) (this.isEnableChargingRemind?1:0));
		dest.writeByte((byte) (this.isEnableKeyHitRemind?1:0));
		dest.writeByte((byte) (this.isEnableStoreHeartRateRemind?1:0));
		dest.writeByte((byte) (this.isEnableAlarmRemind?1:0));
		dest.writeByte((byte) (this.isEnableSynDataRemind?1:0));
		dest.writeByte((byte) (this.isEnableLowBalanceRemind?1:0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LDReminderSwitch> CREATOR = new Creator<LDReminderSwitch>() {
		@Override
		public LDReminderSwitch createFromParcel(Parcel in) {
			return new LDReminderSwitch(in);
		}

		@Override
		public LDReminderSwitch[] newArray(int size) {
			return new LDReminderSwitch[size];
		}
	};

	/**
	 * Tests a 1-based bit number, so bit 1 checks mask 1 and bit 5 checks 1 << 4 = 16.
	 */
	private static boolean isBitSet(byte b, int bit)
	{
		return (b & (1 << (bit-1))) != 0;
	}
}
