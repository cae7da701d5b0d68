package com.elnoren.study.contacts;

/**
 * One of the user's units (schools or organisations) as the server's unit list sends it and the
 * multi-units table stores it: its name and fid (the unit id the department list is asked for).
 */
public class MultipleUnitsInfo {

    private String name;
    private String fid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
