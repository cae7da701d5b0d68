package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elnoren.mobile.rss.database.RssPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the subscription beans and settings: a channel's resource content in the shape the
 * resource parsers read back, the reload request the folder screens make, and a cloud action
 * without an address.
 */
@RunWith(RobolectricTestRunner.class)
public class RssRulesTest {

    @Test
    public void videoChannelContentHasTheVideoParserKeys() throws Exception {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setResourceType(3);
        channel.setUuid("series-7");
        channel.setChannel("Physics");
        channel.setCataName("s-7");
        channel.setImgUrl("http://img.example/7.png");
        channel.setVideoOwner("Teacher Li");

        JSONObject json = new JSONObject(channel.getJsonStr());
        assertEquals("series-7", json.getString("dxid"));
        assertEquals("Physics", json.getString("videoName"));
        assertEquals("s-7", json.getString("seriesId"));
        assertEquals("http://img.example/7.png", json.getString("cover"));
        assertEquals("Teacher Li", json.getString("author"));
    }

    @Test
    public void audioChannelContentCarriesItsEpisodeCount() throws Exception {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setResourceType(4);
        channel.setUuid("album-3");
        channel.setChannel("Stories");
        channel.setEpisode(12);

        JSONObject json = new JSONObject(channel.getJsonStr());
        assertEquals("Stories", json.getString("audioName"));
        assertEquals(12, json.getInt("itemCount"));
    }

    @Test
    public void folderChangeRequestsAListReloadOnly() {
        Context context = RuntimeEnvironment.application;
        RssPrefs.setLastUpdateTime(context, 100L);
        RssPrefs.setFolderUpdateTime(context, 5000L);

        assertEquals(5000L, RssPrefs.getUpdateTime(context));
        assertEquals(100L, RssPrefs.getLastUpdateTime(context));
    }

    @Test
    public void cloudActionWithoutAddressFailsSoItIsKeptForLater() {
        assertEquals(Integer.valueOf(0), new CloudActionTask().doInBackground());
    }
}
