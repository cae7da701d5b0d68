package com.elnoren.mobile.resource;

/**
 * A subject as the my/his subject lists show it: name, cover, subscription count, creation time
 * in milliseconds and the course id the local favor state is kept under.
 */
public class SubjectData {

    private String name;
    private String cover;
    private int subCount;
    private long createtime;
    private String mooc_courseId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public void setMooc_courseId(String mooc_courseId) {
        this.mooc_courseId = mooc_courseId;
    }
}
