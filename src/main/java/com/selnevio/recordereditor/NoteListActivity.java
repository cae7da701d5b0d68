/*
 * Builds a bar of back, search and new-note buttons over a RecyclerView whose adapter shares the
 * noteList field, so every change to that list is followed by notifyDataSetChanged. Notes come
 * from NoteDataManager.loadNoteList: a refresh when the screen is created, and a non-refresh load
 * whenever a screen started with request code 2001 returns. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. It reports to RecordStateCallback, which finds a note by
 * id and changes its status or merge percent in place. Tapping a row opens the player or the
 * detail screen with that note's id.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selnevio.recordereditor.adapter.NoteInfoAdapter;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.listener.PlaybackCallback;
import com.selnevio.recordereditor.listener.ResultCallback;
import com.selnevio.utils.ClickThrottle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of the user's recorded notes: loads them through NoteDataManager (from the server when
 * online, else from the local table), follows recording and merging broadcasts to update a note's
 * state, opens a recorded note in the player (a written one in NoteDetailActivity), and offers back,
 * search and a new recording.
 */
public class NoteListActivity extends Activity {
    /**
     * Sent as pageSize with currentPage fixed at 0, so each load asks only for the first page of
     * 20.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Shared by reference with noteAdapter. It is cleared and refilled on each successful load and
     * edited in place by RecordStateCallback.
     */
    List<NoteInfo> noteList = new ArrayList<>();
    NoteInfoAdapter noteAdapter;
    private NoteDataManager dataManager;
    private RecordBroadCastReceiver recordReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new BackClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.search), new SearchClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.new_note), new NewNoteClickListener(this)));
        root.addView(bar);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noteAdapter = new NoteInfoAdapter(this, noteList, new NoteInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The tag is used as an index into noteList; a tag that is not an Integer, or one
                // past the end of a list that has since shrunk, is ignored.
                Object tag = view.getTag();
                if (tag instanceof Integer && (Integer) tag < noteList.size()) {
                    // A note of another type than the meeting record ("2") is written, with no recording to play.
                    String type = noteList.get((Integer) tag).getNoteType();
                    // A null or empty type also goes to the player, so type "1" opens
                    // NoteDetailActivity while "" or "2" opens PlayerActivity.
                    Intent intent = new Intent(NoteListActivity.this, !TextUtils.isEmpty(type) && !"2".equals(type)
                            ? NoteDetailActivity.class : PlayerActivity.class);
                    intent.putExtra("noteId", noteList.get((Integer) tag).getNoteId());
                    // Request code 2001 makes onActivityResult reload the list when the opened
                    // screen closes.
                    startActivityForResult(intent, 2001);
                }
            }
        });
        recyclerView.setAdapter(noteAdapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The host app names its user in the extras; NoteDataManager reads it from these preferences.
        if (getIntent().hasExtra("userId")) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the NoteDataManager created just below sees the new user; userName is
            // stored as null if that extra is absent.
            getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE).edit()
                    .putString("login_user_id", getIntent().getStringExtra("userId"))
                    .putString("login_user_personal_name", getIntent().getStringExtra("userName")).apply();
        }
        dataManager = new NoteDataManager(this);
        // The receiver is built around RecordStateCallback and listens for the five recording
        // actions below; it stays registered until onDestroy.
        recordReceiver = new RecordBroadCastReceiver(new RecordStateCallback(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction(RecordBroadCastReceiver.ACTION_FINISH_RECORDING);
        filter.addAction(RecordBroadCastReceiver.ACTION_FINISH_COMBING);
        filter.addAction(RecordBroadCastReceiver.ACTION_ERROR_RECORDING);
        filter.addAction(RecordBroadCastReceiver.ACTION_PAUSE_RECORDING);
        filter.addAction(RecordBroadCastReceiver.ACTION_START_RECORDING);
        registerReceiver(recordReceiver, filter);
        // Only this first load asks for a refresh; reloads after a returning screen pass false.
        loadNotes(true);
    }


    /**
     * On success the list is replaced as a whole, and a null result leaves it empty. On error the
     * old contents stay and the adapter is only told to redraw.
     */
    private void loadNotes(boolean refresh) {
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", 0);
        params.put("pageSize", PAGE_SIZE);
        params.put("isRefresh", refresh);
        dataManager.loadNoteList(params, new ResultCallback<List<NoteInfo>>() {
            @Override
            public void onResult(List<NoteInfo> result) {
                noteList.clear();
                if (result != null) {
                    noteList.addAll(result);
                }
                noteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                noteAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started with 2001 (the player, the detail screen and the recorder) triggers
        // a reload on return, whatever its result code.
        if (requestCode == 2001) {
            loadNotes(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy(), pairing with the registration in onCreate so the
        // receiver does not outlive the activity.
        unregisterReceiver(recordReceiver);
        super.onDestroy();
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final NoteListActivity activity;

        BackClickListener(NoteListActivity noteListActivity) {
            activity = noteListActivity;
        }

        @Override
        public void onClick(View v) {
            // Each instrumented listener wraps its work between onClickEventEnter and
            // onClickEventExit, so the exit call runs after the action.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class SearchClickListener implements View.OnClickListener {
        final NoteListActivity activity;

        SearchClickListener(NoteListActivity noteListActivity) {
            activity = noteListActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent(activity, SearchActivity.class);
            activity.startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class NewNoteClickListener implements View.OnClickListener {
        final NoteListActivity activity;

        NewNoteClickListener(NoteListActivity noteListActivity) {
            activity = noteListActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // ClickThrottle.isFastClick() drops taps it judges too quick, so a double tap opens
            // one recorder rather than two.
            if (!ClickThrottle.isFastClick()) {
                Intent intent = new Intent(activity, RecorderEditorActivity.class);
                // Started with 2001 so the list reloads once the recorder returns.
                activity.startActivityForResult(intent, 2001);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Each callback scans noteList for the first note whose id equals the given one. It changes
     * that NoteInfo, puts the same object back and redraws. An id not in the list changes nothing,
     * and onPause and onPlay do nothing here.
     */
    static class RecordStateCallback implements PlaybackCallback {
        final NoteListActivity activity;

        RecordStateCallback(NoteListActivity noteListActivity) {
            activity = noteListActivity;
        }

        /**
         * Sets status 3 on the matching note; with notes a, b, c and recordId "b", only index 1
         * changes and the loop stops there.
         */
        @Override
        public void onLoad(String recordId) {
            int i = 0;
            while (i < activity.noteList.size()) {
                if (activity.noteList.get(i).getNoteId().equals(recordId)) {
                    NoteInfo info = activity.noteList.get(i);
                    info.setStatu(3);
                    activity.noteList.set(i, info);
                    activity.noteAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onProgress(String id, int percent) {
            // Stores the given percent, for example 40, on the matching note so its row redraws
            // with it.
            int i = 0;
            while (i < activity.noteList.size()) {
                if (activity.noteList.get(i).getNoteId().equals(id)) {
                    NoteInfo info = activity.noteList.get(i);
                    info.setCombinePercent(percent);
                    activity.noteList.set(i, info);
                    activity.noteAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
        }

        @Override
        public void onComplete(String taskId, String recordId) {
            // Sets status 4 on the matching note; taskId is not read.
            int i = 0;
            while (i < activity.noteList.size()) {
                if (activity.noteList.get(i).getNoteId().equals(recordId)) {
                    NoteInfo info = activity.noteList.get(i);
                    info.setStatu(4);
                    activity.noteList.set(i, info);
                    activity.noteAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
        }
    }
}
