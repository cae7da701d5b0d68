/*
 * Carries a newest-feed topic across a Parcel by extending Topic's parcel form with the circle id,
 * circle name and flower data. writeToParcel and the Parcel constructor must keep one field order:
 * the superclass fields first, then circleId, circleName, a presence byte and, only when that byte
 * is set, the flower's uid, puid and count. CREATOR rebuilds instances through the protected
 * constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;

/**
 * A topic in the newest-dynamics feed: a Topic plus the circle it was posted in and its flowers.
 */
public class Topic4Newest extends Topic implements Parcelable {
    private int circleId;
    private String circleName;
    private UserFlower flowerData;

    public Topic4Newest() {
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public UserFlower getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(UserFlower flowerData) {
        this.flowerData = flowerData;
    }

    /**
     * The number of content images, 0 when there are none.
     */
    public int getContent_imgs_size() {
        // A null image list counts as none, so callers get a size without a null check: a null
        // list gives 0, a list of three gives 3.
        return getContent_imgs() == null ? 0 : getContent_imgs().size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first because the constructor calls super(in) before reading
        // its own fields; writing them in any other place would misalign every later read.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.circleId);
        dest.writeString(this.circleName);
        // UserFlower is not Parcelable, so its fields are written one by one after a null marker.
        dest.writeByte(this.flowerData != null ? (byte) 1 : (byte) 0);
        if (this.flowerData != null) {
            dest.writeString(this.flowerData.getUid());
            dest.writeString(this.flowerData.getPuid());
            dest.writeParcelable(this.flowerData.getCount(), flags);
        }
    }

    protected Topic4Newest(Parcel in) {
        super(in);
        this.circleId = in.readInt();
        this.circleName = in.readString();
        // A zero byte means flowerData was null when written, so the field stays null and nothing
        // more is read for it.
        if (in.readByte() != 0) {
            this.flowerData = new UserFlower();
            this.flowerData.setUid(in.readString());
            this.flowerData.setPuid(in.readString());
            // The count is read with UserFlowerData's class loader, pairing with writeParcelable
            // in writeToParcel.
            this.flowerData.setCount((UserFlowerData) in.readParcelable(UserFlowerData.class.getClassLoader()));
        }
    }

    public static final Creator<Topic4Newest> CREATOR = new Creator<Topic4Newest>() {
        @Override
        public Topic4Newest createFromParcel(Parcel source) {
            return new Topic4Newest(source);
        }

        @Override
        public Topic4Newest[] newArray(int size) {
            return new Topic4Newest[size];
        }
    };
}
