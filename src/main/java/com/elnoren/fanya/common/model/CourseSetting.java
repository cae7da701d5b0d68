/*
 * Wraps a list of per-course Setting records so the whole list can travel in an Android Parcel.
 * writeToParcel writes the list with writeList, and the Parcel constructor reads it back into a
 * fresh ArrayList using Setting's class loader. Each Setting in turn flattens its four int fields
 * in a fixed order, and its own Parcel constructor reads them back in that same order. CREATOR
 * objects let the framework rebuild both types.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CourseSetting implements Parcelable {

	/**
	 * Null until setData is called; after unparceling it is a newly created ArrayList, never the
	 * caller's original list.
	 */
	private List<Setting> data;
	
	public List<Setting> getData() {
		return data;
	}

	public void setData(List<Setting> data) {
		this.data = data;
	}

	public static class Setting implements Parcelable {
		private int hiddencoursecover;
		private int id;
		private int courseid;
		private int hiddenwrongset;

		public int getHiddencoursecover() {
			return hiddencoursecover;
		}

		public void setHiddencoursecover(int hiddencoursecover) {
			this.hiddencoursecover = hiddencoursecover;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getCourseid() {
			return courseid;
		}

		public void setCourseid(int courseid) {
			this.courseid = courseid;
		}

		public int getHiddenwrongset() {
			return hiddenwrongset;
		}

		public void setHiddenwrongset(int hiddenwrongset) {
			this.hiddenwrongset = hiddenwrongset;
		}

		public Setting() {
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(hiddencoursecover);
			dest.writeInt(id);
			dest.writeInt(courseid);
			dest.writeInt(hiddenwrongset);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected Setting(Parcel in) {
			hiddencoursecover = in.readInt();
			id = in.readInt();
			courseid = in.readInt();
			hiddenwrongset = in.readInt();
		}

		public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
			@Override
			public Setting createFromParcel(Parcel source) {
				return new Setting(source);
			}

			@Override
			public Setting[] newArray(int size) {
				return new Setting[size];
			}
		};
	}

	public CourseSetting() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element as a generic value, so the reading side must supply a
		// class loader that can resolve Setting.
		dest.writeList(data);
	}

	protected CourseSetting(Parcel in) {
		// readList appends into an existing list, so an empty ArrayList is created first and then
		// filled.
		data = new ArrayList<Setting>();
		in.readList(data, Setting.class.getClassLoader());
	}

	public static final Parcelable.Creator<CourseSetting> CREATOR = new Parcelable.Creator<CourseSetting>() {
		@Override
		public CourseSetting createFromParcel(Parcel source) {
			return new CourseSetting(source);
		}

		@Override
		public CourseSetting[] newArray(int size) {
			return new CourseSetting[size];
		}
	};
}
