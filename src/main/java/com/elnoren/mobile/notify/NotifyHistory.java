/*
 * Records one past notification target for a user, such as a group, department, person, course,
 * chat group or a receiver group of several targets. The details stay in the json text, and each
 * typed getter parses that text on first use and caches the result. targetType decides which typed
 * view getName reads. For the receiver-group type, json holds an array of nested records whose ids
 * feed createReceverGroupId and whose names getName joins. The object is passed between Android
 * components as a Parcelable, and writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.HashUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyHistory implements Parcelable {
    /**
     * Values for targetType. getName picks its source by these, and any other value makes getName
     * return null.
     */
    public static final int TARGET_TYPE_GROUP = 1;
    public static final int TARGET_TYPE_DEPT = 2;
    public static final int TARGET_TYPE_PERSON = 3;
    public static final int TARGET_TYPE_COURSE = 4;
    public static final int TARGET_TYPE_CHAT_GROUP = 5;
    public static final int TARGET_TYPE_NOTICE_RECEIVER_GROUP = 6;

    private String userId;
    private int targetType;
    private String id;
    private String json;
    private long updateTime;
    private int useType;
    private int notifyType;

    private Group group;
    private ContactsDepartmentInfo contactsDepartmentInfo;
    private Clazz clazz;
    private ContactPersonInfo contactPersonInfo;
    private AttChatGroup attChatGroup;

    /**
     * Each entry is itself a full record with its own targetType, so names and ids come from the
     * nested records.
     */
    private List<NotifyHistory> listReceverGroup; // 通知接收者组列表


    public NotifyHistory() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * Parses json as a Group on the first call and keeps the result, so later changes to json are
     * not seen until the cache is reset by setGroup. The other typed getters follow the same
     * pattern.
     */
    public Group getGroup() {
        if (group == null) {
            group = GsonProvider.getGson().fromJson(getJson(), Group.class);
        }
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ContactsDepartmentInfo getContactsDepartmentInfo() {
        if (contactsDepartmentInfo == null) {
            contactsDepartmentInfo = GsonProvider.getGson().fromJson(getJson(), ContactsDepartmentInfo.class);
        }
        return contactsDepartmentInfo;
    }

    public void setContactsDepartmentInfo(ContactsDepartmentInfo contactsDepartmentInfo) {
        this.contactsDepartmentInfo = contactsDepartmentInfo;
    }

    public Clazz getClazz() {
        if (clazz == null) {
            clazz = GsonProvider.getGson().fromJson(getJson(), Clazz.class);
        }
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public ContactPersonInfo getContactPersonInfo() {
        if (contactPersonInfo == null) {
            contactPersonInfo = GsonProvider.getGson().fromJson(getJson(), ContactPersonInfo.class);
        }
        return contactPersonInfo;
    }

    public void setContactPersonInfo(ContactPersonInfo contactPersonInfo) {
        this.contactPersonInfo = contactPersonInfo;
    }

    public AttChatGroup getAttChatGroup() {
        if (attChatGroup == null) {
            attChatGroup = GsonProvider.getGson().fromJson(getJson(), AttChatGroup.class);
        }
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    /**
     * Parses json as an array of NotifyHistory records, so json must be a JSON array for this
     * target type. The list is cached like the other typed views.
     */
    public List<NotifyHistory> getListReceverGroup() {
        if (listReceverGroup == null) {
            listReceverGroup = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<NotifyHistory>>() {
            }.getType());
        }
        return listReceverGroup;
    }

    public void setListReceverGroup(List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    /**
     * 生成通知接收者数组的id
     */
    public String createReceverGroupId() {
        // Reads the field and not the getter, so the list must already be loaded by
        // setListReceverGroup or getListReceverGroup. Otherwise this returns null.
        if (listReceverGroup == null || listReceverGroup.isEmpty()) {
            return null;
        }

        List<String> listIds = new ArrayList<>();
        for (NotifyHistory notifyHistory : listReceverGroup) {
            if (!TextUtils.isEmpty(notifyHistory.getId())) {
                listIds.add(notifyHistory.getId());
            }
        }

        if (listIds.isEmpty()) { // id全是空的，不生成
            return null;
        }

        // Sorting makes the id depend only on which ids are present, not their order. For example
        // ids b, a and an empty id become [a, b] and then the JSON text ["a","b"], which is
        // hashed. The same set given in any order yields the same id, and duplicate ids are kept.
        // The result overwrites id, while a null return leaves id unchanged.
        Collections.sort(listIds);
        id = HashUtils.hash(GsonProvider.getGson().toJson(listIds));
        return id;
    }

    public String getName() {
        if (targetType == TARGET_TYPE_GROUP) {
            return getGroup().getName();

        } else if (targetType == TARGET_TYPE_DEPT) {
            return getContactsDepartmentInfo().getName();

        } else if (targetType == TARGET_TYPE_PERSON) {
            return getContactPersonInfo().getName();

        } else if (targetType == TARGET_TYPE_COURSE) {
            return getClazz().name;

        } else if (targetType == TARGET_TYPE_CHAT_GROUP) {
            return getAttChatGroup().getGroupName();

        } else if (targetType == TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            // Uses the field directly, so an unloaded list gives null even when json holds
            // entries.
            if (listReceverGroup == null || listReceverGroup.isEmpty()) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            for (NotifyHistory notifyHistory : listReceverGroup) {
                // Each nested name is found through that record's own targetType. A null name is
                // appended as the text null.
                builder.append(notifyHistory.getName()).append("、");
            }
            // Removes the separator after the last name, so names A and B give A、B.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        }

        return null;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly, because fields are read back by
        // position. The cached typed views are written too, so a receiver does not need to parse
        // json again.
        dest.writeString(this.userId);
        dest.writeString(this.id);
        dest.writeInt(this.targetType);
        dest.writeString(this.json);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.useType);
        dest.writeInt(this.notifyType);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.contactsDepartmentInfo, flags);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.contactPersonInfo, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        // A null list is written with a marker that createTypedArrayList reads back as null, so an
        // unloaded list stays unloaded.
        dest.writeTypedList(this.listReceverGroup);
    }

    protected NotifyHistory(Parcel in) {
        this.userId = in.readString();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.json = in.readString();
        this.updateTime = in.readLong();
        this.useType = in.readInt();
        this.notifyType = in.readInt();
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.contactsDepartmentInfo = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.contactPersonInfo = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        // Each nested record is rebuilt by this same CREATOR, so nested receiver groups are
        // restored recursively.
        this.listReceverGroup = in.createTypedArrayList(NotifyHistory.CREATOR);
    }

    public static final Parcelable.Creator<NotifyHistory> CREATOR = new Parcelable.Creator<NotifyHistory>() {
        @Override
        public NotifyHistory createFromParcel(Parcel source) {
            return new NotifyHistory(source);
        }

        @Override
        public NotifyHistory[] newArray(int size) {
            return new NotifyHistory[size];
        }
    };
}
