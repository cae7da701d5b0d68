/*
 * Plain holder that loadCloudSubscriptions fills from each list entry. It sets every field
 * whatever the scribeType, so the id that does not apply to a type is an empty string rather than
 * null.
 */
package com.elnoren.mobile.rss;

/**
 * One subscription as the cloud list (getUserScribes) sends it: scribeType 5, 16 and 17 are keyed by uuid, 2, 3 and 4 (newspaper, video, audio) by dxid.
 */
public class RssCloudSubscriptionInfo {
    /**
     * Read with optInt, so an entry without the key has type 0, which is none of the listed types.
     */
    private int scribeType;
    private String uuid;
    /**
     * The key for types 2, 3 and 4; loadChannelList reads the same dxid key of type-2 entries into
     * RssChannelInfo.uuid.
     */
    private String dxid;
    private String cataid;
    private String cataName;
    /**
     * loadChannelList reads the same name key as a newspaper's channel name.
     */
    private String name;
    private String logoUrl;
    private String cover;
    private String abstracts;
    /**
     * optInt leaves 0 when the server omits episode or sorder.
     */
    private int episode;
    private int sorder;

    public RssCloudSubscriptionInfo() {
    }

    public int getScribeType() {
        return scribeType;
    }

    public void setScribeType(int scribeType) {
        this.scribeType = scribeType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getSorder() {
        return sorder;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }
}
