/*
 * Groups three rights objects and moves them across a Parcel as nested Parcelables. writeToParcel
 * writes the group, operation and reply rights in that order, and the Parcel constructor reads
 * them back in the same order. Any of the three may be null and comes back as null. CREATOR
 * rebuilds instances through the protected constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current user's rights in a group, on its topics and on their replies, as the server sends them.
 */
public class UserAuth implements Parcelable {
    private GroupAuth groupAuth;
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public UserAuth() {
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor; adding a field to only one side would shift every
        // read after it.
        dest.writeParcelable(this.groupAuth, flags);
        dest.writeParcelable(this.operationAuth, flags);
        dest.writeParcelable(this.replyAuth, flags);
    }

    protected UserAuth(Parcel in) {
        // Each read passes the class loader of the expected type so the nested object's class can
        // be found while unparcelling.
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        this.operationAuth = in.readParcelable(OperationAuth.class.getClassLoader());
        this.replyAuth = in.readParcelable(ReplyAuth.class.getClassLoader());
    }

    public static final Creator<UserAuth> CREATOR = new Creator<UserAuth>() {
        @Override
        public UserAuth createFromParcel(Parcel source) {
            return new UserAuth(source);
        }

        @Override
        public UserAuth[] newArray(int size) {
            return new UserAuth[size];
        }
    };
}
