/*
 * Holds one address-book person as a mutable bean that can move between Android components as a
 * Parcelable and be sorted for A-Z lists. Beyond its getters and setters, it derives what list
 * screens need: the display name (remark before name), the index letter taken from the pinyin, a
 * keyword match for search, and an Account copy for statistics views. Sorting puts persons whose
 * pinyin starts with a letter ahead of the "#" group and then orders them by full pinyin and name,
 * while equality for sets and maps rests on uid alone. The Parcel constructor must read the fields
 * in exactly the order writeToParcel writes them.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import java.util.Locale;

/**
 * One person of the address book: a followed user, a follower, a colleague of the unit or a member
 * of a group. The stored fields are the columns of the ContactPersonInfo and PersonInGroup tables
 * and the keys of the server's person JSON. cata tells which list the person comes from (summed
 * when one person is read from several lists); gid is the person group of a PersonInGroup row.
 * The fields after eachother are set by the screens that show the person (group role, read time,
 * resource count, a description line, flower data) and are not stored.
 * Two persons are equal when their uids are equal; they sort by their pinyin, A to Z first.
 */
public class ContactPersonInfo implements Parcelable, Comparable<ContactPersonInfo> {

    private int id;
    /**
     * The only field that equals and hashCode look at, so two persons with the same uid but
     * different names count as the same person.
     */
    private String uid;
    private String puid;
    private String fid;
    private String dxfid;
    private String ppfid;
    private String name;
    private String nick;
    private String uname;
    private int cata;
    private String phone;
    private String email;
    /**
     * compareTo orders by this field, and isSearchResult matches it with spaces removed;
     * getHeadPinyin uses it only when simplepinyin is empty.
     */
    private String fullpinyin;
    /**
     * Takes precedence over fullpinyin when the index letter is chosen, and search matches it as
     * it is, without removing spaces.
     */
    private String simplepinyin;
    private String dept;
    private String deptID;
    private String rights;
    private String pic;
    private int type;
    private int sex;
    private int status;
    private String schoolname;
    private int topsign;
    private long insertTime;
    private long attentionTime;
    /**
     * The user's remark: getShowName prefers it over name whenever it is non-empty, and search
     * also matches it.
     */
    private String alias;
    private int gid;
    private int eachother;
    private int manager;
    private int memberType;
    private String classId;
    private long lastReadTime;
    private long readerTime;
    private int resCount;
    private String showDesc;
    private int showType;
    private boolean canDel;
    /**
     * Crosses the Parcel through writeParcelable, so a null value comes back as null.
     */
    private UserFlowerData userFlowerData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public String getPpfid() {
        return ppfid;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getCata() {
        return cata;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getAttentionTime() {
        return attentionTime;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getEachother() {
        return eachother;
    }

    public void setEachother(int eachother) {
        this.eachother = eachother;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getReaderTime() {
        return readerTime;
    }

    public void setReaderTime(long readerTime) {
        this.readerTime = readerTime;
    }

    public int getResCount() {
        return resCount;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    /** The remark the user gave this person, else the name. */
    public String getShowName() {
        // An empty remark counts the same as a null one, so an alias of "" falls back to name; the
        // result is null when the alias is empty and name is null.
        return !TextUtils.isEmpty(alias) ? alias : name;
    }

    /**
     * The same as getShowName(): the remark this object carries (the address book's reads fill
     * it), else the name.
     */
    public String getShowName(Context context) {
        // The context is never read, so both overloads always return the same value.
        return getShowName();
    }

    /**
     * The upper-case first letter of the pinyin (simple pinyin first), or "#" when it is not a
     * letter from A to Z.
     */
    public String getHeadPinyin() {
        // Example: simplepinyin "zs" and fullpinyin "zhang san" give "zs"; an empty simplepinyin
        // falls through to "zhang san".
        String pinyin = !TextUtils.isEmpty(simplepinyin) ? simplepinyin : fullpinyin;
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        // trim() drops leading spaces, so " zs" still gives 'Z', and an all-blank value maps to
        // '#'. Upper-casing happens before the range check, so "li" yields "L" while "3d" or a
        // non-Latin first character yields "#".
        char c = Character.toUpperCase(pinyin.trim().isEmpty() ? '#' : pinyin.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * True when the keyword (ignoring case) is in the name, remark, nick, simple pinyin or full
     * pinyin (spaces removed), or, for keywords longer than 3 characters, in the phone or email.
     */
    public boolean isSearchResult(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        // Lower-cased with the default locale, the same locale contains() applies to each
        // candidate text, so the match ignores case on both sides.
        String key = keyword.toLowerCase(Locale.getDefault());
        // Example: fullpinyin "zhang san" and keyword "Zhang S" become "zhangsan" and "zhangs",
        // which match; the other fields keep their spaces.
        if (contains(name, key) || contains(alias, key) || contains(nick, key) || contains(simplepinyin, key)
                || (fullpinyin != null && contains(fullpinyin.replace(" ", ""), key.replace(" ", "")))) {
            return true;
        }
        // The length test uses the raw keyword, so "138" never searches the phone but "1380" does;
        // keywords of 3 characters or fewer cannot match on phone or email alone.
        return keyword.length() > 3 && (contains(phone, key) || contains(email, key));
    }

    private static boolean contains(String text, String key) {
        // A null field never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    /** The person as an Account, for views that show a user's statistics. */
    public Account toUserInfo() {
        // Copies 14 person fields. The alias, dxfid, ppfid, cata and the display-only fields stay
        // behind, so the Account carries the real name and not the remark.
        Account account = new Account();
        account.setUid(uid);
        account.setPuid(puid);
        account.setFid(fid);
        account.setName(name);
        account.setNick(nick);
        account.setUname(uname);
        account.setPic(pic);
        account.setSex(sex);
        account.setPhone(phone);
        account.setEmail(email);
        account.setDept(dept);
        account.setSchoolname(schoolname);
        account.setFullpinyin(fullpinyin);
        account.setSimplepinyin(simplepinyin);
        return account;
    }

    /** Letters A to Z before the rest, then by full pinyin, then by name. */
    @Override
    public int compareTo(ContactPersonInfo another) {
        // Only whether the head is a letter matters here, not which letter it is; the order among
        // lettered persons comes from the full-pinyin compare below.
        String head = getHeadPinyin();
        String otherHead = another.getHeadPinyin();
        boolean letter = !"#".equals(head);
        boolean otherLetter = !"#".equals(otherHead);
        if (letter != otherLetter) {
            // Example: a head of "W" against "#" returns -1, so the lettered person sorts first.
            return letter ? -1 : 1;
        }
        // A null pinyin or name compares as empty text, so it sorts before any non-empty value in
        // its group. Because uid plays no part, two different persons with the same full pinyin
        // and name compare as 0.
        int c = compareText(fullpinyin, another.fullpinyin);
        return c != 0 ? c : compareText(name, another.name);
    }

    private static int compareText(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactPersonInfo)) {
            return false;
        }
        // TextUtils.equals treats two null uids as equal, which agrees with hashCode returning 0
        // for a null uid.
        return TextUtils.equals(uid, ((ContactPersonInfo) o).uid);
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: adding, removing or
        // reordering a field here needs the same change there, or every later field is read out of
        // step.
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.fid);
        dest.writeString(this.dxfid);
        dest.writeString(this.ppfid);
        dest.writeString(this.name);
        dest.writeString(this.nick);
        dest.writeString(this.uname);
        dest.writeInt(this.cata);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.fullpinyin);
        dest.writeString(this.simplepinyin);
        dest.writeString(this.dept);
        dest.writeString(this.deptID);
        dest.writeString(this.rights);
        dest.writeString(this.pic);
        dest.writeInt(this.type);
        dest.writeInt(this.sex);
        dest.writeInt(this.status);
        dest.writeString(this.schoolname);
        dest.writeInt(this.topsign);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.attentionTime);
        dest.writeString(this.alias);
        dest.writeInt(this.gid);
        dest.writeInt(this.eachother);
        dest.writeInt(this.manager);
        dest.writeInt(this.memberType);
        dest.writeString(this.classId);
        dest.writeLong(this.lastReadTime);
        dest.writeLong(this.readerTime);
        dest.writeInt(this.resCount);
        dest.writeString(this.showDesc);
        dest.writeInt(this.showType);
        // The reader turns any non-zero byte back into true.
        dest.writeByte(this.canDel ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userFlowerData, flags);
    }

    public ContactPersonInfo() {
    }

    protected ContactPersonInfo(Parcel in) {
        // Reads in writeToParcel's order, and the types (int, long, String) must match too,
        // because a Parcel holds values without field names.
        this.id = in.readInt();
        this.uid = in.readString();
        this.puid = in.readString();
        this.fid = in.readString();
        this.dxfid = in.readString();
        this.ppfid = in.readString();
        this.name = in.readString();
        this.nick = in.readString();
        this.uname = in.readString();
        this.cata = in.readInt();
        this.phone = in.readString();
        this.email = in.readString();
        this.fullpinyin = in.readString();
        this.simplepinyin = in.readString();
        this.dept = in.readString();
        this.deptID = in.readString();
        this.rights = in.readString();
        this.pic = in.readString();
        this.type = in.readInt();
        this.sex = in.readInt();
        this.status = in.readInt();
        this.schoolname = in.readString();
        this.topsign = in.readInt();
        this.insertTime = in.readLong();
        this.attentionTime = in.readLong();
        this.alias = in.readString();
        this.gid = in.readInt();
        this.eachother = in.readInt();
        this.manager = in.readInt();
        this.memberType = in.readInt();
        this.classId = in.readString();
        this.lastReadTime = in.readLong();
        this.readerTime = in.readLong();
        this.resCount = in.readInt();
        this.showDesc = in.readString();
        this.showType = in.readInt();
        this.canDel = in.readByte() != 0;
        // Uses UserFlowerData's class loader so that the nested Parcelable's CREATOR can be found.
        this.userFlowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays of them from a
     * Parcel.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel source) {
            return new ContactPersonInfo(source);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };
}
