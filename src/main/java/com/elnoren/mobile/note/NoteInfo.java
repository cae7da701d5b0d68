/*
 * Carries a note's reader-side data next to the stored Note fields and moves it across Parcels.
 * writeToParcel and the protected constructor keep one field order, with the Note part first.
 * convertFromNote relies on that order to lift a plain Note into a NoteInfo, through a private
 * constructor that reads only the Note part. flowerData and praiseing stay out of the parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A note as the server shows it to readers: the stored Note plus its creator, notebook, praise,
 * reply and read counts, the reader's rights and the latest reply. Field names are the server's
 * JSON keys (read by NoteInfoAdapter through the shared Gson).
 */
public class NoteInfo extends Note {
    /**
     * Parcel calls createFromParcel to rebuild a NoteInfo from the full form that writeToParcel
     * wrote, Note part included; newArray serves typed array reads.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    /**
     * convertFromNote leaves every field from here to lastReply at null or zero.
     */
    private String createrId;
    private String createrPuid;
    private String createrName;
    private String createrPic;
    private String schoolname;
    private String notebookName;
    private int openedState;
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private int readPersonCount;
    private int readCount;
    private int imgs_size;
    private String updateText;
    private String url;
    private List<PraiseUser> praise_users;
    private UserAuth userAuth;
    private LastReply lastReply;
    // Filled in on the client from the flower list; not sent by the server.
    private transient FriendFlowerData flowerData;
    // True while a praise request for this note is running.
    private transient boolean praiseing;

    public NoteInfo() {
    }

    protected NoteInfo(Parcel in) {
        // Note's constructor reads the Note part first. The reads below must match writeToParcel
        // field for field, since a Parcel has no keys and one missing or swapped read shifts every
        // later field.
        super(in);
        createrId = in.readString();
        createrPuid = in.readString();
        createrName = in.readString();
        createrPic = in.readString();
        schoolname = in.readString();
        notebookName = in.readString();
        openedState = in.readInt();
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        readPersonCount = in.readInt();
        readCount = in.readInt();
        imgs_size = in.readInt();
        updateText = in.readString();
        url = in.readString();
        // Gives null when a null list was written, so praise_users can come back null.
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        // The class loader lets the parcel find each class's creator; a null written for either
        // field reads back as null.
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
    }

    /**
     * flowerData and praiseing are not written, so a copy rebuilt from the parcel has no flower
     * data and praiseing false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Note part goes first; both constructors that read a parcel depend on that position.
        super.writeToParcel(dest, flags);
        dest.writeString(createrId);
        dest.writeString(createrPuid);
        dest.writeString(createrName);
        dest.writeString(createrPic);
        dest.writeString(schoolname);
        dest.writeString(notebookName);
        dest.writeInt(openedState);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(readPersonCount);
        dest.writeInt(readCount);
        dest.writeInt(imgs_size);
        dest.writeString(updateText);
        dest.writeString(url);
        dest.writeTypedList(praise_users);
        dest.writeParcelable(userAuth, flags);
        dest.writeParcelable(lastReply, flags);
    }

    /**
     * A NoteInfo holding every field of the given note (copied through its parcel form); the
     * reader-side fields start empty. A null note gives null.
     */
    public static NoteInfo convertFromNote(Note note) {
        if (note == null) {
            return null;
        }
        // A NoteInfo writes its Note part first, so only that part is read back here.
        Parcel parcel = Parcel.obtain();
        try {
            note.writeToParcel(parcel, 0);
            // Rewinds to the start; without it the read would begin after the written bytes.
            parcel.setDataPosition(0);
            return new NoteInfo(parcel, true);
        } finally {
            // Runs after the constructor has finished reading, and returns the parcel to Parcel's
            // pool even when reading throws.
            parcel.recycle();
        }
    }

    /**
     * The boolean only tells this constructor apart from the protected one, which would go on to
     * read reader-side fields that a plain Note's parcel does not hold.
     */
    private NoteInfo(Parcel noteParcel, boolean noteFieldsOnly) {
        super(noteParcel);
    }

    /**
     * A fresh formatter on each call means no formatter is shared between threads. The update time
     * is read as milliseconds since the epoch and shown in the device's time zone on a 24-hour
     * clock, so five minutes past two in the afternoon prints its time part as 14:05.
     */
    public String getUpdateTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(getUpdateTime()));
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getImgs_size() {
        return imgs_size;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    /**
     * Not parceled, so this is null on every NoteInfo rebuilt from a parcel until the setter runs.
     */
    public FriendFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    /**
     * Not parceled, so a NoteInfo passed through a parcel starts with praiseing false, whatever
     * the sender had.
     */
    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }
}
