/*
 * Holds a set of int-valued group settings plus one string, each with a plain getter and setter,
 * and moves them across an Android Parcel. writeToParcel and the protected Parcel constructor
 * handle the same 39 values, 38 ints and one string, in one fixed order. That order is not the
 * declaration order: join goes first, and showRank comes only after showActivityManage. CREATOR
 * rebuilds an instance from a parcel through that constructor, so the writer and the reader must
 * always be changed together.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No setter or getter validates its argument; any int, including negative values, is stored and
 * parcelled unchanged.
 */
public class GroupAuth implements Parcelable {
    /**
     * Declared first but parcelled as the 32nd value, after showActivityManage and before
     * showRank2; the position in writeToParcel, not here, decides the wire layout.
     */
    private int showRank;
    private int join;
    private int quit;
    private int addMem;
    private int delMem;
    private int modifyExpose;
    private int modifyName;
    private int showBarcode;
    private int dismiss;
    private int addManager;
    private int modifyVisibleState;
    private int groupChat;
    private int sendNotice;
    private int addTopicFolder;
    private int delTopicFolder;
    private int showActivitySet;
    private int modifyTopicFolder;
    private int showLockAddSet;
    private int addDataFolder;
    private int delDataFolder;
    private int modifyDataFolder;
    private int addData;
    private int delData;
    private int showAnnouncement;
    private int showDataFolder;
    private int showCmem;
    private int showGroupChat;//群聊
    private int showAttentionSet;//关注设置
    private int showNotice;
    private int showGroupChatSet;//群聊设置
    private int modifyShowPic;
    private int showActivityManage;

    /**
     * Separate from showRank, with its own accessors; the parcel methods carry the two fields as
     * separate values.
     */
    private int showRank2;
    private int showForward;//转发动态
    private int showChatRoomSet;//聊天室设置
    /**
     * The only non-int field; it is written with writeString and read with readString, which carry
     * a null reference across as null, so an unset value stays null after the round trip.
     */
    private String examEnc;
    private int showAutoClearStatus;

    /**
     * Parcelled as the 38th value, just before showTopicCheck.
     */
    private int showTopicNeedCheck;

    private int showTopicCheck;//审核动态信息

    /**
     * Leaves every int field at 0 and examEnc at null, so a freshly created instance parcels as 38
     * zeros and a null string.
     */
    public GroupAuth() {
    }

    public int getShowRank() {
        return showRank;
    }

    /**
     * Setters only assign; no other field changes when one is set, and nothing is parcelled until
     * writeToParcel runs.
     */
    public void setShowRank(int showRank) {
        this.showRank = showRank;
    }

    public int getShowTopicCheck() {
        return showTopicCheck;
    }

    public void setShowTopicCheck(int showTopicCheck) {
        this.showTopicCheck = showTopicCheck;
    }

    public int getShowAutoClearStatus() {
        return showAutoClearStatus;
    }

    public void setShowAutoClearStatus(int showAutoClearStatus) {
        this.showAutoClearStatus = showAutoClearStatus;
    }

    public String getExamEnc() {
        return examEnc;
    }

    /**
     * Stores the reference as given, including null or an empty string.
     */
    public void setExamEnc(String examEnc) {
        this.examEnc = examEnc;
    }

    public int getShowChatRoomSet() {
        return showChatRoomSet;
    }

    public void setShowChatRoomSet(int showChatRoomSet) {
        this.showChatRoomSet = showChatRoomSet;
    }

    public int getShowForward() {
        return showForward;
    }

    public void setShowForward(int showForward) {
        this.showForward = showForward;
    }

    public int getShowRank2() {
        return showRank2;
    }

    public void setShowRank2(int showRank2) {
        this.showRank2 = showRank2;
    }

    public int getShowActivityManage() {
        return showActivityManage;
    }

    public void setShowActivityManage(int showActivityManage) {
        this.showActivityManage = showActivityManage;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public void setModifyTopicFolder(int modifyTopicFolder) {
        this.modifyTopicFolder = modifyTopicFolder;
    }

    public int getAddTopicFolder() {
        return addTopicFolder;
    }

    public void setAddTopicFolder(int addTopicFolder) {
        this.addTopicFolder = addTopicFolder;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public void setDelTopicFolder(int delTopicFolder) {
        this.delTopicFolder = delTopicFolder;
    }

    /**
     * join is the first value written and read, so it sits at the start of this object's parcel
     * payload.
     */
    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public int getQuit() {
        return quit;
    }

    public void setQuit(int quit) {
        this.quit = quit;
    }

    public int getAddMem() {
        return addMem;
    }

    public void setAddMem(int addMem) {
        this.addMem = addMem;
    }

    public int getDelMem() {
        return delMem;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public int getModifyName() {
        return modifyName;
    }

    public void setModifyName(int modifyName) {
        this.modifyName = modifyName;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public int getDismiss() {
        return dismiss;
    }

    public void setDismiss(int dismiss) {
        this.dismiss = dismiss;
    }

    public int getAddManager() {
        return addManager;
    }

    public void setAddManager(int addManager) {
        this.addManager = addManager;
    }

    public int getModifyVisibleState() {
        return modifyVisibleState;
    }

    public void setModifyVisibleState(int modifyVisibleState) {
        this.modifyVisibleState = modifyVisibleState;
    }

    public int getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(int groupChat) {
        this.groupChat = groupChat;
    }

    public int getSendNotice() {
        return sendNotice;
    }

    public void setSendNotice(int sendNotice) {
        this.sendNotice = sendNotice;
    }

    public int getShowActivitySet() {
        return showActivitySet;
    }

    public void setShowActivitySet(int showActivitySet) {
        this.showActivitySet = showActivitySet;
    }

    public int getAddData() {
        return addData;
    }

    public void setAddData(int addData) {
        this.addData = addData;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public void setAddDataFolder(int addDataFolder) {
        this.addDataFolder = addDataFolder;
    }

    public int getDelData() {
        return delData;
    }

    public void setDelData(int delData) {
        this.delData = delData;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public void setDelDataFolder(int delDataFolder) {
        this.delDataFolder = delDataFolder;
    }

    public int getModifyDataFolder() {
        return modifyDataFolder;
    }

    public void setModifyDataFolder(int modifyDataFolder) {
        this.modifyDataFolder = modifyDataFolder;
    }

    public int getShowAnnouncement() {
        return showAnnouncement;
    }

    public void setShowAnnouncement(int showAnnouncement) {
        this.showAnnouncement = showAnnouncement;
    }

    public int getShowDataFolder() {
        return showDataFolder;
    }

    public void setShowDataFolder(int showDataFolder) {
        this.showDataFolder = showDataFolder;
    }

    public int getShowCmem() {
        return showCmem;
    }

    public void setShowCmem(int showCmem) {
        this.showCmem = showCmem;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public int getShowAttentionSet() {
        return showAttentionSet;
    }

    public void setShowAttentionSet(int showAttentionSet) {
        this.showAttentionSet = showAttentionSet;
    }

    public int getShowNotice() {
        return showNotice;
    }

    public void setShowNotice(int showNotice) {
        this.showNotice = showNotice;
    }

    public int getShowGroupChatSet() {
        return showGroupChatSet;
    }

    public void setShowGroupChatSet(int showGroupChatSet) {
        this.showGroupChatSet = showGroupChatSet;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    public void setShowTopicNeedCheck(int showTopicNeedCheck) {
        this.showTopicNeedCheck = showTopicNeedCheck;
    }

    /**
     * Returns 0 because every value written is a plain int or a string; no file descriptor is
     * placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the protected GroupAuth(Parcel) constructor reads
     * back one for one; flags is ignored. Example: an instance after setShowRank(2) writes 2 as
     * the 32nd value, and the reader takes the 32nd readInt back into showRank.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.join);
        dest.writeInt(this.quit);
        dest.writeInt(this.addMem);
        dest.writeInt(this.delMem);
        dest.writeInt(this.modifyExpose);
        dest.writeInt(this.modifyName);
        dest.writeInt(this.showBarcode);
        dest.writeInt(this.dismiss);
        dest.writeInt(this.addManager);
        dest.writeInt(this.modifyVisibleState);
        dest.writeInt(this.groupChat);
        dest.writeInt(this.sendNotice);
        dest.writeInt(this.addTopicFolder);
        dest.writeInt(this.delTopicFolder);
        dest.writeInt(this.showActivitySet);
        dest.writeInt(this.modifyTopicFolder);
        dest.writeInt(this.showLockAddSet);
        dest.writeInt(this.addDataFolder);
        dest.writeInt(this.delDataFolder);
        dest.writeInt(this.modifyDataFolder);
        dest.writeInt(this.addData);
        dest.writeInt(this.delData);
        dest.writeInt(this.showAnnouncement);
        dest.writeInt(this.showDataFolder);
        dest.writeInt(this.showCmem);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.showAttentionSet);
        dest.writeInt(this.showNotice);
        dest.writeInt(this.showGroupChatSet);
        dest.writeInt(this.modifyShowPic);
        dest.writeInt(this.showActivityManage);
        // showRank is written here, between showActivityManage and showRank2, rather than with the
        // other early fields; the constructor reads it at the same 32nd slot.
        dest.writeInt(this.showRank);
        dest.writeInt(this.showRank2);
        dest.writeInt(this.showForward);
        dest.writeInt(this.showChatRoomSet);
        // The single string sits between int values; the reader must call readString at exactly
        // this slot, or every value after it would be read from the wrong offset.
        dest.writeString(this.examEnc);
        dest.writeInt(this.showAutoClearStatus);
        dest.writeInt(this.showTopicNeedCheck);
        // Last value written; a field appended after this line needs a matching read after
        // showTopicCheck in the constructor.
        dest.writeInt(this.showTopicCheck);


    }

    /**
     * Restores the fields by reading the parcel in the same order writeToParcel wrote them. It is
     * reached through CREATOR.createFromParcel and expects a parcel laid out by writeToParcel of
     * this class.
     */
    protected GroupAuth(Parcel in) {
        this.join = in.readInt();
        this.quit = in.readInt();
        this.addMem = in.readInt();
        this.delMem = in.readInt();
        this.modifyExpose = in.readInt();
        this.modifyName = in.readInt();
        this.showBarcode = in.readInt();
        this.dismiss = in.readInt();
        this.addManager = in.readInt();
        this.modifyVisibleState = in.readInt();
        this.groupChat = in.readInt();
        this.sendNotice = in.readInt();
        this.addTopicFolder = in.readInt();
        this.delTopicFolder = in.readInt();
        this.showActivitySet = in.readInt();
        this.modifyTopicFolder = in.readInt();
        this.showLockAddSet = in.readInt();
        this.addDataFolder = in.readInt();
        this.delDataFolder = in.readInt();
        this.modifyDataFolder = in.readInt();
        this.addData = in.readInt();
        this.delData = in.readInt();
        this.showAnnouncement = in.readInt();
        this.showDataFolder = in.readInt();
        this.showCmem = in.readInt();
        this.showGroupChat = in.readInt();
        this.showAttentionSet = in.readInt();
        this.showNotice = in.readInt();
        this.showGroupChatSet = in.readInt();
        this.modifyShowPic = in.readInt();
        this.showActivityManage = in.readInt();
        // Read at the 32nd slot, right after showActivityManage, mirroring the writer.
        this.showRank = in.readInt();
        this.showRank2 = in.readInt();
        this.showForward = in.readInt();
        this.showChatRoomSet = in.readInt();
        // Reads the string at slot 36, matching the writeString call; a null written there comes
        // back as null.
        this.examEnc = in.readString();
        this.showAutoClearStatus = in.readInt();
        this.showTopicNeedCheck = in.readInt();
        // showTopicCheck is the 39th and last value read; anything the parcel holds after it is
        // left unread by this constructor.
        this.showTopicCheck = in.readInt();


    }

    /**
     * Android looks up this public static field named CREATOR to rebuild GroupAuth objects from a
     * parcel; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<GroupAuth> CREATOR = new Creator<GroupAuth>() {
        @Override
        public GroupAuth createFromParcel(Parcel source) {
            // Every object rebuilt here gets all 39 values from the parcel, so none of the no-arg
            // defaults remain.
            return new GroupAuth(source);
        }

        @Override
        public GroupAuth[] newArray(int size) {
            // Allocates an array of the requested size whose elements all start as null; no
            // GroupAuth objects are created here.
            return new GroupAuth[size];
        }
    };
}
