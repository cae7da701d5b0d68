package com.elnoren.mobile.group;

/**
 * The latest request to join a group the user manages, as the group-message header shows it:
 * who applied (u_name, u_photo), to which group (c_name) and when (applyTime, ms).
 */
public class GroupMessage {
    private String u_name;
    private String u_photo;
    private String c_name;
    private long applyTime;

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getU_photo() {
        return u_photo;
    }

    public void setU_photo(String u_photo) {
        this.u_photo = u_photo;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }
}
