/*
 * Parcelable holder for an icon string, an option string and an int show value, with plain getters
 * and setters.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class RightConfig implements Parcelable{

    private String icon;
    private String option;
    private int show;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public RightConfig() {
	}
    
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order icon, option, show must match the read order in the Parcel constructor, or
		// values land in the wrong fields.
		out.writeString(icon);
		out.writeString(option);
		out.writeInt(show);
	}
    
    protected RightConfig(Parcel in) {
        icon = in.readString();
        option = in.readString();
        show=in.readInt();
    }

  
    /**
     * Android finds this CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<RightConfig> CREATOR = new Creator<RightConfig>() {
        @Override
        public RightConfig createFromParcel(Parcel in) {
            return new RightConfig(in);
        }

        @Override
        public RightConfig[] newArray(int size) {
            return new RightConfig[size];
        }
    };
    
    
}
