/*
 * Checks the subscription code's smaller rules, each on hand-built beans. Examples are the JSON
 * content a video or audio channel produces and which update time a folder change moves. It also
 * covers what a cloud action without an address returns and which id a cloud subscription is keyed
 * by. The rest are the download list's row for a failed channel, a favourite kept when a non-owner
 * is removed, and play records delivered through a task callback. The play-record test resets two
 * DAO singletons, seeds one series and one record, and runs the task to completion.
 */
package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.VideoPlayRecordTask;
import com.elnoren.mobile.rss.database.FavoriteStore;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.settings.DownloadListAdapter;
import com.elnoren.video.database.PlayListDao;
import com.elnoren.video.database.PlayRecordDao;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of the subscription beans and settings: a channel's resource content in the shape the
 * resource parsers read back, the reload request the folder screens make, and a cloud action
 * without an address, and the key a cloud subscription is synced under (dxid for newspapers,
 * videos and audio, scribe types 2-4; uuid for the others), and the offline download list's row of
 * a channel whose download failed; a favourite kept when a user who does not own it is removed, and
 * the open courses' play records handed to their listener on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RssRulesTest {

    /**
     * A resource type of 3 makes getJsonStr use the video keys checked below.
     */
    @Test
    public void videoChannelContentHasTheVideoParserKeys() throws Exception {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setResourceType(3);
        channel.setUuid("series-7");
        channel.setChannel("Physics");
        channel.setCataName("s-7");
        channel.setImgUrl("http://img.example/7.png");
        channel.setVideoOwner("Teacher Li");

        // Each bean field is renamed in the JSON: uuid becomes dxid, channel becomes videoName,
        // cataName becomes seriesId, imgUrl becomes cover and videoOwner becomes author.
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
        // Type 4 switches to the audio keys, where the channel name is audioName.
        channel.setResourceType(4);
        channel.setUuid("album-3");
        channel.setChannel("Stories");
        channel.setEpisode(12);

        // The episode count is written as the number itemCount, read here with getInt, so 12 stays
        // 12.
        JSONObject json = new JSONObject(channel.getJsonStr());
        assertEquals("Stories", json.getString("audioName"));
        assertEquals(12, json.getInt("itemCount"));
    }

    @Test
    public void folderChangeRequestsAListReloadOnly() {
        Context context = RuntimeEnvironment.application;
        // The last update time is set to 100 first, so a later change to it would show up as a
        // different value.
        RssPrefs.setLastUpdateTime(context, 100L);
        RssPrefs.setFolderUpdateTime(context, 5000L);

        // After a folder change at 5000, the update time the screens read is 5000, while the last
        // update time stays 100. A folder change asks for a reload without moving the last sync
        // time.
        assertEquals(5000L, RssPrefs.getUpdateTime(context));
        assertEquals(100L, RssPrefs.getLastUpdateTime(context));
    }

    @Test
    public void cloudActionWithoutAddressFailsSoItIsKeptForLater() {
        // doInBackground is called directly on a task with no address set, and its 0 result is
        // what marks the action as failed.
        assertEquals(Integer.valueOf(0), new CloudActionTask().doInBackground());
    }

    /**
     * The uuid and dxid are set to different values so each assertion shows which of the two the
     * converter picked.
     */
    private static RssCloudSubscriptionInfo cloud(int type) {
        RssCloudSubscriptionInfo info = new RssCloudSubscriptionInfo();
        info.setScribeType(type);
        info.setUuid("uuid-1");
        info.setDxid("dxid-1");
        info.setName("Site");
        return info;
    }

    @Test
    public void dxidTypesAreKeyedByDxid() {
        // Scribe types 2, 3 and 4 take the dxid as the site id and keep the scribe type as the
        // resource type.
        for (int type : new int[]{2, 3, 4}) {
            RssCollectionsInfo info = RssChannelConverter.toCollectionsInfo(cloud(type));
            assertEquals("dxid-1", info.getSiteId());
            assertEquals(type, info.getResourceType());
        }
    }

    @Test
    public void otherTypesAreKeyedByUuid() {
        // Types 5, 16 and 17 take the uuid as the site id, and the name becomes the site name.
        for (int type : new int[]{5, 16, 17}) {
            RssCollectionsInfo info = RssChannelConverter.toCollectionsInfo(cloud(type));
            assertEquals("uuid-1", info.getSiteId());
            assertEquals("Site", info.getSiteName());
        }
    }

    @Test
    public void aFailedDownloadSaysSoInTheDownloadList() {
        Context context = RuntimeEnvironment.getApplication();
        // A percent of -2 is the failed state the download list is expected to show in its row
        // label.
        RssDownloadCollectionsInfo failed = new RssDownloadCollectionsInfo(new RssCollectionsInfo());
        failed.setSiteName("Sports news");
        failed.setPercent(-2);
        // With a null convert view and a real ListView as the parent, getView inflates a new row
        // for position 0.
        View row = new DownloadListAdapter(context, Collections.singletonList(failed)).getView(0, null, new ListView(context));
        TextView label = (TextView) row.findViewById(R.id.tv_downloadLable);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The failure label must be both visible and set to this exact text.
        assertEquals("下载失败", label.getText().toString());
    }

    @Test
    public void removingAUserWhoDoesNotOwnAFavoriteKeepsIt() {
        // The store is opened for user reader-31, who saves the favourite.
        FavoriteStore store = FavoriteStore.getInstance(RuntimeEnvironment.getApplication(), "reader-31");
        RssFavoriteInfo favorite = new RssFavoriteInfo();
        favorite.setNewsId("news-31");
        favorite.setTitle("Rain tomorrow");
        assertTrue(store.save(favorite));

        // Removing reader-32, who never owned news-31, must leave the favourite in place.
        store.removeOwner("news-31", "reader-32");
        assertTrue(store.exists("news-31"));
    }

    @Test
    public void playRecordsReachTheirListenerOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The DAO singletons are cleared so getInstance opens this test's database instead of one
        // held over from an earlier test.
        ReflectionHelpers.setStaticField(PlayListDao.class, "instance", null); // a last test's database
        ReflectionHelpers.setStaticField(PlayRecordDao.class, "instance", null);
        SSVideoPlayListBean series = new SSVideoPlayListBean();
        series.setStrVideoId("video-9");
        series.setStrSeriesId("series-9");
        series.setStrVideoName("Optics");
        series.setnCurrentPlay(1);
        series.setModuleId(1);
        PlayListDao.getInstance(context).insert(series);
        VideoPlayRecordInfo record = new VideoPlayRecordInfo();
        record.setSeriesId("series-9");
        record.setVideoEpisode(0);
        PlayRecordDao.getInstance(context).insert(record);

        // A list is used because the callback's inner class can only add to an effectively final
        // local.
        final List<Boolean> onMainThread = new ArrayList<>();
        VideoPlayRecordTask task = new VideoPlayRecordTask(context);
        // A limit of 1 keeps the task to the single seeded record.
        task.setLimit(1);
        task.setTaskCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
            }

            @Override
            public void onUpdateProgress(Object progress) {
                // Records whether the progress callback runs on the main looper.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // get() waits for the background work to finish. Progress updates go through the main
        // looper, so it is idled before the list is read.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one progress call is expected, and it must run on the main thread.
        assertEquals(Collections.singletonList(true), onMainThread);
    }
}
