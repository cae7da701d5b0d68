/*
 * Shows one note, or a teaching plan when a uuid argument is given, with its header, body,
 * attachments, praise row and paged replies, and lets the user praise, reply, edit, delete, share,
 * favour, reward and report. A note without editor data is drawn as native rows in topicListView;
 * a note with editor data, or a teaching plan, is drawn as HTML in a web view through
 * EditorJsBridge, with the reply rows in richTextListView below it. Loading runs
 * onActivityCreated, then loadNote (or loadReplyPosition first when opened from a reply message),
 * then NoteLoaderCallback, showNote and bindNote. bindNote posts startLoadReplies, and the
 * footer's load-more hook drives loadReplies and ReplyListCallback, which ends in onRepliesLoaded.
 * noteInfo, replies, listItems and the paging counters are shared by all these callbacks, as are
 * the praise, delete, reply-editor and event-bus handlers, and each change ends by rebuilding
 * listItems or notifying listAdapter.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.libdetailview.DetailScrollView;
import com.elnoren.libdetailview.DetailWebView;
import com.elnoren.libdetailview.OnScrollingListener;
import com.elnoren.libdetailview.RefreshHeaderView;
import com.elnoren.libhtmleditor.editor.EditorCallback;
import com.elnoren.libhtmleditor.editor.EditorJsBridge;
import com.elnoren.libhtmleditor.helper.EditorImageHelper;
import com.elnoren.libhtmleditor.helper.EditorUpdateManager;
import com.elnoren.libhtmleditor.helper.LiveStatusManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.PlaybackNotifier;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentAudioPlayer;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.view.ScreenCastController;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRequestTask;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.dao.ReplyDao;
import com.elnoren.mobile.group.module.HeaderFooterAdapter;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.ViewTopicReplyListFooter;
import com.elnoren.mobile.group.widget.TopicLayout;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteDataLoader;
import com.elnoren.mobile.note.NotePraiseObserver;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.event.NotePraiseChangedEvent;
import com.elnoren.mobile.note.model.NoteRecord;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.model.NoteRewardEvent;
import com.elnoren.mobile.note.model.NoteStringHolder;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.views.ShowDetailListView;
import com.elnoren.mobile.note.widget.ContentImageViewNew;
import com.elnoren.mobile.note.widget.ContentTextViewNew;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.FolderSelector;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceFavorHelper;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.UrlOpener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements
        LiveStatusManager.StatusListener, EditorCallback, AttachmentListener,
        NoteContentAndNoteReplyListAdapter.ReplyListener {

    /**
     * Page size sent with every reply-list request, and the unit used by getSkippedReplyCount when
     * it turns a reply's record position into whole skipped pages.
     */
    private static final int PAGE_SIZE = 20;
    public static final int DEFAULT_FROM = 3;

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart by these
     * values, so each must stay distinct from the others and from the literal code that method
     * also checks.
     */
    private final static int REQUEST_PICK_IMAGES = 65315;
    private final static int REQUEST_LOGIN_INFO = 65281;
    private final static int REQUEST_ALBUM = 65282;
    private final static int REQUEST_CAMERA = 65283;
    private final static int REQUEST_EDIT_NOTE = 65284;
    private static final int REQUEST_VALIDATE_FRIEND = 65446;
    private final static int REQUEST_CREATE_NOTE = 65286;

    /**
     * Loader ids within this fragment's LoaderManager. Callers destroy an id before initLoader so
     * that a new request with new arguments builds a fresh loader instead of getting back the one
     * already finished under that id.
     */
    private final static int LOADER_NOTE = 1;
    private final static int LOADER_REPLIES = 2;
    private final static int LOADER_PRAISE_NOTE = 3;
    private final static int LOADER_TEACH_PLAN = 4;
    private final static int LOADER_REPLY_PAGE = 5;
    private final static int LOADER_REPLY_DELETE = 6;
    private final static int LOADER_SHARE = 7;
    private final static int LOADER_FAVOR = 8;
    private final static int LOADER_EXTRA = 9;
    private final static int LOADER_PRAISE_REPLY = 13;
    private final static int REQUEST_REPLY_EDITOR = 65285;
    private static final int MAX_IMAGE_WIDTH = 1080;
    private final static int LOADER_REWARD_LIST = 14;
    private final static int LOADER_REPLY_POSITION = 12;
    private final static int LOADER_DELETE_NOTE = 15;    //删除笔记

    /**
     * One shared executor for every instance, used by the teaching-plan JsonTask and by the
     * background step of showNote.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    private Activity activity;
    private LoaderManager loaderManager;
    private Bundle arguments;
    /**
     * The note being shown. It stays null until the first load, a local conversion or an editor
     * result sets it, and many handlers return early or rely on it being set.
     */
    private NoteInfo noteInfo;
    private String noteId;
    /**
     * When present, loadNote asks for the shared-note URL with this id instead of the normal note
     * URL.
     */
    private String sharedNoteId;
    private Handler handler;
    private Button leftButton;
    private Button btnRight;
    private Button rightButton2;
    private TextView tvTitle;
    private TextView tvTitle2;
    private TopicListView topicListView;
    private ShowDetailListView richTextListView;
    private ViewTopicReplyListFooter replyListFooter;
    /**
     * Backing list for contentAdapter, rebuilt only by buildListItems: native header and content
     * rows, the praise marker, then the loaded replies.
     */
    private List<Parcelable> listItems;
    /**
     * Top-level replies loaded so far, in display order; sub replies live in each reply's
     * second_data list, not here.
     */
    private List<TopicReply> replies;
    private NoteContentAndNoteReplyListAdapter contentAdapter;
    private View viewLoading;
    private View viewReload;
    private TextView id_tv_to_edit;
    private TopicLayout topicLayout;
    private RelativeLayout rl_load_all;
    /**
     * Expected number of top-level replies. It is set from the server's allCount on the first
     * batch, replaced by the real size on the last page, and moved by one when the user adds or
     * deletes a top-level reply; it is compared with replies.size() plus skipped replies to decide
     * whether more pages remain.
     */
    private int replyCount;
    private InputMethodManager inputMethodManager;
    private TextView tvImageCount;
    private ReplyDao draftDao;
    private String notebookCid;
    private String notebookName;
    private TextView id_tv_praise_count;
    /**
     * Record position of the target reply, returned by the reply-position request; 0 means there
     * is no target, so no pages are skipped.
     */
    private int replyRecord;
    /**
     * Id of the reply to scroll to when opened from a reply message; read from the host activity's
     * intent, and 0 when absent.
     */
    private int targetReplyId;
    /**
     * All-count value from the reply-position request.
     */
    private int replyAllCount;
    private ImageView toTopView;
    private String createrId;
    private String createrPuId;
    private LiveStatusPoller liveManager;
    private Button id_btn_smilies;
    private HeaderFooterAdapter listAdapter;
    /**
     * The reply being answered; null means the next reply from the editor is top-level. It is
     * cleared after every editor result.
     */
    private TopicReply parentReply;
    private String replyDraft;
    private boolean praising;
    private int fromType;
    private int fromMode;
    private boolean praisedChanged;
    private boolean replyEditing;
    /**
     * Holds the note cid and the reply sort direction: orders 0 sorts replies oldest first, 1
     * newest first, and the same value is sent with every reply-list request.
     */
    private NoteReplyOrder replyOrder;
    private LayoutInflater layoutInflater;
    private File cameraFile;
    /**
     * Pixel width sent to the server for body images: screen width minus 24dp.
     */
    private int imageWidth;
    /**
     * Pixel width for reply images: screen width minus 70dp; it is also handed to the reply
     * editor.
     */
    private int replyImageWidth;
    private boolean noteUpdated;
    private boolean replyUpdated;
    private TopicReply editingReply;
    private View rootView;
    private boolean editMode;
    /**
     * One-shot flag from the arguments; the first reply-list result jumps to the replies and then
     * clears it.
     */
    private boolean scrollToReply;
    private NoteDao noteManager;
    private NoteBookDao notebookManager;
    private View bottomBar;
    private TextView etReplyText;
    private Button btnPraise;
    private Button btnShare;
    private ImageView btnSelectImage;
    protected com.elnoren.mobile.chat.manager.LiveStatusManager chatManager;
    private int msgId;
    private ScreenCastController screenCastController;
    private EditorJsBridge htmlEditorController;
    private LiveStatusManager htmlEditorHelper;
    private String courseId;
    private String classId;
    private String editorName;
    private String uuid;
    private TeachPlanData teachPlanData;
    private int[] toolIds;
    private FlowerManager flowerManager;
    public DetailScrollView scrollView;
    public DetailWebView webView;
    /**
     * Selected reply images; takePhoto and selectImages compare its size with the limits of 9 for
     * a top-level reply and 3 for a sub reply.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private boolean scrolledToTarget = false;
    private ClickListener clickListener = new ClickListener();
    /**
     * A pull-to-refresh is running. A successful note load ends the refresh header directly, while
     * failures end it only once both noteLoadFailed and replyLoadFailed are set.
     */
    private boolean refreshing = false;
    private boolean noteLoadFailed = false;
    private boolean replyLoadFailed = false;
    /**
     * Set by refresh so the next reply page replaces the old replies instead of merging into them.
     */
    private boolean resetList = false;
    private LiveListener liveListener = new LiveListener();
    /**
     * True only when a local copy of the note exists and its edit status is not 2; editAt opens
     * the editor only when this is set.
     */
    private boolean canEditLocally = false;
    private Intent resultIntent = new Intent();
    private boolean isPersonGroupDynamic = false;
    private boolean showSign = true;
    private boolean showTitleLeft = true;
    private int readCount = 0;
    /**
     * Number of non-reply rows at the head of listItems, written each time buildListItems runs.
     */
    private int headerItemCount = 0;
    /**
     * Whether the shown note came from local storage; showNote stores its argument here.
     */
    private boolean isLocal = false;
    /**
     * Paging state: currentPage is the last page received, pageCount the server's page total and
     * nextPage the page the next request asks for; refresh, toggleReplyOrder and loadAllReplies
     * reset all three.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    private int nextPage = 1;
    private boolean fromReplyMessage = false;
    /**
     * Set by showNote when it takes the web-view branch. It decides which list view gets the
     * adapter, which list view scroll and footer checks use, and how the read count is refreshed.
     */
    private boolean isRichText = false;
    /**
     * The editor preview page has finished loading once; after that, showNote fills content into
     * the existing page instead of loading it again.
     */
    private boolean webPageFinished = false;
    private String attachmentCid = null;     //正在播放的音频附件
    private long lastScrollTime = 0L;        //上一次滚动时间

    /**
     * Forwards every audio player change to updateAudioState, so the HTML page marks which
     * attachment is playing.
     */
    private PlaybackNotifier.Listener attachmentListener = new PlaybackNotifier.Listener() {
        @Override
        public void onChanged() {
            updateAudioState();
        }
    };

    /**
     * Registered in onAttach and removed in onDetach; it reacts only to changes from the topic
     * list, because this fragment's own praise requests notify with a different source.
     */
    NotePraiseObserver noteObserver = new NotePraiseObserver() {
        @Override
        public void onPraiseChanged(NoteInfo info, NotifyFrom from) {
            // Praise changes to this note from the topic list are mirrored here by toggling the
            // local state.
            // The current user is added at the head of praise_users, or their entry is removed by
            // matching uid text.
            if (from == NotifyFrom.TOPICLIST && noteInfo != null && info != null
                    && StringUtils.isEqual(info.getCid(), noteInfo.getCid())) {
                // The local state is flipped, not copied from info, which is used only to match
                // the cid. Example: isPraise 0 with count 4 becomes isPraise 1 with count 5.
                if (noteInfo.getIsPraise() == 0) {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    // The account uid is parsed as an int here, so a uid that is not numeric text
                    // throws NumberFormatException.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getCurrentAccount().getName());
                    if (noteInfo != null) {
                        List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                        if (praiseUsers == null) {
                            praiseUsers = new ArrayList<>();
                            noteInfo.setPraise_users(praiseUsers);
                        }
                        praiseUsers.add(0, user);
                    }
                } else {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                    if (noteInfo != null) {
                        List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                        if (praiseUsers != null) {
                            for (int i = 0; i < praiseUsers.size(); i++) {
                                // The int uid is turned into text so it can be compared with the
                                // account's string uid; only the first match is removed.
                                if (("" + praiseUsers.get(i).getUid())
                                        .equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
                                    praiseUsers.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Before bindNote runs there is no adapter, but noteInfo has already been changed,
                // so the next bind shows the new state.
                if (contentAdapter == null) {
                    return;
                }
                contentAdapter.setNoteInfo(noteInfo);
                contentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPraisingChanged(boolean isPraising, NotifyFrom from) {
            // praiseNote refuses to start while this flag is set, so a request in flight from the
            // topic list blocks a second request from here.
            if (from == NotifyFrom.TOPICLIST) {
                praising = isPraising;
            }
        }
    };

    /**
     * Arguments are read only later, in onAttach and onCreateView; keys include noteId or uuid,
     * the notebook fields, the creator ids, the from values and flags such as edit and
     * isScrollToReply.
     */
    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        htmlEditorHelper = new LiveStatusManager(activity);
        htmlEditorHelper.setListener(this);
        chatManager = com.elnoren.mobile.chat.manager.LiveStatusManager.getInstance(activity);
        noteManager = NoteDao.getInstance(activity);
        notebookManager = NoteBookDao.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        layoutInflater = LayoutInflater.from(activity);
        // Paired with unregisterObserver in onDetach; without that call the singleton notifier
        // would keep calling into a detached fragment.
        NotePraiseStateNotifier.getInstance().registerObserver(noteObserver);
        // Reply drafts are stored per account, keyed by the current account's uid.
        draftDao = ReplyDao.getInstance(this.activity, AccountManager.getInstance().getCurrentAccount().getUid());
        liveManager = new LiveStatusPoller(this.activity, liveListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The draft is reloaded on every resume, so the reply hint and image count show what the
        // reply editor last saved; the reward list is refreshed too, but only once noteInfo
        // exists.
        chatManager.resume();
        loadReplyDraft();
        if (AppConfig.rewardEnabled) {
            loadRewardList();
        }
        liveManager.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        chatManager.pause();
        liveManager.pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null and backs out of the screen when there is no container, the account is
        // incomplete, the arguments are missing, or neither noteId nor uuid is given.
        if (container == null) {
            return null;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            activity.onBackPressed();
            return null;
        }
        if (arguments == null) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        noteId = arguments.getString("noteId");
        sharedNoteId = arguments.getString("s_noteId");
        notebookCid = arguments.getString("notebookCid");
        notebookName = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        createrPuId = arguments.getString("createrPuId");
        // Two different keys feed two fields: CommonCodes.EXTRA_FROM sets fromType, and the plain
        // "from" key sets fromMode.
        fromType = arguments.getInt(CommonCodes.EXTRA_FROM, 0);
        fromMode = arguments.getInt("from", 0);
        editMode = arguments.getBoolean("edit", false);
        scrollToReply = arguments.getBoolean("isScrollToReply", false);
        isPersonGroupDynamic = arguments.getBoolean("isPersonGroupDynamic", false);
        showSign = arguments.getBoolean("isShowSign", true);
        showTitleLeft = arguments.getBoolean("isShowTitleLeft", true);
        courseId = arguments.getString("courseId");
        classId = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        uuid = arguments.getString("uuid");
        toolIds = arguments.getIntArray("list_tools");

        // A note id or a teaching-plan uuid is required; a non-blank uuid switches the whole
        // fragment into teaching-plan mode.
        if (StringUtils.isEmpty(noteId) && StringUtils.isBlank(uuid)) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        if (StringUtils.isBlank(uuid)) {
            Note note = noteManager.getNote(noteId);
            // A local copy with any edit status other than 2 can be edited here.
            if (note != null && note.getEditStatus() != 2) {
                canEditLocally = true;
            }
            // When the arguments lack a notebook name or cid, they are filled from the local
            // notebook store; a blank cid then falls back to the root folder label.
            if (note != null && (StringUtils.isBlank(notebookName) || StringUtils.isBlank(notebookCid))) {
                NoteBook notebook = notebookManager.getNoteBook(note.getNotebookCid());
                if (notebook != null) {
                    notebookName = notebook.getName();
                    notebookCid = notebook.getCid();
                }
                if (StringUtils.isBlank(notebookCid)) {
                    notebookName = "根目录";
                }
            }
        }

        // Replies start in orders 0, oldest first, for this note's cid.
        replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(0);

        listItems = new ArrayList<>();
        replies = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_note_body_new, container, false);
        initView(view);
        // Screen-cast controls apply only to notes: a local copy with edit status 3 hides them;
        // otherwise the listener is wired and slide index 1 is sent for this note, and onDestroy
        // later sends index 0.
        if (StringUtils.isBlank(uuid)) {
            Note note = noteManager.getNote(noteId);
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                initScreenCast();
                ScreenCastController2.getInstance().sendSlideByIndex(getContext(), noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void initView(View view) {
        // Caches views and hides most of them, such as the scroll view, topic list, bottom bar,
        // loading view and reload view, until showNote and bindNote decide what to show.
        rootView = view;
        scrollView = (DetailScrollView) view.findViewById(R.id.detail_sv);
        scrollView.setVisibility(View.GONE);
        webView = (DetailWebView) view.findViewById(R.id.detail_webview);
        initWebSettings();

        toTopView = (ImageView) view.findViewById(R.id.to_top);
        // The to-top button and a tap on the toolbar both run scrollToTop, which acts on whichever
        // of the two containers is visible.
        toTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        view.findViewById(R.id.viewToolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        topicLayout = (TopicLayout) view.findViewById(R.id.myLayout);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
        tvTitle2.setCompoundDrawablePadding(12);
        tvTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.note_detail_title_icon), null, null, null);
        if (StringUtils.isBlank(uuid)) {
            tvTitle2.setText(activity.getString(R.string.tab_note));
        } else {
            tvTitle2.setText(editorName);
        }
        tvTitle.setText(activity.getString(R.string.tab_note));
        tvTitle.setVisibility(View.GONE);

        btnRight = (Button) view.findViewById(R.id.btnRight);
        // btnRight starts as the reply-order toggle, hidden and disabled; bindNote shows it for
        // remote notes, a posted task enables it, and updateFavorButton later turns it into the
        // favourite button with a new click listener.
        btnRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_shared), null, null, null);
        rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        rightButton2.setVisibility(View.GONE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReplyOrder();
            }
        });
        btnRight.setEnabled(false);
        btnRight.setClickable(false);
        btnRight.setVisibility(View.GONE);

        bottomBar = view.findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        etReplyText = (TextView) view.findViewById(R.id.etReplyText);
        etReplyText.setHint(getString(R.string.reply_note_hint));

        id_tv_praise_count = (TextView) view.findViewById(R.id.tv_praise_count);
        btnShare = (Button) view.findViewById(R.id.btnShare);
        btnPraise = (Button) view.findViewById(R.id.btnPraise);
        btnShare.setVisibility(View.VISIBLE);
        etReplyText.setOnClickListener(clickListener);
        btnPraise.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);

        topicListView = (TopicListView) view.findViewById(R.id.lvTopic);
        topicListView.setVisibility(View.GONE);
        richTextListView = (ShowDetailListView) view.findViewById(R.id.lvRichText);
        replyListFooter = new ViewTopicReplyListFooter(activity);
        // loadReplies is reached only through this load-more callback, so every reply page request
        // goes through the footer.
        replyListFooter.setTopicReplyListFooterListener(new ViewTopicReplyListFooter.ReplyListFooterListener() {
            @Override
            public void onLoadMore() {
                loadReplies();
            }
        });

        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the to-top button shows from the 50th visible row onward,
                // and the footer starts loading when the last row is visible, the footer is idle
                // and it reports more pages.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (topicListView.getFirstVisiblePosition() >= 50) {
                        toTopView.setVisibility(View.VISIBLE);
                    } else {
                        toTopView.setVisibility(View.GONE);
                    }
                    // Read-only views never page replies; the footer is not even added to the
                    // lists in that mode.
                    if (fromType != CommonCodes.FROM_READ_ONLY
                            && view.getLastVisiblePosition() == view.getCount() - 1
                            && replyListFooter.getState() == ViewTopicReplyListFooter.STATE_IDLE && replyListFooter.isHasMore()) {
                        replyListFooter.startLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        topicListView.hideRefreshHeader();
        topicListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        scrollView.setOnRefreshListener(new RefreshHeaderView.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        scrollView.setOnScrollingListener(new OnScrollingListener() {
            @Override
            public void onScrollStart(View v) {
                // Start time of the latest scroll; editNote and onAttachmentProgress ignore events
                // within 500 ms of it, so a tap that ends a scroll does not open an editor or a
                // menu.
                lastScrollTime = System.currentTimeMillis();
            }

            @Override
            public void onScrollEnd() {
                // On scroll end, the to-top button follows topicListView's first visible row,
                // while the load-more check follows richTextListView's last visible row.
                if (topicListView.getFirstVisiblePosition() >= 50) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.GONE);
                }
                if (fromType != CommonCodes.FROM_READ_ONLY
                        && richTextListView.getLastVisiblePosition() == richTextListView.getCount() - 1
                        && replyListFooter.getState() == ViewTopicReplyListFooter.STATE_IDLE && replyListFooter.isHasMore()) {
                    replyListFooter.startLoading();
                }
            }
        });

        if (fromType != CommonCodes.FROM_READ_ONLY) {
            // The same footer view is given to both list views, and only outside read-only mode.
            topicListView.addFooterView(replyListFooter);
            richTextListView.addFooterView(replyListFooter);
        }

        viewLoading = view.findViewById(R.id.viewLoading);
        viewLoading.setVisibility(View.GONE);
        viewReload = view.findViewById(R.id.viewReload);
        viewReload.setVisibility(View.GONE);
        viewReload.setOnClickListener(clickListener);

        id_tv_to_edit = (TextView) view.findViewById(R.id.tv_to_edit);
        tvImageCount = (TextView) view.findViewById(R.id.tvImageCount);
        //从消息进入回复详情
        if (fromMode == CommonCodes.FROM_REPLY_MESSAGE) {
            fromReplyMessage = true;
            // These ids come from the host activity's intent, not from the fragment arguments, and
            // default to 0.
            targetReplyId = activity.getIntent().getIntExtra("replyId", 0);
            msgId = activity.getIntent().getIntExtra("msgId", 0);
            replyOrder.setOrders(0);
        }
        btnSelectImage = (ImageView) view.findViewById(R.id.btnSelectImage);
        btnSelectImage.setOnClickListener(clickListener);
        rl_load_all = (RelativeLayout) view.findViewById(R.id.rlLoadAll);
        rl_load_all.setOnClickListener(clickListener);

        id_btn_smilies = (Button) bottomBar.findViewById(R.id.btn_smilies);
        id_btn_smilies.setVisibility(View.GONE);
        id_btn_smilies.setOnClickListener(new ClickListener());

        screenCastController = (ScreenCastController) view.findViewById(R.id.screen_control);
    }

    private void initScreenCast() {
        // The down, up and center actions send 0, 1 and -1 for this note. A failure while wiring
        // is only printed, leaving the controller without a listener.
        try {
            final ScreenCastController2 controller2 = ScreenCastController2.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void down() {
                    controller2.sendResType3(getContext(), noteId, 0);
                }

                @Override
                public void up() {
                    controller2.sendResType3(getContext(), noteId, 1);
                }

                @Override
                public void center() {
                    controller2.sendResType3(getContext(), noteId, -1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refresh() {
        // Clears the replies and resets paging to page 1, then reloads the note; replies come back
        // through bindNote's posted startLoadReplies, and resetList makes that first page replace
        // anything left over.
        refreshing = true;
        resetList = true;
        currentPage = 1;
        nextPage = 1;
        replies.clear();
        loadNote();
    }

    /**
     * 滚动到文章顶部
     */
    private void scrollToTop() {
        // A far-down list first jumps to row 10, so the smooth scroll to 0 stays short. Example:
        // first visible row 40 jumps to 10, and 20 ms later smooth-scrolls to 0. Row 0 returns at
        // once.
        if (topicListView != null && topicListView.getVisibility() == View.VISIBLE) {
            int first = topicListView.getFirstVisiblePosition();
            int last = topicListView.getLastVisiblePosition();
            if (first == 0) {
                return;
            }
            if (first > 10 && last > 10) {
                topicListView.setSelection(10);
            }
            topicListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topicListView.smoothScrollToPosition(0);
                }
            }, 20L);
            toTopView.setVisibility(View.GONE);
        }
        // The rich-text container scrolls itself to the top after the same 20 ms delay.
        if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollToTop();
                }
            }, 20L);
            toTopView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        EventBus.getDefault().register(this);
        if (fromMode == CommonCodes.FROM_REPLY_MESSAGE) {
            loadReplyPosition();
        } else {
            loadNote();
        }
        initTitle();
        // Upload and audio listeners added here are removed in onDestroy.
        VideoUploadManager2.getInstance(getContext()).addListener(this);
        VoiceUploadManager.getInstance(getContext()).addListener(this);
        AttachmentAudioPlayer.getInstance().addListener(attachmentListener);
        attachmentListener.onChanged();
    }

    //同步网页中音频附件的播放状态
    private void updateAudioState() {
        // Runs only while resumed and only when the player has a current attachment. Play state 1
        // marks that cid as playing and first stops a different cid marked earlier; any other
        // state marks it stopped and forgets it.
        if (!isResumed()) {
            return;
        }
        Attachment current = AttachmentAudioPlayer.getInstance().getCurrentAttachment();
        if (current == null) {
            return;
        }
        String cid = current.getCid();
        if (AttachmentAudioPlayer.getInstance().getPlayState() == 1) {
            if (!StringUtils.isBlank(attachmentCid) && !StringUtils.isEqual(attachmentCid, cid)) {
                if (htmlEditorController != null) {
                    htmlEditorController.setAudioStopped(attachmentCid);
                }
            }
            if (htmlEditorController != null) {
                htmlEditorController.setAudioPlaying(cid);
            }
            attachmentCid = cid;
        } else {
            if (htmlEditorController != null) {
                htmlEditorController.setAudioStopped(cid);
            }
            attachmentCid = null;
        }
    }

    private void initWebSettings() {
        // JavaScript is needed for EditorJsBridge to drive the preview page; from Lollipop on,
        // mixed content is allowed so http resources load inside an https page.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    //非本人的私有或受限笔记，转发前先提示
    private void share() {
        if (noteInfo == null) {
            return;
        }
        // Only notes by other users with opened state 0 or 2 ask for confirmation first; the
        // creator and notes in other states forward at once.
        if (!StringUtils.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())
                && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            showForwardConfirmDialog();
        } else {
            forwardNote();
        }
    }

    //笔记转发
    private void forwardNote() {
        if (noteInfo == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        // The source type 2 and the note are handed to ForwardHelper2, which runs the forwarding.
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper2.forward(activity, sourceData);
    }

    /*
     * 如果转发他人笔记,显示提示信息
     */
    private void showForwardConfirmDialog() {
        if (noteInfo == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // Opened state 0 and 2 each get their own message; any other state leaves the dialog's
        // default text.
        if (noteInfo.getOpenedState() == 0) {
            dialog.setMessageText(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.setMessageText(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote();
            }
        });
        dialog.show();
    }

    //显示本地保存的笔记
    private void showLocalNote(Note note) {
        viewReload.setVisibility(View.GONE);
        //草稿附件
        mergeTempAttachment(note.getAttachment(), note);
        // A local note belongs to the signed-in user, so the creator name, ids, school and picture
        // come from the current account.
        NoteInfo info = NoteInfo.convertFromNote(note);
        info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        info.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
        info.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());

        NoteBook book = notebookManager.getNoteBook(note.getNotebookCid());
        // A note with no local notebook is shown with opened state 0 and the root folder name.
        if (book == null) {
            info.setOpenedState(0);
            info.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            info.setOpenedState(book.getOpenedState());
            info.setNotebookName(book.getName());
        }
        info.setSchoolname(AccountManager.getInstance().getCurrentAccount().getSchoolname());
        info.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());

        // Permission values fixed for local display: note deletion 0; reply delete, add and
        // top-set 1; reply update 0. The adapter receives them through the user auth object.
        UserAuth auth = new UserAuth();
        OperationAuth auth2 = new OperationAuth();
        auth2.setDelete(0);
        auth.setOperationAuth(auth2);

        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);
        auth.setReplyAuth(replyAuth);
        info.setUserAuth(auth);
        // A local note shows at least one reader; a count taken from an earlier server load is
        // kept.
        if (readCount == 0) {
            readCount = 1;
        }
        info.setReadPersonCount(readCount);
        noteInfo = info;
        noteInfo.setEditorData(noteInfo.getEditorData());
        // Shown as a local note, which hides the bottom bar and sort button and skips reply
        // loading; the footer is hidden since there are no replies to page.
        showNote(true);
        replyListFooter.setVisibility(View.GONE);
    }

    private Attachment getTempAttachment(Note note) {
        // Parses the saved temporary attachment. For a voice file that exists and is not empty, it
        // fills in the byte length and the duration in seconds from that file.
        if (StringUtils.isBlank(note.getTempAttachment_str())) {
            return null;
        }
        Attachment attachment = note.getTempAttachment();
        if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
            String path = attachment.getAtt_voice().getLocal_Path();
            if (!StringUtils.isBlank(path)) {
                File file = new File(path);
                if (file.exists() && file.length() > 0L) {
                    attachment.getAtt_voice().setFileLength(file.length());
                    attachment.getAtt_voice().setVoiceLength(getVoiceLength(file));
                }
            }
        }
        return attachment;
    }

    private long getVoiceLength(File file) {
        // Prepares a MediaPlayer just to read the duration and releases it in all cases.
        // Milliseconds are cut to whole seconds, so 83450 ms gives 83; any failure gives 0.
        MediaPlayer player = new MediaPlayer();
        int length;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            length = player.getDuration() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            length = 0;
        } finally {
            player.release();
        }
        return length;
    }

    //暂存本地草稿附件
    private void mergeTempAttachment(ArrayList<Attachment> attachments, Note note) {
        // The temporary attachment is appended, cleared from the note and saved once, so the next
        // load finds nothing left to merge. A null list is replaced by a new one holding just this
        // item.
        Attachment attachment = getTempAttachment(note);
        if (attachment != null) {
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            attachments.add(attachment);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachments);
            noteManager.saveNoteDefault(note);
        }
    }

    /**
     * 加载笔记正文
     */
    private void loadNote() {
        // Order: teaching plan first; then a local copy with edit status 3 or 1 is shown without
        // network; an incomplete account opens the editor; otherwise the server is asked.
        if (!StringUtils.isBlank(uuid)) {
            loadTeachPlan();
            return;
        }
        Note savedNote = noteManager.getNote(noteId);
        if (savedNote != null && (savedNote.getEditStatus() == 3 || savedNote.getEditStatus() == 1)) {
            showLocalNote(savedNote);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            openNoteEditor(-1, savedNote);
            return;
        }

        loaderManager.destroyLoader(LOADER_NOTE);
        // Example: a 1080 px screen at density 3 loses 72 px for 24dp and asks for 1008 px images.
        imageWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 24F);
        String url = StringUtils.isEmpty(sharedNoteId) ? ApiUrls.getNoteUrl(getActivity(), noteId, imageWidth)
                : ApiUrls.getSharedNoteUrl(getActivity(), sharedNoteId, imageWidth);

        Bundle args = new Bundle();
        args.putString("url", url);
        viewReload.setVisibility(View.GONE);
        // During a pull refresh the header shows progress, so the full-screen loading view stays
        // hidden.
        if (!refreshing) {
            viewLoading.setVisibility(View.VISIBLE);
        }
        // cacheFirst is true when a local copy exists, and NoteDataLoader receives it as its last
        // argument.
        loaderManager.initLoader(LOADER_NOTE, args, new NoteLoaderCallback(savedNote != null));
    }

    //加载教案
    private void loadTeachPlan() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        imageWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 24F);
        String url = ApiUrls.getTeachPlanUrl(courseId, uuid);
        viewReload.setVisibility(View.GONE);
        if (!refreshing) {
            viewLoading.setVisibility(View.VISIBLE);
        }

        // The plan JSON is parsed into TeachPlanData; result 1 stores it and shows it as rich
        // text, and any other result shows the reload view and the server message or a default
        // text.
        new JsonTask<>(activity, url, TeachPlanData.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                viewLoading.setVisibility(View.GONE);
                // Both refresh headers are finished whatever the outcome; a null result just
                // stops, with no message.
                topicListView.onRefreshComplete();
                scrollView.finishRefresh();
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    teachPlanData = (TeachPlanData) data.getData();
                    showNote(false);
                } else {
                    viewReload.setVisibility(View.VISIBLE);
                    String meg = data.getErrorMsg();
                    if (StringUtils.isEmpty(meg)) {
                        meg = "教案加载失败了";
                    }
                    ToastUtils2.showText(activity, meg);
                    if (refreshing) {
                        refreshing = false;
                    }
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object result) {
            }
        }).executeOnExecutor(executor, new String[0]);
    }

    private void loadReplies() {
        // Read-only views never load replies. The callback keeps the requested page, and the URL
        // carries the page, PAGE_SIZE, the sort order and the reply image width.
        if (fromType == CommonCodes.FROM_READ_ONLY) {
            return;
        }
        loaderManager.destroyLoader(LOADER_REPLIES);
        replyImageWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 70F);
        String url = ApiUrls.getNoteReplyListUrl(getActivity(), noteId, nextPage, PAGE_SIZE,
                replyOrder.getOrders(), replyImageWidth);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_REPLIES, args, new ReplyListCallback(nextPage));
    }

    //点赞或取消点赞
    private void praiseNote() {
        // Ignored while a praise request is in flight, whether it started here or on the topic
        // list.
        if (praising) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        // The URL is picked before the toggle below, so it matches the old state. The change is
        // applied at once, and a failed request does not undo it.
        String url = noteInfo.getIsPraise() == 0 ? ApiUrls.getPraiseNoteUrl(getActivity(), noteId)
                : ApiUrls.getUnpraiseNoteUrl(getActivity(), noteId);
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
            PraiseUser user = new PraiseUser();
            user.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
            user.setUname(AccountManager.getInstance().getCurrentAccount().getName());
            List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
            if (praiseUsers == null) {
                praiseUsers = new ArrayList<>();
                noteInfo.setPraise_users(praiseUsers);
            }
            praiseUsers.add(0, user);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
            List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
            if (praiseUsers != null) {
                for (int i = 0; i < praiseUsers.size(); i++) {
                    if (("" + praiseUsers.get(i).getUid())
                            .equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
                        praiseUsers.remove(i);
                        break;
                    }
                }
            }
        }
        updatePraiseCount(noteInfo.getPraise_count());
        // With no praisers and no replies left, the praise panel is hidden.
        if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
            if (replies == null || replies.isEmpty()) {
                contentAdapter.setPraisePanelVisible(View.GONE);
            }
        }
        if (noteInfo.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.group_praised), null, null, null);
        }
        // A non-null listAdapter means bindNote ran, so contentAdapter exists; other screens learn
        // of the change through NotePraiseChangedEvent.
        if (listAdapter != null) {
            contentAdapter.setNoteInfo(noteInfo);
            EventBus.getDefault().post(new NotePraiseChangedEvent(noteInfo));
        }
        GroupRequestTask task = new GroupRequestTask(getActivity());
        task.setCallback(new PraiseTaskCallback());
        task.executeUrls(new String[]{url});
    }

    private void replyTo(TopicReply reply) {
        // Answering a reply leaves reply-edit mode and drops any draft text, then opens the editor
        // with parentReply set, so the result is attached as a sub reply.
        parentReply = reply;
        etReplyText.setHint("回复 " + reply.getCreater_name());
        if (replyEditing) {    //退出编辑
            setReplyEditing(false);
            replyDraft = null;
            editingReply = null;
        }
        replyDraft = null;
        showReplyEditor();
    }

    private void setReplyEditing(boolean replyEditing) {
        this.replyEditing = replyEditing;
    }

    @Override
    public void onStatusChanged(String uuid, LiveStatus status) {
        if (htmlEditorController != null) {
            String json = "";
            try {
                Gson gson = GsonProvider.getGson();
                json = !(gson instanceof Gson) ? gson.toJson(status) : NBSGsonInstrumentation.toJson(gson, status);
            } catch (Exception e) {
            }
            if (!StringUtils.isBlank(json)) {
                htmlEditorController.updateLiveStatus(uuid, json);
            }
        }
    }

    @Override
    public void onItemClick(UploadAttachment task) {
        // Upload tasks belong to this note only when the task id equals the editor data id; a tap
        // resets the shown progress to 0 of 100.
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.isEqual(task.getId(), noteInfo.getEditorData().getId())) {
            onProgressChanged(task, 0, 100);
        }
    }

    @Override
    public void onRemove(UploadAttachment task) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.isEqual(task.getId(), noteInfo.getEditorData().getId())) {
            onProgressChanged(task, 100, 100);
            Attachment attachment = task.getAttachment();
            if (attachment != null) {
                String json = null;
                if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                    if (attachment.getAtt_voice() != null) {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO && attachment.getAtt_video() != null) {
                    attachment.getAtt_video().setFile_path(null);
                }
                try {
                    Gson gson = GsonProvider.getGson();
                    json = !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isBlank(json)) {
                    htmlEditorController.updateAttachment(json, task.getAttachment().getCid());
                    if (task.getAttachment().getAttachmentType() == Attachment.TYPE_VIDEO) {
                        htmlEditorController.updateVideoAttachment(json, task.getAttachment().getCid());
                    }
                }
            }
        }
    }

    @Override
    public void onRetry(UploadAttachment task) {
        // Retry and cancel both set the attachment's progress on the page back to 0 of 1, with 0
        // as the last argument, while normal progress passes 1 there.
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.isEqual(task.getId(), noteInfo.getEditorData().getId())) {
            String cid = task.getAttachment().getCid();
            htmlEditorController.updateUploadProgress(cid, 0, 1, 0);
        }
    }

    @Override
    public void onCancel(UploadAttachment task) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.isEqual(task.getId(), noteInfo.getEditorData().getId())) {
            String cid = task.getAttachment().getCid();
            htmlEditorController.updateUploadProgress(cid, 0, 1, 0);
        }
    }

    @Override
    public void onProgressChanged(UploadAttachment task, int progress, int size) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.isEqual(task.getId(), noteInfo.getEditorData().getId())) {
            updateUploadProgress(task.getAttachment().getCid(), progress, size);
        }
    }

    private void updateUploadProgress(String cid, int progress, int size) {
        htmlEditorController.updateUploadProgress(cid, progress, size, 1);
    }

    /**
     * 跳转到修改笔记的页面
     */
    private void editNote(int pos) {
        // A teaching plan opens CreateNoteActivity with fixed flags and a Note built from the
        // plan, where uuid serves as both cid and editor data id; the result comes back under
        // REQUEST_CREATE_NOTE.
        if (teachPlanData != null) {
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("isPersonGroupDynamic", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("classId", classId);
            intent.putExtra("editorName", editorName);
            if (toolIds != null) {
                intent.putExtra("list_tools", toolIds);
            }
            TeachPlan plan = teachPlanData.getPlan();
            if (!StringUtils.isBlank(uuid) && plan != null) {
                Note note = new Note();
                note.setTitle(plan.getTitle());
                note.setCid(uuid);
                EditorData editorData = new EditorData();
                editorData.setId(uuid);
                editorData.setContent(plan.getContent());
                editorData.setTitle(plan.getTitle());
                note.setEditorData(editorData);
                note.setIsRtf(1);
                intent.putExtra("note", note);
            }
            startActivityForResult(intent, REQUEST_CREATE_NOTE);
            return;
        }
        NoteBook book = null;
        if (noteInfo != null && !StringUtils.isBlank(noteInfo.getNotebookCid())) {
            book = notebookManager.getNoteBook(noteInfo.getNotebookCid());
        }
        // A notebook marked operable 0 blocks editing of its notes.
        if (book != null && book.getOperable() == 0) {
            return;
        }
        if (isRichText) {
            // Rich text uses the new editor, but not within 500 ms after a scroll starts, so a tap
            // that ends a fling does not open it.
            if (System.currentTimeMillis() - lastScrollTime < 500L) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("note", noteInfo);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
            if (fromType == CommonCodes.FROM_NOTEBOOK) {
                intent.putExtra(CommonCodes.EXTRA_FROM, fromType);
            }
            startActivityForResult(intent, REQUEST_EDIT_NOTE);
        } else {
            openNoteEditor(pos, noteInfo);
        }
    }

    private void openNoteEditor(int pos, Note note) {
        // Only a note that exists and whose edit status is not 2 opens; pos becomes the editor's
        // start position, and -1 is passed when no position applies.
        if (note != null && note.getEditStatus() != 2) {
            NoteBook book = null;
            if (noteInfo != null && !StringUtils.isBlank(noteInfo.getNotebookCid())) {
                book = notebookManager.getNoteBook(noteInfo.getNotebookCid());
            }
            if (book != null && book.getOperable() == 0) {
                return;
            }
            Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
            intent.putExtra("editMode", true);
            intent.putExtra("editPos", pos);
            intent.putExtra("note", note);
            intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
            if (fromType == CommonCodes.FROM_NOTEBOOK) {
                intent.putExtra(CommonCodes.EXTRA_FROM, fromType);
            }
            startActivityForResult(intent, REQUEST_EDIT_NOTE);
        }
    }

    private void deleteNote() {
        // Teaching plans are never deleted from here.
        if (teachPlanData != null) {
            return;
        }
        // The local copy is deleted before the server is asked. A local-only note or no network
        // ends right here: the deletion event is posted and the screen closes.
        Note note = noteManager.getNote(noteId);
        if (note != null) {
            noteManager.deleteNote(note);
        }
        if (isLocal) {
            EventBus.getDefault().post(new NoteRef(noteInfo));
            activity.finish();
            return;
        }
        if (!NetUtil.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(new NoteRef(noteInfo));
            activity.finish();
            return;
        }
        // The server deletion runs through a fresh loader; NoteDeleteCallback finishes the screen
        // on success.
        loaderManager.destroyLoader(LOADER_DELETE_NOTE);
        String url = ApiUrls.getDeleteNoteUrl(getActivity(), noteId);
        Bundle args = new Bundle();
        args.putString("url", url);
        viewReload.setVisibility(View.GONE);
        if (!refreshing) {
            viewLoading.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(LOADER_DELETE_NOTE, args, new NoteDeleteCallback());
    }

    //不能给自己打赏
    private void reward() {
        if (noteInfo == null) {
            return;
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // The comparison is on the creator id against the account uid only.
        if (noteInfo.getCreaterId().equals(uid)) {
            ToastUtils2.showTextRes(activity, R.string.note_reward_toast);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRewardUrl());
        params.setTitle(getString(R.string.common_reward));
        // The reward page gets the note as a serialized parameter object, URL-encoded into the res
        // field of the POST body next to the category, note cid and creator id; a serialization
        // failure sends an empty res.
        RedPaperParam rewardParam = new RedPaperParam();
        rewardParam.setStype("4");
        rewardParam.setSid(noteInfo.getCid());
        rewardParam.setName(noteInfo.getNoteTitle(activity));
        rewardParam.setAttachment(ForwardHelper2.createAttachment(activity, noteInfo));
        String resString = "";
        try {
            Gson gson = GsonProvider.getGson();
            resString = !(gson instanceof Gson) ? gson.toJson(rewardParam) : NBSGsonInstrumentation.toJson(gson, rewardParam);
        } catch (Exception ex) {
        }
        String encoded = URLEncoder.encode(resString);
        params.setPostData(String.format("category=%s&sid=%s&inUid=%s&res=%s",
                "9", noteInfo.getCid(), noteInfo.getCreaterId(), encoded));
        params.setUseClientTool(1);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    private void showRewardUsers(int rewardCount) {
        // Opens the reward user list for this note, with the count shown in the row and the
        // creator id.
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("id", noteId);
        intent.putExtra("rewardCount", rewardCount);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

    private void loadRewardList() {
        // Needs noteInfo, so the call from onResume does nothing before the first load. Page 1
        // with 3 entries is fetched, enough for the names shown in the reward row.
        if (noteInfo == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_REWARD_LIST);
        String url = ApiUrls.getRewardListUrl(AccountManager.getInstance().getCurrentAccount().getUid(), "9", noteId, 1, 3);
        new RewardListTask().execute(new String[]{url});
    }

    //加载全部评论
    private void loadAllReplies() {
        // Leaves target-reply mode: replyRecord 0 makes the skipped count 0, fromMode 0 stops
        // target scrolling, and paging restarts at page 1 through the footer.
        replyRecord = 0;
        targetReplyId = 0;
        listItems.clear();
        currentPage = 1;
        nextPage = 1;
        fromMode = 0;
        replies.clear();
        replyListFooter.setLoadMoreEnable(true);
        replyListFooter.startLoading();
        contentAdapter.setReplyOrderEnable(true);
        rl_load_all.setVisibility(View.GONE);
        contentAdapter.setLoadAllVisibility(View.GONE);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void showNote(final boolean localNote) {
        // The background step rewrites image data in the editor content only for the user's own
        // notes, matched by uid or puid, and never for teaching plans. The main-thread step then
        // picks native rows or the web page.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (teachPlanData == null) {
                    if (!StringUtils.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())
                            && !StringUtils.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        return null;
                    }
                    if (noteInfo.getEditorData() != null) {
                        String data = EditorImageHelper.getInstance(getContext()).processImagesInData(noteInfo.getEditorData());
                        if (!StringUtils.isBlank(data)) {
                            noteInfo.getEditorData().setContent(data);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Native rows are used only for a note without editor data; otherwise the web view
                // is shown and the reply rows move to richTextListView.
                isLocal = localNote;
                scrollView.setVisibility(View.GONE);
                topicListView.setVisibility(View.VISIBLE);
                if (teachPlanData == null && (noteInfo == null || noteInfo.getEditorData() == null)) {
                    bindNote(localNote);
                } else {
                    isRichText = true;
                    scrollView.setVisibility(View.VISIBLE);
                    topicListView.setVisibility(View.GONE);
                    // The preview page loads once; its load-finished hook fills content and binds.
                    // Later calls, such as after a refresh, fill and bind directly.
                    if (!webPageFinished) {
                        setupWebViewClient(localNote);
                        htmlEditorController = new EditorJsBridge(webView);
                        htmlEditorController.setCallback(NoteDetailFragment.this);
                        webView.loadUrl(EditorUpdateManager.getInstance(getContext()).getPreviewUrl());
                    } else {
                        fillEditorContent();
                        bindNote(localNote);
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

    private void setupWebViewClient(final boolean localNote) {
        // Content is filled 100 ms after the page reports it finished, and the flag is set at the
        // same moment so later showNote calls skip reloading.
        webView.setWebViewClient(new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webPageFinished = true;
                        fillEditorContent();
                        bindNote(localNote);
                    }
                }, 100L);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                String scheme = Uri.parse(url).getScheme();
                if (url.startsWith("tel:")) {
                    callPhone(url);
                    return true;
                }
                if (url.startsWith("mailto:") || !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                        && !"ftp".equalsIgnoreCase(scheme)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                UrlOpener.open(activity, url);
                return true;
            }
        });
    }

    protected void callPhone(String url) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    private void bindNote(boolean isNew) {
        // Each call builds fresh adapters over listItems. isNew marks a local note: the bottom bar
        // and sort button stay hidden and replies are never loaded.
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        if (teachPlanData != null) {
            // Teaching plans stop here with no adapter, so they have no reply list.
            bottomBar.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            return;
        }
        if (isNew) {
            bottomBar.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
        }

        if (noteInfo.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.group_praised), null, null, null);
        }
        updatePraiseCount(noteInfo.getPraise_count());
        listItems.clear();

        contentAdapter = new NoteContentAndNoteReplyListAdapter(activity, listItems, null, noteInfo.getUserAuth());
        listAdapter = new HeaderFooterAdapter(contentAdapter);
        contentAdapter.setNoteInfo(noteInfo);
        contentAdapter.setLocal(isNew);
        contentAdapter.setReplyMeId(targetReplyId);
        contentAdapter.setShowSign(showSign);
        contentAdapter.setReplyOrder(replyOrder.getOrders());
        contentAdapter.setNoteBodyListener(new BodyListener());
        contentAdapter.setContentItemListener(new ContentItemListener() {
            @Override
            public boolean onImageLongClick(NoteImage image, int pos) {
                showCopyPopup();
                return true;
            }

            @Override
            public boolean onTextLongClick(NoteText text, int pos) {
                showCopyPopup();
                return true;
            }

            @Override
            public boolean onBlankLongClick() {
                showCopyPopup();
                return true;
            }

            @Override
            public boolean onImageMenuClick(NoteImage image, int pos) {
                showCopyPopup();
                return true;
            }

            @Override
            public void onImageClick(NoteImage image, int pos) {
                // Image clicks map the row position to an image index as (pos - 1) / 2, for
                // example pos 3 gives 1; text clicks edit at pos - 1.
                previewImage((pos - 1) / 2, image);
            }

            @Override
            public void onImageEditClick(NoteImage image, int pos) {
                editAt(pos);
            }

            @Override
            public void onTextClick(NoteText text, int pos) {
                editAt(pos - 1);
            }
        });
        // Any opened state above 0 swaps the title icon for the public one.
        if (noteInfo != null && noteInfo.getOpenedState() > 0) {
            tvTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.note_detail_title_public_icon), null, null, null);
        } else {
            tvTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.note_detail_title_icon), null, null, null);
        }
        contentAdapter.setItemListener(this);
        contentAdapter.setReplyListener(new NoteReplyItem.ReplyListener() {
            @Override
            public void onUserClick(String uid, String puid) {
                dismissInput();
                openUserInfo(uid, puid);
            }

            public void onReplyItemClick(TopicReply reply, int pos) {
                replyTo(reply);
            }

            @Override
            public void onImageClick(TopicReply reply, int position) {
            }

            @Override
            public void onReplyClick(TopicReply reply) {
                replyTo(reply);
            }

            @Override
            public void onDeleteReply(TopicReply reply) {
                deleteReply(reply);
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply topReply) {
                editReply(reply, topReply);
            }

            @Override
            public void onReport(TopicReply reply) {
                if (reply == null) {
                    return;
                }
                report("commonReply", reply.getId(), "");
            }

            @Override
            public void onPraise(TopicReply reply) {
                praiseReply(reply);
            }

            @Override
            public UserFlower getUserFlower(TopicReply reply) {
                return findUserFlower(reply.getCreater_id());
            }

            @Override
            public void onFriendsClick(TopicReply reply) {
                validateFriend("" + reply.getCreater_id(), false);
            }

            @Override
            public void onBlankClick() {
            }

            @Override
            public void onPopupShown(PopupWindow window) {
            }

            @Override
            public void onPreviewImage(TopicReply reply, int pos) {
            }

            @Override
            public void onMoreImages(TopicReply reply, int pos) {
            }
        });
        // In rich-text mode the adapter is attached after 10 ms instead of at once.
        if (isRichText) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    richTextListView.setAdapter(listAdapter);
                }
            }, 10L);
        } else {
            topicListView.setAdapter(listAdapter);
        }
        // Reply loading is posted, so it runs after the adapter is attached and the list items
        // below are built; the sort button is enabled at the same time.
        if (!isNew) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startLoadReplies();
                    btnRight.setEnabled(true);
                }
            });
        }
        buildListItems(isNew);
        // The edit argument opens the reply editor right after a remote note is bound.
        if (editMode && !isNew) {
            showReplyEditor();
        }
    }

    //富文本头部信息
    private String buildHeadInfoJson() {
        NoteHeadInfo info = new NoteHeadInfo();
        String json = "";
        // For a plan, hasDelete is 1 when delete permission is 1, and hasEdit is 1 when update
        // permission is 0; read count is fixed at 0 and opened state at 3.
        if (teachPlanData != null) {
            OperationAuth auth = teachPlanData.getOperation();
            TeachPlan plan = teachPlanData.getPlan();
            if (plan != null) {
                info.setPuid(plan.getPuid());
                info.setContent("");
                info.setCreateName(plan.getCreateName());
                info.setCreateTime(formatTime(plan.getInsertTime()));
                info.setReadCount("0");
                info.setUpdateText("");
                info.setOpenedState(3);
                info.setUpdateTime(formatTime(plan.getUpdateTime()));
                if (auth.getDelete() == 1) {
                    info.setHasDelete(1);
                } else {
                    info.setHasDelete(0);
                }
                if (auth.getUpdate() == 0) {
                    info.setHasEdit(1);
                } else {
                    info.setHasEdit(0);
                }
                info.setHasReader(1);
            }
        } else {
            info.setPuid(noteInfo.getCreaterPuid());
            info.setContent("");
            info.setCreateName(noteInfo.getCreaterName());
            info.setCreateTime(formatTime(noteInfo.getCreateTime()));
            info.setReadCount("" + noteInfo.getReadPersonCount());
            info.setUpdateText("");
            Note savedNote = noteManager.getNote(noteInfo.getCid());
            // For a note, a local editable copy (edit status not 2) gives hasDelete 0 and hasEdit
            // 0, else 1 and 1; a notebook marked operable 0 forces 1 and 1; a server delete
            // permission of 1 then sets hasDelete back to 0.
            if (savedNote != null && savedNote.getEditStatus() != 2) {
                info.setHasDelete(0);
                info.setHasEdit(0);
            } else {
                info.setHasDelete(1);
                info.setHasEdit(1);
            }
            info.setHasReader(0);
            if (savedNote != null) {
                NoteBook book = null;
                if (!StringUtils.isBlank(savedNote.getNotebookCid())) {
                    book = notebookManager.getNoteBook(savedNote.getNotebookCid());
                }
                if (book != null && book.getOperable() == 0) {
                    info.setHasDelete(1);
                    info.setHasEdit(1);
                }
            }
            UserAuth auth = noteInfo.getUserAuth();
            if (auth != null) {
                OperationAuth auth2 = auth.getOperationAuth();
                if (auth2 != null && auth2.getDelete() == 1) {
                    info.setHasDelete(0);
                }
            }
            info.setOpenedState(noteInfo.getOpenedState());
            info.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
        }
        try {
            Gson gson = GsonProvider.getGson();
            json = !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    //向网页填充标题、头部信息和正文
    private void fillEditorContent() {
        // Fills the page only when the bridge exists; the title's newlines become <br>, and blank
        // title, header or content is left unsent.
        if (teachPlanData != null) {
            TeachPlan plan = teachPlanData.getPlan();
            String title = plan.getTitle();
            if (!StringUtils.isBlank(title)) {
                title = title.replaceAll("\\n", "<br>");
            }
            String data = buildHeadInfoJson();
            if (htmlEditorController != null) {
                String text = plan.getContent();
                if (!StringUtils.isBlank(text)) {
                    // Escaped \n and \r pairs and real newlines and carriage returns all become
                    // spaces, &quot; gets a leading backslash and an apostrophe becomes &apos;.
                    // Example: "a\nb's" becomes "a b&apos;s".
                    text = text.replaceAll("\\\\n", " ");
                    text = text.replaceAll("\n", " ");
                    text = text.replaceAll("\\\\r", " ");
                    text = text.replaceAll("\r", " ");
                    text = text.replaceAll("\\&quot;", "\\\\&quot;");
                    text = text.replaceAll("'", "&apos;");
                    if (!StringUtils.isBlank(text)) {
                        htmlEditorController.setNoteContent(text);
                    }
                }
                if (!StringUtils.isBlank(data)) {
                    htmlEditorController.setHeadInfo(data);
                }
                if (!StringUtils.isBlank(title)) {
                    htmlEditorController.setTitle(title);
                }
            }
        } else if (noteInfo != null && noteInfo.getEditorData() != null) {
            String title = noteInfo.getEditorData().getTitle();
            if (!StringUtils.isBlank(title)) {
                title = title.replaceAll("\\n", "<br>");
            }
            String data = buildHeadInfoJson();
            if (htmlEditorController != null) {
                String text = noteInfo.getEditorData().getContent();
                if (!StringUtils.isBlank(text)) {
                    text = text.replaceAll("\\\\n", " ");
                    text = text.replaceAll("\n", " ");
                    text = text.replaceAll("\\\\r", " ");
                    text = text.replaceAll("\r", " ");
                    text = text.replaceAll("\\&quot;", "\\\\&quot;");
                    text = text.replaceAll("'", "&apos;");
                    if (!StringUtils.isBlank(text)) {
                        htmlEditorController.setNoteContent(text);
                    }
                }
                if (!StringUtils.isBlank(data)) {
                    htmlEditorController.setHeadInfo(data);
                }
                if (!StringUtils.isBlank(title)) {
                    htmlEditorController.setTitle(title);
                }
            }
            // Live-status tracking starts for the note's attachments; updates come back through
            // onStatusChanged.
            htmlEditorHelper.subscribeAttachments(noteInfo.getAttachment());
        }
    }

    //今年的时间不显示年份
    private String formatTime(long time) {
        // Uses the device's default time zone and builds new formatters on every call.
        if (new SimpleDateFormat("yyyy").format(new Date()).toString()
                .equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
    }

    private String wrapHtml(String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto!important;}</style></head><body>"
                + body + "</body></html>";
    }

    public void editAt(int position) {
        // Without a locally editable copy, a tap only dismisses input.
        if (canEditLocally) {
            editNote(position);
        } else {
            dismissInput();
        }
    }

    public void previewImage(int position, NoteImage note) {
        // Builds a viewer list from the note's content images. The clicked image is found by local
        // path when it has one, else by URL, and that index is used only when position is
        // negative. A local path is kept only if the file still exists.
        if (noteInfo == null) {
            return;
        }
        ContentItems items = new ContentItems(activity);
        items.setContentText(noteInfo);
        List<NoteImage> noteImages = items.getNoteImages();
        ArrayList<TopicImage> imagesList = new ArrayList<>();
        int found = 0;
        for (int i = 0; i < noteImages.size(); i++) {
            NoteImage image = noteImages.get(i);
            image.setPosition(i);
            String localPath = note.getLocalPath();
            String localPath2 = image.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                if (!TextUtils.isEmpty(localPath2) && localPath.equals(localPath2)) {
                    found = i;
                }
            } else {
                String img = note.getImgUrl();
                String img2 = image.getImgUrl();
                if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(img2) && img.equals(img2)) {
                    found = i;
                }
            }
            TopicImage image2 = new TopicImage();
            image2.setImgUrl(image.getImgUrl());
            File file = null;
            if (!TextUtils.isEmpty(localPath2)) {
                file = new File(localPath2);
            }
            if (file != null && file.exists()) {
                image2.setLocalPath(localPath2);
            } else {
                image2.setLocalPath(null);
            }
            image2.setUploadOriginal(image.isUploadOriginal());
            image2.setCode(image.getCode());
            image2.setPosition(i);
            imagesList.add(image2);
        }
        int pos = position < 0 ? found : position;
        setPreviewConfig(imagesList);
        TopicImageViewerActivity.start(getContext(), imagesList, pos, true);
    }

    //长按正文弹出复制、举报菜单
    private void showCopyPopup() {
        dismissInput();
        if (noteInfo == null) {
            return;
        }
        ContentItems items = new ContentItems(activity);
        items.setContentText(noteInfo.getContent());
        // A note with no plain text shows no popup.
        if (StringUtils.isEmpty(items.getTxtContentText())) {
            return;
        }
        // Rows are highlighted while the popup is open; the dismiss listener removes the
        // highlight.
        contentAdapter.setAlternateBackground(true);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        View anchor = null;
        View popView1 = layoutInflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) popView1.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(popView1, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentAdapter.setAlternateBackground(false);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        Button btn = (Button) popView1.findViewById(R.id.btn);
        btn.setText(activity.getString(R.string.topiclist_code_Copy));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                copyContent();
            }
        });
        View popView21 = layoutInflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn1 = (Button) popView21.findViewById(R.id.btn1);
        btn1.setText(activity.getString(R.string.topic_Report));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (noteInfo == null) {
                    return;
                }
                report("note", 0L, noteInfo.getCid());
            }
        });
        //非本人笔记才能举报
        if (!StringUtils.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                && !StringUtils.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            llItems.addView(popView21);
        }

        popView1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = popView1.getMeasuredHeight();
        Rect frame = new Rect();
        // The popup is anchored to the first content text or image row on screen and placed just
        // above it, but at least 30dp from the top. Example: anchor top 200 px with a 120 px popup
        // gives y 80; anchor top 100 gives -20, which is raised to 30dp. With no such row it is
        // not shown.
        for (int i = 0; i < topicListView.getChildCount(); i++) {
            View view = topicListView.getChildAt(i);
            if (view instanceof ContentTextViewNew || view instanceof ContentImageViewNew) {
                anchor = view;
                break;
            }
        }
        if (anchor != null) {
            anchor.getGlobalVisibleRect(frame);
            int y = -popupHeight + frame.top;
            int min = DensityUtils.dp2px(getContext(), 30F);
            popupWindow.showAtLocation(anchor, Gravity.TOP, 0, y < min ? min : y);
            DialogManager.getInstance().addPopup(popupWindow);
        }
    }

    private void copyContent() {
        // Copies the plain text of the content; empty content puts an empty string on the
        // clipboard.
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ContentItems items = new ContentItems(activity);
        items.setContentText(noteInfo.getContent());
        String content = items.getTxtContentText();
        cmb.setText(StringUtils.isEmpty(content) ? "" : content);
    }

    private void report(String type, long sourceId, String sourceIdstr) {
        // Replies are reported by numeric id with an empty text id; notes pass 0 and the cid text.
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        args.putString("type", type);
        args.putLong("sourceId", sourceId);
        args.putString("sourceIdstr", sourceIdstr);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    //查询目标评论所在位置
    private void loadReplyPosition() {
        loaderManager.destroyLoader(LOADER_REPLY_POSITION);
        viewReload.setVisibility(View.GONE);
        viewLoading.setVisibility(View.VISIBLE);
        // Before the note is loaded, the note id from the arguments is used as the target.
        String targetUid = noteInfo == null ? noteId : noteInfo.getCid();
        String url = ApiUrls.getReplyPositionUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                targetReplyId, "", targetUid);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_REPLY_POSITION, args, new ReplyPositionCallback());
    }

    private void startLoadReplies() {
        // Turns on the footer's paging and starts it, which leads to the first loadReplies call;
        // the order toggle in the adapter is enabled at the same time.
        replyListFooter.setLoadMoreEnable(true);
        replyListFooter.startLoading();
        contentAdapter.setReplyOrderEnable(true);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void loadFlowers() {
        // The flower manager is made once and refreshes the list when flowers change; every call
        // asks for the creators of all loaded top-level replies.
        if (flowerManager == null) {
            flowerManager = new FlowerManager(activity, loaderManager);
            flowerManager.setFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        flowerManager.loadFlowers(getReplyUserIds());
    }

    private List<String> getReplyUserIds() {
        List<String> userIds = new ArrayList<>();
        if (replies == null) {
            return userIds;
        }
        for (TopicReply reply : replies) {
            userIds.add("" + reply.getCreater_id());
        }
        return userIds;
    }

    private UserFlower findUserFlower(int userId) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.getFlower("" + userId);
    }

    /**
     * 跳转到验证好友关系页面
     */
    private void validateFriend(String puid, boolean needRequest) {
        ValidateFriendActivity.start(activity, REQUEST_VALIDATE_FRIEND, puid, needRequest);
    }

    private void initTitle() {
        // Gives the title two taps that open the notebook, sizes and colours the title texts, and
        // sets the notebook name once a non-blank name is known.
        if (fromType == CommonCodes.FROM_MY_NOTES && fromType != CommonCodes.FROM_NOTEBOOK
                && fromType != CommonCodes.FROM_SHARED_NOTES) {
            return;
        }
        if (StringUtils.isBlank(notebookName)) {
            return;
        }
        tvTitle.setOnClickListener(clickListener);
        tvTitle2.setOnClickListener(clickListener);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        tvTitle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F);
        tvTitle2.setTextColor(0xff0099ff);
        tvTitle2.setText(notebookName);
        showNoteBookTitle(notebookCid, createrId, createrPuId);
        if (!showTitleLeft) {
            tvTitle.setText("");
        }
    }

    private void openNoteBook(String bookID, String bookName) {
        // For the user's own note whose notebook is stored locally, the local notebook list opens;
        // otherwise the shared list opens with the creator's name in parentheses after the
        // notebook name.
        if (noteInfo != null && (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            NoteBook noteBook = notebookManager.getNoteBook(bookID);
            if (noteBook == null && !StringUtils.isBlank(bookID)) {
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", bookID);
                intent.putExtra("noteBookName", noteInfo != null ? bookName + "(" + noteInfo.getCreaterName() + ")" : bookName);
                startActivity(intent);
            } else {
                Bundle args = new Bundle();
                args.putParcelable("noteBook", noteBook);
                FragmentLauncher.start(activity, NoteListFragment.class, args);
            }
        } else {
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", bookID);
            intent.putExtra("noteBookName", noteInfo != null ? bookName + "(" + noteInfo.getCreaterName() + ")" : bookName);
            startActivity(intent);
        }
    }

    //笔记本显示优化
    private void showNoteBookTitle(String bookCid, String createrId, String createrPuId) {
        // With no creator ids, or for another user's note, or when no local notebook matches, the
        // title shows just the bracketed note tab label.
        if (TextUtils.isEmpty(createrId) && TextUtils.isEmpty(createrPuId)) {
            tvTitle.setText("[" + activity.getString(R.string.tab_note) + "]");
            return;
        }
        if ((TextUtils.equals(createrId, AccountManager.getInstance().getCurrentAccount().getUid())
                || TextUtils.equals(createrPuId, AccountManager.getInstance().getCurrentAccount().getPuid()))
                && !StringUtils.isBlank(notebookCid)) {
            NoteBook book = NoteBookDao.getInstance(activity).getNoteBook(bookCid);
            if (book != null) {
                setTitleByOpenedState(book.getOpenedState());
                tvTitle2.setText(book.getName());
                return;
            }
        }
        tvTitle.setText("[" + activity.getString(R.string.tab_note) + "]");
    }

    private void setTitleByOpenedState(int openedState) {
        if (fromType == CommonCodes.FROM_MY_NOTES && fromType != CommonCodes.FROM_NOTEBOOK
                && fromType != CommonCodes.FROM_SHARED_NOTES) {
            return;
        }
        String title = "[" + activity.getString(R.string.tab_note) + "]";
        // Opened states 1 and 3 get their own fixed bracketed labels; 0, 2 and any other value use
        // the note tab label.
        if (openedState == 0) {
            title = "[" + activity.getString(R.string.tab_note) + "]";
        } else if (openedState == 1) {
            title = "[好友共享]";
        } else if (openedState == 2) {
            title = "[" + activity.getString(R.string.tab_note) + "]";
        } else if (openedState == 3) {
            title = "[公开笔记]";
        }
        tvTitle.setText(title);
        if (!showTitleLeft) {
            tvTitle.setText("");
        }
    }

    private void praiseReply(TopicReply reply) {
        // Rapid repeat taps are dropped. The URL follows the reply's current state, and the state
        // is flipped only after the server answers 1.
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(LOADER_PRAISE_REPLY);
        viewLoading.setVisibility(View.VISIBLE);
        String url = reply.getIsPraise() == 1 ? ApiUrls.getUnpraiseReplyUrl(reply.getUuid())
                : ApiUrls.getPraiseReplyUrl(reply.getUuid());
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_PRAISE_REPLY, args, new ReplyPraiseCallback(reply));
    }

    private void addLiveAttachments(List<TopicReply> list) {
        // Each reply's attachments are given to the live poller, whose changes refresh the list
        // through LiveListener.
        if (list != null) {
            for (TopicReply reply : list) {
                liveManager.addLiveIdsFromAttachments(reply.getAttachment());
            }
        }
    }

    /**
     * 排序规则：置顶的在前；未置顶的按评论时间排序
     */
    private void sortReplies() {
        if (replies == null) {
            return;
        }
        Comparator<TopicReply> comp = new Comparator<TopicReply>() {
            // Higher top values sort first; equal non-zero tops and equal times compare as 0, and
            // since Collections.sort is stable they keep their order. Unpinned replies go by
            // create time: oldest first for orders 0, newest first otherwise. Example: times 200
            // and 100 with orders 0 put 100 first.
            @Override
            public int compare(TopicReply p1, TopicReply p2) {
                if (p1.getTop() == p2.getTop()) {
                    if (p1.getTop() != 0 || p1.getCreate_time() == p2.getCreate_time()) {
                        return 0;
                    }
                    if (replyOrder.getOrders() == 0) {
                        return p1.getCreate_time() > p2.getCreate_time() ? 1 : -1;
                    }
                    return p1.getCreate_time() < p2.getCreate_time() ? 1 : -1;
                }
                return p1.getTop() < p2.getTop() ? 1 : -1;
            }
        };
        Collections.sort(replies, comp);
    }

    /**
     * 处理加载数据
     */
    public void onRepliesLoaded() {
        // Does nothing before bindNote has built the adapters.
        if (listAdapter == null) {
            return;
        }
        buildListItems(false);
        // On the last page, the footer is hidden and paging is turned off; with replies present,
        // after 200 ms it is shown again with its end text only if the rows overflow the screen.
        if (currentPage >= pageCount) {
            replyListFooter.setVisibility(View.GONE);
            replyListFooter.setLoadMoreEnable(false);
            if (replies.size() == 0) {
                replyListFooter.setNoMoreText("");
            } else {
                replyListFooter.setNoMoreText(getString(R.string.topiclist_code_thatall));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFooterVisibility();
                    }
                }, 200L);
            }
        } else {
            replyListFooter.setVisibility(View.VISIBLE);
            replyListFooter.setLoadMoreEnable(true);
        }

        loadFlowers();

        // The target reply is looked for once. The row selected is one past its index in
        // listItems; in rich-text mode the outer scroll view first goes to the bottom. A missing
        // target shows a toast.
        if (fromMode == CommonCodes.FROM_REPLY_MESSAGE && targetReplyId != 0 && replies.size() > 0 && !scrolledToTarget) {
            scrolledToTarget = true;
            final int position = findTargetReplyPosition(listItems);
            if (position >= 0) {
                if (isRichText) {
                    if (richTextListView.getAdapter() != null && position < richTextListView.getAdapter().getCount()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollToBottom();
                                richTextListView.setSelection(position + 1);
                            }
                        }, 200L);
                    }
                } else if (topicListView.getAdapter() != null && position < topicListView.getAdapter().getCount()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topicListView.setSelection(position + 1);
                        }
                    }, 200L);
                }
            } else {
                ToastUtils2.showText(activity, "没有找到该评论");
            }
        }

        if (!replies.isEmpty()) {
            // A single reply makes the adapter hide its reply header, the same as no replies at
            // all.
            if (replies.size() == 1) {
                contentAdapter.setReplyVisible(false);
            } else {
                contentAdapter.setReplyVisible(true);
            }
            contentAdapter.setReplyOrder(replyOrder.getOrders());
        } else {
            contentAdapter.setReplyVisible(false);
            // With no replies and no praisers, the praise panel is hidden.
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                contentAdapter.setPraisePanelVisible(View.GONE);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    //列表内容不足一屏时隐藏底部提示
    private void updateFooterVisibility() {
        if (isRichText) {
            // When every row fits on screen the footer is hidden.
            if (richTextListView.getChildCount() >= richTextListView.getCount()) {
                replyListFooter.setVisibility(View.GONE);
            } else {
                replyListFooter.setVisibility(View.VISIBLE);
            }
        } else if (topicListView.getChildCount() >= topicListView.getCount()) {
            replyListFooter.setVisibility(View.GONE);
        } else {
            replyListFooter.setVisibility(View.VISIBLE);
        }
    }

    private void buildListItems(boolean isNew) {
        // Order of rows: header marker 0, content items and the attachment list (native mode
        // only), praise marker 1 (remote notes only), then replies.
        listItems.clear();
        if (!isRichText) {
            //笔记头部
            NoteHeadInfo info = new NoteHeadInfo();
            info.setPuid(noteInfo.getCreaterPuid());
            info.setCreateName(noteInfo.getCreaterName());
            info.setCreateTime(noteInfo.getUpdateTimeStr());
            // A header JSON is built here only for logging; the list row itself is the plain
            // header marker.
            int count = noteInfo.getReadCount();
            String json = "";
            info.setReadCount("" + count);
            info.setHasDelete(0);
            info.setHasEdit(0);
            info.setOpenedState(noteInfo.getOpenedState());
            info.setUpdateTime(noteInfo.getUpdateTimeStr());
            try {
                Gson gson = GsonProvider.getGson();
                json = !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info);
            } catch (Exception e) {
            }
            Log.i("HtmlEditor", "json字符串：:" + json);
            listItems.add(new NoteDetailHeader(0));

            ContentItems items = new ContentItems(activity);
            items.setContentText(noteInfo);
            if (!items.isEmpty()) {
                Parcelable item = items.get(items.size() - 1);
                // A trailing text item that is blank after trimming is dropped, so the body does
                // not end in an empty row.
                if (item instanceof NoteText && StringUtils.isBlank(((NoteText) item).getText().trim())) {
                    items.remove(item);
                }
            }
            listItems.addAll(items);

            //笔记附件
            ArrayList<Attachment> attachment = noteInfo.getAttachment();
            if (attachment != null) {
                AttachmentList list = new AttachmentList();
                list.setAttachmentList(attachment);
                listItems.add(list);
            }
        }
        //点赞和删除
        if (!isNew) {
            listItems.add(new NoteDetailHeader(1));
        }
        // Counted before replies are added, so it covers only the header, content and praise rows.
        headerItemCount = listItems.size();
        //评论
        if (!isNew && replies != null && !replies.isEmpty()) {
            listItems.addAll(replies);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void showReplyEditor() {
        openReplyEditor(0);
    }

    private void openReplyEditor(int inputType) {
        // The editor receives the parent reply, the reply being edited, the note, the reply image
        // width and the input type chosen by the caller.
        if (noteInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("parentReply", parentReply);
        args.putParcelable("editReply", editingReply);
        args.putParcelable("noteInfo", noteInfo);
        args.putInt("resultImageWidth", replyImageWidth);
        args.putInt("inputType", inputType);
        args.putInt("canChooseOriginalImg", 1);
        Intent intent = new Intent(activity, NoteReplyEditorActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_REPLY_EDITOR);
        // Passing 0 and 0 removes the window animation when the editor opens.
        activity.overridePendingTransition(0, 0);
    }

    private void takePhoto() {
        // A top-level reply allows 9 images, a sub reply 3. The photo file is named by the current
        // time in milliseconds in the crop folder, its folder is created if needed, and it is
        // shared through the app's file provider.
        if (parentReply == null) {
            if (images.size() >= 9) {
                ToastUtils2.showText(activity, "评论最多只能添加9张图片");
                return;
            }
        } else if (images.size() >= 3) {
            ToastUtils2.showText(activity, "回复评论最多只能添加3张图片");
            return;
        }
        String dir = CropHelper.getImageDirectory();
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        Uri cameraUri = AppFileProvider.getUriForFile(getContext(),
                "com.example.notes.appFileProvider", cameraFile);
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra("orientation", 0);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(imageCaptureIntent, REQUEST_CAMERA);
    }

    private void selectImages() {
        // Both branches pass the current selection; only the limit differs, 9 for a top-level
        // reply and 3 for a sub reply.
        Intent intent = new Intent(activity, AlbumActivity.class);
        ArrayList<ImageItem> selected = new ArrayList<>();
        if (parentReply == null) {
            selected.addAll(images);
            intent.putExtra("imgMaxSize", 9);
        } else {
            selected.addAll(images);
            intent.putExtra("imgMaxSize", 3);
        }
        intent.putExtra("selectedBmp", selected);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onDestroy() {
        // Sends slide index 0 for this note, removes the listeners added in onActivityCreated,
        // unregisters from the bus and releases the web view before the parent teardown.
        ScreenCastController2.getInstance().sendSlideByIndex(getContext(), noteId, 0);
        VideoUploadManager2.getInstance(getContext()).removeListener(this);
        VoiceUploadManager.getInstance(getContext()).removeListener(this);
        AttachmentAudioPlayer.getInstance().removeListener(attachmentListener);
        EventBus.getDefault().unregister(this);
        chatManager.clearEntries();
        liveManager.release();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public boolean isPraisedChanged() {
        return praisedChanged;
    }

    public boolean isNoteUpdated() {
        return noteUpdated;
    }

    public boolean isReplyUpdated() {
        return replyUpdated;
    }

    /**
     * 删除评论
     */
    public void deleteReply(TopicReply reply) {
        // The reply's uuid is used for deletion; ReplyDeleteCallback updates the lists, and any
        // failure while starting is only printed.
        try {
            loaderManager.destroyLoader(LOADER_REPLY_DELETE);
            viewLoading.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteReplyUrl(reply.getUuid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_REPLY_DELETE, args, new ReplyDeleteCallback(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openUserInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        startActivityForResult(intent, REQUEST_LOGIN_INFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_INFO) {
            // 无需处理
        } else if (requestCode == 65298) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                noteInfo = (NoteInfo) data.getParcelableExtra("noteInfo");
                contentAdapter.setNoteInfo(noteInfo);
                contentAdapter.notifyDataSetChanged();
                noteUpdated = true;
            }
        } else if (requestCode == REQUEST_REPLY_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing reply in an OK result only clears the parent.
                if (noteInfo == null) {
                    return;
                }
                TopicReply newReply = (TopicReply) data.getParcelableExtra("reply");
                if (newReply == null) {
                    parentReply = null;
                    return;
                }
                if (editingReply == null) {
                    if (parentReply != null) {
                        //找到被回复的评论，新回复挂在其所属的一级评论下
                        for (TopicReply reply : replies) {
                            // Finds which top-level reply owns the parent: a sub reply with its
                            // id, or the top-level reply itself. The new reply is appended to that
                            // top-level reply's second_data, and gets reply-to details only when
                            // it answers a sub reply.
                            TopicReply target = null;
                            List<TopicReply> secondData = reply.getSecond_data();
                            if (reply.getId() != parentReply.getId() && secondData != null) {
                                for (TopicReply sub : secondData) {
                                    if (sub.getId() == parentReply.getId()) {
                                        target = sub;
                                        break;
                                    }
                                }
                            }
                            if (target == null && reply.getId() == parentReply.getId()) {
                                target = reply;
                            }
                            if (target == null) {
                                continue;
                            }
                            if (!target.equals(reply)) {
                                TopicReply replyTo = new TopicReply();
                                replyTo.setReplyToUid(parentReply.getCreater_id());
                                replyTo.setReplyToPuid(parentReply.getCreaterPuid());
                                replyTo.setReplyToName(parentReply.getCreater_name());
                                newReply.setReplyTo(replyTo);
                            }
                            if (reply.getSecond_data() == null) {
                                reply.setSecond_data(new ArrayList<TopicReply>());
                            }
                            reply.getSecond_data().add(newReply);
                            break;
                        }
                    } else if (replyOrder.getOrders() == 0) {
                        // A new top-level reply goes last when sorted oldest first, and first
                        // otherwise.
                        replies.add(newReply);
                    } else {
                        replies.add(0, newReply);
                    }
                    if (parentReply == null) {
                        // Only top-level replies change the reply count.
                        replyCount++;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    buildListItems(false);
                    parentReply = null;
                    etReplyText.setHint(getString(R.string.reply_note_hint));
                    // Example: 20 loaded, 20 skipped and a count of 40 means all are present, so
                    // paging stops.
                    if (replies.size() + getSkippedReplyCount() >= replyCount) {
                        replyListFooter.setLoadMoreEnable(false);
                        if (replies.size() == 0) {
                            replyListFooter.setNoMoreText("");
                            contentAdapter.setReplyVisible(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                contentAdapter.setPraisePanelVisible(View.GONE);
                            }
                        } else {
                            replyListFooter.setNoMoreText(getString(R.string.topiclist_code_thatall));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateFooterVisibility();
                                }
                            }, 200L);
                            if (replies.size() == 1) {
                                contentAdapter.setReplyVisible(false);
                            } else {
                                contentAdapter.setReplyVisible(true);
                            }
                        }
                    } else {
                        replyListFooter.setLoadMoreEnable(true);
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Editing copies the new text, images, update text and mentions into the
                    // existing object; attachments are replaced only when the new list is not
                    // empty.
                    editingReply.setContent(newReply.getContent());
                    editingReply.setImg_data(newReply.getImg_data());
                    editingReply.setUpdateText(newReply.getUpdateText());
                    editingReply.setAtTo(newReply.getAtTo());
                    if (newReply.getAttachment() != null && newReply.getAttachment().size() > 0) {
                        editingReply.setAttachment(newReply.getAttachment());
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    etReplyText.setHint(getString(R.string.reply_note_hint));
                    editingReply = null;
                    parentReply = null;
                }
                loadFlowers();
                // Listeners receive the note's status after both an added and an edited reply.
                EventBus.getDefault().post(new NoteInfoStatus(noteInfo, true));
            } else {
                etReplyText.setHint(getString(R.string.reply_note_hint));
                editingReply = null;
                parentReply = null;
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_EDIT_NOTE) {
            // Any result from the note editor closes this screen, whatever the result code.
            activity.finish();
        } else if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                List selected = (List) data.getSerializableExtra("selectedBmp");
                if (selected != null) {
                    selected.isEmpty();
                }
            }
        } else if (requestCode == REQUEST_CREATE_NOTE) {
            // A plan saved in the editor passes its result data up to the host activity before
            // closing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    //读取评论草稿
    private void loadReplyDraft() {
        // Drafts are stored under "note_" plus the note id. Saved reply text becomes the hint, and
        // the image badge counts the non-empty paths in the saved JSON list; a parse failure
        // counts 0.
        String key = "note_" + noteId;
        Map<String, String> contents = draftDao.getDraft(key);
        if (contents != null) {
            String replyText = contents.get("replyContent");
            if (StringUtils.isBlank(replyText)) {
                etReplyText.setHint(getString(R.string.reply_note_hint));
            } else {
                etReplyText.setHint(replyText);
            }
            String dataStr = contents.get("images");
            int size = 0;
            if (!StringUtils.isEmpty(dataStr)) {
                try {
                    Gson gson = GsonProvider.getGson();
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> data = (List<String>) (!(gson instanceof Gson) ? gson.fromJson(dataStr, listType)
                            : NBSGsonInstrumentation.fromJson(gson, dataStr, listType));
                    if (data != null && !data.isEmpty()) {
                        for (String image : data) {
                            if (!StringUtils.isEmpty(image)) {
                                size++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (size > 0) {
                tvImageCount.setText("" + size);
                tvImageCount.setVisibility(View.VISIBLE);
            } else {
                tvImageCount.setVisibility(View.GONE);
                tvImageCount.setText("");
            }
        } else {
            etReplyText.setHint(getString(R.string.reply_note_hint));
            tvImageCount.setVisibility(View.GONE);
            tvImageCount.setText("");
        }
    }

    private synchronized void toggleReplyOrder() {
        // Synchronized on the fragment. When every reply is loaded, flipping only reverses the
        // list in place. Example: a count of 15 with 15 loaded reverses. Otherwise the list is
        // cleared and paging restarts at page 1 in the new order through the footer.
        contentAdapter.setReplyOrderEnable(false);
        btnRight.setEnabled(false);
        replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
        contentAdapter.setReplyOrder(replyOrder.getOrders());
        //评论已全部加载时直接倒序
        if (replies != null && !replies.isEmpty()
                && (replies.size() + getSkippedReplyCount() == replyCount || currentPage == pageCount)) {
            Collections.reverse(replies);
            contentAdapter.setReplyOrderEnable(true);
            btnRight.setEnabled(true);
            buildListItems(false);
            return;
        }
        replies.clear();
        replyCount = 0;
        currentPage = 1;
        pageCount = 1;
        nextPage = 1;
        replyListFooter.setLoadMoreEnable(true);
        replyListFooter.startLoading();
        contentAdapter.setReplyOrderEnable(true);
        btnRight.setEnabled(true);
        buildListItems(false);
    }

    private void editReply(TopicReply reply, TopicReply topReply) {
        // A reply that has images opens the editor with input type 1, any other with 0; the
        // top-level reply becomes the parent.
        setReplyEditing(true);
        editingReply = reply;
        parentReply = topReply;
        List<TopicImage> imgData = reply.getImg_data();
        if (imgData != null && imgData.size() > 0) {
            openReplyEditor(1);
        } else {
            openReplyEditor(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        htmlEditorHelper.clear();
        NotePraiseStateNotifier.getInstance().unregisterObserver(noteObserver);
        htmlEditorHelper.setListener((LiveStatusManager.StatusListener) null);
    }

    private int findTargetReplyPosition(List<Parcelable> items) {
        // Returns the listItems index of the top-level reply that is, or contains as a sub reply,
        // the target; -1 when none matches.
        for (int i = 0; i < items.size(); i++) {
            Parcelable item = items.get(i);
            if (item instanceof TopicReply) {
                TopicReply reply = (TopicReply) item;
                if (reply.getId() == targetReplyId) {
                    return i;
                }
                List<TopicReply> secondData = reply.getSecond_data();
                for (int k = 0; secondData != null && k < secondData.size(); k++) {
                    if (secondData.get(k).getId() == targetReplyId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private int getReplyOffset() {
        if (replyOrder.getOrders() == 0) {
            if (replyRecord - 1 <= 0) {
                return 0;
            }
            return (replyRecord - 1) / PAGE_SIZE * PAGE_SIZE;
        }
        if (replyRecord + 1 > replyAllCount) {
            return 0;
        }
        return (replyAllCount - replyRecord + 1) / PAGE_SIZE * PAGE_SIZE;
    }

    //目标评论之前未加载的评论数
    private int getSkippedReplyCount() {
        // Whole pages before the target's page. Example: record 45 gives 44 / 20 * 20 = 40;
        // records 1 to 20 give 0.
        if (replyRecord - 1 <= 0) {
            return 0;
        }
        return (replyRecord - 1) / PAGE_SIZE * PAGE_SIZE;
    }

    public void onLinkClick(String url) {
        openLink(url, false);
    }

    private void updatePraiseCount(int praise) {
        // Counts above 999 show "999+", and 0 or less hides the badge.
        if (praise > 0) {
            if (praise > 999) {
                id_tv_praise_count.setText("999+");
            } else {
                id_tv_praise_count.setText("" + praise);
            }
            id_tv_praise_count.setVisibility(View.VISIBLE);
        } else {
            id_tv_praise_count.setVisibility(View.GONE);
        }
    }

    //收藏按钮
    private void updateFavorButton() {
        if (noteInfo == null) {
            return;
        }
        // Looks up a local favourite for this user and note under a fixed category id. If found,
        // the button shows the added state and a tap removes it; if not, a tap picks a folder and
        // adds it. Either result shows the server message and rebuilds the button.
        final Resource favorite = ResourceDao.getInstance(getActivity())
                .getResource(AccountManager.getInstance().getCurrentAccount().getUid(), "100000021", noteInfo.getCid());
        if (favorite != null) {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRight.setText(R.string.bookCollections_added_favor);
            btnRight.setTextColor(0xff999999);
            btnRight.setBackgroundResource(R.drawable.gray_btn_border_width_100);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    ResourceFavorHelper.removeFavorite(getActivity(), favorite, new ResourceFavorHelper.Callback() {
                        @Override
                        public void onStart() {
                            btnRight.setEnabled(false);
                        }

                        @Override
                        public void onResult(Result result) {
                            if (NoteDetailFragment.this.isFinishing()) {
                                return;
                            }
                            ToastUtils2.showMessage(getActivity(), result.getMessage());
                            updateFavorButton();
                        }
                    });
                }
            });
        } else {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRight.setText(R.string.bookCollections_add_favor);
            btnRight.setTextColor(0xff0099ff);
            btnRight.setBackgroundResource(R.drawable.blue_btn_border_width_100);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    final Resource resource = buildResource(noteInfo);
                    FolderSelector.select(getActivity(), new FolderSelector.OnSelectListener() {
                        @Override
                        public void onSelected(Resource folder) {
                            ResourceFavorHelper.addFavorite(getActivity(), folder, resource, new ResourceFavorHelper.Callback() {
                                @Override
                                public void onStart() {
                                    btnRight.setEnabled(false);
                                }

                                @Override
                                public void onResult(Result result) {
                                    if (NoteDetailFragment.this.isFinishing()) {
                                        return;
                                    }
                                    ToastUtils2.showMessage(getActivity(), result.getMessage());
                                    updateFavorButton();
                                }
                            });
                        }
                    });
                }
            });
        }
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
    }

    private Resource buildResource(NoteInfo info) {
        // Builds a favourite entry whose content is the serialized note summary: creator, cid, at
        // most 5 thumbnail URLs, share URL and a title with a fixed placeholder when empty. A null
        // note gives null.
        if (info != null) {
            ResNote note = new ResNote();
            note.setCreaterId(info.getCreaterId());
            note.setCreaterName(info.getCreaterName());
            note.setCid(info.getCid());
            List<NoteImage> imgs = info.getImgs();
            List<String> list = new ArrayList<>();
            if (imgs != null) {
                for (NoteImage image : imgs) {
                    list.add(image.getLitimg());
                }
            }
            if (list.size() > 5) {
                note.setImgs(list.subList(0, 5));
            } else {
                note.setImgs(list);
            }
            String noteTitle = info.getNoteTitle(activity);
            note.setTitle(StringUtils.isEmpty(noteTitle) ? "未命名笔记" : noteTitle);
            note.setShareUrl(info.getShareUrl());
            Resource resource = new Resource();
            resource.setKey(info.getCid());
            resource.setCataid("100000021");
            String json = "";
            try {
                Gson gson = GsonProvider.getGson();
                json = !(gson instanceof Gson) ? gson.toJson(note) : NBSGsonInstrumentation.toJson(gson, note);
            } catch (Exception e) {
            }
            resource.setContent(json);
            return resource;
        }
        return null;
    }

    public boolean isFromReplyMessage() {
        return fromReplyMessage;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteStringHolder message) {
        // Refreshes only while resumed and only for this note's cid, then sets the screen-cast
        // controls again the same way onCreateView does.
        if (isResumed()) {
            String cid = message.getName();
            if (noteInfo != null && StringUtils.isEqual(cid, noteInfo.getCid())) {
                refresh();
                Note savedNote = noteManager.getNote(noteId);
                if (savedNote != null && savedNote.getEditStatus() == 3) {
                    screenCastController.setVisibility(View.GONE);
                } else {
                    ScreenCastController2.getInstance().sendSlideByIndex(getContext(), noteId, 1);
                    screenCastController.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(NoteRecord message) {
        // The count is read from getType and the kind from getCount; only a positive count with
        // kind 2 for this note updates the read count. Rich text gets a new header JSON, and
        // native mode rebuilds its rows.
        String cid = message.getContent();
        int count = message.getType();
        int type = message.getCount();
        if (!StringUtils.isBlank(cid) && count > 0 && type == 2) {
            if (noteInfo != null && StringUtils.isEqual(noteInfo.getCid(), cid)) {
                noteInfo.setReadPersonCount(count);
                if (isRichText) {
                    if (noteInfo.getEditorData() != null) {
                        String data = buildHeadInfoJson();
                        if (htmlEditorController != null && !StringUtils.isBlank(data)) {
                            htmlEditorController.setHeadInfo(data);
                        }
                    }
                } else {
                    buildListItems(isLocal);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteRef event) {
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        Note note = event.getNote();
        // Any deletion event for this note's cid closes the screen, including the event this
        // fragment posts itself.
        if (noteInfo != null && StringUtils.isEqual(noteInfo.getCid(), note.getCid())) {
            activity.finish();
        }
    }

    @Override
    public void onImagesSelected(List<String> images, int originIndex) {
        previewImages(originIndex, images);
    }

    @Override
    public void onUrlResult(String url, String data) {
        // Handles action names sent from the page. Delete is posted to the main-looper handler
        // before the dialog opens, and the author button opens the plan's author by puid when a
        // plan is shown.
        switch (url) {
            case "BUTTON_EDIT":
                editNote(-1);
                break;
            case "BUTTON_DELETE":
                handler.post(this::showDeleteDialog);
                break;
            case "BUTTON_USER":
                dismissInput();
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openUserInfo(null, teachPlanData.getPlan().getPuid());
                } else {
                    openUserInfo(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
                }
                break;
            case "BUTTON_READ_COUNT":
                if (noteInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("readCount", noteInfo.getReadPersonCount());
                FragmentLauncher.start(activity, NoteReadListFragment.class, bundle);
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        new ConfirmDialog(getActivity()).setMessageRes(R.string.note_deletenoteinfo)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote();
                    }
                }).show();
    }

    @Override
    public void onPageChanged(int contentHeight) {
        Log.d("ShowNoteFragmentNew", "onWebContentHeightChanged:" + contentHeight);
    }

    @Override
    public void onAttachmentClicked(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                VideoUploadManager2.getInstance(activity)
                        .toggleAttachmentUpload(attachment, noteInfo.getEditorData().getId(), CommonCodes.NOTE_UPLOAD_SOURCE);
            } else if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                VoiceUploadManager.getInstance(activity)
                        .enqueueVoice(attachment, noteInfo.getEditorData().getId(), CommonCodes.NOTE_UPLOAD_SOURCE);
            }
        }
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return htmlEditorHelper.getStatus(attachment.getCid());
    }

    @Override
    public void onAttachmentProgress(final Attachment attachment, final int position) {
        // Ignored within 500 ms of a scroll start. The menu top is the page position scaled by the
        // web view zoom plus the web view's offset, at least 0, plus 40dp. Example: scale 2,
        // position 150 and offset 300 give 600 px plus 40dp.
        if (System.currentTimeMillis() - lastScrollTime < 500L) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int offset = (int) (webView.getScale() * position) + scrollView.getWebViewTop();
                int top = (offset < 0 ? 0 : offset) + DensityUtils.dp2px(activity, 40F);
                NoteAttachmentHelper.showAttachmentMenu(webView, attachment, top, activity);
            }
        });
    }

    /**
     * 显示图片预览
     */
    public void previewImages(int curPos, List<String> imgPaths) {
        if (imgPaths == null) {
            return;
        }
        List<TopicImage> topicImages = new ArrayList<>();
        for (int i = 0; i < imgPaths.size(); i++) {
            String str = imgPaths.get(i);
            NoteImage note;
            // URLs containing a fixed host fragment have their first number_number token, with any
            // listed trailing letters, replaced by "origin" before the stored image is looked up;
            // other http URLs just become a new image.
            if (str.startsWith("http")) {
                if (str.contains("img.example")) {
                    str = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(str).replaceFirst("origin");
                    note = NoteImageDao.getInstance(getActivity()).findByUrl(str);
                } else {
                    note = null;
                }
                if (note == null) {
                    note = new NoteImage();
                    note.setImgUrl(str);
                }
            } else {
                if (str.startsWith("file://")) {
                    str = str.replaceFirst("file://", "");
                }
                note = NoteImageDao.getInstance(getActivity()).findByLocalPath(str);
                if (note == null) {
                    note = new NoteImage();
                    if (str.startsWith("/")) {
                        note.setLocalPath(str);
                    } else {
                        note.setImgUrl(str);
                    }
                }
            }
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(note.getImgUrl());
            String localPath = note.getLocalPath();
            File localFile = null;
            if (!TextUtils.isEmpty(localPath)) {
                localFile = new File(localPath);
            }
            if (localFile != null && localFile.exists()) {
                topicImage.setLocalPath(localPath);
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(note.isUploadOriginal());
            topicImage.setCode(note.getCode());
            topicImage.setPosition(i);
            topicImages.add(topicImage);
        }
        setPreviewConfig(topicImages);
        TopicImageViewerActivity.start(getContext(), topicImages, curPos, true);
    }

    /**
     * 统一预览配置：可编辑、不可替换、显示操作项
     */
    private void setPreviewConfig(List<TopicImage> imagesList) {
        // A missing config is created; edit, replace and show-options are overwritten with 1, 0
        // and 1 on every image.
        if (imagesList != null && !imagesList.isEmpty()) {
            for (TopicImage topicImage : imagesList) {
                if (topicImage != null) {
                    PreviewConfig config = topicImage.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(0);
                    config.setShowOpt(1);
                    topicImage.setConfig(config);
                }
            }
        }
    }

    @Override
    public void onAttachmentResult(Attachment attachment, String result) {
    }

    @Override
    public void onReply(TopicReply reply) {
    }

    public void openLink(String url, boolean isShare) {
    }

    public void onEditModeChanged(boolean enable) {
    }

    public void dismissInput() {
    }

    @Override
    public void onTextReceived(String text) {
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void setEditable(boolean editable) {
    }

    @Subscribe
    public void openLive(ChatCourseHolder holder) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Live poll changes only redraw the list; the adapter reads the current statuses itself.
     */
    class LiveListener implements LiveStatusPoller.StatusListener {

        @Override
        public void onStatusChanged() {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success a matching top-level reply is removed and both counts drop by one; a matching sub
     * reply is removed from its parent without touching counts. Either case re-runs
     * onRepliesLoaded and posts the note status.
     */
    private class ReplyDeleteCallback implements LoaderManager.LoaderCallbacks {

        private TopicReply reply;

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onReplyDeleted(loader, (TData<String>) result);
        }

        public ReplyDeleteCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_DELETE) {
                return new DepDataLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        public void onReplyDeleted(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_REPLY_DELETE);
            viewLoading.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                ToastUtils2.showText(activity, data.getMsg());
                for (int i = 0; i < replies.size(); i++) {
                    TopicReply topicReply = replies.get(i);
                    if (topicReply.getId() == reply.getId()) {
                        replies.remove(i);
                        noteInfo.setReply_count(noteInfo.getReply_count() - 1);
                        replyCount--;
                        onRepliesLoaded();
                        EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
                        return;
                    }
                    for (int j = 0; topicReply.getSecond_data() != null && j < topicReply.getSecond_data().size(); j++) {
                        if (topicReply.getSecond_data().get(j).getId() == reply.getId()) {
                            topicReply.getSecond_data().remove(j);
                            onRepliesLoaded();
                            EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
                            return;
                        }
                    }
                }
            } else {
                String meg = data.getErrorMsg();
                if (StringUtils.isEmpty(meg)) {
                    meg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showText(activity, meg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    @NBSInstrumented
    private final class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (id == R.id.viewReload) {
                // Retrying hides the reload view and starts the note load again.
                viewReload.setVisibility(View.GONE);
                loadNote();
            } else if (id == R.id.btnPraise || v == btnPraise) {
                praiseNote();
            } else if (id == R.id.rlTakePhoto) {
                takePhoto();
            } else if (v == btnShare) {
                share();
            } else if (v == etReplyText) {
                showReplyEditor();
            } else if (id == R.id.btnSelectImage) {
                openReplyEditor(1);
            } else if (id == R.id.rlLoadAll) {
                loadAllReplies();
            } else if (v == tvTitle || v == tvTitle2) {
                openNoteBook(notebookCid, notebookName);
            } else if (v == id_btn_smilies) {
                openReplyEditor(3);
            }
        }
    }

    private class PraiseTaskCallback implements TaskCallback {

        @Override
        public void onPreExecute() {
            praising = true;
            NotePraiseStateNotifier.getInstance().notifyPraising(praising, NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onPostExecute(Object result) {
            // Only result 1 clears the cache and tells listeners; any other result just clears the
            // flag, keeping the change praiseNote made at once.
            if (((TData) result).getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                NotePraiseStateNotifier.getInstance().notifyPraiseChanged(noteInfo, NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
            }
            praising = false;
            NotePraiseStateNotifier.getInstance().notifyPraising(praising, NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onUpdateProgress(Object result) {
        }
    }

    /**
     * Reply pages arrive here; the page number is stored at creation.
     */
    private class ReplyListCallback implements LoaderManager.LoaderCallbacks {

        int page;

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onReplyListLoaded(loader, (TDataList<TopicReply>) result);
        }

        public ReplyListCallback(int page) {
            this.page = page;
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLIES) {
                return new DataListLoader<>(activity, args, TopicReply.class, false);
            }
            return null;
        }

        public void onReplyListLoaded(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            loaderManager.destroyLoader(LOADER_REPLIES);
            replyListFooter.reset();
            if (data.getResult() == 1) {
                // The server's page number becomes both currentPage and nextPage, and nextPage is
                // moved on at the end if pages remain. Example: page 1 of 3 leaves nextPage at 2.
                nextPage = data.getData().getPage();
                currentPage = nextPage;
                pageCount = data.getData().getPageCount();
                if (fromMode == CommonCodes.FROM_REPLY_MESSAGE && contentAdapter != null) {
                    // In reply-message mode, a first page hides the load-all row and a later page
                    // shows it with the total count.
                    if (nextPage == 1) {
                        contentAdapter.setLoadAllVisibility(View.GONE);
                    } else {
                        contentAdapter.setReplyCount(data.getData().getAllCount());
                        contentAdapter.setLoadAllVisibility(View.VISIBLE);
                    }
                }
                List<TopicReply> repliesList = data.getData().getList();
                if (repliesList != null) {
                    // The first page after a refresh replaces the old replies.
                    if (resetList) {
                        resetList = false;
                        replies.clear();
                    }
                    // The server total is taken only when the list is empty, on the first batch.
                    if (replies.isEmpty()) {
                        replyCount = data.getData().getAllCount();
                    }
                    //去掉已加载过的评论
                    for (int i = 0; i < replies.size(); i++) {
                        // Incoming replies whose ids are already loaded are dropped, so pages that
                        // overlap after an add or delete do not show duplicates.
                        TopicReply reply2 = replies.get(i);
                        for (int j = 0; j < repliesList.size(); j++) {
                            TopicReply reply1 = repliesList.get(j);
                            if (reply2.getId() == reply1.getId()) {
                                repliesList.remove(j);
                                break;
                            }
                        }
                    }
                    addLiveAttachments(repliesList);
                    replies.addAll(repliesList);
                    // On the last page the count becomes the real number of loaded replies.
                    if (nextPage >= pageCount) {
                        replyCount = replies.size();
                    }
                }
                sortReplies();
                onRepliesLoaded();
                if (nextPage < pageCount) {
                    nextPage++;
                }
            } else {
                String meg = data.getMsg();
                if (StringUtils.isEmpty(meg)) {
                    meg = "评论加载失败";
                }
                ToastUtils2.showText(activity, meg);
                // A failed refresh ends the refresh header only after both the note and replies
                // have failed, then clears all three flags.
                if (refreshing) {
                    replyLoadFailed = true;
                    if (noteLoadFailed && replyLoadFailed) {
                        refreshing = false;
                        noteLoadFailed = false;
                        replyLoadFailed = false;
                        topicListView.onRefreshComplete();
                        scrollView.finishRefresh();
                    }
                }
            }
            // Selects the row just before the first reply, the number of rows minus the reply
            // count, less one; when that is 0 or less, row 2. Example: 25 rows and 20 replies
            // select row 4.
            if (scrollToReply) {
                if (isRichText) {
                    scrollView.scrollToBottom();
                    int count = richTextListView.getCount() - replies.size();
                    if (count > 0) {
                        richTextListView.setSelection(count - 1);
                    } else {
                        richTextListView.setSelection(2);
                    }
                } else {
                    int count = topicListView.getCount() - replies.size();
                    if (count > 0) {
                        topicListView.setSelection(count - 1);
                    } else {
                        topicListView.setSelection(2);
                    }
                }
                scrollToReply = false;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Flips the reply's praise state and count only after the server returns 1; the loading view
     * is hidden in every case.
     */
    private final class ReplyPraiseCallback implements LoaderManager.LoaderCallbacks {

        TopicReply reply;

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onReplyPraised(loader, (TData<PraiseReplyResult>) result);
        }

        ReplyPraiseCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_PRAISE_REPLY) {
                return new DepDataLoader<>(activity, args, PraiseReplyResult.class, false);
            }
            return null;
        }

        public void onReplyPraised(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            loaderManager.destroyLoader(LOADER_PRAISE_REPLY);
            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            viewLoading.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Gets the target reply's record position before the note loads.
     */
    private final class ReplyPositionCallback implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onReplyPositionLoaded(loader, (TData<ReplyPosition>) result);
        }

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_POSITION) {
                return new DepDataLoader<>(activity, args, ReplyPosition.class, false);
            }
            return null;
        }

        public void onReplyPositionLoaded(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            loaderManager.destroyLoader(LOADER_REPLY_POSITION);
            viewLoading.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // Result 1 starts paging at the target's page. Example: no replies loaded and
                // record 45 give 40 skipped, so nextPage is 40 / 20 + 1 = 3.
                replyRecord = data.getData().getRecord();
                replyAllCount = data.getData().getAllCount();
                nextPage = (replies.size() + getSkippedReplyCount()) / PAGE_SIZE + 1;
                currentPage = nextPage;
                loadNote();
            } else if (data.getResult() == -1) {
                // Result -1 stores the reply id, message id and a deleted flag in resultIntent for
                // the host, shows the message and leaves.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", targetReplyId);
                bundle.putInt("msgId", msgId);
                resultIntent.putExtras(bundle);
                String meg = data.getErrorMsg();
                if (StringUtils.isEmpty(meg)) {
                    meg = "加载失败";
                }
                ToastUtils2.showText(activity, meg);
                activity.onBackPressed();
            } else {
                // Other failures offer a retry of the position request, yet still load the note
                // from page 1 with no skipped replies.
                viewReload.setVisibility(View.VISIBLE);
                viewReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadReplyPosition();
                    }
                });
                String meg = data.getErrorMsg();
                if (StringUtils.isEmpty(meg)) {
                    meg = "加载失败";
                }
                replyRecord = 0;
                loadNote();
                ToastUtils2.showText(activity, meg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Fetches the first reward users in the background and passes the result to showRewardNames.
     */
    @NBSInstrumented
    public class RewardListTask extends AsyncLoader {

        @Override
        protected Object doInBackground(Object... params) {
            return parseRewardList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showRewardNames((TDataList<RewardListUserBean>) result);
        }

        protected TDataList<RewardListUserBean> parseRewardList(String... params) {
            // Parses the reply by hand: an empty body gives result 0 with a default message,
            // result 1 fills the count, page count and users, and any exception returns null.
            try {
                String json = NetUtil.httpGet(params[0]);
                TDataList<RewardListUserBean> tDataList = new TDataList<>();
                if (StringUtils.isEmpty(json)) {
                    tDataList.setResult(0);
                    tDataList.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject object = new JSONObject(json);
                    int result = object.optInt("result");
                    tDataList.setResult(result);
                    if (result == 1) {
                        TList<RewardListUserBean> tList = new TList<>();
                        List<RewardListUserBean> list = new ArrayList<>();
                        JSONObject data = object.optJSONObject("data");
                        tList.setAllCount(data.optInt("allCount"));
                        tList.setPageCount(data.optInt("pageCount"));
                        JSONArray jsonArray = data.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RewardListUserBean user = new RewardListUserBean();
                            JSONObject eachUser = jsonArray.getJSONObject(i);
                            user.setUid(eachUser.optInt("uid"));
                            user.setName(eachUser.optString("name"));
                            user.setFid(eachUser.optString("fid"));
                            user.setPhoto(eachUser.optString("photo"));
                            user.setPuid(eachUser.optString("puid"));
                            user.setSchoolName(eachUser.optString("schoolName"));
                            user.setSex(eachUser.optInt("sex"));
                            user.setFee(eachUser.optString("fee"));
                            list.add(user);
                        }
                        tList.setList(list);
                        tDataList.setData(tList);
                    } else {
                        tDataList.setErrorMsg(object.optString("errorMsg"));
                    }
                }
                return tDataList;
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
                return null;
            }
        }

        @Override
        protected boolean onPreExecute() {
            // Returns false, with a log line, when the fragment is finishing, a run is already
            // active or there is no network; in the last case showRewardNames gets null and
            // ignores it.
            if (NoteDetailFragment.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                LogUtils.d("无网络");
                showRewardNames((TDataList<RewardListUserBean>) null);
                return false;
            }
            return true;
        }

        protected void showRewardNames(TDataList<RewardListUserBean> result) {
            if (result == null) {
                return;
            }
            if (result.getResult() == 1) {
                List<RewardListUserBean> list = result.getData().getList();
                // Names are joined with "、", the trailing separator is removed, and "等" is added
                // when the total passes 3. Example: three names with a total of 5 give "A、B、C等".
                StringBuilder names = new StringBuilder();
                for (RewardListUserBean user : list) {
                    names.append(user.getName());
                    names.append("、");
                }
                if (names.length() > 0) {
                    names.deleteCharAt(names.length() - 1);
                }
                if (result.getData().getAllCount() > 3) {
                    names.append("等");
                }
                // The reward row is updated only once the adapters exist, and other screens
                // receive the same names and total through the bus.
                if (listAdapter != null) {
                    contentAdapter.setCountInfo(names.toString(), result.getData().getAllCount());
                    EventBus.getDefault().post(new NoteRewardEvent(names.toString(), result.getData().getAllCount()));
                }
            }
        }
    }

    /**
     * Header and body actions from the adapter, routed to the fragment's own handlers.
     */
    private final class BodyListener implements ViewNoteBody.NoteBodyListener {

        @Override
        public void onBodyClick() {
            dismissInput();
        }

        @Override
        public void onDelete() {
            new ConfirmDialog(getActivity()).setMessageRes(R.string.note_deletenoteinfo)
                    .setNegativeButton(R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote();
                        }
                    }).show();
        }

        @Override
        public void onPraise() {
            praiseNote();
        }

        @Override
        public void onAuthorClick() {
            dismissInput();
            if (teachPlanData != null) {
                openUserInfo(null, teachPlanData.getPlan().getPuid());
            } else {
                openUserInfo(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
            }
        }

        @Override
        public void onEdit(int pos) {
            editNote(pos);
        }

        @Override
        public void onReplyOrderClick() {
            toggleReplyOrder();
        }

        @Override
        public void onLoadAll() {
            loadAllReplies();
        }

        @Override
        public void onReward() {
            reward();
        }

        @Override
        public void onRewardUsersClick(int rewardCount) {
            showRewardUsers(rewardCount);
        }

        @Override
        public void onReport(NoteInfo info) {
            if (info == null) {
                return;
            }
            report("note", 0L, info.getCid());
        }
    }

    private class NoteDeleteCallback implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onNoteDeleted(loader, (TData<NoteInfo>) result);
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_NOTE) {
                return new NoteDataLoader(activity, args, NoteInfo.class, false, false);
            }
            return null;
        }

        public void onNoteDeleted(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // A success deletes the local row only for the user's own note, posts the deletion
            // event and closes; a failure shows the server message or a default text.
            loaderManager.destroyLoader(LOADER_DELETE_NOTE);
            viewLoading.setVisibility(View.GONE);
            if (ActivityUtils.isFinished(activity)) {
                return;
            }
            topicListView.onRefreshComplete();
            if (data.getResult() == 1) {
                if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), noteInfo.getCreaterId())) {
                    noteManager.deleteNote(noteInfo);
                }
                EventBus.getDefault().post(new NoteRef(noteInfo));
                activity.finish();
            } else {
                String meg = data.getErrorMsg();
                if (StringUtils.isBlank(meg)) {
                    meg = "删除失败,请稍后重试！";
                }
                ToastUtils2.showText(activity, meg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    @NBSInstrumented
    private class NoteLoaderCallback implements LoaderManager.LoaderCallbacks {
        /**
         * Passed to NoteDataLoader as its last argument; loadNote sets it when a local copy of the
         * note exists.
         */
        boolean cacheFirst;

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onNoteLoaded(loader, (TData<NoteInfo>) result);
        }

        public NoteLoaderCallback(boolean cacheFirst) {
            this.cacheFirst = cacheFirst;
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE) {
                return new NoteDataLoader(activity, args, NoteInfo.class, false, cacheFirst);
            }
            return null;
        }

        public void onNoteLoaded(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // Results that arrive after the activity finishes are dropped before any view is
            // touched.
            if (ActivityUtils.isFinished(activity)) {
                return;
            }
            loaderManager.destroyLoader(LOADER_NOTE);
            viewLoading.setVisibility(View.GONE);
            topicListView.onRefreshComplete();
            scrollView.finishRefresh();

            if (data.getResult() == 1) {
                NoteInfo resultNote = data.getData();
                // A returned note replaces noteInfo and the read count; when no note comes back,
                // the previous one is shown again if it exists, otherwise the reload view appears.
                if (resultNote != null) {
                    noteInfo = resultNote;
                    // The read count is taken only from a returned note.
                    readCount = resultNote.getReadPersonCount();
                    updateFavorButton();
                } else if (noteInfo == null) {
                    viewReload.setVisibility(View.VISIBLE);
                    return;
                }
                showNote(false);
                // The title and notebook name are refreshed for these entry points; the
                // opened-state label applies only to the user's own note, and a note with no
                // notebook name or cid shows the root folder label.
                if (fromType == 0 || fromMode == 0
                        || fromType == CommonCodes.FROM_MY_NOTES
                        || fromType == CommonCodes.FROM_NOTEBOOK
                        || fromType == CommonCodes.FROM_SHARED_NOTES
                        || fromMode == CommonCodes.FROM_REPLY_MESSAGE) {
                    if (TextUtils.equals(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())) {
                        setTitleByOpenedState(noteInfo.getOpenedState());
                    }
                    if (!StringUtils.isBlank(noteInfo.getNotebookName())) {
                        tvTitle2.setText(noteInfo.getNotebookName());
                    } else if (StringUtils.isBlank(noteInfo.getNotebookCid())) {
                        tvTitle2.setText("根目录");
                    }
                }
                if (AppConfig.rewardEnabled) {
                    loadRewardList();
                }
                EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
            } else {
                viewReload.setVisibility(View.VISIBLE);
                String meg = data.getErrorMsg();
                if (StringUtils.isEmpty(meg)) {
                    meg = "笔记正文加载失败了";
                }
                // The raw message is parsed as JSON; a deleted flag of 1 shows the error, posts a
                // deletion event for this note id and closes the screen.
                String msg = data.getMsg();
                if (!StringUtils.isBlank(msg)) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        if (object.optInt("deleted", 0) == 1) {
                            ToastUtils2.showText(activity, meg);
                            if (noteInfo == null) {
                                noteInfo = new NoteInfo();
                            }
                            noteInfo.setCid(noteId);
                            EventBus.getDefault().post(new NoteRef(noteInfo));
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //本地笔记
                Note savedNote = noteManager.getNote(noteId);
                // Falls back to a local copy whose edit status is not 2, and queues an upload of
                // it unless its status is 0; with no usable copy, only the error is shown.
                if (savedNote != null && savedNote.getEditStatus() != 2) {
                    showLocalNote(savedNote);
                    if (savedNote.getEditStatus() != 0) {
                        NoteSearchManager.getInstance(activity).uploadNote(savedNote.getCid(), (TaskCallback) null);
                    }
                } else {
                    ToastUtils2.showText(activity, meg);
                }
                // A failed note load during refresh waits for the reply load to fail as well
                // before ending the refresh header.
                if (refreshing) {
                    noteLoadFailed = true;
                    if (noteLoadFailed && replyLoadFailed) {
                        refreshing = false;
                        noteLoadFailed = false;
                        replyLoadFailed = false;
                        topicListView.onRefreshComplete();
                        scrollView.finishRefresh();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
