/*
 * Models one day of band activity: a date, optional distance and calorie totals, and a list of
 * five-minute step slots, each an LDSportRecordItem tagged walking or running.
 * generateFromLandiBytes decodes the day block, turning each non-zero two-byte slot into an item
 * whose start and end times come from its position in the block. toLandiBytes packs the date and
 * the held items back into bytes. Both the record and its items also travel between Android
 * components as Parcelables.
 */
package com.landicorp.android.band.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.interfaces.LDTransferProtocol;
import com.landicorp.android.band.utils.ByteUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表示一日的运动数据：年、月、日，随后每5分钟一组的步数（每组2字节），即LDSportRecordItem[]
 */
public class LDSportRecord implements Parcelable, LDTransferProtocol {
	public static final Parcelable.Creator<LDSportRecord> CREATOR = new Parcelable.Creator<LDSportRecord>() {
		public LDSportRecord createFromParcel(Parcel in) {
			return new LDSportRecord(in);
		}

		public LDSportRecord[] newArray(int size) {
			return new LDSportRecord[size];
		}
	};
	/**
	 * One slot of steps with its start and end clock time and a walk or run state; in bytes it is
	 * two bytes with the run flag in the top bit.
	 */
	public static class LDSportRecordItem implements Parcelable, LDTransferProtocol {

		
		public static final Parcelable.Creator<LDSportRecordItem> CREATOR = new Parcelable.Creator<LDSportRecordItem>() {
			public LDSportRecordItem createFromParcel(Parcel in) {
				return new LDSportRecordItem(in);
			}

			public LDSportRecordItem[] newArray(int size) {
				return new LDSportRecordItem[size];
			}
		};
		private int mStep;
		private byte mStartHour;
		private byte mStartMinute;
		private byte mEndHour;
		private byte mEndMinute;
		private LDSportStateEnum state;


		public LDSportRecordItem() {
			this.mStep = 0;
		}

		

		public int getSteps() {
			return mStep;
		}

		/**
		 * Chooses the state from the count: more than 600 steps in the slot gives RUN, otherwise
		 * WALK, replacing any state set before; call setState afterwards to override it.
		 */
		public void setSteps(int mStep) {
			this.mStep = mStep;
			if(mStep > 600){
				state = LDSportStateEnum.RUN;
			}else{
				state = LDSportStateEnum.WALK;
			}
		}

		public byte getStartHour() {
			return mStartHour;
		}

		public void setStartHour(byte mStartHour) {
			this.mStartHour = mStartHour;
		}

		public byte getStartMinute() {
			return mStartMinute;
		}

		public void setStartMinute(byte mStartMinute) {
			this.mStartMinute = mStartMinute;
		}

		public byte getEndHour() {
			return mEndHour;
		}

		public void setEndHour(byte mEndHour) {
			this.mEndHour = mEndHour;
		}

		public byte getEndMinute() {
			return mEndMinute;
		}

		public void setEndMinute(byte mEndMinute) {
			this.mEndMinute = mEndMinute;
		}

		public LDSportStateEnum getState() {
			return state;
		}

		public void setState(LDSportStateEnum state) {
			this.state = state;
		}

		/**
		 * Packs the low 15 bits of the count big-endian and sets the top bit of the first byte
		 * when the state is RUN; for example 700 steps running is 0x02BC, written as 0x82 0xBC. A
		 * null state leaves the flag clear.
		 */
		@Override
		public byte[] toLandiBytes() {
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.put((byte)(((mStep>>8)&0x7f) | (state == LDSportStateEnum.RUN ? 0x80 : 0)));
			bb.put((byte)(mStep&0xff));
			return bb.array();
		}

		/**
		 * Reads the first two bytes back into a 15-bit count; the state is RUN if the flag bit is
		 * set or the count exceeds 600, so 0x01 0x2C gives 300 steps, WALK. Start and end times
		 * are not in the bytes and stay unchanged.
		 */
		@Override
		public void generateFromLandiBytes(byte[] data) throws Exception {
			ByteBuffer bb = ByteBuffer.wrap(data);
			byte[] step = new byte[2];
			bb.get(step);
			mStep = (0x7f&step[0]) << 8 | (step[1]&0xff);
			if(mStep > 600 || (step[0] & 0x80) == 0x80){
				state = LDSportStateEnum.RUN;
			}else{
				state = LDSportStateEnum.WALK;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mStep);
			dest.writeByte(mStartHour);
			dest.writeByte(mStartMinute);
			dest.writeByte(mEndHour);
			dest.writeByte(mEndMinute);
			dest.writeInt(state.value);
		}

		protected LDSportRecordItem(Parcel in) {
			mStep = in.readInt();
			mStartHour = in.readByte();
			mStartMinute = in.readByte();
			mEndHour = in.readByte();
			mEndMinute = in.readByte();
			state = LDSportStateEnum.fromValue(in.readByte());
		}

	}
	public enum LDSportStateEnum{
		WALK(0),RUN(1);
		private int value;
		LDSportStateEnum(int value){
			this.value = value;
		}
		public int value(){
			return value;
		}
		/**
		 * Maps a code back to its constant, throwing IllegalArgumentException for any code other
		 * than 0 or 1.
		 */
		public static LDSportStateEnum fromValue(int value) {
            for (LDSportStateEnum v : values()) {
                if (value == v.value) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }
	}
	private final String TAG = getClass().getSimpleName();
	private short mYear;
	private byte mMonth;
	private byte mDayOfMonth;
	private int distance;
	private int calorie;

	/**
	 * Holds only the slots that had steps, because decoding drops empty slots.
	 */
	private List<LDSportRecordItem> mSportRecordItems;

	public short getYear() {
		return mYear;
	}

	public void setYear(short mYear) {
		this.mYear = mYear;
	}

	public byte getMonth() {
		return mMonth;
	}

	public void setMonth(byte mMonth) {
		this.mMonth = mMonth;
	}

	public byte getDayOfMonth() {
		return mDayOfMonth;
	}

	public void setDayOfMonth(byte mDayOfMonth) {
		this.mDayOfMonth = mDayOfMonth;
	}

	public List<LDSportRecordItem> getSportRecordItems() {
		return mSportRecordItems;
	}

	public void setSportRecordItems(List<LDSportRecordItem> mSportRecordItems) {
		this.mSportRecordItems = mSportRecordItems;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	/**
	 * Writes the year as a big-endian short, then month and day, then two bytes per held item back
	 * to back; slot times, distance and calorie are not written, so the length is 4 plus twice the
	 * item count.
	 */
	@Override
	public byte[] toLandiBytes() {
		ByteBuffer bb = ByteBuffer.allocate(2 + 1 + 1 + mSportRecordItems.size() *2);
		
		bb.putShort(mYear);
		
		bb.put(mMonth);
		bb.put(mDayOfMonth);

		for (LDSportRecordItem item : mSportRecordItems) {
			byte[] tbt = item.toLandiBytes();
			bb.put(tbt);
		}
		return bb.array();
	}

	/**
	 * Accepts only two lengths: 580 bytes, which is the 4-byte date header plus 288 two-byte
	 * slots, or 588 bytes, which adds a 4-byte distance and a 4-byte calorie value after them.
	 * Null or any other length returns with no fields changed.
	 */
	@SuppressLint("NewApi") @Override
	public void generateFromLandiBytes(byte[] bytes) throws Exception {
		if (bytes == null)
			return;
		ByteBuffer bb = null;
		if(bytes.length ==  580){
			bb = ByteBuffer.wrap(bytes);
		}else if(bytes.length == 580 + 4 + 4){
			bb = ByteBuffer.wrap(Arrays.copyOfRange(bytes, 0, 580));
			ByteBuffer b = ByteBuffer.allocate(4);
			b.put(bytes, 580, 4);
			distance = ByteUtils.bytesToInt(b.array());
			((Buffer) b).clear();
			b = ByteBuffer.allocate(4);
			b.put(bytes, 584, 4);
			calorie = ByteUtils.bytesToInt(b.array());
			((Buffer) b).clear();
		}else{
			return;
		}
		// The date and items go into locals and are stored only after the whole block is read, so
		// the date and item list change together.
		byte[] year = new byte[2];
		bb.get(year);
		short mYear = ByteUtils.bytesToShort(year);
		byte mMonth = bb.get();
		byte mDayOfMonth = bb.get();
		List<LDSportRecordItem> mSportRecordItems = new ArrayList<LDSportRecordItem>();
		// Minutes since midnight at the start of the current slot; it advances by 5 for every
		// slot, empty or not, so each item's time matches its position. Slot 13 gives h = 65, a
		// 1:05 to 1:10 item, and the last slot ends at hour 24, minute 0.
		int h = 0;
		while (bb.hasRemaining()) {
			byte[] unit = new byte[2];
			bb.get(unit);
			int step = (0x7f&unit[0]) << 8 | unit[1]&0xff;
			if (step > 0) {
				LDSportRecordItem sri = new LDSportRecordItem();
				sri.setSteps(step);
				// setSteps has already picked RUN for counts above 600; the flag bit only promotes
				// a smaller count to RUN and never demotes one.
				switch (unit[0] & 0x80) {
				case 0x80:
					sri.setState(LDSportStateEnum.RUN);
					break;

				default:
					break;
				}
				sri.setStartHour((byte) (h / 60));
				sri.setStartMinute((byte) (h % 60));
				h += 5;
				sri.setEndHour((byte) (h / 60));
				sri.setEndMinute((byte) (h % 60));
				mSportRecordItems.add(sri);
			} else {
				h += 5;
			}
		}

		this.mYear = mYear;
		this.mMonth = mMonth;
		this.mDayOfMonth = mDayOfMonth;
		this.mSportRecordItems = mSportRecordItems;
	}

	public LDSportRecord() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The year is widened to an int here and narrowed back to short in the constructor; items go
	 * as a typed list read back with the item CREATOR, so the write order must match the
	 * constructor's reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mYear);
		dest.writeByte(mMonth);
		dest.writeByte(mDayOfMonth);
		dest.writeInt(distance);
		dest.writeInt(calorie);
		dest.writeTypedList(mSportRecordItems);
	}

	protected LDSportRecord(Parcel in) {
		mYear = (short) in.readInt();
		mMonth = in.readByte();
		mDayOfMonth = in.readByte();
		distance = in.readInt();
		calorie = in.readInt();
		mSportRecordItems = in.createTypedArrayList(LDSportRecordItem.CREATOR);
	}


	@Override
	public String toString() {
		String str = "Date:" + mYear + "-" + mMonth + "-" + mDayOfMonth + "\n";
		str += "Calorie = " + calorie + "\n";
		str += "distance = " + distance + "\n";
		for (LDSportRecordItem item : mSportRecordItems) {
			str += item.getStartHour() + ":" + item.getStartMinute() + " ~ "
					+ item.getEndHour() + ":" + item.getEndMinute() + "<"
					+ item.getState() + "=" + item.getSteps() + ">\n";
		}
		return str;
	}

}
