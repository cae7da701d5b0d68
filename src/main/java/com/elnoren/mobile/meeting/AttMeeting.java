/*
 * Parcelable holder for a meeting attachment: a type code, a meeting id and a URL.
 */
package com.elnoren.mobile.meeting;

import android.os.Parcel;
import android.os.Parcelable;

public class AttMeeting implements Parcelable{

	private int attachmentType;// 会议为36
	private String meetingID;// 会议id
	private String transmitUrl;

	public AttMeeting() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeInt(attachmentType);
		dest.writeString(meetingID);
		dest.writeString(transmitUrl);

	}

	public static final Creator<AttMeeting> CREATOR = new Creator<AttMeeting>() {
		@Override
		public AttMeeting createFromParcel(Parcel source) {
			return new AttMeeting(source);
		}

		@Override
		public AttMeeting[] newArray(int size) {
			return new AttMeeting[size];
		}

	};

	public AttMeeting(String meetingID, String transmitUrl) {
		super();
		this.meetingID = meetingID;
		// This constructor always sets the type to 36, the meeting type according to the field
		// comment. The no-argument constructor leaves it at 0.
		this.attachmentType = 36;
		this.transmitUrl = transmitUrl;
	}

	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getMeetingID() {
		return meetingID;
	}

	public void setMeetingID(String meetingID) {
		this.meetingID = meetingID;
	}

	public String getTransmitUrl() {
		return transmitUrl;
	}

	public void setTransmitUrl(String transmitUrl) {
		this.transmitUrl = transmitUrl;
	}

	protected AttMeeting(Parcel in) {
		this.attachmentType = in.readInt();
		this.meetingID = in.readString();
		this.transmitUrl = in.readString();
	}

}
