/*
 * Runs a rich-text editor page inside a WebView and connects it to native pickers, uploads and the
 * soft keyboard. onAttachment-time setup registers status and event listeners; onActivityCreated
 * reads the arguments into EditorData, adds the bottom toolbar child fragment and loads the editor
 * page, whose finished load starts loadEditorContent and then applyEditorData. Toolbar items go
 * through setModeAnimated to pickers whose results come back in onActivityResult or listener
 * callbacks, are turned into Attachment or image lists, and are written into the page through
 * EditorJsBridge. Saving reads title, content, description, attachments and note content back from
 * the page and hands them to the host's EditorCallback. The editorData id filters upload events
 * and is published in the static CURRENT_EDITOR_ID, mainHandler carries work back from background
 * tasks and page callbacks, and two static executors are shared by every instance.
 */
package com.elnoren.libhtmleditor.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.libhtmleditor.JsCallback;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.event.NoteImageEvent;
import com.elnoren.libhtmleditor.helper.EditingStatusManager;
import com.elnoren.libhtmleditor.helper.EditorImageHelper;
import com.elnoren.libhtmleditor.helper.EditorUpdateManager;
import com.elnoren.libhtmleditor.helper.LiveStatusManager;
import com.elnoren.libhtmleditor.store.EditorDataStore;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.KeyboardAwareFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.callback.GroupListCallback;
import com.elnoren.mobile.callback.ResourceListCallback;
import com.elnoren.mobile.callback.TaskCallback;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.downloadspecial.CustomDialog;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.model.NoteStub;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is at once the toolbar's operation listener, the page bridge's callback, the
 * live-status listener and an upload listener, so most public methods here are entry points called
 * by those collaborators rather than by the host.
 */
@NBSInstrumented
public class HtmlEditorFragment extends KeyboardAwareFragment implements LiveStatusManager.StatusListener, BottomOperationFragment.OperationListener, EditorCallback, AttachmentListener {

    public static final String PREVIEW_MODE_KEY = "previewMode";
    public static final String IMG_MAX_SIZE_KEY = "imgMaxSize";
    public static final int MODE_DEFAULT = 1;
    /**
     * Each request code pairs a launched picker with its branch in onActivityResult; changing a
     * value means changing the matching branch, and codes given to pickers that report through
     * listeners instead never reach onActivityResult.
     */
    private static final int REQUEST_MICRO_COURSE = 65361;
    private static int REQUEST_LINKER = 65335;
    public static final int REQUEST_VIDEO = 65332;


    private static final int REQUEST_PICK_PICTURE = 62242;
    public static final int REQUEST_ATTACHMENT = 62246;
    public static final int RESULT_OK_FLAG = 1;
    public static final int REQUEST_MY_RESOURCE = 65319;
    public static final int REQUEST_NOTE_BOOK = 65317;
    private static final int REQUEST_PREVIEW_IMAGES = 65315;


    public static final int REQUEST_CAMERA = 62241;
    //附件选择器
    public static final int REQUEST_ATTACHMENT_PICKER = 65320;
    //红包
    public static final int REQUEST_RED_PACKET = 65346;
    //云盘
    private static final int REQUEST_CLOUD_DISK = 62244;
    private static final int REQUEST_SELECT_VALUE = 62245;
    //文件
    private static final int REQUEST_FILE_PICK = 62247;
    //聊天群组
    public static final int REQUEST_CHAT_GROUP = 65348;
    private static final int REQUEST_ATTACHMENT_EDIT = 62246;
    private static final int REQUEST_ATTACHMENT_LIST = 65360;
    public static final int REQUEST_NOTE = 65318;
    private static final int REQUEST_EXAM = 61217;
    private static final int REQUEST_EXTRA = 34817;
    public static final int FROM_SOURCE_CODE = 13107;
    private static final int REQUEST_DEFAULT = 99999;
    public static final int DEFAULT_FLAG = 0;


    public static final int MODE_MULTIPLE = 2;
    public static final int MODE_SINGLE = 1;
    public View loadingView;
    private TextView uploadingText;
    private WebView webView;
    /**
     * Every command to the page goes through this bridge; it is created in onActivityCreated, so
     * code that can run earlier or after teardown checks it for null first.
     */
    private EditorJsBridge jsBridge;
    /**
     * Handler bound to the looper of the thread that builds the fragment; page callbacks and
     * background tasks post through it so bridge calls, toolbar changes and dialogs run on that
     * thread, and its delays order the steps after page load and keyboard changes.
     */
    private Handler mainHandler;
    private EditorDataStore localStore;
    private BottomOperationFragment toolbar;
    private ConfirmDialog inputDialog;
    /**
     * The document being edited; its id marks UploadAttachment objects created here, and every
     * upload callback compares against it to ignore events that belong to another editor.
     */
    private EditorData editorData;
    /**
     * HTML from the "content" argument, inserted once after the page has loaded and then set to
     * null so a later applyEditorData does not insert it again.
     */
    private String initialContent;
    private String courseId;
    private String classId;
    private int[] toolIds;
    private View rootView;
    private LinearLayout container;
    private EditorCallback callback;
    private LiveStatusManager attachmentManager;
    /**
     * Attachments from the arguments that are merged into the page after load;
     * syncAttachmentsToEditor drops those already present and clears the list once the rest are
     * sent.
     */
    private ArrayList<Attachment> pendingAttachments;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    /**
     * Serialized to JSON and passed with the content to setContent; when absent or empty the page
     * receives an empty image list string.
     */
    private List<? extends TopicImage> topicImages;
    /**
     * Both executors are static, so every editor instance shares them: the IO one runs content and
     * image preparation, media scanning and script replay, the background one runs the keyboard
     * wait and cloud file requests.
     */
    private static Executor EXECUTOR_IO = ExecutorFactory.newExecutor();
    private static Executor EXECUTOR_BACKGROUND = ExecutorFactory.newExecutor();
    /**
     * Static, so it holds only the id of the most recently created editor; onActivityCreated sets
     * it and any instance's onDetach clears it to null.
     */
    public static String CURRENT_EDITOR_ID = null;
    private boolean loaded;
    protected Handler handler;
    private Attachment tempAttachment;
    private int layoutHeight = 0;
    /**
     * Cid whose voice animation is currently open in the page, used to close that animation when a
     * different attachment starts playing; null when none is open.
     */
    private String currentCid;
    private TaskCallback refreshListener;
    /**
     * True until the first delayed focus call after load runs; while true restoreEditorRange skips
     * the page's restoreRange call, since no range has been saved yet.
     */
    boolean firstFocus;
    private ResourceListCallback resourceListener;
    private GroupListCallback groupListener;


    /**
     * Constructor that stores the given Bundle as arguments, replacing null with an empty Bundle
     * so onActivityCreated always takes its arguments branch; the field setup duplicates the
     * no-argument constructor and must be kept in step with it.
     */
    @SuppressLint("ValidFragment")
    public HtmlEditorFragment(Bundle bundle) {
        this.loaded = false;
        this.handler = new Handler();
        this.mainHandler = new Handler();
        this.forwardPictures = null;
        this.pendingAttachments = null;
        this.currentCid = null;
        // Registered with the attachment holder in onActivityCreated and removed in onDetach; each
        // completion resyncs the voice animation with whatever attachment is playing.
        this.refreshListener = new TaskCallback() {
            @Override
            public void onComplete() {
                HtmlEditorFragment.this.syncCurrentAttachment();
            }
        };
        this.firstFocus = true;
        this.resourceListener = new ResourceListCallback() {
            @Override
            public void onResourcesLoaded(List<Resource> resources) {
                // A null list counts as zero and reaches insertResources, which ignores it; 10
                // resources are inserted, 11 produce only the limit toast and nothing is inserted.
                int count = resources == null?0:resources.size();
                if (count > 10) {
                    ToastUtils.show(HtmlEditorFragment.this.getContext(), "选择数量最多为10");
                } else {
                    HtmlEditorFragment.this.insertResources(resources);
                }
            }
        };
        this.groupListener = new GroupListCallback() {
            @Override
            public void onGroupsLoaded(List<Group> groups) {
                // Copies the groups before clearing the caller's list, so insertGroups works on
                // its own list and the caller is left with an empty one.
                ArrayList<Group> list = new ArrayList();
                list.addAll(groups);
                groups.clear();
                HtmlEditorFragment.this.insertGroups(list);
            }
        };
        this.lastProgress = -1;
        if(bundle == null) {
            bundle = new Bundle();
        }

        this.setArguments(bundle);
    }

    /**
     * Constructor used by the framework; it sets no arguments, so onActivityCreated falls into its
     * no-arguments branch and starts from a fresh EditorData with a random id.
     */
    public HtmlEditorFragment() {
        this.loaded = false;
        this.handler = new Handler();
        this.mainHandler = new Handler();
        this.forwardPictures = null;
        this.pendingAttachments = null;
        this.currentCid = null;
        this.refreshListener = new TaskCallback() {
            @Override
            public void onComplete() {
                HtmlEditorFragment.this.syncCurrentAttachment();
            }
        };
        this.firstFocus = true;
        this.resourceListener = new ResourceListCallback() {
            @Override
            public void onResourcesLoaded(List<Resource> resources) {
                int count = resources == null?0:resources.size();
                if (count > 10) {
                    ToastUtils.show(HtmlEditorFragment.this.getContext(), "选择数量最多为10");
                } else {
                    HtmlEditorFragment.this.insertResources(resources);
                }
            }
        };
        this.groupListener = new GroupListCallback() {
            @Override
            public void onGroupsLoaded(List<Group> groups) {
                ArrayList<Group> list = new ArrayList();
                list.addAll(groups);
                groups.clear();
                HtmlEditorFragment.this.insertGroups(list);
            }
        };
        this.lastProgress = -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the layout attributes of the layout's root element are not
        // applied; the view is returned for the framework to attach.
        this.rootView = inflater.inflate(R.layout.fragment_common_html_editor, (ViewGroup)null);
        this.bindViews(rootView);
        return rootView;
    }

    private void bindViews(View v) {
        this.webView = (WebView)v.findViewById(R.id.wv_editor);
        this.loadingView = v.findViewById(R.id.viewLoading);
        this.uploadingText = (TextView)v.findViewById(R.id.tvUploading);
        this.container = (LinearLayout)v.findViewById(R.id.ll_container);
        this.uploadingText.setVisibility(View.GONE);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Records the height from the new bounds, e.g. top 0 and bottom 1600 give 1600, before the
        // keyboard-aware superclass handles the change.
        this.layoutHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new LiveStatusManager is made on every attach and reports to this fragment; onDetach
        // clears it and removes the listener.
        this.attachmentManager = new LiveStatusManager(context);
        this.attachmentManager.setListener(this);
        // Registers for the subscribed event methods; the matching unregister is in onDetach, and
        // a second register without it would be rejected by EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupWebView();
        this.jsBridge = new EditorJsBridge(this.webView);
        this.jsBridge.setCallback(this);
        this.localStore = EditorDataStore.getInstance(this.getContext());
        EditorData data = null;
        Bundle args = this.getArguments();
        if(args != null) {
            data = (EditorData)args.getParcelable("editorData");
            this.editorData = data;
            // An "editorData" argument that is missing or null is replaced by a new EditorData
            // with a random UUID id, which every later upload filter relies on.
            if(this.editorData == null) {
                this.editorData = new EditorData();
                this.editorData.setId(UUID.randomUUID().toString());
            }

            this.pendingAttachments = args.getParcelableArrayList("listAttachment");
            this.forwardPictures = args.getParcelableArrayList("pictureList");
            this.initialContent = args.getString("content");
            this.courseId = args.getString("courseId");
            this.classId = args.getString("classId");
            this.toolIds = args.getIntArray("list_tools");
            this.topicImages = args.getParcelableArrayList("listImg");
            this.tempAttachment = (Attachment)args.getParcelable("tempAttachment");
        } else {
            this.editorData = new EditorData();
            this.editorData.setId(UUID.randomUUID().toString());
        }

        // Published after the id is settled and also passed to the toolbar as its file name, so
        // both use the same id as the upload attachments.
        CURRENT_EDITOR_ID = this.editorData.getId();
        this.toolbar = new BottomOperationFragment();
        Bundle toolArgs = new Bundle();
        toolArgs.putIntArray("list_tools", this.toolIds);
        this.toolbar.setArguments(toolArgs);
        this.toolbar.setListener(this);
        // The toolbar is made editable only when a course or class id was supplied; otherwise it
        // keeps its default state.
        if(!StringUtils.isEmpty(this.courseId) || (!StringUtils.isEmpty(this.classId))) {
            this.toolbar.setEditable(true);
        }

        FragmentTransaction tx = this.getChildFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the toolbar be added even after state has been saved, at
        // the cost that this addition may not be restored; the commit is asynchronous, so the
        // toolbar object is configured but not yet attached when the next lines run.
        tx.add(R.id.fl_footer, this.toolbar).commitAllowingStateLoss();
        this.toolbar.setFileName(CURRENT_EDITOR_ID);
        WebView editorView = this.webView;
        final EditorData finalData = this.editorData;
        NBSWebViewClient client = new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The EditorData of the arguments, or the new one, is loaded; applying it inserts
                // the initial content, pictures and attachments and takes the first focus.
                if(finalData != null) {
                    HtmlEditorFragment.this.loadEditorContent(finalData);
                }

            }
        };
        // editorView is declared as WebView, so for any non-null view the check is true and the
        // client is installed through the instrumentation helper rather than directly.
        if(!(editorView instanceof WebView)) {
            editorView.setWebViewClient(client);
        } else {
            NBSWebLoadInstrument.setWebViewClient(editorView, client);
        }

        // Starts loading the editor page; nothing is written to it until the client's
        // onPageFinished runs loadEditorContent.
        this.webView.loadUrl(EditorUpdateManager.getInstance(this.getContext()).getEditorUrl());
        // Three registrations that onDetach removes in the same way; the immediate onComplete call
        // does nothing yet, because syncCurrentAttachment requires the fragment to be resumed and
        // onActivityCreated runs before onResume.
        CallbackRegistry.getCloudDiskHelper().addUploadListener(this);
        CallbackRegistry.getCloudDiskHelper().addStatusListener(this);
        CallbackRegistry.getAttachmentHolder().addListener(this.refreshListener);
        this.refreshListener.onComplete();
    }

    /**
     * Mirrors the attachment holder's playback into the page's voice animation, but only while
     * resumed and when some attachment is playing.
     */
    private void syncCurrentAttachment() {
        if(this.isResumed()) {
            Attachment attachment = CallbackRegistry.getAttachmentHolder().getPlayingAttachment();
            if(attachment != null) {
                String cid = attachment.getCid();
                // Play state 1 opens the animation for the playing cid after closing a different
                // one still open, e.g. currentCid "a" and playing "b" close "a", open "b" and
                // store "b"; any other state closes the playing cid's animation and clears
                // currentCid.
                if(CallbackRegistry.getAttachmentHolder().getPlayState() == 1) {
                    if(!StringUtils.isEmpty(this.currentCid) && !StringUtils.equals(this.currentCid, cid) && this.jsBridge != null) {
                        this.jsBridge.closeVoiceAnimate(this.currentCid);
                    }

                    if(this.jsBridge != null) {
                        this.jsBridge.openVoiceAnimate(cid);
                    }

                    this.currentCid = cid;
                } else {
                    if(this.jsBridge != null) {
                        this.jsBridge.closeVoiceAnimate(cid);
                    }

                    this.currentCid = null;
                }
            }
        }

    }

    /**
     * Prepares the data's images on the shared IO executor, then applies the data on the main
     * thread in onPostExecute, so the page gets content only after image processing finishes.
     */
    private void loadEditorContent(final EditorData data) {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if(data != null) {
                    // The processed content replaces the data's content only when non-empty; an
                    // empty result keeps the original content unchanged.
                    String content = EditorImageHelper.getInstance(HtmlEditorFragment.this.getContext()).processImagesInData(data);
                    if(!StringUtils.isEmpty(content)) {
                        data.setContent(content);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(data != null) {
                    HtmlEditorFragment.this.applyEditorData(data);
                }

            }
        }).executeOnExecutor(EXECUTOR_IO, new Void[0]);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CallbackRegistry.getCloudDiskHelper().removeUploadListener(this);
        CallbackRegistry.getCloudDiskHelper().removeStatusListener(this);
        CallbackRegistry.getAttachmentHolder().removeListener(this.refreshListener);
        CURRENT_EDITOR_ID = null;
        this.attachmentManager.clear();
        this.attachmentManager.setListener((LiveStatusManager.StatusListener)null);
        EditingStatusManager.getInstance(this.getContext()).resetStatus();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the posting thread; restoreEditorRange posts to mainHandler, so the call is valid
     * from any thread, and nothing happens unless the fragment is resumed.
     */
    @Subscribe
    public void existCopy(NoteStub event) {
        if(this.isResumed()) {
            this.restoreEditorRange();
        }

    }

    /**
     * Enables JavaScript for the editor page and replaces the page's alert and confirm boxes with
     * ConfirmDialog; returning true from each handler means the page waits until result.confirm or
     * result.cancel is called from a button.
     */
    private void setupWebView() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                ConfirmDialog dialog = new ConfirmDialog(HtmlEditorFragment.this.getContext());
                dialog.setMessage(message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                String btnOk = null;
                String btnCancle = null;

                JSONObject jsonObject;
                try {
                    // When parsing succeeds but the key is absent, optString yields an empty
                    // string, so a JSON message without "message" shows an empty dialog text.
                    jsonObject = NBSJSONObjectInstrumentation.init(message);
                    message = jsonObject.optString("message");
                    btnOk = jsonObject.optString("btnOk");
                    btnCancle = jsonObject.optString("btnCancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String cancelBtn = btnCancle;
                String okBtn = btnOk;
                // Blank button labels, including those from unparsable text, fall back to the
                // app's OK and cancel strings.
                if(StringUtils.isBlank(btnOk)) {
                    okBtn = HtmlEditorFragment.this.getString(R.string.ok_button);
                }

                if(StringUtils.isBlank(cancelBtn)) {
                    cancelBtn = HtmlEditorFragment.this.getString(R.string.cancel);
                }

                Context context = HtmlEditorFragment.this.getContext();
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(message).setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                }).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }
        });
    }

    @Override
    public void setModeAnimated(int item, boolean initiative) {
        if(item == R.string.attach_take_pic) {
            this.openTakePicture();
        }  else if(item == R.string.attach_picture) {
            this.openPicture();
        } else if(item == R.string.attach_note) {
            this.openNotes();
        } else if(item == R.string.attach_grouplist) {
            this.openGroupList();
        } else if(item == R.string.attach_video) {
            this.openVideo();
        } else if(item == R.string.attach_qa) {
            this.openQa();
        } else if(item == R.string.attach_my) {
            this.openMyResources();
        } else if(item == R.string.attach_red_packet) {
            this.openRedPacket();
        } else if(item == R.string.attach_chat_group) {
            this.openChatGroup();
        } else if(item == R.string.attach_yun_pan) {
            this.openCloudDisk();
        } else if(item == R.string.attach_file) {
            this.openFile();
        } else if(item == R.string.attach_live) {
            this.openLive();
        } else if(item == R.string.attach_location) {
            this.openLocation();
        } else if(item == R.string.attach_linker) {
            this.openLinker();
        } else if(item == R.string.attach_microcourse) {
            this.openMicrocourse();
        } else if(item == R.string.attach_grade) {
            this.openGrade();
        } else if(item == R.string.attach_examination) {
            this.openExamination();
        } else if(item == R.string.attach_vote) {
            this.openVote();
        } else if(item == R.string.attach_sign_in) {
            this.openSignIn();
        } else if(item == R.string.attach_preemptive_answer) {
            this.openPreemptiveAnswer();
        } else if(item == R.string.attach_student_feed_back) {
            this.openStudentFeedback();
        } else if(item == R.string.att_class_task_timer) {
            this.openClassTaskTimer();
        } else if(item == R.string.attach_sel_person) {
            this.openSelectPerson();
        } else if(item == R.string.attach_discuss_mission) {
            this.openDiscussMission();
        } else if(item == R.string.attach_vote_question) {
            this.openVoteQuestion();
        } else if(item == R.string.attach_missions) {
            this.openMissions();
        }

    }

    /**
     * The web task pickers from here down return their choice under REQUEST_ATTACHMENT_PICKER as
     * an "attachmentList", which onActivityResult inserts and subscribes to live status;
     * url_append carries extra query text for the opened page.
     */
    private void openMissions() {
        Bundle bundle = new Bundle();
        bundle.putString("url_append", "&isTeachingCalendar=1");
        CallbackRegistry.getFragmentLauncher().startMissions(this.getActivity(), this, this.courseId, this.classId, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    private void openVoteQuestion() {
        Bundle bundle = new Bundle();
        bundle.putString("url_append", "&isTeachingCalendar=1");
        CallbackRegistry.getFragmentLauncher().startVoteQuestion(this.getActivity(), this, this.courseId, this.classId, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    /**
     * Builds Course and Clazz objects holding only their ids, each only when that id is non-empty,
     * and tags the request with FROM_SOURCE_CODE.
     */
    private void openDiscussMission() {
        Bundle bundle = new Bundle();
        if(!StringUtils.isEmpty(this.courseId)) {
            Course course = new Course();
            course.id = this.courseId;
            bundle.putParcelable("course", course);
        }

        if(!StringUtils.isEmpty(this.classId)) {
            Clazz clazz = new Clazz();
            clazz.id = this.classId;
            bundle.putParcelable("curClazz", clazz);
        }

        bundle.putInt("from", FROM_SOURCE_CODE);
        CallbackRegistry.getFragmentLauncher().startDiscussMission(this.getActivity(), this, this.courseId, this.classId, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    private void openSelectPerson() {
        Bundle bundle = new Bundle();
        bundle.putString("url_append", "&isTeachingCalendar=1");
        CallbackRegistry.getFragmentLauncher().startSelectPerson(this.getActivity(), this, this.courseId, this.classId, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    /**
     * Opens nothing when both course and class id are empty; the same guard applies to the
     * feedback, answer and examination openers.
     */
    private void openClassTaskTimer() {
        if(!StringUtils.isEmpty(this.courseId) || (!StringUtils.isEmpty(this.classId))) {
            WebViewerParams wvp = new WebViewerParams();
            String url = ApiUrls.createCourseTaskUrl(this.courseId, this.classId);
            url = url.concat("&isTeachingCalendar=1");
            wvp.setUrl(url);
            wvp.setUseClientTool(0);
            wvp.setToolbarType(2);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", wvp);
            CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
        }
    }

    private void openStudentFeedback() {
        if(!StringUtils.isEmpty(this.courseId) || (!StringUtils.isEmpty(this.classId))) {
            WebViewerParams wvp = new WebViewerParams();
            String url = ApiUrls.createStuFeedbackUrl(this.courseId, this.classId, AccountManager.getInstance().getCurrentAccount().getPuid());
            wvp.setUrl(url);
            wvp.setToolbarType(2);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", wvp);
            CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
        }
    }

    private void openPreemptiveAnswer() {
        if(!StringUtils.isEmpty(this.courseId) || (!StringUtils.isEmpty(this.classId))) {
            WebViewerParams wvp = new WebViewerParams();
            String url = String.format("https://mobile.example/pptAnswer/createTaskAnswer?courseId=%s&classId=%s&puid=%s&source=1&isTeachingCalendar=1", new Object[]{this.courseId, this.classId, AccountManager.getInstance().getCurrentAccount().getPuid()});
            wvp.setUrl(url);
            wvp.setUseClientTool(1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", wvp);
            CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
        }
    }

    /**
     * Uses REQUEST_EXAM, whose branch in onActivityResult inserts the returned list only when it
     * is not null.
     */
    private void openExamination() {
        if(!StringUtils.isEmpty(this.courseId) || (!StringUtils.isEmpty(this.classId))) {
            WebViewerParams wvp = new WebViewerParams();
            String url = String.format("https://mobile.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0&hideBeginButton=1&isTeachingCalendar=1", new Object[]{this.courseId, this.classId, AccountManager.getInstance().getCurrentAccount().getPuid()});
            wvp.setUrl(url);
            wvp.setUseClientTool(1);
            wvp.setToolbarType(2);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", wvp);
            CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_EXAM);
        }
    }

    /**
     * Returns the form body "data=" followed by the JSON object, e.g. data={"general":0}, or an
     * empty string if building the JSON fails.
     */
    protected String buildPostData() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("general", 0);
            return "data=" + (!(jsonObject instanceof JSONObject)?jsonObject.toString():NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike the other task openers it has no course or class check; a null id is formatted into
     * the address as the text null. The post body comes from buildPostData.
     */
    protected void openSignIn() {
        WebViewerParams wvp = new WebViewerParams();
        String accId = AccountManager.getInstance().getCurrentAccount().getPuid();
        String url = String.format("https://mobile.example/pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=1&showSaveBtn=0&hideBeginButton=1&isTeachingCalendar=1", new Object[]{this.courseId, this.classId, accId});
        wvp.setUrl(url);
        wvp.setUseClientTool(1);
        wvp.setPostData(this.buildPostData());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", wvp);
        CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    protected void openGrade() {
        CallbackRegistry.getFragmentLauncher().startGrade(this.getActivity(), this, this.courseId, this.classId, null, REQUEST_ATTACHMENT_PICKER);
    }

    @Override
    public void onPictureInserted(String picPath) {
        this.addImageFromPath(picPath);
    }

    /**
     * Wraps the path in a single ImageItem and calls insertImages with appendTemp true, so only
     * the first prepared image is inserted, through insertRecentImage.
     */
    private void addImageFromPath(String filePath) {
        NoteImage noteImage = NoteImageDao.getInstance(this.activity).getByLocalPath(filePath);
        if(noteImage == null) {
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(filePath);
            ArrayList list = new ArrayList();
            list.add(imageItem);
            this.insertImages(list, true);
        }

    }

    @Override
    public void setMode(int mode) {
        this.uploadingText.setVisibility(mode);
    }

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        this.uploadingText.setVisibility(View.GONE);
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(Attachment.TYPE_VOICE);
        uploadAttachment.setId(this.editorData.getId());
        uploadAttachment.setFrom(CommonCodes.FROM_HTML_EDITOR);
        if(attachment != null) {
            ArrayList list = new ArrayList();
            list.add(attachment);
            // Replaces the attachment list of editorData with a one-element list holding only the
            // new attachment before inserting it into the page.
            this.editorData.setAttachmentList(list);
            this.insertAttachment(attachment);
        }

        if(this.callback != null) {
            this.callback.onUploadChanged(uploadAttachment);
        }

    }

    @Override
    public void setRecordingState(boolean isRecording) {
        if(this.callback != null) {
            this.callback.onListStateChanged(isRecording);
        }

    }

    /**
     * Used after most insertions and dialogs: after 100 ms it restores the page's saved selection,
     * except before the first focus, then always shows the soft keyboard; posting makes it usable
     * from any thread.
     */
    public void restoreEditorRange() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before applyEditorData's first focus runs there is no saved range to restore, so
                // only the keyboard is shown.
                if (!HtmlEditorFragment.this.firstFocus) {
                    HtmlEditorFragment.this.jsBridge.executeJs("zss_editor.restoreRange()");
                }

                HtmlEditorFragment.this.onDismiss();
            }
        }, 100L);
    }

    @Override
    public void onDismiss() {
        ActivityUtils.showSoftInput(this.getActivity(), this.webView);
    }

    @Override
    public void setStyleSelected(boolean isSelected) {
        if(this.jsBridge != null) {
            this.jsBridge.executeJs("zss_editor.setOrderedList()");
        }

    }

    @Override
    public void setChecked(boolean isChecked) {
    }

    @Override
    public void setComposeSelected(boolean isSelected) {
        if(this.jsBridge != null) {
            this.jsBridge.executeJs("zss_editor.setUnorderedList()");
        }
    }

    @Override
    public void onCloseVoice() {
        if(this.callback != null) {
            this.callback.onReady();
            if(this.jsBridge != null) {
                this.jsBridge.getAllData(new JsCallback() {
                    @Override
                    public void onResult(String value) {
                    }

                    @Override
                    public void onResults(String... value) {
                        // value[0] is the title and value[1] the content, the same order
                        // fetchEditorContents reads; a null array or two empty strings report
                        // false.
                        if(value != null && (!StringUtils.isEmpty(value[0]) || (!StringUtils.isEmpty(value[1])))) {
                            HtmlEditorFragment.this.callback.onListStateChanged(true);
                            return;
                        }

                        HtmlEditorFragment.this.callback.onListStateChanged(false);
                    }

                    @Override
                    public boolean wantsMultiple() {
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public void onPanelHidden() {
        this.fixWebViewHeight();
        ActivityUtils.hideSoftInput(this.getActivity(), this.webView);
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                HtmlEditorFragment.this.jsBridge.scrollToCursorPos();
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                HtmlEditorFragment.this.expandWebView();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                int i = 0;

                // wait up to about two seconds for the soft keyboard to close
                boolean succeed;
                for(succeed = false; i < 20; ++i) {
                    SystemClock.sleep(100L);
                    if(!HtmlEditorFragment.this.isKeyboardVisible()) {
                        SystemClock.sleep(200L);
                        this.publishProgress(new Void[0]);
                        succeed = true;
                        break;
                    }
                }

                // When the keyboard is still visible after 20 checks of 100 ms the view is
                // expanded anyway after another 100 ms; with the final 50 ms wait the worst case
                // reaches the scroll after about 2150 ms.
                if(!succeed) {
                    SystemClock.sleep(100L);
                    this.publishProgress(new Void[0]);
                }

                SystemClock.sleep(50L);
                return null;
            }
        }).executeOnExecutor(EXECUTOR_BACKGROUND, new Void[0]);
    }

    @Override
    public void onAttachTypeChanged(final int type) {
        this.jsBridge.restoreRangeText(new JsCallback() {
            @Override
            public void onResult(final String text) {
                HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HtmlEditorFragment.this.applyFormatting(type, !StringUtils.isEmpty(text));
                    }
                });
            }
        });
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        if(this.callback != null) {
            this.callback.onAttachmentAdded(attachment);
        }
    }

    /**
     * Toggle styles flip the current EditingItemStatus flag, so bold already on yields the script
     * for bold off; the script is run only when there is selected text, otherwise it is left to
     * flushPendingJs, which replays the manager's changed scripts when the keyboard opens.
     */
    private void applyFormatting(int type, boolean insertImmediately) {
        EditingStatusManager manager = EditingStatusManager.getInstance(this.getContext());
        EditingItemStatus status = manager.getEditingStatus();
        String js = null;
        if(type == R.string.note_richtext_bold) {
            js = manager.applyBold(!status.isBold());
        } else if(type == R.string.note_richtext_underline) {
            js = manager.applyUnderline(!status.isUnderline());
        } else if(type == R.string.note_richtext_italic) {
            js = manager.applyItalic(!status.isItalic());
        } else if(type == R.string.note_richtext_line_middleline) {
            js = manager.applyStrikeThrough(!status.isStrikeThrough());
        } else if(type == R.string.note_richtext_highlight) {
            js = manager.applyHighlight(!status.isHighlight());
        } else if(type == R.string.note_richtext_toleft) {
            // Alignment and indent commands run on the page at once regardless of selection;
            // alignment also records 0, 1 or 2 in the manager for left, center and right.
            manager.applyJustify(0);
            this.jsBridge.executeJs("zss_editor.setJustifyLeft()");
        } else if(type == R.string.note_richtext_middle) {
            manager.applyJustify(1);
            this.jsBridge.executeJs("zss_editor.setJustifyCenter()");
        } else if(type == R.string.note_richtext_toright) {
            manager.applyJustify(2);
            this.jsBridge.executeJs("zss_editor.setJustifyRight()");
        } else if(type == R.string.note_richtext_line_toright) {
            this.jsBridge.executeJs("zss_editor.setIndent()");
        } else if(type == R.string.note_richtext_line_toleft) {
            this.jsBridge.executeJs("zss_editor.setOutdent()");
        } else if(type == R.string.note_richtext_font_a1) {
            // Font sizes pass indexes 0 to 3 for a1 to a4, and colors pass 0 for black and 1 to 5
            // for red, yellow, green, purple and gray.
            js = manager.applyFontSize(0);
        } else if(type == R.string.note_richtext_font_a2) {
            js = manager.applyFontSize(1);
        } else if(type == R.string.note_richtext_font_a3) {
            js = manager.applyFontSize(2);
        } else if(type == R.string.note_richtext_font_a4) {
            js = manager.applyFontSize(3);
        } else if(type == R.string.note_richtext_red) {
            js = manager.applyTextColor(1);
        } else if(type == R.string.note_richtext_yellow) {
            js = manager.applyTextColor(2);
        } else if(type == R.string.note_richtext_green) {
            js = manager.applyTextColor(3);
        } else if(type == R.string.note_richtext_purple) {
            js = manager.applyTextColor(4);
        } else if(type == R.string.note_richtext_gray) {
            js = manager.applyTextColor(5);
        } else if(type == R.string.note_richtext_black) {
            js = manager.applyTextColor(0);
        }

        // An empty script, as produced by alignment and indent items or unknown types, is never
        // run here; the style panel is reset in every case.
        if(insertImmediately && !StringUtils.isEmpty(js)) {
            this.jsBridge.executeJs(js);
        }

        if(this.toolbar != null) {
            this.toolbar.resetStylePanel();
        }

    }

    private void openLocation() {
        CallbackRegistry.getFragmentLauncher().startLocation(this.activity, this, null, REQUEST_ATTACHMENT_LIST);
    }

    /**
     * Requires external storage to report mounted, else shows a toast; the camera allows up to 9
     * images and compressed video, and returns under REQUEST_CAMERA.
     */
    private void openTakePicture() {
        String state = Environment.getExternalStorageState();
        if(!state.equals("mounted")) {
            ToastUtils.showToastResource(this.getActivity(), R.string.msg_no_sdcard);
        } else {
            KeyboardUtils.hideKeyboard(this.getActivity().getCurrentFocus());
            JCameraConfig.Builder builder = new JCameraConfig.Builder();
            builder.withMaxImage(9);
            builder.withVideoNeedCompress(true);
            // During a voice call the camera is given a status value and a message, so it can
            // refuse or limit capture while the call lasts.
            if(CallbackRegistry.getContactPicker().isInVoiceCall()) {
                builder.withStatus(257);
                builder.withSingleOptMessage("正在语音通话，请稍后再试");
            }

            CallbackRegistry.getFragmentLauncher().startCamera(this.activity, this, builder.build(), REQUEST_CAMERA);
        }

    }

    private void openLinker() {
        CallbackRegistry.getFragmentLauncher().startLinker((Activity)this.activity, (Fragment)this, (Bundle)null, REQUEST_LINKER);
    }

    private void openMicrocourse() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putParcelableArrayList("mSelectedFixedItemList", new ArrayList());
        bundle.putParcelableArrayList("selectedItems", new ArrayList());
        CallbackRegistry.getBundleLauncher().startMicroCourse(this.getActivity(), this, bundle, REQUEST_MICRO_COURSE);
    }

    /**
     * Passes two codes: a single chosen note returns under REQUEST_NOTE, notebooks and notes
     * chosen together under REQUEST_NOTE_BOOK; both end in insertNotes.
     */
    protected void openNotes() {
        CallbackRegistry.getFragmentLauncher().startNotePicker(this.activity, this, REQUEST_NOTE, REQUEST_NOTE_BOOK, null, null, 0, 0);
    }

    /**
     * onActivityResult has no branch for REQUEST_MY_RESOURCE; selections arrive through
     * resourceListener, which enforces the limit of 10.
     */
    protected void openMyResources() {
        CallbackRegistry.getFragmentLauncher().startMyResources(this.activity, this, REQUEST_MY_RESOURCE, this.resourceListener);
    }

    protected void openGroupList() {
        CallbackRegistry.getFragmentLauncher().startGroupList(this.activity, this.groupListener);
    }

    protected void openVideo() {
        CallbackRegistry.getFragmentLauncher().startVideoPicker(this.activity, this, null, REQUEST_VIDEO);
    }

    /**
     * Does nothing when the live controller reports busy, and shows a toast instead of opening
     * during a voice call.
     */
    protected void openLive() {
        if(!CallbackRegistry.getLiveController().isLiveBusy(true)) {
            if(!CallbackRegistry.getContactPicker().isInVoiceCall()) {
                WebViewerParams wvp = new WebViewerParams();
                wvp.setUrl(ApiUrls.noteLiveUrl(this.activity, 2));
                wvp.setUseClientTool(1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("webViewerParams", wvp);
                CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
            } else {
                ToastUtils.show(this.getContext(), "正在语音通话，请稍后再试");
            }

        }
    }

    protected void openQa() {
        WebViewerParams wvp = new WebViewerParams();
        wvp.setUrl(ApiUrls.preAddTestQuestionUrl(this.activity, 5));
        wvp.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", wvp);
        CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    protected void openVote() {
        WebViewerParams wvp = new WebViewerParams();
        String url = String.format("https://mobile.example/widget/quickvote/goQVote?courseId=%s&classId=%s&hideBeginButton=1&isTeachingCalendar=1", new Object[]{this.courseId, this.classId});
        wvp.setUrl(url);
        wvp.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", wvp);
        CallbackRegistry.getActivityOpener().openWebViewer(this.getActivity(), this, bundle, REQUEST_ATTACHMENT_PICKER);
    }

    /**
     * Allows up to 9 pictures with the original-size option; the picked list returns as the
     * serializable "selectedBmp" extra under REQUEST_PICK_PICTURE.
     */
    private void openPicture() {
        Bundle args = new Bundle();
        args.putInt("canChooseOriginalImg", 1);
        args.putSerializable("selectedBmp", new ArrayList());
        args.putInt("imgMaxSize", 9);
        CallbackRegistry.getFragmentLauncher().startPicturePicker(this.activity, this, args, REQUEST_PICK_PICTURE);
    }

    protected void openRedPacket() {
        RedPaperParam params = new RedPaperParam();
        params.setStype("4");
        Bundle args = new Bundle();
        args.putParcelable("attachs", params);
        args.putInt(CommonCodes.KEY_FROM, CommonCodes.FROM_RED_PACKET);
        CallbackRegistry.getFragmentLauncher().startRedPacket(this.activity, this, args, REQUEST_RED_PACKET);
    }

    protected void openChatGroup() {
        Bundle bundle = new Bundle();
        bundle.putInt(CommonCodes.KEY_FROM, CommonCodes.FROM_CHAT_GROUP);
        bundle.putBoolean("choiceModel", true);
        CallbackRegistry.getContactPicker().startChatGroupPicker(this.getActivity(), this, bundle, REQUEST_CHAT_GROUP);
    }

    private void openCloudDisk() {
        ArrayList<String> path = new ArrayList<>();
        CallbackRegistry.getFragmentLauncher().startCloudDisk(this.getContext(), this, 0, path, REQUEST_CLOUD_DISK);
    }

    /**
     * Registers two codes: REQUEST_FILE_PICK returns local files in a "data" list,
     * REQUEST_SELECT_VALUE returns a "value" string that is parsed into cloud files for the
     * current account.
     */
    private void openFile() {
        CallbackRegistry.getFragmentLauncher().startFilePicker(this.activity, this, this.webView.getRootView(), REQUEST_FILE_PICK, REQUEST_SELECT_VALUE);
    }

    /**
     * Enables saving when either the title or the content is non-empty, so a title alone is
     * enough.
     */
    private void refreshSaveState() {
        if(!TextUtils.isEmpty(this.editorData.getTitle())) {
            this.updateSaveState(true);
        } else if(!TextUtils.isEmpty(this.editorData.getContent())) {
            this.updateSaveState(true);
        } else {
            this.updateSaveState(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List images = new ArrayList();
        if(requestCode == REQUEST_CAMERA || requestCode == REQUEST_PICK_PICTURE) {

            if(requestCode == REQUEST_CAMERA) {
                if(resultCode == Activity.RESULT_OK) {
                    JCameraResult result = (JCameraResult)data.getParcelableExtra("data");
                    if(result != null) {
                        int mode = result.getOptMode();
                        ImageItem item;
                        // Optional mode 1 carries captured image Uris turned into ImageItems by
                        // their path; mode 2 carries one video, which goes to handleVideoUri and
                        // returns early.
                        if(mode == 1) {
                            List picPaths = result.getImageUris();
                            if(picPaths == null || picPaths.isEmpty()) {
                                return;
                            }

                            Iterator iterator = picPaths.iterator();

                            while(iterator.hasNext()) {
                                Uri uri = (Uri)iterator.next();
                                String path = uri.getPath();
                                item = new ImageItem();
                                item.setImagePath(path);
                                images.add(item);
                            }

                            // Only the last captured file is scanned into the gallery, on the IO
                            // executor.
                            this.scanMediaFile(new File(((Uri)picPaths.get(picPaths.size() - 1)).getSchemeSpecificPart()));
                        } else if(mode == 2) {
                            Uri videoUri = result.getVideoUri();
                            this.handleVideoUri(videoUri);
                            return;
                        }
                    }
                } else {
                    return;
                }
            } else if(requestCode == REQUEST_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
                images = (List)data.getSerializableExtra("selectedBmp");
            }

            if(images != null && !images.isEmpty()) {
                this.insertImages(images, false);
            }

        } else if(requestCode == REQUEST_CLOUD_DISK) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if(bundle != null) {
                    ArrayList<CloudDiskFile1> cloudFiles = bundle.getParcelableArrayList("selectedCloudList");
                    this.insertCloudFiles(cloudFiles);
                }
            }

        } else if(requestCode == REQUEST_SELECT_VALUE) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                String value = data.getStringExtra("value");
                Account account = AccountManager.getInstance().getCurrentAccount();
                this.insertCloudFiles(CallbackRegistry.getCloudDiskHelper().parseCloudFiles(value, account));
            }

        } else if(requestCode == REQUEST_FILE_PICK) {
            // An empty or missing file list shows a failure toast; otherwise the files become
            // attachments through the cloud disk helper.
            if(resultCode == Activity.RESULT_OK && data != null) {
                ArrayList files = data.getParcelableArrayListExtra("data");
                if(files != null && !files.isEmpty()) {
                    List attachments = CallbackRegistry.getCloudDiskHelper().createFileAttachments(files);
                    this.insertAttachmentsDefault(attachments);
                } else {
                    ToastUtils.show(this.getContext(), "选择文件失败!");
                }
            }

        } else if(requestCode == REQUEST_NOTE_BOOK) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> noteBooks = data.getParcelableArrayListExtra("listSelectedNoteBook");
                ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
                this.insertNotes(noteBooks, notes);
            }

        } else if(requestCode == REQUEST_ATTACHMENT_PICKER) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                List attachments = data.getParcelableArrayListExtra("attachmentList");
                this.insertAttachmentsDefault(attachments);
            }

        } else if(requestCode == REQUEST_RED_PACKET) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                Attachment redPacketAttachment = (Attachment)data.getParcelableExtra("attachment");
                if(redPacketAttachment != null) {
                    AttRedPacket att_red_packet = redPacketAttachment.getAtt_red_packet();
                    if(att_red_packet != null && att_red_packet instanceof RedPacketForPay) {
                        // The red packet params are URL-decoded as UTF-8 before insertion, e.g.
                        // a%20b becomes "a b"; if decoding throws, the error is logged and the
                        // params stay encoded.
                        try {
                            String params = URLDecoder.decode(((RedPacketForPay)att_red_packet).getParams(), "UTF-8");
                            ((RedPacketForPay)att_red_packet).setParams(params);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    this.insertAttachment(redPacketAttachment);
                }
            }

        } else if(requestCode == REQUEST_CHAT_GROUP && data != null) {
            if(resultCode == Activity.RESULT_OK) {
                List conversations = data.getParcelableArrayListExtra("selectedItems");
                if(conversations != null) {
                    this.insertConversations(conversations);
                }
            }

        } else if(requestCode == 65331) {
            if(resultCode == Activity.RESULT_OK) {
                Uri videoUri = data.getData();
                this.handleVideoUri(videoUri);
            }

        } else if(requestCode == REQUEST_VIDEO) {
            if(resultCode == Activity.RESULT_OK) {
                String videoUri = data.getStringExtra("video_uri");
                Uri uri = Uri.parse(videoUri);
                this.handleVideoUri(uri);
            }

        } else if(requestCode == REQUEST_ATTACHMENT) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = (Attachment)data.getParcelableExtra("attachment");
                this.insertAttachment(attachment);
            }

        } else if(requestCode == REQUEST_ATTACHMENT_LIST) {
            // Unlike insertAttachments, each attachment here goes through insertAttachment, which
            // does not subscribe it to live status and schedules one restoreEditorRange per item.
            if(resultCode == Activity.RESULT_OK && data != null) {
                List attachments = data.getParcelableArrayListExtra("attachmentList");
                if(attachments != null && !attachments.isEmpty()) {
                    Iterator iterator = attachments.iterator();

                    while(iterator.hasNext()) {
                        Attachment attachment = (Attachment)iterator.next();
                        this.insertAttachment(attachment);
                    }
                }
            }

        } else if(requestCode == REQUEST_LINKER) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                this.insertLinkFromIntent(data);
            }

        } else if(requestCode == REQUEST_MICRO_COURSE) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                List attachments = data.getParcelableArrayListExtra("attachmentList");
                if(attachments != null && !attachments.isEmpty()) {
                    Iterator iterator = attachments.iterator();

                    while(iterator.hasNext()) {
                        Attachment attachment = (Attachment)iterator.next();
                        this.insertAttachment(attachment);
                    }
                }
            }

        } else if(requestCode == REQUEST_PREVIEW_IMAGES) {
            if(resultCode == Activity.RESULT_OK) {
                List previewImages = (List)data.getSerializableExtra("selectedBmp");
                if(previewImages != null && !previewImages.isEmpty()) {
                    this.handleImageResults(previewImages);
                }
            }

        } else if(requestCode == REQUEST_NOTE && data != null) {
            if(resultCode == Activity.RESULT_OK) {
                Note note = (Note)data.getParcelableExtra("note");
                if(note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    this.insertNotes((ArrayList)null, notes);
                }
            }

        } else if(requestCode == REQUEST_EXAM && resultCode == Activity.RESULT_OK && data != null) {
            List attachments = data.getParcelableArrayListExtra("attachmentList");
            if(attachments != null) {
                this.insertAttachmentsDefault(attachments);
            }
        }
    }

    /**
     * Applies the preview screen's edits: items without a result are skipped, opt 1 removes the
     * image at the item's position, opt 2 replaces it with the edited local file under a newly
     * saved NoteImage code.
     */
    private void handleImageResults(List<ImageItem> images) {
        Iterator iterator = images.iterator();

        while(true) {
            ImageItem item;
            do {
                do {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    item = (ImageItem)iterator.next();
                } while(item.getResult() == null);

                // Position indexes come from the list built in previewImages, so they refer to the
                // image order the page reported when preview was opened.
                if(item.getResult().getOpt() == 1) {
                    if(this.jsBridge != null) {
                        this.jsBridge.removeImage(item.getResult().getPosition());
                    }

                    Log.i("HtmlEditor", "已删除的图片：" + item.getResult().getPosition() + "，" + item.getResult().getUrl());
                } else if(item.getResult().getOpt() == 2) {
                    String path = item.getImagePath();
                    if(!StringUtils.isBlank(path)) {
                        if(this.jsBridge != null) {
                            String code = UUID.randomUUID().toString();
                            NoteImage image = new NoteImage();
                            image.setCode(code);
                            image.setLocalPath(path);
                            NoteImageDao.getInstance(this.getContext()).save(image);
                            Uri uri = Uri.fromFile(new File(path));
                            int[] sizeArr = ImageCompressUtil.getImageSize(path);
                            int orientation = ImageCompressUtil.getRotateDegree(path);
                            int width;
                            int height;
                            // A rotation of 90 or 270 swaps the stored dimensions, e.g. a
                            // 4000x3000 file rotated 90 is sent as width 3000 and height 4000.
                            if(orientation != 90 && orientation != 270) {
                                width = sizeArr[0];
                                height = sizeArr[1];
                            } else {
                                width = sizeArr[1];
                                height = sizeArr[0];
                            }

                            this.jsBridge.updateImage(uri.toString(), image.getCode(), item.getResult().getPosition(), width, height);
                        }

                        Log.i("HtmlEditor", "已替换的图片：" + item.getResult().getPosition() + "，" + path);
                    }
                }
            } while(item.getResult() == null);
        }
    }

    /**
     * Builds a web page attachment from the linker's title, text, img and linker_url extras; a
     * missing extra leaves that field null.
     */
    private void insertLinkFromIntent(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String logo = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        AttWebPage attWeb = new AttWebPage();
        attWeb.setTitle(title);
        attWeb.setContent(text);
        attWeb.setLogo(logo);
        attWeb.setUrl(url);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_WEB);
        attachment.setAtt_web(attWeb);
        this.insertAttachment(attachment);
    }

    /**
     * Adds the file to the gallery and asks the media scanner to index it on the IO executor; a
     * missing file is skipped and any exception is only logged.
     */
    private void scanMediaFile(final File target) {
        EXECUTOR_IO.execute(new Runnable() {
            @Override
            public void run() {
                if(target != null && target.exists()) {
                    try {
                        FileSaver saver = new FileSaver();
                        saver.insertToGallery(HtmlEditorFragment.this.activity, target.getName(), target.getAbsolutePath());
                        HtmlEditorFragment.this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(target)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Formats a byte count with one truncated decimal: 500 gives 500B, 1536 gives 1.5KB, 1100
     * gives 1.0KB and 5767168 gives 5.5MB.
     */
    protected String formatFileSize(long size) {
        long byteKB = size / 1024L;
        if(byteKB <= 0L) {
            return size + "B";
        } else {
            long byteMB = size / 1048576L;
            // The decimal is the remainder times 10 divided by the unit, e.g. 1536 leaves 512,
            // 5120 / 1024 = 5, so one digit, never rounded up.
            return byteMB <= 0L?byteKB + "." + size % 1024L * 10L / 1024L + "KB":byteMB + "." + size % 1048576L * 10L / 1048576L + "MB";
        }
    }

    /**
     * Hides the toolbar panels, then prepares images on the IO executor and inserts them on the
     * main thread; a null or empty list only hides the panels.
     */
    private void insertImages(final List<ImageItem> images, final boolean appendTemp) {
        this.toolbar.hidePanels();
        if(images != null && !images.isEmpty()) {
            (new AsyncTask<Void, Void, List<NoteImage>>() {
                @Override
                protected List<NoteImage> doInBackground(Void... voids) {
                    List<NoteImage> list = new ArrayList<>();
                    Iterator iterator = images.iterator();

                    while(iterator.hasNext()) {
                        ImageItem item = (ImageItem)iterator.next();
                        String path = item.getImagePath();
                        if(!StringUtils.isEmpty(path)) {
                            // Local files are either prepared at original size or compressed, and
                            // the resulting path is what gets stored and shown.
                            if(item.isUploadOriginal()) {
                                path = ImageCompressUtil.prepareOriginal(path);
                            } else {
                                path = ImageCompressUtil.compress(path);
                            }
                        }

                        // Items whose preparation yields no path fall through to their image URL,
                        // where a known URL reuses its NoteImage and an unknown one is saved with
                        // a new code and the item's size.
                        if(!StringUtils.isEmpty(path)) {
                            NoteImage image = NoteImageDao.getInstance(HtmlEditorFragment.this.getContext()).getByLocalPath(path);
                            File file = new File(path);
                            if(image == null) {
                                image = new NoteImage();
                                image.setCode(UUID.randomUUID().toString());
                                image.setLocalPath(path);
                                NoteImageDao.getInstance(HtmlEditorFragment.this.getContext()).save(image);
                            }

                            // Dimensions are measured only when the stored record lacks one and
                            // the file exists, so reused records keep their saved size.
                            if((image.getWidth() == 0 || image.getHeight() == 0) && file.isFile()) {
                                int[] sizeArr = ImageCompressUtil.getImageSize(path);
                                image.setWidth(sizeArr[0]);
                                image.setHeight(sizeArr[1]);
                            }

                            list.add(image);
                            continue;
                        }

                        if(!StringUtils.isEmpty(item.getImgUrl())) {
                            NoteImage image = NoteImageDao.getInstance(HtmlEditorFragment.this.getContext()).getByImgUrl(item.getImgUrl());
                            if(image == null) {
                                image = new NoteImage();
                                image.setCode(UUID.randomUUID().toString());
                                image.setImgUrl(item.getImgUrl());
                                image.setWidth(item.getWidth());
                                image.setHeight(item.getHeight());
                                NoteImageDao.getInstance(HtmlEditorFragment.this.getContext()).save(image);
                            }

                            list.add(image);
                        }
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<NoteImage> list) {
                    super.onPostExecute(list);
                    if(list != null && !list.isEmpty()) {
                        JSONArray imagesArr = new JSONArray();
                        JSONArray codeArr = new JSONArray();
                        JSONArray widthArr = new JSONArray();
                        JSONArray heightArr = new JSONArray();
                        Iterator iterator = list.iterator();

                        while(iterator.hasNext()) {
                            NoteImage image = (NoteImage)iterator.next();
                            // The page gets the local file when it exists, otherwise the image URL
                            // when present, and the local file Uri as a last resort.
                            if(StringUtils.isEmpty(image.getLocalPath())) {
                                imagesArr.put(image.getImgUrl());
                            } else {
                                File file = new File(image.getLocalPath());
                                if(file.isFile()) {
                                    imagesArr.put(Uri.fromFile(new File(image.getLocalPath())).toString());
                                } else if(!StringUtils.isEmpty(image.getImgUrl())) {
                                    imagesArr.put(image.getImgUrl());
                                } else {
                                    imagesArr.put(Uri.fromFile(new File(image.getLocalPath())).toString());
                                }
                            }

                            codeArr.put(image.getCode());
                            widthArr.put(image.getWidth());
                            heightArr.put(image.getHeight());
                        }

                        // Insertion spreads 50 ms per image, e.g. 3 images give 150 ms, and the
                        // keyboard is shown again 200 ms after that, at 350 ms.
                        int delay = list.size() * 50;
                        // In recent mode only the first prepared image is inserted, using its
                        // local path.
                        if(appendTemp) {
                            NoteImage image = list.get(0);
                            HtmlEditorFragment.this.jsBridge.insertRecentImage(Uri.fromFile(new File(image.getLocalPath())).toString(), image.getCode(), "" + image.getWidth(), "" + image.getHeight());
                        } else {
                            HtmlEditorFragment.this.jsBridge.insertImageList(!(imagesArr instanceof JSONArray)?imagesArr.toString():NBSJSONArrayInstrumentation.toString(imagesArr), !(codeArr instanceof JSONArray)?codeArr.toString():NBSJSONArrayInstrumentation.toString(codeArr), !(widthArr instanceof JSONArray)?widthArr.toString():NBSJSONArrayInstrumentation.toString(widthArr), !(heightArr instanceof JSONArray)?heightArr.toString():NBSJSONArrayInstrumentation.toString(heightArr), delay);
                        }

                        HtmlEditorFragment.this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HtmlEditorFragment.this.onDismiss();
                            }
                        }, (long)(delay + 200));
                    }

                }
            }).executeOnExecutor(EXECUTOR_IO, new Void[0]);
        }
    }

    private void insertAttachment(Attachment attachment) {
        this.insertAttachmentWithFlag(attachment, false);
    }

    /**
     * A null attachment writes nothing to the page but still schedules restoreEditorRange.
     */
    private void insertAttachmentWithFlag(Attachment attachment, boolean recentUse) {
        if(attachment != null) {
            this.jsBridge.insertAttachment(attachment, recentUse);
        }

        this.restoreEditorRange();
    }

    /**
     * Each attachment is subscribed to live status before insertion so later status changes reach
     * onStatusChanged; one restoreEditorRange follows the whole batch.
     */
    private void insertAttachments(List<Attachment> attachments, boolean recentUse) {
        if(attachments != null && !attachments.isEmpty()) {
            Iterator iterator = attachments.iterator();

            while(iterator.hasNext()) {
                Attachment attachment = (Attachment)iterator.next();
                this.attachmentManager.subscribeAttachment(attachment);
                this.jsBridge.insertAttachment(attachment, recentUse);
            }
        }

        this.restoreEditorRange();
    }

    private void insertAttachmentsDefault(List<Attachment> attachments) {
        this.insertAttachments(attachments, false);
    }

    /**
     * Converts each resource for the current account; conversions that return null are dropped,
     * and the rest are inserted as one batch.
     */
    private void insertResources(List<Resource> list) {
        if(list != null && !list.isEmpty()) {
            ArrayList attachmentList = new ArrayList();
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                Resource resource = (Resource)iterator.next();
                Account account = AccountManager.getInstance().getCurrentAccount();
                Attachment attachment = CallbackRegistry.getAttachmentFactory().fromResource(resource, account);
                if(attachment != null) {
                    attachmentList.add(attachment);
                }
            }

            this.insertAttachmentsDefault(attachmentList);
        }

    }

    /**
     * Converts cloud files to attachments; when at least one is an image or video, a user token is
     * fetched first and used for the detail requests, otherwise uploading starts with a null
     * token.
     */
    private void insertCloudFiles(ArrayList<CloudDiskFile1> arrayList) {
        if(arrayList != null && !arrayList.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList();
            boolean hasEncryption = false;
            Iterator iterator = arrayList.iterator();

            while(iterator.hasNext()) {
                CloudDiskFile1 file = (CloudDiskFile1)iterator.next();
                Attachment attachment = CallbackRegistry.getAttachmentFactory().fromCloudFile(file);
                if(!hasEncryption && attachment.getAtt_clouddisk() != null && (CallbackRegistry.getCloudDiskHelper().isImage(attachment.getAtt_clouddisk()) || CallbackRegistry.getCloudDiskHelper().isVideo(attachment.getAtt_clouddisk()))) {
                    hasEncryption = true;
                }

                attachments.add(attachment);
            }

            if(hasEncryption) {
                this.resolveCloudToken(this.activity, attachments);
            } else {
                this.uploadCloudAttachments(attachments, (String)null);
            }
        }

    }

    /**
     * Walks the attachments on the background executor, posting each insertion to mainHandler;
     * plain attachments and non-media cloud files go in unchanged, while image and video files
     * first load their details from the server.
     */
    private void uploadCloudAttachments(final ArrayList<Attachment> attachments, final String token) {
        if(attachments != null && !attachments.isEmpty()) {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    for(int i = 0; i < attachments.size(); ++i) {
                        final Attachment attachment = attachments.get(i);
                        // Insertions are posted one by one from a single task, so they reach the
                        // page in list order.
                        if(attachment.getAttachmentType() != Attachment.TYPE_CLOUD_FILE) {
                            HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HtmlEditorFragment.this.insertAttachment(attachment);
                                }
                            });
                        } else if(!CallbackRegistry.getCloudDiskHelper().isImage(attachment.getAtt_clouddisk()) && (!CallbackRegistry.getCloudDiskHelper().isVideo(attachment.getAtt_clouddisk()))) {
                            HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HtmlEditorFragment.this.insertAttachment(attachment);
                                }
                            });
                        } else {
                            // image and video files need their details from the server before insertion
                            String url = ApiUrls.extFilesInfoUrl(attachment.getAtt_clouddisk().getResid(), token);
                            String json = NetworkUtils.httpGet(url);
                            if(StringUtils.isEmpty(json)) {
                                HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HtmlEditorFragment.this.insertAttachment(attachment);
                                    }
                                });
                            } else {
                                try {
                                    JSONObject response = NBSJSONObjectInstrumentation.init(json);
                                    if(response.optBoolean("result")) {
                                        String data = response.optString("data");
                                        // A successful response with empty data inserts nothing
                                        // for this attachment, whereas an empty response body, a
                                        // false result or an empty array inserts the plain
                                        // attachment; a JSONException is logged and the attachment
                                        // is dropped.
                                        if(StringUtils.isEmpty(data)) {
                                            continue;
                                        }

                                        JSONArray dataArr = NBSJSONArrayInstrumentation.init(data);
                                        if(dataArr == null || dataArr.length() <= 0) {
                                            HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HtmlEditorFragment.this.insertAttachment(attachment);
                                                }
                                            });
                                            continue;
                                        }

                                        for(int j = 0; j < dataArr.length(); ++j) {
                                            JSONObject obj = NBSJSONObjectInstrumentation.init(dataArr.getString(j));
                                            if(CallbackRegistry.getCloudDiskHelper().isVideo(attachment.getAtt_clouddisk())) {
                                                final long duration = obj.optLong("duration");
                                                final String cover = obj.optString("screenshot");
                                                HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        HtmlEditorFragment.this.insertCloudVideo(attachment, duration, cover);
                                                    }
                                                });
                                            } else if(CallbackRegistry.getCloudDiskHelper().isImage(attachment.getAtt_clouddisk())) {
                                                final String imgUrl = obj.optString("http");
                                                String size = obj.optString("size");
                                                int width = 0;
                                                int height = 0;
                                                // A size of the form WxH is split on x, e.g.
                                                // 1920x1080 gives width 1920 and height 1080;
                                                // without an x both stay 0.
                                                if(!StringUtils.isEmpty(size) && size.contains("x")) {
                                                    String[] parts = size.split("x");
                                                    width = Integer.parseInt(parts[0]);
                                                    height = Integer.parseInt(parts[1]);
                                                }

                                                NoteImage image = NoteImageDao.getInstance(HtmlEditorFragment.this.activity).getByImgUrl(imgUrl);
                                                if(image == null) {
                                                    image = new NoteImage();
                                                    image.setImgUrl(imgUrl);
                                                    image.setWidth(width);
                                                    image.setCode(UUID.randomUUID().toString());
                                                    image.setHeight(height);
                                                    NoteImageDao.getInstance(HtmlEditorFragment.this.getContext()).save(image);
                                                }

                                                final JSONArray images2 = new JSONArray();
                                                final JSONArray code2 = new JSONArray();
                                                final JSONArray widthArr2 = new JSONArray();
                                                final JSONArray heightArr2 = new JSONArray();
                                                // The image is sent as a one-entry list with no
                                                // delay, preferring an existing local file of a
                                                // previously stored record over the remote URL.
                                                if(StringUtils.isEmpty(image.getLocalPath())) {
                                                    images2.put(image.getImgUrl());
                                                } else {
                                                    String localPath = image.getLocalPath();
                                                    File imageFile = new File(localPath);
                                                    if(imageFile.isFile()) {
                                                        images2.put(Uri.fromFile(imageFile).toString());
                                                    } else {
                                                        images2.put(image.getImgUrl());
                                                    }
                                                }

                                                code2.put(image.getCode());
                                                widthArr2.put(image.getWidth());
                                                heightArr2.put(image.getHeight());
                                                HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        HtmlEditorFragment.this.jsBridge.insertImageList(!(images2 instanceof JSONArray)?images2.toString():NBSJSONArrayInstrumentation.toString(images2), !(code2 instanceof JSONArray)?code2.toString():NBSJSONArrayInstrumentation.toString(code2), !(widthArr2 instanceof JSONArray)?widthArr2.toString():NBSJSONArrayInstrumentation.toString(widthArr2), !(heightArr2 instanceof JSONArray)?heightArr2.toString():NBSJSONArrayInstrumentation.toString(heightArr2), 0);
                                                    }
                                                });
                                            } else {
                                                HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        HtmlEditorFragment.this.insertAttachment(attachment);
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                HtmlEditorFragment.this.insertAttachment(attachment);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    return null;
                }
            }).executeOnExecutor(EXECUTOR_BACKGROUND, new Void[0]);
        }

    }

    /**
     * Waits for a terminal token response and then uploads exactly once per such response: with
     * the token on success with data, without it on success without data or on error; loading
     * updates are ignored.
     */
    private void resolveCloudToken(Context context, final ArrayList<Attachment> attachments) {
        CallbackRegistry.getCloudDiskHelper().fetchUserToken(context, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                this.handleResponse((ApiResponse)o);
            }

            public void handleResponse(@Nullable ApiResponse<UserToken> response) {
                if(!response.isLoading()) {
                    if(response.isSuccess()) {
                        if(response.data != null) {
                            HtmlEditorFragment.this.uploadCloudAttachments(attachments, (response.data).get_token());
                        } else {
                            HtmlEditorFragment.this.uploadCloudAttachments(attachments, (String)null);
                        }
                    } else if(response.isError()) {
                        HtmlEditorFragment.this.uploadCloudAttachments(attachments, (String)null);
                    }
                }

            }
        });
    }

    /**
     * Rebuilds the cloud file as a video attachment carrying resid, file id, name, suffix, the
     * server's duration and screenshot cover; the length is set only when the cloud size text is
     * non-empty.
     */
    private void insertCloudVideo(Attachment attachment, long duration, String cover) {
        Attachment video = new Attachment();
        video.setAttachmentType(Attachment.TYPE_VIDEO);
        AttVideo att_video = new AttVideo();
        AttCloudDiskFile cloudFile = attachment.getAtt_clouddisk();
        att_video.setResid(cloudFile.getResid());
        att_video.setObjectId2(cloudFile.getFileId());
        att_video.setFileTitle(cloudFile.getName());
        att_video.setType(cloudFile.getSuffix());
        if(!StringUtils.isEmpty(cloudFile.getSize())) {
            att_video.setFileLength(Long.parseLong(cloudFile.getSize()));
        }

        att_video.setCoverUrl(cover);
        att_video.setVideoLength(duration);
        video.setAtt_video(att_video);
        this.insertAttachment(video);
    }

    /**
     * Hides the toolbar panels, then inserts notebooks before notes, one insertAttachment each;
     * either list may be null, and notes are converted for the current account.
     */
    private void insertNotes(ArrayList<NoteBook> listSelectedNoteBook, ArrayList<Note> notes) {
        this.toolbar.hidePanels();
        if((listSelectedNoteBook != null && !listSelectedNoteBook.isEmpty()) || (notes != null && !notes.isEmpty())) {
            Iterator iterator;
            Attachment attachment;
            if(listSelectedNoteBook != null) {
                iterator = listSelectedNoteBook.iterator();

                while(iterator.hasNext()) {
                    NoteBook book = (NoteBook)iterator.next();
                    attachment = CallbackRegistry.getAttachmentFactory().fromNoteBook(book);
                    this.insertAttachment(attachment);
                }
            }

            if(notes != null) {
                Account account = AccountManager.getInstance().getCurrentAccount();
                iterator = notes.iterator();

                while(iterator.hasNext()) {
                    Note note = (Note)iterator.next();
                    attachment = CallbackRegistry.getAttachmentFactory().fromNote(this.getActivity(), note, account);
                    this.insertAttachment(attachment);
                }
            }

        }
    }

    private void insertGroups(ArrayList<Group> groups) {
        this.toolbar.hidePanels();
        if(groups != null && !groups.isEmpty()) {
            Iterator iterator = groups.iterator();

            while(iterator.hasNext()) {
                Group group = (Group)iterator.next();
                Attachment attachment = CallbackRegistry.getAttachmentFactory().fromGroup(group);
                this.insertAttachment(attachment);
            }

        }
    }

    private void insertConversations(List<ConversationInfo> conversations) {
        if(conversations != null && !conversations.isEmpty()) {
            ArrayList attachmentList = new ArrayList();
            Iterator iterator = conversations.iterator();

            while(iterator.hasNext()) {
                ConversationInfo conversation = (ConversationInfo)iterator.next();
                Attachment attachment = CallbackRegistry.getAttachmentFactory().fromConversation(conversation);
                if(attachment != null) {
                    attachmentList.add(attachment);
                }
            }

            this.insertAttachmentsDefault(attachmentList);
        }

    }

    /**
     * Replaces editorData, writes the title and escaped content to the page, then schedules the
     * first focus at 100 ms and initial insertions at 150 ms, and finally subscribes the data's
     * attachments to live status.
     */
    public void applyEditorData(final EditorData data) {
        this.editorData = data;
        String title = data.getTitle();
        if(!StringUtils.isEmpty(title)) {
            // Title newlines become <br> so they survive as line breaks in the page's HTML title;
            // a null or empty title is still sent to setTitle.
            title = title.replaceAll("\\n", "<br>");
        }

        this.jsBridge.setTitle(title);
        String content = "";
        if(!StringUtils.isBlank(data.getContent())) {
            // Order matters: escaped "\n" and "\r" sequences and real newlines and carriage
            // returns become spaces, existing &quot; gains a backslash, and single quotes become
            // &apos;. This keeps the content intact when it is passed through the bridge as a
            // quoted script string. Removing a step can let a stray quote or line break end the
            // string early.
            content = data.getContent().replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("\'", "&apos;");
        }

        String imgList = "";
        if(this.topicImages != null && !this.topicImages.isEmpty()) {
            try {
                Gson gson = GsonProvider.getGson();
                List temps = this.topicImages;
                // If serialization throws, the error is logged and the image list stays empty.
                imgList = gson instanceof Gson?NBSGsonInstrumentation.toJson(gson, temps):gson.toJson(temps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!StringUtils.isEmpty(content)) {
            this.jsBridge.setContent(content, imgList);
        }

        // The focus runs only on the first applyEditorData, after which firstFocus is false and
        // restoreEditorRange starts restoring the saved range.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(HtmlEditorFragment.this.firstFocus) {
                    if(HtmlEditorFragment.this.jsBridge != null) {
                        HtmlEditorFragment.this.jsBridge.executeJs("zss_editor.focusEditor()");
                    }

                    HtmlEditorFragment.this.firstFocus = false;
                }

            }
        }, 100L);
        // Scheduled 50 ms after the focus so initial content, pictures and attachments are
        // inserted into an already focused editor.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HtmlEditorFragment.this.insertInitialContent();
            }
        }, 150L);
        // Subscribing lets live status for attachments already in the saved data reach
        // onStatusChanged.
        this.attachmentManager.subscribeAttachments(data.getAttachmentList());
    }

    /**
     * Inserts the initial HTML once, then either the forwarded pictures followed 100 ms later by
     * the pending attachments, or, without pictures, the pending attachments and then
     * tempAttachment.
     */
    private void insertInitialContent() {
        if(!StringUtils.isEmpty(this.initialContent) && this.jsBridge != null) {
            this.jsBridge.insertHtml(this.initialContent);
            this.initialContent = null;
        }

        if(this.forwardPictures != null && !this.forwardPictures.isEmpty()) {
            ArrayList imageItems = new ArrayList();

            for(int i = 0; i < this.forwardPictures.size(); ++i) {
                ForwardPictureInfo info = this.forwardPictures.get(i);
                boolean isOriginalSize = false;
                // Forwarded pictures always have isOriginalSize false, so insertImages compresses
                // each; entries without a local path are skipped.
                if(!TextUtils.isEmpty(info.getLocalPath())) {
                    String path = info.getLocalPath();
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    item.setUploadOriginal(isOriginalSize);
                    imageItems.add(item);
                }
            }

            this.insertImages(imageItems, false);
            // The forwarded list is emptied after handing off, so a repeated call does not insert
            // the same pictures again.
            this.forwardPictures.clear();
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HtmlEditorFragment.this.syncAttachmentsToEditor();
                }
            }, 100L);
        } else {
            this.syncAttachmentsToEditor();
            if(this.tempAttachment != null) {
                this.jsBridge.insertAttachment(this.tempAttachment, false);
            }
        }

    }

    /**
     * Asks the page for the attachments it already holds, removes matching ones from
     * pendingAttachments, and sends the rest with their cids for insertion; e.g. pending A, B, C
     * with B already present sends A and C.
     */
    private void syncAttachmentsToEditor() {
        if(this.pendingAttachments != null && !this.pendingAttachments.isEmpty() && this.jsBridge != null) {
            this.jsBridge.getAllAnnex(new JsCallback() {
                @Override
                public void onResult(String json) {
                    try {
                        // drop pending attachments that the editor already contains
                        List existing = Attachment.getAttachmentsFromJson("[" + json + "]");
                        if(existing != null && !existing.isEmpty()) {
                            // Walks from the end toward the start so removing an element does not
                            // shift the ones not yet visited; if parsing fails, the exception is
                            // swallowed and every pending attachment is sent.
                            for(int size = HtmlEditorFragment.this.pendingAttachments.size(); size > 0; size--) {
                                Attachment source = HtmlEditorFragment.this.pendingAttachments.get(size - 1);
                                Iterator iterator = existing.iterator();

                                while(iterator.hasNext()) {
                                    Attachment temp = (Attachment)iterator.next();
                                    if(source.compareTo(temp)) {
                                        HtmlEditorFragment.this.pendingAttachments.remove(source);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    if(HtmlEditorFragment.this.pendingAttachments != null && !HtmlEditorFragment.this.pendingAttachments.isEmpty()) {
                        ArrayList cidList = new ArrayList();
                        Iterator iterator = HtmlEditorFragment.this.pendingAttachments.iterator();

                        while(iterator.hasNext()) {
                            Attachment attachment = (Attachment)iterator.next();
                            attachment.getCid();
                            cidList.add(attachment.getCid());
                        }

                        // HTML escaping is disabled so characters such as <, > and & stay literal
                        // in the JSON rather than becoming unicode escapes.
                        Gson gson = (new GsonBuilder()).disableHtmlEscaping().create();
                        List annexList = HtmlEditorFragment.this.pendingAttachments;
                        String annexListJson = gson instanceof Gson?NBSGsonInstrumentation.toJson(gson, annexList):gson.toJson(annexList);
                        gson = (new GsonBuilder()).disableHtmlEscaping().create();
                        String cidListJson = gson instanceof Gson?NBSGsonInstrumentation.toJson(gson, cidList):gson.toJson(cidList);
                        if(HtmlEditorFragment.this.jsBridge != null) {
                            HtmlEditorFragment.this.jsBridge.insertAnnexBeforeList(cidListJson, annexListJson);
                        }

                        HtmlEditorFragment.this.pendingAttachments.clear();
                    }

                }
            });
        }

    }

    /**
     * Mode 0 first compares the page with its saved state; "true" while not recording only asks
     * the host to show its toolbar, and any other answer saves; other modes always save.
     */
    public void saveAndExit(final int mode) {
        if(mode == 0) {
            this.jsBridge.contrastAllData(new JsCallback() {
                @Override
                public void onResult(String result) {
                    if(StringUtils.equals(result, "true") && !HtmlEditorFragment.this.toolbar.isRecording) {
                        if(HtmlEditorFragment.this.callback != null) {
                            HtmlEditorFragment.this.callback.onToolbarVisibilityChanged(true);
                        }
                    } else {
                        HtmlEditorFragment.this.fetchEditorContents(mode);
                    }

                }
            });
        } else {
            this.fetchEditorContents(mode);
        }

    }

    /**
     * Expects five values from the page in order: title, content, description, attachment objects
     * and note content, copies them into editorData and passes it to the host with the recording
     * state and mode.
     */
    private void fetchEditorContents(final int mode) {
        this.jsBridge.getAllData(new JsCallback() {
            @Override
            public void onResult(String content) {
                Log.d("CommonHtmlEditor", "getContent:" + content);
            }

            @Override
            public void onResults(String... contents) {
                if(contents != null) {
                    Log.d("CommonHtmlEditor", "getContents:" + contents[0] + "          " + contents[1]);
                    HtmlEditorFragment.this.editorData.setTitle(contents[0]);
                    HtmlEditorFragment.this.editorData.setContent(contents[1]);
                    HtmlEditorFragment.this.editorData.setDescribe(contents[2]);
                    if(!StringUtils.isEmpty(contents[3])) {
                        // The page returns attachment objects without brackets; wrapping makes a
                        // JSON array, and an empty string sets the list text to null.
                        HtmlEditorFragment.this.editorData.setAttachmentListStr("[" + contents[3] + "]");
                    } else {
                        HtmlEditorFragment.this.editorData.setAttachmentListStr((String)null);
                    }

                    HtmlEditorFragment.this.editorData.setNoteContent(contents[4]);
                    if(HtmlEditorFragment.this.callback != null) {
                        HtmlEditorFragment.this.callback.onSaveRequested(HtmlEditorFragment.this.editorData, HtmlEditorFragment.this.toolbar.isRecording, mode);
                    }

                }
            }

            @Override
            public boolean wantsMultiple() {
                return true;
            }
        });
    }

    public void clearLocalStore() {
        this.localStore.clear();
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    /**
     * Fixes the container at the larger of its own and the root view's height, e.g. root 1800 and
     * container 1200 give 1800, so it does not shrink while panels change.
     */
    private void expandContainer() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.container.getLayoutParams();
        int height = this.rootView.getHeight();
        if(this.container.getHeight() < height) {
            lp.height = height;
        } else {
            lp.height = this.container.getHeight();
        }

        this.container.setLayoutParams(lp);
    }

    private void resetContainerHeight() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.container.getLayoutParams();
        // MATCH_PARENT lets the container follow the parent while the keyboard is
        // shown.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.container.setLayoutParams(lp);
    }

    /**
     * Freezes the WebView at its current pixel height with no weight so the layout keeps its size
     * while the keyboard closes.
     */
    private void fixWebViewHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.webView.getLayoutParams();
        lp.height = this.webView.getHeight();
        lp.weight = 0.0F;
        this.webView.setLayoutParams(lp);
    }

    /**
     * Height 0 with weight 1 lets the LinearLayout give the WebView all remaining space again.
     */
    private void expandWebView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.webView.getLayoutParams();
        lp.height = 0;
        lp.weight = 1.0F;
        this.webView.setLayoutParams(lp);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        if(this.callback != null) {
            this.callback.onKeyboardClosed();
        }

        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HtmlEditorFragment.this.expandContainer();
            }
        }, 300L);
    }

    @Override
    protected void onKeyboardShown() {
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int minHeight = DensityUtil.dp2px(HtmlEditorFragment.this.getContext(), 213.0F);
                int maxHeight = DensityUtil.dp2px(HtmlEditorFragment.this.getContext(), 310.0F);
                int height = HtmlEditorFragment.this.keyboardHeight;
                // The keyboard height is clamped to 213–310 dp; at density 3 that is 639–930 px,
                // so 800 stays 800, 1000 becomes 930 and 500 becomes 639.
                if(height >= minHeight) {
                    if(height > maxHeight) {
                        height = maxHeight;
                    }

                } else {
                    height = minHeight;
                }

                HtmlEditorFragment.this.toolbar.setFooterHeight(height);
            }
        }, 20L);
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HtmlEditorFragment.this.toolbar.hidePanels();
                HtmlEditorFragment.this.resetContainerHeight();
            }
        }, 50L);
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HtmlEditorFragment.this.flushPendingJs();
                HtmlEditorFragment.this.jsBridge.scrollToCursorPos();
            }
        }, 200L);
    }

    /**
     * Replays the editing manager's changed scripts on the page one per 50 ms, e.g. 3 scripts take
     * about 150 ms; publishProgress moves each run to the main thread.
     */
    private void flushPendingJs() {
        final List scripts = EditingStatusManager.getInstance(this.getContext()).getChangedScripts();
        if(scripts != null && !scripts.isEmpty()) {
            (new AsyncTask<Void, String, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    Iterator iterator = scripts.iterator();

                    while(iterator.hasNext()) {
                        String script = (String)iterator.next();
                        this.publishProgress(new String[]{script});
                        SystemClock.sleep(50L);
                    }

                    return null;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    HtmlEditorFragment.this.jsBridge.executeJs(values[0]);
                }
            }).executeOnExecutor(EXECUTOR_IO, new Void[0]);
            // The status is reset right after scheduling; the task already holds the captured
            // list, so clearing does not affect the replay.
            EditingStatusManager.getInstance(this.getContext()).setEditingStatus(null);
        }

    }

    @Override
    public void onKeyboardToggled() {
        if(this.callback != null) {
            this.callback.onBack();
        }

    }

    @Override
    public void onUndo() {
        if(this.jsBridge != null) {
            this.jsBridge.undo();
        }

    }

    @Override
    public void onRedo() {
        if(this.jsBridge != null) {
            this.jsBridge.redo();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.restoreEditorRange();
    }

    /**
     * Accepts only Uris that produce a video upload attachment, else shows an invalid-video toast;
     * a null Uri is ignored. The attachment is inserted first and its upload starts 500 ms later.
     */
    private void handleVideoUri(Uri uri) {
        if(uri != null) {
            final UploadAttachment attachment = VideoUploadHelper.createUploadAttachment(this.getContext(), uri, this.editorData.getId(), CommonCodes.FROM_HTML_EDITOR);
            if(attachment != null && attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                long videoSize = attachment.getAttachment().getAtt_video().getFileLength();
                // The size prompt appears only on a connected non-WiFi network, with the size from
                // formatFileSize; when offline there is no prompt and the upload is started at
                // once.
                if(!NetworkUtils.isWifi(this.activity) && NetworkUtils.isConnected(this.activity)) {
                    String message = "正在使用非WiFi环境，上传将消耗" + this.formatFileSize(videoSize) + "流量，是否继续";
                    CustomDialog dialog = new CustomDialog(this.activity);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(message).setPositiveButton(this.activity.getString(R.string.record_upload), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HtmlEditorFragment.this.insertAttachment(attachment.getAttachment());
                            HtmlEditorFragment.this.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CallbackRegistry.getCloudDiskHelper().startUpload(attachment);
                                }
                            }, 500L);
                        }
                    }).setNegativeButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // The 500 ms gap lets the page add the attachment before progress updates for
                    // its cid arrive.
                    this.insertAttachment(attachment.getAttachment());
                    this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CallbackRegistry.getCloudDiskHelper().startUpload(attachment);
                        }
                    }, 500L);
                }
            } else {
                ToastUtils.show(this.activity, "无效视频文件");
            }

        }
    }

    @Override
    public void onItemClick(UploadAttachment attachment) {
        if(this.editorData != null && StringUtils.equals(attachment.getId(), this.editorData.getId())) {
            this.onProgressChanged(attachment, 0, 100);
        }

    }

    @Override
    public void onRemove(UploadAttachment attachment) {
        if(this.editorData != null && StringUtils.equals(attachment.getId(), this.editorData.getId())) {
            this.onProgressChanged(attachment, 100, 100);
            Attachment source = attachment.getAttachment();
            if(source != null) {
                // Clearing the local path keeps the device path out of the JSON the page stores
                // for the attachment.
                if(source.getAttachmentType() == Attachment.TYPE_VOICE) {
                    if(source.getAtt_voice() != null) {
                        source.getAtt_voice().setLocal_Path((String)null);
                    }
                } else if(source.getAttachmentType() == Attachment.TYPE_VIDEO && source.getAtt_video() != null) {
                    source.getAtt_video().setFile_path((String)null);
                }

                String jsonData = null;

                try {
                    Gson gson = GsonProvider.getGson();
                    jsonData = gson instanceof Gson?NBSGsonInstrumentation.toJson(gson, source):gson.toJson(source);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!StringUtils.isEmpty(jsonData)) {
                    this.jsBridge.changeAnnex(attachment.getAttachment().getCid(), jsonData);
                    if(attachment.getAttachment().getAttachmentType() == Attachment.TYPE_VIDEO) {
                        this.jsBridge.updateVideoAttachment(jsonData, attachment.getAttachment().getCid());
                    }
                }
            }
        }

    }

    @Override
    public void onRetry(UploadAttachment attachment) {
        if(this.editorData != null && StringUtils.equals(attachment.getId(), this.editorData.getId())) {
            String cid = attachment.getAttachment().getCid();
            this.jsBridge.openProgress(cid, 0, 1, 0);
        }

    }

    @Override
    public void onCancel(UploadAttachment attachment) {
        if(this.editorData != null && StringUtils.equals(attachment.getId(), this.editorData.getId())) {
            String cid = attachment.getAttachment().getCid();
            this.jsBridge.openProgress(cid, 0, 1, 0);
        }

    }

    @Override
    public void onProgressChanged(UploadAttachment attachment, int progress, int max) {
        if(this.editorData != null && StringUtils.equals(attachment.getId(), this.editorData.getId())) {
            String cid = attachment.getAttachment().getCid();
            this.updateUploadProgress(cid, progress, max);
        }

    }

    /**
     * Shared by all uploads of this fragment; starting at -1 makes the first report always reach
     * the page.
     */
    int lastProgress = -1;

    /**
     * Scales to a whole percent with integer division and sends only changes; e.g. 37 of 120 gives
     * 30. max must be non-zero.
     */
    private void updateUploadProgress(String cid, int progress, int max) {
        progress = progress * 100 / max;
        if(this.lastProgress != progress) {
            this.lastProgress = progress;
            this.jsBridge.openProgress(cid, progress, 100, 1);
        }
    }

    @Override
    public void onStatusChanged(String cid, LiveStatus status) {
        String json = "";

        try {
            Gson gson = GsonProvider.getGson();
            json = gson instanceof Gson?NBSGsonInstrumentation.toJson(gson, status):gson.toJson(status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!StringUtils.isEmpty(json)) {
            this.jsBridge.updateLiveStatus(cid, json);
        }

    }

    /**
     * Builds preview items from the page's image URLs with an empty local path, so each is marked
     * as coming from the server and original size; a null list opens nothing.
     */
    public void previewImages(int index, List<String> imageUrls) {
        if(imageUrls != null) {
            ArrayList imageItems = new ArrayList();

            for(int i = 0; i < imageUrls.size(); ++i) {
                String url = imageUrls.get(i);
                String localPath = "";
                ImageItem item = new ImageItem();
                item.setImgUrl(url);
                item.setImagePath(localPath);
                if(TextUtils.isEmpty(localPath)) {
                    item.setFromServer(true);
                }

                item.setUploadOriginal(true);
                imageItems.add(item);
            }

            // A negative index opens preview at the first image; indexes beyond the list are
            // passed unchanged.
            if(index < 0) {
                index = 0;
            }

            this.applyPreviewConfig(imageItems);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedBmp", imageItems);
            bundle.putInt("position", index);
            bundle.putInt("previewMode", 1);
            CallbackRegistry.getActivityLauncher().startImagePreview(this.activity, this, bundle, REQUEST_PREVIEW_IMAGES);
            KeyboardUtils.hideKeyboard(this.getActivity().getCurrentFocus());
        }

    }

    /**
     * Enables edit, replace and option controls on each item, reusing an existing config or
     * creating one; null items are skipped.
     */
    private void applyPreviewConfig(List<ImageItem> mAllImageList) {
        if(mAllImageList != null && !mAllImageList.isEmpty()) {
            Iterator iterator = mAllImageList.iterator();

            while(iterator.hasNext()) {
                ImageItem imageItem = (ImageItem)iterator.next();
                if(imageItem != null) {
                    PreviewConfig config = imageItem.getConfig();
                    if(config == null) {
                        config = new PreviewConfig();
                    }

                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    imageItem.setConfig(config);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onImagesSelected(List<String> list, int position) {
        this.previewImages(position, list);
    }

    @Override
    public void onTextReceived(String text) {
        ToastUtils.show(this.activity, text);
    }

    @Override
    public void setLoading(boolean loading) {
        if(this.callback != null) {
            this.callback.onFocusChanged(loading);
        }

    }

    @Override
    public void setEditable(final boolean isEditable) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HtmlEditorFragment.this.toolbar.setPanelsEnabled(isEditable);
            }
        });
    }

    @Override
    public void onAttachmentClicked(final Attachment attachment) {
        if(attachment != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                        CallbackRegistry.getCloudDiskHelper().uploadVideo(attachment, HtmlEditorFragment.this.editorData.getId(), CommonCodes.FROM_HTML_EDITOR);
                    } else if(attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                        CallbackRegistry.getCloudDiskHelper().uploadVoice(attachment, HtmlEditorFragment.this.editorData.getId(), CommonCodes.FROM_HTML_EDITOR);
                    }

                    HtmlEditorFragment.this.restoreEditorRange();
                }
            });
        }

    }

    @Override
    public void onAttachmentResult(Attachment attachment, String title) {
        this.showRenameDialog(attachment, title);
    }

    @Override
    public void hideProgress() {
        if(this.isResumed()) {
            this.restoreEditorRange();
        }

    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return this.attachmentManager.getStatus(attachment.getCid());
    }

    /**
     * Shows the reused input dialog for renaming; when the title was never edited the field starts
     * empty and OK stays disabled until text is typed. An unchanged title only restores the range.
     */
    private void showRenameDialog(final Attachment attachment, String title) {
        if(attachment != null) {
            int type = attachment.getAttachmentType();
            String dialogTitle = null;
            final String oldTitle = title;
            // Type 26 reads the voice part and type 29 the video part; for any other type the
            // dialog title is null and the title is shown as given.
            if(type == 26) {
                if(attachment.getAtt_voice().getTitleEdited() == 0) {
                    title = "";
                } else {
                    title = oldTitle;
                }

                dialogTitle = this.getString(R.string.voiceattachment_update_title);
            } else if(type == 29) {
                if(attachment.getAtt_video().getTitleEdited() == 0) {
                    title = "";
                } else {
                    title = oldTitle;
                }

                dialogTitle = this.getString(R.string.videoattachment_update_title);
            }

            // The dialog is created once and reused, so buttons and input are reset here on every
            // call.
            if(this.inputDialog == null) {
                this.inputDialog = new ConfirmDialog(this.getContext());
            }

            // With auto-dismiss off the OK handler dismisses the dialog itself after sending any
            // change.
            this.inputDialog.setAutoDismiss(false);
            this.inputDialog.setTitleText(dialogTitle).setInputText(title).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String newTitle = HtmlEditorFragment.this.inputDialog.getInputText();
                    // Both voice and video titles are changed through the same page call, keyed by
                    // cid.
                    if(StringUtils.equals(newTitle, oldTitle)) {
                        HtmlEditorFragment.this.restoreEditorRange();
                    } else {
                        HtmlEditorFragment.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HtmlEditorFragment.this.jsBridge.changeVoiceTitle(attachment.getCid(), newTitle);
                                HtmlEditorFragment.this.restoreEditorRange();
                            }
                        });
                    }

                    HtmlEditorFragment.this.inputDialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HtmlEditorFragment.this.restoreEditorRange();
                }
            });
            // The OK button is disabled and grayed for unedited titles, matching the empty
            // prefilled text.
            if(type == 26) {
                if(attachment.getAtt_voice().getTitleEdited() == 0) {
                    this.inputDialog.getPositiveButton().setClickable(false);
                    this.inputDialog.getPositiveButton().setTextColor(this.getResources().getColor(R.color.normal_gray));
                }
            } else if(type == 29 && attachment.getAtt_video().getTitleEdited() == 0) {
                this.inputDialog.getPositiveButton().setClickable(false);
                this.inputDialog.getPositiveButton().setTextColor(this.getResources().getColor(R.color.normal_gray));
            }

            this.inputDialog.getInputView().addTextChangedListener(new TextWatcher() {
                // Limits the title to 16 characters, keeping the text after the edit; e.g. pasting
                // 5 characters at 10 into 13 gives 18, and the result keeps the first 13 plus the
                // last 3 with the cursor at 13.
                private static final int MAX_LENGTH = 16;
                private int start;
                private int count;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    this.start = start;
                    this.count = count;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String editable = s.toString();
                    if(s != null && (!StringUtils.isEmpty(s.toString()))) {
                        HtmlEditorFragment.this.inputDialog.getPositiveButton().setClickable(true);
                        HtmlEditorFragment.this.inputDialog.getPositiveButton().setTextColor(HtmlEditorFragment.this.getResources().getColor(R.color.normal_blue));
                        // When the edit ends at or after position 16, nothing after it is kept and
                        // the first 16 characters remain with the cursor at 16.
                        if(editable.length() > MAX_LENGTH) {
                            String selection = "";
                            if(this.start + this.count < MAX_LENGTH) {
                                selection = editable.substring(this.start + this.count);
                            }

                            String editable1 = editable.substring(0, MAX_LENGTH - selection.length());
                            HtmlEditorFragment.this.inputDialog.getInputView().setText(editable1 + selection);
                            HtmlEditorFragment.this.inputDialog.getInputView().setSelection(editable1.length());
                            Toast toast = HtmlEditorFragment.this.buildToast(HtmlEditorFragment.this.getContext(), "最多输入" + MAX_LENGTH + "个字");
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        HtmlEditorFragment.this.inputDialog.getPositiveButton().setClickable(false);
                        HtmlEditorFragment.this.inputDialog.getPositiveButton().setTextColor(HtmlEditorFragment.this.getResources().getColor(R.color.normal_gray));
                    }

                }
            });
            this.inputDialog.show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this.getActivity().getCurrentFocus());
    }

    /**
     * Builds a short toast with a white-on-background TextView whose width stays 40 dp below
     * screen width; the caller moves it to the center.
     */
    private Toast buildToast(Context context, String content) {
        Toast result = new Toast(context);
        result.setGravity(Gravity.BOTTOM, 0, 100);
        TextView toastView = new TextView(context);
        toastView.setText(content);
        toastView.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "bg_toast"));
        toastView.setTextSize(14.0F);
        toastView.setPadding(DensityUtils.dp2px(context, 12.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 12.0F), DensityUtils.dp2px(context, 10.0F));
        toastView.setTextColor(Color.WHITE);
        toastView.setMaxWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 40.0F));
        toastView.setGravity(Gravity.CENTER);
        result.setView(toastView);
        result.setDuration(Toast.LENGTH_SHORT);
        return result;
    }

    @Override
    public void onCompleted() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HtmlEditorFragment.this.jsBridge.getEditContent(new JsCallback() {
                    @Override
                    public void onResult(String html) {
                        EditorImageHelper.getInstance(HtmlEditorFragment.this.getContext()).processImagesInContent(null, html);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread and updates the page's object id for the image with this URL to the
     * event's code; null images are ignored.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onUpdateImageCode(NoteImageEvent event) {
        NoteImage noteImage = event.getImage();
        if(noteImage != null) {
            this.jsBridge.updateImageObjectId(noteImage.getImgUrl(), noteImage.getCode());
        }

    }

    public void hideBottomPanels() {
        if(this.toolbar != null) {
            this.toolbar.hidePanels();
        }

    }

    private void updateSaveState(boolean enable) {
    }

    @Override
    public void onAttachmentProgress(Attachment attachment, int progress) {
    }

    @Override
    public void onUrlResult(String url, String html) {
    }

    @Override
    public void onPageChanged(int current) {
    }

    @Override
    public void showProgress() {
    }

    /**
     * Callbacks the host implements; every call from the fragment first checks that a callback is
     * set, so a missing host simply receives nothing.
     */
    public interface EditorCallback {
        void onSaveRequested(EditorData data, boolean isRecording, int mode);

        void onUploadChanged(UploadAttachment attachment);

        void onAttachmentAdded(Attachment attachment);

        void onFocusChanged(boolean focused);

        void onBack();

        void onToolbarVisibilityChanged(boolean visible);

        void onKeyboardClosed();

        void onListStateChanged(boolean hasContent);

        void onReady();
    }
}
