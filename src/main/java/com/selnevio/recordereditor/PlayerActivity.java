/*
 * Binds to MediaPlayerService once the note's content names a recording. It then hands the service
 * a RecordingCallback that updates the time text, seek bar and play label, and sets isLoaded, the
 * flag that gates playing, seeking and editing. The fields status and isLoaded are filled in
 * onCreate and by the callback, and they are read by the play button, SeekBarChangeListener and
 * MenuClickListener. Opening the editor uses request code 2001 and swaps the player bar for
 * editBar until onActivityResult swaps them back. onDestroy stops the service and unbinds under
 * the same condition that was used for binding.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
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
import com.selnevio.util.ClickThrottle;
import com.selnevio.util.TimeUtils;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * The voice note player, in its shortest form: plays the recording of the note named by the "noteId"
 * extra (its content's recordFileUrl, from the local table through NoteDataManager) on the bound
 * MediaPlayerService. The play button starts and pauses it; the bar seeks (SeekBarChangeListener).
 * PlayerUtils reports the prepared length through onFailed and the position through onSaved.
 * The menu (MenuClickListener) edits the note in the editor, deletes it, copies its link or
 * shares it.
 */
public class PlayerActivity extends Activity {
    private static final String PLAY = "\u25B6";
    private static final String PAUSE = "\u275A\u275A";
    String noteId;
    /**
     * Taken from the note; it stays 0 when the note or its content is missing, and the seek bar
     * and the edit item treat 0 as not ready.
     */
    int status;
    /**
     * Set true by onFailed once the service reports a length and false again by onStop; play and
     * seek do nothing, and edit shows a toast, until it is true.
     */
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
            // The listener is installed before the source is set and prepared, so events raised
            // while preparing reach the views.
            player.setListener(new RecordingCallback() {
                @Override
                public void onStart() {
                    playButton.setText(PLAY);
                }

                @Override
                public void onSaved(long position, String time, int percent) {
                    timeText.setText(time);
                    // Progress uses the same units as the max set in onFailed from PlayerUtils'
                    // duration, so the thumb's place matches the position.
                    seekBar.setProgress((int) position);
                }

                @Override
                public void onFailed(String duration) {
                    isLoaded = true;
                    durationText.setText(duration);
                    // The bar's range is the duration cast to int; SeekBarChangeListener passes
                    // values from this same range to seekTo.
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
            // Once this is null, the play button ignores taps.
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
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        playButton = new Button(this);
        playButton.setText(PLAY);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the service is bound or the audio is loaded are dropped.
                if (playerHolder == null || !isLoaded) {
                    return;
                }
                MediaPlayerService player = playerHolder.getService();
                if (player.getStatus() == PlayerUtils.Status.PLAYING) {
                    player.pause();
                    playButton.setText(PLAY);
                } else {
                    player.play();
                    // The label turns to PAUSE only if play() really left the service in PLAYING,
                    // so a failed start keeps PLAY.
                    if (player.getStatus() == PlayerUtils.Status.PLAYING) {
                        playButton.setText(PAUSE);
                    }
                }
            }
        });
        OptionMenuView menuView = new OptionMenuView(this);
        menuView.inflate(R.menu.recorder_player);
        menuView.setOnOptionMenuClickListener(new MenuClickListener(this));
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
        // With no note or no content nothing is bound, audioUrl stays null and onDestroy skips
        // unbinding.
        if (note == null || TextUtils.isEmpty(note.getContent())) {
            return;
        }
        titleView.setText(note.getTitle());
        status = note.getStatu();
        // The content is parsed as a JSON object and only recordFileUrl is read; a missing key
        // gives null, and then no binding happens.
        audioUrl = JSONObject.parseObject(note.getContent()).getString("recordFileUrl");
        if (!TextUtils.isEmpty(audioUrl)) {
            timeText.setText(TimeUtils.formatDuration(0));
            // BIND_AUTO_CREATE creates the service if needed; the source is set and prepared
            // later, in onServiceConnected.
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
        // Callers must make sure shareUrl is not empty; MenuClickListener shows a toast instead
        // when it is.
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
            // RESULT_OK is set whatever result the editor returned.
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        // The service is stopped before unbinding, and only if the connection was made.
        if (playerHolder != null) {
            playerHolder.getService().stop();
        }
        // This repeats the condition under which onCreate bound the service, so unbind is called
        // only after a bind.
        if (!TextUtils.isEmpty(audioUrl)) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    static class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private final PlayerActivity activity;

        SeekBarChangeListener(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgress from onSaved also arrives here with fromUser false
            // and is ignored.
            if (fromUser) {
                // Status 0, or audio not yet loaded, shows a wait toast instead of seeking.
                if (activity.status == 0 || !activity.isLoaded) {
                    Toast.makeText(activity, "正在加载音频，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    activity.playerHolder.getService().seekTo(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    static class MenuClickListener implements OptionMenuView.OnOptionMenuClickListener {
        private final PlayerActivity activity;

        MenuClickListener(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menuItem) {
            // Editing passes four checks in order: a throttled double tap, audio not loaded,
            // status 0 and status 4 each return early, the last three with a toast.
            if (menuItem.getId() == R.id.menu_edit) {
                if (ClickThrottle.isFastClick()) {
                    return true;
                }
                if (!activity.isLoaded) {
                    Toast.makeText(activity, "正在加载音频，请稍后!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (activity.status == 0) {
                    Toast.makeText(activity, "音频合成中，暂时无法编辑，请稍后！", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (activity.status == 4) {
                    Toast.makeText(activity, "音频上传中，暂时无法编辑，请稍后！", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent intent = new Intent(activity, RecorderEditorActivity.class);
                intent.putExtra("noteId", activity.noteId);
                intent.putExtra("local", true);
                // mediaTime is the shown duration parsed back into milliseconds, so the editor
                // gets the length the player reported.
                intent.putExtra("mediaTime", TimeUtils.parseTimeToMillis(activity.durationText.getText().toString()));
                activity.startActivityForResult(intent, 2001);
                // The player is paused and the bars are swapped only after the editor is started;
                // onActivityResult restores them.
                activity.playerHolder.getService().pause();
                activity.editBar.setVisibility(View.VISIBLE);
                activity.playerBar.setVisibility(View.GONE);
            } else if (menuItem.getId() == R.id.menu_delete) {
                activity.deleteNote();
            } else if (menuItem.getId() == R.id.menu_copy_link) {
                // Copy and share both require status 2.
                if (activity.status != 2) {
                    Toast.makeText(activity, "笔记正在上传，暂时无法复制哦", Toast.LENGTH_SHORT).show();
                    return true;
                }
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The position shown in timeText, not the total length, goes into the link.
                int duration = (int) (TimeUtils.parseTimeToMillis(activity.timeText.getText().toString()) / 1000);
                // The note id is Base64-encoded with NO_WRAP flags, so no newline enters the URL;
                // the duration is in whole seconds, so 90500 ms becomes 90.
                cm.setPrimaryClip(ClipData.newPlainText("text", "http://recordnote.example/viewRecordNote/" + Base64.encodeToString(activity.noteId.getBytes(), Base64.NO_WRAP) + "?duration=" + duration));
                Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show();
            } else {
                // Every item other than edit, delete and copy link is treated as share.
                if (activity.status != 2) {
                    Toast.makeText(activity, "笔记正在上传，暂时无法分享哦!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (TextUtils.isEmpty(activity.shareUrl)) {
                    Toast.makeText(activity, "数据加载中，请稍后尝试！", Toast.LENGTH_SHORT).show();
                    return true;
                }
                activity.shareNote();
            }
            return true;
        }
    }
}
