/*
 * Holds one notebook's metadata as a mutable bean that can be passed between Android components
 * through a Parcel and sorted for display. Sorting puts pinned notebooks first, then ascending
 * sort value, then the most recently updated. Equality and hashing use only identity, naming,
 * ordering and sharing fields. Friend group IDs are kept as one comma-joined string, with
 * list-form accessors that split and rebuild it. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteBook implements Parcelable, Comparable<NoteBook> {

    public static final String SHARE_TO_FRIEND = "共享";
    public static final String SHARE_TO_PERSONAL = "个人笔记";
    public static final String SHARE_TO_PUBLIC = "公开笔记";


    //用户笔记
    public final static String MY_WORKS_CID = "MY_WORKS_CID";
    //用户简历
    public final static String MY_RESUME_CID = "MY_RESUME_CID";

    private String name;
    private String introduce; // 笔记本介绍
    private long createTime;
    private long updateTime;
    private int version;
    private String cid;
    private String pcid;

    private int numCount; // 笔记数
    private int editStatus = 0;
    /**
     * openedState, the four group and department ID strings and the introduction are the values
     * isChangedOpenedState compares.
     */
    private int openedState = 0;

    //0不置顶，1置顶
    private int top = 0;
    //排序，相同时按最后更新时间降序
    private double sort;

    //笔记本级别
    private int level = 1;
    //一级笔记本是否可以展开
    private boolean showIcon = true;
    //二级笔记本个数，不参与序列化
    private int subNoteBookCount;

    //笔记本标签类型
    private int tagType = -2;

    //部门ID
    private String  deptIds;
    //创建人UID
    private String  createrPuid;

    //用户可操作性
    private int operable = 1;

    //是否可显示
    private int displayable = 1;

    //是否已删除
    private int deleted;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Comma-separated friend group IDs; getListFriendsGroupId and setListFriendsGroupId convert
     * between this string and a list.
     */
    private String friendsGroupIds;
    private String circleGroupIds;
    private String  usersGroupId;
    // circle group info: for common display
    private String groupInfos;

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    /**
     * A notebook rebuilt from a Parcel reports 0 here, because writeToParcel skips this field.
     */
    public int getSubNoteBookCount() {
        return subNoteBookCount;
    }

    public void setSubNoteBookCount(int subNoteBookCount) {
        this.subNoteBookCount = subNoteBookCount;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(String groupInfos) {
        this.groupInfos = groupInfos;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String  createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    public void setUsersGroupId(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    public String getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(String deptIds) {
        this.deptIds = deptIds;
    }

    //笔记本标签
    private String  tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    //是否可同步:0不可同步1可同步
    private int canSync;

    public int getCanSync() {
        return canSync;
    }

    public void setCanSync(int canSync) {
        this.canSync = canSync;
    }

    public int getOperable() {
        return operable;
    }

    public void setOperable(int operable) {
        this.operable = operable;
    }

    public int getDisplayable() {
        return displayable;
    }

    public void setDisplayable(int displayable) {
        this.displayable = displayable;
    }

    /**
     * Builds a new list on every call, so changing it does not touch friendsGroupIds. An empty
     * source string gives an empty list, and pieces that StringUtils.isEmpty accepts are skipped.
     */
    public List<String> getListFriendsGroupId() {
        List<String> groupIds = new ArrayList<>();
        if (StringUtils.isEmpty(friendsGroupIds)) {
            return groupIds;
        } else {
            // String.split drops trailing empty pieces, so the final comma written by
            // setListFriendsGroupId leaves no extra entry: "a,b," splits to a and b.
            String[] groupIdArray = friendsGroupIds.split(",");
            for (String groupId : groupIdArray) {
                if (!StringUtils.isEmpty(groupId)) {
                    groupIds.add(groupId);
                }
            }
        }
        return groupIds;
    }

    /**
     * A null or empty list stores an empty string rather than null. Otherwise every ID is followed
     * by a comma, so [a, b] becomes "a,b,". Elements are not checked, so a null element is
     * appended as the text null.
     */
    public void setListFriendsGroupId(List<String> groupIds) {
        if (groupIds == null || groupIds.isEmpty()) {
            friendsGroupIds = "";
        } else {
            StringBuilder buffer = new StringBuilder();
            for (String groupId : groupIds) {
                buffer.append(groupId);
                buffer.append(",");
            }
            friendsGroupIds = buffer.toString();
        }
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        this.friendsGroupIds = friendsGroupIds;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Compares openedState, top, sort, level, cid, pcid, name, introduce and the friend, user,
     * department and circle group strings. Counts, times, version, deleted, operable, tag and
     * groupInfos do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteBook noteBook = (NoteBook) o;

        if (openedState != noteBook.openedState) return false;
        if (top != noteBook.top) return false;
        // Double.compare treats two NaN values as equal and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(noteBook.sort, sort) != 0) return false;
        if (level != noteBook.level) return false;
        if (cid != null ? !cid.equals(noteBook.cid) : noteBook.cid != null) return false;
        if (pcid != null ? !pcid.equals(noteBook.pcid) : noteBook.pcid != null) return false;
        if (name != null ? !name.equals(noteBook.name) : noteBook.name != null) return false;
        if (introduce != null ? !introduce.equals(noteBook.introduce) : noteBook.introduce != null)
            return false;
        if (friendsGroupIds != null ? !friendsGroupIds.equals(noteBook.friendsGroupIds) : noteBook.friendsGroupIds != null)
            return false;
        if (usersGroupId != null ? !usersGroupId.equals(noteBook.usersGroupId) : noteBook.usersGroupId != null)
            return false;
        if (deptIds != null ? !deptIds.equals(noteBook.deptIds) : noteBook.deptIds != null)
            return false;
        return circleGroupIds != null ? circleGroupIds.equals(noteBook.circleGroupIds) : noteBook.circleGroupIds == null;

    }

    /**
     * Mixes the same fields as equals, each step multiplying by 31, so equal notebooks always get
     * equal hashes; a field added to equals must be added here as well.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (pcid != null ? pcid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (introduce != null ? introduce.hashCode() : 0);
        result = 31 * result + openedState;
        result = 31 * result + top;
        // The double is reduced to an int by XOR-ing the high and low 32 bits of its bit pattern.
        temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + level;
        result = 31 * result + (friendsGroupIds != null ? friendsGroupIds.hashCode() : 0);
        result = 31 * result + (circleGroupIds != null ? circleGroupIds.hashCode() : 0);
        result = 31 * result + (usersGroupId != null ? usersGroupId.hashCode() : 0);
        result = 31 * result + (deptIds != null ? deptIds.hashCode() : 0);
        return result;
    }

    /*
        公开状态是否变更
     */
    public boolean isChangedOpenedState(NoteBook other) {
        // Returns true at the first sharing-related difference: open state, friend, user, circle
        // or department group strings, or introduction. A null other yields false, not true.
        if (other == null) return false;
        if (openedState != other.getOpenedState()) return true;
        if (!StringUtils.isEqual(friendsGroupIds, other.friendsGroupIds)) return true;
        if (!StringUtils.isEqual(usersGroupId, other.usersGroupId)) return true;
        if (!StringUtils.isEqual(circleGroupIds, other.circleGroupIds)) return true;
        if (!StringUtils.isEqual(deptIds, other.deptIds)) return true;
        if (!StringUtils.isEqual(introduce, other.getIntroduce())) return true;

        return false;
    }

    /**
     * When the top values differ, the notebook whose top is 1 sorts first. For example, A with top
     * 1 and B with top 0 give -1 for A.compareTo(B) and 1 for B.compareTo(A). A null argument
     * throws NullPointerException.
     */
    @Override
    public int compareTo(NoteBook another) {
        if (top == another.top) {
            return sortExcludeTop(another);
        } else {
            return top == 1 ? -1 : 1;
        }
    }

    /**
     * Orders by ascending sort, then by descending updateTime. Sort values 1.5 and 3.0 give -1.
     * With equal sort 2.0 and updateTime 500 against 300, the result is -1, so the newer notebook
     * comes first.
     */
    protected int sortExcludeTop(NoteBook another) {
        if (sort == another.sort) {
            if (updateTime == another.updateTime) {
                return 0;
            } else {
                return updateTime > another.updateTime ? -1 : 1;
            }
        } else {
            return sort > another.sort ? 1 : -1;
        }
    }

    /**
     * Leaves the declared field defaults in place, for example level 1, operable 1, displayable 1,
     * showIcon true and tagType -2.
     */
    public NoteBook() {
    }

    /**
     * Android finds this static field by name to rebuild NoteBook instances and arrays from a
     * Parcel.
     */
    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return newNoteBookArray(size);
        }

        private NoteBook readFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        private NoteBook[] newNoteBookArray(int size) {
            return new NoteBook[size];
        }
    };

    /**
     * Inserting, removing or reordering a write without the matching read in the Parcel
     * constructor shifts every later value. subNoteBookCount and tagType are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(pcid);
        dest.writeString(name);
        dest.writeString(introduce);
        dest.writeInt(numCount);
        dest.writeInt(version);

        dest.writeInt(editStatus);
        dest.writeInt(openedState);
        dest.writeInt(top);
        dest.writeDouble(sort);
        dest.writeInt(level);

        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(friendsGroupIds);
        dest.writeString(circleGroupIds);
        dest.writeString(groupInfos);

        // showIcon goes out as byte 1 or 0, because Parcel is used here without a boolean write.
        dest.writeByte((byte) (showIcon ? 1 : 0));

        dest.writeString(createrPuid);
        dest.writeInt(deleted);
        dest.writeString(usersGroupId);
        dest.writeString(deptIds);
        dest.writeString(tag);
        dest.writeInt(canSync);
        dest.writeInt(displayable);
        dest.writeInt(operable);

    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field initializers run before this body, so fields not read here keep their defaults
     * (tagType -2, subNoteBookCount 0). Each read mirrors writeToParcel in order and type.
     */
    protected NoteBook(Parcel in) {
        cid = in.readString();
        pcid = in.readString();
        name = in.readString();
        introduce = in.readString();
        numCount = in.readInt();
        version = in.readInt();

        editStatus = in.readInt();
        openedState = in.readInt();
        top = in.readInt();
        sort = in.readDouble();
        level = in.readInt();

        createTime = in.readLong();
        updateTime = in.readLong();
        friendsGroupIds = in.readString();
        circleGroupIds = in.readString();
        groupInfos = in.readString();

        // Any nonzero byte becomes true, which matches the 1/0 written by writeToParcel.
        showIcon = in.readByte() != 0;

        createrPuid = in.readString();
        deleted = in.readInt();
        usersGroupId = in.readString();
        deptIds = in.readString();
        tag = in.readString();
        canSync = in.readInt();
        displayable = in.readInt();
        operable = in.readInt();
    }
}
