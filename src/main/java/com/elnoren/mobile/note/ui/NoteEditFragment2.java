/*
 * Edits one note: it loads or creates the note from the fragment arguments, shows its title, body
 * items and attachments, and saves through NoteDao on a ten-second timer, on submit or on leaving.
 * A stored note is edited as a working copy whose cid carries draftPrefix, and submitNote strips
 * that prefix so its save overwrites the stored row. Picker results arrive in onActivityResult and
 * are merged by NoteAttachmentHelper, while images go into ContentView. A child
 * VoiceRecordFragment records audio, and recording, recordFinished and pendingAction let a submit
 * or draft save wait for the voice attachment. onBackPressed chooses between discarding, restoring
 * the original and asking the user.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.DraftTipPopup;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.SendRedPacketFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.downloadspecial.DownloadConfirmDialog;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteAttachmentBuilder;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveStateChecker;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.event.LiveStartEvent;
import com.elnoren.mobile.login.PhoneBindHelper;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.main.NewFeatureGuideManager;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.data.FileRelationDao;
import com.elnoren.mobile.note.data.ForwardHistoryService;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteFlag;
import com.elnoren.mobile.note.model.NoteInfoFlag;
import com.elnoren.mobile.note.model.NoteKeyValue;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.task.NoteSyncTask;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.note.widget.ForwardNotePopup;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.mobile.util.PermissionHelper;
import com.elnoren.mobile.util.StackTraceUtils;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AnimationEndListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.record.ui.VoiceRecordFragment;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.RemindUtils;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as editor, footer click handler, root touch handler, content cursor listener,
 * feature-guide listener and voice-record callback. Every one of these paths reads and writes the
 * same fields, such as note, recording, panelState and cursorInTitle. A change to one of those
 * fields is therefore seen by all of the callbacks.
 */
@NBSInstrumented
public class NoteEditFragment2 extends KeyboardAwareFragment
        implements View.OnClickListener, View.OnTouchListener, ExpressionListener, NewFeatureGuideManager.GuideDismissListener, ContentTextView.OnContentTouchListener, VoiceRecordFragment.VoiceRecordCallback {
    /**
     * Request codes handed to startActivityForResult, JCameraActivity or FragmentLauncher.
     * onActivityResult compares requestCode against them in one long else-if chain, so two equal
     * values would send one picker's result down the first matching branch.
     */
    private static final int REQUEST_FILE_MANAGER = 62272;
    private static final int REQUEST_LOCATION = 65360;
    private static final int REQUEST_MICROCOURSE = 65361;
    private static int REQUEST_PICK_VIDEO = 65331;
    public static final int REQUEST_DEFAULT = 62226;
    private static final int REQUEST_PERMISSION_RECORD = 40976;
    /**
     * Upper bound on images in one body. getRemainingImageQuota subtracts the current image count
     * from it, and the recent-picture tip and the REQUEST_SELECT_IMAGES result both stop inserting
     * at zero or below.
     */
    private static final int MAX_IMAGE_COUNT = 99999;
    public static final int REQUEST_NOTEBOOK = 888;
    public static final int REQUEST_ATTACHMENTS = 62245;
    public static final int REQUEST_ATTACHMENT = 62246;
    // 提醒请求码
    public static final int REQUEST_REMINDER = 62247;
    /**
     * Cid of the note being edited, held in a static field. It is set once the note is resolved in
     * onActivityCreated and cleared after a submitted save and in onDestroy. Because it is static,
     * a second editor instance overwrites the value of the first.
     */
    public static String currentNoteCid;
    /**
     * Values that panelState takes. showPanel stores OPEN and hidePanel stores CLOSED. The footer
     * toggle and showOperationPanel read the value to decide whether a press opens or closes the
     * panel.
     */
    public static final int STATE_PANEL_CLOSED = 0;//键盘收起
    public static final int STATE_PANEL_OPEN = 2;//操作面板显示

    public static final int REQUEST_PICK_NOTE = 65317;
    public static final int REQUEST_WEB_ATTACH = 65320;
    public static final int REQUEST_RESOURCE = 65319;
    //红包
    public static final int REQUEST_RED_PACKET = 65346;
    public static final int REQUEST_CHAT_GROUP = 65348;

    public static final int REQUEST_PICK_NOTE_SINGLE = 65321;
    private static final int REQUEST_CAMERA = 62241;
    private static final int REQUEST_PICTURE = 62242;
    private static final int REQUEST_CLOUD_LIST = 62244;
    private static final int REQUEST_WEB_UPLOAD = 62248;
    private static final int REQUEST_SELECT_IMAGES = 61222;
    private static final int REQUEST_GALLERY_PREVIEW = 65315;
    /**
     * Static executor shared by every instance. Notebook loading, note writes, media scanning,
     * video and red-packet HTTP work run on it, so saves from two editors queue on the same
     * executor.
     */
    private static Executor backgroundExecutor = ExecutorFactory.newExecutor();
    /**
     * Tags for the two child fragments placed in fl_footer_panel. findFragmentByTag on these tags
     * is how the code learns whether the operation or voice panel was already added, so that
     * neither is added twice.
     */
    private static String operationTag = "operation";
    private static String voiceTag = "voice";
    /**
     * Prefix that turns a stored note's cid into the cid of its working copy, for example "n1" is
     * edited as "caogao_n1". submitNote removes it again before the final save, and
     * isRecordingThisNote removes it before comparing paths.
     */
    public static String draftPrefix = "caogao_";
    private static int REQUEST_LINKER = 65335;

    private TextView backButton;
    private TextView rightButton;
    private ContentView contentView;
    private EditText titleEdit;
    private TextView titleText;
    private View loadingView;
    private TextView loadingText;
    private PopupWindow menuPopup;
    private View menuView;
    private File takePhotoFile;
    private String cameraPhotoPath;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private View rootView;
    private View menuButtons;
    /**
     * The note being edited. For a stored note this is the working copy under the prefixed cid,
     * not the stored row itself. saveNoteAsync writes exactly this object.
     */
    private Note note;
    /**
     * True when the arguments carried a note or a noteId that resolved to one. It selects the
     * working-copy setup, the no-change checks on back and on timer saves, the forward-history
     * update and the "mark" value sent by syncNote.
     */
    private boolean isExistingNote;
    private OperationFragment operationFragment;
    private NoteAttachmentHelper attachmentHelper;
    private ArrayList<NoteBook> notebooks;
    private int entryMode;
    private FileSaver recentPictureHelper;
    private SharedPreferences recentPrefs;
    private ForwardNotePopup menuWidget;
    private PopupWindow folderPopup;
    private PopupWindow alternatePopup;
    private PopupWindow spareWindow;
    private FileRelationDao noteCacheManager;
    private TextView uploadingText;
    private ImageItem recentImageItem;
    private View titleBarView;
    private NoteDao noteStore;
    private NoteBookDao notebookStore;
    private NoteImageDao imageStore;
    private TextView privateFlag;
    private TextView titleBarText;
    private TextView titleFolderText;
    private ViewGroup bodyLayout;
    private ViewGroup bottomLayout;
    private ImageView cameraButton;
    private ImageView voiceButton;
    private ImageView pictureButton;
    private ImageView cloudSyncButton;
    private ImageView deleteButton;
    private ImageView shareButton;
    private NoteBook currentNotebook;
    private ScrollView scrollView;
    /**
     * Clone of the working copy taken once loading ends, for stored notes only. Back handling and
     * timer saves compare title, content and attachment JSON against it, and the discard paths
     * write it back with saveNoteDefault. It stays null for new notes.
     */
    private Note originalNote;
    private Timer autoSaveTimer;
    private ImageView keyboardButton;
    private ImageView panelToggleButton;
    private ViewGroup footerPanel;
    private AttachmentViewLayout attachmentLayout;
    private View keyboardLayout;
    private CBook cBook;
    private String syncUrl;
    private boolean fromMenu;
    private String otherData;
    private TextView unreadCountText;
    private String relationId;
    /**
     * Value of the isSaveDraft argument. For new notes it decides whether leaving keeps the note
     * as a draft, with or without a prompt, or deletes it. This field shares its name with the
     * saveDraft(boolean) method.
     */
    private boolean saveDraft;
    private View coverView;
    private DraftConfirmPopup discardDialog;
    private DraftConfirmPopup draftDialog;
    private TextView previewTitle;
    private TextView previewFolder;
    /**
     * When false, leaving a non-empty new note skips the DraftConfirmPopup and acts directly on
     * the saveDraft flag.
     */
    private boolean showDraftPrompt;
    /**
     * When true and no note was passed, the first stored note with status 5 for relationId is
     * reopened instead of creating a new one.
     */
    private boolean readDraft;
    /**
     * Compared with 3 after a submit. With 3, ShowNoteActivity is opened and the screen closes.
     * Without 3 in person-group-dynamic mode, the screen waits for the upload result in
     * handleSaveResult.
     */
    private int loadType;
    private VoiceRecordFragment voiceFragment;
    private VoiceUploadManager voiceUploadManager;
    private ImageView closeButton;
    private View titleLayout;
    private String initialContent;
    private PageMark pageMark;
    protected DraftTipPopup draftTipPopup;
    private boolean panelAnimating = false;
    private boolean enabledFlag = true;
    /**
     * Loaded from resources in bindNoteData. The title watcher itself cuts titles at a fixed 200
     * characters.
     */
    private int titleMaxLen = 32;
    private Handler mainHandler = new Handler();
    private boolean editMode = true;
    private String pendingUploadId = "";
    /**
     * Set only by saveNoteNow: true for a submit, false for a draft save on leaving. The timer
     * calls saveDraft directly and leaves it unchanged. Only when it is true does saveNoteAsync
     * upload, return data and close the screen through the submit branch.
     */
    private boolean autoSaveMode = false;
    private int panelState = 0;
    protected Handler handler = new Handler();
    /**
     * Where the caret goes when a stored note opens in edit mode. -2 means the end of the title,
     * -1 the end of the body, and other values a content item index, all handled by
     * scrollToEditPosition.
     */
    private int editPosition = 0;
    /**
     * recording is true from the moment a recorder fragment is created until its attachment
     * arrives or it is cancelled. recordFinished marks a recording that stopped but is not yet
     * uploaded. Together they choose the RecordStateEvent to post and the visibility of the unread
     * badge.
     */
    private boolean recording = false;
    private boolean recordFinished = false;
    private boolean personGroupDynamic = false;
    /**
     * Set in onPause and reset to 0 in onResume. saveDraft refuses to write once more than 35 s
     * have passed since the pause, so a timer tick long after leaving the screen writes nothing.
     */
    private long lastPauseTime = 0L;
    /**
     * Time of the last save started by saveNoteAsync. The timer skips a tick that comes within
     * 3000 ms of it.
     */
    private long lastSaveTime = 0L;
    /**
     * Passed to ContentView whenever edit mode changes. onResume shows the keyboard only while it
     * is empty and clears it 100 ms after resuming, so it affects only the first entry.
     */
    private String action = "";
    /**
     * Ids of red-packet attachments added on this screen, appended in the REQUEST_RED_PACKET
     * branch.
     */
    private List<String> attachmentIds = new ArrayList<>();
    /**
     * Pictures handed in through the "pictureList" argument. onResume inserts them into the body
     * and then clears the list, so they are inserted once.
     */
    ArrayList<ForwardPictureInfo> forwardPictures = null;
    private boolean canChangeFolder = true;
    /**
     * Remember whether the caret was last in the title and at which offset. Focus can then be put
     * back there after the folder popup, the operation panel or audio playback closes. Body taps
     * reset both values.
     */
    private boolean cursorInTitle = false;
    private int titleCursorPos = 0;
    private boolean needReturnData = false;
    /**
     * Set false by the first record permission request. Later record presses go straight to
     * toggleRecording without asking again.
     */
    protected boolean canRecord = true;
    // 0: none, 1: submit after recording, 2: save draft after recording
    private int pendingAction = 0;
    /**
     * Height of the fragment view from the last layout pass. updateContentMinHeight subtracts
     * fixed bars from it, and showPanel and hidePanel log it.
     */
    private int viewHeight = 0;
    private boolean isResetView = true;
    /**
     * True when the loaded note was already a working copy: either a stored note with status 5 or
     * an earlier auto-saved copy found under the prefixed cid. Back handling then keeps the copy
     * on "no change" and restores originalNote on discard.
     */
    private boolean isDraftCopy = false;

    /**
     * Used by the folder popup's group option. It reads groups.get(0), so it expects at least one
     * group. It starts topic creation for that group, marks the note status 5 and closes this
     * screen.
     */
    private GroupBranchManager.GroupSelectListener forwardGroupListener = new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            Group group = groups.get(0);
            NoteNavigator.startCreateTopic(activity, NoteEditFragment2.this, group);
            note.setEditStatus(5);
            activity.finish();
        }
    };

    /**
     * Used by the group attachment option. The chosen groups are turned into attachments and the
     * list height and Done state are refreshed.
     */
    private GroupBranchManager.GroupSelectListener groupBranchCallback = new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            attachGroups(groups);
            refreshAttachmentList();
        }
    };

    /**
     * Callbacks from ContentView items. Each tap resets the title-cursor memory, because the user
     * is now working in the body, and a tap in read mode switches the screen into edit mode first.
     */
    private ContentItemListener contentCallback = new ContentItemListener() {
        @Override
        public void onTextClick(NoteText text, final int index) {
            cursorInTitle = false;
            titleCursorPos = 0;
            if (!editMode) {
                setEditModeOnly(true);
                contentView.focusItem(index, true);
            } else {
                // After 100 ms the item is focused only when no keyboard is showing. If the tap
                // itself already raised the keyboard, focus is left where the tap put it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeyboardShown()) {
                            contentView.focusItem(index, false);
                        }
                    }
                }, 100L);
            }
        }

        @Override
        public void onImageClick(NoteImage image, int index) {
            cursorInTitle = false;
            titleCursorPos = 0;
            if (!editMode) {
                setEditModeOnly(true);
            }
            // Focuses the item after the image, index + 1, so typing continues below the tapped
            // picture.
            contentView.focusItem(index + 1, false);
        }

        @Override
        public void onImageDeleteClick(final int index) {
            cursorInTitle = false;
            titleCursorPos = 0;
            if (editMode) {
                // Deleting an image is allowed only in edit mode and only after confirmation.
                // removeItemAt then drops the item at that content index.
                new ConfirmDialog(activity)
                        .setMessage("删除图片后将无法恢复！\n确认删除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                contentView.removeItemAt(index);
                            }
                        }).show();
            }
        }

        @Override
        public void onImagePreview(NoteImage image, int index) {
            // Halves the content index into an image position, for example index 3 gives position
            // 1. previewImages falls back to matching by path or URL only when that position is
            // negative.
            previewImages(index / 2, image);
        }

        // Builds the gallery list from every NoteImage in the body, stamping each with its list
        // position, and opens AlbumGalleryActivity in preview mode. The edited list comes back
        // under REQUEST_GALLERY_PREVIEW and is synced into ContentView.
        public void previewImages(int position, NoteImage image) {
            if (image == null) {
                return;
            }
            List<NoteImage> noteImages = contentView.getContentItems().getNoteImages();
            ArrayList<ImageItem> images = new ArrayList<>();
            int selectedIndex = 0;
            for (int i = 0; i < noteImages.size(); i++) {
                NoteImage noteImage = noteImages.get(i);
                noteImage.setPosition(i);
                // Finds the tapped image by local path when it has one, otherwise by remote URL.
                // When several images match, the last one wins.
                String localPath = image.getLocalPath();
                String itemLocalPath = noteImage.getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    if (!TextUtils.isEmpty(itemLocalPath) && localPath.equals(itemLocalPath)) {
                        selectedIndex = i;
                    }
                } else {
                    String imgUrl = image.getImgUrl();
                    String itemImgUrl = noteImage.getImgUrl();
                    if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(itemImgUrl) && imgUrl.equals(itemImgUrl)) {
                        selectedIndex = i;
                    }
                }
                ImageItem item = new ImageItem();
                item.setImgUrl(noteImage.getImgUrl());
                File file;
                if (!TextUtils.isEmpty(itemLocalPath)) {
                    file = new File(itemLocalPath);
                } else {
                    file = null;
                }
                // A local path whose file no longer exists is cleared on the NoteImage itself, not
                // only on the preview item. That image is then shown from the server URL and
                // flagged as coming from the server.
                if (file == null || !file.exists()) {
                    noteImage.setLocalPath(null);
                }
                item.setImagePath(noteImage.getLocalPath());
                if (TextUtils.isEmpty(noteImage.getLocalPath())) {
                    item.setFromServer(true);
                }
                item.setUploadOriginal(noteImage.isUploadOriginal());
                images.add(item);
            }
            // A non-negative position from the caller wins, and the matched index is used only
            // when it is negative.
            int selected = position < 0 ? selectedIndex : position;
            Intent intent = new Intent();
            intent.setClass(activity, AlbumGalleryActivity.class);
            // Every preview item is opened with edit, replace and option controls enabled.
            applyPreviewConfig(images);
            intent.putExtra("selectedBmp", images);
            intent.putExtra("position", selected);
            intent.putExtra("previewMode", 1);
            startActivityForResult(intent, REQUEST_GALLERY_PREVIEW);
        }

        @Override
        public void onBlankClick() {
            focusContent();
        }

        @Override
        public void onContentChanged() {
            updateSaveButtonState();
        }
    };

    /**
     * Receives resources chosen in ResourceSelectorFragment through the SelectedResources
     * singleton that openResourcePicker registers it with. An empty or null selection changes
     * nothing.
     */
    private SelectedResources.SelectionListener resourceCallback = new SelectedResources.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Resource> resources) {
            if (resources != null && !resources.isEmpty()) {
                attachResources(resources);
                refreshAttachmentList();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. bindViews then caches every child view, and all later code
        // uses those cached references.
        rootView = inflater.inflate(R.layout.create_note_view, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches on the root view go to onTouch, which closes the recent-picture tip and the
        // first-use cover.
        view.setOnTouchListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. refreshNoteList and onPauseRecordVoice
        // receive events only between these two calls.
        EventBus.getDefault().register(this);
        attachmentHelper = new NoteAttachmentHelper(activity);
        attachmentHelper.bindView(attachmentLayout);
        notebookStore = NoteBookDao.getInstance(activity);
        noteStore = NoteDao.getInstance(activity);
        imageStore = NoteImageDao.getInstance(activity);
        noteCacheManager = FileRelationDao.getInstance(activity);
        // Private preferences that hold the time of the last recent picture offered, read and
        // written by getLastPictureTime and saveLastPictureTime.
        recentPrefs = activity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        Bundle args = getArguments();
        String title;
        ArrayList<Attachment> attaches;
        if (args != null) {
            editMode = args.getBoolean("editMode", false);
            action = args.getString("action", "");
            note = args.getParcelable("note");
            relationId = args.getString("releateId", "");
            currentNotebook = args.getParcelable("noteBook");
            // A passed notebook with cid "-1" or an empty cid is treated as the root folder, so
            // currentNotebook becomes null.
            if (currentNotebook != null && (TextUtils.equals("-1", currentNotebook.getCid()) || TextUtils.isEmpty(currentNotebook.getCid()))) {
                currentNotebook = null;
            }
            title = args.getString("title");
            entryMode = args.getInt(CommonCodes.EXTRA_FROM);
            personGroupDynamic = args.getBoolean("isPersonGroupDynamic", false);
            // Default -1 means the end of the body, -2 means the title, and other values a content
            // index.
            editPosition = args.getInt("editPos", -1);
            attaches = args.getParcelableArrayList("listAttachment");
            forwardPictures = args.getParcelableArrayList("pictureList");
            saveDraft = args.getBoolean("isSaveDraft", false);
            canChangeFolder = args.getBoolean("canChangeFolder", true);
            showDraftPrompt = args.getBoolean("isShowSaveDraftPmt", true);
            readDraft = args.getBoolean("isReadNoteDraft", false);
            fromMenu = args.getBoolean("isFromMenu", false);
            loadType = args.getInt("loadType", 0);
            needReturnData = args.getBoolean("needReturnData", false);
            syncUrl = args.getString("noteSyncUrl");
            initialContent = args.getString("content", null);
            pageMark = args.getParcelable("pageMark");
            cBook = args.getParcelable("cBook");
            otherData = args.getString("other", null);
            //笔记ID
            String noteId = args.getString("noteId");
            // A bare noteId is resolved through the store only when no note was parcelled.
            if (note == null && !TextUtils.isEmpty(noteId)) {
                note = noteStore.getNoteByCid(noteId);
            }
        } else {
            title = null;
            attaches = null;
        }
        // No note resolved. The first saved draft for relationId is reused when readDraft is set,
        // otherwise a new note with a random UUID cid and status 5 is created. Either way the note
        // is treated as new.
        if (note == null) {
            List<Note> existingDrafts = null;
            if (readDraft) {
                existingDrafts = noteStore.getNotesByStatusAndRelation(5, relationId);
            }
            if (existingDrafts != null && !existingDrafts.isEmpty()) {
                note = existingDrafts.get(0);
            }
            if (note == null) {
                note = new Note();
                note.setCid(UUID.randomUUID().toString());
                note.setEditStatus(5);
            }
            note.setRelationId(relationId);
            isExistingNote = false;
            // Attachments passed in the arguments replace the note's own. Otherwise the attachment
            // JSON stored on the note is parsed into the list.
            if (attaches != null) {
                note.setAttachment(attaches);
            } else {
                String attachmentsStr = note.getAttachments();
                if (!TextUtils.isEmpty(attachmentsStr)) {
                    ArrayList<Attachment> parts = Attachment.getAttachmentsFromJson(attachmentsStr);
                    note.setAttachment(parts);
                }
            }
            // Moves a leftover temporary attachment, such as an unfinished voice recording, into
            // the attachment list and saves the note, before bindNoteData reads that list.
            attachTempAttachment(note.getAttachment(), note);
            if (!TextUtils.isEmpty(initialContent)) {
                note.setContent(initialContent);
            }
            // Enters edit mode 100 ms later, after bindNoteData has switched to read mode. The
            // forInit flag passed to ContentView is true only when a pageMark was supplied.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageMark == null) {
                        setEditModeWithAnim(true, false);
                    } else {
                        setEditModeWithAnim(true, true);
                    }
                }
            }, 100);
        } else {
            // Reloads by cid so editing starts from the stored row rather than the parcelled copy.
            note = noteStore.getNoteByCid(note.getCid());
            attachTempAttachment(note.getAttachment(), note);
            isExistingNote = true;
            // A stored note with status 5 is already a working copy and is edited directly.
            if (note.getEditStatus() == 5) {
                isDraftCopy = true;
            } else {
                // Otherwise an earlier auto-saved copy under draftPrefix + cid is looked up. If
                // one exists it replaces the note, else the note takes the prefixed cid. Every
                // later save then lands on the copy, for example "n1" is saved as "caogao_n1"
                // until submit.
                String autoSavedNoteId = draftPrefix + note.getCid();
                Note autoSavedNote = noteStore.getNoteByCid(autoSavedNoteId);
                if (autoSavedNote != null) {
                    note = autoSavedNote;
                    isDraftCopy = true;
                } else {
                    note.setCid(autoSavedNoteId);
                }
                note.setEditStatus(5);
            }
            // Taken after the cid swap, so originalNote carries the prefixed cid as well. Discard
            // paths that save it back therefore write the copy row.
            originalNote = (Note) note.clone();
            // For stored notes edit mode is opt-in through the editMode argument. It is applied
            // after 300 ms together with the caret placement.
            if (editMode) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEditModeOnly(true);
                        scrollToEditPosition();
                    }
                }, 300);
            }
        }
        // A note filed in a notebook whose operable flag is 0 cannot be moved to another folder.
        if (!TextUtils.isEmpty(note.getNotebookCid())) {
            NoteBook nb = notebookStore.getNoteBookByCid(note.getNotebookCid());
            if (nb != null && nb.getOperable() == 0) {
                canChangeFolder = false;
            }
        }
        // Publishes the final cid. For a stored note this is the prefixed working-copy cid, and
        // the attachment layout is tied to the same cid.
        currentNoteCid = note.getCid();
        attachmentLayout.setCurrentId(note.getCid());
        attachmentLayout.setCanEdit(true);
        attachmentLayout.setFrom(CommonCodes.CODE_1);
        voiceUploadManager = VoiceUploadManager.getInstance(activity);
        draftTipPopup = new DraftTipPopup(activity);
        // Must run after the note is settled and draftTipPopup exists, because it reads both.
        bindNoteData();
        updateSaveButtonState();
        initFooterMenu();
        if (note != null) {
            MobclickAgent.onEvent(activity, "openNote");
        }
        // Starts the ten-second draft timer only once the note and views are ready.
        startAutoSaveTimer();
        operationFragment = new OperationFragment();
        operationFragment.setListener(this);
        updateTitle(title);
        // The note's tag follows the chosen notebook, and the root folder gives a null tag.
        if (currentNotebook != null) {
            note.setTag(currentNotebook.getTag());
        } else {
            note.setTag(null);
        }
    }

    /**
     * 如果有临时文件数据，则需要解析；这些数据只存在一份，读完数据之后需要清空，否则后续编辑操作会多次保存
     */
    private Attachment prepareTempAttachment(Note note) {
        // Returns null when no temporary attachment string is stored. For type 26, read through
        // getAtt_voice, with a non-empty local file, the file length and duration in whole seconds
        // are refreshed from the file on disk.
        Attachment attachment = null;

        if (!StringUtils.isEmpty(note.getTempAttachment_str())) {

            attachment = note.getTempAttachment();

            if (attachment.getAttachmentType() == 26) {
                String path = attachment.getAtt_voice().getLocal_Path();
                if (!StringUtils.isEmpty(path)) {
                    File media = new File(path);

                    if (media.exists() && media.length() > 0) {
                        attachment.getAtt_voice().setFileLength(media.length());
                        attachment.getAtt_voice().setVoiceLength(getAudioDuration(media));
                    }
                }
            }
        }
        return attachment;
    }

    /**
     * 获取音频时长（秒）
     */
    private long getAudioDuration(File media) {
        // Prepares a MediaPlayer on the file and turns its millisecond duration into whole seconds
        // by integer division, for example 65400 ms gives 65. An IOException leaves 0, and the
        // player is released in finally in every case.
        long duration = 0L;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(media.getPath());
            player.prepare();
            duration = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return duration;
    }

    /**
     * Appends the prepared temp attachment to the list, creating the list when it is null, clears
     * both temp fields and saves the note. With no temp attachment nothing is saved. If the string
     * were not cleared, each later load would append the same attachment again.
     */
    private void attachTempAttachment(ArrayList<Attachment> attachments, Note note) {

        Attachment temp = prepareTempAttachment(note);

        if (temp != null) {
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            attachments.add(temp);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachments);
            noteStore.saveNoteDefault(note);
        }
    }

    /**
     * -2 puts the caret at the end of the title. -1 or the last child scrolls to the bottom. An
     * index from 1 to count-2 scrolls to the top of child index+1, for example editPosition 2 with
     * 5 children scrolls to child 3. Index 0 focuses without scrolling.
     */
    private void scrollToEditPosition() {
        if (editPosition == -2) {
            titleEdit.setFocusable(true);
            titleEdit.requestFocusFromTouch();
            titleEdit.setSelection(titleEdit.getText().length());
            titleCursorPos = titleEdit.getText().length();
            cursorInTitle = true;
        } else {
            cursorInTitle = false;
            titleCursorPos = 0;
            contentView.focusItem(editPosition, true);
            int count = contentView.getChildCount();
            if (editPosition == -1 || editPosition == count - 1) {
                scrollView.scrollTo(0, contentView.getHeight());
            } else if (editPosition > 0 && editPosition < count - 1) {
                View view = contentView.getChildAt(editPosition + 1);
                scrollView.scrollTo(0, view.getTop());
            }
        }
    }

    /**
     * A non-empty override title is shown as given. Otherwise currentNotebook is reloaded from the
     * note's notebook cid and its name is shown. Both paths load the notebook list and hide the
     * bracketed top line.
     */
    private void updateTitle(String overridedTitle) {
        if (!TextUtils.isEmpty(overridedTitle)) {
            titleFolderText.setText(overridedTitle);
        } else {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                currentNotebook = notebookStore.getNoteBookByCid(note.getNotebookCid());
            }
            titleBarText.setTextColor(Color.BLACK);
            titleBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            titleFolderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleFolderText.setTextColor(0xFF333333);

            updateNotebookTitle();
        }
        loadNotebookList();
        titleBarText.setVisibility(View.GONE);
    }

    /**
     * With no notebook the root-folder string is shown, otherwise the notebook name. When the
     * folder cannot change, the top line is hidden.
     */
    private void updateNotebookTitle() {
        if (currentNotebook == null) {
            titleBarText.setText("[" + activity.getString(R.string.tab_note) + "]");
            titleFolderText.setText(getString(R.string.comment_root_folder));
            privateFlag.setVisibility(View.GONE);
        } else {
            if (currentNotebook.getOpenedState() == 1) {
                privateFlag.setVisibility(View.GONE);
            } else if (currentNotebook.getOpenedState() == 2) {
                privateFlag.setVisibility(View.GONE);
            } else if (currentNotebook.getOpenedState() == 3) {
                privateFlag.setVisibility(View.GONE);
            } else {
                privateFlag.setVisibility(View.GONE);
            }
            titleBarText.setText("[" + activity.getString(R.string.tab_note) + "]");
            titleFolderText.setText(currentNotebook.getName());
        }
        if (!canChangeFolder) {
            titleBarText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the ForwardNotePopup below the title bar with three choices: the notebook picker, the
     * group picker or a forward-history entry. A history entry that targets a notebook moves the
     * note there, and one that targets a group closes the screen. menuWidget is cleared on
     * dismiss, so each opening builds a fresh popup.
     */
    private void showFolderMenu(View v) {
        if (currentNotebook != null && currentNotebook.getOpenedState() > 0) {
            titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
        } else {
            titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        }
        titleFolderText.setCompoundDrawablePadding(12);
        // The keyboard and the operation panel are closed first so the popup is not covered.
        ActivityUtils.hideKeyboard(activity, titleEdit);
        hidePanel();
        if (menuWidget == null) {
            menuWidget = new ForwardNotePopup();
            folderPopup = menuWidget.buildPopup(activity);
        }
        menuWidget.setListener(new ForwardNotePopup.ForwardHistoryListener() {
            @Override
            public void onNoteSelected() {
                openNotebookPicker();
            }

            @Override
            public void onGroupSelected() {
                openGroupPicker();
            }

            @Override
            public void onHistorySelected(ForwardHistory history) {
                NoteNavigator.forwardHistoryFromFragment(activity, NoteEditFragment2.this, history, new NoteNavigator.ForwardCallback() {
                    @Override
                    public void onNoteBookResult(NoteBook nb, boolean isSaveForward) {
                        if (isSaveForward) {
                            // "-1" stands for the root folder and is stored as a null
                            // currentNotebook.
                            if ("-1".equals(nb.getCid())) {
                                currentNotebook = null;
                            } else {
                                currentNotebook = nb;
                            }
                            if (currentNotebook != null) {
                                note.setTag(currentNotebook.getTag());
                            } else {
                                note.setTag(null);
                            }
                            updateNotebookTitle();
                        }
                        folderPopup.dismiss();
                    }

                    @Override
                    public void onGroupResult(Group g, boolean isSaveForward) {
                        folderPopup.dismiss();
                        if (isSaveForward) {
                            note.setEditStatus(5);
                            activity.finish();
                        }
                    }
                }, true);
            }
        });
        // The popup marks the current folder, "-1" for root.
        menuWidget.setDefaultTargetId(currentNotebook == null ? "-1" : currentNotebook.getCid());
        folderPopup.setOutsideTouchable(true);
        // On dismiss the title icons and the Done label are restored. 50 ms later the caret goes
        // back to the remembered title offset or to the remembered content position.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (currentNotebook != null && currentNotebook.getOpenedState() > 0) {
                    titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else {
                    titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
                titleFolderText.setCompoundDrawablePadding(12);
                rightButton.setText(activity.getString(R.string.create_group_complete));
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cursorInTitle) {
                            titleEdit.requestFocus();
                            titleEdit.requestFocusFromTouch();
                            titleEdit.setSelection(titleCursorPos);
                            ActivityUtils.showKeyboard(activity, titleEdit);
                        } else {
                            contentView.setPendingOffsetAt(contentView.currentIndex, contentView.pendingOffset);
                        }
                    }
                }, 50);
                updateSaveButtonState();
                menuWidget = null;
            }
        });
        // On API 24 to 25 the popup is placed with showAtLocation at the title bar's window y plus
        // its height plus 1 px, instead of showAsDropDown. Example: bar top 75 px and height 144
        // px put the popup at y 220.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final int[] location = new int[2];
            titleBarView.getLocationInWindow(location);
            folderPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    location[1] + titleBarView.getHeight() + 1);
        } else {
            folderPopup.showAsDropDown(titleBarView);
        }
        // While the popup is open the right button reads "收起" (collapse) in blue. The dismiss
        // listener switches it back to Done.
        rightButton.setText("收起");
        rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        DialogManager.getInstance().register(folderPopup);
    }

    private void openGroupPicker() {
        GroupBranchManager.getInstance().setGroupSelectListener(forwardGroupListener);
        GroupBranchManager.open(getActivity(), "小组");
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keeps the latest height for updateContentMinHeight before passing the event on to the
        // keyboard-aware base class.
        viewHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    /**
     * Skipped when the folder cannot change, so the titles stay unclickable. Otherwise root
     * notebooks are fetched in the background and a root entry (empty cid, opened state -1) is
     * prepended when any exist. On the main thread both title views are wired: default-title entry
     * mode opens the folder popup, and any other mode opens the notebook picker. With no
     * notebooks, no click handler is set.
     */
    private void loadNotebookList() {
        if (!canChangeFolder) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                notebooks = new ArrayList<>(notebookStore.getRootNoteBooks());
                if (notebooks != null && !notebooks.isEmpty()) {
                    NoteBook root = new NoteBook();
                    root.setCid("");
                    root.setOpenedState(-1);
                    root.setName(getString(R.string.comment_root_folder));
                    notebooks.add(0, root);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // The background fetch can outlive the screen, so nothing is touched after the
                // activity is destroyed.
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                if (notebooks != null && notebooks.size() > 0) {
                    if (currentNotebook != null && currentNotebook.getOpenedState() > 0) {
                        titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                    } else {
                        titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                    }
                    titleFolderText.setCompoundDrawablePadding(12);
                    if (entryMode == CommonCodes.REQUEST_DEFAULT_TITLE_MODE) {
                        titleBarText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFolderMenu(v);
                            }
                        });
                        titleFolderText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFolderMenu(v);
                            }
                        });
                    } else {
                        titleBarText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNotebookPicker();
                            }
                        });
                        titleFolderText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNotebookPicker();
                            }
                        });
                    }
                    // Tells the guide manager that the title is ready. This can end in onDismiss,
                    // which decides whether to show the first-use cover.
                    NewFeatureGuideManager.getInstance().notifyDismiss();
                }
            }
        }.executeOnExecutor(backgroundExecutor);
    }

    private void openNotebookPicker() {
        NoteNavigator.openNoteBookSelectorAt(activity, this, "");
    }

    /**
     * Every 10 s after a first delay of 10 s, posts to the main thread and saves the draft
     * asynchronously unless a save began within the last 3 s. Example: a save at t=19.5 s makes
     * the tick at t=20 s skip. The timer thread only posts, and all view reads happen on the main
     * thread.
     */
    public void startAutoSaveTimer() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - lastSaveTime <= 3000) {
                            return;
                        }
                        saveDraft(true);
                    }
                });
            }
        }, 10 * 1000, 10 * 1000);
    }

    /**
     * Caches views and routes their clicks to onClick. The loading text, the hidden close button,
     * badge, uploading text and cover are reset here before any note data is bound.
     */
    private void bindViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        contentView = (ContentView) view.findViewById(R.id.contentView);
        bodyLayout = (ViewGroup) view.findViewById(R.id.rl_note_body);
        attachmentLayout = (AttachmentViewLayout) view.findViewById(R.id.view_forward_info);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setShowTailView(false);
        backButton = (TextView) view.findViewById(R.id.btnLeft);
        titleLayout = view.findViewById(R.id.note_title);
        privateFlag = (TextView) view.findViewById(R.id.iv_private_falg);
        titleBarText = (TextView) view.findViewById(R.id.tvTitle);
        titleFolderText = (TextView) view.findViewById(R.id.tvTitle2);
        titleBarView = view.findViewById(R.id.viewTitleBar);
        rightButton = (TextView) view.findViewById(R.id.btnRight);
        titleText = (TextView) view.findViewById(R.id.tvNoteTitle);
        titleEdit = (EditText) view.findViewById(R.id.etTitle);
        // The guide manager calls back into onDismiss, and onDestroy clears this listener again.
        NewFeatureGuideManager.getInstance().setDismissListener(this);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存...");

        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);

        bottomLayout = (ViewGroup) view.findViewById(R.id.vg_bottom);
        cameraButton = (ImageView) view.findViewById(R.id.iv_camera);
        pictureButton = (ImageView) view.findViewById(R.id.iv_pic_sel);
        cloudSyncButton = (ImageView) view.findViewById(R.id.iv_cloudsync);
        voiceButton = (ImageView) view.findViewById(R.id.iv_voice);
        deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        shareButton = (ImageView) view.findViewById(R.id.iv_share);
        keyboardButton = (ImageView) view.findViewById(R.id.iv_keyboard_hidden);
        panelToggleButton = (ImageView) view.findViewById(R.id.iv_operation);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setVisibility(View.GONE);

        footerPanel = (ViewGroup) view.findViewById(R.id.fl_footer_panel);
        keyboardLayout = view.findViewById(R.id.llkeyboard);
        uploadingText = (TextView) view.findViewById(R.id.tvUploading);
        uploadingText.setVisibility(View.GONE);
        unreadCountText = (TextView) view.findViewById(R.id.tv_unread_count);
        unreadCountText.setVisibility(View.GONE);
        coverView = view.findViewById(R.id.rlcover);
        previewTitle = (TextView) view.findViewById(R.id.tvTitle3);
        previewFolder = (TextView) view.findViewById(R.id.tvTitle4);
        coverView.setVisibility(View.GONE);

        coverView.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        cloudSyncButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        panelToggleButton.setOnClickListener(this);
        contentView.setContentItemListener(contentCallback);
        contentView.setOnContentTouchListener(this);
        titleText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Fills title and body from the note, attaches the note's stored attachments, then switches to
     * read mode. onActivityCreated's delayed call switches edit mode back on for new notes or when
     * editMode was requested.
     */
    private void bindNoteData() {
        titleEdit.setText(note.getTitle());
        titleText.setText(note.getTitle());
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(note.getContent());
        contentView.setContentItems(contentItems);
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            attachNewItems(attachments);
            refreshAttachmentList();
        }
        setEditModeOnly(false);
        titleMaxLen = getResources().getInteger(R.integer.title_maxLen);
        draftTipPopup.setListener(new DraftTipPopup.DraftTipListener() {
            @Override
            public void onImageClick(String imagePath) {
                // The recent-picture tip adds nothing once the image quota is used up.
                if (getRemainingImageQuota() <= 0) {
                    ToastUtils2.showToast(activity, "一篇笔记最多包含99999张图片哦");
                    return;
                }
                addLocalImage(imagePath);
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts the title to 200 characters. The setText call re-enters this watcher once
                // with the cut text, which is short enough to pass. Every edit records the caret
                // as being in the title and refreshes the Done state.
                if (s != null) {
                    String newString = s.toString();
                    if (newString.length() > 200) {
                        titleEdit.setText(newString.substring(0, 200));
                        titleEdit.setSelection(200);
                        ToastUtils2.showToast(activity, "标题限200字");
                    }
                }
                cursorInTitle = true;
                titleCursorPos = titleEdit.getSelectionEnd();
                updateSaveButtonState();
            }
        });
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reads the caret 1 ms later, after the touch has moved it. Returning false lets
                // the EditText still handle the touch itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cursorInTitle = true;
                        titleCursorPos = titleEdit.getSelectionStart();
                    }
                }, 1);
                return false;
            }
        });
    }

    /**
     * Inserts only when no NoteImage row has that path yet, so picking the same recent picture
     * twice adds it once. The new row gets a random code and is stored before it is placed in the
     * body.
     */
    private void addLocalImage(String localPath) {
        NoteImage[] savedImages = new NoteImage[1];
        if (imageStore.getByLocalPath(localPath) == null) {
            NoteImage noteImage = new NoteImage();
            noteImage.setLocalPath(localPath);
            noteImage.setCode(UUID.randomUUID().toString());
            imageStore.insert(noteImage);
            savedImages[0] = noteImage;
            contentView.setAddRecentImage(true);
            contentView.insertImages(savedImages);
        }
    }

    /**
     * Time of the newest picture already offered by the recent-picture tip, 0 when none has been
     * offered.
     */
    protected long getLastPictureTime() {
        return recentPrefs.getLong("last_picture_time", 0);
    }

    protected void saveLastPictureTime(long time) {
        SharedPreferences.Editor edit = recentPrefs.edit();
        edit.putLong("last_picture_time", time);
        // commit writes synchronously, so the next check sees the new time at once.
        edit.commit();
    }

    /**
     * Offers the newest gallery picture as a quick insert, only when it is newer than the last one
     * offered and at most 10 minutes old. Its time is saved before showing, so each picture is
     * offered at most once. The tip appears after 300 ms and dismisses itself at 5.3 s.
     */
    protected void showRecentPicture() {
        recentImageItem = recentPictureHelper.getRecentPicture();
        if (recentImageItem == null) {
            return;
        }

        long lastTime = getLastPictureTime();
        if (recentImageItem.getTokenTime() <= lastTime) {
            // Picture is outdated.
            return;
        }

        // Picture taken more than 10 minutes ago.
        if (System.currentTimeMillis() - recentImageItem.getTokenTime() > 600 * 1000) {
            // Example: a picture taken 601 s ago is skipped, and one taken 599 s ago is offered.
            return;
        }

        saveLastPictureTime(recentImageItem.getTokenTime());

        String getImagePath = recentImageItem.getImagePath();
        if (StringUtils.isEmpty(getImagePath)) {
            getImagePath = recentImageItem.getImagePath();
        }
        if (StringUtils.isEmpty(getImagePath)) {
            return;
        }
        Glide.with(activity).load(getImagePath).into(draftTipPopup.imageView);
        draftTipPopup.setImagePath(getImagePath);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                // The negative y offset lifts the tip above the bottom bar by the bar height plus
                // 136 dp, for example 150 px + 408 px at density 3 gives an offset of -558.
                int yOffset = bottomLayout.getHeight() + DensityUtil.dpToPx(activity, 136);
                draftTipPopup.showAsDropDown(bottomLayout, 0, -yOffset, Gravity.LEFT | Gravity.BOTTOM);
                DialogManager.getInstance().register(draftTipPopup);
            }
        }, 300);

        // dismiss draft tip
        handler.postDelayed(new Runnable() {
            // Delayed tasks can run after the screen closes, so the destroyed check comes before
            // touching the popup.
            @Override
            public void run() {
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                draftTipPopup.dismiss();
            }
        }, 5300);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When push at other place when showing a draft pop
        if (draftTipPopup.isShowing()) {
            draftTipPopup.dismiss();
        }
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.setVisibility(View.GONE);
            NewFeatureGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        }
        return true;
    }

    //自动扩展contentview的填充高度
    private void updateContentMinHeight() {
        // Available height is the fragment height minus the title layout and 48 + 20 + 48 dp of
        // fixed bars. ContentView stretches its first text item to this height given the
        // attachment count. Example: 1800 px view, 200 px title, density 3 gives 1800 − 144 − 200
        // − 60 − 144 = 1252. Before the first layout the result is negative and nothing is set.
        int maxHeight = viewHeight - DensityUtil.dpToPx(activity, 48)
                - titleLayout.getHeight()
                - DensityUtil.dpToPx(activity, 20) - DensityUtil.dpToPx(activity, 48);
        int attachCount = 0;
        List<Attachment> items = attachmentHelper.getAttachments();
        if (items != null) {
            attachCount = items.size();
        }
        if (maxHeight > 0) {
            contentView.setFirstTextMinHeight(maxHeight, attachCount);
        }
    }

    /**
     * Installs (or replaces) the helper's change listener so later changes also resize the body
     * and refresh Done, then does both once now.
     */
    private void refreshAttachmentList() {
        attachmentHelper.setChangeListener(new NoteAttachmentHelper.AttachmentChangeListener() {
            @Override
            public void onAttachmentChanged() {
                updateContentMinHeight();
                updateSaveButtonState();
            }
        });
        updateContentMinHeight();
        updateSaveButtonState();
    }

    /**
     * Each attach method pairs a source list with a binder that turns one item into attachments
     * and names the item class. NoteAttachmentHelper does the merging into the shown list. Groups
     * go through attachItems, while conversations, notebooks and notes use attachAll.
     */
    private void attachGroups(List<Group> groups) {
        attachmentHelper.attachItems(groups, new NoteAttachmentHelper.AttachmentBinder<Group>() {
            @Override
            public List<Attachment> toAttachments(Group group) {
                Attachment attachment = ForwardHelper2.toAttachment(group);
                List<Attachment> results = new ArrayList<>();
                results.add(attachment);
                return results;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }

    /**
     * Chat conversations chosen under REQUEST_CHAT_GROUP become one attachment each through
     * ForwardHelper2.
     */
    private void attachConversations(List<ConversationInfo> conversations) {
        attachmentHelper.attachAll(conversations, new NoteAttachmentHelper.AttachmentBinder<ConversationInfo>() {
            @Override
            public List<Attachment> toAttachments(ConversationInfo conversationInfo) {
                Attachment attachment = ForwardHelper2.toAttachment(conversationInfo);
                List<Attachment> results = new ArrayList<>();
                results.add(attachment);
                return results;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
    }

    /**
     * Notebooks chosen in the note picker become one attachment each.
     */
    private void attachNotebooks(List<NoteBook> notebooks) {
        attachmentHelper.attachAll(notebooks, new NoteAttachmentHelper.AttachmentBinder<NoteBook>() {
            @Override
            public List<Attachment> toAttachments(NoteBook notebook) {
                Attachment attachment = ForwardHelper2.toAttachment(notebook);
                List<Attachment> attachments = new ArrayList<Attachment>();
                attachments.add(attachment);
                return attachments;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }

    /**
     * The single-attachment helpers below share one binder that returns the item itself. They
     * differ only in which result branch calls them.
     */
    private void attachItem(Attachment attachment) {
        attachmentHelper.attach(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachPickedItem(Attachment attachment) {
        attachmentHelper.attach(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachItems(List<Attachment> items) {
        attachmentHelper.attachItems(items, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachCloudItem(Attachment attachment) {
        attachmentHelper.attach(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachMapItem(Attachment attachment) {
        attachmentHelper.attach(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachVoiceItem(Attachment attachment) {
        attachmentHelper.attach(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Used by bindNoteData for the note's stored attachments. attachReplyItems, used for
     * web-attach results, has the same shape.
     */
    private void attachNewItems(List<Attachment> attachments) {
        attachmentHelper.attachItems(attachments, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachReplyItems(List<Attachment> attachments) {
        attachmentHelper.attachItems(attachments, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // keep record time for check expired while resume
        lastPauseTime = System.currentTimeMillis();
        // Stores the pause time that saveDraft's 35 s check reads, posts RecordStateEvent(true)
        // while a recording is unfinished, releases the recent-picture helper (onResume creates a
        // new one) and hides the keyboard.
        if (recording && !recordFinished) {
            // pause recording while switch to other activity
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
        recentPictureHelper.release();
        recentPictureHelper = null;
        ActivityUtils.hideKeyboard(activity, titleEdit);
    }

    /**
     * Same steps as setEditModeOnly, except that ContentView receives the forInit flag through
     * setEditModeWithTextAt. It is used only for the first edit-mode switch of a new note.
     */
    private void setEditModeWithAnim(boolean edit, boolean forInit) {
        editMode = edit;
        rightButton.setVisibility(View.VISIBLE);
        if (edit) {
            cursorInTitle = false;
            rightButton.setBackgroundColor(0);
            rightButton.setText(getString(R.string.create_group_complete));
            titleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText("");
            titleText.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            titleText.setText(titleEdit.getText());
            ActivityUtils.hideKeyboard(activity, titleEdit);
        }
        if (edit) {
            cursorInTitle = false;
            titleCursorPos = 0;
        }
        contentView.setEditModeWithTextAt(edit, action, forInit);
    }

    /**
     * Switches between the editable title EditText with the Done button and the read-only title
     * TextView. When leaving edit mode the read-only title is copied from the EditText and the
     * keyboard is hidden.
     */
    private void setEditModeOnly(boolean edit) {
        editMode = edit;
        rightButton.setVisibility(View.VISIBLE);
        if (edit) {
            cursorInTitle = false;
            rightButton.setBackgroundColor(0);
            rightButton.setText(getString(R.string.create_group_complete));
            titleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText("");
            titleText.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            titleText.setText(titleEdit.getText());
            ActivityUtils.hideKeyboard(activity, titleEdit);
        }
        if (edit) {
            cursorInTitle = false;
            titleCursorPos = 0;
        }
        contentView.setEditModeWithText(edit, action);
    }

    /**
     * Builds the take-photo or pick-photo popup once. Its buttons and background clicks all route
     * to onClick by view id.
     */
    public void initFooterMenu() {
        menuPopup = new PopupWindow(activity);
        menuView = activity.getLayoutInflater().inflate(R.layout.choosemenuview, null);
        menuButtons = menuView.findViewById(R.id.menuBtns);

        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setContentView(menuView);

        Button buttonTakePhoto = (Button) menuView.findViewById(R.id.choose_camera);
        Button buttonPickPhoto = (Button) menuView.findViewById(R.id.choose_pick);
        Button buttonCancel = (Button) menuView.findViewById(R.id.choose_canncel);

        buttonTakePhoto.setOnClickListener(this);
        buttonPickPhoto.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        menuButtons.setOnClickListener(this);

        menuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * Turns on edit, replace and option controls in each image's preview config, creating a config
     * when one is missing. Null entries are skipped.
     */
    private void applyPreviewConfig(List<ImageItem> images) {
        if (images != null && !images.isEmpty()) {
            for (ImageItem image : images) {
                if (image != null) {
                    PreviewConfig config = image.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    image.setConfig(config);
                }
            }
        }
    }

    /**
     * Index -1 focuses the end of the body. A blank-area tap uses this to switch to edit mode and
     * place the caret.
     */
    public void focusContent() {
        if (!editMode) {
            setEditModeOnly(true);
        }
        contentView.focusItem(-1, true);
    }

    /**
     * Done stays enabled as soon as any one of these is non-empty: title, body, running recording
     * or attachments. Only when all four are empty is the button grey and unclickable.
     */
    private void updateSaveButtonState() {
        if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
            setSaveEnabled(true);
            return;
        }
        if (!contentView.getContentItems().isEmpty()) {
            setSaveEnabled(true);
            return;
        }
        if (recording) {
            setSaveEnabled(true);
            return;
        }
        ArrayList<Attachment> attachments = attachmentHelper.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            setSaveEnabled(true);
            return;
        }
        setSaveEnabled(false);
    }

    private void setSaveEnabled(boolean enabled) {
        if (enabled) {
            rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
            rightButton.setClickable(false);
        }
    }

    /**
     * Cancels the timer so no tick runs alongside this save, then saves with async false.
     * saveNoteAsync therefore closes the screen once written, either through the submit branch
     * (force true) or through the final check (force false).
     */
    private void saveNoteNow(boolean force) {
        autoSaveMode = force;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        saveDraft(false);
    }

    private void saveDraft(boolean async) {
        // Saves after the activity is gone are dropped.
        if (ActivityUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        // Once paused for more than 35 s no save is made. onResume resets lastPauseTime to 0,
        // which lifts the limit.
        if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > 35 * 1000) {
            return;
        }
        String title = titleEdit.getText().toString();
        String displayTitle = contentView.toString();
        ContentItems contentItems = contentView.getContentItems();
        String content = contentItems.getContentText();
        // The 20000-character limit is checked here only on submit. Timer saves write long content
        // as it is.
        if (autoSaveMode && content != null && content.length() > 20000) {
            ToastUtils2.showToast(activity, "内容过长，请确保20000字以内");
            return;
        }
        // With everything empty a timer save writes nothing. A submit writes the original note
        // back for stored notes, or simply closes the screen for new ones.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && attachmentHelper.isEmpty()
                && TextUtils.isEmpty(note.getTempAttachment_str())) {
            if (autoSaveMode) {
                // Empty content and attachment, restore original note
                if (originalNote != null) {
                    note = originalNote;
                    saveNoteAsync(note, displayTitle, async);
                } else {
                    finishActivity();
                }
            }
            return;
        }
        note.setTitle(title);
        note.setContent(contentItems.getContentText());
        ArrayList<Attachment> newAttachments = attachmentHelper.getAttachments();
        note.setAttachment(newAttachments);
        // For timer saves of a stored note, nothing is written when content, title and attachment
        // JSON still equal the original and no recording is running.
        if (isExistingNote && originalNote != null && async) {
            if (TextUtils.equals(content, originalNote.getContent()) && TextUtils.equals(title, originalNote.getTitle())
                    && TextUtils.equals(note.getAttachments(), originalNote.getAttachments()) && !recording) {
                // No modification was done
                return;
            }
        }
        saveNoteAsync(note, displayTitle, async);
    }

    /**
     * Writes the note on the background executor, then does follow-up work on the main thread. The
     * type is forced to 0 and the current notebook's cid is copied in. A note with status 2 is
     * neither written nor followed up.
     */
    private void saveNoteAsync(final Note note, final String noteTitle, final boolean async) {
        if (ActivityUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        note.setType(0);
        if (currentNotebook != null) {
            note.setNotebookCid(currentNotebook.getCid());
        }
        if (autoSaveMode) {
            if (personGroupDynamic) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }
        lastSaveTime = System.currentTimeMillis();
        // A stack trace plus the display title is passed with the write, so the store can tag
        // where the save came from.
        final String saveNoteTag = StackTraceUtils.trace("saveNote") + "\n" + noteTitle;
        AsyncTask<Void, Void, Void> saveNoteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Submitted saves clear the relation id before writing. Drafts keep it, which lets
                // readDraft find them again by relationId.
                if (note.getEditStatus() != 2) {
                    if (autoSaveMode) {
                        note.setRelationId("");
                    }
                    noteStore.saveNoteWithThread(note, saveNoteTag);
                    // For a new note, the chosen notebook, or a synthetic root notebook with cid
                    // "-1", is recorded in the forward history and recent edits. This is skipped
                    // for entry modes CODE_20 and CODE_28 and for non-operable notebooks.
                    if (!isExistingNote) {
                        NoteBook book = currentNotebook;
                        if (book == null) {
                            book = new NoteBook();
                            book.setCid("-1");
                            book.setName("根目录");
                            book.setOpenedState(0);
                            book.setOperable(1);
                            book.setDisplayable(1);
                        }
                        if (entryMode != CommonCodes.CODE_20 && entryMode != CommonCodes.CODE_28
                                && book.getOperable() != 0) {
                            new ForwardHistoryService().forwardNoteBook(activity, book);
                            new ForwardHistoryManager().addNoteBook(activity, book);
                            if (currentNotebook != null) {
                                NoteNavigator.recordEdit(activity, currentNotebook.getCid());
                            } else {
                                NoteNavigator.recordEdit(activity, "-1");
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Reminder and red-packet attachments are linked to the note after the write on
                // every save path. The reminder step itself skips drafts with status 5.
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                if (note.getEditStatus() == 2) {
                    return;
                }
                saveRemindAttachment();
                saveRedPacketAttachment();
                if (autoSaveMode) {
                    RecentRecordManager.getInstance().onNoteBookUpdated(activity, currentNotebook);
                    currentNoteCid = null;
                    // Any status other than 0 is uploaded, and the result returns through
                    // handleSaveResult. In person-group-dynamic mode without loadType 3 the screen
                    // shows the sending text and waits for that result instead of closing.
                    if (note.getEditStatus() != 0) {
                        pendingUploadId = UUID.randomUUID().toString();
                        NoteSearchManager.getInstance(activity).uploadNote(note.getCid(), new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object data) {
                                handleSaveResult(data);
                            }
                        });
                        if (personGroupDynamic && loadType != 3) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }
                    }
                    // Callers that asked for data get the note, its cid and any pageMark, cBook or
                    // other extra back, and the screen closes without posting events.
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
                        activity.setResult(Activity.RESULT_OK, intent);
                        finishActivity();
                        return;
                    }
                    // Outside person-group-dynamic mode a NoteInfoFlag event is posted with a
                    // NoteInfo built from the saved note. For a new note the event carries author
                    // details and default permissions. An edited note posts an event only in
                    // default-title entry mode.
                    if (!personGroupDynamic) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        ContentItems contentItems = new ContentItems(activity);
                        contentItems.setContentText(note.getContent());
                        noteInfo.setImgs(contentItems.getNoteImages());
                        noteInfo.setContent(contentItems.getTxtContentText());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                        if (currentNotebook == null) {
                            noteInfo.setOpenedState(0);
                            noteInfo.setNotebookName("根目录");
                        } else {
                            noteInfo.setOpenedState(currentNotebook.getOpenedState());
                            noteInfo.setNotebookName(currentNotebook.getName());
                        }
                        // The read count shown is at least 1.
                        if (noteInfo.getReadPersonCount() <= 0) {
                            noteInfo.setReadPersonCount(1);
                        }
                        if (!isExistingNote) {
                            noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                            UserAuth userAuth = new UserAuth();
                            OperationAuth operationAuth = new OperationAuth();
                            operationAuth.setDelete(0);
                            userAuth.setOperationAuth(operationAuth);
                            ReplyAuth replyAuth = new ReplyAuth();
                            replyAuth.setDelete(1);
                            replyAuth.setAdd(1);
                            replyAuth.setTopSet(1);
                            replyAuth.setUpdate(0);
                            userAuth.setReplyAuth(replyAuth);
                            noteInfo.setUserAuth(userAuth);
                            EventBus.getDefault().post(new NoteInfoFlag(noteInfo, true));
                        } else if (entryMode == CommonCodes.REQUEST_DEFAULT_TITLE_MODE && isExistingNote) {
                            EventBus.getDefault().post(new NoteInfoFlag(noteInfo, false));
                        }
                    } else if (loadType == 3) {
                        //跳转详情显示
                        Intent intent = new Intent(activity, ShowNoteActivity.class);
                        // loadType 3 opens the detail screen for the saved note and posts it as
                        // new.
                        intent.putExtra("noteId", note.getCid());
                        if (currentNotebook == null) {
                            intent.putExtra("notebookCid", "");
                            intent.putExtra("notebookName", "根目录");
                        } else {
                            intent.putExtra("notebookCid", currentNotebook.getCid());
                            intent.putExtra("notebookName", currentNotebook.getName());
                        }
                        startActivity(intent);
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        EventBus.getDefault().post(new NoteInfoFlag(noteInfo, true));
                    }
                    if (entryMode == CommonCodes.CODE_6) {
                        ToastUtils2.showToast(activity, "转发成功");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    finishActivity();
                }
                // A leave-time save (force false, async false) closes the screen here. Timer saves
                // (async true) leave it open.
                if (!autoSaveMode && !async) {
                    finishActivity();
                }
            }
        };
        saveNoteTask.executeOnExecutor(backgroundExecutor);
    }

    /**
     * Skipped for status 5, so drafts create no reminders. For each type 27 attachment a JSON
     * share payload of the note is built once, existing reminders are updated with it, and new
     * ones (remind id 0) are saved in one call. Each returned bean is matched back by object
     * identity, so its id is stored and the bean dropped.
     */
    private void saveRemindAttachment() {
        //提醒附件处理
        if (note.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> remindList = new ArrayList<>();
        ArrayList<Attachment> attachments = note.getAttachment();
        List<Attachment> newRemindList = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            String shareHttpUrl = null;
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 27) {
                    if (shareHttpUrl == null) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if (currentNotebook != null) {
                            noteInfo.setNotebookCid(currentNotebook.getCid());
                            noteInfo.setNotebookName(currentNotebook.getName());
                        }
                        Attachment attachmentNote = ForwardHelper2.toAttachment(activity, noteInfo);
                        shareHttpUrl = GsonProvider.getGson().toJson(attachmentNote);
                    }
                    AttRemind attRemind = attachment.getAtt_remind();
                    if (attRemind == null) {
                        continue;
                    }
                    if (attRemind.getRemindId() == 0) {//新建
                        if (attRemind.getRemindBean() != null) {
                            newRemindList.add(attachment);
                            remindList.add(attRemind.getRemindBean());
                        }
                        continue;
                    }
                    RemindUtils.updateNote(activity, Long.valueOf(attachment.getAtt_remind().getCreatTime()), shareHttpUrl);
                }
            }
            if (!remindList.isEmpty()) {
                List<RemindBean> resultList = RemindUtils.saveAllWithNote(activity, remindList, shareHttpUrl);
                for (Attachment item : newRemindList) {
                    AttRemind attmRemind = item.getAtt_remind();
                    for (RemindBean bean : resultList) {
                        // Identity comparison relies on saveAllWithNote returning the same bean
                        // objects it was given.
                        if (bean == attmRemind.getRemindBean()) {
                            attmRemind.setRemindId(bean.getId());
                            attmRemind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one request that links the red-packet id of every type 19 attachment to this note,
     * with stype "4", the note cid and the display title. No request is made when there are no
     * such attachments.
     */
    private void saveRedPacketAttachment() {
        //红包附件处理
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(note.getCid());
        redPaperParam.setName(note.getNoteTitle(activity));
        redPaperParam.setStype("4");
        JSONArray jsonArray = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                    AttRedPacket redPacket = attachment.getAtt_red_packet();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", redPacket.getId());
                    jsonObject.put("attachs", GsonProvider.getGson().toJson(redPaperParam));
                    jsonArray.put(jsonObject);
                }
            }
            if (jsonArray.length() > 0) {
                String url = ApiUrls.updatePacketAttachsUrl();
                List params = new ArrayList<>();
                params.add(new BasicNameValuePair("redpacketAttach", jsonArray.toString()));
                new HttpTask<>(activity, url, params, RedpacketAttchResult.class, new TaskCallbackAdapter() {
                }).executeOnExecutor(backgroundExecutor, new String[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Force save note when exit.
     */
    private void finishWithResult() {
        // While recording, the save is deferred: pendingAction 2 is set and NoteFlag(false) asks
        // the recorder to stop. onAttachmentReady then sets status 5 and calls back here with
        // recording false.
        if (recording) {
            pendingAction = 2;
            EventBus.getDefault().post(new NoteFlag(false));
        } else {
            saveNoteNow(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded pictures are inserted 200 ms after resume and the list is cleared, so they go
        // in once even if the fragment resumes again.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (forwardPictures != null && !forwardPictures.isEmpty()) {
                    NoteImage[] savedImages = new NoteImage[forwardPictures.size()];
                    for (int i = 0; i < forwardPictures.size(); i++) {
                        ForwardPictureInfo pictureItem = forwardPictures.get(i);
                        if (!TextUtils.isEmpty(pictureItem.getLocalPath())) {
                            String localPath = pictureItem.getLocalPath();
                            NoteImage noteImage = new NoteImage();
                            noteImage.setLocalPath(localPath);
                            noteImage.setUploadOriginal(false);
                            noteImage.setCode(UUID.randomUUID().toString());
                            imageStore.insert(noteImage);
                            savedImages[i] = noteImage;
                        }
                    }
                    contentView.insertImages(savedImages);
                    forwardPictures.clear();
                }
            }
        }, 200);
        // Clearing the pause time re-enables saveDraft.
        lastPauseTime = 0;
        // A recording paused in onPause resumes with RecordStateEvent(false).
        if (recording && !recordFinished) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
        recentPictureHelper = new FileSaver();
        recentPictureHelper.init(activity);
        // The keyboard is brought up for the focused view only on resumes without a pending
        // action.
        if (TextUtils.isEmpty(action)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        ActivityUtils.showKeyboard(activity, focus);
                    }
                }
            }, 300);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                action = "";
            }
        }, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            ActivityUtils.hideKeyboard(activity, titleEdit);
            onBackPressed();
        } else if (v == rightButton) {
            // Presses of Done within 1000 ms of the previous one are ignored, so a double tap
            // cannot submit twice.
            if (CommonUtils.isFastClick(1000L)) {
                return;
            }
            if (editMode) {
                // Saving into a notebook with a non-zero opened state first checks phone binding.
                // Done is disabled while the check runs. Only a result of 0 submits, and it clears
                // the temp attachment first, while any other result shows the bind-phone dialog.
                if (currentNotebook != null && currentNotebook.getOpenedState() != 0) {
                    new PhoneBindHelper().checkPhoneBinding(getContext(), this, new PhoneBindHelper.PhoneBindCallback() {
                        @Override
                        public void onBound() {
                            rightButton.setEnabled(false);
                            ToastUtils2.showToast(activity, "正在加载必要数据!");
                        }

                        @Override
                        public void onCheckResult(int phoneBind) {
                            rightButton.setEnabled(true);
                            if (phoneBind == 0) {
                                note.setTempAttachment_str(null);
                                note.setTempAttachment(null);
                                submitNote();
                            } else {
                                PhoneBindHelper.showBindPhoneDialog(getContext());
                            }
                        }
                    });
                } else {
                    submitNote();
                }
            } else {
                shareNote();
            }
        } else if (v.getId() == R.id.choose_camera) {
            openCamera();
            dismissCameraMenuDelayed();
        } else if (v.getId() == R.id.choose_canncel || v.getId() == R.id.rlMain) {
            toggleCameraMenu(false);
        } else if (v.getId() == R.id.llImgChooseTip) {
            toggleCameraMenu(true);
        } else if (v == cameraButton) {
            openCamera();
        } else if (v == pictureButton) {
            openGallery();
        } else if (v == deleteButton) {
            confirmDeleteNote();
        } else if (v == contentView) {
            if (!editMode) {
                setEditModeOnly(true);
            }
        } else if (v == cloudSyncButton) {
            ToastUtils2.showToast(activity, "攻城狮正在开发中，敬请期待");
        } else if (v == voiceButton) {
            // The first press asks for permission. After that, or while recording, presses toggle
            // recording directly.
            if (!recording && canRecord) {
                requestRecordPermission();
            } else {
                toggleRecording();
            }
        } else if (v == shareButton) {
            shareNote();
        } else if (v == titleText) {
            if (!editMode) {
                setEditModeOnly(true);
                titleEdit.requestFocus();
                titleEdit.requestFocusFromTouch();
                titleEdit.setSelection(titleEdit.getText().length());
                titleCursorPos = titleEdit.getText().length();
                cursorInTitle = true;
                ActivityUtils.showKeyboard(activity, titleEdit);
            }
        } else if (v == keyboardButton) {
            ActivityUtils.hideKeyboard(activity, titleEdit);
            hidePanel();
        } else if (v == panelToggleButton) {//NOTE 显示操作面板
            // Opening the panel from the closed state also offers the recent-picture tip.
            if (panelState == STATE_PANEL_CLOSED) {
                showRecentPicture();
            }
            // While recording, the toggle opens the operation panel or, when open, closes it,
            // resumes the recording and restores the caret to the title or body. Without a
            // recording, showOperationPanel handles both directions.
            if (recording) {
                if (panelState == STATE_PANEL_CLOSED) {
                    showOperationPanel();
                } else if (panelState == STATE_PANEL_OPEN) {
                    hidePanel();
                    if (recording && !recordFinished) {
                        EventBus.getDefault().post(new RecordStateEvent(false));
                    }
                    if (cursorInTitle) {
                        titleEdit.requestFocus();
                        titleEdit.requestFocusFromTouch();
                        titleEdit.setSelection(titleCursorPos);
                        ActivityUtils.showKeyboard(activity, titleEdit);
                    } else if (contentView.scrollOnFocus) {
                        contentView.focusItem(contentView.currentIndex, true);
                    } else {
                        contentView.setPendingOffsetAt(contentView.currentIndex, contentView.pendingOffset);
                    }
                }
            } else {
                showOperationPanel();
            }
        } else if (v == coverView) {
            coverView.setVisibility(View.GONE);
            NewFeatureGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        } else if (v == closeButton) {
            confirmDiscardRecord();
        }
    }

    private void showOperationPanel() {
        // Adds the operation fragment once under its tag and hides the voice fragment, then opens
        // or closes the panel according to panelState. Commits allow state loss because they can
        // run after the state is saved.
        if (getChildFragmentManager().findFragmentByTag(operationTag) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, operationTag)
                    .commitAllowingStateLoss();
        }
        Fragment voice = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (voice != null) {
            getChildFragmentManager().beginTransaction().hide(voice).commitAllowingStateLoss();
        }
        unreadCountText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        if (panelState == STATE_PANEL_CLOSED) {
            getChildFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
            showPanel();
        } else if (panelState == STATE_PANEL_OPEN) {
            hidePanel();
            // With the panel closed during or after a recording, the unread badge returns.
            if (recording || recordFinished) {
                unreadCountText.setVisibility(View.VISIBLE);
            }
        }
        if (recording && !recordFinished) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }

    /**
     * Hides the operation fragment and shows the recorder in the footer panel, posting
     * RecordStateEvent(true) while the recording is unfinished.
     */
    private void showVoicePanel() {
        Fragment operation = getChildFragmentManager().findFragmentByTag(operationTag);
        if (operation != null) {
            getChildFragmentManager().beginTransaction().hide(operation).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
        showPanel();
        closeButton.setVisibility(View.GONE);
        unreadCountText.setVisibility(View.GONE);
        if (recording && !recordFinished) {
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
    }

    /**
     * The message depends on whether the recording already stopped. Confirming drops it through
     * cancelVoiceRecord.
     */
    public void confirmDiscardRecord() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        if (recordFinished) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageResId(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButtonResId(R.string.cancel, null)
                .setPositiveButtonResId(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVoiceRecord();
                    }
                });
        dialog.show();
    }

    /**
     * Hides the keyboard and sets OPEN at once, so clicks in the next 100 ms already see the open
     * state. After that delay the footer panel is shown and the keyboard row, picture, camera and
     * voice buttons are hidden.
     */
    public void showPanel() {
        Log.i(NoteEditFragment2.class.getSimpleName(), "showPanel()()---isResetView=" + isResetView + ", viewHeight=" + viewHeight);
        ActivityUtils.hideKeyboard(activity, titleEdit);
        panelState = STATE_PANEL_OPEN;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationFragment.setCurrentPage(0);
                footerPanel.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);
                pictureButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                panelToggleButton.setImageResource(R.drawable.icon_note_down);
            }
        }, 100);
    }

    /**
     * Takes effect at once, unlike showPanel: it restores the keyboard row, camera and voice
     * buttons, sets CLOSED and shows the unread badge while a recording exists.
     */
    public void hidePanel() {
        Log.i(NoteEditFragment2.class.getSimpleName(), "hiddenPanel()()---isResetView=" + isResetView + ", viewHeight=" + viewHeight);
        operationFragment.setCurrentPage(0);
        footerPanel.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.VISIBLE);
        pictureButton.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        panelToggleButton.setImageResource(R.drawable.note_panel_open);
        unreadCountText.setVisibility(View.GONE);
        panelState = STATE_PANEL_CLOSED;
        if (recording || recordFinished) {
            unreadCountText.setVisibility(View.VISIBLE);
        }
        if (draftTipPopup.isShowing()) {
            draftTipPopup.dismiss();
        }
    }

    private void shareNote() {
        forwardNote();
    }

    /**
     * Forwards only a note whose stored copy has status 0. Otherwise it only shows the loading
     * view and returns. The share URL is built from the note's cid.
     */
    public void forwardNote() {
        Note storedNote = noteStore.getNoteByCid(note.getCid());
        if (storedNote == null || storedNote.getEditStatus() != 0) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setShareUrl(String.format("http://group.example/share/note/%s/note_detail", note.getCid()));
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper2.forward(activity, sourceData);
    }

    /** Takes photos (or a video) with the camera; they come back under REQUEST_CAMERA. */
    private void openCamera() {
        // The camera result comes back under REQUEST_CAMERA as a JCameraResult holding up to 9
        // images or one video.
        JCameraConfig config = new JCameraConfig();
        config.setMaxImage(9);
        JCameraActivity.start(this, config, REQUEST_CAMERA);
    }

    /** Picks images from the album; they come back as "selectedBmp" under REQUEST_PICTURE. */
    private void openGallery() {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 9);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * The camera menu is closed 210 ms after the camera option was chosen.
     */
    private void dismissCameraMenuDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
            }
        }, 210);
    }

    private void toggleCameraMenu(boolean show) {
        // Showing slides the menu in. Hiding plays the slide-out and dismisses after it ends, and
        // panelAnimating blocks a second hide during the animation. The dismiss is posted so it
        // runs after the animation callback returns.
        if (show && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(menuPopup);
            menuButtons.startAnimation(slideInAnim);
        } else if (!show && menuPopup.isShowing()) {
            if (panelAnimating) {
                return;
            }
            slideOutAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    panelAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButtons.post(new Runnable() {
                        @Override
                        public void run() {
                            menuPopup.dismiss();
                        }
                    });
                    panelAnimating = false;
                }
            });
            menuButtons.startAnimation(slideOutAnim);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The temp attachment is cleared first, so an abandoned recording is not attached by any
        // save made while leaving.
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        // In entry mode CODE_28 an unchanged stored note, or an empty new note, closes at once.
        // Every other case asks whether to abandon the edit.
        if (entryMode == CommonCodes.CODE_28) {
            String title = titleEdit.getText().toString();
            String displayTitle = contentView.getContentItems().getContentText();
            ArrayList<Attachment> newAttachments = attachmentHelper.getAttachments();

            note.setAttachment(newAttachments);
            if (isExistingNote) {
                if (TextUtils.equals(displayTitle, originalNote.getContent()) && TextUtils.equals(title, originalNote.getTitle())
                        && TextUtils.equals(note.getAttachments(), originalNote.getAttachments()) && !recording) {
                    // No modification was done
                    if (!isDraftCopy) {
                        // An unchanged working copy that was created for this session is deleted.
                        // A copy loaded from an earlier session is kept.
                        noteStore.deleteNote(note);
                    }
                    activity.finish();
                    return true;
                }
            } else if (TextUtils.isEmpty(displayTitle) && TextUtils.isEmpty(title) && attachmentHelper.isEmpty() && !recording) {
                // Discard if content and title, attachment are all empty
                noteStore.removeNote(note);
                activity.finish();
                return true;
            }
            confirmAbandonEdit();
            return true;
        }
        // For a stored note: if nothing changed the screen closes. Otherwise a popup offers
        // discard, keep as draft (status 5) or cancel.
        if (isExistingNote) {
            String title = titleEdit.getText().toString();
            String displayTitle = contentView.getContentItems().getContentText();
            ArrayList<Attachment> newAttachments = attachmentHelper.getAttachments();

            note.setAttachment(newAttachments);
            if (TextUtils.equals(displayTitle, originalNote.getContent()) && TextUtils.equals(title, originalNote.getTitle())
                    && TextUtils.equals(note.getAttachments(), originalNote.getAttachments()) && !recording) {
                // No modification was done
                if (!isDraftCopy) {
                    noteStore.deleteNote(note);
                }
                activity.finish();
                return true;
            }
            if (draftDialog == null) {
                draftDialog = new DraftConfirmPopup(activity);
                draftDialog.setTitleText(getString(R.string.note_undo));
                draftDialog.setSaveDraftText(getString(R.string.save_note_draft));
                draftDialog.setListener(new DraftConfirmPopup.DraftConfirmListener() {
                    @Override
                    public void onDiscard() {
                        // Discarding an earlier working copy writes originalNote back, so the copy
                        // returns to its state before this session. A fresh copy is simply
                        // deleted.
                        if (isDraftCopy) {
                            noteStore.deleteNote(note);
                            noteStore.saveNoteDefault(originalNote);
                            finishActivity();
                            return;
                        }
                        noteStore.deleteNote(note);
                        finishActivity();
                    }

                    @Override
                    public void onSaveDraft() {
                        note.setEditStatus(5);
                        activity.setResult(Activity.RESULT_OK);
                        finishWithResult();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            draftDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(draftDialog);
            return true;
        }
        // For a new note, whitespace-only title and body with no attachments and no recording
        // remove the note and close.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contentView.getContentItems().getContentText().trim()) && TextUtils.isEmpty(title)
                && attachmentHelper.isEmpty() && !recording) {
            noteStore.removeNote(note);
            activity.finish();
            return true;
        }
        // Without the prompt, the saveDraft argument alone decides between keeping the note as a
        // draft and deleting it.
        if (!showDraftPrompt) {
            if (saveDraft) {
                note.setEditStatus(5);
                activity.setResult(Activity.RESULT_OK);
                finishWithResult();
            } else {
                noteStore.deleteNote(note);
                activity.finish();
            }
        } else {
            // With the prompt and draft saving allowed, the user chooses. Without draft saving the
            // note is deleted straight away.
            if (saveDraft) {
                if (discardDialog == null) {
                    discardDialog = new DraftConfirmPopup(activity);
                    discardDialog.setListener(new DraftConfirmPopup.DraftConfirmListener() {
                        @Override
                        public void onDiscard() {
                            noteStore.deleteNote(note);
                            activity.finish();
                        }

                        @Override
                        public void onSaveDraft() {
                            note.setEditStatus(5);
                            activity.setResult(Activity.RESULT_OK);
                            finishWithResult();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                discardDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                DialogManager.getInstance().register(discardDialog);
                return true;
            }
            noteStore.deleteNote(note);
            activity.finish();
        }
        return true;
    }

    /**
     * Confirming deletes the working copy. For stored notes originalNote is written back first.
     */
    public void confirmAbandonEdit() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("是否放弃编辑？");
        dialog.setNegativeButtonResId(R.string.cancel, null)
                .setPositiveButtonResId(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isExistingNote) {
                            noteStore.deleteNote(note);
                            noteStore.saveNoteDefault(originalNote);
                            finishActivity();
                        } else {
                            noteStore.deleteNote(note);
                        }
                        activity.finish();
                    }
                });
        dialog.show();
    }

    private void submitNote() {
        // Rejects bodies over 20000 characters. A working copy is turned back into its stored cid
        // by deleting the copy row and stripping the prefix, so the save overwrites the stored
        // note. Example: "caogao_n1" becomes "n1".
        String content = contentView.getContentItems().getContentText();
        if (content != null && content.length() > 20000) {
            ToastUtils2.showToast(activity, "内容过长，请确保20000字以内");
            return;
        }
        String cid = note.getCid();
        if (cid.startsWith(draftPrefix)) {
            noteStore.deleteNote(note);
            note.setCid(cid.replaceFirst(draftPrefix, ""));
        }
        // While recording, a submit from the menu is refused. Otherwise it is deferred through
        // pendingAction 1 until the voice attachment is ready.
        if (recording) {
            if (fromMenu) {
                ToastUtils2.showToast(activity, "正在录音...");
                return;
            }
            pendingAction = 1;
            EventBus.getDefault().post(new NoteFlag(true));
        } else {
            // From the menu, a voice or video attachment still uploading blocks the submit.
            if (fromMenu && hasPendingUploads()) {
                ToastUtils2.showToast(activity, "有附件未完成上传");
                return;
            }
            // A status 5 note becomes status 1 when it is a fresh copy of a stored note and status
            // 3 otherwise, for new notes or earlier copies.
            if (note.getEditStatus() == 5) {
                if (isExistingNote && !isDraftCopy) {
                    note.setEditStatus(1);
                } else {
                    note.setEditStatus(3);
                }
            }
            // An earlier copy whose stripped cid has no stored row gets a new random cid.
            if (isDraftCopy && noteStore.getNoteByCid(note.getCid()) == null) {
                note.setCid(UUID.randomUUID().toString());
            }
            saveNoteNow(true);
        }
    }

    /**
     * Type 26 (voice) and type 29 (video) attachments count as pending until their second object
     * id is set.
     */
    private boolean hasPendingUploads() {
        ArrayList<Attachment> attachments = attachmentHelper.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 26) {
                if (attachment.getAtt_voice() != null && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                    return true;
                }
            } else if (attachment.getAttachmentType() == 29) {
                if (attachment.getAtt_video() != null && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same deferral as finishWithResult: while recording the recorder is stopped first, otherwise
     * the note is saved at once and the screen closes.
     */
    private void finishDraftSave() {
        if (recording) {
            pendingAction = 2;
            EventBus.getDefault().post(new NoteFlag(false));
        } else {
            saveNoteNow(false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Keeps the last photo file across recreation. It is restored only when no file is held
        // yet.
        if (takePhotoFile == null && savedInstanceState != null) {
            takePhotoFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mTakePhoto", takePhotoFile);
    }

    @Override
    @RequiresApi(api = 19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image results fill selectedImages, and addPickedImages inserts them at the end for every
        // branch. Only the gallery preview with RESULT_OK, and the early returns, skip it.
        List<ImageItem> selectedImages = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                //拍照还是拍视频
                JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");
                if (cameraResult != null) {
                    // Option 1 returns image URIs, each turned into an item. The last one is kept
                    // as takePhotoFile for the media scan. Option 2 is a recorded video.
                    switch (cameraResult.getOptMode()) {
                        case 1:
                            List<Uri> uris = cameraResult.getImageUris();
                            if (uris == null || uris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : uris) {
                                String imagePath = uri.getPath();
                                ImageItem image = new ImageItem();
                                image.setImagePath(imagePath);
                                selectedImages.add(image);
                            }
                            // The last URI's scheme-specific part is used as the file path.
                            takePhotoFile = new File(uris.get(uris.size() - 1).getSchemeSpecificPart());
                            scanMediaFile();
                            break;
                        case 2:
                            handlePickedVideo(cameraResult.getVideoUri());
                            break;
                    }
                }
            }
        } else if (requestCode == REQUEST_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
            }
        } else if (requestCode == REQUEST_WEB_ATTACH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null) {
                    attachReplyItems(attachments);
                    refreshAttachmentList();
                }
            }
        } else if (requestCode == REQUEST_PICK_NOTE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
                ArrayList<NoteBook> pickedNotebooks = data.getParcelableArrayListExtra("listSelectedNoteBook");
                if (notes != null) {
                    attachNotes(notes);
                }
                if (pickedNotebooks != null) {
                    attachNotebookList(pickedNotebooks);
                }
                refreshAttachmentList();
            }
        } else if (requestCode == REQUEST_PICK_NOTE_SINGLE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                Note pickedNote = (Note) data.getParcelableExtra("note");
                if (pickedNote != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(pickedNote);
                    attachNotes(notes);
                }
                refreshAttachmentList();
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment item = (Attachment) data.getParcelableExtra("attachment");
                attachItem(item);
                refreshAttachmentList();
                // Recorded in attachmentIds as well as in the attachment list.
                attachmentIds.add(item.getId());
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null) {
                    attachConversations((List) list);
                }
                refreshAttachmentList();
            }
        } else if (requestCode == REQUEST_CLOUD_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle params = data.getBundleExtra("data");
                if (params != null) {
                    ArrayList<CloudDiskFile1> files = params.getParcelableArrayList("selectedCloudList");
                    if (files != null) {
                        attachCloudFiles(files);
                        refreshAttachmentList();
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> selectedNotebooks = data.getParcelableArrayListExtra("selectedNotebooks");
                if (selectedNotebooks != null && !selectedNotebooks.isEmpty()) {
                    NoteBook selectedNotebook = selectedNotebooks.get(0);
                    // "-1" means root, so currentNotebook becomes null and the note tag is
                    // cleared.
                    if (TextUtils.equals("-1", selectedNotebook.getCid())) {
                        currentNotebook = null;
                    } else {
                        currentNotebook = selectedNotebook;
                    }
                    if (currentNotebook != null) {
                        note.setTag(currentNotebook.getTag());
                    } else {
                        note.setTag(null);
                    }
                    if (currentNotebook != null && currentNotebook.getOpenedState() > 0) {
                        titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                    } else {
                        titleFolderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                    }
                    titleFolderText.setCompoundDrawablePadding(12);
                    updateNotebookTitle();
                }
            }
            // The folder popup is dismissed whether or not a notebook was chosen.
            if (folderPopup != null) {
                folderPopup.dismiss();
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                attachPickedItem((Attachment) data.getParcelableExtra("attachment"));
                refreshAttachmentList();
            }
        } else if (requestCode == REQUEST_REMINDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                RemindBean bean = (RemindBean) data.getParcelableExtra("reminder");
                if (bean != null) {
                    AttRemind attRemind = new AttRemind();
                    attRemind.setHappenTime(bean.happenTime);
                    attRemind.setRemindContent(bean.remindContent);
                    attRemind.setCreatTime(bean.getCreatTime());
                    attRemind.setRemindId(bean.getId());
                    attRemind.setRemindTime(bean.getRemindTime());
                    attRemind.setRemindBean(bean);
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(attRemind);
                    attachPickedItem(attachment);
                    refreshAttachmentList();
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> attachments = (List<Attachment>) data.getSerializableExtra("attachMents");
                if (attachments != null && !attachments.isEmpty()) {
                    // The list is refreshed after each attachment, not once at the end.
                    for (Attachment item : attachments) {
                        attachPickedItem(item);
                        refreshAttachmentList();
                    }
                }
            }
        } else if (requestCode == REQUEST_WEB_UPLOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> files = CloudDiskFileUtils.parseFileList(data.getStringExtra("value"),
                        AccountManager.getInstance().getAccount());
                if (files != null) {
                    attachCloudFiles(files);
                    refreshAttachmentList();
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK) {
                handlePickedVideo(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK) {
                handlePickedVideo(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == REQUEST_SELECT_IMAGES && resultCode == Activity.RESULT_OK) {
            // No images are added once the quota is reached, and the early return skips
            // addPickedImages.
            if (getRemainingImageQuota() <= 0) {
                ToastUtils2.showToast(activity, "一篇笔记最多包含99999张图片哦");
                return;
            }
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImages");
            if (items != null) {
                selectedImages.addAll(items);
            }
        } else if (requestCode == REQUEST_LINKER) {//转发链接时，返回的消息
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleLinkerResult(data);
            }
        } else if (requestCode == REQUEST_GALLERY_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview result replaces the body's images through syncImagesWithPreview and
                // returns before addPickedImages, so those images are not inserted a second time.
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (images != null && !images.isEmpty()) {
                    selectedImages.clear();
                    selectedImages.addAll(images);
                } else {
                    selectedImages.clear();
                }
                contentView.syncImagesWithPreview(images);
                return;
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList files = data.getParcelableArrayListExtra("data");
                if (files != null && !files.isEmpty()) {
                    attachItems(CloudDiskFileUtils.toAttachments(files));
                    refreshAttachmentList();
                } else {
                    ToastUtils2.showToast(getActivity(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_RECORD) {
            // Whatever the permission result, recording is toggled.
            toggleRecording();
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    for (Attachment item : attachments) {
                        attachMapItem(item);
                        refreshAttachmentList();
                    }
                }
            }
        } else if (requestCode == REQUEST_MICROCOURSE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment item : attachments) {
                    attachVoiceItem(item);
                    refreshAttachmentList();
                }
            }
        }
        addPickedImages(selectedImages);
    }

    @RequiresApi(api = 19)
    private void handlePickedVideo(Uri videoUri) {
        VideoUploadManager2.getInstance(activity);
        final UploadAttachment uploadAttachment = VideoUploadManager2.createUploadAttachment(activity, videoUri, note.getCid(), CommonCodes.CODE_1);
        if (uploadAttachment != null && uploadAttachment.getAttachmentType() == 29) {
            long fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            if (!NetworkUtils.isWifiConnected(activity) && NetworkUtils.isNetworkAvailable(activity)) {
                String message = "正在使用非WiFi环境，上传将消耗" + formatFileSize(fileSize) + "流量，是否继续";
                DownloadConfirmDialog builder = new DownloadConfirmDialog(activity);
                builder.setCanceledOnTouchOutside(false);
                builder.setMessage(message)
                        .setPositiveButton(activity.getString(R.string.record_upload), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadPickedVideo(uploadAttachment);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                uploadPickedVideo(uploadAttachment);
            }
        }
    }

    protected String formatFileSize(long l) {
        // Integer arithmetic with one truncated decimal. 1572864 B gives "1.5MB" because
        // 524288*10/1048576 = 5. 1536 B gives "1.5KB", and 900 B gives "900B".
        long size = l / 1024;
        if (size > 0) {
            //当前为：KB
            long mb = l / 1048576;
            if (mb > 0) {//当前为：MB
                return mb + "." + (l % 1048576 * 10 / 1048576) + "MB";
            }
            return size + "." + (l % 1024 * 10 / 1024) + "KB";
        }
        //当前为小于：KB
        return l + "B";
    }

    @RequiresApi(api = 19)
    private void uploadPickedVideo(UploadAttachment uploadAttachment) {
        // Shows the video attachment at once and refreshes the layout 200 ms later, then queues
        // the upload.
        attachCloudItem(uploadAttachment.getAttachment());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAttachmentList();
            }
        }, 200);
        VideoUploadManager2.getInstance(activity).enqueueUpload(uploadAttachment);
    }

    private void addPickedImages(List<ImageItem> images) {
        // A path that already has a NoteImage row reuses that row. Only unknown paths get a new
        // row with a random code and the item's upload-original flag.
        if (images != null && !images.isEmpty()) {
            NoteImage[] savedImages = new NoteImage[images.size()];
            for (int i = 0; i < images.size(); i++) {
                ImageItem imageItem = images.get(i);
                String path = imageItem.getImagePath();
                NoteImage noteImage = imageStore.getByLocalPath(path);
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setLocalPath(path);
                    noteImage.setUploadOriginal(imageItem.isUploadOriginal());
                    noteImage.setCode(UUID.randomUUID().toString());
                    imageStore.insert(noteImage);
                }
                savedImages[i] = noteImage;
            }
            contentView.insertImages(savedImages);
        }
    }

    /**
     * 处理来链接的数据，加入到笔记中。
     */
    private void handleLinkerResult(Intent data) {
        // Adds a type 25 web-page attachment from the link data. Non-empty text is appended to the
        // body, and the body is rebound with the attachment count as anchor index.
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linkerUrl = data.getStringExtra("linker_url");
        //添加附加
        AttWebPage attWebPage = new AttWebPage();
        attWebPage.setTitle(title);
        attWebPage.setContent(text);
        attWebPage.setLogo(img);
        attWebPage.setUrl(linkerUrl);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(attWebPage);

        attachCloudItem(attachment);
        refreshAttachmentList();

        if (!TextUtils.isEmpty(text)) {//添加笔记内容的后面
            ContentItems items = contentView.getContentItems();
            items.setContentText(items.getContentText() + text);

            ArrayList<Attachment> attachments = attachmentHelper.getAttachments();
            int anchorIndex = 0;
            if (attachments != null && !attachments.isEmpty()) {
                anchorIndex = attachments.size();
            }
            contentView.bindContentItems(items, anchorIndex);
        }
    }

    /**
     * 通知相册，有新图片可以显示
     */
    private void scanMediaFile() {
        // Registers the last photo with the media store and broadcasts a scan on the executor.
        // Failures are only printed.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (takePhotoFile != null && takePhotoFile.exists()) {
                    try {
                        new FileSaver().saveToMediaStore(activity, takePhotoFile.getName(), takePhotoFile.getAbsolutePath());
                        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(takePhotoFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each cloud file is converted one at a time through CloudDiskFileUtils.
     */
    private void attachCloudFiles(final ArrayList<CloudDiskFile1> files) {
        if (files == null) {
            return;
        }
        attachmentHelper.attachItems(files, new NoteAttachmentHelper.AttachmentBinder<CloudDiskFile1>() {
            @Override
            public List<Attachment> toAttachments(CloudDiskFile1 file) {
                ArrayList<CloudDiskFile1> single = new ArrayList<>();
                single.add(file);
                return (ArrayList) CloudDiskFileUtils.toAttachments(single);
            }

            @Override
            public Class<CloudDiskFile1> getItemClass() {
                return CloudDiskFile1.class;
            }
        });
    }

    /**
     * A resource that ForwardHelper2 cannot convert yields an empty list and adds nothing.
     */
    private void attachResources(List<Resource> resources) {
        attachmentHelper.attachItems(resources, new NoteAttachmentHelper.AttachmentBinder<Resource>() {
            @Override
            public List<Attachment> toAttachments(Resource resource) {
                Attachment attachment = ForwardHelper2.toAttachment(resource, AccountManager.getInstance().getAccount());
                List<Attachment> attachments = new ArrayList<>();
                if (attachment != null) {
                    attachments.add(attachment);
                }
                return attachments;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }

    /**
     * A note can become several attachments through NoteAttachmentBuilder.
     */
    private void attachNotes(ArrayList<Note> notes) {
        attachmentHelper.attachAll(notes, new NoteAttachmentHelper.AttachmentBinder<Note>() {
            @Override
            public List<Attachment> toAttachments(Note note) {
                return NoteAttachmentBuilder.build(activity, note, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    private void attachNotebookList(ArrayList<NoteBook> notebooks) {
        attachNotebooks((List<NoteBook>) notebooks);
    }

    @Override
    public void onDestroy() {
        // Detaches listeners and the event bus, stops the timer and clears the static cid. The
        // first-use cover is marked as shown, and the recorder is released only when it belongs to
        // this note.
        GroupBranchManager.getInstance().clearListener();
        EventBus.getDefault().unregister(this);
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        currentNoteCid = null;
        coverView.setVisibility(View.GONE);
        NewFeatureGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        NewFeatureGuideManager.getInstance().setDismissListener((NewFeatureGuideManager.GuideDismissListener) null);
        if (discardDialog != null) {
            discardDialog.dismiss();
        }
        if (isRecordingThisNote()) {
            RecordManager2.release();
        }
        super.onDestroy();
    }

    /**
     * Example: with 3 images in the body, 99996 more may be added.
     */
    private int getRemainingImageQuota() {
        return MAX_IMAGE_COUNT - contentView.getContentItems().getNoteImages().size();
    }

    private void confirmDeleteNote() {
        new ConfirmDialog(activity).setMessage("您确定要删除笔记？").setNegativeButton("取消", null).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote();
                    }
                }).show();
    }

    private void deleteNote() {
        // A note with a cid is removed locally and a commit is queued with the sync manager.
        // Without a cid only status 2 is set, which saveNoteAsync skips.
        if (!TextUtils.isEmpty(note.getCid())) {
            noteStore.removeNote(note);
            NoteSyncManager.getInstance(activity).commit("type_commit_note", note.getCid());
        } else {
            //未保存过的草稿不存在服务器的数据
            note.setEditStatus(2);
        }
        finishActivity();
    }

    private void finishActivity() {
        activity.finish();
    }

    @Override
    protected void onKeyboardShown() {
        updateContentMinHeight();
        hidePanel();
        if (recording && !recordFinished) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }

    @Override
    protected void onKeyboardHidden() {
        // The new height is read 100 ms after the keyboard hides, once the layout has settled.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateContentMinHeight();
            }
        }, 100);
    }

    @Override
    public void onAttachOptionSelected(int optionStringId) {
        if (optionStringId == R.string.attach_video) {
            VideoUploadUtils.openVideoSelector(activity);
            return;
        }
        if (optionStringId == R.string.attach_take_pic) {
            openCamera();
        } else if (optionStringId == R.string.attach_picture) {
            openGallery();
        } else if (optionStringId == R.string.attach_note) {
            // At most 2 notes and 10 notebooks, as reported by getSelected, are handed to the note
            // picker.
            NoteLauncher.openChoiceNotes(activity, REQUEST_PICK_NOTE_SINGLE, REQUEST_PICK_NOTE,
                    attachmentHelper.getSelected(Note.class, 2), attachmentHelper.getSelected(NoteBook.class, 10));
        } else if (optionStringId == R.string.attach_vote) {
            // no action
        } else if (optionStringId == R.string.attach_my) {
            openResourcePicker();
        } else if (optionStringId == R.string.attach_yun_pan) {
            openCloudDisk();
        } else if (optionStringId == R.string.attach_qa) {
            openQA();
        } else if (optionStringId == R.string.attach_topic) {
            // no action
        } else if (optionStringId == R.string.attach_live) {
            openLive();
        } else if (optionStringId == R.string.attach_sign_in) {
            openSignIn();
        } else if (optionStringId == R.string.attach_preemptive_answer
                || optionStringId == R.string.attach_sel_person) {
            // no action
        } else if (optionStringId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (optionStringId == R.string.attach_group) {
            openGroupForward();
        } else if (optionStringId == R.string.attach_chat_group) {
            openChatGroups();
        } else if (optionStringId == R.string.attach_voice) {
            startVoiceRecord();
        } else if (optionStringId == R.string.attach_remind) {
            openRemindPicker();
        } else if (optionStringId == R.string.attach_linker) {
            openLinker();
        } else if (optionStringId == R.string.attach_local_file) {
            openLocalFile();
        } else if (optionStringId == R.string.attach_location) {
            openLocation();
        } else if (optionStringId == R.string.attach_microcourse) {
            openMicrocourse();
        } else if (optionStringId == R.string.attach_grade) {
            openGradeWebPage();
        }
    }

    /**
     * The grade page's result returns through REQUEST_WEB_ATTACH like the other web attach pages.
     */
    protected void openGradeWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://mobilelearn.example/newGrade/createGrade?&appType=5");
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);
    }

    /**
     * Opens the micro-course list in choice mode with empty selections. Chosen items return under
     * REQUEST_MICROCOURSE.
     */
    private void openMicrocourse() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putParcelableArrayList("mSelectedFixedItemList", new ArrayList<>());
        args.putParcelableArrayList("selectedItems", new ArrayList<>());
        FragmentLauncher.startFragmentForResult(this, MicroCourseListFragment.class, args, REQUEST_MICROCOURSE);
    }

    private void openLocation() {
        startActivityForResult(new Intent(activity, MyLocationMapActivity.class), REQUEST_LOCATION);
    }

    private void openLinker() {
        startActivityForResult(new Intent(activity, NoteLinkerActivity.class), REQUEST_LINKER);
    }

    protected void openRemindPicker() {
        Intent intent = new Intent(activity, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, REQUEST_REMINDER);
    }

    protected void openRedPacket() {
        // The draft is saved before leaving for the red-packet screen. The packet returns under
        // REQUEST_RED_PACKET.
        saveDraft(true);
        Bundle bundle = new Bundle();
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("4");
        bundle.putParcelable("attachs", redPaperParam);
        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_1);
        FragmentLauncher.startFragmentForResult(this, SendRedPacketFragment.class, bundle, REQUEST_RED_PACKET);
    }

    protected void openGroupForward() {
        GroupBranchManager.getInstance().setGroupSelectListener(groupBranchCallback);
        GroupBranchManager.open(getActivity());
    }

    protected void openChatGroups() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_19);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    protected void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(activity, 5));
        params.setUseClientTool(1);
        params.setPostData(buildSignInPostData());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);
    }

    /**
     * The first press asks for permission. After that it goes straight to toggleRecording.
     */
    protected void startVoiceRecord() {
        if (!recording && canRecord) {
            requestRecordPermission();
        } else {
            toggleRecording();
        }
    }

    private void requestRecordPermission() {
        // canRecord is cleared before asking, so later presses skip the request. A denial leaves
        // nothing else changed.
        canRecord = false;
        PermissionHelper.request(this, "android.permission.SYSTEM_ALERT_WINDOW",
                getActivity().getString(R.string.permission_system_alert_window_rationale_record),
                REQUEST_PERMISSION_RECORD, new PermissionHelper.PermissionListener() {
                    @Override
                    public void onGranted(String requestPermission) {
                        toggleRecording();
                    }

                    @Override
                    public void onDenied(String requestPermission) {
                    }
                });
    }

    private void toggleRecording() {
        // Refuses when another note's recording is active (recorder state 1 or 4). Starting during
        // a live session is refused, and so is pausing in state 4 during a live session. A running
        // recording is paused and the recorder panel shown. Otherwise, after a voice-call check,
        // an existing recorder fragment is shown again or a new one is created.
        boolean isMyself = isRecordingThisNote();
        if (RecordManager2.getInstance() != null
                && (RecordManager2.getInstance().getState() == 1 || RecordManager2.getInstance().getState() == 4) && !isMyself) {
            ToastUtils2.showToast(activity, "有其他录音正在进行......");
            return;
        }
        if (!recording) {
            if (LiveStateChecker.isLive()) {
                ToastUtils2.showToast(activity, "正在直播请稍后再试");
                return;
            }
        } else if (LiveStateChecker.isLive() && RecordManager2.getInstance() != null
                && RecordManager2.getInstance().getState() == 4) {
            ToastUtils2.showToast(activity, "正在直播请稍后再试");
            return;
        }

        if (recording && RecordManager2.getInstance() != null) {
            RecordManager2.getInstance().pause();
            showVoicePanel();
        } else {
            if (VoiceCallManager.isInstanceActive()) {
                ToastUtils2.showToast(getContext(), "正在语音通话，请稍后再试");
                return;
            }
            // A recorder fragment that already exists is shown again instead of a second one being
            // added.
            if (getChildFragmentManager().findFragmentByTag(voiceTag) != null) {
                getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
                showPanel();
                unreadCountText.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                if (recording && !recordFinished) {
                    EventBus.getDefault().post(new RecordStateEvent(true));
                }
                return;
            }
            Bundle args = new Bundle();
            args.putBoolean("imedite", true);
            voiceFragment = new VoiceRecordFragment();
            voiceFragment.setArguments(args);
            voiceFragment.setCallback(this);
            voiceFragment.setKeepRecord(true);
            // The save path is the note cid, which isRecordingThisNote compares against later.
            voiceFragment.setSavePath(note.getCid());
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, voiceTag).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
            closeButton.setVisibility(View.GONE);
            // After 1 s the recorder's attachment is stored as the note's temp attachment, so a
            // draft saved during recording keeps it.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    note.setTempAttachment(voiceFragment.buildAttachment());
                }
            }, 1000);
            recording = true;
            recordFinished = false;
            setSaveEnabled(true);
        }
    }

    /**
     * Compares the recorder's attach path with the note cid after removing draftPrefix from both,
     * so "caogao_n1" and "n1" match. Without a recorder the result is false.
     */
    private boolean isRecordingThisNote() {
        if (RecordManager2.getInstance() != null) {//正在录制的是否为本短笔记
            String recordPath = RecordManager2.getInstance().getAttachPath();
            String notePath = note.getCid();
            if (!TextUtils.isEmpty(recordPath) && recordPath.contains(draftPrefix)) {
                recordPath = recordPath.replaceAll(draftPrefix, "");
            }
            if (!TextUtils.isEmpty(notePath) && notePath.contains(draftPrefix)) {
                notePath = notePath.replaceAll(draftPrefix, "");
            }
            if (TextUtils.equals(recordPath, notePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts {"general":0} as the data field. On a JSON error an empty string is posted.
     */
    protected String buildSignInPostData() {
        try {
            JSONObject json = new JSONObject();
            json.put("general", 0);
            return "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The listener on SelectedResources delivers the choice through resourceCallback.
     */
    protected void openResourcePicker() {
        Intent intent = ResourceSelectorFragment.createIntent(getActivity(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        SelectedResources.getInstance().setListener(resourceCallback);
    }

    /**
     * Launches the note list fragment in choice mode with the notes and notebooks already
     * attached, limited to 2 and 10.
     */
    protected void openNotePicker() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putParcelableArrayList("listSelectedNote", attachmentHelper.getSelected(Note.class, 2));
        args.putParcelableArrayList("listSelectedNoteBook", attachmentHelper.getSelected(NoteBook.class, 10));
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, args, REQUEST_PICK_NOTE);
    }

    private void openLive() {
        // The live option continues only after real-name verification passes.
        RealNameHelper.verifyRealName(getContext(), new RealNameHelper.CertifyCallback() {
            @Override
            public void onCertifyPassed() {
                startLive();
            }
        });
    }

    protected void startLive() {
        // A live session or a voice call already in progress blocks starting a new one.
        if (LiveStateManager.isLiveActive()) {
            LiveStateManager.showLiveStateToast(activity);
            return;
        }
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.showToast(getContext(), "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.noteLiveUrl(activity, 2));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);
    }

    protected void openQA() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddTestQuestionUrl(activity, 5));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACH);
    }

    public void onCoverToggle() {
        // Clears recording and closes the panel without touching the recorder fragment.
        recording = false;
        hidePanel();
    }

    public void cancelVoiceRecord() {
        // Removes the recorder fragment, detaches its callback, clears the temp attachment and
        // both recording flags, then releases the recorder and closes the panel.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (voiceFragment != null) {
            voiceFragment.setCallback((VoiceRecordFragment.VoiceRecordCallback) null);
        }
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        recording = false;
        recordFinished = false;
        updateSaveButtonState();
        RecordManager2.release();
        hidePanel();
    }

    @Override
    public void onRecordStart() {
        // The recorder reports that recording began.
        recording = true;
    }

    /** The recording was deleted in the recorder. */
    @Override
    public void onRecordPause() {
        cancelVoiceRecord();
    }

    /** The recording's upload was cancelled. */
    @Override
    public void onPlayPause() {
        onRecordAbort();
    }

    @Override
    public void onPlayFinish() {
    }

    /** The expression panel's pages need nothing from the note. */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onRecordResume() {
        // The recorder reports that recording has stopped and awaits upload.
        recordFinished = true;
    }

    @Override
    public void onRecordStop() {
        // While an upload runs, the body is made read-only and the uploading text is shown.
        // onAttachmentReady or onRecordAbort reverses this.
        uploadingText.setVisibility(View.VISIBLE);
        contentView.setIsEdit(false);
    }

    @Override
    public void onRecordCancel() {
        // Back to recording and unfinished.
        recording = true;
        recordFinished = false;
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // Ends the recording: removes the recorder, clears the temp attachment and restores the
        // body. The voice upload is queued unless a draft save is pending. The attachment is added
        // to the list, and then a deferred submit or draft save (pendingAction 1 or 2) is
        // performed.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        //不论是否有结果，都将暂存依附恢复成null
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        recording = false;
        recordFinished = false;
        uploadingText.setVisibility(View.GONE);
        contentView.setIsEdit(true);
        hidePanel();
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setId(note.getCid());
        uploadAttachment.setFrom(CommonCodes.CODE_1);
        if (pendingAction != 2) {
            voiceUploadManager.enqueue(uploadAttachment);
        }
        if (attachment != null) {
            attachPickedItem(attachment);
            refreshAttachmentList();
        }
        if (pendingAction == 1) {
            submitNote();
            pendingAction = 0;
        } else if (pendingAction == 2) {
            note.setEditStatus(5);
            activity.setResult(Activity.RESULT_OK);
            finishWithResult();
            pendingAction = 0;
        }
    }

    public void onRecordAbort() {
        // Restores editing after an aborted upload without removing the recorder.
        recording = false;
        contentView.setIsEdit(true);
        uploadingText.setVisibility(View.GONE);
    }

    public void onRecordToggle() {
        toggleRecording();
    }

    @Override
    public void onRecordingChanged(boolean newRecord) {
        if (newRecord) {
            unreadCountText.setVisibility(View.GONE);
            recording = false;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } else if (panelState == STATE_PANEL_CLOSED) {
            unreadCountText.setVisibility(View.VISIBLE);
        } else {
            //开启操作面板，暂停计数
            unreadCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStart() {
        hidePanel();
        if (recording && !recordFinished) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
        if (cursorInTitle) {
            titleEdit.requestFocus();
            titleEdit.requestFocusFromTouch();
            titleEdit.setSelection(titleCursorPos);
            ActivityUtils.showKeyboard(activity, titleEdit);
        } else if (contentView.scrollOnFocus) {
            contentView.focusItem(contentView.currentIndex, true);
        } else {
            contentView.setPendingOffsetAt(contentView.currentIndex, contentView.pendingOffset);
        }
    }

    @Override
    public void onPlayStop() {
        // A pending submit or draft save is dropped.
        pendingAction = 0;
    }

    private void openLocalFile() {
        // Offers a PC-file upload page and the local file manager. The chosen option string
        // decides which opens.
        BottomOptionsWindow optionWindow = new BottomOptionsWindow();
        optionWindow.open(getActivity(), buildLocalFileOptions());
        optionWindow.show(titleBarText);
        optionWindow.setListener(new BottomOptionsWindow.OptionListener() {

            @Override
            public void onOptionSelected(String option) {
                if (StringUtils.equals(option, getResources().getString(R.string.pupop_window_local_file))) {
                    pickLocalFile();
                } else if (StringUtils.equals(option, getResources().getString(R.string.pc_file))) {
                    openPcFile();
                }
            }

            @Override
            public void onCancel() {

            }

        });
    }

    /**
     * The order of these strings is the order in which the options are shown.
     */
    private List<String> buildLocalFileOptions() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.pc_file));
        list.add(getResources().getString(R.string.pupop_window_local_file));
        return list;
    }

    private void pickLocalFile() {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        // Files picked in the file manager return under REQUEST_FILE_MANAGER.
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void openCloudDisk() {
        CloudFileListActivity.startForResult(this, 0, 0, REQUEST_CLOUD_LIST);
    }

    private void openPcFile() {
        WebViewerParams params = new WebViewerParams();
        // The PC upload page returns a file list string under REQUEST_WEB_UPLOAD, which
        // CloudDiskFileUtils parses.
        params.setUrl(ApiUrls.defaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_UPLOAD);
    }

    /** When the new-feature guide closes, the first-note cover shows once. */
    @Override
    public void onDismiss() {
        // State 0 means the cover has not been shown yet. The cover copies the current title and
        // folder texts and icon, and the keyboard is hidden after 350 ms.
        if (NewFeatureGuideManager.getInstance().getFirstCreateNoteCoverState(activity) == 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.hideKeyboard(activity, titleEdit);
                }
            }, 350);
            coverView.setVisibility(View.VISIBLE);
            previewTitle.setText(titleBarText.getText());
            previewTitle.setVisibility(View.GONE);
            previewFolder.setText(titleFolderText.getText());
            if (currentNotebook != null && currentNotebook.getOpenedState() > 0) {
                previewFolder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
            } else {
                previewFolder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCursorMoved(int offset, int index) {
        cursorInTitle = false;
        titleCursorPos = 0;
        contentView.currentIndex = index;
        contentView.scrollOnFocus = false;
        contentView.pendingOffset = offset;
    }

    private void handleSaveResult(Object result) {
        // Acts only in person-group-dynamic mode without loadType 3, where saveNoteAsync left the
        // screen waiting. Result 1 syncs for CODE_28 or else reports success and closes. Other
        // results show the server message or a network notice.
        if (personGroupDynamic && loadType != 3) {
            loadingView.setVisibility(View.GONE);
            if (result == null) {
                return;
            }
            TData data = (TData) result;
            if (isFinishing()) {
                return;
            }
            if (data.getResult() == 1) {
                if (entryMode == CommonCodes.CODE_28) {
                    loadingView.setVisibility(View.VISIBLE);
                    syncNote();
                    return;
                }
                ToastUtils2.showToast(activity, getString(R.string.note_endingsuccess));
                if (personGroupDynamic && !fromMenu) {
                    Intent intent = new Intent(activity, ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    if (currentNotebook == null) {
                        intent.putExtra("notebookCid", "");
                        intent.putExtra("notebookName", "根目录");
                    } else {
                        intent.putExtra("notebookCid", currentNotebook.getCid());
                        intent.putExtra("notebookName", currentNotebook.getName());
                    }
                    startActivity(intent);
                }
                if (entryMode == CommonCodes.CODE_6) {
                    ToastUtils2.showToast(activity, "转发成功");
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
                    activity.setResult(Activity.RESULT_OK, intent);
                    finishActivity();
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    finishActivity();
                }
            } else if (TextUtils.isEmpty(data.getErrorMsg())) {
                ToastUtils2.showLongToast(activity, "您当前网络状态不佳，请稍后再试");
            } else {
                ToastUtils2.showLongToast(activity, data.getErrorMsg());
            }
        }
    }

    private void syncNote() {
        // Posts the note's id, title, author and times as JSON to syncUrl, with mark 2 for stored
        // notes and 1 for new ones. Result 1 closes the screen, and anything else shows the error
        // message.
        List params = new ArrayList<>();
        JsonObject json = new JsonObject();
        if (isExistingNote) {
            json.addProperty("mark", 2);
        } else {
            json.addProperty("mark", 1);
        }
        JsonObject noteJson = new JsonObject();
        noteJson.addProperty("nId", note.getCid());
        noteJson.addProperty("uId", AccountManager.getInstance().getAccount().getPuid());
        noteJson.addProperty("nTitle", note.getTitle());
        noteJson.addProperty("uName", AccountManager.getInstance().getAccount().getName());
        noteJson.addProperty("createdTime", note.getCreateTime());
        noteJson.addProperty("modifyTime", note.getUpdateTime());
        json.add("note", noteJson);
        params.add(new BasicNameValuePair("json", json.toString()));
        new NoteSyncTask<>(activity, syncUrl, params, String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    finishActivity();
                    return;
                }
                ToastUtils2.showLongToast(activity, data.getErrorMsg());
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        }).execute(new String[]{syncUrl});
    }

    @Subscribe
    public void refreshNoteList(NoteKeyValue noteKeyValue) {
        String modelKey = noteKeyValue.getKey();
        Object result = noteKeyValue.getValue();
        if (StringUtils.equals(modelKey, note.getCid()) && entryMode != CommonCodes.CODE_28) {
            handleSaveResult(result);
        }
    }

    @Subscribe
    public void onPauseRecordVoice(LiveStartEvent liveStartEvent) {
        if (recording) {//正在录音，且转为直播了。
            toggleRecording();
        }
    }

    private void setSelectionOnCursor() {
    }

    @Override
    public void onExpressionSelected(ExpressionInfo item) {

    }

    @Override
    public void onSmileSelected(SmileUtils.SmileItem item) {

    }

    @Override
    public boolean onSendText(CharSequence text) {
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onDeleteClicked() {

    }

}
