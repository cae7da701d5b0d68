package com.elnoren.mobile.resource;

/**
 * A class's invitation as the course server returns it: class id, invite code and the
 * address of its QR-code picture.
 */
public class CourseQrCode {

    private String id;
    private String invitecode;
    private String cls2dbcurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }

    public void setCls2dbcurl(String cls2dbcurl) {
        this.cls2dbcurl = cls2dbcurl;
    }
}
