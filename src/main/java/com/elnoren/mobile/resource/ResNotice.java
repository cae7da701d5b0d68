/*
 * Holds a notice's numeric id, title, logo, id code, creator details, insert time and a source
 * type code, and carries it between components through a Parcel. The Parcel constructor and
 * writeToParcel handle the nine fields in declaration order, mixing int, String and long values.
 * All other members are plain accessors.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResNotice implements Parcelable{
	private int id;
	private String title;// 标题
	private String logo;
	private String idCode;
	private String createrId;// 创建者ID
	private String createrPuid;
	private String createrName;
	private long insertTime;// 创建时间

	private int sourceType; // 1班级 2人民空间 -1私有笔记
	/**
	 * Reads by position: id and sourceType are ints and insertTime is a long, and each must use
	 * the matching readInt or readLong. A mismatch misreads every field after it.
	 */
	protected ResNotice(Parcel in) {
		id = in.readInt();
		title = in.readString();
		logo = in.readString();
		idCode = in.readString();
		createrId = in.readString();
		createrPuid = in.readString();
		createrName = in.readString();
		insertTime = in.readLong();
		sourceType = in.readInt();
	}

	/**
	 * Android finds this CREATOR by name when unparcelling; newArray only allocates null slots.
	 */
	public static final Creator<ResNotice> CREATOR = new Creator<ResNotice>() {
		@Override
		public ResNotice createFromParcel(Parcel in) {
			return new ResNotice(in);
		}

		@Override
		public ResNotice[] newArray(int size) {
			return new ResNotice[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the contract with the Parcel constructor; flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(logo);
		dest.writeString(idCode);
		dest.writeString(createrId);
		dest.writeString(createrPuid);
		dest.writeString(createrName);
		dest.writeLong(insertTime);
		dest.writeInt(sourceType);
	}

	public ResNotice() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getCreaterPuid() {
		return createrPuid;
	}

	public void setCreaterPuid(String createrPuid) {
		this.createrPuid = createrPuid;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
