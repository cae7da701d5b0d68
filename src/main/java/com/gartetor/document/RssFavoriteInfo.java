/*
 * Holds one saved article together with the users who saved it, packed into owner as a
 * comma-separated id list. isOneOwner and deleteOneOwner read and rewrite that string, so one
 * record can be shared by several users. The other members are plain getters and setters. With no
 * serialVersionUID declared, the serialized form's id is computed from the class's shape, so
 * adding or removing a field makes previously serialized records unreadable.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * A saved (favourite) article. owner holds the ids of the users who saved it, comma separated.
 */
public class RssFavoriteInfo implements Serializable {

    private String cataId;
    private String newsId;
    private String title;
    private String cover;
    private String pubData;
    private String article;
    private String abstracts;
    private long insertTime;
    private int resourceType;
    private String owner;
    private String author;
    private String isbn;
    private String detailUrl;
    private String source;
    private String sourceUrl;
    private String chnlUuid;
    private int version;

    /** Whether the user is one of the owners. */
    public boolean isOneOwner(String user) {
        // A null user or a null owner list counts as no match rather than an error.
        if (user == null || owner == null) {
            return false;
        }
        // Each part is trimmed before comparing, so owner "a, b" matches user "b". The match is
        // exact, so user "1" does not match owner "12".
        for (String o : owner.split(",")) {
            if (o.trim().equals(user)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the user from the owners; the others stay in their order. */
    public void deleteOneOwner(String user) {
        // Nothing to remove when either value is null, and owner stays exactly as it was.
        if (user == null || owner == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The list is rebuilt from scratch. For example, owner " a,b ,,a" without user "a" becomes
        // "b": blank parts and every copy of the user are dropped, and the rest are trimmed.
        for (String o : owner.split(",")) {
            String t = o.trim();
            if (t.length() == 0 || t.equals(user)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(t);
        }
        // When no owner remains, owner becomes the empty string, not null.
        owner = sb.toString();
    }

    public String getCataId() { return cataId; }
    public void setCataId(String cataId) { this.cataId = cataId; }
    public String getNewsId() { return newsId; }
    public void setNewsId(String newsId) { this.newsId = newsId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getPubData() { return pubData; }
    public void setPubData(String pubData) { this.pubData = pubData; }
    public String getArticle() { return article; }
    public void setArticle(String article) { this.article = article; }
    public String getAbstracts() { return abstracts; }
    public void setAbstracts(String abstracts) { this.abstracts = abstracts; }
    public long getInsertTime() { return insertTime; }
    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }
    public int getResourceType() { return resourceType; }
    public void setResourceType(int resourceType) { this.resourceType = resourceType; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getIsbn() { return isbn; }
    public void setIsbn(String isbn) { this.isbn = isbn; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getSourceUrl() { return sourceUrl; }
    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
    public String getChnlUuid() { return chnlUuid; }
    public void setChnlUuid(String chnlUuid) { this.chnlUuid = chnlUuid; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
}
