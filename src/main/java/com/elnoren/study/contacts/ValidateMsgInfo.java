/*
 * Carries one message record with sender, receiver, text, status, insert time, picture, several
 * plain string fields and an attached UserFlowerData, and moves it between Android components as a
 * Parcelable. Fields are set and read through plain accessors. writeToParcel and the Parcel
 * constructor store and restore the fields one by one, and CREATOR lets the platform rebuild
 * instances.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.flower.UserFlowerData;

public class ValidateMsgInfo implements Parcelable {

	private String id;
	private String sender; //申请人
	private String receiver;//被申请人
	private String msg;
	private int status; //申请状态
	private long inserttime;
	private String alias;
	private String pic;    //申请人头像
	private String other;
	private String othername;
	private String otherschoolid;
	private String otherschoolname;
	private UserFlowerData userFlowerData;

	/**
	 * Leaves every field null or zero until the setters fill it.
	 */
	public ValidateMsgInfo(){
		
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getInserttime() {
		return inserttime;
	}
	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getOthername() {
		return othername;
	}
	public void setOthername(String othername) {
		this.othername = othername;
	}
	public String getOtherschoolid() {
		return otherschoolid;
	}
	public void setOtherschoolid(String otherschoolid) {
		this.otherschoolid = otherschoolid;
	}
	public String getOtherschoolname() {
		return otherschoolname;
	}
	public void setOtherschoolname(String otherschoolname) {
		this.otherschoolname = otherschoolname;
	}
	public UserFlowerData getUserFlowerData() {
		return userFlowerData;
	}
	public void setUserFlowerData(UserFlowerData userFlowerData) {
		this.userFlowerData = userFlowerData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes each field in a fixed order that the Parcel constructor reads back the same way.
	 * Adding, removing or reordering a field needs the same change in both, or later fields are
	 * read from the wrong position. writeString accepts null strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.sender);
		dest.writeString(this.receiver);
		dest.writeString(this.msg);
		dest.writeInt(this.status);
		dest.writeLong(this.inserttime);
		dest.writeString(this.alias);
		dest.writeString(this.pic);
		dest.writeString(this.other);
		dest.writeString(this.othername);
		dest.writeString(this.otherschoolid);
		dest.writeString(this.otherschoolname);
		// writeParcelable also writes the class name, and a null value is stored as null.
		dest.writeParcelable(this.userFlowerData, flags);
	}

	protected ValidateMsgInfo(Parcel in) {
		this.id = in.readString();
		this.sender = in.readString();
		this.receiver = in.readString();
		this.msg = in.readString();
		this.status = in.readInt();
		this.inserttime = in.readLong();
		this.alias = in.readString();
		this.pic = in.readString();
		this.other = in.readString();
		this.othername = in.readString();
		this.otherschoolid = in.readString();
		this.otherschoolname = in.readString();
		// The class loader of UserFlowerData is passed so the class named in the parcel can be
		// found. The cast holds because only that type is written at this position.
		this.userFlowerData = (UserFlowerData) in.readParcelable(UserFlowerData.class.getClassLoader());
	}

	/**
	 * Parcelable needs this public static field named CREATOR to rebuild single instances and
	 * arrays.
	 */
	public static final Parcelable.Creator<ValidateMsgInfo> CREATOR = new Parcelable.Creator<ValidateMsgInfo>() {
		@Override
		public ValidateMsgInfo createFromParcel(Parcel source) {
			return new ValidateMsgInfo(source);
		}

		@Override
		public ValidateMsgInfo[] newArray(int size) {
			return new ValidateMsgInfo[size];
		}
	};
}
