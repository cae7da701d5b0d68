/*
 * Runs one voice-note editing screen. onCreate loads the note by id or creates one, parses its
 * JSON content into the items list, builds every view in code and binds the recorder service. The
 * record button, gesture pad, shakes, picked files and comments all reach the list through
 * addItem, which changes items and refreshes the single adapter; the menus and the keyboard
 * listener only switch which toolbar or panel is visible. The binder in serviceHolder stays null
 * until the connection fires, so each recorder call checks it first. save writes items back into
 * the note's content, stores the row, hands any new segments to the merge service and finishes.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.ex.DbException;
import com.selnevio.core.xutils.x;
import com.selnevio.database.VoiceNoteDatabase;
import com.selnevio.recorderUtils.PathUtils;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.DragTouchCallback;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.selnevio.recordereditor.service.CombineAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;
import com.selnevio.util.ClickThrottle;
import com.selnevio.util.KeyboardVisibilityListener;
import com.selnevio.util.ShakeDetector;
import com.selnevio.util.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * The voice note editor: records the note on the bound RecorderService (a tap starts, pauses and
 * resumes; each resume is a new segment), keeps the note's items (the gesture pad adds a marker
 * after a time divider at the recording's time, a double tap a key point; a row's remove button
 * drops it, as DEL on a row does) and saves the note into the local table. A note with a new recording is saved as
 * "combining" (status 0) and its segments go to CombineAudioService, which merges them after the
 * note's earlier local recording and queues the upload; a note without one waits for upload
 * (status 1). The "noteId" extra opens a saved note (title and items); without it a new note
 * ("voice_" ids exist only locally). "local" and "mediaTime" (the played length in ms) come from
 * the player. The result is OK so the list reloads.
 * While recording, a shake adds a key point at the end. A row's tap opens the item menu (view, delete after a
 * confirmation, upload, broadcast to the sync class); the edit toolbar that the keyboard brings up sorts the rows by
 * dragging (DRAGING_EDITING rows start a drag) until done. Files picked from the cloud disk (NetResourceActivity) come back as items under
 * "1101", comments (CommentActivity) under "1103"; both go to the end.
 */
public class RecorderEditorActivity extends Activity implements NoteItemListener {
    public static final String EXTRA_NOTE_ID = "noteId";
    public static final String EXTRA_LOCAL = "local";
    public static final String EXTRA_MEDIA_TIME = "mediaTime";
    /**
     * Request codes for startActivityForResult: onActivityResult handles a return from the viewer
     * (3002) on its own, while the cloud-file and comment pickers (3003, 3004) share one parsing
     * path.
     */
    static final int REQUEST_VIEW_SOURCE = 3002;
    static final int REQUEST_RESOURCE = 3003;
    static final int REQUEST_COMMENT = 3004;

    /**
     * Starts as the caller's extra and may be null or empty; from the end of onCreate on it holds
     * the note's real id.
     */
    String noteId;
    boolean local;
    long mediaTime;
    /**
     * Not null after onCreate: either the stored note found by id or a fresh NoteInfo.
     */
    NoteInfo note;
    /** The note the items are added to. */
    String parentId;
    /**
     * The list handed to the adapter; each change here is followed by notifyDataSetChanged.
     */
    final List<VoiceNoteItem> items = new ArrayList<>();
    VoiceNoteItemAdapter adapter;
    EditText editText;
    final Handler handler = new Handler();
    /**
     * Incremented on every touch down on the gesture pad, just before the 400 ms runnable is
     * posted.
     */
    int pressCount;
    /**
     * Touch-down point and the latest point on the gesture pad; the swipe direction on release
     * comes from their difference.
     */
    float downX;
    float downY;
    float lastX;
    float lastY;
    /**
     * Set by the connection once binding finishes, and null before that and after a disconnect.
     */
    RecorderService.RecorderBinder serviceHolder;
    private Button recordButton;
    /**
     * Segment paths started in this session; save reads "not empty" as "a new recording was made".
     */
    private final ArrayList<String> segments = new ArrayList<>();
    private RecyclerView list;
    private ItemTouchHelper dragHelper;
    final FocusHelper focusHelper = new FocusHelper();
    View defaultToolbar;
    View editToolbar;
    View bottomBar;
    View sortPanel;
    View itemMenu;
    View playIcon;
    View pauseIcon;
    /**
     * Registered only while recording is running, and unregistered on pause, on a shake and in
     * onDestroy.
     */
    ShakeDetector shakeDetector;
    private KeyboardVisibilityListener keyboardListener;
    /** The row the item menu acts on. */
    int selectedPosition;
    /** Whether the recording paused for viewing an item resumes when the viewer returns. */
    boolean resumeAfterView;
    /** The sync class the item menu broadcasts to, and its state (1: closed). */
    String broadcastTarget;
    int broadcastStatus;
    /**
     * Sends an item to the sync class from the item menu.
     */
    NoteDataManager broadcaster;

    /** Puts the cursor into a text field and opens the keyboard for it. */
    class FocusHelper {
        /**
         * The field is focused first so the keyboard has a view to attach to; SHOW_IMPLICIT asks
         * for the keyboard without forcing it.
         */
        void a(EditText field) {
            field.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The binder arrives asynchronously after bindService in onCreate, so record taps made before
     * then do nothing.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceHolder = (RecorderService.RecorderBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceHolder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        local = getIntent().getBooleanExtra(EXTRA_LOCAL, false);
        mediaTime = getIntent().getLongExtra(EXTRA_MEDIA_TIME, 0);
        // Only a non-empty id is looked up; a failed lookup returns null and falls through to
        // creating a note.
        if (!TextUtils.isEmpty(noteId)) {
            note = new NoteDataManager(this).findNote(noteId);
        }
        if (note == null) {
            note = new NoteInfo();
            // A missing id becomes "voice_" plus a UUID without dashes (32 hex characters); an id
            // that was passed but not found is kept, so the new note is saved under it.
            note.setNoteId(TextUtils.isEmpty(noteId) ? "voice_" + UUID.randomUUID().toString().replaceAll("-", "") : noteId);
            // An empty user id is stored when the preference is absent.
            note.setUserId(getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE).getString("login_user_id", ""));
            note.setCreateTime(now());
        }
        // noteId is aligned with the note, because segment paths, the comment screen and uploads
        // all use it.
        noteId = note.getNoteId();
        parentId = noteId;
        JSONObject content = content();
        // Stored items sit under "noteObjects"; they are re-serialized and parsed again so each
        // one becomes a typed VoiceNoteItem.
        if (content.containsKey("noteObjects")) {
            items.addAll(JSONArray.parseArray(content.getJSONArray("noteObjects").toJSONString(), VoiceNoteItem.class));
        }

        // The whole layout is built in code as one vertical column. Views are added in this order:
        // button bar, title, list, gesture pad, the two option menus, the sort panel and the
        // bottom bar.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        recordButton = new Button(this);
        recordButton.setText(R.string.record_click_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        bar.addView(recordButton);
        Button saveButton = new Button(this);
        saveButton.setText(R.string.recorder_editor_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        bar.addView(saveButton);
        Button cloudFile = new Button(this);
        cloudFile.setText(R.string.recorder_editor_cloud_file);
        cloudFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's answer comes back in onActivityResult under REQUEST_RESOURCE.
                startActivityForResult(new Intent(RecorderEditorActivity.this, NetResourceActivity.class), REQUEST_RESOURCE);
            }
        });
        bar.addView(cloudFile);
        Button comment = new Button(this);
        comment.setText(R.string.recorder_editor_comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment screen gets the title as it currently stands in the field, even if
                // it has not been saved.
                startActivityForResult(new Intent(RecorderEditorActivity.this, CommentActivity.class)
                        .putExtra(CommentActivity.EXTRA_NOTE_ID, noteId)
                        .putExtra(CommentActivity.EXTRA_TITLE, editText.getText().toString()), REQUEST_COMMENT);
            }
        });
        bar.addView(comment);
        playIcon = new View(this);
        pauseIcon = new View(this);
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.GONE);
        bar.addView(playIcon);
        bar.addView(pauseIcon);
        root.addView(bar);
        // The button bar is the default toolbar; opening the keyboard swaps it for editToolbar.
        defaultToolbar = bar;
        editText = new EditText(this);
        editText.setText(note.getTitle());
        root.addView(editText);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts in EDITING. The sort menu switches it to DRAGING_EDITING and the done
        // button switches it back.
        adapter = new VoiceNoteItemAdapter(this, items, VoiceNoteItemAdapter.Status.EDITING, this);
        list.setAdapter(adapter);
        // Drags are not started by long press here; the adapter reports a handle touch through
        // onDragStart, which calls startDrag.
        dragHelper = new ItemTouchHelper(new DragTouchCallback(adapter));
        dragHelper.attachToRecyclerView(list);
        // A height of 0 with weight 1 on both the list and the gesture pad splits the leftover
        // height evenly between them.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        View gesturePad = new View(this);
        gesturePad.setOnTouchListener(new GesturePadTouchListener(this));
        root.addView(gesturePad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // menu takes id and title pairs; editToolbar has only the sort entry.
        editToolbar = menu(root, new SortMenuClickListener(this), R.id.menu_sort, R.string.recorder_editor_sort);
        // Four pairs give four entries: view, delete, upload and broadcast. The menu appears when
        // a row is tapped.
        itemMenu = menu(root, new ItemMenuClickListener(this), R.id.menu_view, R.string.recorder_editor_view,
                R.id.menu_delete, R.string.recorder_editor_delete, R.id.menu_upload, R.string.recorder_editor_upload,
                R.id.menu_broadcast, R.string.recorder_editor_broadcast);
        Button done = new Button(this);
        done.setText(R.string.recorder_editor_sort_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns the rows to EDITING and shows the default bar again; editToolbar
                // stays hidden because the sort action hid it.
                adapter.setStatus(VoiceNoteItemAdapter.Status.EDITING);
                adapter.notifyDataSetChanged();
                sortPanel.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
            }
        });
        sortPanel = done;
        sortPanel.setVisibility(View.GONE);
        root.addView(sortPanel);
        Button write = new Button(this);
        write.setText(R.string.recorder_editor_write);
        write.setOnClickListener(new WriteClickListener(this));
        // The write button appears only while the keyboard is open, as KeyboardToolbarListener
        // switches it.
        bottomBar = write;
        bottomBar.setVisibility(View.GONE);
        root.addView(bottomBar);
        setContentView(root);
        // Attached here and detached in onDestroy.
        keyboardListener = new KeyboardVisibilityListener(this, new KeyboardToolbarListener(this));
        keyboardListener.attach();
        // The detector is created here but only starts listening when recording starts.
        shakeDetector = new ShakeDetector(this, new KeyPointShakeListener(this));
        broadcaster = new NoteDataManager(this);
        bindService(new Intent(this, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
        // The result is set before anything else happens, so leaving with Back also reports OK and
        // the list reloads.
        setResult(RESULT_OK);
    }

    /** A hidden menu row under the list with the given ids and titles. */
    private View menu(LinearLayout root, OptionMenuView.OnOptionMenuClickListener listener, int... idsAndTitles) {
        OptionMenuView view = new OptionMenuView(this);
        List<OptionMenu> menus = new ArrayList<>();
        // Reads the ints two at a time, id then title resource. With 8 ints this builds 4 entries;
        // an odd count would read past the end of the array on the last step.
        for (int i = 0; i < idsAndTitles.length; i += 2) {
            menus.add(new OptionMenu(idsAndTitles[i], getString(idsAndTitles[i + 1])));
        }
        view.setOptionMenus(menus);
        view.setOnOptionMenuClickListener(listener);
        view.setVisibility(View.GONE);
        // The view is added to root when menu is called, so its place in the column follows the
        // order of the calls in onCreate.
        root.addView(view);
        return view;
    }

    /** Asks before the item menu's delete; the listener runs on confirmation. */
    static void confirmDelete(final RecorderEditorActivity activity, final View.OnClickListener listener) {
        // The item menu is hidden before the dialog opens, so cancelling leaves it closed.
        activity.itemMenu.setVisibility(View.GONE);
        new AlertDialog.Builder(activity).setMessage(R.string.recorder_editor_delete_confirm)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The confirmation listener receives null as its view.
                        listener.onClick(null);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recording resumes only if a pause was made for the viewer. resumeAfterView is cleared
        // first, and toggleRecording, called from the paused state, resumes into a new segment.
        // The viewer's resultCode is not checked.
        if (requestCode == REQUEST_VIEW_SOURCE && resumeAfterView) {
            resumeAfterView = false;
            toggleRecording();
        } else if ((requestCode == REQUEST_RESOURCE || requestCode == REQUEST_COMMENT) && resultCode == RESULT_OK
                && data != null && (data.hasExtra("1101") || data.hasExtra("1103"))) {
            // When both keys are present the comment key wins and only that array is read.
            String key = data.hasExtra("1103") ? "1103" : "1101";
            for (VoiceNoteItem item : JSONArray.parseArray(data.getStringExtra(key), VoiceNoteItem.class)) {
                // Items that arrive without an id get a UUID without dashes, the same form as
                // locally made items.
                if (TextUtils.isEmpty(item.getId())) {
                    item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                }
                // The item's own type is passed, so a time divider is added only for an item typed
                // DIVIDER. Each item is appended at the current end, which keeps the picked order.
                addItem(item.getFileType(), item, parentId, true, items.size());
            }
        }
    }

    private JSONObject content() {
        // An empty content string yields an empty object, so callers can call containsKey and put
        // without null checks.
        return TextUtils.isEmpty(note.getContent()) ? new JSONObject() : JSONObject.parseObject(note.getContent());
    }

    private static String now() {
        // Same format for the create time and the update time, in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Starts recording, pauses it, or resumes it into a new segment (named as AudioRecorder names them). */
    void toggleRecording() {
        if (serviceHolder == null) {
            return;
        }
        RecorderService service = serviceHolder.getService();
        RecorderService.Status status = service.getStatus();
        // Pausing also stops shake detection and shows the pause icon; the segment list is not
        // changed.
        if (status == RecorderService.Status.STATUS_START) {
            service.pauseRecording();
            shakeDetector.unregisterSensor();
            recordButton.setText(R.string.record_continue_record);
            playIcon.setVisibility(View.GONE);
            pauseIcon.setVisibility(View.VISIBLE);
            return;
        }
        // prepare runs only from the not-ready state, so later resumes skip it.
        if (status == RecorderService.Status.STATUS_NO_READY) {
            service.prepare(noteId);
        }
        // Segment names come from the note id plus the number of earlier segments. For noteId
        // "voice_ab" the taps give "voice_ab", then "voice_ab1", then "voice_ab2", each with
        // ".aac". The first segment has no number.
        segments.add(PathUtils.getSegmentPath(segments.isEmpty() ? noteId : noteId + segments.size(), ".aac"));
        // Each start and resume passes the same ".m4a" path for the note.
        service.startRecord(PathUtils.getFilePath(noteId, ".m4a"));
        recordButton.setText(R.string.record_click_record_pause);
        playIcon.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
        shakeDetector.registerSensor();
    }

    /**
     * Adds the item at position; with type DIVIDER a time divider at the recording's time goes before it.
     */
    void addItem(VoiceNoteItem.Type type, VoiceNoteItem item, String parentId, boolean scroll, int position) {
        // Clamps the position to an append. For example, position 10 with 3 items gives 3.
        int at = Math.min(position, items.size());
        if (type == VoiceNoteItem.Type.DIVIDER) {
            VoiceNoteItem divider = new VoiceNoteItem();
            divider.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            divider.setFileType(VoiceNoteItem.Type.DIVIDER);
            // The divider shows the recorder's elapsed time, or 0 when the service is not bound or
            // has no recorder yet, formatted by TimeUtils.
            divider.setStartTime(TimeUtils.formatDuration(serviceHolder == null || serviceHolder.getService().getRecorder() == null
                    ? 0 : serviceHolder.getService().getRecorder().getElapsedMillis()));
            // The post-increment puts the item right after its divider. With at = 3 the divider
            // goes to 3 and the item to 4.
            items.add(at++, divider);
        }
        items.add(at, item);
        adapter.notifyDataSetChanged();
        if (scroll) {
            // Scrolls to the item itself, not to the divider above it.
            list.scrollToPosition(at);
        }
    }

    /** Stops the recording and saves the note into the local table; a new recording goes to be merged. */
    void save() {
        // Read before stopRecord, and only cleared after the merge is started, so it reflects what
        // this session recorded.
        boolean recorded = !segments.isEmpty();
        if (serviceHolder != null) {
            serviceHolder.getService().stopRecord();
        }
        JSONObject content = content();
        // The earlier recording path is read before content is rewritten; save never changes
        // "recordFileUrl".
        String earlier = content.getString("recordFileUrl");
        // Items go through a JSON string round trip so they are stored in content as plain JSON
        // objects.
        content.put("noteObjects", JSONArray.parseArray(JSONArray.toJSONString(items)));
        note.setTitle(editText.getText().toString());
        note.setContent(content.toJSONString());
        note.setUpdateTime(now());
        // Status 0 marks a note whose audio still has to be merged; 1 marks a note waiting only
        // for upload.
        note.setStatu(recorded ? 0 : 1);
        try {
            x.getDb(VoiceNoteDatabase.getInstance().getDatabase(this)).replace(note);
        } catch (DbException e) {
            e.printStackTrace();
            // On a database error the method returns before merging and finishing, so the editor
            // stays open and the segments are kept.
            return;
        }
        if (recorded) {
            String taskId = "task_" + UUID.randomUUID().toString().replaceAll("-", "");
            // The millisecond suffix gives each save its own output file. For example, "voice_ab"
            // saved at millis 12345 gives "voice_ab_12345" with ".m4a".
            String out = PathUtils.getFilePath(noteId + "_" + System.currentTimeMillis(), ".m4a");
            // The upload task is registered under taskId before the merge starts, and the same
            // taskId is passed to the merge.
            new NoteDataManager(this).addUploadTask(noteId, taskId, out, true);
            // A copy of the segments is passed because the list is cleared on the next line. An
            // earlier recording is passed only when it is a local path; one starting with "http",
            // or none at all, gives null.
            CombineAudioService.startCombine(this, new ArrayList<>(segments), null,
                    earlier != null && !earlier.startsWith("http") ? earlier : null, out, noteId, taskId);
            segments.clear();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: the shake sensor, the keyboard listener and the service
        // binding.
        shakeDetector.unregisterSensor();
        keyboardListener.detach();
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onKeyPressed(VoiceNoteItem.Type type, int keyCode, int pos) {
        // The rows report DEL on a tag, a divider or an empty text: the row goes.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            onRemoveClick(pos);
        }
    }

    @Override
    public void onItemTextChanged(VoiceNoteItem item, int pos) {
    }

    @Override
    public int getFocusedPosition() {
        // -1 means that no row is reported as focused.
        return -1;
    }

    @Override
    public void onItemFocusChanged(int pos, boolean focused) {
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Stored so that the menu actions, which run later, know which row was tapped.
        selectedPosition = pos;
        itemMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRemoveClick(int pos) {
        // Positions outside the list are ignored, so a stale position from a row does not throw.
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(int pos) {
    }

    @Override
    public void onItemCheckChanged(int pos, boolean isChecked) {
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder) {
        dragHelper.startDrag(holder);
    }

    static class GesturePadTouchListener implements View.OnTouchListener {
        final RecorderEditorActivity activity;

        GesturePadTouchListener(RecorderEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Each release turns the finger's movement since touch down into at most one marker.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.downX = event.getX();
                    activity.downY = event.getY();
                    activity.lastX = event.getX();
                    activity.lastY = event.getY();
                    activity.pressCount += 1;
                    // Posted on the shared handler, 400 ms after every touch down.
                    activity.handler.postDelayed(new RecorderEditorLongPressRunnable(this), 400);
                    break;
                case MotionEvent.ACTION_MOVE:
                    activity.lastX = event.getX();
                    activity.lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A new item is built on every release, but it is added only if a direction
                    // matched.
                    VoiceNoteItem voiceNoteItem = new VoiceNoteItem();
                    voiceNoteItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));

                    // Vertical checks come first and need more than 25 px of travel and more
                    // vertical than horizontal movement. For example, down at (100,100) and up at
                    // (110,160) gives dy 60 and dx 10, which is UNFAVOUR.
                    if (activity.lastY - activity.downY > 0 && Math.abs(activity.lastY - activity.downY) > 25
                            && Math.abs(activity.lastY - activity.downY) > Math.abs(activity.lastX - activity.downX)) {

                        voiceNoteItem.setFileType(VoiceNoteItem.Type.UNFAVOUR);
                    } else if (activity.lastY - activity.downY < 0 && Math.abs(activity.lastY - activity.downY) > 25
                            && Math.abs(activity.lastY - activity.downY) > Math.abs(activity.lastX - activity.downX)) {

                        voiceNoteItem.setFileType(VoiceNoteItem.Type.FAVOUR);
                    } else if (activity.lastX - activity.downX > 0 && Math.abs(activity.lastX - activity.downX) > 25) {

                        voiceNoteItem.setFileType(VoiceNoteItem.Type.TASK);
                    } else if (activity.lastX - activity.downX < 0 && Math.abs(activity.lastX - activity.downX) > 25) {

                        voiceNoteItem.setFileType(VoiceNoteItem.Type.DOUBT);
                    }
                    if (voiceNoteItem.getFileType() != null) {
                        // DIVIDER makes addItem put a time divider before the marker; both are
                        // appended at the end.
                        activity.addItem(VoiceNoteItem.Type.DIVIDER, voiceNoteItem, activity.parentId, true, activity.items.size());

                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so this view keeps receiving the MOVE and UP events of the
            // gesture.
            return true;
        }
    }

    static class SortMenuClickListener implements OptionMenuView.OnOptionMenuClickListener {
        private final RecorderEditorActivity activity;

        SortMenuClickListener(RecorderEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menuItem) {
            if (menuItem.getId() == R.id.menu_sort) {
                // The switch happens only from EDITING; if the rows are already dragging, the tap
                // only refreshes them.
                if (activity.adapter.getStatus() == VoiceNoteItemAdapter.Status.EDITING) {
                    activity.adapter.setStatus(VoiceNoteItemAdapter.Status.DRAGING_EDITING);
                }
                activity.adapter.notifyDataSetChanged();

                // The keyboard is hidden so the rows can be dragged; closing it also hides the
                // bottom bar through the keyboard listener.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.editText.getWindowToken(), 0);

                // The sort panel replaces editToolbar until done is pressed.
                activity.sortPanel.setVisibility(View.VISIBLE);
                activity.editToolbar.setVisibility(View.GONE);
            }

            return true;
        }
    }

    static class ItemMenuClickListener implements OptionMenuView.OnOptionMenuClickListener {
        final RecorderEditorActivity activity;

        ItemMenuClickListener(RecorderEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menuItem) {
            if (menuItem.getId() == R.id.menu_delete) {
                // Deletion happens only after the dialog is confirmed.
                RecorderEditorActivity.confirmDelete(
                        activity,
                        new RecorderEditorDeleteClickListener(this)
                );
            }
            if (menuItem.getId() == R.id.menu_view) {
                // Fast repeat taps on view are dropped, so the viewer does not open twice.
                if (ClickThrottle.isFastClick()) {
                    return true;
                }
                // selectedPosition was set by onItemClick when the menu opened.
                VoiceNoteItem item = activity.items.get(activity.selectedPosition);
                if (item.getFileType() == VoiceNoteItem.Type.IMAGE) {
                    ArrayList<String> images = new ArrayList<>();
                    int select = 0;
                    // Builds the gallery from image rows. A local file is used when it exists,
                    // otherwise the remote URL. select is the tapped image's index within the
                    // gallery: with images at rows 2, 5 and 7 and row 5 tapped, select is 1.
                    for (int index = 1; index < activity.items.size(); index++) {
                        VoiceNoteItem it = activity.items.get(index);
                        if (it.getFileType() == VoiceNoteItem.Type.IMAGE) {
                            if (!TextUtils.isEmpty(it.getLocalFileUrl())) {
                                if (new File(it.getLocalFileUrl()).exists()) {
                                    images.add(it.getLocalFileUrl());
                                } else {
                                    images.add(it.getFileUrl());
                                }
                            } else {
                                images.add(it.getFileUrl());
                            }
                            if (activity.selectedPosition == index) {
                                select = images.size() - 1;
                            }
                        }
                    }
                    Intent intent = new Intent(activity, ViewImageActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    intent.putExtra("current", select);
                    activity.startActivity(intent);
                } else if (item.getFileType() == VoiceNoteItem.Type.DOCUMENT ||
                        item.getFileType() == VoiceNoteItem.Type.OTHER ||
                        item.getFileType() == VoiceNoteItem.Type.VIDEO ||
                        item.getFileType() == VoiceNoteItem.Type.VOICE) {
                    // Recording pauses while a video or voice item is open, and resumeAfterView
                    // records whether it was running, so onActivityResult knows whether to resume.
                    if ((item.getFileType() == VoiceNoteItem.Type.VIDEO || item.getFileType() == VoiceNoteItem.Type.VOICE) && activity.serviceHolder != null) {
                        if (activity.serviceHolder.getService().getStatus() == RecorderService.Status.STATUS_START) {
                            activity.resumeAfterView = true;
                            activity.serviceHolder.getService().pauseRecording();
                            activity.playIcon.setVisibility(View.GONE);
                            activity.pauseIcon.setVisibility(View.VISIBLE);
                        } else {
                            // Not recording: on return, recording is left as it was.
                            activity.resumeAfterView = false;
                        }
                    }
                    // Documents, other files, video and voice open in the web viewer; its return
                    // comes back as REQUEST_VIEW_SOURCE.
                    Intent intent = new Intent(activity, ViewSourceWebActivity.class);
                    intent.putExtra("url", item.getFileUrl());
                    intent.putExtra("title", item.getFileName());
                    intent.putExtra("resId", item.getResId());
                    activity.startActivityForResult(intent, RecorderEditorActivity.REQUEST_VIEW_SOURCE);
                }
            }
            if (menuItem.getId() == R.id.menu_upload) {
                VoiceNoteItem item = activity.items.get(activity.selectedPosition);
                // Queues the item's local file for upload, keyed by the note id and the item id.
                UploadService.enqueueUpload(activity, activity.noteId, item.getId(), item.getLocalFileUrl());
            }
            if (menuItem.getId() == R.id.menu_broadcast) {
                // Sends only when a target is set and its state is not closed (1); otherwise the
                // tap does nothing.
                if (activity.broadcastTarget != null && activity.broadcastStatus != 1) {
                    VoiceNoteItem item = activity.items.get(activity.selectedPosition);

                    // The whole item is sent as a JSON string.
                    activity.broadcaster.sendSyncMessage(activity.broadcastTarget, JSONObject.toJSONString(item), new RecorderEditorBroadcastCallback(this));
                }
            }
            return true;
        }
    }

    static class WriteClickListener implements View.OnClickListener {
        private final RecorderEditorActivity activity;

        WriteClickListener(RecorderEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Focusing the title field brings up the keyboard for it.
            activity.focusHelper.a(activity.editText);
        }
    }

    static class KeyboardToolbarListener implements KeyboardVisibilityListener.KeyboardListener {
        private final RecorderEditorActivity activity;

        KeyboardToolbarListener(RecorderEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onKeyboardOpened(int keyboardHeight) {
            // The toolbars swap only when the default bar is showing, so an open sort panel is
            // left alone.
            if (activity.defaultToolbar.getVisibility() == View.VISIBLE) {
                activity.defaultToolbar.setVisibility(View.GONE);
                activity.editToolbar.setVisibility(View.VISIBLE);
            }
            activity.bottomBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onKeyboardClosed(int oldKeyboardHeight) {
            // On close only the bottom bar hides; editToolbar stays until sort and done switch
            // back.
            activity.bottomBar.setVisibility(View.GONE);
        }
    }

    static class KeyPointShakeListener implements ShakeDetector.OnShakeListener {
        private final RecorderEditorActivity activity;

        KeyPointShakeListener(RecorderEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onShake() {
            // Unregistered at once, so one shake gives one key point; detection comes back only
            // when recording is started or resumed again.
            activity.shakeDetector.unregisterSensor();
            VoiceNoteItem voiceNoteItem = new VoiceNoteItem();
            voiceNoteItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            voiceNoteItem.setFileType(VoiceNoteItem.Type.KEYPOINT);
            // The key point is appended after a time divider taken from the recorder's elapsed
            // time.
            activity.addItem(VoiceNoteItem.Type.DIVIDER, voiceNoteItem, activity.parentId, true, activity.items.size());
        }
    }
}
