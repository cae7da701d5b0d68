package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudCopyRightResponse extends CloudBaseResponse{

    /**
     * Android looks up this static field to rebuild instances. createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates an empty array of the given
     * length.
     */
    public static final Creator<CloudCopyRightResponse> CREATOR = new Creator<CloudCopyRightResponse>() {
        @Override
        public CloudCopyRightResponse createFromParcel(Parcel in) {
            return new CloudCopyRightResponse(in);
        }

        @Override
        public CloudCopyRightResponse[] newArray(int size) {
            return new CloudCopyRightResponse[size];
        }
    };
    private CopyRight data;

    public CopyRight getData() {
        return data;
    }

    public void setData(CopyRight data) {
        this.data = data;
    }

    public static class CopyRight implements Parcelable {
        private UserInfo userInfo;
        private String puid;
        private String intro;
        private String objectid;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public String getPuid() {
            return puid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getObjectid() {
            return objectid;
        }

        public void setObjectid(String objectid) {
            this.objectid = objectid;
        }

        /**
         * Profile attached to the record. schoolid is the only primitive and is written as an int,
         * so an unset schoolid round-trips as 0 rather than null.
         */
        public static class UserInfo implements Parcelable {
            private String puid;
            private int schoolid;
            private String nickname;
            private String photo;
            private String schoolname;
            private String realname;

            public String getPuid() {
                return puid;
            }

            public void setPuid(String puid) {
                this.puid = puid;
            }

            public int getSchoolid() {
                return schoolid;
            }

            public void setSchoolid(int schoolid) {
                this.schoolid = schoolid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getSchoolname() {
                return schoolname;
            }

            public void setSchoolname(String schoolname) {
                this.schoolname = schoolname;
            }

            public String getRealname() {
                return realname;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order here is puid, schoolid, nickname, photo, schoolname, realname. It must
                // match the UserInfo(Parcel) constructor below, because a Parcel stores values by
                // position, without names.
                dest.writeString(this.puid);
                dest.writeInt(this.schoolid);
                dest.writeString(this.nickname);
                dest.writeString(this.photo);
                dest.writeString(this.schoolname);
                dest.writeString(this.realname);
            }

            public UserInfo() {
            }

            protected UserInfo(Parcel in) {
                this.puid = in.readString();
                this.schoolid = in.readInt();
                this.nickname = in.readString();
                this.photo = in.readString();
                this.schoolname = in.readString();
                this.realname = in.readString();
            }

            public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel source) {
                    return new UserInfo(source);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the UserInfo class name before its fields. A null userInfo
            // is written as a null marker and read back as null.
            dest.writeParcelable(this.userInfo, flags);
            dest.writeString(this.puid);
            dest.writeString(this.intro);
            dest.writeString(this.objectid);
        }

        public CopyRight() {
        }

        protected CopyRight(Parcel in) {
            // The UserInfo class loader is passed so the class name stored by writeParcelable can
            // be resolved when unparcelling.
            this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
            this.puid = in.readString();
            this.intro = in.readString();
            this.objectid = in.readString();
        }

        public static final Parcelable.Creator<CopyRight> CREATOR = new Parcelable.Creator<CopyRight>() {
            @Override
            public CopyRight createFromParcel(Parcel source) {
                return new CopyRight(source);
            }

            @Override
            public CopyRight[] newArray(int size) {
                return new CopyRight[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must go first because CloudCopyRightResponse(Parcel) calls super(in)
        // before it reads data.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudCopyRightResponse() {
    }

    protected CloudCopyRightResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(CopyRight.class.getClassLoader());
    }

    /**
     * Returns 0 because no field is a file descriptor, so there is no special content to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
