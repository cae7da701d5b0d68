package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.listener.RecordingCallback;
import com.selnevio.recordereditor.listener.ResultCallback;
import com.selnevio.recordereditor.service.MediaPlayerService;
import com.selnevio.util.TimeUtils;

import me.kareluo.ui.OptionMenuView;

/**
 * The voice note player, in its shortest form: plays the recording of the note named by the "noteId"
 * extra (its content's recordFileUrl, from the local table through NoteDataManager) on the bound
 * MediaPlayerService. The play button starts and pauses it; the bar seeks (PlayerActivityClosure3).
 * PlayerUtils reports the prepared length through onFailed and the position through onSaved.
 * The menu (PlayerActivityClosure2) edits the note in the editor, deletes it, copies its link or
 * shares it.
 */
public class PlayerActivity extends Activity {
    private static final String PLAY = "\u25B6";
    private static final String PAUSE = "\u275A\u275A";
    String noteId;
    int status;
    boolean isLoaded;
    MediaPlayerService.MediaPlayerBinder playerHolder;
    TextView timeText;
    TextView durationText;
    SeekBar seekBar;
    Button playButton;
    /** Shown instead of the player bar while the note is open in the editor. */
    TextView editBar;
    LinearLayout playerBar;
    /** The note's web address to share; nothing in the note's data names one yet. */
    String shareUrl;
    private String audioUrl;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerHolder = (MediaPlayerService.MediaPlayerBinder) service;
            MediaPlayerService player = playerHolder.getService();
            player.setListener(new RecordingCallback() {
                @Override
                public void onStart() {
                    playButton.setText(PLAY);
                }

                @Override
                public void onSaved(long position, String time, int percent) {
                    timeText.setText(time);
                    seekBar.setProgress((int) position);
                }

                @Override
                public void onFailed(String duration) {
                    isLoaded = true;
                    durationText.setText(duration);
                    seekBar.setMax((int) PlayerUtils.getInstance().getDuration());
                }

                @Override
                public void onStop() {
                    isLoaded = false;
                }
            });
            player.setDataSource(audioUrl);
            player.prepare();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerHolder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getIntent().getStringExtra("noteId");
        NoteInfo note = TextUtils.isEmpty(noteId) ? null : new NoteDataManager(this).findNote(noteId);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        timeText = new TextView(this);
        durationText = new TextView(this);
        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new PlayerActivityClosure3(this));
        playButton = new Button(this);
        playButton.setText(PLAY);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerHolder == null || !isLoaded) {
                    return;
                }
                MediaPlayerService player = playerHolder.getService();
                if (player.getStatus() == PlayerUtils.Status.PLAYING) {
                    player.pause();
                    playButton.setText(PLAY);
                } else {
                    player.play();
                    if (player.getStatus() == PlayerUtils.Status.PLAYING) {
                        playButton.setText(PAUSE);
                    }
                }
            }
        });
        OptionMenuView menuView = new OptionMenuView(this);
        menuView.inflate(R.menu.recorder_player);
        menuView.setOnOptionMenuClickListener(new PlayerActivityClosure2(this));
        root.addView(menuView);
        root.addView(titleView);
        playerBar = new LinearLayout(this);
        playerBar.setOrientation(LinearLayout.VERTICAL);
        playerBar.addView(timeText);
        playerBar.addView(seekBar);
        playerBar.addView(durationText);
        playerBar.addView(playButton);
        root.addView(playerBar);
        editBar = new TextView(this);
        editBar.setText(R.string.recorder_player_editing);
        editBar.setVisibility(View.GONE);
        root.addView(editBar);
        setContentView(root);
        if (note == null || TextUtils.isEmpty(note.getContent())) {
            return;
        }
        titleView.setText(note.getTitle());
        status = note.getStatu();
        audioUrl = JSONObject.parseObject(note.getContent()).getString("recordFileUrl");
        if (!TextUtils.isEmpty(audioUrl)) {
            timeText.setText(TimeUtils.formatDuration(0));
            bindService(new Intent(this, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Deletes the note (a local "voice_" note only here, others on the server too) and closes. */
    void deleteNote() {
        new NoteDataManager(this).deleteNote(noteId, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(PlayerActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    void shareNote() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(share, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            // Back from the editor: the player bar returns and the list reloads the note.
            editBar.setVisibility(View.GONE);
            playerBar.setVisibility(View.VISIBLE);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        if (playerHolder != null) {
            playerHolder.getService().stop();
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
