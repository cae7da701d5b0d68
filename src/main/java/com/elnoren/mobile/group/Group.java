/*
 * Models a group or a folder of groups and flattens it into a Parcel for passing between Android
 * components. writeToParcel writes forty-six values in a fixed order, and the Parcel constructor
 * reads them back in exactly that order, so every field change must be made in both places at the
 * same position. Folders nest: list holds child Group objects, written with writeTypedList (which
 * calls each child's writeToParcel) and read back through Group.CREATOR. A whole folder tree
 * therefore travels in one parcel, while the parent back-link is left out.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A group (circle) or a folder of groups, as the group list and group detail endpoints send it; isFolder 1 marks a folder whose groups are in list.
 */
public class Group implements Parcelable {
    private String id;
    private String bbsid;
    private String name;
    private String logo;
    /**
     * logo_img is a nested Parcelable next to the plain logo string. Both are written, and a null
     * logo_img round-trips as null.
     */
    private GroupImage logo_img;
    /**
     * String lists such as this one and introduceImgList go through writeStringList, so null stays
     * null and empty stays empty after unparcelling.
     */
    private List<String> photoList;
    private int mem_count;
    private int topic_Count;
    /**
     * Stored as an int rather than a boolean. The class has no helper that tests it, so callers
     * compare the raw value.
     */
    private int isFolder;
    /**
     * Besides createTime and lastUpdateTime, this is the only long field. It is written with
     * writeLong and must be read with readLong, or every later read falls out of step.
     */
    private long folderId;
    /**
     * These int fields are each written and read as a plain int. None is checked against a range,
     * so whatever value was set, including values other than 0 and 1, comes back unchanged.
     */
    private int sort;
    private int top;
    private int status_join;
    private int isCheck;
    private int isShow;
    private int isCreater;
    private int attention;
    private int lockAdd;
    private int memberVisible;
    private int showPic;
    private int showActivity;
    private int showGroupChat;
    private int showChatRoom;
    private int showQrcode;
    private int showQrcode_img;
    /**
     * qrcode_img is a String, while showQrcode_img just above it is an int. The two are parcelled
     * with different calls, so swapping them breaks the stream.
     */
    private String qrcode_img;
    private int deptId;
    private int ctype;
    private int hasRecs;
    private int topicIndex;
    /**
     * Counters such as topicNeedCheckCount and groupUnReadMsgCount are only stored here; nothing
     * in the class updates them.
     */
    private int topicNeedCheckCount;
    private int groupUnReadMsgCount;
    private String introduce;
    private List<String> introduceImgList;
    private String inviteCode;
    private String createrId;
    private String createRealName;
    private long createTime;
    private long lastUpdateTime;
    private String ispublicName;
    private String groupChatId;
    private String chatRoomId;
    private String rankUrl;
    private String shareUrl;
    private GroupAuth groupAuth;
    /**
     * Holds the children of a folder. Each child is itself a Group with its own list, so the type
     * allows any nesting depth, and parcel size grows with the whole subtree.
     */
    private List<Group> list;
    /**
     * Back-link to the enclosing folder. It is transient and never written to the parcel, so every
     * unparcelled Group has a null parent until setParent is called again. Writing it would also
     * loop, since the parent's list contains this child.
     */
    private transient Group parent;

    /**
     * Leaves every String and list null and every number at 0, so a fresh Group has isFolder 0 and
     * is not a folder.
     */
    public Group() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public int getMem_count() {
        return mem_count;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getStatus_join() {
        return status_join;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Same as setIsCheck.
     */
    public void setCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getLockAdd() {
        return lockAdd;
    }

    public void setLockAdd(int lockAdd) {
        this.lockAdd = lockAdd;
    }

    public int getMemberVisible() {
        return memberVisible;
    }

    public void setMemberVisible(int memberVisible) {
        this.memberVisible = memberVisible;
    }

    public int getShowPic() {
        return showPic;
    }

    public void setShowPic(int showPic) {
        this.showPic = showPic;
    }

    public int getShowActivity() {
        return showActivity;
    }

    public void setShowActivity(int showActivity) {
        this.showActivity = showActivity;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public int getShowChatRoom() {
        return showChatRoom;
    }

    public void setShowChatRoom(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public int getShowQrcode_img() {
        return showQrcode_img;
    }

    public void setShowQrcode_img(int showQrcode_img) {
        this.showQrcode_img = showQrcode_img;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public void setQrcode_img(String qrcode_img) {
        this.qrcode_img = qrcode_img;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getHasRecs() {
        return hasRecs;
    }

    public void setHasRecs(int hasRecs) {
        this.hasRecs = hasRecs;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public int getTopicNeedCheckCount() {
        return topicNeedCheckCount;
    }

    public void setTopicNeedCheckCount(int topicNeedCheckCount) {
        this.topicNeedCheckCount = topicNeedCheckCount;
    }

    public int getGroupUnReadMsgCount() {
        return groupUnReadMsgCount;
    }

    public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
        this.groupUnReadMsgCount = groupUnReadMsgCount;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public List<String> getIntroduceImgList() {
        return introduceImgList;
    }

    public void setIntroduceImgList(List<String> introduceImgList) {
        this.introduceImgList = introduceImgList;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getIspublicName() {
        return ispublicName;
    }

    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    /**
     * Returns the live list, so adding a child through it changes this Group but does not set that
     * child's parent.
     */
    public List<Group> getList() {
        return list;
    }

    /**
     * Replaces the children without touching their parent fields. Code that relies on getParent
     * sets each child's parent separately.
     */
    public void setList(List<Group> list) {
        this.list = list;
    }

    public Group getParent() {
        return parent;
    }

    /**
     * Only stores the reference; it does not add this Group to the parent's list.
     */
    public void setParent(Group parent) {
        this.parent = parent;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are flagged in this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: each line must match the read at the same position in
        // the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.bbsid);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        // flags is handed down so the nested object writes under the same context. The matching
        // readParcelable needs GroupImage's class loader to rebuild it.
        dest.writeParcelable(this.logo_img, flags);
        dest.writeStringList(this.photoList);
        dest.writeInt(this.mem_count);
        dest.writeInt(this.topic_Count);
        dest.writeInt(this.isFolder);
        dest.writeLong(this.folderId);
        dest.writeInt(this.sort);
        dest.writeInt(this.top);
        dest.writeInt(this.status_join);
        dest.writeInt(this.isCheck);
        dest.writeInt(this.isShow);
        dest.writeInt(this.isCreater);
        dest.writeInt(this.attention);
        dest.writeInt(this.lockAdd);
        dest.writeInt(this.memberVisible);
        dest.writeInt(this.showPic);
        dest.writeInt(this.showActivity);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.showChatRoom);
        dest.writeInt(this.showQrcode);
        dest.writeInt(this.showQrcode_img);
        dest.writeString(this.qrcode_img);
        dest.writeInt(this.deptId);
        dest.writeInt(this.ctype);
        dest.writeInt(this.hasRecs);
        dest.writeInt(this.topicIndex);
        dest.writeInt(this.topicNeedCheckCount);
        dest.writeInt(this.groupUnReadMsgCount);
        dest.writeString(this.introduce);
        dest.writeStringList(this.introduceImgList);
        dest.writeString(this.inviteCode);
        dest.writeString(this.createrId);
        dest.writeString(this.createRealName);
        dest.writeLong(this.createTime);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.ispublicName);
        dest.writeString(this.groupChatId);
        dest.writeString(this.chatRoomId);
        dest.writeString(this.rankUrl);
        dest.writeString(this.shareUrl);
        // Written as a nested Parcelable with its class name, so a null value works and GroupAuth
        // must implement Parcelable.
        dest.writeParcelable(this.groupAuth, flags);
        // Each child is written through its own writeToParcel, which recurses into that child's
        // list in turn. list must not contain this Group or any ancestor, or the recursion never
        // ends.
        dest.writeTypedList(this.list);
    }

    /**
     * Reads forty-six values in the same order writeToParcel wrote them; parent is not among them
     * and stays null.
     */
    protected Group(Parcel in) {
        this.id = in.readString();
        this.bbsid = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
        // The class loader lets the platform resolve the nested class name written by
        // writeParcelable.
        this.logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        this.photoList = in.createStringArrayList();
        this.mem_count = in.readInt();
        this.topic_Count = in.readInt();
        // isFolder is read before folderId to match the write order; a folder's children still
        // arrive only at the end, in list.
        this.isFolder = in.readInt();
        this.folderId = in.readLong();
        this.sort = in.readInt();
        this.top = in.readInt();
        this.status_join = in.readInt();
        this.isCheck = in.readInt();
        this.isShow = in.readInt();
        this.isCreater = in.readInt();
        this.attention = in.readInt();
        this.lockAdd = in.readInt();
        this.memberVisible = in.readInt();
        this.showPic = in.readInt();
        this.showActivity = in.readInt();
        this.showGroupChat = in.readInt();
        this.showChatRoom = in.readInt();
        this.showQrcode = in.readInt();
        this.showQrcode_img = in.readInt();
        this.qrcode_img = in.readString();
        this.deptId = in.readInt();
        this.ctype = in.readInt();
        this.hasRecs = in.readInt();
        this.topicIndex = in.readInt();
        this.topicNeedCheckCount = in.readInt();
        this.groupUnReadMsgCount = in.readInt();
        this.introduce = in.readString();
        this.introduceImgList = in.createStringArrayList();
        this.inviteCode = in.readString();
        this.createrId = in.readString();
        this.createRealName = in.readString();
        this.createTime = in.readLong();
        this.lastUpdateTime = in.readLong();
        this.ispublicName = in.readString();
        this.groupChatId = in.readString();
        this.chatRoomId = in.readString();
        this.rankUrl = in.readString();
        this.shareUrl = in.readString();
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        // Rebuilds each child through this class's own CREATOR, recursing down the folder tree;
        // the children come back with a null parent.
        this.list = in.createTypedArrayList(Group.CREATOR);
    }

    /**
     * The platform finds this field by name when unparcelling, and createTypedArrayList in the
     * constructor relies on it for nested children too.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            // The array slots start null; the platform fills them.
            return new Group[size];
        }
    };
}
