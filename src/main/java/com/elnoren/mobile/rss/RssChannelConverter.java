/*
 * Static conversions between the RSS bean types. Each one builds a fresh target object and copies
 * fields one at a time, after first returning null for a null source. Paired methods such as
 * toSiteInfo and fromSiteInfo are not exact inverses: fields that exist on only one side are left
 * unset, and insert or update times are stamped with the current time during conversion.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.contentcenter.video.VideoChannelInfo;
import com.gartetor.document.RssFavoriteInfo;

/**
 * Field-by-field conversions between the RSS beans: list items, article details, the per-site
 * article table rows, favourites, cloud subscriptions and video series. A null source gives null.
 */
public class RssChannelConverter {

    /**
     * Stops instances being made outside the class; every member is static.
     */
    private RssChannelConverter() {
    }

    /**
     * A video series as a channel of resource type 3 (dxid as uuid, series id as category name,
     * matching RssChannelInfo.getJsonStr).
     */
    public static RssChannelInfo toRssChannel(VideoChannelInfo video) {
        if (video == null) {
            return null;
        }
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid(video.getDxid());
        channel.setChannel(video.getVideoName());
        channel.setCataId(video.getCataid());
        channel.setCataName(video.getSeriesId());
        channel.setLogoUrl(video.getCover());
        // The one cover fills both the logo and the image field.
        channel.setImgUrl(video.getCover());
        channel.setVideoOwner(video.getAuthor());
        channel.setEpisode(video.getEpisode());
        // 3 is the video resource type, the same value RssCataInfo's description gives for video.
        channel.setResourceType(3);
        return channel;
    }

    /**
     * Same as toRssChannel under another name.
     */
    public static RssChannelInfo fromVideoChannel(VideoChannelInfo video) {
        return toRssChannel(video);
    }

    public static RssSiteInfo toSiteInfo(RssNewsDetailInfo detail) {
        if (detail == null) {
            return null;
        }
        RssSiteInfo site = new RssSiteInfo();
        site.setId(detail.getId());
        site.setTitle(detail.getTitle());
        // Only getIphCover is read; the detail's adrCover is dropped.
        site.setCover(detail.getIphCover());
        site.setPubData(detail.getPubDate());
        site.setArticle(detail.getArticle());
        site.setArticleLink(detail.getLink());
        site.setAbstracts(detail.getDescription());
        site.setResourceType(detail.getResourceType());
        // The insert time is the moment of conversion, not a value taken from the detail.
        site.setInsertTime(System.currentTimeMillis());
        site.setSource(detail.getSource());
        site.setSourceUrl(detail.getSourceUrl());
        site.setVersion(detail.getVersion());
        return site;
    }

    public static RssNewsDetailInfo fromSiteInfo(RssSiteInfo site) {
        if (site == null) {
            return null;
        }
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        // A site has no channel uuid or author, so those stay unset on the returned detail.
        detail.setId(site.getId());
        detail.setTitle(site.getTitle());
        detail.setIphCover(site.getCover());
        // The site's single cover fills both iph and adr covers, so the two come back equal.
        detail.setAdrCover(site.getCover());
        detail.setPubDate(site.getPubData());
        detail.setArticle(site.getArticle());
        detail.setLink(site.getArticleLink());
        detail.setDescription(site.getAbstracts());
        detail.setResourceType(site.getResourceType());
        detail.setSource(site.getSource());
        detail.setSourceUrl(site.getSourceUrl());
        detail.setVersion(site.getVersion());
        return detail;
    }

    public static RssChannelItemInfo toChannelItem(RssSiteInfo site) {
        if (site == null) {
            return null;
        }
        // Article body, source, source URL and version are not carried to the list item.
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setId(site.getId());
        item.setTitle(site.getTitle());
        item.setIphCover(site.getCover());
        item.setAdrCover(site.getCover());
        item.setPubDate(site.getPubData());
        item.setLink(site.getArticleLink());
        item.setDescription(site.getAbstracts());
        item.setResourceType(site.getResourceType());
        return item;
    }

    public static RssNewsDetailInfo fromFavorite(RssFavoriteInfo favorite) {
        if (favorite == null) {
            return null;
        }
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        // newsId becomes the detail id and detailUrl its link; the favourite's insert time is not
        // copied.
        detail.setId(favorite.getNewsId());
        detail.setChnlUuid(favorite.getChnlUuid());
        detail.setTitle(favorite.getTitle());
        detail.setIphCover(favorite.getCover());
        detail.setAdrCover(favorite.getCover());
        detail.setPubDate(favorite.getPubData());
        detail.setArticle(favorite.getArticle());
        detail.setDescription(favorite.getAbstracts());
        detail.setAuthor(favorite.getAuthor());
        detail.setLink(favorite.getDetailUrl());
        detail.setResourceType(favorite.getResourceType());
        detail.setSource(favorite.getSource());
        detail.setSourceUrl(favorite.getSourceUrl());
        detail.setVersion(favorite.getVersion());
        return detail;
    }

    public static RssFavoriteInfo toFavoriteInfo(RssNewsDetailInfo detail) {
        if (detail == null) {
            return null;
        }
        RssFavoriteInfo favorite = new RssFavoriteInfo();
        favorite.setNewsId(detail.getId());
        favorite.setChnlUuid(detail.getChnlUuid());
        favorite.setTitle(detail.getTitle());
        // Only iphCover is read; adrCover is not kept on the favourite.
        favorite.setCover(detail.getIphCover());
        favorite.setPubData(detail.getPubDate());
        favorite.setArticle(detail.getArticle());
        favorite.setAbstracts(detail.getDescription());
        favorite.setAuthor(detail.getAuthor());
        favorite.setDetailUrl(detail.getLink());
        // Each call stamps a new insert time, so converting the same detail twice gives two
        // different values.
        favorite.setInsertTime(System.currentTimeMillis());
        favorite.setResourceType(detail.getResourceType());
        favorite.setSource(detail.getSource());
        favorite.setSourceUrl(detail.getSourceUrl());
        favorite.setVersion(detail.getVersion());
        return favorite;
    }

    /**
     * A cloud subscription as a local one: types 2, 3 and 4 are keyed by dxid, the rest by uuid;
     * the scribe type is the resource type.
     */
    public static RssCollectionsInfo toCollectionsInfo(RssCloudSubscriptionInfo cloud) {
        if (cloud == null) {
            return null;
        }
        int type = cloud.getScribeType();
        RssCollectionsInfo info = new RssCollectionsInfo();
        // For example, scribe type 3 takes getDxid() even when a uuid is present, while type 1
        // takes getUuid().
        info.setSiteId(type == 2 || type == 3 || type == 4 ? cloud.getDxid() : cloud.getUuid());
        info.setSiteName(cloud.getName());
        info.setCateId(cloud.getCataid());
        info.setCateName(cloud.getCataName());
        info.setLogoUrl(cloud.getLogoUrl());
        info.setCover(cloud.getCover());
        info.setAbstracts(cloud.getAbstracts());
        info.setResourceType(type);
        info.setAudioEpisode(cloud.getEpisode());
        info.setOrder(cloud.getSorder());
        // The last-update time is when the conversion ran, not a time sent by the server.
        info.setLastUpdate(System.currentTimeMillis());
        return info;
    }
}
