package com.elnoren.mobile.note;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * One praiser of a note as the note-praises list sends it: the person (a ContactPersonInfo, so
 * the friend list shows it) with the praise's own fields: who praised (createrUserId,
 * createrPuid, createUserName, uphoto, schoolName; fid as the person's) and when (insertTime, the person's, milliseconds).
 */
public class NotePraiseUser extends ContactPersonInfo {
    private int createrUserId;
    private String createrPuid;
    private String createUserName;
    private String uphoto;
    private String schoolName;

    public int getCreaterUserId() {
        return createrUserId;
    }

    public void setCreaterUserId(int createrUserId) {
        this.createrUserId = createrUserId;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
