/*
 * Builds a vertical screen in code (title, video view, tappable list) and takes one source from
 * the launching intent, in a fixed order. A data URI is played at once. Otherwise a non-empty
 * "videoListString" is handed to VideoSeriesParser, whose callback fills the list and plays one
 * item. Otherwise a "SeriesInfo" extra only sets the title. The items and names lists stay
 * index-aligned, so tapping row n plays items[n]. Playback pauses in onPause and stops in
 * onDestroy.
 */
package com.elnoren.video.player;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.player.web.VideoSeriesParser;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video (and audio file) player. It plays the intent's data (a local file opened with
 * ACTION_VIEW), or the videos of a series given as JSON in "videoListString" (parsed by
 * VideoSeriesParser, first video first, the list below to switch). A series given only as
 * "SeriesInfo" shows its title.
 */
public class SsvideoPlayerActivity extends KeyboardAwareActivity {

    private VideoView videoView;
    private TextView titleView;
    /**
     * Parallel to names: names backs the adapter, and items holds the entry at the same index.
     * Both are cleared and refilled together so list positions keep matching.
     */
    private final List<VideoSeriesItem> items = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        root.addView(titleView);
        videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playItem(items.get(position));
            }
        });
        // Height 0 with weight 1 gives the list whatever height is left below the title and the
        // video.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        videoView.setMediaController(new MediaController(this));

        Uri data = getIntent().getData();
        String videoListString = getIntent().getStringExtra("videoListString");
        VideoSeriesInfo seriesInfo = (VideoSeriesInfo) getIntent().getSerializableExtra("SeriesInfo");
        // A data URI wins even when series extras are also present, because the branches are
        // checked in this order.
        if (data != null) {
            titleView.setText(data.getLastPathSegment());
            play(data);
        } else if (!TextUtils.isEmpty(videoListString)) {
            new VideoSeriesParser().loadVideoSeries(videoListString, new VideoSeriesParser.VideoSeriesCallback() {
                @Override
                public void onLoaded(VideoSeriesInfo info, List<VideoSeriesItem> loaded) {
                    // The parser answers through a callback, so the screen may already be closing;
                    // filling its views is skipped then.
                    if (isFinishing()) {
                        return;
                    }
                    titleView.setText(info.getTitle());
                    items.clear();
                    names.clear();
                    for (VideoSeriesItem item : loaded) {
                        items.add(item);
                        names.add(item.getVideoName());
                    }
                    listAdapter.notifyDataSetChanged();
                    if (!items.isEmpty()) {
                        // Clamps the series' play position into the list. With 4 items, a position
                        // of -1 plays item 0 and a position of 9 plays item 3.
                        playItem(items.get(Math.min(Math.max(info.getPlayPosition(), 0), items.size() - 1)));
                    }
                }
            });
        } else if (seriesInfo != null) {
            titleView.setText(seriesInfo.getTitle());
        }
    }

    private void playItem(VideoSeriesItem item) {
        // Items without a URL are ignored, so tapping such a row leaves the current video playing.
        if (item != null && !TextUtils.isEmpty(item.getVideoUrl())) {
            play(Uri.parse(item.getVideoUrl()));
        }
    }

    private void play(Uri uri) {
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a video that is actually playing when the screen leaves the foreground.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the video view's playback when the screen is destroyed, before the activity's own
        // teardown.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
