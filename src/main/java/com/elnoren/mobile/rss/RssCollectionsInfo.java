/*
 * Holds one subscribed site's data (ids, names, images, summary, flags, owner list and ordering)
 * with plain accessors. It can be passed between Android components as a Parcelable and can check
 * whether a given uid is among its owners. Equality compares only part of the fields.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils;

public class RssCollectionsInfo implements Parcelable {
	private String siteId;
	private String siteName;
	private String cateId;
	private String cateName;
	private String logoUrl;
	private String cover;
	private String abstracts;
	private int readOffline;
	private String owner;
	private long lastUpdate;
	private int resourceType;
	private int audioEpisode;
	private int order;
	private String unitId;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public int getReadOffline() {
		return readOffline;
	}

	public void setReadOffline(int readOffline) {
		this.readOffline = readOffline;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getAudioEpisode() {
		return audioEpisode;
	}

	public void setAudioEpisode(int audioEpisode) {
		this.audioEpisode = audioEpisode;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * 是否为该账号所拥有（owner 为逗号分隔的多个账号）
	 */
	public boolean isOneOwner(String uid) {
		// A null or empty owner string belongs to nobody.
		if (owner == null || owner.equals("")) {
			return false;
		}
		// The string is split on commas and each part is compared exactly. So owner "a,b" matches
		// uid "b", but "a, b" does not, because that part is " b".
		String[] ders = owner.split(",");
		for (String onwer : ders) {
			if (onwer.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two records count as equal when siteId, siteName, cateId, cover and audioEpisode match.
	 * Other fields, such as owner, order and msg, are ignored, and strings are compared with
	 * StringUtils.isEqual.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		RssCollectionsInfo i = (RssCollectionsInfo) o;
		return StringUtils.isEqual(siteId, i.siteId) && StringUtils.isEqual(siteName, i.siteName) && StringUtils.isEqual(cateId, i.cateId) && StringUtils.isEqual(cover, i.cover) && audioEpisode == i.audioEpisode;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order, and the Parcel constructor reads them back in the
		// same sequence. Adding or reordering a field means changing both places together.
		dest.writeString(siteId);
		dest.writeString(siteName);
		dest.writeString(cateId);
		dest.writeString(cateName);
		dest.writeString(logoUrl);
		dest.writeString(cover);
		dest.writeString(abstracts);
		dest.writeInt(readOffline);
		dest.writeString(owner);
		dest.writeLong(lastUpdate);
		dest.writeInt(resourceType);
		dest.writeInt(audioEpisode);
		dest.writeInt(order);
		dest.writeString(unitId);
		dest.writeString(msg);
	}

	/**
	 * Leaves every field null or zero for the setters to fill.
	 */
	public RssCollectionsInfo() {

	}

	public RssCollectionsInfo(Parcel in) {
		// Reads the fields in the order writeToParcel wrote them.
		siteId = in.readString();
		siteName = in.readString();
		cateId = in.readString();
		cateName = in.readString();
		logoUrl = in.readString();
		cover = in.readString();
		abstracts = in.readString();
		readOffline = in.readInt();
		owner = in.readString();
		lastUpdate = in.readLong();
		resourceType = in.readInt();
		audioEpisode = in.readInt();
		order = in.readInt();
		unitId = in.readString();
		msg = in.readString();
	}

	/**
	 * Lets Android rebuild single records, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<RssCollectionsInfo> CREATOR = new Parcelable.Creator<RssCollectionsInfo>() {

		@Override
		public RssCollectionsInfo createFromParcel(Parcel source) {
			return new RssCollectionsInfo(source);
		}

		@Override
		public RssCollectionsInfo[] newArray(int size) {
			return new RssCollectionsInfo[size];
		}
	};

}
