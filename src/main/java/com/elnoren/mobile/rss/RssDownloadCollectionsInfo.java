/*
 * Wraps a copy of a collection entry together with a download percentage, which callers update
 * through setPercent.
 */
package com.elnoren.mobile.rss;

/**
 * A subscription in the offline download list, with its download state: percent -1 waiting,
 * -2 failed, -3 stopped, 0-99 loading, 100 done.
 */
public class RssDownloadCollectionsInfo extends RssCollectionsInfo {
    /**
     * Starts at -1, so a newly made entry counts as waiting until setPercent is called.
     */
    private int percent = -1;

    /**
     * Copies each field through the getters and setters, so info must not be null; a field of
     * RssCollectionsInfo without a line here is not carried over.
     */
    public RssDownloadCollectionsInfo(RssCollectionsInfo info) {
        super();
        setMsg(info.getMsg());
        setSiteId(info.getSiteId());
        setSiteName(info.getSiteName());
        setCateId(info.getCateId());
        setCateName(info.getCateName());
        setLogoUrl(info.getLogoUrl());
        setCover(info.getCover());
        setAbstracts(info.getAbstracts());
        setReadOffline(info.getReadOffline());
        setOwner(info.getOwner());
        setLastUpdate(info.getLastUpdate());
        setResourceType(info.getResourceType());
        setAudioEpisode(info.getAudioEpisode());
        setOrder(info.getOrder());
        setUnitId(info.getUnitId());
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
