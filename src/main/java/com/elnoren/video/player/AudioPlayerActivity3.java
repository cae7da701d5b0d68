/*
 * Binds to AudioPlayerService when created and drives it through the PlayerController the service
 * hands back. On connection it either reattaches to the channel already loaded there, or gives the
 * service this channel's id and a ChannelLoader and then starts playback and the notification. The
 * two buttons call the controller and then refresh the episode number and the play/pause label.
 * Both buttons do nothing until the controller is connected, and an intent without a usable
 * channel closes the screen before any binding.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.SeriesQueryResult;
import com.elnoren.video.playlist.PlayListParser;

import java.util.List;

/**
 * Plays an audio channel (the "audioInfo" extra) through the bound AudioPlayerService: its episodes
 * are loaded page by page from the channel's audio list, playback starts at the saved episode, and
 * the screen offers play/pause and the next episode.
 */
public class AudioPlayerActivity3 extends Activity {
    public static final String EXTRA_AUDIO_INFO = "audioInfo";

    private AudioChannelInfo audioInfo;
    /**
     * Null before the service connects and after it disconnects; every use checks for null, so
     * taps in that time are ignored.
     */
    private AudioPlayerService.PlayerController controller;
    private TextView episodeText;
    private Button playButton;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a binding that was made.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            controller = (AudioPlayerService.PlayerController) service;
            // The channel info is handed over on every connection, even when that channel is
            // already playing.
            controller.setChannelInfo(audioInfo);
            // The same channel keeps playing when the screen opens again.
            if (audioInfo.getDxid().equals(controller.getSeriesId()) && controller.isReady()) {
                updateViews();
                return;
            }
            // The id and a ChannelLoader for this channel are set before initPlayback and
            // showNotification run.
            controller.setSeriesId(audioInfo.getDxid());
            controller.setPlayerController(new ChannelLoader(audioInfo.getDxid()));
            controller.initPlayback();
            controller.showNotification();
            updateViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            controller = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioInfo = (AudioChannelInfo) getIntent().getSerializableExtra(EXTRA_AUDIO_INFO);
        if (audioInfo == null || audioInfo.getDxid() == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(this);
        titleText.setText(audioInfo.getName());
        root.addView(titleText);
        episodeText = new TextView(this);
        root.addView(episodeText);
        LinearLayout bar = new LinearLayout(this);
        playButton = new Button(this);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller == null) {
                    return;
                }
                if (controller.isPlayingNow()) {
                    controller.pause();
                } else {
                    controller.resume();
                }
                updateViews();
            }
        });
        bar.addView(playButton);
        Button nextButton = new Button(this);
        nextButton.setText(">>");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    // Asks for the episode after the current one, so 3 gives 4; what happens past
                    // the last episode is up to the service.
                    controller.playEpisodeByNumber(controller.getCurrentEpisode() + 1);
                    updateViews();
                }
            }
        });
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
        bound = bindService(new Intent(this, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void updateViews() {
        if (controller == null) {
            return;
        }
        episodeText.setText(String.valueOf(controller.getCurrentEpisode()));
        // Before the first connection the button has no text, because updateViews returns early.
        playButton.setText(controller.isPlayingNow() ? "||" : ">");
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * Pages of the channel's audio list, as many episodes per page as the service counts.
     */
    static class ChannelLoader extends BasePlaylistLoader {
        private final String dxid;

        ChannelLoader(String dxid) {
            this.dxid = dxid;
        }

        @Override
        protected String getPageUrl(int page) {
            // For page 2 the format is filled with the dxid and 2, then the text
            // pagesHelper.pageSize=20 becomes pagesHelper.pageSize=50 (PAGE_SIZE); a URL without
            // that exact text is left unchanged.
            return String.format(ApiUrls2.showAudioPagedUrl, dxid, page)
                    .replace("pagesHelper.pageSize=20", "pagesHelper.pageSize=" + PAGE_SIZE);
        }

        @Override
        protected String getEpisodeName(int episode) {
            // Episodes are named by their number, so 7 becomes "7".
            return String.valueOf(episode);
        }

        @Override
        protected SeriesQueryResult parseResponse(String url, List<SSVideoPlayListBean> playList) {
            // loadPage passes the page URL here, and parseAudioPage uses it to fill playList and
            // return the paging figures.
            return PlayListParser.parseAudioPage(url, playList);
        }
    }
}
