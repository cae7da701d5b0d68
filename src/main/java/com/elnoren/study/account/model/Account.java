/*
 * Parcelable holder for an account profile: identifiers, names, contact details, int flags and
 * nested configuration objects, each exposed through a plain getter and setter with no validation.
 * The Parcel constructor and writeToParcel must handle the fields in the same order. The nested
 * AccountInfo, CodeInfos, CodeInfo, UnitConfigInfo and Controlinfo travel through their own
 * Parcelable code. The constants at the end are plain int and string codes that nothing in this
 * class reads.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账号
 */
public class Account implements Parcelable {

    /**
     * Reference-typed fields start null and ints start at 0 until a setter or the Parcel
     * constructor fills them; no field is checked for range or null.
     */
    private String fid;
    private String uid;
    private String puid;
    private String name;
    private int rosterrights;
    /**
     * Nested objects may be null: writeParcelable records a null marker and readParcelable returns
     * null for it, so a partly filled Account still round-trips.
     */
    private CodeInfos codeInfos;
    private int boundaccount;
    private int loginId;
    private CodeInfo codeInfo;
    private String invitecode;
    private String pic;
    private int type;
    private int isCertify;
    private String uname;
    private int copyRight;
    private String schoolname;
    private UnitConfigInfo unitConfigInfo;
    private String phone;
    /**
     * bindFanya and bindOpac travel through the Parcel as one byte each, 1 for true and 0 for
     * false.
     */
    private boolean bindFanya;

    /**
     * Plain strings are written with writeString, and a null string comes back as null.
     */
    private String updateWay;
    private String fullpinyin;
    private int status;
    private String roleid;
    private String nick;
    private String dxfid;

    private int rights;
    private int needInputCode;
    private int needIntruction;
    private boolean bindOpac;
    private String email;
    private String ppfid;
    private AccountInfo accountInfo;
    private String simplepinyin;
    private int sex;
    private String dept;
    private int isNewUser;
    private String category;
    private int maintype;
    private String url;
    private int toolbarType;
    private Controlinfo controlinfo;
    private int industry;

    /**
     * The public no-argument constructor leaves every field at its Java default, for callers that
     * build an Account through setters.
     */
    public Account() {
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them. Parcel stores no names, so
     * reading one field out of order shifts every later value into the wrong field, or into a
     * field of another type.
     */
    protected Account(Parcel in) {
        fid = in.readString();
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        rosterrights = in.readInt();
        // Each nested Parcelable is read with its own class's loader so the framework can find its
        // CREATOR.
        codeInfos = in.readParcelable(CodeInfos.class.getClassLoader());
        boundaccount = in.readInt();
        loginId = in.readInt();
        codeInfo = in.readParcelable(CodeInfo.class.getClassLoader());
        invitecode = in.readString();
        pic = in.readString();
        type = in.readInt();
        isCertify = in.readInt();
        uname = in.readString();
        copyRight = in.readInt();
        schoolname = in.readString();
        unitConfigInfo = in.readParcelable(UnitConfigInfo.class.getClassLoader());
        phone = in.readString();
        // Any nonzero byte reads back as true; since writeToParcel writes 1 or 0, true round-trips
        // as 1.
        bindFanya = in.readByte() != 0;
        updateWay = in.readString();
        fullpinyin = in.readString();
        status = in.readInt();
        roleid = in.readString();
        nick = in.readString();
        dxfid = in.readString();
        rights = in.readInt();
        needInputCode = in.readInt();
        needIntruction = in.readInt();
        bindOpac = in.readByte() != 0;
        email = in.readString();
        ppfid = in.readString();
        // accountInfo carries its own fields, in the order AccountInfo.writeToParcel writes them,
        // nested inside this stream.
        accountInfo = in.readParcelable(AccountInfo.class.getClassLoader());
        simplepinyin = in.readString();
        sex = in.readInt();
        dept = in.readString();
        isNewUser = in.readInt();
        category = in.readString();
        maintype = in.readInt();
        url = in.readString();
        toolbarType = in.readInt();
        controlinfo = in.readParcelable(Controlinfo.class.getClassLoader());
        // industry is the last value: a new field must be appended here and at the end of
        // writeToParcel, in the same position.
        industry = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor depends on. Strings, ints, bytes
        // and nested objects interleave: for example fid, uid, puid and name are strings, then
        // rosterrights is an int, then codeInfos is a nested object.
        dest.writeString(fid);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeInt(rosterrights);
        // flags is passed down unchanged to each nested object.
        dest.writeParcelable(codeInfos, flags);
        dest.writeInt(boundaccount);
        dest.writeInt(loginId);
        dest.writeParcelable(codeInfo, flags);
        dest.writeString(invitecode);
        dest.writeString(pic);
        dest.writeInt(type);
        dest.writeInt(isCertify);
        dest.writeString(uname);
        dest.writeInt(copyRight);
        dest.writeString(schoolname);
        dest.writeParcelable(unitConfigInfo, flags);
        dest.writeString(phone);
        // For example, bindFanya true writes byte 1, which the reader turns back into true.
        dest.writeByte((byte) (bindFanya ? 1 : 0));
        dest.writeString(updateWay);
        dest.writeString(fullpinyin);
        dest.writeInt(status);
        dest.writeString(roleid);
        dest.writeString(nick);
        dest.writeString(dxfid);
        dest.writeInt(rights);
        dest.writeInt(needInputCode);
        dest.writeInt(needIntruction);
        dest.writeByte((byte) (bindOpac ? 1 : 0));
        dest.writeString(email);
        dest.writeString(ppfid);
        dest.writeParcelable(accountInfo, flags);
        dest.writeString(simplepinyin);
        dest.writeInt(sex);
        dest.writeString(dept);
        dest.writeInt(isNewUser);
        dest.writeString(category);
        dest.writeInt(maintype);
        dest.writeString(url);
        dest.writeInt(toolbarType);
        dest.writeParcelable(controlinfo, flags);
        // This write must stay in step with the final read in the Parcel constructor.
        dest.writeInt(industry);
    }

    /**
     * Android unmarshals a Parcelable through a public static CREATOR field; without it, reading
     * an Account from a Parcel fails.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Account[size];
        }
    };

    /**
     * The accessors that follow do not copy, validate or trim their values, so callers share the
     * same references the object holds.
     */
    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRosterrights() {
        return rosterrights;
    }

    public void setRosterrights(int rosterrights) {
        this.rosterrights = rosterrights;
    }

    public CodeInfos getCodeInfos() {
        return codeInfos;
    }

    public void setCodeInfos(CodeInfos codeInfos) {
        this.codeInfos = codeInfos;
    }

    public int getBoundaccount() {
        return boundaccount;
    }

    public void setBoundaccount(int boundaccount) {
        this.boundaccount = boundaccount;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(CodeInfo codeInfo) {
        this.codeInfo = codeInfo;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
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

    public int getIsCertify() {
        return isCertify;
    }

    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public void setUnitConfigInfo(UnitConfigInfo unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBindFanya() {
        return bindFanya;
    }

    public void setBindFanya(boolean bindFanya) {
        this.bindFanya = bindFanya;
    }

    public String getUpdateWay() {
        return updateWay;
    }

    public void setUpdateWay(String updateWay) {
        this.updateWay = updateWay;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getNeedInputCode() {
        return needInputCode;
    }

    public void setNeedInputCode(int needInputCode) {
        this.needInputCode = needInputCode;
    }

    public int getNeedIntruction() {
        return needIntruction;
    }

    public void setNeedIntruction(int needIntruction) {
        this.needIntruction = needIntruction;
    }

    public boolean isBindOpac() {
        return bindOpac;
    }

    public void setBindOpac(boolean bindOpac) {
        this.bindOpac = bindOpac;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPpfid() {
        return ppfid;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getMaintype() {
        return maintype;
    }

    public void setMaintype(int maintype) {
        this.maintype = maintype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public Controlinfo getControlinfo() {
        return controlinfo;
    }

    public void setControlinfo(Controlinfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    public int getIndustry() {
        return industry;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    /**
     * TYPE_CLOSE and TYPE_OPEN are 1 and 2; nothing in this class compares the type field with
     * them.
     */
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_OPEN = 2;

    /**
     * The int default 0 of a new Account equals SEX_FEMALE, not SEX_SECRET (-1), so an unset sex
     * cannot be told apart from SEX_FEMALE.
     */
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_SECRET = -1;

    /**
     * These keys equal the cx_opac and cx_fanya field names in AccountInfo.
     */
    public static final String ACCOUNT_KEY_OPAC = "cx_opac";
    public static final String ACCOUNT_KEY_FANYA = "cx_fanya";

    /**
     * ACCOUNT_TYPE_OPAC and ACCOUNT_TYPE_FANYA are plain ints, and nothing here maps them to the
     * string keys above.
     */
    public static final int ACCOUNT_TYPE_OPAC = 1;
    public static final int ACCOUNT_TYPE_FANYA = 2;


    /**
     * HIDDEN_INFO is 1 and SHOW_INFO is 0, so an int left at its default reads as SHOW_INFO.
     */
    public static final int HIDDEN_INFO = 1;
    public static final int SHOW_INFO = 0;

    /**
     * LOGIN_BY_EMAIL and LOGIN_BY_PHONE are 1 and 2, so 0 matches neither.
     */
    public static final int LOGIN_BY_EMAIL = 1;
    public static final int LOGIN_BY_PHONE = 2;
}
