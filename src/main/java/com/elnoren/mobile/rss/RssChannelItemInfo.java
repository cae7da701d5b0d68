/*
 * Plain data holder for one item of a channel list. RssDataLoader.parseItem fills it field by
 * field, and loadNewsDetail copies it into an RssNewsDetailInfo.
 */
package com.elnoren.mobile.rss;

import java.io.Serializable;

/**
 * One entry of a channel's item list: id, owning channel uuid, title, link (filled later when the list does not carry it), summary, date, author, covers and resource type (2 newspaper, others RSS).
 */
public class RssChannelItemInfo implements Serializable {
    /**
     * Key used on its own for an RSS item's link lookup, and together with chnlUuid for a
     * newspaper article.
     */
    private String id;
    /**
     * For newspaper items this is the paper's dxid, which fillRssItemLink puts into the content
     * url together with id.
     */
    private String chnlUuid;
    private String title;
    /**
     * parseItem sets it from the list entry, giving an empty string when the key is absent;
     * fillItemLink and fillRssItemLink replace it only with a non-empty link.
     */
    private String link;
    private String description;
    private String pubDate;
    private String author;
    private String adrCover;
    private String iphCover;
    /**
     * Not read from the item JSON: loadChannelItems stamps 1 and loadRssItems stamps 2 on every
     * item they add.
     */
    private int resourceType;

    public RssChannelItemInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChnlUuid() {
        return chnlUuid;
    }

    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAdrCover() {
        return adrCover;
    }

    public void setAdrCover(String adrCover) {
        this.adrCover = adrCover;
    }

    public String getIphCover() {
        return iphCover;
    }

    public void setIphCover(String iphCover) {
        this.iphCover = iphCover;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }
}
