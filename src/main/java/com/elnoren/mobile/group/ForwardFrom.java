/*
 * Describes where a forwarded post came from: two int codes, the original's attachments, the
 * source circles string, the topic id and the creator id. writeToParcel and the protected
 * constructor exchange these six values in the same order, and CREATOR uses that constructor to
 * rebuild instances after a Parcel crossing.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class ForwardFrom implements Parcelable {
	private int type;
	private int source_type;

	private ArrayList<Attachment> attachment;// 原帖附件或图片
	private String source_circles;//转帖来源的圈子

	public int getSource_type() {
		return source_type;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(ArrayList<Attachment> attachment) {
		this.attachment = attachment;
	}

	public String getSource_circles() {
		return source_circles;
	}

	public void setSource_circles(String source_circles) {
		this.source_circles = source_circles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// source_type is written before type, the reverse of their declaration order. The
		// constructor reads them in the same swapped order, so both sides must change together.
		dest.writeInt(this.source_type);
		dest.writeInt(this.type);
		// writeTypedList writes the list size and each Attachment without class names, so reading
		// it back needs Attachment.CREATOR. A null list is written with a marker, and
		// createTypedArrayList returns null for it.
		dest.writeTypedList(attachment);
		dest.writeString(source_circles);
		dest.writeString(source_topicId);
		dest.writeString(source_createrId);
	}

	public ForwardFrom() {
	}

	protected ForwardFrom(Parcel in) {
		this.source_type = in.readInt();
		this.type = in.readInt();
		this.attachment = in.createTypedArrayList(Attachment.CREATOR);
		source_circles = in.readString();
		source_topicId = in.readString();
		source_createrId = in.readString();
	}

	public static final Parcelable.Creator<ForwardFrom> CREATOR = new Parcelable.Creator<ForwardFrom>() {
		@Override
		public ForwardFrom createFromParcel(Parcel source) {
			return new ForwardFrom(source);
		}

		@Override
		public ForwardFrom[] newArray(int size) {
			return new ForwardFrom[size];
		}
	};

	public String getSource_topicId() {
		return source_topicId;
	}

	public void setSource_topicId(String source_topicId) {
		this.source_topicId = source_topicId;
	}

	private String source_topicId;

	public String getSource_createrId() {
		return source_createrId;
	}

	public void setSource_createrId(String source_createrId) {
		this.source_createrId = source_createrId;
	}

	private String source_createrId;
}
