/*
 * Fetches portal lists over the network and turns their JSON into the rss model objects, appending
 * them to lists the caller passes in. Every list loader goes through loadMsg, which downloads the
 * answer, checks result and yields the msg object, then through listOf; only then does it parse
 * entries, skipping any that are not JSON objects. Channel and catalogue loaders return counts or
 * paging figures, and cloud loaders return STATE_OK or STATE_FAILED. The item-link lookups go
 * through fillLink, which, unlike loadMsg, lets a JSONException reach the caller. Each call
 * downloads synchronously, since getContent returns the body directly, and nothing is cached
 * between calls.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfoParser;
import com.elnoren.mobile.contentcenter.video.VideoChannelInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads the content centre's and the subscriptions' lists from the portal servers. Every answer
 * has the envelope {"result":1,"msg":{"allCount":..,"pageCount":..,"pageSize":..,"list":[..]}};
 * a result other than 1, no answer or unreadable JSON gives an empty list. The cloud loaders
 * return a state: 1 loaded, 2 failed (callers then keep their local data).
 */
@NBSInstrumented
public class RssDataLoader {

    /**
     * An answer whose list is missing maps to STATE_FAILED, while an answer carrying an empty list
     * is STATE_OK.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_FAILED = 2;

    /**
     * Private constructor: the class is only a set of static loaders.
     */
    private RssDataLoader() {
    }

    /**
     * The "msg" object of a successful answer, or null.
     */
    private static JSONObject loadMsg(String url) {
        // A null or empty url returns before any download is attempted.
        if (url == null || url.length() == 0) {
            return null;
        }
        String content = NetworkUtils.getContent(url);
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(content);
            // result must be exactly 1; a missing result defaults to 0 and fails. A result of 1
            // without a msg object still returns null, which callers treat like a failure.
            if (obj.optInt("result", 0) != 1) {
                return null;
            }
            return obj.optJSONObject("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passing null through lets callers chain listOf(loadMsg(url)) and test once; a msg whose list
     * is missing or not an array also gives null.
     */
    private static JSONArray listOf(JSONObject msg) {
        if (msg == null) {
            return null;
        }
        return msg.optJSONArray("list");
    }

    /**
     * Missing keys give empty strings and resourceType 0 through the opt getters; nothing is
     * validated.
     */
    private static RssCataInfo parseCata(JSONObject o) {
        RssCataInfo cata = new RssCataInfo();
        cata.setCataId(o.optString("cataid"));
        cata.setCataName(o.optString("cataName"));
        cata.setCover(o.optString("cover"));
        cata.setIntro(o.optString("intro"));
        cata.setResourceType(o.optInt("resourceType"));
        return cata;
    }

    /**
     * A channel in the shape RssChannelInfo.getJsonStr writes for its resource type.
     */
    private static RssChannelInfo parseChannel(JSONObject o) {
        // Reads exactly the keys getJsonStr writes per type, so a channel round-trips, while
        // fields outside its type's shape stay null or 0. A missing resourceType reads as 0 and
        // takes the default branch.
        RssChannelInfo channel = new RssChannelInfo();
        int type = o.optInt("resourceType");
        channel.setResourceType(type);
        switch (type) {
            case 2:
                channel.setUuid(o.optString("dxid"));
                channel.setChannel(o.optString("npName"));
                channel.setLogoUrl(o.optString("coverUrl"));
                channel.setImgUrl(o.optString("cover"));
                break;
            case 3:
                channel.setUuid(o.optString("dxid"));
                channel.setChannel(o.optString("videoName"));
                channel.setCataName(o.optString("seriesId"));
                channel.setImgUrl(o.optString("cover"));
                channel.setVideoOwner(o.optString("author"));
                break;
            case 4:
                channel.setUuid(o.optString("dxid"));
                channel.setCataId(o.optString("cataid"));
                channel.setChannel(o.optString("audioName"));
                channel.setEpisode(o.optInt("itemCount"));
                break;
            default:
                channel.setCataId(o.optString("cataid"));
                channel.setCataName(o.optString("cataName"));
                channel.setUuid(o.optString("uuid"));
                channel.setChannel(o.optString("channel"));
                channel.setLogoUrl(o.optString("imgUrl"));
                channel.setSorder(o.optInt("sorder"));
                break;
        }
        return channel;
    }

    private static RssChannelItemInfo parseItem(JSONObject o, int resourceType) {
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setId(o.optString("id"));
        item.setChnlUuid(o.optString("chnlUuid"));
        item.setTitle(o.optString("title"));
        item.setLink(o.optString("link"));
        item.setDescription(o.optString("description"));
        item.setPubDate(o.optString("pubDate"));
        item.setAuthor(o.optString("author"));
        item.setAdrCover(o.optString("adrCover"));
        item.setIphCover(o.optString("iphCover"));
        item.setResourceType(resourceType);
        return item;
    }

    /**
     * Appends to the caller's list without clearing it; a failed load leaves the list untouched.
     */
    public static void loadCategories(String url, List<RssCataInfo> categories) {
        JSONArray list = listOf(loadMsg(url));
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                categories.add(parseCata(o));
            }
        }
    }

    /**
     * Catalogue entries share the category shape, so this only delegates.
     */
    public static void loadCatalogs(String url, List<RssCataInfo> catalogs) {
        loadCategories(url, catalogs);
    }

    /**
     * Fills the channels of one result page and returns the total count the server reports.
     */
    public static int loadChannels(String url, List<RssChannelInfo> channels) {
        JSONObject msg = loadMsg(url);
        JSONArray list = listOf(msg);
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                channels.add(parseChannel(o));
            }
        }
        // When allCount is absent, the fallback is the list's size after adding, which includes
        // anything the caller already had in the list; a fresh list given a page of 10 returns 10.
        return msg.optInt("allCount", channels.size());
    }

    /**
     * One page of a catalogue's resources from offset on: requestType 1 lists apps, any other
     * value channels. Returns the total count the server reports.
     */
    public static int loadResources(String url, List<IResourceInfo> resources, int requestType, int offset) {
        // The offset is appended as a query parameter: a url containing '?' gets '&offset=N', one
        // without gets '?offset=N'. For example, offset 20 on a url ending in ?cataid=5 makes it
        // end in ?cataid=5&offset=20. A null url stays null, and loadMsg turns it into a count of
        // 0.
        String pageUrl = url;
        if (pageUrl != null) {
            pageUrl += (pageUrl.contains("?") ? "&" : "?") + "offset=" + offset;
        }
        JSONObject msg = loadMsg(pageUrl);
        JSONArray list = listOf(msg);
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // requestType picks the parser for the whole call, so every entry of one page is
            // parsed the same way.
            if (requestType == 1) {
                resources.add(AppInfoParser.parse(o));
            } else {
                resources.add(parseChannel(o));
            }
        }
        // Uses the same allCount fallback as loadChannels, counting every entry in resources.
        return msg.optInt("allCount", resources.size());
    }

    /**
     * Fills the video series of one page; the page numbers come back, or null when nothing loaded.
     */
    public static RssChannelResult loadVideoChannels(String url, List<VideoChannelInfo> videos) {
        JSONObject msg = loadMsg(url);
        JSONArray list = listOf(msg);
        if (list == null) {
            // null rather than an empty result signals failure, so callers must check it before
            // reading the paging numbers.
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            VideoChannelInfo video = new VideoChannelInfo();
            video.setDxid(o.optString("dxid"));
            video.setVideoName(o.optString("videoName"));
            video.setSeriesId(o.optString("seriesId"));
            video.setCover(o.optString("cover"));
            video.setAuthor(o.optString("author"));
            video.setCataid(o.optString("cataid"));
            video.setEpisode(o.optInt("episode"));
            videos.add(video);
        }
        RssChannelResult result = new RssChannelResult();
        // Without paging data the page counts as a single page of what was added: 8 videos into an
        // empty list give total 8, size 8, pages 1.
        result.setTotalCount(msg.optInt("allCount", videos.size()));
        result.setPageSize(msg.optInt("pageSize", videos.size()));
        result.setPageCount(msg.optInt("pageCount", 1));
        return result;
    }

    /**
     * The items of an RSS channel from its item-list url (rssChannelItemListUrl).
     */
    public static void loadChannelItems(String url, List<RssChannelItemInfo> items) {
        // The value 1 marks RSS items; the JSON itself carries no type.
        loadItems(url, items, 1);
    }

    /**
     * The articles of a newspaper (resource type 2) from its list url (npDetailListUrl).
     */
    public static void loadRssItems(String url, List<RssChannelItemInfo> items) {
        loadItems(url, items, 2);
    }

    private static void loadItems(String url, List<RssChannelItemInfo> items, int resourceType) {
        JSONArray list = listOf(loadMsg(url));
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                items.add(parseItem(o, resourceType));
            }
        }
    }

    /**
     * Looks up the article link of a newspaper item (its paper's dxid is the item's chnlUuid);
     * true when a link was set.
     */
    public static boolean fillRssItemLink(RssChannelItemInfo item) throws JSONException {
        // The format takes chnlUuid first and id second; swapping them would query a different
        // article.
        return fillLink(item, String.format(ApiUrls2.npDetailContentUrl, item.getChnlUuid(), item.getId()));
    }

    /**
     * Looks up the article link of an RSS item by its id; true when a link was set.
     */
    public static boolean fillItemLink(RssChannelItemInfo item) throws JSONException {
        return fillLink(item, String.format(ApiUrls2.rssChannelItemInfoUrl, item.getId()));
    }

    /**
     * Parse errors, and a result-1 answer without a msg object, throw JSONException out to the
     * caller instead of returning false. The item changes only when a non-empty link came back.
     */
    private static boolean fillLink(RssChannelItemInfo item, String url) throws JSONException {
        String content = NetworkUtils.getContent(url);
        if (content == null || content.length() == 0) {
            return false;
        }
        JSONObject obj = NBSJSONObjectInstrumentation.init(content);
        if (obj.optInt("result", 0) != 1) {
            return false;
        }
        JSONObject msg = obj.getJSONObject("msg");
        String link = msg.optString("link");
        if (link == null || link.length() == 0) {
            return false;
        }
        item.setLink(link);
        return true;
    }

    /**
     * Downloads the article page at url and returns it with the item's fields; the article is
     * null when the download failed.
     */
    public static RssNewsDetailInfo loadNewsDetail(RssChannelItemInfo item, String url) {
        // The detail's link is the url passed in, not the item's own link, so the caller decides
        // which page is fetched.
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        detail.setId(item.getId());
        detail.setChnlUuid(item.getChnlUuid());
        detail.setTitle(item.getTitle());
        detail.setLink(url);
        detail.setDescription(item.getDescription());
        detail.setPubDate(item.getPubDate());
        detail.setAuthor(item.getAuthor());
        detail.setAdrCover(item.getAdrCover());
        detail.setIphCover(item.getIphCover());
        detail.setResourceType(item.getResourceType());
        String html = NetworkUtils.getContent(url);
        // An empty body is treated like a failed download, leaving article null.
        if (html != null && html.length() > 0) {
            detail.setArticle(html);
        }
        return detail;
    }

    /**
     * The newspapers (scribe type 2) among the user's cloud subscriptions.
     */
    public static void loadChannelList(String user, List<RssChannelInfo> channels) {
        // Keeps only scribeType 2 entries, mapping dxid to uuid, name to channel, logoUrl to
        // logoUrl and cover to imgUrl; these channels keep resourceType 0.
        JSONArray list = listOf(loadMsg(ApiUrls2.showUserScribesUrl));
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optInt("scribeType") == 2) {
                RssChannelInfo channel = new RssChannelInfo();
                channel.setUuid(o.optString("dxid"));
                channel.setChannel(o.optString("name"));
                channel.setLogoUrl(o.optString("logoUrl"));
                channel.setImgUrl(o.optString("cover"));
                channels.add(channel);
            }
        }
    }

    public static int loadCloudSubscriptions(String url, List<RssCloudSubscriptionInfo> subscriptions) {
        JSONObject msg = loadMsg(url);
        JSONArray list = listOf(msg);
        if (list == null) {
            return STATE_FAILED;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // Every entry is copied with all its keys; deciding which id matters by scribeType is
            // left to the caller.
            RssCloudSubscriptionInfo info = new RssCloudSubscriptionInfo();
            info.setScribeType(o.optInt("scribeType"));
            info.setUuid(o.optString("uuid"));
            info.setDxid(o.optString("dxid"));
            info.setCataid(o.optString("cataid"));
            info.setCataName(o.optString("cataName"));
            info.setName(o.optString("name"));
            info.setLogoUrl(o.optString("logoUrl"));
            info.setCover(o.optString("cover"));
            info.setAbstracts(o.optString("abstracts"));
            info.setEpisode(o.optInt("episode"));
            info.setSorder(o.optInt("sorder"));
            subscriptions.add(info);
        }
        return STATE_OK;
    }

    /**
     * Favourites kept on the server; an empty url (no favourites service) counts as failed.
     */
    public static int loadCloudFavorites(String url, List<RssFavoriteInfo> favorites) {
        JSONObject msg = loadMsg(url);
        JSONArray list = listOf(msg);
        if (list == null) {
            return STATE_FAILED;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            RssFavoriteInfo info = new RssFavoriteInfo();
            info.setNewsId(o.optString("newsId"));
            info.setCataId(o.optString("cataId"));
            info.setChnlUuid(o.optString("chnlUuid"));
            info.setTitle(o.optString("title"));
            info.setCover(o.optString("cover"));
            info.setPubData(o.optString("pubData"));
            info.setAbstracts(o.optString("abstracts"));
            info.setAuthor(o.optString("author"));
            info.setDetailUrl(o.optString("detailUrl"));
            info.setResourceType(o.optInt("resourceType"));
            // insertTime is read with optLong, so a missing value becomes 0.
            info.setInsertTime(o.optLong("insertTime"));
            favorites.add(info);
        }
        return STATE_OK;
    }
}
