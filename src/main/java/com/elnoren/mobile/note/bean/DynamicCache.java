package com.elnoren.mobile.note.bean;

/**
 * One cached page of a feed, a row of the dynamic_cache table: the feed type, group, page, the
 * puids it was loaded for and the server's raw JSON.
 */
public class DynamicCache {
    private int dynamicType;
    private String groupId;
    private int page;
    private String puids;
    private String cacheContent;

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPuids() {
        return puids;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }
}
