/*
 * Extends the list item with the downloaded article. RssDataLoader.loadNewsDetail builds one by
 * copying every item field and setting link to the fetched url.
 */
package com.elnoren.mobile.rss;

/**
 * One article with its body: the item fields plus the article HTML, favourite flag, source and version.
 */
public class RssNewsDetailInfo extends RssChannelItemInfo {
    /**
     * Stays null when loadNewsDetail got no body, which is how a failed download shows.
     */
    private String article;
    private String source;
    private String sourceUrl;
    /**
     * version and favorite start at 0 and false; loadNewsDetail sets neither of them, nor source
     * or sourceUrl.
     */
    private int version;
    private boolean favorite;

    public RssNewsDetailInfo() {
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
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

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
