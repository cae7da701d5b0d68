/*
 * Hosts a rich-text note editor in a child HtmlEditorFragment. It first works out which note to
 * edit: a passed note, its stored working copy, a related draft or a new note, and then builds the
 * editor from a Bundle. Saves start in the editor's onSaveRequested callback, which this fragment
 * prompts by calling saveAndExit with a code. Code 0 (back) goes to saveNote, 1 (done) to
 * handleSaveClick, 2 (timer) to saveContent and 3 (after an upload) to finishWithResult.
 * saveContent drops empty, oversized or unchanged content and hands off to saveToDatabase, which
 * writes on a shared executor and then, on exit, uploads the note, returns data to the caller or
 * posts feed events. The callbacks, the autosave timer and the async tasks all share the mutable
 * fields note, originalNote, noteBook, pendingAction and hasChanges, with UI updates posted to the
 * main handler.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.libhtmleditor.helper.AttachMenuProvider;
import com.elnoren.libhtmleditor.editor.HtmlEditorFragment;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.login.PhoneBindHelper;
import com.elnoren.mobile.main.NewFeatureGuideManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.data.ForwardHistoryService;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteFlag;
import com.elnoren.mobile.note.model.NoteInfoFlag;
import com.elnoren.mobile.note.model.NoteKeyValue;
import com.elnoren.mobile.note.player.DataFetchTask;
import com.elnoren.mobile.note.player.NoteContentLoader;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.widget.ForwardNotePopup;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.ObjectCopyUtils;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.RemindUtils;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.AttachTask;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the note editor; it also takes clicks on the first-use guide cover and the
 * guide's dismiss notice so it can decide whether that cover shows.
 */
@SuppressWarnings("unchecked")
public class NoteEditorFragment extends KeyboardAwareFragment implements View.OnClickListener, NewFeatureGuideManager.GuideDismissListener {
	/**
	 * Prefix added to a note's cid for the working copy of an existing note. onActivityCreated
	 * looks up or creates the prefixed cid, and saveToDatabase strips it again on the final save,
	 * so editing cid "abc" works on DRAFT_PREFIX + "abc" and is written back under "abc".
	 */
	public static String DRAFT_PREFIX = "caogao_";

    /**
     * Cid of the note open in this editor, held statically. It is set once the note is resolved in
     * onActivityCreated and cleared after an exiting save and in onDestroy.
     */
    public static String currentNoteCid = null;
    /**
     * One executor shared by all instances for the database write, notebook loading, course
     * submission and red-packet tasks.
     */
    private static Executor taskExecutor = ExecutorFactory.newExecutor();
	private NoteDao noteManager;
	private String titleText = "";
	/**
	 * Deep copy of the note taken before any editing. It is used to detect an unchanged title and
	 * content and to write the stored note back when the user discards edits; it stays null for a
	 * brand-new note with no draft.
	 */
	private Note originalNote;
	private Note note;
	private NoteBook noteBook;
	private NoteBookDao noteBookManager;
    private TitleBarView titleBar;
	/**
	 * True when a note was passed in or loaded by noteId. saveNote, saveContent, saveToDatabase
	 * and buildNoteInfo branch on it to treat the session as an edit rather than a creation.
	 */
	private boolean isEditing;
	private boolean canChangeFolder = true;

	/**
	 * Set to 1 by handleSaveClick or 2 by finishWithResult before a NoteFlag event is posted;
	 * onUploadChanged reads it and resets it to 0, and the editor's onBack callback also resets
	 * it.
	 */
	private int pendingAction = 0; // 0 无动作，1 上传完成后提交，2 上传完成后存草稿
    private boolean needReturnData = false;

	private ArrayList<NoteBook> noteBooks;
	private ContactPopupWindow saveDraftPopup;
	private ContactPopupWindow undoPopup;

	private boolean defaultEnabled = true;

	private boolean isPersonGroupDynamic = false;
	private int fromType;
    private String syncUrl;
    private boolean saveDraft;
    private boolean showSaveDraftPrompt;
	private boolean fromMenu;
	private int loadType;
	private Handler handler = new Handler();
	/**
	 * Time of the last onPause in milliseconds, or 0 while resumed; saveContent refuses to save
	 * once more than 35 seconds have passed since that pause.
	 */
	private long pauseTime = 0;

    /** 笔记的附加数据;开放出去用来补充笔记关联的一些其他数据(如笔记来源的阅读书籍等) */
    private PageMark pageMark;
    private CBook cBook;
    private String otherData;
    private boolean readNoteDraft;
    /**
     * Relation id from the "releateId" argument, empty by default; new and resumed drafts are
     * stamped with it, and the exiting save clears it.
     */
    private String relateId;
    /** 编辑的位置 */
    private int editPos = 0;
    /** 外部提供的图片列表 */
    private ArrayList<ForwardPictureInfo> pictureList = null;

    private ArrayList<Attachment> attachments = null;

    /** 富文本编辑器相关 */
    private HtmlEditorFragment editorFragment;
    private String contentText;
    private View editLayout;

    /**
     * Becomes true the first time the editor reports focus and is never set back to false; the
     * timer save and the discard path use it to tell whether the user touched the note.
     */
    private boolean hasChanges = false;
    /**
     * True when the working note came from storage: a passed note already in status 5, a stored
     * prefixed copy, or a draft found by relation id. It decides whether a discard writes
     * originalNote back and which final status the exiting save sets.
     */
    private boolean isExistingNote = false;

    private View coverView;
    private TextView titleView, subtitleView;

    /**
     * Set when a folder popup is requested while the keyboard may still be up; onKeyboardClosed
     * then shows the popup, and showPopup clears the flag.
     */
    private boolean popupOpen;
    private PopupWindow folderPopup;
    private ForwardNotePopup folderPicker;
    /**
     * Text colour of the done button, saved in showPopup before the button turns blue, so the
     * popup's dismiss listener can restore it.
     */
    private int originalTextColor;

    private View loadingView;
    private TextView loadingText;
    private String courseId, classId;
    /**
     * True when either courseId or classId is non-empty. Course mode skips the autosave timer,
     * removes the note instead of prompting on back, and submits through submitCourseNote.
     */
    private boolean isCourseMode;
    private String editorName;
    private Timer autoSaveTimer;

    /**
     * Attachment menu ids handed to the editor; when the arguments give none or an empty array,
     * onActivityCreated fills in a default list.
     */
    private int[] toolList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the root element are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        initViews(view);
        return view;
    }

    /**
     * Context captured in onAttach. readArguments, the DAO lookups and the async callbacks use it,
     * so it must be set before onActivityCreated runs.
     */
    private Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initViews(View view) {
        editLayout = view.findViewById(R.id.ll_edit_layout);
        titleBar = (TitleBarView) view.findViewById(R.id.top);
        loadingView = view.findViewById(R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存...");
        coverView = view.findViewById(R.id.rlcover);
        titleView = (TextView) view.findViewById(R.id.tvTitle3);
        subtitleView  = (TextView) view.findViewById(R.id.tvTitle4);

        // leftButton2 is the clear button, which wipes the editor's local store; it is set up here
        // but stays hidden.
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText("完成");
        titleBar.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.leftButton2.setText("清除");
        titleBar.leftButton2.setVisibility(View.GONE);

        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
        // Registers for the guide's dismissal so onDismiss can decide on the cover; onDestroy
        // unregisters it again.
        NewFeatureGuideManager.getInstance().setDismissListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAOs must exist before readArguments, because setTitle there may look up the note's
        // notebook through noteBookManager.
        noteManager = NoteDao.getInstance(getContext());
        noteBookManager = NoteBookDao.getInstance(getContext());

        // readArguments must run first, because the title bar listeners and the note resolution
        // below read the note and noteBook it sets.
        readArguments();
        bindTitleBarListeners();

        // initialize note data
        if (note != null) {
            EditorData data = note.getEditorData();

            // The copy is taken before the cid may be rewritten to the prefixed id below, so
            // originalNote keeps the stored id and content.
            originalNote = (Note) ObjectCopyUtils.deepCopy(note);
            isEditing = true;

            // Status 5 means the passed note is already a working copy, so it is edited in place.
            if (this.note.getEditStatus() == 5) {
                isExistingNote = true;
            } else {
                // Otherwise the working copy lives under DRAFT_PREFIX plus the cid. An earlier
                // stored copy is resumed if one exists; if not, the passed note is renamed to that
                // id, together with its editor data id.
                String backupNoteCid = DRAFT_PREFIX + this.note.getCid();
                Note backupNote = noteManager.getNoteByCid(backupNoteCid);
                if (backupNote != null) {
                    this.note = backupNote;
                    isExistingNote = true;
                } else {
                    this.note.setCid(backupNoteCid);
                    EditorData bakData = this.note.getEditorData();
                    if (bakData != null) {
                        this.note.setEditorId(backupNoteCid);
                        this.note.getEditorData().setId(backupNoteCid);
                    }
                }
                // The working copy is marked with status 5; saveToDatabase replaces that status
                // only on the exiting save.
                this.note.setEditStatus(5);
            }
        } else {
            List<Note> drafts = null;
            // With isReadNoteDraft set, the first status-5 note with the same relation id is
            // resumed; otherwise, or when none is found, a new note with a random UUID cid and
            // status 5 is started.
            if (readNoteDraft) {
                drafts = noteManager.getNotesByStatusAndRelation(5, relateId);
            }

            if (drafts == null || drafts.isEmpty()) {
                this.note = null;
            } else {
                this.note = drafts.get(0);
                isExistingNote = true;
            }

            if (this.note == null) {
                this.note = new Note();
                this.note.setCid(UUID.randomUUID().toString());
                this.note.setEditStatus(5);
            }

            // The relation id is stamped even on a fresh note, so the getNotesByStatusAndRelation
            // lookup above can match it in a later session.
            this.note.setRelationId(relateId);
            isEditing = false;

            // A new note gets editor data whose id equals its cid, because the child editor is
            // built from note.getEditorData().
            EditorData eData = note.getEditorData();
            if (eData == null) {
                eData = new EditorData();
                eData.setId(note.getCid());
                this.note.setEditorData(eData);
            }

            // Only a resumed draft gets an original copy; for a brand-new note originalNote stays
            // null, which saveContent treats as nothing to fall back to.
            if (isExistingNote) {
                originalNote = (Note) ObjectCopyUtils.deepCopy(note);
            }

            // The done button starts grey and unclickable for a new note; onFocusChanged and
            // onListStateChanged turn it on.
            titleBar.rightButton.setTextColor(0xff666666);
            titleBar.rightButton.setClickable(false);
        }

        currentNoteCid = this.note.getCid();
        // The note's tag follows the chosen notebook and is empty for the root folder.
        if (noteBook != null) {
            note.setTag(noteBook.getTag());
        } else {
            note.setTag("");
        }

        // prepare temp attachment
        Attachment tAtt = prepareTempAttachment(note);

        note.setIsRtf(1);

        // Everything the child editor needs travels in this Bundle: editor data, images,
        // attachments, the temp attachment, external pictures, the initial text, the course ids
        // and the tool list.
        Bundle args = new Bundle();
        args.putParcelable("editorData", note.getEditorData());
        if (note.getImgs() != null) {
            args.putParcelableArrayList("listImg", new ArrayList(note.getImgs()));
        }
        args.putParcelableArrayList("listAttachment", attachments);
        if (tAtt != null) {
            args.putParcelable("tempAttachment", tAtt);
        }
        args.putParcelableArrayList("pictureList", pictureList);
        args.putString("content", contentText);
        args.putString("courseId", courseId);
        args.putString("classId", classId);

        if (toolList == null || toolList.length <= 0) {
            // Default tool list, used only when the arguments supplied none.
            toolList = new int[] {AttachMenuProvider.PICTURE, AttachMenuProvider.TAKE_PICTURE,
                    AttachMenuProvider.VOICE, AttachMenuProvider.VIDEO, AttachMenuProvider.YUN_PAN,
                    AttachMenuProvider.FILE, AttachMenuProvider.QA, AttachMenuProvider.MY,
                    AttachMenuProvider.RED_PACKET, AttachMenuProvider.NOTE, AttachMenuProvider.CHAT_GROUP,
                    AttachMenuProvider.GROUP_LIST, AttachMenuProvider.LIVE, AttachMenuProvider.LOCATION,
                    AttachMenuProvider.LINKER, AttachMenuProvider.GRADE, AttachMenuProvider.MICROCOURSE};
        }
        args.putIntArray("list_tools", toolList);

        // commitAllowingStateLoss lets the child be added even after the host saved its state.
        // setEditorCallback must follow, so the editor's save requests reach this fragment.
        editorFragment = new HtmlEditorFragment(args);
        getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment).commitAllowingStateLoss();

        setEditorCallback();

        // Course mode never starts the periodic timer.
        if (!isCourseMode) {
            startAutoSave();
        }
    }

    @Override
	public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
		if (editorFragment != null) {
            editorFragment.saveAndExit(0);
		}
		return true;
	}

	@Override
	public boolean canGoBack() {
		// Always true, so the host lets onBackPressed handle back.
		return true;
	}

    /**
     * Returns the note's temp attachment, or null when its serialized string is empty. For a voice
     * attachment whose local file exists and is non-empty, the byte length and the duration in
     * seconds are refreshed from the file; a missing or empty file leaves the stored values.
     */
    private Attachment prepareTempAttachment(Note note) {
        Attachment tempAttachment = null;
        if (!StringUtils.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();

            if (tempAttachment.getAttachmentType() == Attachment.TYPE_VOICE) { // 语音
                String voicePath = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils.isEmpty(voicePath)) {
                    File voiceFile = new File(voicePath);
                    if (voiceFile.exists() && voiceFile.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(voiceFile.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getVoiceDuration(voiceFile));
                    }
                }
            }
        }
        return tempAttachment;
    }

    /**
     * Wires the done button to the final save and the clear button to the editor's local store.
     */
    private void bindTitleBarListeners() {
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A notebook whose opened state is not 0 needs a phone-binding check first. Result
                // 0 lets the save go ahead; any other result shows the bind-phone dialog instead.
                if (noteBook != null && noteBook.getOpenedState() != 0) {
                    new PhoneBindHelper().checkPhoneBinding(getContext(), getActivity(), new PhoneBindHelper.PhoneBindCallback() {
                        @Override
                        public void onCheckResult(int result) {
                            titleBar.rightButton.setEnabled(true);
                            if (result == 0) {
                                // The temp attachment is dropped before the submit so it is not
                                // saved with the final note, and the button is made unclickable so
                                // a second tap does nothing.
                                note.setTempAttachment_str(null);
                                note.setTempAttachment(null);
                                titleBar.rightButton.setClickable(false);
                                if (editorFragment != null) {
                                    editorFragment.saveAndExit(1);
                                }
                            } else {
                                PhoneBindHelper.showBindPhoneDialog(getContext());
                            }
                        }

                        @Override
                        public void onBound() {
                            // While the binding data loads the button is disabled; onCheckResult
                            // enables it again.
                            titleBar.rightButton.setEnabled(false);
                            ToastUtils2.show(getActivity(), "正在加载必要数据!");
                        }
                    });
                } else {
                    // For a private or root notebook the save is requested directly with code 1.
                    titleBar.rightButton.setClickable(false);
                    if (editorFragment != null) {
                        editorFragment.saveAndExit(1);
                    }
                }
            }
        });
        titleBar.leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorFragment != null) {
                    editorFragment.clearLocalStore();
                }
            }
        });
    }

    /**
     * Runs the first timer save after one second and then every three seconds, at 1 s, 4 s, 7 s
     * and so on. The timer thread only posts to the main handler, so saveAndExit(2) runs on the UI
     * thread. Code 2 saves only when hasChanges or the force flag is set. autoSave, the exiting
     * saveToDatabase and onDestroy cancel the timer.
     */
    public void startAutoSave() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorFragment != null) {
                            editorFragment.saveAndExit(2);
                        }
                    }
                });
            }
        }, 1000, 3000);
    }

	/**
	 * Copies the launch arguments into fields; without arguments every field keeps its default.
	 * editPos defaults to -1 here, although the field starts at 0. If no note was passed but a
	 * noteId was, the note is loaded from NoteDao. The title bar then shows editorName if one is
	 * given; otherwise setTitle runs, which also starts loading notebooks.
	 */
	private void readArguments() {
        Bundle args = getArguments();
		if (args != null) {
			note = (Note) args.getParcelable("note");
			noteBook = (NoteBook) args.getParcelable("noteBook");
			// A notebook whose cid is "-1" or empty is dropped to null, which the rest of the
			// fragment treats as the root folder.
			if (noteBook != null
					&& (TextUtils.equals("-1", noteBook.getCid()) || TextUtils.isEmpty(noteBook.getCid()))) {
				noteBook = null;
			}
			titleText = args.getString("title");
			fromType = args.getInt(CommonCodes.EXTRA_FROM);
            saveDraft = args.getBoolean("isSaveDraft", false);
            showSaveDraftPrompt = args.getBoolean("isShowSaveDraftPmt", true);
            fromMenu = args.getBoolean("isFromMenu", false);
            loadType = args.getInt("loadType", 0);
            needReturnData = args.getBoolean("needReturnData", false);
            syncUrl = args.getString("noteSyncUrl");
            contentText = args.getString("content", null);
            pageMark = (PageMark) args.getParcelable("pageMark");
            cBook = (CBook) args.getParcelable("cBook");
            otherData = args.getString("other", null);
            readNoteDraft = args.getBoolean("isReadNoteDraft", false);
            relateId = args.getString("releateId", "");
            isPersonGroupDynamic = args.getBoolean("isPersonGroupDynamic", false);
            editPos = args.getInt("editPos", -1);
            attachments = args.getParcelableArrayList("listAttachment");
            pictureList = args.getParcelableArrayList("pictureList");
            canChangeFolder = args.getBoolean("canChangeFolder", true);
            courseId = args.getString("courseId", "");
            classId = args.getString("classId", "");
            // Either id alone switches course mode on.
            if (!TextUtils.isEmpty(courseId) || !TextUtils.isEmpty(classId)) {
                isCourseMode = true;
            }
            editorName = args.getString("editorName");
            toolList = args.getIntArray("list_tools");

            // A note loaded by id is treated like a passed note, so the session becomes an edit.
            String noteId = args.getString("noteId");
            if (note == null && !TextUtils.isEmpty(noteId)) {
                note = NoteDao.getInstance(context).getNoteByCid(noteId);
            }
		}

        if (!TextUtils.isEmpty(editorName)) {
            titleBar.titleView.setText(editorName);
        } else {
            setTitle(titleText);
        }
	}

    /**
     * Asks the editor to restore its saved selection range after the folder popup or the notebook
     * picker closes.
     */
    private void resetEditor() {
        if (editorFragment != null) {
            editorFragment.restoreEditorRange();
        }
    }

	/**
	 * Routes the editor's requests to this fragment. onSaveRequested dispatches on actionType: 0
	 * goes to saveNote, 1 to handleSaveClick, 2 to saveContent as a timer save, and 3 to
	 * finishWithResult as a draft save. Any other value is ignored.
	 */
	private void setEditorCallback() {
        editorFragment.setCallback(new HtmlEditorFragment.EditorCallback() {
            @Override
            public void onSaveRequested(EditorData editorData, boolean isForce, int actionType) {
                if (actionType == 0) {
                    // A null editorData on back does nothing.
                    if (editorData != null) {
                        saveNote(editorData, isForce);
                    }
                } else if (actionType == 1) {
                    handleSaveClick(editorData, isForce);
                } else if (actionType == 2) {
                    // A timer request writes only after the editor has had focus at least once or
                    // when forced; saveContent can still skip it if nothing differs from
                    // originalNote.
                    if (hasChanges || isForce) {
                        saveContent(editorData, false, true, isForce);
                    }
                } else if (actionType == 3) {
                    // Code 3 stores the note as a status-5 draft, marks the result OK and saves
                    // without exit; saveToDatabase then finishes the activity, because both exit
                    // and auto are false.
                    note.setEditStatus(5);
                    getActivity().setResult(Activity.RESULT_OK);
                    finishWithResult(editorData, false);
                    return;
                }
            }

            @Override
            public void onFocusChanged(final boolean hasFocus) {
                // The OR keeps hasChanges true once any focus gain was seen, while the button
                // state follows the current focus through a post to the main handler.
                hasChanges = hasChanges || hasFocus;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            titleBar.rightButton.setTextColor(0xff0099ff);
                            titleBar.rightButton.setClickable(true);
                        } else {
                            titleBar.rightButton.setTextColor(0xff666666);
                            titleBar.rightButton.setClickable(false);
                        }
                    }
                });
            }

            @Override
            public void onToolbarVisibilityChanged(boolean isShow) {
                // This callback drops the working copy. For a stored note, originalNote is saved
                // back with the normal-save flag 0; in both cases the activity finishes.
                if (isExistingNote) {
                    noteManager.deleteNote(note);
                    if (originalNote != null) {
                        originalNote.setIsNormalSave(0);
                        noteManager.saveNoteDefault(originalNote);
                    }
                    getActivity().finish();
                    return;
                }
                noteManager.deleteNote(note);
                getActivity().finish();
            }

            @Override
            public void onReady() {
                // Once the editor reports ready, the temp attachment is cleared from the note; it
                // was already passed in the Bundle.
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
            }

            @Override
            public void onAttachmentAdded(Attachment att) {
                // A newly added attachment is kept on the note as its temp attachment until an
                // upload, the ready callback or a final save clears it.
                if (att != null) {
                    note.setTempAttachment(att);
                }
            }

            @Override
            public void onListStateChanged(boolean isOpen) {
                if (!isOpen) {
                    titleBar.rightButton.setTextColor(0xff666666);
                    titleBar.rightButton.setClickable(false);
                } else {
                    titleBar.rightButton.setTextColor(0xff0099ff);
                    titleBar.rightButton.setClickable(true);
                }
            }

            @Override
            public void onBack() {
                pendingAction = 0;
            }

            @Override
            public void onUploadChanged(final UploadAttachment uAtt) {
                // pendingAction is copied before the reset below, so the delayed task still sees
                // which case applied. The upload is queued 500 ms later unless the pending action
                // was 2. Pending 1 then asks the editor for the done save again, and pending 2
                // asks for code 3. Both reset pendingAction to 0, so a later upload does not
                // repeat them.
                final int actionOnUpload = pendingAction;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (actionOnUpload != 2) {
                            VoiceUploadManager.getInstance(context).enqueue(uAtt);
                        }
                    }
                }, 500);

                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
                if (pendingAction == 1) {
                    if (editorFragment != null) {
                        editorFragment.saveAndExit(1);
                    }
                    pendingAction = 0;
                } else if (pendingAction == 2) {
                    getActivity().setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.saveAndExit(3);
                    }
                    pendingAction = 0;
                }
            }

            @Override
            public void onKeyboardClosed() {
                // A folder popup requested while the keyboard was up is shown here, once the
                // editor reports the keyboard closed.
                if (popupOpen) {
                    showPopup();
                }
            }
        });
    }

    /**
     * Decides what back does. Course mode removes the note and leaves. Otherwise the temp
     * attachment is dropped and the new title and content are compared with originalNote. For
     * fromType CODE_50 a difference or a final save asks through showDiscardDialog. Other edits
     * show the undo popup, and a new note is deleted, kept as a draft or offered through
     * saveDraftPopup, depending on its content, showSaveDraftPrompt and saveDraft.
     */
    public void saveNote(EditorData data, boolean isFinalSave) {
        if (isCourseMode) {
            noteManager.removeNote(note);
            getActivity().finish();
            return;
        }

        note.setTempAttachment_str(null);
        note.setTempAttachment(null);

        String newTitle = data.getTitle();
        String newContent = data.getContent();

        if (fromType == CommonCodes.CODE_50) {
            if (isEditing) {
                EditorData oldData = originalNote.getEditorData();
                // Both flags hold TextUtils.equals results, so each is true when the new text
                // matches the original; missing original editor data compares against null.
                boolean titleChanged = TextUtils.equals(newTitle, oldData == null ? null : oldData.getTitle());
                boolean contentChanged = TextUtils.equals(newContent, oldData == null ? null : oldData.getContent());
                // Any mismatch or a final save leads to the discard question. An unchanged edit
                // just leaves, and deletes the working copy only when it was created in this
                // session.
                if (!titleChanged || !contentChanged || isFinalSave) {
                    showDiscardDialog();
                } else {
                    if (!isExistingNote) {
                        noteManager.deleteNote(note);
                    }
                    getActivity().finish();
                }
            } else {
                // A new note with an empty title and content, and no final save, is removed
                // without asking.
                if (TextUtils.isEmpty(newTitle) && TextUtils.isEmpty(newContent) && !isFinalSave) {
                    noteManager.removeNote(note);
                    getActivity().finish();
                } else {
                    showDiscardDialog();
                }
            }
        } else { // 一般的笔记编辑器
            if (isEditing) {
                EditorData oldData = originalNote.getEditorData();
                boolean titleChanged = TextUtils.equals(newTitle, oldData == null ? null : oldData.getTitle());
                boolean contentChanged = TextUtils.equals(newContent, oldData == null ? null : oldData.getContent());

                // Both texts equal and no final save: a working copy made in this session is
                // deleted, and the stored note stays as it was.
                if (titleChanged && contentChanged && !isFinalSave) { // 无改变
                    if (!isExistingNote) {
                        noteManager.deleteNote(note);
                    }
                    getActivity().finish();
                    return;
                }

                // The text differs but the editor never had focus, so the edit is dropped without
                // a prompt; for a stored note, originalNote is written back with the normal-save
                // flag 0.
                if (!hasChanges) {
                    if (isExistingNote) {
                        noteManager.deleteNote(note);
                        if (originalNote != null) {
                            originalNote.setIsNormalSave(0);
                            noteManager.saveNoteDefault(originalNote);
                        }
                        getActivity().finish();
                    } else {
                        noteManager.deleteNote(note);
                        getActivity().finish();
                    }
                    return;
                }

                // 已修改过，显示提示框
                if (undoPopup == null) {
                    undoPopup = new ContactPopupWindow(getActivity());
                }
                // The popup is built once and reused; its listener is replaced on every back, so
                // it captures the current data and isFinalSave.
                undoPopup.setUndoText(getString(R.string.note_undo));
                undoPopup.setUndoTextColor(0xFFFF3B30);
                undoPopup.setSaveDraftText(getString(R.string.save_note_draft));

                undoPopup.setChoiceActionListener(new ContactPopupWindow.ChoiceActionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm undoes the edit the same way as the no-focus case above.
                        if (isExistingNote) {
                            noteManager.deleteNote(note);
                            if (originalNote != null) {
                                originalNote.setIsNormalSave(0);
                                noteManager.saveNoteDefault(originalNote);
                            }
                            getActivity().finish();
                        } else {
                            noteManager.deleteNote(note);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onCancel() {}

                    @Override
                    public void onDiscard() {
                        // 保存草稿
                        note.setEditStatus(5);
                        // The draft choice sets status 5 and result OK, then either saves without
                        // exit, which finishes the activity afterwards, or, when isFinalSave,
                        // waits for the upload through pendingAction 2.
                        getActivity().setResult(Activity.RESULT_OK);
                        finishWithResult(data, isFinalSave);
                    }
                });
                undoPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                // Registered with DialogManager, like the other popups this fragment shows.
                DialogManager.getInstance().track(undoPopup);
            } else {
                if (TextUtils.isEmpty(newTitle) && TextUtils.isEmpty(newContent) && !isFinalSave) {
                    noteManager.removeNote(note);
                    getActivity().finish();
                } else {
                    // With the prompt turned off, saveDraft alone decides between keeping the note
                    // as a draft and deleting it, with no popup.
                    if (!showSaveDraftPrompt) {
                        if (saveDraft) {
                            note.setEditStatus(5);
                            getActivity().setResult(Activity.RESULT_OK);
                            finishWithResult(data, isFinalSave);
                        } else {
                            noteManager.deleteNote(note);
                            getActivity().finish();
                        }
                        return;
                    }

                    // With the prompt on, only saveDraft true shows the popup. Confirm deletes,
                    // discard keeps a draft, and cancel leaves the editor open; with saveDraft
                    // false the note is deleted directly.
                    if (saveDraft) {
                        if (saveDraftPopup == null) {
                            saveDraftPopup = new ContactPopupWindow(getActivity());
                        }
                        saveDraftPopup.setUndoTextColor(0xFFFF3B30);

                        saveDraftPopup
                                .setChoiceActionListener(new ContactPopupWindow.ChoiceActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        noteManager.deleteNote(note);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onDiscard() {
                                        // 保存草稿
                                        note.setEditStatus(5);
                                        getActivity().setResult(Activity.RESULT_OK);
                                        finishWithResult(data, isFinalSave);
                                    }
                                });
                        saveDraftPopup.showAtLocation(getView(), Gravity.BOTTOM,
                                0, 0);
                        DialogManager.getInstance().track(saveDraftPopup);
                    } else {
                        noteManager.deleteNote(note);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Saves a draft. When isSubmit is true the save is put off: pendingAction becomes 2 and
     * NoteFlag(false) is posted. onUploadChanged later asks the editor for code 3, which calls
     * back here with isSubmit false. Otherwise autoSave writes the note without exit, and
     * saveToDatabase finishes the activity afterwards.
     */
    private void finishWithResult(EditorData data, boolean isSubmit) {
        if (isSubmit) {
            pendingAction = 2; // 录音上传完成后再存草稿
            EventBus.getDefault().post(new NoteFlag(false));
        } else {
            autoSave(data,false, isSubmit);
        }
    }

    /**
     * Measures a voice file by preparing a MediaPlayer and reading its duration. Integer division
     * turns milliseconds into whole seconds, so 61500 ms gives 61. On IOException the result is 0,
     * and the player is released whether or not preparation fails.
     */
    private long getVoiceDuration(File voice) {
        long mTotalVoiceTime = 0;
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(voice.getPath());
            mPlayer.prepare();
            mTotalVoiceTime = mPlayer.getDuration() / 1000;//转换为秒单位
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mPlayer.release();
        }
        return mTotalVoiceTime;
    }

    /**
	 * 完成按钮处理函数
	 */
	private void handleSaveClick(EditorData data, boolean isFinalSave) {
        // isFinalSave is the editor's force flag. When it is set, menu and course sessions only
        // show a toast; other sessions record pendingAction 1 and post NoteFlag(true), and the
        // submit is retried from onUploadChanged. Without it, menu and course sessions refuse
        // while a voice or video attachment is pending; otherwise autoSave saves with exit.
        if (isFinalSave) {
            if (fromMenu || isCourseMode) {
                ToastUtils2.show(getActivity(), "正在录音...");
                return;
            }
            pendingAction = 1; // 录音上传完成后再提交
            EventBus.getDefault().post(new NoteFlag(true));
        } else {
            if ((fromMenu || isCourseMode) && hasPendingAttachments(data)) {
                ToastUtils2.show(getActivity(), "有附件未完成上传");
                return;
            }
            autoSave(data, true, isFinalSave);
        }
	}

	/**
	 * Returns true at the first voice or video attachment whose objectId2 is empty, the case the
	 * caller reports as an unfinished upload. A null or empty list, or attachments of other types
	 * only, give false.
	 */
	private boolean hasPendingAttachments(EditorData editorData) {
        ArrayList<Attachment> attachments = editorData.getAttachmentList();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        for (Attachment att : attachments) {
            if (att.getAttachmentType() == Attachment.TYPE_VOICE &&
                    att.getAtt_voice() != null && TextUtils.isEmpty(att.getAtt_voice().getObjectId2())) {
                return true;
            }
            if (att.getAttachmentType() == Attachment.TYPE_VIDEO &&
                    att.getAtt_video() != null && TextUtils.isEmpty(att.getAtt_video().getObjectId2())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Cancels the periodic timer before writing, so the timer requests no further saves after a
	 * user save; auto is passed as false.
	 */
	private void autoSave(EditorData data, boolean exitWhenFinished, boolean isFinalSave) {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
		saveContent(data, exitWhenFinished, false, isFinalSave);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Resuming clears the pause time, so saves are allowed again.
        pauseTime = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records when the fragment paused, for saveContent's 35-second cutoff.
        pauseTime = System.currentTimeMillis();
    }

    /**
	 * 保存一般编辑器的内容
	 */
	private void saveContent(EditorData data, final boolean exitWhenFinished, final boolean auto, boolean isForce) {
		// Nothing is saved once the activity is no longer valid.
		if (ActivityUtils.isActivityInvalid(getActivity())) {
			return;
		}

        // For example, paused at 10000 ms, a timer save at 46000 ms sees 36000 > 35000 and is
        // dropped, while one at 44000 ms still saves.
        if (pauseTime > 0 && System.currentTimeMillis() - pauseTime > 35 * 1000) { // 暂停超过35秒后不再保存
            return;
        }

		String title = data.getTitle();
        // getNoteContent is what the length limit checks, while getContent drives the emptiness
        // and change tests below.
        String content = data.getNoteContent();
        String originContent = data.getContent();

        // Only exiting saves are capped: 20001 characters shows the toast and writes nothing,
        // while a timer save of the same text still goes through.
        if (exitWhenFinished && content != null && content.length() > 20000) {
            ToastUtils2.show(context, "内容过长，请确保20000字以内");
            return;
        }

		// With neither content nor title, an exiting save falls back to originalNote and writes it
		// through saveToDatabase, or simply finishes when there is none. Non-exiting saves of an
		// empty note are skipped.
		if (TextUtils.isEmpty(originContent) && TextUtils.isEmpty(title)) {
            if (exitWhenFinished) {
				if (originalNote != null) {
					note = originalNote;
					saveToDatabase(note, exitWhenFinished, auto);
				} else {
					getActivity().finish();
				}
			}
			return;
		}

		// 正被修改过的笔记
		if (isEditing) {
			// While editing, a timer save that matches originalNote's content and title is skipped
			// unless forced, so idle ticks do not rewrite the note.
			if (originalNote != null && auto) {
				String oldContent = originalNote.getEditorData() == null ? null
						: originalNote.getEditorData().getContent();
				String oldTitle = originalNote.getTitle();

                if (TextUtils.equals(originContent, oldContent) && TextUtils.equals(title, oldTitle) && !isForce) {
					return;
				}
			}
		}

        // The editor data is bound into the note before the write.
        NoteContentLoader.getInstance(context).bindEditorData(note, data);
        saveToDatabase(note, exitWhenFinished, auto);
	}

	private void saveToDatabase(Note notes, final boolean exitWhenFinished, final boolean auto) {
        // Writes the note on taskExecutor and then, on the main thread, runs the follow-up steps.
        // exitWhenFinished marks the final save that leaves the editor; auto marks timer saves.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // Type 0 and the chosen notebook are set on every save; with no notebook chosen, the note
        // keeps whatever notebook cid it already had.
        notes.setType(0);
        if (noteBook != null) {
            notes.setNotebookCid(noteBook.getCid());
        }

        // An exiting save shows the loading view for group-dynamic and course sessions, whose
        // outcome comes later through handleEndingResult, and stops the timer.
        if (exitWhenFinished) {
            if (isPersonGroupDynamic || isCourseMode) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = true;

                // A note in status 2 is neither written nor followed up; onPostExecute checks the
                // same status.
                if (notes.getEditStatus() == 2) {
                    return result;
                }

                if (exitWhenFinished) {
                    // 去掉草稿前缀
                    String oldId = note.getCid();
                    // The prefixed row is deleted before the cid is stripped, so the working copy
                    // does not stay alongside the saved note: DRAFT_PREFIX + "abc" becomes "abc".
                    if (oldId.startsWith(DRAFT_PREFIX)) {
                        noteManager.deleteNote(note);
                        note.setCid(oldId.replaceFirst(DRAFT_PREFIX, ""));
                    }

                    // 设置最终状态
                    if (note.getEditStatus() == 5) {
                        // A status-5 note becomes 3 when it was new or a stored draft, and 1 when
                        // an existing note was edited through a fresh working copy; other statuses
                        // are kept.
                        if (!isEditing || isExistingNote) {
                            note.setEditStatus(3);
                        } else {
                            note.setEditStatus(1);
                        }
                    }

                    // For a stored draft, the stripped cid is checked against storage. If no row
                    // has it, the note gets a fresh UUID, and the editor data id is then set to
                    // match the final cid.
                    if (isExistingNote) {
                        Note xx = noteManager.getNoteByCid(note.getCid());
                        if (xx == null) {
                            note.setCid(UUID.randomUUID().toString());
                        }
                    }

                    EditorData eData = note.getEditorData();
                    if (eData != null) {
                        eData.setId(note.getCid());
                        note.setEditorData(eData);
                    }

                    // 清空关联
                    notes.setRelationId("");
                }

                // isNormalSave records whether this write came from the timer (1) or from a user
                // action (0).
                if (auto) {
                    notes.setIsNormalSave(1);
                } else {
                    notes.setIsNormalSave(0);
                }

                result = noteManager.saveNoteDefault(notes);

                // 课程笔记是单独的逻辑
                if (isCourseMode) {
                    return result;
                }

                NoteBook recNb = null;
                if (!isEditing) { // 新建笔记才记录
                    recNb = noteBook;
                    // A missing notebook is recorded as a root entry with cid "-1", opened state
                    // 0, and operable and displayable set to 1.
                    if (recNb == null) {
                        recNb = new NoteBook();
                        recNb.setCid("-1");
                        recNb.setName("根目录");
                        recNb.setOpenedState(0);
                        recNb.setOperable(1);
                        recNb.setDisplayable(1);
                    }

                    // Forward history and recent-edit navigation are updated only for a new note,
                    // for sources other than CODE_42 and CODE_50, and for an operable notebook;
                    // this also runs on timer saves.
                    if (fromType != CommonCodes.CODE_42
                            && fromType != CommonCodes.CODE_50
                            && recNb.getOperable() != 0) {
                        new ForwardHistoryService().forwardNoteBook(context, recNb);
                        new ForwardHistoryManager().addNoteBook(context, recNb);

                        if (noteBook != null) {
                            NoteNavigator.recordEdit(context, noteBook.getCid());
                        } else {
                            NoteNavigator.recordEdit(context, "-1");
                        }
                    }
                }

                return result;
            }

            protected void onPostExecute(Boolean result) {
                // Skipped when the activity went away while the write ran.
                if (ActivityUtils.isActivityInvalid(context)) {
                    return;
                }

                if (notes.getEditStatus() == 2) {
                    return;
                }

                // A failed write is reported only for exiting saves; a failed non-exiting save
                // carries on silently.
                if (!result && exitWhenFinished) {
                    if (isCourseMode) {
                        ToastUtils2.show(context, "教案提交失败，请稍后再试");
                    } else {
                        ToastUtils2.show(context, "笔记入库失败，请稍后再试");
                    }
                    return;
                }

                // Reminders and red-packet attachments are submitted after every write except a
                // failed exiting one; submitReminders itself returns while the note is still in
                // status 5.
                submitReminders();
                submitRedPacketAttach();

                if (exitWhenFinished) {
                    // Each exiting save reports the notebook to the recent-records manager and
                    // clears the static cid.
                    RecentRecordManager.getInstance().onNoteBookUpdated(context, noteBook);
                    currentNoteCid = null;
                    // A non-zero status triggers the upload, whose result comes back in
                    // handleEndingResult. Course sessions, and group-dynamic sessions other than
                    // loadType 3, stop here and keep the loading view with the sending text until
                    // then.
                    if (notes.getEditStatus() != 0) {
                        NoteSearchManager.getInstance(context).uploadNote(notes.getCid(), new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object result) {
                                handleEndingResult(result);
                            }
                        });

                        if (isCourseMode) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }

                        if (isPersonGroupDynamic && loadType != 3) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }
                    }

                    // needReturnData hands the note, its cid and any page mark, book or extra
                    // string back to the caller, and finishes before any feed event is posted.
                    if (needReturnData) {
                        Intent intent = new Intent();
                        intent.putExtra("note", notes);
                        intent.putExtra("noteId", notes.getCid());
                        if (pageMark != null) {
                            intent.putExtra("pageMark", pageMark);
                        }
                        if (cBook != null) {
                            intent.putExtra("cBook", cBook);
                        }
                        if (!TextUtils.isEmpty(otherData)) {
                            intent.putExtra("other", otherData);
                        }
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    }

                    // buildNoteInfo posts the new or edited note to the home feed.
                    if (!isPersonGroupDynamic) { // 推送至首页
                        buildNoteInfo(notes);
                    } else {
                        // 显示笔记详情
                        if (loadType == 3) {
                            Intent intent = new Intent(context,
                                    ShowNoteActivity.class);
                            intent.putExtra("noteId", notes.getCid());
                            if (noteBook == null) {
                                intent.putExtra("notebookCid", "");
                                intent.putExtra("notebookName", "根目录");
                            } else {
                                intent.putExtra("notebookCid", noteBook.getCid());
                                intent.putExtra("notebookName", noteBook.getName());
                            }

                            startActivity(intent);
                            // For loadType 3 the detail screen opens, and an edit also posts
                            // NoteInfoFlag with true, in addition to whatever buildNoteInfo
                            // posted.
                            NoteInfo noteInfo = buildNoteInfo(notes);
                            if (isEditing) {
                                EventBus.getDefault().post(new NoteInfoFlag(noteInfo, true));
                            }
                        }
                    }

                    if (fromType == CommonCodes.CODE_6) { // 转发
                        ToastUtils2.show(context, "转发成功");
                    }

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                // A save that neither exits nor comes from the timer, such as the draft path
                // through finishWithResult, closes the activity once written.
                if (!exitWhenFinished && !auto) {
                    getActivity().finish();
                }
            }
        }.executeOnExecutor(taskExecutor);
    }

	private NoteInfo buildNoteInfo(Note notes) {
		// Builds the feed item from the note. Images and plain text are taken from the note
		// content, the creator comes from the current account, and the notebook supplies the name
		// and opened state, with the root folder and state 0 when none is chosen.
		NoteInfo info = NoteInfo.convertFromNote(notes);
		ContentItems cItems = new ContentItems(context);
		cItems.setContentText(notes.getContent());
		info.setImgs(cItems.getNoteImages());
		info.setContent(cItems.getTxtContentText());
		info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
		info.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
		info.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());

		if (noteBook == null) {
			info.setOpenedState(0);
			info.setNotebookName("根目录");
		} else {
			info.setOpenedState(noteBook.getOpenedState());
			info.setNotebookName(noteBook.getName());
		}

		// A read count of 0 or less is raised to 1.
		if (info.getReadPersonCount() <= 0) {
			info.setReadPersonCount(1);
		}

		// 权限
        if (!isEditing) { // 新建的笔记
            // A new note gets a fixed permission set: operation delete 0; reply delete, add and
            // top-set 1; update 0. It is then posted with flag true. An edit posts only when
            // fromType is CODE_23, with flag false.
            info.setSchoolname(AccountManager.getInstance().getCurrentAccount().getSchoolname());
            info.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());

            UserAuth uAuth = new UserAuth();

            OperationAuth oAuth = new OperationAuth();
            oAuth.setDelete(0);
            uAuth.setOperationAuth(oAuth);

            ReplyAuth rAuth = new ReplyAuth();
            rAuth.setDelete(1);
            rAuth.setAdd(1);
            rAuth.setTopSet(1);
            rAuth.setUpdate(0);
            uAuth.setReplyAuth(rAuth);
            info.setUserAuth(uAuth);

            EventBus.getDefault().post(new NoteInfoFlag(info, true));
        } else {
            if (fromType == CommonCodes.CODE_23 && isEditing) {
                EventBus.getDefault().post(new NoteInfoFlag(info, false));
            }
        }
		return info;
	}

	/**
	 * 提交提醒事项
	 */
	private void submitReminders() {
		if (note.getEditStatus() == 5) { // 待发布的
			return;
		}

        // Reminder attachments with id 0 and a bean are collected for one batch save; those that
        // already have an id are updated in place. The note is serialized lazily, on the first
        // reminder attachment, as a forwarded-note attachment and shared by both calls; if
        // serialization throws, noteContent stays null and the next reminder tries again.
        List<RemindBean> rBeans = new ArrayList<RemindBean>();
        List<Attachment> atts = note.getAttachment();
        List<Attachment> attachments = new ArrayList<Attachment>();
        String noteContent = null;
        if (atts != null && !atts.isEmpty()) {
            for (Attachment att : atts) {
                if (att.getAttachmentType() == Attachment.TYPE_REMIND) { // 提醒附件
                    if (noteContent == null) {
                        NoteInfo info = NoteInfo.convertFromNote(note);
                        info.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                        info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                        info.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
                        if (noteBook != null) {
                            info.setNotebookCid(noteBook.getCid());
                            info.setNotebookName(noteBook.getName());
                        }

                        Attachment att2 = ForwardHelper2.buildNoteAttachment(getActivity(), info);
                        try {
                            Gson gson = GsonProvider.getGson();
                            noteContent = gson.toJson(att2);
                        } catch (Exception e) {

                        }
                    }

                    AttRemind attRemind = att.getAtt_remind();
                    if (attRemind == null) {
                        continue;
                    }

                    if (attRemind.getRemindId() == 0) { // 尚未创建提醒
                        if (attRemind.getRemindBean() != null) {
                            attachments.add(att);
                            rBeans.add(attRemind.getRemindBean());
                        }
                    } else { // 已有提醒
                        RemindUtils.updateNote(getActivity(), att.getAtt_remind().getCreatTime(), noteContent);
                    }
                }
            }

            if (!rBeans.isEmpty()) {
                // Returned beans are matched to attachments by identity, so only beans that come
                // back as the same objects get linked. Each match stores the new id and drops the
                // bean, so the next save treats that reminder as existing.
                List<RemindBean> newBeans = RemindUtils.saveAllWithNote(getActivity(), rBeans, noteContent);
                for (Attachment att : attachments) {
                    AttRemind attRemind = att.getAtt_remind();
                    for (RemindBean bean : newBeans) {
                        if (bean == attRemind.getRemindBean()) {
                            attRemind.setRemindId(bean.getId());
                            attRemind.setRemindBean(null);
                        }
                    }
                }
            }
        }
	}

	/**
	 * 提交红包状态
	 */
	private void submitRedPacketAttach() {
		// 遍历附件
		ArrayList<Attachment> list = note.getAttachment();

		// Each red-packet attachment is sent with its id and the same serialized parameter
		// describing the note: cid as sid, title, and stype "4". The request goes out only when at
		// least one such attachment exists, and its result is not used.
		if (list != null && !list.isEmpty()) {
			RedPaperParam param = new RedPaperParam();
			param.setSid(note.getCid());
			param.setName(note.getNoteTitle(getActivity()));
			param.setStype("4");

			JSONArray packetAttachs = new JSONArray();
			try {
				for (Attachment att : list) {
					if (att.getAttachmentType() == Attachment.TYPE_RED_PACKET && att.getAtt_red_packet() != null) {
						AttRedPacket packet = att.getAtt_red_packet();
						JSONObject packetItem = new JSONObject();
						packetItem.put("id", packet.getId());

						String desCon = "";
						try {
							Gson gson = GsonProvider.getGson();
							desCon = gson.toJson(param);
						} catch (Exception e) {

						}

						packetItem.put("attachs", desCon);
						packetAttachs.put(packetItem);
					}
				}
				if (packetAttachs.length() > 0) {
					String url = ApiUrls.updatePacketAttachsUrl();

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("redpacketAttach", packetAttachs.toString()));

					new AttachTask<RedpacketAttchResult>(getActivity(), url, params, RedpacketAttchResult.class,
							new TaskCallbackAdapter() {}).executeOnExecutor(taskExecutor);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the upload result from saveToDatabase or from a refreshNoteList event. It acts only
	 * for course sessions or group-dynamic sessions other than loadType 3, the ones left waiting
	 * on the loading view. A null result only hides the loader. Result 1 continues: CODE_50
	 * submits the report, course mode submits the course note, and otherwise a toast, an optional
	 * detail screen and the return to the caller follow. Any other result shows the server message
	 * or a network-error toast.
	 */
	private void handleEndingResult(Object result) {
		if (!(isPersonGroupDynamic && loadType != 3) && !isCourseMode) {
			return;
		}

        loadingView.setVisibility(View.GONE);
        if (result == null) {
            return;
        }
        TData<String> resultData = (TData<String>) result;

        if (isFinishing()) {
            return;
        }

        if (resultData.getResult() == 1) {
            if (fromType == CommonCodes.CODE_50) {
                loadingView.setVisibility(View.VISIBLE);
                submitNoteReport();
            } else if (isCourseMode) {
                loadingView.setVisibility(View.VISIBLE);
                submitCourseNote();
            } else { // 常规发布
                ToastUtils2.show(context, getString(R.string.note_endingsuccess));
                if (isPersonGroupDynamic && !fromMenu) {
                    // 显示笔记详情
                    Intent intent = new Intent(context,
                            ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    if (noteBook == null) {
                        intent.putExtra("notebookCid", "");
                        intent.putExtra("notebookName", "根目录");
                    } else {
                        intent.putExtra("notebookCid", noteBook.getCid());
                        intent.putExtra("notebookName", noteBook.getName());
                    }

                    startActivity(intent);
                }

                if (fromType == CommonCodes.CODE_6) { // 转发
                    ToastUtils2.show(context, "转发成功");
                }

                if (needReturnData) {
                    Intent intent = new Intent();
                    intent.putExtra("note", note);
                    intent.putExtra("noteId", note.getCid());
                    if (pageMark != null) {
                        intent.putExtra("pageMark", pageMark);
                    }
                    if (cBook != null) {
                        intent.putExtra("cBook", cBook);
                    }
                    if (!TextUtils.isEmpty(otherData)) {
                        intent.putExtra("other", otherData);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        } else {
            if (TextUtils.isEmpty(resultData.getErrorMsg())) {
                ToastUtils2.showError(context, "您当前网络状态不佳，请稍后再试");
            } else {
                ToastUtils2.showError(context, resultData.getErrorMsg());
            }
        }
    }

    /**
     * Loads the full editor content off the main thread, then posts the uuid, account puid, course
     * id, title and content to the course-task endpoint. On result 1 the local note is removed and
     * the returned data goes back as the activity result; a null loaded note shows a failure
     * toast.
     */
    private void submitCourseNote() {
        new AsyncTask<Void, Void, Note>() {
            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Note doInBackground(Void... params) {
                return NoteContentLoader.getInstance(context).loadEditorContent(note);
            }

            @Override
            protected void onPostExecute(Note note) {
                super.onPostExecute(note);
                if (note != null) {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("uuid", note.getCid()));
                    params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
                    params.add(new BasicNameValuePair("courseId", courseId));
                    params.add(new BasicNameValuePair("title", note.getTitle()));
                    params.add(new BasicNameValuePair("content", note.getEditorData().getContent()));

                    String url = ApiUrls.createCourseTaskUrl();
                    JsonTask<String> jTask = new JsonTask<String>(getActivity(), url, params, String.class, new TaskCallback() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onUpdateProgress(Object result) {

                        }

                        @Override
                        public void onPostExecute(Object result) {
                            if (ActivityUtils.isActivityInvalid(getActivity())) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            if (result == null) {
                                return;
                            }

                            TData<String> resultData = (TData<String>) result;
                            if (resultData.getResult() == 1) {
                                // NoteEditorFragment.this is needed because the onPostExecute
                                // parameter named note hides the field.
                                noteManager.removeNote(NoteEditorFragment.this.note);
                                Intent intent = new Intent();
                                intent.putExtra("data", resultData.getData());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                ToastUtils2.showError(getActivity(), resultData.getErrorMsg());
                            }
                        }
                    });
                    jTask.execute(url);
                } else {
                    ToastUtils2.showError(getActivity(), "发表失败请稍后再试");
                }
            }
        }.executeOnExecutor(taskExecutor);
    }

    /**
     * Reports the note to syncUrl as JSON: mark 2 for an edit and 1 for a new note, plus the note
     * id, account puid, title, account name, and create and modify times. On result 1 the activity
     * finishes with OK.
     */
    private void submitNoteReport() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JsonObject jData = new JsonObject();
        if (isEditing) {
            jData.addProperty("mark", 2);
        } else {
            jData.addProperty("mark", 1);
        }

        JsonObject jEnvData = new JsonObject();
        jEnvData.addProperty("nId", note.getCid());
        jEnvData.addProperty("uId", AccountManager.getInstance().getCurrentAccount().getPuid());
        jEnvData.addProperty("nTitle", note.getTitle());
        jEnvData.addProperty("uName", AccountManager.getInstance().getCurrentAccount().getName());
        jEnvData.addProperty("createdTime", note.getCreateTime());
        jEnvData.addProperty("modifyTime", note.getUpdateTime());

        jData.add("note", jEnvData);
        params.add(new BasicNameValuePair("json", jData.toString()));

        DataFetchTask<String> dTask = new DataFetchTask<String>(getActivity(), syncUrl, params, String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object result) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isActivityInvalid(getActivity())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                TData<String> resultData = (TData<String>) result;
                if (resultData.getResult() == 1) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtils2.showError(getActivity(), resultData.getErrorMsg());
                }
            }
        });
        dTask.execute(syncUrl);
    }

    /**
     * EventBus delivery of an upload result keyed by cid; only the note open here reacts, and
     * CODE_50 sessions ignore it.
     */
    @Subscribe
    public void refreshNoteList(NoteKeyValue nKeyValue) {
        String key = nKeyValue.getKey();
        Object value = nKeyValue.getValue();
        if (StringUtils.equals(key, note.getCid())) {
            if (fromType != CommonCodes.CODE_50) {
                handleEndingResult(value);
            }
        }
    }

    /**
     * Asks before discarding. Confirm deletes the working copy, and when editing also saves
     * originalNote back; cancel leaves the editor open.
     */
    public void showDiscardDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage("是否放弃编辑？");
        confirmDialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isEditing) {
                            noteManager.deleteNote(note);
                            noteManager.saveNoteDefault(originalNote);
                            getActivity().finish();
                        } else {
                            noteManager.deleteNote(note);
                        }
                        getActivity().finish();
                    }
                });
        confirmDialog.show();
    }

	/**
	 * With an empty title the notebook name is shown instead. If the note has a notebook cid, the
	 * looked-up notebook replaces the one from the arguments. Either way notebooks are loaded for
	 * the folder switcher.
	 */
	private void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
            if (note != null) {
                if (!TextUtils.isEmpty(note.getNotebookCid())) {
                    noteBook = noteBookManager.getNoteBookByCid(note.getNotebookCid());
                }
            }

            titleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleBar.titleView.setTextColor(0xff333333);
            updateTitleText();
		} else {
            titleBar.titleView.setText(title);
		}
		loadNoteBooks();
	}

    /**
     * Shows the root-folder string when no notebook is chosen.
     */
    private void updateTitleText() {
        if (noteBook == null) {
            titleBar.titleView.setText(getString(R.string.comment_root_folder));
        } else {
            titleBar.titleView.setText(noteBook.getName());
        }
    }

    /**
     * Does nothing when canChangeFolder is false. In the background the root notebooks are loaded
     * and, if any exist, a root entry with cid "" and opened state -1 is put first. The title then
     * gets a public or private icon, a down arrow and a click handler: CODE_23 sessions open the
     * folder popup, others the notebook selector. The guide is notified last, which can show the
     * cover through onDismiss.
     */
    private void loadNoteBooks() {
        if (!canChangeFolder) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... arg0) {
                noteBooks = new ArrayList<NoteBook>(noteBookManager.getRootNoteBooks());
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    NoteBook allBook = new NoteBook();
                    allBook.setCid("");
                    allBook.setOpenedState(-1);
                    allBook.setName(getString(R.string.comment_root_folder));
                    noteBooks.add(0, allBook);
                }

                return null;
            };

            protected void onPostExecute(Void arg0) {
                if (ActivityUtils.isActivityInvalid(context)) {
                    return;
                }

                if (noteBooks != null && noteBooks.size() > 0) {
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    } else {
                        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    }
                    titleBar.titleView.setCompoundDrawablePadding(12);

                    if (fromType == CommonCodes.CODE_23) {
                        titleBar.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFolderPopupAt(v);
                            }
                        });
                    } else {
                        titleBar.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openFolderPicker();
                            }
                        });
                    }

                    NewFeatureGuideManager.getInstance().notifyDismiss();
                }
            };
        }.executeOnExecutor(taskExecutor);
    }

    private void openFolderPicker() {
        NoteNavigator.openNoteBookSelectorAt(getActivity(), this, "");
    }

    /**
     * Hides the keyboard and the editor panels, builds the popup if none is cached, and sets its
     * choices: notebook selector, group picker or a forward-history entry. The current notebook,
     * or "-1" for root, is preselected. The popup shows now if the keyboard is down; otherwise
     * onKeyboardClosed shows it, using popupOpen.
     */
    private void showFolderPopupAt(View v) {
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                    R.drawable.blue_ic_down, 0);
        } else {
            titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                    R.drawable.blue_ic_down, 0);
        }
        titleBar.titleView.setCompoundDrawablePadding(12);

        popupOpen = true;
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.hideBottomPanels();
        }

        if (folderPicker == null) {
            folderPicker = new ForwardNotePopup();
            folderPopup = folderPicker.buildPopup(context);
        }
        folderPicker.setListener(new ForwardNotePopup.ForwardHistoryListener() {
            @Override
            public void onNoteSelected() {
                openFolderPicker();
            }

            @Override
            public void onGroupSelected() {
                openGroupPicker();
            }

            @Override
            public void onHistorySelected(ForwardHistory history) {
                // A history entry applies the notebook it resolves to, with "-1" meaning root; a
                // group result keeps the note as a draft and finishes.
                NoteNavigator.forwardHistoryFromFragment(getActivity(), NoteEditorFragment.this, history, new NoteNavigator.ForwardCallback() {
                    @Override
                    public void onNoteBookResult(NoteBook book, boolean isOk) {
                        if (isOk) {
                            if (TextUtils.equals("-1", book.getCid())) {
                                noteBook = null;
                            } else {
                                noteBook = book;
                            }

                            if (noteBook != null) {
                                note.setTag(noteBook.getTag());
                            } else {
                                note.setTag(null);
                            }
                            updateTitleText();
                        }
                        folderPopup.dismiss();
                    }

                    @Override
                    public void onGroupResult(Group group, boolean isOk) {
                        folderPopup.dismiss();
                        if (isOk) {
                            note.setEditStatus(5);
                            getActivity().finish();
                        }
                    }
                }, true);
            }
        });
        folderPicker.setDefaultTargetId(noteBook == null ? "-1" : noteBook.getCid());

        folderPopup.setOutsideTouchable(true);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                            R.drawable.blue_ic_down, 0);
                }
                titleBar.titleView.setCompoundDrawablePadding(12);

                titleBar.rightButton.setText(getString(R.string.create_group_complete)); // 还原完成按钮面貌
                titleBar.rightButton.setTextColor(originalTextColor);

                resetEditor();
                // Clearing folderPicker makes the next open build a new popup with fresh
                // listeners.
                folderPicker = null;
            }
        });

        // 键盘收起后再显示，否则等待编辑器回调
        if (!isKeyboardShowing()) {
            showPopup();
        }
    }

    /**
     * API 24 and 25 get an explicit position under the title bar: with the bar at y 72 in the
     * window and a height of 96, the popup's top is at 169. Other versions use showAsDropDown. The
     * done button then becomes a collapse button, after its colour is saved for the dismiss
     * listener.
     */
    public void showPopup() {
        popupOpen = false;
        if (folderPopup == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // API 24、25 上按标题栏位置手动显示
            int[] locations = new int[2];
            titleBar.getLocationInWindow(locations);
            folderPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, locations[1] + titleBar.getHeight() + 1);
        } else {
            folderPopup.showAsDropDown(titleBar);
        }

        originalTextColor = titleBar.rightButton.getCurrentTextColor();
        titleBar.rightButton.setText("收起");
        titleBar.rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        DialogManager.getInstance().track(folderPopup);
    }

    private void openGroupPicker() {
        GroupBranchManager.getInstance().setListener(groupSelectListener);
        GroupBranchManager.openGroupSelector(getActivity(), "小组");
    }

    /**
     * Takes the first selected group, starts a topic there, keeps the note as a status-5 draft and
     * closes the editor.
     */
    private GroupBranchManager.GroupSelectListener groupSelectListener = new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroups) {
            Group group = selectedGroups.get(0);
            NoteNavigator.startCreateTopic(getActivity(), NoteEditorFragment.this, group);
            note.setEditStatus(5);
            getActivity().finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<NoteBook> books = data.getParcelableArrayListExtra("selectedNotebooks");
                if (books != null && !books.isEmpty()) {
                    noteBook = books.get(0);
                    if (TextUtils.equals("-1", noteBook.getCid())) {
                        noteBook = null;
                    }

                    if (noteBook != null) {
                        if (note != null && !TextUtils.isEmpty(noteBook.getTag())) {
                            note.setTag(noteBook.getTag());
                        }
                    } else {
                        if (note != null) {
                            note.setTag(null);
                        }
                    }

                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    } else {
                        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    }
                    titleBar.titleView.setCompoundDrawablePadding(12);

                    updateTitleText();
                }
            }

            resetEditor();
            if (folderPopup != null) {
                folderPopup.dismiss();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Called when the new-feature guide is dismissed. State 0 shows the cover, copying the
        // title bar's text and, without an editorName, its icon, and hides the keyboard after 350
        // ms; any other state hides the cover.
        int isShown = NewFeatureGuideManager.getInstance().getFirstCreateNoteCoverState(getActivity());
        if (isShown == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                }
            }, 350);
            coverView.setVisibility(View.VISIBLE);

            titleView.setVisibility(View.GONE);
            subtitleView.setText(titleBar.titleView.getText());

            if (TextUtils.isEmpty(editorName)) {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                            R.drawable.blue_ic_down, 0);
                }
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer and clears the static cid. It marks the cover shown and unregisters from
        // the guide, closes any open draft or undo popup, and releases the recorder before the
        // framework teardown.
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }

        currentNoteCid = null;

        coverView.setVisibility(View.GONE);
        NewFeatureGuideManager.getInstance().markFirstCreateNoteCoverShown(getActivity());
        NewFeatureGuideManager.getInstance().setDismissListener(null);

        if (saveDraftPopup != null && saveDraftPopup.isShowing()) {
            saveDraftPopup.dismiss();
        }
        if (undoPopup != null && undoPopup.isShowing()) {
            undoPopup.dismiss();
        }

        RecordManager2.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tapping the cover hides it and marks it as shown.
        if (v == coverView) {
            v.setVisibility(View.GONE);
            NewFeatureGuideManager.getInstance().markFirstCreateNoteCoverShown(getActivity());
        }
    }

}
