/*
 * Plain holder with no logic for one stored article of a site; each field starts null, 0 or 0L and
 * changes only through its setter.
 */
package com.elnoren.mobile.rss;

/**
 * One stored article of a subscribed site, as the per-site table "site<suffix>" keeps it (newsID, article text, links, read-by users, version).
 */
public class RssSiteInfo {
    private String id;
    private String title;
    private String cover;
    /**
     * Kept as a plain string, so no date parsing happens here; the name pubData matches the
     * favourites' key rather than pubDate on channel items.
     */
    private String pubData;
    private String article;
    /**
     * article holds the text and articleLink the page address separately, so either can be set
     * without the other.
     */
    private String articleLink;
    private String abstracts;
    private int resourceType;
    /**
     * A long, the same type loadCloudFavorites reads for a favourite's insertTime.
     */
    private long insertTime;
    /**
     * A single string for all readers, so any set of users must be packed into it by the caller.
     */
    private String alreadyReadedUsers;
    private String source;
    private String sourceUrl;
    /**
     * version is an int and reversion a separate string; nothing here keeps the two in step.
     */
    private int version;
    private String reversion;

    public RssSiteInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPubData() {
        return pubData;
    }

    public void setPubData(String pubData) {
        this.pubData = pubData;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getAlreadyReadedUsers() {
        return alreadyReadedUsers;
    }

    public void setAlreadyReadedUsers(String alreadyReadedUsers) {
        this.alreadyReadedUsers = alreadyReadedUsers;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getReversion() {
        return reversion;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }
}
