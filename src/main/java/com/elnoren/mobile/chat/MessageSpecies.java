/*
 * A message category shown in a list, made Parcelable so it can be passed between screens. It
 * holds display text, counts and the URL of its message list, and getUniqueId derives a key from
 * id and extend_param when none is set. The default constructor keeps the field defaults, while
 * the Parcel constructor overwrites every field with what was written.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 消息分类
 */
public class MessageSpecies implements Parcelable {

	private int id;
	private int type;
	//系统消息列表分类单位名称
	private String name;
	//系统消息列表显示内容
	private String subtitle;
	//系统消息列表分类头像
	private String logo;
	//未读消息数
	private int noRead;
	//消息条数
	private int allCount = -1;
	//最后一条消息时间
	private long updateTime;
	//消息列表接口提交参数
	private String extend_param;
	//唯一标识 id_uniqueId_extend_param
	private String uniqueId;
	/**
	 * Defaults to 1, like showNum, and allCount defaults to -1; objects from the default
	 * constructor keep these until their setters run.
	 */
	private int  toolbarType = 1;
	// 消息列表链接
	private String messageListUrl;
	//是否展示数字红点
	private int showNum = 1;

	public MessageSpecies() {
	}

	/**
	 * Reads fields in the writeToParcel order, which puts messageListUrl before toolbarType even
	 * though the fields are declared the other way.
	 */
	protected MessageSpecies(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.name = in.readString();
		this.subtitle = in.readString();
		this.logo = in.readString();
		this.noRead = in.readInt();
		this.allCount = in.readInt();
		this.updateTime = in.readLong();
		this.extend_param = in.readString();
		this.uniqueId = in.readString();
		this.messageListUrl = in.readString();
		this.toolbarType = in.readInt();
		this.showNum = in.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Builds the key once and caches it, so later changes to id or extend_param do not change it;
	 * for example id 3 and extend_param "x" give "3_uniqueId_x", and a null extend_param gives
	 * "3_uniqueId_null".
	 */
	public String getUniqueId() {
		if (TextUtils.isEmpty(uniqueId)) {
			uniqueId = id + "_uniqueId_" + extend_param;
		}
		return uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getNoRead() {
		return noRead;
	}

	public void setNoRead(int noRead) {
		this.noRead = noRead;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getMessageListUrl() {
		return messageListUrl;
	}

	public void setMessageListUrl(String messageListUrl) {
		this.messageListUrl = messageListUrl;
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAllCount() {
		return allCount;
	}

	public String getExtend_param() {
		return extend_param;
	}

	public void setExtend_param(String extend_param) {
		this.extend_param = extend_param;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public int getShowNum() {
		return showNum;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.name);
		dest.writeString(this.subtitle);
		dest.writeString(this.logo);
		dest.writeInt(this.noRead);
		dest.writeInt(this.allCount);
		dest.writeLong(this.updateTime);
		dest.writeString(this.extend_param);
		// Writes the field, not getUniqueId(), so a key never requested travels as null and is
		// built on the receiving side when first asked for.
		dest.writeString(this.uniqueId);
		dest.writeString(this.messageListUrl);
		dest.writeInt(this.toolbarType);
		dest.writeInt(this.showNum);
	}

	public static final Creator<MessageSpecies> CREATOR = new Creator<MessageSpecies>() {
		@Override
		public MessageSpecies createFromParcel(Parcel source) {
			return new MessageSpecies(source);
		}

		@Override
		public MessageSpecies[] newArray(int size) {
			return new MessageSpecies[size];
		}
	};
}
