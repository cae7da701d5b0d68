/*
 * Runs an editor screen where the user writes a title and body and collects images and attachments
 * before a send action supplied by a subclass runs. Each picker (album, camera, notes, cloud disk,
 * chat groups, web pages, file managers, location, linker) is started with its own request code.
 * onActivityResult turns each reply into Attachment or ImageItem entries, which are merged by
 * compareTo into the shared attachments list and redrawn through setAttachments. A voice-record
 * fragment in the panel container reports through voiceListener, and the isVoiceRecording and
 * isVoiceUploadFailed flags make send, back and the add and voice buttons ask before a pending
 * recording is dropped. Subclasses fill in the header, inputs, initial attachments and menu
 * entries through abstract hooks, and buildSourceInfo packs the current attachments with origin
 * fields.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.SelectChatFragment;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.ui.VoiceRecordFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发/分享编辑框
 */
public abstract class ForwardEditorActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Upper bound on picked images. It is passed to the album picker as imgMaxSize, and openCamera
     * asks the camera only for the slots still free.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    /**
     * Request codes. Each value is distinct so that onActivityResult can route a reply by code
     * alone; the protected ones are visible to subclasses.
     */
    protected static final int REQUEST_ATTACHMENT_LIST = 0xF024;
    protected static final int REQUEST_ATTACHMENT = 0xF025;
    protected static final int REQUEST_ATTACHMENT_LIST_RESULT = 0xF032;
    protected static final int REQUEST_LOCAL_FILE = 0xF033;
    private static final int REQUEST_ALBUM = 0xF020;
    private static final int REQUEST_CAMERA = 0xF021;
    private static final int REQUEST_NOTE = 0xF022;
    private static final int REQUEST_SPECIAL_CHAPTER = 0xF023;
    /**
     * Not sent to startActivityForResult here; onDataLoaded uses it as a loader id instead.
     */
    private static final int REQUEST_DATA_LOADER = 0xF026;
    private static final int REQUEST_CLOUD_DISK = 0xF027;
    private static final int REQUEST_CHAT_GROUP = 0xF028;
    private static final int REQUEST_PC_FILE = 0xF029;

    /**
     * onActivityResult has a branch for this code that does nothing.
     */
    private static final int REQUEST_RESERVED = 0xF030;
    /**
     * Replies under this code go through handleSingleAttachment and noteHelper rather than a
     * direct merge.
     */
    private static final int REQUEST_SINGLE_ATTACHMENT = 0xF031;
    private static final int REQUEST_LOCATION = 0xF034;


    private static final int REQUEST_LINKER = 0xF035;
    /**
     * Fragment tag for the voice recorder. The lookups elsewhere use the literal "voice", which
     * matches this value.
     */
    private final static String TAG_VOICE = "voice";
    /**
     * Panel modes for setPanelMode. Only STATE_NORMAL and STATE_VOICE have branches there, so
     * STATE_IDLE only hides the keyboard.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_VOICE = 2;
    /**
     * Shown from onRecordStop until the recording becomes an attachment or is paused, play-stopped
     * or cleared.
     */
    private View uploadingView;
    /**
     * Toggled by showLoading and hideLoading; kept separate from loadingView, which
     * showLoadingView and hideLoadingView drive.
     */
    private View loadingView2;
    private AttachmentViewLayout attachmentLayout;
    private ImageView cameraButton;
    private ImageView voiceButton;
    /**
     * Made visible only when the keyboard opens while isVoiceUploadFailed is set, and hidden again
     * whenever the keyboard closes.
     */
    private View imageCountView;
    /**
     * While either flag is set, send, back, add and voice clicks go through a confirmation or
     * reopen the recorder instead of acting directly.
     */
    protected boolean isVoiceRecording = false;
    protected boolean isVoiceUploadFailed = false;
    /**
     * Makes setPanelVisibility post the hidden RecordStateEvent at most once per hide, until the
     * panel is shown again.
     */
    private boolean voiceWarningShown = false;

    private View containerView;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private EditText titleInput;
    private EditText contentInput;
    private View loadingView;
    /**
     * May stay null. In that case a send click, including one confirmed from the discard dialog,
     * does nothing.
     */
    private SendListener sendListener;
    private TopicGridView imageGrid;
    private View bottomBar;
    private ImageButton addButton;
    private ImageView keyboardButton;
    private FrameLayout panelContainer;
    /**
     * One popup instance is reused for every attachment menu; initViews sets its dismiss callback
     * once.
     */
    private OptionsPopupWindow optionsPopup = new OptionsPopupWindow();

    /**
     * Live list behind the attachment layout, getAttachments and buildSourceInfo. setAttachments
     * refills it in place, so references to it stay valid.
     */
    private List<Attachment> attachments = new ArrayList<>();
    /**
     * The same list object is handed to TopicImageAdapter in initViews. Changing it in place and
     * then calling refreshImageGrid is how the grid updates.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Cleared after camera images are appended.
     */
    private File cameraFile;
    /**
     * Posts the keyboard reactions 150 ms late, on the main thread that created it.
     */
    private Handler handler = new Handler();
    /**
     * Receives recorder events and keeps the two voice flags, the uploading indicator and the
     * panel mode in step with the VoiceRecordFragment.
     */
    private VoiceRecordFragment.VoiceRecordCallback voiceListener =
            new VoiceRecordFragment.VoiceRecordCallback() {
                @Override
                public void onRecordingChanged(boolean can) {
                    // A recording that started (can is false) makes send, back and add ask before it
                    // is dropped; true means nothing is recording.
                    isVoiceRecording = !can;
                }

                @Override
                public void onRecordStart() {
                    Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag("voice");
                    if (voiceFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                                   .remove(voiceFragment);
                    }
                    // Clearing the flag lets the attachment menu that setPanelMode(STATE_NORMAL)
                    // opens work without a discard prompt.
                    isVoiceRecording = false;
                    setPanelMode(STATE_NORMAL);
                }

                @Override
                public void onRecordPause() {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state has been saved. Both flags and the uploading indicator are then reset.
                    Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag("voice");
                    if (voiceFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                                   .remove(voiceFragment).commitAllowingStateLoss();
                    }
                    isVoiceRecording = false;
                    isVoiceUploadFailed = false;
                    uploadingView.setVisibility(View.GONE);
                    setPanelMode(STATE_NORMAL);
                }

                @Override
                public void onRecordResume() {
                    // From here on, send and back ask with the upload-not-done message instead of
                    // the recording-not-finished string resource.
                    isVoiceUploadFailed = true;
                }

                @Override
                public void onRecordStop() {
                    // Stays visible until onAttachmentReady, onRecordPause, onPlayStop or
                    // clearVoiceFragment hides it.
                    uploadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRecordCancel() {
                    // After a cancel the recording flag stays set, so send and back still prompt,
                    // using the recording-not-finished string because the failure flag is cleared.
                    isVoiceRecording = true;
                    isVoiceUploadFailed = false;
                }

                @Override
                public void onAttachmentReady(Attachment atta) {
                    Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag("voice");
                    if (voiceFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                                   .remove(voiceFragment);
                    }
                    // Both flags are cleared before the attachment is merged, so the menu opened
                    // next by setPanelMode does not prompt.
                    isVoiceRecording = false;
                    isVoiceUploadFailed = false;
                    uploadingView.setVisibility(View.GONE);
                    // Routed through noteHelper like any single attachment, so it is merged by
                    // compareTo with what is already attached.
                    handleSingleAttachment(atta);
                    setPanelMode(STATE_NORMAL);
                }

                @Override
                public void onPlayStart() {

                }

                @Override
                public void onPlayPause() {

                }

                @Override
                public void onPlayStop() {
                    // Ends the pending-recording state and hides the upload indicator. The failure
                    // flag is left as it was.
                    isVoiceRecording = false;
                    uploadingView.setVisibility(View.GONE);
                }

                @Override
                public void onPlayFinish() {
                    // Goes through setPanelVisibility so that, while a recording is pending and
                    // not failed, the shown RecordStateEvent is posted as well.
                    setPanelVisibility(View.VISIBLE);
                }
            };

    /**
     * Receives the callback that runs on a send click, or when the user confirms sending over a
     * pending recording.
     */
    public void setSendListener(SendListener listener) {
        this.sendListener = listener;
    }

    /**
     * Trimmed text, so input made only of whitespace reads as empty.
     */
    protected String getTitleText() {
        return titleInput.getText().toString().trim();
    }

    protected String getContentText() {
        return contentInput.getText().toString().trim();
    }

    /**
     * Returns the list the grid displays, not a copy.
     */
    protected List<ImageItem> getImages() {
        return images;
    }

    protected List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_editor);
        // Initial attachments are loaded before initViews, and refreshAttachmentView runs only
        // after it, because it needs attachmentLayout. A null from the hook just leaves the list
        // empty.
        List<Attachment> initAttachments = getInitialAttachments();
        if (initAttachments != null) {
            attachments.addAll(initAttachments);
        }
        initViews();
        // handleSingleAttachment depends on this helper, including for voice attachments from the
        // recorder.
        noteHelper = new NoteAttachmentHelper(this);
        refreshAttachmentView();
    }

    /**
     * Binds every view and calls the subclass init hooks in a fixed order: title view, right
     * button, title input, content input. The fields are private, so an override must call super.
     */
    protected void initViews() {
        containerView = findViewById(R.id.container);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = findViewById(R.id.tvTitle);
        initTitleView(titleView);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        initRightButton(rightButton);

        titleInput = findViewById(R.id.et_title);
        initTitleInput(titleInput);
        contentInput = findViewById(R.id.et_content);
        initContentInput(contentInput);

        loadingView = findViewById(R.id.loading);
        imageGrid = findViewById(R.id.gv_images);
        TopicImageAdapter imageAdapter = new TopicImageAdapter(this, images);
        // The adapter shares the images list, so changes to it need only a refreshImageGrid call.
        imageGrid.setAdpter(imageAdapter);
        imageAdapter.setListener(new TopicImageAdapter.ImageActionListener() {
            @Override
            public void onDelete(int position) {
                // Removes by adapter position. refreshImageGrid then hides the grid when the last
                // image is gone.
                images.remove(position);
                refreshImageGrid();
            }

            @Override
            public void onImageClick(int position) {
                ActivityUtils.hideKeyboard(ForwardEditorActivity.this, contentInput);
                // The gallery reuses REQUEST_ALBUM, so its reply replaces images through the album
                // branch of onActivityResult.
                openImageGallery(images, position);
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        keyboardButton = findViewById(R.id.btn_hide_key_board);
        keyboardButton.setOnClickListener(this);
        panelContainer = findViewById(R.id.fl_container);
        // The panel starts hidden; showVoicePanel and setPanelVisibility open it.
        panelContainer.setVisibility(View.GONE);

        uploadingView = findViewById(R.id.tvUploading);
        loadingView2 = findViewById(R.id.loading2);
        attachmentLayout = findViewById(R.id.attachmentLayout);
        cameraButton = findViewById(R.id.iv_camera);
        voiceButton = findViewById(R.id.iv_voice);
        imageCountView = findViewById(R.id.tvImageCount);
        imageCountView.setVisibility(View.GONE);
        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // After the menu closes, by any route, the add icon returns to its open state and the
        // camera and voice buttons come back.
        optionsPopup.setDismissCallback(new OptionsPopupWindow.OnDismissCallback() {
            @Override
            public void run() {
                addButton.setImageResource(R.drawable.note_panel_open);
                setToolsVisibility(View.VISIBLE);
            }
        });
    }

    protected void showLoading() {
        loadingView2.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingView2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastClick rejects within the 300 ms window passed in are dropped, so that,
        // for example, send cannot fire twice from a double tap.
        if (CommonUtils.isFastClick(300L)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            // With a recording pending, the user must confirm. confirmDiscard(true) still sends on
            // OK rather than exiting.
            if (isVoiceRecording || isVoiceUploadFailed) {
                confirmDiscard(true);
            } else if (sendListener != null) {
                sendListener.onSend();
            }
        } else if (id == R.id.btn_add) {
            ActivityUtils.hideKeyboard(this, contentInput);
            if (isVoiceRecording || isVoiceUploadFailed) {
                // If the recorder panel is already open, add means leaving it, so the user is
                // asked first. Otherwise the panel is reopened on the existing recording.
                if (panelContainer.getVisibility() == View.VISIBLE) {
                    confirmDiscardVoice();
                } else {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setToolsVisibility(View.GONE);
                    setPanelVisibility(View.VISIBLE);
                }
            } else {
                // With no recording pending, this opens the attachment menu.
                setPanelMode(STATE_NORMAL);
            }
        } else if (id == R.id.btn_hide_key_board) {
            ActivityUtils.hideKeyboard(this, contentInput);
        } else if (id == R.id.iv_voice) {
            ActivityUtils.hideKeyboard(this, contentInput);
            // A pending recording reopens the existing panel rather than building a new recorder
            // fragment, which would replace it.
            if (isVoiceRecording || isVoiceUploadFailed) {
                addButton.setImageResource(R.drawable.note_panel_close);
                setToolsVisibility(View.GONE);
                setPanelVisibility(View.VISIBLE);
            } else {
                setPanelMode(STATE_VOICE);
            }
        } else if (id == R.id.iv_camera) {
            openCamera();
        }
    }

    /**
     * Asks before dropping a pending recording. The message depends on isVoiceUploadFailed; OK
     * either sends (send true) and stays, or exits. Cancel changes nothing.
     */
    public void confirmDiscard(final boolean send) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        if (isVoiceUploadFailed) {
            confirmDialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            confirmDialog.setMessage(R.string.recode_not_finish_message);
        }
        confirmDialog.setNegativeButton(R.string.cancel, null)
                     .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             // The send path returns before exitEditor, so the screen stays open
                             // after onSend.
                             if (send) {
                                 if (sendListener != null) {
                                     sendListener.onSend();
                                 }
                                 return;
                             }
                             exitEditor();
                         }
                     });
        confirmDialog.show();
    }

    /**
     * Asks before leaving the recorder for the attachment menu. On OK the fragment and flags are
     * cleared first, so the menu opens without another prompt.
     */
    public void confirmDiscardVoice() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        if (isVoiceUploadFailed) {
            confirmDialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            confirmDialog.setMessage(R.string.recode_not_finish_message);
        }
        confirmDialog.setNegativeButton(R.string.cancel, null)
                     .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             clearVoiceFragment();
                             setPanelMode(STATE_NORMAL);
                         }
                     });
        confirmDialog.show();
    }

    /**
     * Removes the recorder fragment and resets both flags and the upload indicator.
     * confirmDiscardVoice relies on this before it switches modes.
     */
    private void clearVoiceFragment() {
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag("voice");
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction()
                                       .remove(voiceFragment).commitAllowingStateLoss();
        }
        isVoiceRecording = false;
        isVoiceUploadFailed = false;
        uploadingView.setVisibility(View.GONE);
    }

    /**
     * Single exit point used by back and by the discard confirmation.
     */
    public void exitEditor() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back with a recording pending or a failed upload asks first, using confirmDiscard(false)
        // so that OK finishes the screen.
        if (isVoiceRecording || isVoiceUploadFailed) {
            confirmDiscard(false);
        } else {
            exitEditor();
        }
    }

    protected void setSendEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    protected void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns a new list: the current attachments, then each incoming item that compareTo does not
     * match to any item already in the growing list. Example: current [A, B], incoming [B2, C, C2]
     * where B2 matches B and C2 matches C gives [A, B, C]. Existing entries win over incoming
     * ones, and the argument must not be null.
     */
    private List<Attachment> mergeAttachments(List<Attachment> attachments) {
        List<Attachment> newAttachments = new ArrayList<>();
        newAttachments.addAll(this.attachments);

        for (Attachment attachment : attachments) {
            boolean found = false;
            for (Attachment existed : newAttachments) {
                if (attachment.compareTo(existed)) {
                    found = true;
                }
            }
            if (!found) {
                newAttachments.add(attachment);
            }
        }

        return newAttachments;
    }

    /**
     * Clears before copying, so list must not be the attachments field itself. Callers pass the
     * new list built by mergeAttachments.
     */
    private void setAttachments(List<Attachment> list) {
        attachments.clear();
        attachments.addAll(list);
        refreshAttachmentView();
    }

    /**
     * When the list is empty the layout is hidden. Otherwise it is put in edit mode without a tail
     * view and given the live list.
     */
    private void refreshAttachmentView() {
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setEditMode(true);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
            // A removal in the layout deletes only the first entry that compareTo matches from the
            // backing list.
            attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    for (Iterator<Attachment> iterator = attachments.iterator();
                            iterator.hasNext(); ) {
                        Attachment att = iterator.next();
                        if (att.compareTo(attachment)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Menu entries come from the subclass; a null or empty map shows nothing. A choice is routed
     * by comparing its text with the string resources, so the map keys must be those exact
     * strings.
     */
    protected void showAttachmentMenu() {
        LinkedHashMap<String, Integer> map = getAttachmentTypes();

        if (map == null || map.isEmpty()) {
            return;
        }

        optionsPopup.setOptionListener(new OptionsPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils.isEqual(option, getString(R.string.attach_picture))) {
                    openAlbum();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_take_pic))) {
                    openCamera();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_note))) {
                    openNoteSelector();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_my))) {
                    openResourceSelector();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_yun_pan))) {
                    openCloudDisk();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_qa))) {
                    openWebQa();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_red_packet))) {
                    openRedPacket();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_live))) {
                    openLive();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_sign_in))) {
                    openSignIn();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_examination))) {
                    openExamination();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_chat_group))) {
                    openChatGroupSelector();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_grouplist))) {
                    openGroupList();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_remind))) {
                    onRemind();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_voice))) {
                    // Voice from the menu goes through setPanelMode, so the voice-call check
                    // applies here too.
                    setPanelMode(STATE_VOICE);
                } else if (StringUtils.isEqual(option, getString(R.string.attach_video))) {
                    openVideoPicker();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_local_file))) {
                    openLocalFileMenu();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_location))) {
                    openLocationPicker();
                } else if (StringUtils.isEqual(option, getString(R.string.attach_linker))) {
                    openNoteLinker();
                }
            }
        });
        // The popup is anchored to the container, and the panel below it is hidden so that only
        // one of the two shows.
        optionsPopup.show(this, containerView, map);
        panelContainer.setVisibility(View.GONE);
    }

    private void openNoteLinker(){
        Intent intent = new Intent(ForwardEditorActivity.this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    private void openLocationPicker() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * After a 150 ms delay the keyboard takes over the bottom area: menu and panel close and the
     * add and tool buttons reset. setPanelVisibility(GONE) may post a RecordStateEvent.
     */
    @Override
    protected void onKeyboardShown() {
        super.onKeyboardShown();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                optionsPopup.dismiss();
                panelContainer.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.note_panel_open);
                setToolsVisibility(View.VISIBLE);
                setPanelVisibility(View.GONE);
                // The count view appears with the keyboard only when an upload has failed.
                if (isVoiceUploadFailed) {
                    imageCountView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);

    }

    /**
     * After 150 ms the add icon reflects whether the menu or the panel is still open. The tool
     * buttons are hidden only in the open case, and the count view is always hidden.
     */
    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (optionsPopup.isShowing() || panelContainer.getVisibility() == View.VISIBLE) {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setToolsVisibility(View.GONE);
                } else {
                    addButton.setImageResource(R.drawable.note_panel_open);
                }
                imageCountView.setVisibility(View.GONE);
            }
        }, 150);
    }

    /**
     * The keyboard is hidden first in every mode. STATE_NORMAL opens the attachment menu;
     * STATE_VOICE shows the recorder unless a voice call is active, in which case it shows a toast
     * and leaves the tools unchanged. Any other value only hides the keyboard.
     */
    public void setPanelMode(int state) {
        hideKeyboard();
        if (state == STATE_NORMAL) {
            showAttachmentMenu();
            addButton.setImageResource(R.drawable.note_panel_open);
            setToolsVisibility(View.VISIBLE);
        } else if (state == STATE_VOICE) {
            if (VoiceCallManager.isInstanceActive()) {
                ToastUtils2.show(this, "正在语音通话，请稍后再试");
                return;
            }
            showVoicePanel();
            setToolsVisibility(View.GONE);
            addButton.setImageResource(R.drawable.note_panel_close);
        }
    }

    /**
     * The camera and voice shortcuts always change together.
     */
    private void setToolsVisibility(int visibility) {
        cameraButton.setVisibility(visibility);
        voiceButton.setVisibility(visibility);
    }

    /**
     * Closes the menu, opens the panel and puts a fresh VoiceRecordFragment with voiceListener
     * into fl_container. replace swaps out whatever fragment that container held, and the
     * TAG_VOICE tag lets later lookups find it.
     */
    public void showVoicePanel() {
        optionsPopup.dismiss();
        panelContainer.setVisibility(View.VISIBLE);
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag("voice");
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(voiceFragment);
        }
        VoiceRecordFragment frg = new VoiceRecordFragment();
        frg.setCallback(voiceListener);
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.fl_container, frg, TAG_VOICE)
                                   .commitAllowingStateLoss();
    }

    private void openVideoPicker() {
        VideoUploadUtils.openVideoSelector(this);
    }

    /**
     * Events are posted only while a recording is pending and not failed. Example: two hides in a
     * row post one false event and set voiceWarningShown; the next show closes the menu, hides the
     * keyboard, posts true and resets the flag.
     */
    public void setPanelVisibility(int visibility) {
        panelContainer.setVisibility(visibility);
        if (isVoiceRecording && !isVoiceUploadFailed) {
            boolean isShow = visibility == View.VISIBLE;
            if (isShow) {
                optionsPopup.dismiss();
                hideKeyboard();
                EventBus.getDefault().post(new RecordStateEvent(isShow));
                voiceWarningShown = false;
            } else if (!voiceWarningShown) {
                EventBus.getDefault().post(new RecordStateEvent(isShow));
                voiceWarningShown = true;
            }
        }
    }

    /**
     * Routes each reply by request code. Most branches require RESULT_OK and non-null data, then
     * merge the converted items into attachments or replace images.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
                        "selectedBmp");
                // A missing list becomes empty, and setImages then clears every image, matching a
                // picker that returned no selection.
                if (images == null) {
                    images = new ArrayList<ImageItem>();
                }
                optionsPopup.dismiss();
                setImages(images);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (Activity.RESULT_OK == resultCode) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // The result's opt mode picks the branch: 1 carries image URIs and 2 a video
                    // URI. Other modes are ignored.
                    int opt = result.getOptMode();
                    if (opt == 1) {
                        List<Uri> newImages = result.getImageUris();
                        if (newImages == null || newImages.isEmpty()) {
                            return;
                        }
                        // The list starts from the current images, so camera shots are added after
                        // them. Each path is the URI's scheme-specific part.
                        List<ImageItem> items = new ArrayList<ImageItem>();
                        items.addAll(images);
                        for (Uri imageUri : newImages) {
                            String path = imageUri.getSchemeSpecificPart();
                            ImageItem image = new ImageItem();
                            image.setImagePath(path);
                            items.add(image);
                        }
                        setImages(items);
                        cameraFile = null;
                        optionsPopup.dismiss();
                    } else if (opt == 2) {
                        Uri videoUri = result.getVideoUri();
                        handleVideoUri(videoUri);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (Activity.RESULT_OK == resultCode) {
                optionsPopup.dismiss();

                // Notebooks and notes are copied, and the extras lists emptied. Books are
                // converted first and notes after; notes that fromNote turns into null are
                // skipped.
                ArrayList<NoteBook> listSelectedBooks = data.getParcelableArrayListExtra(
                        "listSelectedNoteBook");
                ArrayList<Note> listSelectedNotes = data.getParcelableArrayListExtra("listSelectedNote");

                List<NoteBook> selectBooks = new ArrayList<>();
                List<Note> selectNotes = new ArrayList<>();

                if (listSelectedBooks != null) {
                    selectBooks.addAll(listSelectedBooks);
                    listSelectedBooks.clear();
                }

                if (listSelectedNotes != null) {
                    selectNotes.addAll(listSelectedNotes);
                    listSelectedNotes.clear();
                }

                List<Attachment> attachments = new ArrayList<>();
                for (NoteBook book : selectBooks) {
                    attachments.add(ForwardHelper2.fromNoteBook(book));
                }

                for (Note note : selectNotes) {
                    Attachment attachment = ForwardHelper2.fromNote(this, note,
                            AccountManager.getInstance().getAccount());
                    if (attachment != null) {
                        attachments.add(attachment);
                    }
                }

                // Nothing is merged when every item was skipped, so the layout is not rebuilt for
                // nothing.
                if (!attachments.isEmpty()) {
                    setAttachments(mergeAttachments(attachments));
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENT_LIST) {
            // Web QA and live pages reply under this code with an attachmentList extra.
            if (Activity.RESULT_OK == resultCode && data != null) {
                optionsPopup.dismiss();

                List<Attachment> selectAttachments = new ArrayList<Attachment>();

                ArrayList<Attachment> listAttachment = data.getParcelableArrayListExtra(
                        "attachmentList");
                if (listAttachment != null) {
                    selectAttachments.addAll(listAttachment);
                    listAttachment.clear();
                }

                if (!selectAttachments.isEmpty()) {
                    setAttachments(mergeAttachments(selectAttachments));
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                optionsPopup.dismiss();
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachment);
                    setAttachments(mergeAttachments(attachments));
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // Files sit in the "data" bundle under selectedCloudList. A missing bundle or list
                // ends the branch without a message.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                ArrayList<CloudDiskFile1> cloudList = bundle.getParcelableArrayList("selectedCloudList");
                if (cloudList == null) {
                    return;
                }
                setAttachments(mergeAttachments(CloudDiskFileUtils.toAttachments(cloudList)));
            }
        } else if (requestCode == REQUEST_CHAT_GROUP){
            if (Activity.RESULT_OK == resultCode && data != null) {
                // Each selected conversation becomes one attachment through fromConversation.
                ArrayList<ConversationInfo> chatGroups = data.getParcelableArrayListExtra("selectedItems");
                if (chatGroups == null) {
                    return;
                }

                setAttachments(mergeAttachments(toAttachmentsFromConversations(chatGroups)));
            }
        } else if (requestCode == REQUEST_PC_FILE){
            if (Activity.RESULT_OK == resultCode && data != null) {
                // The page returns a string that CloudDiskFileUtils parses against the current
                // account. A null parse result changes nothing.
                String result = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> fileList = CloudDiskFileUtils.parseFileList(result,
                        AccountManager.getInstance().getAccount());
                if (fileList != null) {
                    setAttachments(mergeAttachments(CloudDiskFileUtils.toAttachments(fileList)));
                }
            }
        } else if (requestCode == REQUEST_RESERVED) {
        } else if (requestCode == REQUEST_SINGLE_ATTACHMENT) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                handleSingleAttachment(attachment);
            }
        } else if (requestCode == VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT) {
            // The picker returns the video as a URI string in video_uri, which is then uploaded
            // like a camera video.
            if (Activity.RESULT_OK == resultCode) {
                Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));
                handleVideoUri(videoUri);
            }
        } else if (requestCode == REQUEST_ATTACHMENT_LIST_RESULT) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                List<Attachment> listAttachment = data.getParcelableArrayListExtra("attachmentList");
                if (listAttachment != null) {
                    setAttachments(mergeAttachments(listAttachment));
                }
            }
        } else if (requestCode == REQUEST_LOCAL_FILE) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                ArrayList<CloudDiskFile1> listFiles = data.getParcelableArrayListExtra("data");
                // An empty or missing list shows a failure toast instead of changing the
                // attachments.
                if (listFiles != null && !listFiles.isEmpty()) {
                    setAttachments(mergeAttachments(CloudDiskFileUtils.toAttachments(listFiles)));
                } else {
                    ToastUtils2.show(this, "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // String concatenation turns a missing extra into the text "null" rather than a
                // null field.
                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                String img = data.getStringExtra("img");
                String url = data.getStringExtra("linker_url");
                AttLinker linker = new AttLinker();
                linker.setTitle(""+title);
                linker.setTextContent(""+text);
                linker.setImgUrl(""+img);
                linker.setUrl(""+url);

                // A linker attachment is built locally and merged, so a duplicate is dropped by
                // compareTo.
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(Attachment.TYPE_LINKER);
                attachment.setAtt_linker(linker);

                List<Attachment> listAttachment = new ArrayList<>();
                listAttachment.add(attachment);
                setAttachments(mergeAttachments(listAttachment));
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                List<Attachment> listAttachment = data.getParcelableArrayListExtra("attachmentList");
                if (listAttachment != null && !listAttachment.isEmpty()) {
                    setAttachments(mergeAttachments(listAttachment));
                }
            }
        }
    }

    /**
     * VideoUploadUtils does the upload, with titleView as its view argument. On success the one
     * attachment is merged; on error a toast appears only for a non-empty message.
     */
    private void handleVideoUri(Uri videoUri) {
        VideoUploadUtils.uploadVideoUri(this, videoUri, new VideoUploadUtils.AttachmentCallback() {
            @Override
            public void onAttachment(Attachment attachment) {
                List<Attachment> attList = new ArrayList<Attachment>();
                attList.add(attachment);
                List<Attachment> newList = mergeAttachments(attList);
                setAttachments(newList);
            }

            @Override
            public void onError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils2.show(ForwardEditorActivity.this, msg);
                }
            }
        }, titleView);
    }

    private NoteAttachmentHelper noteHelper;

    /**
     * The attachment goes to noteHelper with a binder that wraps it in a one-element list. For a
     * null attachment the method stops after attach. Otherwise the helper result is merged and
     * applied, and reset then clears the helper for the next call.
     */
    private void handleSingleAttachment(Attachment attachment) {
        noteHelper.attach(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toList(Attachment object) {
                List<Attachment> list = new ArrayList<>();
                list.add(object);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        List<Attachment> newList = noteHelper.getResult();
        newList = mergeAttachments(newList);
        setAttachments(newList);
        noteHelper.reset();
    }

    /**
     * One attachment per conversation, in input order. Null results from the converter are kept.
     */
    private List<Attachment> toAttachmentsFromConversations(ArrayList<ConversationInfo> conversations){
        List<Attachment> list = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversations) {
            list.add(ForwardHelper2.fromConversation(conversationInfo));
        }
        return list;
    }

    /**
     * One attachment per group, in input order; groupListener uses it.
     */
    private List<Attachment> toAttachmentsFromGroups(ArrayList<Group> groups){
        List<Attachment> list = new ArrayList<>();
        for (Group group : groups) {
            list.add(ForwardHelper2.fromGroup(group));
        }
        return list;
    }

    /**
     * The current images are passed in so the picker opens with them selected. Its reply replaces
     * the whole list, up to MAX_IMAGE_COUNT.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", images);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", MAX_IMAGE_COUNT);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Opens the gallery on the picked images at the tapped position. The reply comes back under
     * REQUEST_ALBUM.
     */
    private void openImageGallery(List<ImageItem> images, int position) {
        Intent intent = new Intent();
        intent.setClass(this, AlbumGalleryActivity.class);
        intent.putExtra("selectedBmp", (Serializable) images);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Refuses with a toast once the cap is reached, and otherwise requests only the free slots.
     * Example: with 6 images, withMaxImage(3).
     */
    private void openCamera() {
        if (images.size() >= MAX_IMAGE_COUNT) {
            ToastUtils2.show(this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }

        JCameraConfig.Builder configBuilder = new JCameraConfig.Builder();
        configBuilder.withMaxImage(MAX_IMAGE_COUNT - images.size());
        // During an active voice call, the status and single-option message are passed to the
        // camera config.
        if (VoiceCallManager.isInstanceActive()) {
            configBuilder.withStatus(257);
            configBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraConfig config = configBuilder.build();
        JCameraActivity.startForResult(this, config, REQUEST_CAMERA);
    }

    /**
     * Copies the list into images and then empties the argument, so callers must not pass images
     * itself, which would clear it.
     */
    protected void setImages(List<ImageItem> list) {
        images.clear();
        images.addAll(list);
        list.clear();
        refreshImageGrid();
    }

    /**
     * Picks notebooks and notes in choice mode. The reply arrives under REQUEST_NOTE.
     */
    private void openNoteSelector() {
        Intent intent = new Intent(this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        launchIntentForResult(intent, REQUEST_NOTE);
    }

    /**
     * onActivityResult has no branch for REQUEST_SPECIAL_CHAPTER; selections arrive through
     * resourceListener registered on SelectedResources. The listener is set even when no intent is
     * built.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_SPECIAL_CHAPTER);
        }
        SelectedResources.getInstance().setListener(resourceListener);
    }

    /**
     * A copy of the current attachments is sent so the selector sees what is already attached. The
     * reply comes back under REQUEST_CHAT_GROUP.
     */
    private void openChatGroupSelector(){
        Intent intent = new Intent(this, SelectChatFragment.class);
        Bundle bundle = new Bundle();
        ArrayList<Attachment> originalAttachments = new ArrayList<Attachment>();
        originalAttachments.addAll(attachments);
        bundle.putParcelableArrayList("attachmentList", originalAttachments);
        intent.putExtras(bundle);
        launchIntentForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Converts each resource with the current account, skipping nulls, and merges only when
     * something converted.
     */
    private SelectedResources.SelectionListener resourceListener
            = new SelectedResources.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Resource> list) {
            List<Attachment> attList = new ArrayList<Attachment>();
            for (Resource res : list) {
                Attachment atta = ForwardHelper2.fromResource(res, AccountManager.getInstance().getAccount());
                if (atta != null) {
                    attList.add(atta);
                }
            }

            if (!attList.isEmpty()) {
                List<Attachment> newList = mergeAttachments(attList);
                setAttachments(newList);
            }
        }
    };
    /**
     * Copies the selected groups, then empties the list it was given, before converting and
     * merging them.
     */
    private GroupBranchManager.GroupSelectListener groupListener =
            new GroupBranchManager.GroupSelectListener() {
                @Override
                public void onGroupsSelected(List<Group> groups) {
                    ArrayList<Group> selectGroups = new ArrayList<>();
                    selectGroups.addAll(groups);
                    groups.clear();
                    List<Attachment> selectAttachments = toAttachmentsFromGroups(selectGroups);
                    List<Attachment> newAttachments = mergeAttachments(selectAttachments);
                    setAttachments(newAttachments);
                }
            };

    /**
     * The listener is set on the shared manager before opening, and onDestroy releases that
     * manager.
     */
    private void openGroupList() {
        GroupBranchManager.getInstance().setSelectListener(groupListener);
        GroupBranchManager.open(this);
    }

    /**
     * The QA page gets its URL from ApiUrls and the buildPostData body. Attachments come back
     * under REQUEST_ATTACHMENT_LIST.
     */
    private void openWebQa() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getQaUrl(this, 6));
        String postData = buildPostData();
        params.setPostData(postData);
        params.setUseClientTool(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_ATTACHMENT_LIST);
    }

    /**
     * Real-name verification runs first; the live page opens only from onCertified.
     */
    private void openLive() {
        RealNameHelper.verifyRealName(this, new RealNameHelper.CertifyCallback() {
            @Override
            public void onCertified() {
                openWebLive();
            }
        });
    }

    /**
     * Refused during an active voice call. Otherwise the page replies under
     * REQUEST_ATTACHMENT_LIST.
     */
    private void openWebLive() {
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.show(this, "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getLiveUrl(this, 1));
        params.setUseClientTool(1);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_ATTACHMENT_LIST);
    }

    /**
     * Two-item bottom menu, matched by text against the same string resources that
     * buildLocalFileOptions lists.
     */
    private void openLocalFileMenu() {
        BottomOptionsWindow window = new BottomOptionsWindow();
        window.open(this, buildLocalFileOptions());
        window.show(titleView);
        window.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils.isEqual(option, getResources().getString(R.string
                        .pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils.isEqual(option, getResources().getString(R.string
                        .pc_file))) {
                    openPcFile();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Display order: PC file first, then local file.
     */
    private List<String> buildLocalFileOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    /**
     * Local file picks reply under REQUEST_LOCAL_FILE as a CloudDiskFile1 list in "data".
     */
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_LOCAL_FILE);
    }

    /**
     * Opens the cloud file list; the selection returns in a bundle under REQUEST_CLOUD_DISK.
     */
    private void openCloudDisk() {
        List<CloudDiskFile1> originalAttachments = new ArrayList<CloudDiskFile1>();
        CloudFileListActivity.startForResult(this, 0, 0, REQUEST_CLOUD_DISK);
    }

    /**
     * A web page for PC files; its string reply is parsed under REQUEST_PC_FILE.
     */
    private void openPcFile() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PC_FILE);
    }

    /**
     * Each finished loader is destroyed before its result is handed on by id, so a later load with
     * the same id starts fresh. Only REQUEST_DATA_LOADER results are used.
     */
    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(ForwardEditorActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleLoadResult(loader, data);
        }

        public void handleLoadResult(Loader<Result> loader, Result data) {
            getSupportLoaderManager().destroyLoader(loader.getId());
            onDataLoaded(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private void onDataLoaded(int id, Result result) {
        if (id == REQUEST_DATA_LOADER) {
            parseAttachmentResult(result);
        }
    }

    /**
     * Empty raw data shows the result message as a toast. Otherwise the "message" array is read
     * with Gson into attachments and merged. A JSONException is only logged.
     */
    private void parseAttachmentResult(Result result) {
        if (result != null) {
            String data = result.getRawData();
            if (StringUtils.isEmpty(data)) {
                ToastUtils2.show(this, result.getMessage());
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                Gson gson = GsonProvider.get();
                List<Attachment> attachments = gson.fromJson(jsonObject.optJSONArray("message")
                                                                       .toString(),
                        new TypeToken<ArrayList<Attachment>>() {
                        }.getType());
                attachments = mergeAttachments(attachments);

                setAttachments(attachments);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The init hooks are called once from initViews, after their views are bound.
     */
    protected abstract void initTitleView(TextView titleView);

    protected abstract void initRightButton(Button rightButton);

    protected abstract void initTitleInput(EditText titleInput);

    protected abstract void initContentInput(EditText contentInput);

    /**
     * May return null, which onCreate treats as none.
     */
    protected abstract List<Attachment> getInitialAttachments();

    /**
     * Form-style body carrying a JSON object. Example: data={"general":0}. An empty string is
     * returned if building fails.
     */
    protected String buildPostData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("general", 0);
            return "data=" + jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keys must equal the attach_* string texts for showAttachmentMenu to route them.
     * LinkedHashMap keeps the insertion order for display.
     */
    protected abstract LinkedHashMap<String, Integer> getAttachmentTypes();

    /**
     * Default does nothing; subclasses override it to handle the remind entry.
     */
    protected void onRemind() {
    }

    protected abstract void openSignIn();

    protected abstract void openExamination();

    protected abstract void openRedPacket();

    /**
     * The layout is measured unbounded to get its size before showing. It is centred over view and
     * moved up by its own height plus the view's, so it sits above the view. Example: view width
     * 200, popup 80 gives x 60.
     */
    private void showDeletePopup(View view, final int position) {
        View layout = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);

        Button button = (Button) layout.findViewById(R.id.btn);
        button.setText(getString(R.string.common_delete));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                images.remove(position);
                refreshImageGrid();
            }
        });

        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = layout.getMeasuredWidth();
        int popupHeight = layout.getMeasuredHeight();

        int xPos = view.getWidth() > popupWidth ? (view.getWidth() - popupWidth) / 2 : 0;
        popup.showAsDropDown(view, xPos, -popupHeight - view.getHeight());
        DialogManager.getInstance().addPopup(popup);
    }

    /**
     * The adapter is redrawn, and the grid is hidden while no images remain.
     */
    private void refreshImageGrid() {
        imageGrid.refresh();
        if (images.isEmpty()) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the manager that holds groupListener from openGroupList.
        GroupBranchManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * Supplied by the send action; called from onClick and the discard confirmation.
     */
    public interface SendListener {
        public void onSend();
    }

    /**
     * Copies type, source type and the live attachment list, then fills circles, creator and topic
     * ids by source type. Types 1, 7, 2 and 8 read source data; 9, 11 and 18 use the source user
     * or, if null, the current account; the other listed types get nulls. Unlisted types leave the
     * three fields unset.
     */
    protected SourceInfo buildSourceInfo(ForwardParams params, int type) {
        SourceInfo info = new SourceInfo();
        info.setType(type);
        int sourceType = params.getSourceType();
        info.setSource_type(sourceType);
        info.setAttachment(getAttachments());
        if (sourceType == 1) { // 讨论
            info.setSource_circles(params.getSourceData().getTopic().getGroup().getId());
            info.setSource_createrId("" + params.getSourceData().getTopic().getCreaterId());
            info.setSource_topicId("" + params.getSourceData().getTopic().getId());
        } else if (sourceType == 7) {
            info.setSource_circles(null);
            info.setSource_createrId(params.getSourceData().getGroup().getCreaterId());
            info.setSource_topicId(null);
        } else if (sourceType == 2) {// 笔记
            info.setSource_circles(params.getSourceData().getNoteInfo().getNotebookCid());
            info.setSource_createrId(params.getSourceData().getNoteInfo().getCreaterId());
            info.setSource_topicId(null);
        } else if (sourceType == 3 || sourceType == 4 || sourceType == 6 || sourceType == 5) {
            info.setSource_circles(null);
            info.setSource_createrId(null);
            info.setSource_topicId(null);
        } else if (sourceType == 17) {
            info.setSource_circles(null);
            info.setSource_createrId(null);
            info.setSource_topicId(null);
        } else if (sourceType == 16) {
            info.setSource_circles(null);
            info.setSource_createrId(null);
            info.setSource_topicId(null);
        } else if (sourceType == 8) {// 通告
            info.setSource_circles(null);
            info.setSource_createrId("" + params.getSourceData().getNoticeInfo().getCreaterPuid());
            info.setSource_topicId("" + params.getSourceData().getNoticeInfo().getId());
        } else if (sourceType == 9) {
            info.setSource_circles(null);
            Account user = params.getSourceData().getUser();
            if (user == null) {
                user = AccountManager.getInstance().getAccount();
            }
            info.setSource_createrId(user.getUid());
            info.setSource_topicId(null);
        } else if (sourceType == 11) {
            info.setSource_circles(null);
            Account user = params.getSourceData().getUser();
            if (user == null) {
                user = AccountManager.getInstance().getAccount();
            }
            info.setSource_createrId(user.getUid());
            info.setSource_topicId(null);
        } else if (sourceType == 18) {
            info.setSource_circles(null);
            Account user = params.getSourceData().getUser();
            if (user == null) {
                user = AccountManager.getInstance().getAccount();
            }
            info.setSource_createrId(user.getUid());
            info.setSource_topicId(null);
        }
        return info;
    }
}
