/*
 * Shows one note, or a teaching plan when a uuid argument is given, together with its paged reply
 * list, praise, sharing, favoriting and a reply composer that runs as a separate activity.
 * onCreateView reads the arguments and builds the views. onActivityCreated then either asks the
 * server for a target reply's position or goes straight to loadNote, which shows a local copy from
 * the database or starts a loader. prepareContent and bindNoteContent then fill the header, as
 * native items or as a web page driven through EditorJsBridge, and configure the adapter. Replies
 * arrive page by page through RepliesCallback and are merged into replies, sorted and flattened
 * into listItems, the single list the adapter shows. The paging counters, noteInfo and the
 * refreshing/noteLoaded/repliesLoaded flags are shared by the loader callbacks, and the
 * registrations made in onAttach and onActivityCreated are undone in onDestroy and onDetach.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.libhtmleditor.editor.EditorCallback;
import com.elnoren.libhtmleditor.editor.EditorJsBridge;
import com.elnoren.libhtmleditor.helper.EditorImageHelper;
import com.elnoren.libhtmleditor.util.EditorLiveStatusManager;
import com.elnoren.libhtmleditor.helper.EditorUpdateManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentAudioPlayer;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.callback.PlayStateCallback;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.view.ScreenCastController;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.dao.ReplyDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.widget.TopicLayout;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDataLoader;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteStateObserver;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.model.NotePraiseInfo;
import com.elnoren.mobile.note.model.NoteRecord;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.model.NoteStringHolder;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.widget.ContentImageViewNew;
import com.elnoren.mobile.note.widget.ContentTextViewNew;
import com.elnoren.mobile.note.widget.LoadMoreFooter2;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteRefreshViewHolder;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.WebUrlHelper;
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
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.io.IOException;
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

/**
 * Implements the adapter's load-more listener, the editor live-status listener, the web editor
 * callback, the upload AttachmentListener, the adapter's detail listener and the refresh delegate,
 * so those components call straight back into this fragment. Several of those overrides are left
 * empty here.
 */
public class ShowNoteFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener,
        EditorLiveStatusManager.StatusListener,
        EditorCallback,
        AttachmentListener,
        NoteDetailAdapter.NoteDetailAdapterListener,
        NoteDetailRefreshLayout.RefreshDelegate {

    /**
     * Number of replies requested per page. The same value drives the page offset arithmetic in
     * getAscendingOffset and ReplyPositionCallback, so changing it changes which page a target
     * reply lands on.
     */
    private static final int PAGE_SIZE = 20;
    public static final int MODE_DEFAULT = 3;
    /**
     * Request codes for startActivityForResult. onActivityResult matches on them, so each must
     * stay distinct from the others and from the literal code that is also handled there.
     */
    private static final int REQUEST_PREVIEW = 65315;
    private static final int REQUEST_LOGIN_INFO = 65281;
    private static final int REQUEST_ALBUM = 65282;
    private static final int REQUEST_CAMERA = 65283;
    private static final int REQUEST_EDIT_NOTE = 65284;
    private static final int REQUEST_VALIDATE_FRIEND = 65446;
    private static final int REQUEST_CREATE_NOTE = 65286;
    /**
     * Loader ids for LoaderManager. Each request destroys its id first, because initLoader on an
     * existing id reuses that loader with its old arguments instead of loading the new URL.
     */
    private static final int LOADER_NOTE = 1;
    private static final int LOADER_REPLIES = 2;
    private static final int LOADER_3 = 3;
    private static final int LOADER_4 = 4;
    private static final int LOADER_5 = 5;
    private static final int LOADER_DELETE_REPLY = 6;
    private static final int LOADER_7 = 7;
    private static final int LOADER_8 = 8;
    private static final int LOADER_9 = 9;
    private static final int LOADER_PRAISE_REPLY = 13;
    private static final int REQUEST_REPLY_EDITOR = 65285;
    private static final int MAX_WIDTH_PX = 1080;
    private static final int LOADER_PRAISE_NOTE = 14;
    private static final int LOADER_REPLY_POSITION = 12;
    private static final int LOADER_DELETE_NOTE = 15;
    /**
     * One executor shared by every instance of this fragment. The teaching-plan JsonTask and the
     * background step of prepareContent both run on it.
     */
    private static Executor EXECUTOR = ExecutorFactory.newExecutor();
    /**
     * Host activity, stored in onAttach. It is used as the context, for finishing the screen and
     * for reading the reply-message intent extras.
     */
    private Activity activity;
    private View rootView;
    private View bottomBar;
    private PowerfulRecyclerView recyclerView;
    private NoteDetailAdapter adapter;
    private ImageView toTopView;
    private View loadingView;
    private TextView replyInput;
    private RelativeLayout loadAllView;
    private NoteDetailHeaderView headerView;
    private WebView headerWebView;

    private Button leftButton;
    private Button rightButton;
    private Button shareButton;
    private Button praiseButton;
    private TextView toEditView;
    private Button smiliesButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView praiseCountView;
    private ImageView selectImageView;
    private TextView imageCountView;

    private View reloadView;
    /**
     * Id of the note. It is used for the local database lookup, for the reply, praise, delete and
     * reward URLs, and as part of the reply draft key.
     */
    private String noteId;
    /**
     * When not blank, loadNote fetches through the shared-note URL with this id instead of noteId.
     */
    private String sharedNoteId;
    /**
     * Cid of the audio attachment currently marked as playing in the web view, or null. It lets
     * updateAttachmentState stop the previous attachment when another one starts.
     */
    private String attachmentCid = null;
    /**
     * Flat list the adapter displays. In native mode it holds the note header and content items
     * and an attachment container; in every published note it then holds the reply-section header
     * and each reply followed by its second-level replies. The code only mutates it in place and
     * then calls notifyDataSetChanged; it is never reassigned after onCreateView.
     */
    private List<Parcelable> listItems;

    /**
     * Taken from the "edit" argument. When true and the note is not a draft, bindNoteContent opens
     * the reply editor as soon as the note is shown.
     */
    private boolean editMode;
    /**
     * One-shot flag. The first completed reply load scrolls near the start of the replies and then
     * clears it.
     */
    private boolean scrollToReplyOnLoad;
    private String courseId;
    private String classId;
    private String editorName;
    private String uuid;
    /**
     * Taken from the KEY_FROM argument. FROM_NO_REPLY stops loadReplies entirely, and FROM_GROUP
     * is passed on to the note editor.
     */
    private int fromSource;
    /**
     * Taken from the "from" argument, which is separate from fromSource. FROM_REPLY_MESSAGE starts
     * the reply-position flow, and resetAndLoadReplies sets it to zero to leave that flow.
     */
    private int entryFrom;

    private boolean fromReplyMessage = false;
    private int msgId;
    /**
     * Top-level replies loaded so far. RepliesCallback keeps them free of duplicate ids and
     * sortReplies keeps them ordered; second-level replies live inside each reply's second_data.
     */
    private List<TopicReply> replies;

    private File cameraFile;

    /**
     * Reply being answered. Null means the next reply goes to the note itself. It is cleared
     * whenever the reply editor returns.
     */
    private TopicReply parentReply;

    /**
     * Sort direction for replies and for the replies URL. Orders 0 sorts by ascending create time
     * and any other value by descending time; toggleOrder flips it.
     */
    private NoteReplyOrder replyOrder;
    private boolean replyEditing;
    /**
     * Total reply count from the reply-position response. Only ReplyPositionCallback sets it.
     */
    private int replyAllCount;
    private boolean replyEnabled;
    private boolean subReplyEditing;
    /**
     * Width in pixels sent in the note and teaching-plan URLs: the screen width minus 24dp.
     */
    private int contentWidth;
    /**
     * Width in pixels sent in the replies URL and to the reply editor: the screen width minus
     * 70dp. It stays 0 until loadReplies has run once.
     */
    private int resultImageWidth;
    /**
     * Position of the target reply as returned by the reply-position request, and 0 outside that
     * flow. getAscendingOffset turns it into a page-aligned count of the replies that come before
     * it.
     */
    private int recordPosition;
    /**
     * Id of the reply to scroll to in reply-message mode. It is read from the activity intent and
     * is 0 when absent.
     */
    private int targetReplyId;
    /**
     * Set when onActivityResult replaced the shown note with a returned noteInfo. Other code reads
     * it through isNoteUpdated.
     */
    private boolean noteUpdated;
    private String notebookCid;
    private String notebookName;
    /**
     * True when the note shown came from the local database, because showLocalNote passes true.
     * Drafts hide the bottom bar, the info section and the reply list.
     */
    private boolean draftMode;

    private String pendingReplyHint;
    private InputMethodManager inputMethodManager;

    private LiveStatusPoller liveStatusPoller;
    private NoteDetailRefreshLayout refreshLayout;
    private TopicLayout topicLayout;
    private ReplyDao replyDao;
    private NoteDao noteDao;
    private NoteBookDao noteBookDao;
    private LoaderManager loaderManager;
    private Bundle args;
    private Intent resultIntent = new Intent();
    private ScreenCastController screenCastController;
    /**
     * Expected number of top-level replies on the server. It is compared with replies.size() plus
     * getAscendingOffset to decide whether every reply is already loaded.
     */
    private int replyCount;
    /**
     * Paging counters. nextPage is the page loadReplies requests next, currentPage the page last
     * received and pageCount the server's total. refreshAll, resetAndLoadReplies and toggleOrder
     * reset them to 1.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    private int nextPage = 1;
    /**
     * Created the first time the web preview page is loaded and null until then, so every use
     * checks it first.
     */
    private EditorJsBridge editorBridge;
    private EditorLiveStatusManager editorLiveStatus;
    /**
     * Note being shown. It is null until the loader or the local database supplies it, and each
     * load replaces the reference.
     */
    private NoteInfo noteInfo;
    protected LiveStatusManager chatLiveManager;
    /**
     * Set by prepareContent when the note has editor data or a teaching plan is shown. The header
     * web view then holds the body, updateListItems skips the native content items, and openEditor
     * uses the new editor.
     */
    private boolean useWebView = false;
    /**
     * Time of the last scroll event in milliseconds. openEditor and onAttachmentProgress ignore
     * taps within 500 ms of it, so a scroll that ends on an item does not trigger that item.
     */
    private long lastScrollTime = 0L;
    /**
     * Non-null only for a teaching plan loaded by loadTeachPlan. Many methods branch on it before
     * they touch noteInfo.
     */
    private TeachPlanData teachPlanData;
    /**
     * Tool ids from the arguments, passed unchanged to the teaching-plan editor.
     */
    private int[] toolIds;
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * Latest popup opened by a reply item or by the attachment menu. It is dismissed on scroll and
     * on pull-to-refresh.
     */
    private PopupWindow popupWindow;
    private FlowerManager flowerManager;
    private TopicReply editingReply;
    /**
     * refreshAll sets refreshing. The pull-to-refresh indicator is finished and the flags cleared
     * only once noteLoaded and repliesLoaded are both true.
     */
    private boolean refreshing = false;
    private boolean noteLoaded = false;
    private boolean repliesLoaded = false;
    /**
     * Tells RepliesCallback to drop the old replies when the first page after a refresh arrives.
     */
    private boolean resetList = false;
    private LoadMoreFooter2 footer;
    private boolean personGroupDynamic = false;
    /**
     * showSign is passed to adapter.setBodyEditable. When showTitleLeft is false, the title text
     * is cleared after each title update.
     */
    private boolean showSign = true;
    private boolean showTitleLeft = true;

    private Button rightButton2;
    /**
     * Read count carried into showLocalNote. It comes from the last server note and is forced to
     * at least 1 for local notes.
     */
    private int readCount = 0;
    /**
     * Creator ids from the arguments. initTitle uses them before the note has loaded.
     */
    private String createrId;
    private String createrPuId;
    /**
     * One handler shared by most buttons; it dispatches on the view id or on the stored view
     * reference.
     */
    private ClickHandler clickHandler = new ClickHandler();
    /**
     * Refreshes the playing and stopped marks in the web view whenever the shared audio player
     * completes. It is added in onActivityCreated and removed in onDestroy.
     */
    private PlayStateCallback attachmentCallback = new PlayStateCallback() {
        @Override
        public void onComplete() {
            updateAttachmentState();
        }
    };
    private LiveListener liveListener = new LiveListener();
    /**
     * True while a note praise request is in flight, whether started here or, through
     * noteObserver, from the list screen. togglePraise ignores taps while it is set.
     */
    private boolean praising;
    /**
     * Images already chosen for a reply. takePhoto refuses to go beyond 9 for a top-level reply
     * and beyond 3 when answering a reply.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Makes the jump to the target reply in onRepliesLoaded happen only once.
     */
    private boolean scrolledToReply = false;
    /**
     * Set once the preview page has finished loading. Later prepareContent calls then fill the
     * existing page instead of loading it again.
     */
    private boolean webPageFinished = false;
    /**
     * True when the note exists locally with an edit status other than 2. onEditClicked opens the
     * editor only in that case.
     */
    private boolean isLocalNote = false;

    // 笔记赞状态观察者
    NoteStateObserver noteObserver = new NoteStateObserver() {

        // Applies a praise toggle made on another screen to this one, so the count and the praiser
        // list stay in step without a reload. The observer is registered in onAttach and
        // unregistered in onDetach.
        @Override
        public void onNoteNotified(NoteInfo note, NotifyFrom notifyFrom) {
            // Only events from the topic list for the same note cid are applied. The TOPICBODY
            // events this fragment sends itself are therefore not applied twice.
            if (notifyFrom != NotifyFrom.TOPICLIST || noteInfo == null || note == null
                    || !StringUtils.isEqual(note.getCid(), noteInfo.getCid())) {
                return;
            }
            // The incoming note is read only for its cid. The local praise state is simply
            // toggled, mirroring togglePraise.
            int isPraise = noteInfo.getIsPraise();
            if (isPraise == 0) {
                noteInfo.setIsPraise(1);
                noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                PraiseUser user = new PraiseUser();
                // The account uid must be numeric, because it is parsed into the praiser's int
                // uid.
                user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                user.setUname(AccountManager.getInstance().getAccount()
                        .getName());
                if (noteInfo != null) {
                    List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                    if (praiseUsers == null) {
                        praiseUsers = new ArrayList<>();
                        noteInfo.setPraise_users(praiseUsers);
                    }
                    // Inserted at index 0 so the current user shows first among the praisers.
                    praiseUsers.add(0, user);
                }
            } else {
                noteInfo.setIsPraise(0);
                noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                if (noteInfo != null) {
                    List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                    if (praiseUsers != null) {
                        // Removes only the first praiser whose uid, as a string, equals the
                        // account uid. Example: uids [12, 7, 12] with account "12" become [7, 12].
                        for (int i = 0; i < praiseUsers.size(); i++) {
                            String praiserId = praiseUsers.get(i).getUid()
                                    + "";
                            if (!praiserId.equals(AccountManager.getInstance().getAccount()
                                    .getUid())) {
                                continue;
                            }
                            praiseUsers.remove(i);
                            break;
                        }
                    }
                }
            }
            // Pushes the updated note to the adapter and redraws every row.
            if (adapter == null) {
                return;
            }
            adapter.setNoteInfo(noteInfo);
            adapter.notifyDataSetChanged();
        }

        // Mirrors whether the list screen has a praise request in flight, so togglePraise here
        // waits until it ends.
        @Override
        public void onSyncNotified(boolean syncing, NotifyFrom notifyFrom) {
            if (notifyFrom == NotifyFrom.TOPICLIST) {
                praising = syncing;
            }
        }
    };

    /**
     * Creates the fragment with its argument bundle. Keys such as noteId, s_noteId, uuid, edit and
     * from are read later in onCreateView.
     */
    public static ShowNoteFragment newInstance(Bundle bundle) {
        ShowNoteFragment fragment = new ShowNoteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets up everything that does not need views: the DAOs, the live-status managers, the
     * main-thread handler and the praise observer. The reply DAO is bound to the current account
     * uid, so reply drafts are kept per account.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        editorLiveStatus = new EditorLiveStatusManager(activity);
        editorLiveStatus.setListener(this);
        chatLiveManager = LiveStatusManager.getInstance(activity);
        noteDao = NoteDao.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        // Captured here and read in onCreateView. Null means the fragment was created without
        // arguments.
        args = getArguments();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inflater = LayoutInflater.from(activity);
        //笔记观察者
        NotePraiseStateNotifier.getInstance().registerObserver(noteObserver);
        replyDao = ReplyDao.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        // The poller reports live status changes of reply attachments to liveListener. It is
        // resumed and paused with the fragment and released in onDestroy.
        liveStatusPoller = new LiveStatusPoller(this.activity, liveListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatLiveManager.resume();
        // The reply editor may have saved a draft while this screen was away, so the draft text
        // and image count are restored on every resume.
        restoreReplyDraft();
        // Does nothing until noteInfo exists. NoteLoaderCallback starts the same load after the
        // note arrives.
        if (AppConfig.REWARD_ENABLED) {
            loadPraiseUsers();
        }
        liveStatusPoller.resume();
    }

    /**
     * Stops the live polling while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        chatLiveManager.pause();
        liveStatusPoller.pause();
    }

    /**
     * Returns no view and leaves the screen when there is no container, when the user is a guest,
     * when arguments are missing, or when neither a note id nor a uuid is given.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // A guest is asked to log in, and the screen closes before any loading starts.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().promptLogin();
            activity.onBackPressed();
            return null;
        }
        if (args == null) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        } else {
            noteId = args.getString("noteId");
            sharedNoteId = args.getString("s_noteId");
            notebookCid = args.getString("notebookCid");
            notebookName = args.getString("notebookName");
            createrId = args.getString("createrId");
            createrPuId = args.getString("createrPuId");
            // KEY_FROM and "from" are two different arguments, stored in fromSource and entryFrom.
            fromSource = args.getInt(CommonConstants.KEY_FROM, 0);
            entryFrom = args.getInt("from", 0);
            editMode = args.getBoolean("edit", false);
            scrollToReplyOnLoad = args.getBoolean("isScrollToReply", false);
            personGroupDynamic = args.getBoolean("isPersonGroupDynamic", false);
            showSign = args.getBoolean("isShowSign", true);
            showTitleLeft = args.getBoolean("isShowTitleLeft", true);
            courseId = args.getString("courseId");
            classId = args.getString("classId");
            editorName = args.getString("editorName");
            uuid = args.getString("uuid");
            toolIds = args.getIntArray("list_tools");

            // A note needs noteId and a teaching plan needs uuid, so at least one of them is
            // required.
            if (StringUtils.isBlank(noteId) && StringUtils.isEmpty(uuid)) {
                Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT)
                        .show();
                activity.onBackPressed();
                return null;
            }

            // Local state applies to notes only; teaching plans are never looked up in the
            // database.
            if (StringUtils.isEmpty(uuid)) {
                Note note = noteDao.getNote(noteId);
                // A local copy whose edit status is not 2 marks the note as local, which enables
                // editing from its content items.
                if (note != null && note.getEditStatus() != 2) {
                    isLocalNote = true;
                }
                // A missing notebook name or cid is filled in from the local notebook of the note.
                if (note != null && (StringUtils.isEmpty(notebookName) || StringUtils.isEmpty(notebookCid))) {
                    NoteBook book = noteBookDao.getNoteBook(note.getNotebookCid());
                    if (book != null) {
                        notebookName = book.getName();
                        notebookCid = book.getCid();
                    }
                    // If there is still no notebook cid, the note is in the root folder and the
                    // fixed root label is shown.
                    if (StringUtils.isEmpty(notebookCid)) {
                        notebookName = "根目录";
                    }
                }
            }

            // Replies start in ascending order. initViews may set the order again in reply-message
            // mode.
            replyOrder = new NoteReplyOrder();
            replyOrder.setCid(noteId);
            replyOrder.setType(0);
            replyOrder.setOrders(0);

            // Both lists must exist before initViews, because initViews builds the adapter from
            // listItems.
            listItems = new ArrayList<>();
            replies = new ArrayList<>();

            View rootView = inflater.inflate(R.layout.fragment_note_body_new2,
                    container, false);
            initViews(rootView);
            // A note whose local copy has edit status 3 hides the screen-cast controls. Every
            // other note wires them up and sends slide index 1 for this note. Teaching plans skip
            // this block.
            if (StringUtils.isEmpty(uuid)) {
                Note note = noteDao.getNote(noteId);
                if (note != null && note.getEditStatus() == 3) {
                    screenCastController.setVisibility(View.GONE);
                } else {
                    setupScreenCast();
                    ScreenCastController2.getInstance().sendSlideByIndex(getContext(), noteId, 1);
                    screenCastController.setVisibility(View.VISIBLE);
                }
            }
            return rootView;
        }
    }

    /**
     * Finds and configures every view, builds the adapter and wires the click handlers. It must
     * run after replyOrder is created, because reply-message mode sets the order here.
     */
    private void initViews(View rootView) {
        this.rootView = rootView;
        refreshLayout = (NoteDetailRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_comment);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setFocusableInTouchMode(false);
        // Animation durations are zero and change animations are off, because the list is redrawn
        // with notifyDataSetChanged after almost every event and would otherwise flash.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Footer the adapter shows for load-more; onRepliesLoaded sets its end-of-list text.
        footer = new LoadMoreFooter2();
        refreshLayout.setDelegate(this);
        NoteRefreshViewHolder refreshViewHolder = new NoteRefreshViewHolder(activity, false);
        refreshViewHolder.setBackgroundColorRes(android.R.color.white);
        refreshViewHolder.setPullDownText(activity.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseText(activity.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(activity.getString(R.string.refresh_ing_text));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.attachRecyclerView(recyclerView);
        // The header view carries the web view that renders editor-based notes and teaching plans.
        headerView = new NoteDetailHeaderView(activity);
        headerWebView = headerView.getmWvContent();
        headerWebView.setFocusableInTouchMode(false);
        adapter = new NoteDetailAdapter(listItems);
        // Declares item ids stable so RecyclerView can match rows across the frequent
        // notifyDataSetChanged calls.
        adapter.setHasStableIds(true);
        adapter.setHeader(headerView);
        adapter.setLoadMoreView(footer);
        recyclerView.setAdapter(adapter);
        // The web view needs its settings before prepareContent loads any page into it.
        setupWebSettings();
        toTopView = (ImageView) rootView.findViewById(R.id.to_top);
        toTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        rootView.findViewById(R.id.viewToolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        topicLayout = (TopicLayout) rootView.findViewById(R.id.myLayout);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickHandler);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        subtitleView = (TextView) rootView.findViewById(R.id.tvTitle2);
        subtitleView.setCompoundDrawablePadding(12);
        subtitleView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.note_detail_title_icon),
                null, null, null);
        // Notes show the note tab label and teaching plans show the editor name. initTitle may
        // later replace it with the notebook name.
        if (StringUtils.isEmpty(uuid)) {
            subtitleView.setText(activity
                    .getString(R.string.tab_note));
        } else {
            subtitleView.setText(editorName);
        }
        titleView.setText(activity
                .getString(R.string.tab_note));
        titleView.setVisibility(View.GONE);

        // Starts hidden, disabled and bound to toggleOrder. bindNoteContent shows it, and
        // updateFavorButton later replaces its look and listener with the favorite toggle.
        rightButton = (Button) rootView.findViewById(R.id.btnRight);

        rightButton
                .setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                R.drawable.ic_topic_reply_order_asc), null,
                        null, null);

        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.group_shared),
                null, null, null);
        rightButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        // This second right button forwards the note but is kept hidden.
        rightButton2.setVisibility(View.GONE);

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleOrder();
            }
        });
        rightButton.setEnabled(false);
        rightButton.setClickable(false);
        rightButton.setVisibility(View.GONE);

        // The reply bar stays hidden until bindNoteContent shows it for a published note.
        bottomBar = rootView.findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        replyInput = (TextView) rootView.findViewById(R.id.etReplyText);
        replyInput.setHint(getString(R.string.reply_note_hint));
        praiseCountView = (TextView) rootView.findViewById(R.id.tv_praise_count);
        shareButton = (Button) rootView.findViewById(R.id.btnShare);
        praiseButton = (Button) rootView.findViewById(R.id.btnPraise);
        shareButton.setVisibility(View.VISIBLE);
        replyInput.setOnClickListener(clickHandler);
        praiseButton.setOnClickListener(clickHandler);
        shareButton.setOnClickListener(clickHandler);
        // When scrolling stops, the back-to-top button shows only if the first visible row is at
        // position 50 or later. Any other scroll state dismisses an open popup.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int firstItem = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        firstItem = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                    }
                    if (firstItem < 50) {
                        toTopView.setVisibility(View.GONE);
                    } else {
                        toTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records the scroll time that is used to ignore taps right after a scroll.
                lastScrollTime = System.currentTimeMillis();
            }
        });

        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(clickHandler);
        toEditView = (TextView) rootView.findViewById(R.id.tv_to_edit);
        imageCountView = (TextView) rootView.findViewById(R.id.tvImageCount);
        int sourceType = fromSource;
        int defaultSource = CommonConstants.FROM_NO_REPLY;

        // Reply-message entries read the target reply id and message id from the host activity's
        // intent, not from the fragment arguments, and they keep ascending order.
        if (entryFrom == CommonConstants.FROM_REPLY_MESSAGE) {
            fromReplyMessage = true;
            targetReplyId = activity.getIntent().getIntExtra("replyId", 0);
            msgId = activity.getIntent().getIntExtra("msgId", 0);
            replyOrder.setOrders(0);
        }
        selectImageView = (ImageView) rootView.findViewById(R.id.btnSelectImage);
        selectImageView.setOnClickListener(clickHandler);

        loadAllView = (RelativeLayout) rootView.findViewById(R.id.rlLoadAll);
        loadAllView.setOnClickListener(clickHandler);

        smiliesButton = (Button) bottomBar.findViewById(R.id.btn_smilies);
        smiliesButton.setVisibility(View.GONE);
        smiliesButton.setOnClickListener(new ClickHandler());
        // Screen-cast controls; onCreateView decides their visibility after this method returns.
        screenCastController = (ScreenCastController) rootView.findViewById(R.id.screen_control);
    }

    /**
     * Maps the three cast control buttons to sendResType3 for this note, passing 0 for down, 1 for
     * up and -1 for center. Any exception while wiring them is printed and ignored.
     */
    private void setupScreenCast() {
        try {
            final ScreenCastController2 controller = ScreenCastController2.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void down() {
                    controller.sendResType3(getContext(), noteId, 0);
                }

                @Override
                public void up() {
                    controller.sendResType3(getContext(), noteId, 1);
                }

                @Override
                public void center() {
                    controller.sendResType3(getContext(), noteId, -1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for pull-to-refresh. It resets paging, clears the replies and reloads only the
     * note. loadReplies itself runs only from onLoadMoreRequested, resetAndLoadReplies or
     * toggleOrder; resetList makes the next page received replace the old list.
     */
    private void refreshAll() {
        refreshing = true;
        resetList = true;
        currentPage = 1;
        nextPage = 1;
        replies.clear();
        loadNote();
    }

    /**
     * Returns to the first row without a long smooth scroll. When the last visible position is
     * beyond 10, the list jumps to 10 first, then smooth-scrolls to 0 after 20 ms so the jump has
     * been laid out. Example: with rows 120 to 130 visible, it jumps to 10 and glides to 0.
     */
    private void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            int lastPosition = 0;
            int firstPosition = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                lastPosition = manager.findLastVisibleItemPosition();
                firstPosition = manager.findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                firstPosition = manager.findFirstVisibleItemPositions(null)[0];
                lastPosition = manager.findLastVisibleItemPositions(null)[0];
            }
            // Already at the top, so there is nothing to do.
            if (firstPosition == 0) return;

            if (lastPosition > 10) {
                recyclerView.scrollToPosition(10);
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            }, 20);

            toTopView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts loading only once the activity exists. It registers for EventBus events and
     * subscribes to the upload and audio-player changes that feed the web view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A finishing activity loads nothing and registers nothing.
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        EventBus.getDefault().register(this);
        // Reply-message entries first ask for the target reply's position so nextPage can start at
        // that reply's page. ReplyPositionCallback calls loadNote afterwards.
        if (entryFrom == CommonConstants.FROM_REPLY_MESSAGE) {
            loadReplyPosition();
        } else {
            loadNote();
        }

        initTitle();

        // The note's own video and voice uploads report progress through the AttachmentListener
        // methods below. Both listeners are removed in onDestroy.
        VideoUploadManager2.getInstance(getContext())
                .addListener(this);
        VoiceUploadManager.getInstance(getContext())
                .addListener(this);

        AttachmentAudioPlayer.getInstance().addListener(attachmentCallback);
        // Runs the callback once so an attachment that is already playing gets marked in the page.
        attachmentCallback.onComplete();
    }

    /**
     * Syncs the web view's audio marks with the shared player. It acts only while the fragment is
     * resumed and the player has a current attachment.
     */
    private void updateAttachmentState() {
        if (!isResumed())
            return;
        Attachment attachment = AttachmentAudioPlayer.getInstance().getCurrentAttachment();
        if (attachment == null)
            return;
        String cid = attachment.getCid();
        // 1 表示正在播放
        if (AttachmentAudioPlayer.getInstance().getPlayState() == 1) {

            // Another attachment has started, so the one marked before is stopped first. At most
            // one attachment therefore shows as playing.
            if (!StringUtils.isEmpty(attachmentCid) && !StringUtils.isEqual(attachmentCid, cid)) {
                if (editorBridge != null) {
                    editorBridge.setAudioStopped(attachmentCid);
                }
            }
            if (editorBridge != null) {
                editorBridge.setAudioPlaying(cid);
            }
            attachmentCid = cid;
        } else {
            // Not playing: the current attachment is marked stopped and nothing is tracked any
            // more.
            if (editorBridge != null) {
                editorBridge.setAudioStopped(cid);
            }
            attachmentCid = null;
        }
    }

    /**
     * The editor preview page and its bridge need JavaScript and DOM storage. From API 21, mixed
     * content is allowed so http resources load inside an https page.
     */
    private void setupWebSettings() {
        WebSettings settings = headerWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Someone else's note that is private (opened state 0) or limited (opened state 2) needs a
     * confirmation before it is forwarded. Own notes and other states are forwarded directly.
     */
    private void onShareClicked() {
        if (noteInfo == null) return;
        if (!StringUtils.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getAccount().getUid())
                && (noteInfo.getOpenedState() == 0
                || noteInfo.getOpenedState() == 2)) {
            showShareConfirm();
        } else {
            forwardNote();
        }
    }

    /**
     * Forwards the loaded note through ForwardHelper2 as source type 2.
     */
    private void forwardNote() {
        if (noteInfo == null) return;
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper2.forward(activity, sourceData);
    }

    /**
     * The confirmation wording depends on the opened state, and confirming calls forwardNote.
     */
    private void showShareConfirm() {
        if (noteInfo == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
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

    /**
     * 导入本地暂存的笔记
     */
    private void showLocalNote(Note note) {
        // Shows a note from the local database as a draft, without using the network. The creator
        // fields come from the current account and the opened state from the note's notebook, then
        // prepareContent runs with draft set.
        reloadView.setVisibility(View.GONE);
        // Merges any pending temp attachment into the stored note first, so the converted NoteInfo
        // includes it.
        attachTempAttachment(note.getAttachment(), note);
        noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

        // No local notebook means the root folder, which is shown as private and with the root
        // folder label.
        NoteBook book = noteBookDao.getNoteBook(note.getNotebookCid());
        if (book == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            noteInfo.setOpenedState(book.getOpenedState());
            noteInfo.setNotebookName(book.getName());
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // Permissions for a local note: deleting the note is off, and replies may be added,
        // deleted and pinned but not updated.
        UserAuth userAuth = new UserAuth();
        OperationAuth operationAuth2 = new OperationAuth();
        operationAuth2.setDelete(0);
        userAuth.setOperationAuth(operationAuth2);
        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);
        userAuth.setReplyAuth(replyAuth);
        noteInfo.setUserAuth(userAuth);
        // A local note shows at least one reader, and a count from an earlier server load is kept.
        if (readCount == 0) {
            readCount = 1;
        }
        noteInfo.setReadPersonCount(readCount);

        noteInfo.setEditorData(noteInfo.getEditorData());
        prepareContent(true);
    }

    /**
     * Returns the note's temp attachment, or null when its serialized form is empty. For a voice
     * attachment whose local file exists and is not empty, the file size and duration are first
     * filled in from that file.
     */
    private Attachment buildTempAttachment(Note note) {
        Attachment tempAttachment = null;
        if (!StringUtils.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            if (tempAttachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                String localPath = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils.isEmpty(localPath)) {
                    File localFile = new File(localPath);
                    if (localFile.exists() && localFile.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(localFile.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getAudioDuration(localFile));
                    }
                }
            }
        }
        return tempAttachment;
    }

    /**
     * Returns the duration in whole seconds by preparing a MediaPlayer on the file, or 0 when the
     * file cannot be prepared. Example: 65400 ms gives 65. The player is released in every case.
     */
    private long getAudioDuration(File file) {
        MediaPlayer player = new MediaPlayer();
        long len = 0;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            len = player.getDuration() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return len;
    }

    /**
     * Appends the temp attachment to the list, creating the list when it is null, then clears the
     * temp fields and saves the note. The attachment is therefore merged once and not again on the
     * next load.
     */
    private void attachTempAttachment(ArrayList<Attachment> attachment, Note note) {
        Attachment tempAttachment = buildTempAttachment(note);
        if (tempAttachment != null) {
            if (attachment == null) {
                attachment = new ArrayList<>();
            }
            attachment.add(tempAttachment);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachment);
            noteDao.saveNoteDefault(note);
        }
    }

    /**
     * Entry point for the main content. Teaching plans go to loadTeachPlan. A note with a local
     * copy in edit status 1 or 3 is shown from the database; any other note is fetched by the note
     * loader.
     */
    private void loadNote() {
        if (StringUtils.isEmpty(uuid)) { //笔记
            Note note = noteDao.getNote(noteId);
            if (note != null && (note.getEditStatus() == 3 || note.getEditStatus() == 1)) {
                // A local display finishes at once, so an active pull-to-refresh is ended here.
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefreshing();
                }
                showLocalNote(note);
                return;
            }
            if (AccountManager.getInstance().isGuest()) {
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefreshing();
                }
                openEditorForNote(-1, note);
                return;
            }
            // The old loader is destroyed so that initLoader loads the current URL.
            loaderManager.destroyLoader(LOADER_NOTE);
            // Example: a 1080 px wide screen at density 3 gives 1080 - 72 = 1008.
            contentWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 24.0F);
            String url = StringUtils.isBlank(sharedNoteId) ?
                    ApiUrls.getNoteUrl(getActivity(), noteId, contentWidth) :
                    ApiUrls.getSharedNoteUrl(getActivity(), sharedNoteId, contentWidth);
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("url", url);
            reloadView.setVisibility(View.GONE);
            // Pull-to-refresh shows its own indicator, so the center spinner is used only for
            // normal loads.
            if (!refreshing) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Any local copy, even one in edit status 2, makes the loader run with cacheOnly set.
            boolean cacheOnly = note != null;
            loaderManager.initLoader(LOADER_NOTE, loaderArgs,
                    new NoteLoaderCallback(cacheOnly));
        } else { //教案
            loadTeachPlan();
        }
    }

    /**
     * 加载教案
     */
    private void loadTeachPlan() {
        // Fetches the teaching plan for courseId and uuid with a JsonTask on the shared executor,
        // then renders it through prepareContent. Guests get nothing.
        if (AccountManager.getInstance().isGuest()) {//访客状态用户
            return;
        }
        contentWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 24.0F);
        String url = ApiUrls.getTeachPlanUrl(courseId, uuid);
        reloadView.setVisibility(View.GONE);
        if (!refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new JsonTask<>(activity, url, TeachPlanData.class, new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateProgress(Object update) {

            }

            @Override
            public void onPostExecute(Object result) {
                // The callback may arrive after the screen has closed, and then nothing is
                // touched.
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefreshing();
                }
                loadingView.setVisibility(View.GONE);
                adapter.loadMoreComplete();
                // A null result ends quietly: the spinner is hidden, and no reload view or message
                // appears.
                if (result == null) {
                    return;
                }
                TData<TeachPlanData> tData = (TData<TeachPlanData>) result;
                // Result 1 means success; the plan data is kept and shown through the web path.
                if (tData.getResult() == 1) {
                    teachPlanData = tData.getData();
                    prepareContent(false);
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    String msg = tData.getErrorMsg();
                    msg = StringUtils.isBlank(msg) ?
                            "教案加载失败了" : msg;
                    ToastUtils2.showText(activity, msg);
                    // On failure the refresh flag is cleared here, because a teaching plan has no
                    // reply load to complete the refresh.
                    if (refreshing) {
                        refreshing = false;
                    }
                }
            }
        }).executeOnExecutor(EXECUTOR, new String[0]);
    }

    /**
     * Requests page nextPage of replies in the current order. A new loader is created for each
     * page, and RepliesCallback merges the result into replies.
     */
    private void loadReplies() {
        if (fromSource == CommonConstants.FROM_NO_REPLY) {
            return;
        }
        loaderManager.destroyLoader(LOADER_REPLIES);
        // Example: a 1080 px screen at density 3 gives 1080 - 210 = 870.
        resultImageWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 70.0F);
        String url = ApiUrls.getNoteRepliesUrl(getActivity(),
                noteId, nextPage, PAGE_SIZE, replyOrder.getOrders(), resultImageWidth);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", url);
        loaderManager.initLoader(LOADER_REPLIES, loaderArgs,
                new RepliesCallback(nextPage));
    }

    /**
     * 点赞
     */
    private void togglePraise() {
        // Praises or unpraises the note optimistically. The URL is chosen from the current state,
        // the local count, praiser list and button are flipped at once, and then the request is
        // sent. PraiseTaskCallback tells other screens when the request succeeds.
        if (praising) return;
        if (noteInfo != null) {
            String url;
            // The URL must be picked before the state is flipped below, or the opposite request
            // would be sent.
            if (noteInfo.getIsPraise() == 0) {
                url = ApiUrls.getPraiseNoteUrl(getActivity(), noteId);
            } else {
                url = ApiUrls.getUnpraiseNoteUrl(getActivity(), noteId);
            }
            if (noteInfo.getIsPraise() == 0) {
                noteInfo.setIsPraise(1);
                noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                PraiseUser user = new PraiseUser();
                user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                user.setUname(AccountManager.getInstance().getAccount().getName());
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
                        String praiserId = praiseUsers.get(i).getUid() + "";
                        if (!praiserId.equals(AccountManager.getInstance().getAccount().getUid())) {
                            continue;
                        }
                        praiseUsers.remove(i);
                        break;
                    }
                }
            }
            setPraiseCount(noteInfo.getPraise_count());
            // With no praisers and no replies left, the adapter's attachment limit is set to 8,
            // the same as in onRepliesLoaded and the reply-editor result.
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                if (replies == null || replies.isEmpty()) {
                    adapter.setAttachmentLimit(8);
                }
            }
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(
                                R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(
                                R.drawable.group_praised), null, null, null);
            }
            if (adapter != null) {
                adapter.setNoteInfo(noteInfo);
                adapter.notifyDataSetChanged();
            }
            // RequestTask sends the request. PraiseTaskCallback sets praising while it runs, so
            // repeated taps are ignored.
            RequestTask task = new RequestTask(getActivity());
            task.setCallback(new PraiseTaskCallback());
            task.execute(new String[]{url});
        }
    }

    /**
     * Starts a reply to the given reply. The reply creator's name becomes the input hint, any
     * reply being edited is dropped, and the editor opens in plain mode.
     */
    private void setReplyTarget(TopicReply parentReply) {
        this.parentReply = parentReply;
        String userName = parentReply.getCreater_name();
        replyInput.setHint("回复 " + userName);
        if (replyEditing) {
            setReplyMode(false);
            this.pendingReplyHint = null;
            this.editingReply = null;
        }
        pendingReplyHint = null;
        openReplyEditor();
    }

    /**
     * Records whether the reply editor is editing an existing reply.
     */
    private void setReplyMode(boolean editing) {
        this.replyEditing = editing;
    }

    /**
     * Pushes a live attachment's status into the web page as JSON. When serialization fails the
     * content stays empty and nothing is sent.
     */
    @Override
    public void onStatusChanged(String cid, LiveStatus status) {
        if (editorBridge != null) {
            String content = "";
            try {
                content = GsonProvider.getGson().toJson(status);
            } catch (Exception ignored) {

            }
            if (!StringUtils.isEmpty(content)) {
                editorBridge.updateLiveStatus(cid, content);
            }
        }
    }

    /**
     * The shared video and voice managers call back for every upload, so each callback first
     * checks that the upload id matches this note's editor data id. A tap resets the progress bar
     * to 0 of 100.
     */
    @Override
    public void onItemClick(UploadAttachment uploadAttachment) {
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            onProgressChanged(uploadAttachment, 0, 100);
        }
    }

    /**
     * Handles a finished upload. Progress is set to 100 of 100, the local file path is cleared so
     * the page uses the uploaded file, and the attachment JSON is sent to the page. Videos get a
     * second, video-specific update.
     */
    @Override
    public void onRemove(UploadAttachment uploadAttachment) {
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            onProgressChanged(uploadAttachment, 100, 100);
            Attachment attachment = uploadAttachment.getAttachment();
            if (attachment != null) {
                if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                    if (attachment.getAtt_voice() != null) {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                    if (attachment.getAtt_video() != null) {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
                // A Gson failure leaves json null, and the page update is skipped.
                String json = null;
                try {
                    json = GsonProvider.getGson().toJson(attachment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isEmpty(json)) {
                    if (editorBridge != null) {
                        editorBridge.updateAttachment(json, uploadAttachment.getAttachment().getCid());
                        if (uploadAttachment.getAttachment().getAttachmentType() == Attachment.TYPE_VIDEO) {
                            editorBridge.updateVideoAttachment(json, uploadAttachment.getAttachment().getCid());
                        }
                    }
                }
            }
        }
    }

    /**
     * A retry shows zero progress and passes 0 as the last bridge argument, where
     * notifyUploadProgress passes 1.
     */
    @Override
    public void onRetry(UploadAttachment uploadAttachment) {
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = uploadAttachment.getAttachment().getCid();
            if (editorBridge != null) {
                editorBridge.updateUploadProgress(cid, 0, 1, 0);
            }
        }
    }

    /**
     * A cancel resets the progress the same way as a retry.
     */
    @Override
    public void onCancel(UploadAttachment uploadAttachment) {
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = uploadAttachment.getAttachment().getCid();
            if (editorBridge != null) {
                editorBridge.updateUploadProgress(cid, 0, 1, 0);
            }
        }
    }

    /**
     * Forwards progress only for this note's uploads.
     */
    @Override
    public void onProgressChanged(UploadAttachment uploadAttachment, int progress, int total) {
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            notifyUploadProgress(uploadAttachment.getAttachment().getCid(), progress, total);
        }
    }


    private void notifyUploadProgress(String cid, int progress, int total) {
        if (editorBridge != null) {
            editorBridge.updateUploadProgress(cid, progress, total, 1);
        }
    }

    /**
     * The adapter calls this when the end of the list is reached; it loads nextPage.
     */
    @Override
    public void onLoadMoreRequested() {
        loadReplies();
    }

    /**
     * Closes any open popup first, so it does not float over the rebuilt rows.
     */
    @Override
    public void onRefresh(NoteDetailRefreshLayout refreshLayout) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshAll();
    }

    /**
     * 编辑笔记
     */
    private void openEditor(int textPosition) {
        // Opens the matching editor after a one-second fast-click guard. Teaching plans open
        // CreateNoteActivity with REQUEST_CREATE_NOTE, and editor-based notes open it with the new
        // editor and REQUEST_EDIT_NOTE. Other notes go through openEditorForNote at the given text
        // position.
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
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
            // The plan is passed as a rich-text note whose cid and editor data id are both the
            // uuid, so the editor saves it under the same id.
            TeachPlan plan = teachPlanData.getPlan();
            if (!StringUtils.isEmpty(uuid) && plan != null) {
                Note note = new Note();
                note.setTitle(plan.getTitle());
                note.setCid(uuid);
                EditorData data = new EditorData();
                data.setId(uuid);
                data.setContent(plan.getContent());
                data.setTitle(plan.getTitle());
                note.setEditorData(data);
                note.setIsRtf(1);
                intent.putExtra("note", note);
            }
            // onActivityResult forwards this editor's result to the host activity, which then
            // finishes.
            startActivityForResult(intent, REQUEST_CREATE_NOTE);
            return;
        }
        if (useWebView) {
            // Ignores a tap that ends a scroll.
            if (System.currentTimeMillis() - lastScrollTime < 500) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("note", noteInfo);
            intent.putExtra("useNewEditor", true);
            if (fromSource == CommonConstants.FROM_GROUP) {
                intent.putExtra(CommonConstants.KEY_FROM, fromSource);
            }
            startActivityForResult(intent, REQUEST_EDIT_NOTE);
        } else {
            // The REQUEST_EDIT_NOTE result finishes this screen, whatever the editor returned.
            openEditorForNote(textPosition, noteInfo);
        }
    }

    /**
     * Opens the old editor at textPosition only for a non-null note whose edit status is not 2;
     * otherwise it does nothing.
     */
    private void openEditorForNote(int textPosition, Note note) {
        if (note != null && (note == null || note.getEditStatus() != 2)) {
            Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
            intent.putExtra("editMode", true);
            intent.putExtra("editPos", textPosition);
            intent.putExtra("note", note);
            if (fromSource == CommonConstants.FROM_GROUP) {
                intent.putExtra(CommonConstants.KEY_FROM, fromSource);
            }
            startActivityForResult(intent, REQUEST_EDIT_NOTE);
        }
    }

    /**
     * 删除笔记
     */
    private void updateRepliesAfterRefresh() {
        // Deletes the note once the user has confirmed; teaching plans are skipped. The local copy
        // is removed first. Drafts and offline cases then only announce the deletion with a
        // NoteRef event and close, while other notes are deleted on the server through
        // DeleteNoteCallback.
        if (teachPlanData != null) {
            return;
        }
        Note localNote = noteDao.getNote(noteId);
        if (localNote != null) {
            noteDao.removeNote(localNote);
        }
        //草稿
        if (draftMode) {
            EventBus.getDefault().post(new NoteRef(noteInfo));
            activity.finish();
            return;
        }
        //没网
        if (!NetworkUtils.isConnected(activity)) {
            EventBus.getDefault().post(new NoteRef(noteInfo));
            activity.finish();
            return;
        }
        // The loader is recreated so the delete URL is always requested.
        loaderManager.destroyLoader(LOADER_DELETE_NOTE);
        String url = ApiUrls.getDeleteNoteUrl(getActivity(), noteId);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", url);
        reloadView.setVisibility(View.GONE);
        if (!refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(LOADER_DELETE_NOTE, loaderArgs,
                new DeleteNoteCallback());
    }

    /**
     * Opens the reward web page for someone else's note; the note's creator gets a toast instead.
     */
    private void rewardNote() {

        if (noteInfo == null) return;

        String creater = AccountManager.getInstance().getAccount().getUid();
        if (noteInfo.getCreaterId().equals(creater)) {
            ToastUtils2.showTextRes(activity, R.string.note_reward_toast);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRewardUrl());
        params.setTitle(getString(R.string.common_reward));
        // The reward parameters are sent as URL-encoded JSON inside form post data, together with
        // a fixed category, the note cid and the creator id.
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("4");
        redPaperParam.setSid(noteInfo.getCid());
        redPaperParam.setName(noteInfo.getNoteTitle(activity));
        redPaperParam.setAttachment(ForwardHelper2.buildNoteAttachment(activity, noteInfo));
        // A Gson failure leaves text empty, so an empty res value is posted.
        String text = "";
        try {
            text = GsonProvider.getGson().toJson(redPaperParam);
        } catch (Exception e) {
        }
        // The one-argument URLEncoder.encode uses the platform default charset.
        String URLEncoderJson = URLEncoder.encode(text);
        params.setPostData(String.format("category=%s&sid=%s&inUid=%s&res=%s",
                "9", noteInfo.getCid(), noteInfo.getCreaterId(), URLEncoderJson));
        params.setUseClientTool(1);
        params.setCanPull(true);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);

    }

    /**
     * Opens the list of reward users, passing count as rewardCount.
     */
    private void showRewardUsers(int count) {
        if (noteInfo == null) return;
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("id", noteId);
        intent.putExtra("rewardCount", count);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

    /**
     * Loads the reward users shown on the note. It needs noteInfo, so it does nothing before the
     * note arrives. RewardListLoader delivers the names to the adapter.
     */
    private void loadPraiseUsers() {
        if (noteInfo == null) return;
        loaderManager.destroyLoader(LOADER_PRAISE_NOTE);
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Passes 1 and 3 as the last two arguments, and deliverResult marks the text when the
        // total exceeds 3.
        String url = ApiUrls.getRewardUsersUrl(uid, "9", noteId, 1, 3);
        new RewardListLoader().execute(new String[]{url});
    }

    private void resetAndLoadReplies() {
        // Leaves reply-message targeting and loads all replies from page 1. The target position
        // and id, entryFrom, the paging counters, replies and listItems are all reset before the
        // request.
        this.recordPosition = 0;
        this.targetReplyId = 0;
        this.listItems.clear();
        this.currentPage = 1;
        this.nextPage = 1;
        this.entryFrom = 0;
        replies.clear();
        loadReplies();
        adapter.setEnableLoadMore(true);
        loadAllView.setVisibility(View.GONE);
        adapter.setAttachmentMode(8);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders the note in two steps. In the background, when the note is the current user's own
     * and has editor data, EditorImageHelper rewrites the HTML, and a non-empty result replaces
     * the content. On the main thread the note is then shown natively or through the web page.
     */
    private void prepareContent(final boolean draft) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // noteInfo must be set whenever there is no teaching plan, because it is read here
                // without a null check.
                if (teachPlanData == null) {
                    if (StringUtils.isEqual(noteInfo.getCreaterId(),
                            AccountManager.getInstance().getAccount().getUid())
                            || StringUtils.isEqual(noteInfo.getCreaterPuid(),
                            AccountManager.getInstance().getAccount().getPuid())) {
                        // 处理图片
                        if (noteInfo.getEditorData() != null) {
                            String htmlContent = EditorImageHelper
                                    .getInstance(getContext())
                                    .processImagesInData(
                                            noteInfo.getEditorData());
                            if (!StringUtils.isEmpty(htmlContent)) {
                                noteInfo.getEditorData().setContent(htmlContent);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);

                // Recorded here, after the background step, so later rebuilds such as
                // refreshDynamicReadCount reuse the same draft state.
                draftMode = draft;

                // Notes without editor data use the native item list; everything else goes through
                // the web page.
                if (teachPlanData == null &&
                        (noteInfo == null || noteInfo.getEditorData() == null)) {
                    bindNoteContent(draft);
                } else {
                    useWebView = true;

                    // The page is already loaded, so it is filled directly and the note is bound.
                    if (webPageFinished) {
                        fillWebContent();
                        bindNoteContent(draft);
                    } else {
                        // First load: the client must be in place before loadUrl, so
                        // onPageFinished can fill and bind once the preview page is ready.
                        setupWebClient(draft);
                        editorBridge = new EditorJsBridge(headerWebView);
                        editorBridge.setCallback(ShowNoteFragment.this);
                        headerWebView.loadUrl(EditorUpdateManager.getInstance(getContext()).getPreviewUrl());
                    }
                }
            }
        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * Installs the header web view's client. onPageFinished waits 100 ms before filling the
     * content. Link taps never navigate the header itself: web links open elsewhere, phone links
     * go to the dialer, and other schemes get the default handling.
     */
    private void setupWebClient(final boolean draft) {
        NBSWebViewClient client = new NBSWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webPageFinished = true;
                        fillWebContent();
                        bindNoteContent(draft);
                    }
                }, 100);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // handle 'tel:' scheme.
                if (url.startsWith("tel:")) {
                    dialPhone(url);
                    return true;
                }
                // mailto links and any scheme other than http, https and ftp are left to the
                // default handling.
                if (url.startsWith("mailto:")
                        || !"http".equalsIgnoreCase(scheme)
                        && !"https".equalsIgnoreCase(scheme)
                        && !"ftp".equalsIgnoreCase(scheme)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Returning true keeps the header page in place.
                WebUrlHelper.openUrl(activity, url);
                return true;
            }
        };
        if (headerWebView instanceof WebView) {
            NBSWebLoadInstrument.setWebViewClient(headerWebView, client);
        } else {
            headerWebView.setWebViewClient(client);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    protected void dialPhone(String url) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 绑定笔记内容
     */
    private void bindNoteContent(boolean draft) {
        // Configures the screen for the loaded note: the bars, the praise state and the adapter's
        // settings and listeners, then it rebuilds listItems. Teaching plans stop after hiding the
        // bars, because their content lives in the web page.
        if (ActivityUtils.isFinished(activity)) {
            return;
        }

        if (teachPlanData != null) {
            bottomBar.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            return;
        }

        // Drafts have no reply bar and no order button.
        if (draft) {
            bottomBar.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        if (noteInfo.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.group_praised), null, null, null);
        }

        setPraiseCount(noteInfo.getPraise_count());

        listItems.clear();
        // In web mode the header was already set in initViews, so it is not set again.
        if (!useWebView) {
            adapter.setHeader(headerView);
        }
        if (draft) {
            adapter.setInfoVisible(false);
        } else {
            adapter.setInfoVisible(true);
        }
        // The adapter calls onLoadMoreRequested on this fragment when the end of the list is
        // reached.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setNoteInfo(noteInfo);
        adapter.setUserAuth(noteInfo.getUserAuth());
        adapter.setDraft(draft);
        adapter.setReplyIndex(targetReplyId);
        adapter.setBodyEditable(showSign);
        adapter.setAttachmentSpacing(replyOrder.getOrders());
        adapter.setBodyListener(new NoteBodyActions());
        adapter.setDataSource(new ContentItemListener() {
            @Override
            public void onImageClick(NoteImage image, int position) {
                // Converts the adapter position to an image index: position 1 gives 0, 3 gives 1
                // and 5 gives 2.
                previewImage((position - 1) / 2, image);
            }

            @Override
            public void onImageEditClick(NoteImage image, int position) {
                onEditClicked(position);
            }

            @Override
            public void onTextEditClick(NoteText text, int position) {
                // Text positions are shifted down by one before they reach onEditClicked.
                onEditClicked(position - 1);
            }

            @Override
            public boolean onTextLongClick(NoteText text, int position) {
                return true;
            }

            @Override
            public boolean canEdit() {
                return true;
            }

            @Override
            public boolean onImageLongClick(NoteImage image, int position) {
                return true;
            }

            @Override
            public boolean canPreviewImage(NoteImage image, int position) {
                return true;
            }
        });
        // Any opened state above 0 gets the public icon.
        if (noteInfo != null && noteInfo.getOpenedState() > 0) {
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.note_detail_title_public_icon),
                    null, null, null);
        } else {
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.note_detail_title_icon),
                    null, null, null);
        }

        adapter.setDetailListener(this);
        // Reply row actions: user and friend taps open profiles, reply taps start a reply,
        // sub-reply taps start an edit, and report, praise and delete go to their helpers.
        adapter.setReplyItemListener(new NoteReplyItem.ReplyListener() {
            @Override
            public void onUserClick(String uid, String puid) {
                dismissInput();
                openLoginInfo(uid, puid);
            }

            @Override
            public void onReplyClick(TopicReply reply) {
                setReplyTarget(reply);
            }

            public void onReply(TopicReply target) {
                setReplyTarget(target);
            }

            @Override
            public void onDeleteReply(TopicReply target) {
                deleteReply(target);
            }

            @Override
            public void onSubReplyClick(TopicReply topicReply, TopicReply replyToTopicReply) {
                replyToReply(topicReply, replyToTopicReply);
            }

            @Override
            public void onReport(TopicReply reply) {
                if (reply == null) {
                    return;
                }
                reportSource("commonReply", reply.getId(), "");
            }

            @Override
            public void onPraise(TopicReply reply) {
                praiseReply(reply);
            }

            @Override
            public UserFlower getUserFlower(TopicReply reply) {
                return ShowNoteFragment.this.getUserFlower(reply.getCreater_id());
            }

            @Override
            public void onFriendsClick(TopicReply reply) {
                openValidateFriend(reply.getCreater_id() + "", false);
            }

            @Override
            public void onPopupShown(PopupWindow popupWindow) {
                ShowNoteFragment.this.popupWindow = popupWindow;
            }

            @Override
            public void onBlankClick() {

            }

            @Override
            public void onPreviewImage(TopicReply reply, int index) {

            }

            @Override
            public void onMoreImages(TopicReply topicReply, int index) {

            }

            @Override
            public void onImageClick(TopicReply reply, int position) {
            }
        });

        // Only published notes page in replies and allow changing the order.
        if (!draft) {
            enableLoadMore();
            rightButton.setEnabled(true);
        }
        updateListItems(draft);
        // Opens the reply editor automatically for the "edit" argument, except for drafts.
        if (editMode && !draft) {
            openReplyEditor();
        }
    }

    /**
     * Builds the JSON for the web page's head section. For teaching plans the flags come from the
     * plan's operation rights. For notes they come from the local copy, its notebook and the
     * server's user rights, and the last rule that applies wins. A Gson failure returns an empty
     * string, which callers skip.
     */
    private String buildNoteHeadJson() {
        NoteHeadInfo noteHeadInfo = new NoteHeadInfo();
        String text = "";
        if (teachPlanData != null) {
            OperationAuth operationAuth = teachPlanData.getOperation();
            TeachPlan teachPlan = teachPlanData.getPlan();
            if (teachPlan != null) {
                noteHeadInfo.setPuid(teachPlan.getPuid());
                noteHeadInfo.setContent("");
                noteHeadInfo.setCreateName(teachPlan.getCreateName());
                noteHeadInfo.setCreateTime(formatTime(teachPlan.getInsertTime()));
                noteHeadInfo.setReadCount("0");
                noteHeadInfo.setUpdateText("");
                // Plans always report opened state 3 and a read count of "0".
                noteHeadInfo.setOpenedState(3);
                noteHeadInfo.setUpdateTime(formatTime(teachPlan.getUpdateTime()));
                // hasDelete follows delete == 1, while hasEdit is set when update is 0.
                if (operationAuth.getDelete() == 1) {
                    noteHeadInfo.setHasDelete(1);
                } else {
                    noteHeadInfo.setHasDelete(0);
                }
                if (operationAuth.getUpdate() == 0) {
                    noteHeadInfo.setHasEdit(1);
                } else {
                    noteHeadInfo.setHasEdit(0);
                }
                noteHeadInfo.setHasReader(1);
            }
        } else {
            noteHeadInfo.setPuid(noteInfo.getCreaterPuid());
            noteHeadInfo.setContent("");
            noteHeadInfo.setCreateName(noteInfo.getCreaterName());
            noteHeadInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
            noteHeadInfo
                    .setReadCount(String.valueOf(noteInfo.getReadPersonCount()));
            noteHeadInfo.setUpdateText("");
            Note note = noteDao.getNote(noteInfo.getCid());
            // A note with no local copy, or one in edit status 2, starts with both flags set to 1.
            if (note == null || note.getEditStatus() == 2) {
                noteHeadInfo.setHasDelete(1);
                noteHeadInfo.setHasEdit(1);
            } else {
                noteHeadInfo.setHasDelete(0);
                noteHeadInfo.setHasEdit(0);
            }
            noteHeadInfo.setHasReader(0);
            if (note != null) {
                NoteBook book = null;
                if (!StringUtils.isEmpty(note.getNotebookCid())) {
                    book = noteBookDao.getNoteBook(note.getNotebookCid());
                }
                // A local notebook with operable 0 sets hasDelete back to 1.
                if (book != null && book.getOperable() == 0) {
                    noteHeadInfo.setHasDelete(1);
                }
            }
            // This rule is checked last, so a server delete right of 1 overrides the notebook rule
            // and sets hasDelete to 0.
            UserAuth userAuth = noteInfo.getUserAuth();
            if (userAuth != null) {
                OperationAuth operation = userAuth.getOperationAuth();
                if (operation != null) {
                    if (operation.getDelete() == 1) {
                        noteHeadInfo.setHasDelete(0);
                    }
                }
            }
            noteHeadInfo.setOpenedState(noteInfo.getOpenedState());
            noteHeadInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
        }
        try {
            text = GsonProvider.getGson().toJson(noteHeadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Sends the title, content and head JSON through the bridge for the plan or the note. Newlines
     * in the title become <br>, and empty values are not sent. Notes also subscribe their
     * attachments to live status updates.
     */
    private void fillWebContent() {
        String title;
        String content;
        // 教案
        if (teachPlanData != null) {
            TeachPlan teachPlan = teachPlanData.getPlan();
            title = teachPlan.getTitle();
            if (!StringUtils.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>");
            }
            String headInfoText = buildNoteHeadJson();
            if (editorBridge != null) {
                content = teachPlan.getContent();
                if (!StringUtils.isEmpty(content)) {
                    // Literal and escaped line breaks, and U+2028, become spaces. Escaped quotes
                    // get one more backslash and apostrophes become &apos;. This keeps the content
                    // intact when passed through the JS bridge.
                    content = content.replaceAll("\\\\n", " ")
                            .replaceAll("\n", " ")
                            .replaceAll("\\\\r", " ")
                            .replaceAll("\r", " ")
                            .replaceAll("\\&quot;", "\\\\&quot;")
                            .replaceAll("'", "&apos;")
                            .replaceAll("\\u2028", " ");
                    if (!StringUtils.isEmpty(content)) {
                        editorBridge.setNoteContent(content);
                    }
                }
                if (!StringUtils.isEmpty(headInfoText)) {
                    editorBridge.setHeadInfo(headInfoText);
                }
                if (!StringUtils.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
        } else if (noteInfo != null && noteInfo.getEditorData() != null) {
            // Same steps as the plan branch, using the note's editor data.
            title = noteInfo.getEditorData().getTitle();
            if (!StringUtils.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>");
            }
            String headInfoText = buildNoteHeadJson();
            if (editorBridge != null) {
                content = noteInfo.getEditorData().getContent();
                if (!StringUtils.isEmpty(content)) {
                    content = content.replaceAll("\\\\n", " ")
                            .replaceAll("\n", " ")
                            .replaceAll("\\\\r", " ")
                            .replaceAll("\r", " ")
                            .replaceAll("\\&quot;", "\\\\&quot;")
                            .replaceAll("'", "&apos;")
                            .replaceAll("\\u2028", " ");
                    if (!StringUtils.isEmpty(content)) {
                        editorBridge.setNoteContent(content);
                    }
                }
                if (!StringUtils.isEmpty(headInfoText)) {
                    editorBridge.setHeadInfo(headInfoText);
                }
                if (!StringUtils.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
            // The subscription happens even when the bridge is null.
            editorLiveStatus
                    .subscribeAttachments(noteInfo.getAttachment());
        }
    }


    /**
     * Formats a timestamp for the head section in the default time zone. Times in the current year
     * use "MM-dd HH:mm" and other years add "yyyy-" in front. The years are compared as four-digit
     * strings.
     */
    private String formatTime(long time) {
        String date_year = new SimpleDateFormat("yyyy")
                .format(new Date()).toString();
        String server_year = new SimpleDateFormat("yyyy").format(
                new Date(time)).toString();

        String currentTime;
        SimpleDateFormat timeFormat = null;
        if (date_year.equals(server_year)) {
            timeFormat = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        currentTime = timeFormat.format(new Date(time)).toString();
        return currentTime;
    }

    /**
     * Only local notes can be edited from their content items; for other notes this only calls
     * dismissInput.
     */
    public void onEditClicked(int position) {
        if (isLocalNote) {
            openEditor(position);
        } else {
            dismissInput();
        }
    }

    /**
     * Opens the image viewer over every image in the note body. A non-negative index is used as
     * given. Otherwise the viewer opens at the image with the same local path, or the same URL
     * when the image has no local path, and the last match wins. Local paths are passed only while
     * the file still exists.
     */
    public void previewImage(int index, NoteImage image) {
        if (noteInfo == null) {
            return;
        }
        ContentItems items = new ContentItems(activity);
        items.setContentText(noteInfo);

        List<NoteImage> imageList = items.getNoteImages();
        ArrayList<TopicImage> topicImageList = new ArrayList<TopicImage>();
        int newIndex = 0;

        for (int i = 0; i < imageList.size(); i++) {
            NoteImage temp = imageList.get(i);
            temp.setPosition(i);
            String imagePath = image.getLocalPath();
            String tempPath = temp.getLocalPath();
            if (!TextUtils.isEmpty(imagePath)) {
                if (!TextUtils.isEmpty(tempPath) && imagePath.equals(tempPath)) {
                    newIndex = i;
                }
            } else {
                String imgUrl = image.getImgUrl();
                String tempUrl = temp.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(tempUrl) && imgUrl.equals(tempUrl)) {
                    newIndex = i;
                }
            }
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(temp.getImgUrl());


            if (!TextUtils.isEmpty(tempPath)) {
                File file = new File(tempPath);
                if (file != null && file.exists()) {
                    topicImage.setLocalPath(tempPath);
                } else {
                    topicImage.setLocalPath(null);
                }
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(temp.isUploadOriginal());
            topicImage.setCode(temp.getCode());
            topicImage.setPosition(i);
            topicImageList.add(topicImage);
        }
        // Without a match newIndex stays 0, and the viewer opens at the first image.
        int index1 = index >= 0 ? index : newIndex;
        markImagesEditable(topicImageList);
        TopicImageViewerActivity.startPreview(getContext(), topicImageList, index1, true);
    }

    private void deleteNoteAction() {
        dismissInput();
        if (noteInfo == null) {
            return;
        }
        ContentItems items = new ContentItems(activity);
        items.setContentText(noteInfo.getContent());
        String content = items.getTxtContentText();
        if (StringUtils.isBlank(content)) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        View contentView = inflater.inflate(
                R.layout.pw_toolbar_1, null);
        LinearLayout items_layout = (LinearLayout) contentView.findViewById(R.id.llItems);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        window.setBackgroundDrawable(new ColorDrawable(
                activity.getResources().getColor(
                        android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        Button copyButton = (Button) contentView
                .findViewById(R.id.btn);
        copyButton
                .setText(activity
                        .getString(R.string.topiclist_code_Copy));
        copyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                copyNoteText();
            }
        });

        final View diliverItem = inflater.inflate(
                R.layout.pw_toolbar_item, null);
        final Button diliverButton = (Button) diliverItem
                .findViewById(R.id.btn1);
        diliverButton.setText(activity
                .getString(R.string.topic_Report));
        diliverButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                if (noteInfo == null) {
                    return;
                }
                reportSource("note", 0, noteInfo.getCid());
            }
        });
        if (!StringUtils.isEqual(noteInfo.getCreaterPuid(), AccountManager
                .getInstance().getAccount().getPuid())
                && !StringUtils.isEqual(noteInfo.getCreaterPuid(), AccountManager
                .getInstance().getAccount().getUid())) {
            items_layout.addView(diliverItem);
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));

        int itemWidth = contentView.getMeasuredWidth();
        int itemHeight = contentView.getMeasuredHeight();
        View view = null;
        Rect anchorRect = new Rect();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof ContentTextViewNew || child instanceof ContentImageViewNew) {
                view = child;
                break;
            }
        }
        if (view != null) {
            view.getGlobalVisibleRect(anchorRect);
            int paddingTop = 30;
            int offsetY = -itemHeight + anchorRect.top;
            int finalOffsetY;
            int minOffsetY = DensityUtils.dp2px(getContext(), paddingTop);
            if (offsetY < minOffsetY) {
                finalOffsetY = minOffsetY;
            } else {
                finalOffsetY = offsetY;
            }
            window.showAtLocation(view, Gravity.TOP, 0, finalOffsetY);
            DialogManager.getInstance().track(window);
        }
    }

    private void copyNoteText() {
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ContentItems items = new ContentItems(activity);
        items.setContentText(noteInfo.getContent());
        String content = items.getTxtContentText();
        if (StringUtils.isBlank(content)) {
            content = "";
        }
        clipboard.setText(content);
    }

    /**
     * Opens the report screen for the current account. Replies are reported by numeric id under
     * "commonReply", and notes by cid string with id 0.
     */
    private void reportSource(String type, long sourceId, String sourceIdStr) {
        Intent data = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", sourceIdStr);
        data.putExtra("args", bundle);
        startActivity(data);
    }

    /**
     * Asks the server where the target reply sits, using noteInfo's cid once the note is loaded
     * and noteId before that. ReplyPositionCallback continues the flow.
     */
    private void loadReplyPosition() {
        loaderManager.destroyLoader(LOADER_REPLY_POSITION);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        String id = noteInfo == null ? noteId : noteInfo.getCid();
        String url = ApiUrls.getReplyPositionUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                targetReplyId, "", id);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", url);
        loaderManager.initLoader(LOADER_REPLY_POSITION, loaderArgs,
                new ReplyPositionCallback());
    }

    /**
     * Lets the adapter request more replies.
     */
    private void enableLoadMore() {
        adapter.setEnableLoadMore(true);
    }

    /**
     * Loads the flower data for reply creators. The manager is created once, shares this
     * loaderManager, and redraws the list when its data changes.
     */
    private void refreshFlowers() {
        if (flowerManager == null) {
            flowerManager = new FlowerManager(activity,
                    loaderManager);
            flowerManager.setListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        flowerManager.loadFlowers(collectCreatorIds());
    }

    /**
     * Collects the creator ids of top-level replies only, as strings, keeping duplicates. The list
     * is empty when replies is null.
     */
    private List<String> collectCreatorIds() {
        List<String> uids = new ArrayList<>();
        if (replies == null) {
            return uids;
        }
        for (TopicReply reply : replies) {
            uids.add(reply.getCreater_id() + "");
        }
        return uids;
    }

    /**
     * Returns null until refreshFlowers has created the manager.
     */
    private UserFlower getUserFlower(int uid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.getFlower(uid + "");
    }

    /**
     * Opens the friend validation screen for a reply creator; its result redraws the list.
     */
    private void openValidateFriend(String uid, boolean isPUid) {
        ValidateFriendActivity.startForResult(activity, REQUEST_VALIDATE_FRIEND,
                uid, isPUid);
    }

    /**
     * Makes the title area show the note's notebook and open it on tap. Nothing changes when no
     * notebook name is known. Otherwise both title views become clickable, the subtitle shows the
     * notebook name in blue, and setTitleForNote sets the open-state label.
     */
    private void initTitle() {
        if (fromSource == CommonConstants.FROM_DYNAMIC) {
            if (fromSource != CommonConstants.FROM_GROUP && fromSource != CommonConstants.FROM_GROUP_PUSH) {
                return;
            }
        }

        if (StringUtils.isEmpty(notebookName)) {
            return;
        }

        titleView.setOnClickListener(clickHandler);
        subtitleView.setOnClickListener(clickHandler);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subtitleView.setTextColor(0xff0099ff);
        subtitleView.setText(notebookName);

        setTitleForNote(notebookCid, createrId, createrPuId);

        if (!showTitleLeft) {
            titleView.setText("");
        }
    }

    /**
     * Opens a notebook's note list. Viewers other than the creator, and any viewer before the note
     * loads, get the shared list, with the creator's name in parentheses once the note is known.
     * The creator gets the local list when the notebook exists locally or the cid is empty (the
     * root folder), and the shared list otherwise.
     */
    private void openSharedNoteList(String noteBookCid, String noteBookName) {
        if (noteInfo == null
                || (!TextUtils.equals(AccountManager.getInstance().getAccount().getUid(),
                noteInfo.getCreaterId()) && !TextUtils.equals(AccountManager
                .getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {

            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            intent.putExtra(
                    "noteBookName",
                    noteInfo == null ? noteBookName
                            : (noteBookName + "(" + noteInfo.getCreaterName() + ")"));
            startActivity(intent);
        } else {
            NoteBook book = noteBookDao.getNoteBook(noteBookCid);
            if (book != null || StringUtils.isEmpty(noteBookCid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", book);
                FragmentLauncher.startFragment(activity,
                        NoteListFragment.class, bundle);
            } else {
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", noteBookCid);
                intent.putExtra(
                        "noteBookName",
                        noteInfo == null ? noteBookName
                                : (noteBookName + "(" + noteInfo.getCreaterName() + ")"));
                startActivity(intent);
            }
        }
    }

    /**
     * For the creator's own notebook, the title shows its open state and the subtitle its name.
     * Everyone else, and a notebook missing locally, get the plain note tab label in brackets.
     */
    private void setTitleForNote(String folderUUID, String uid, String puid) {
        // With no creator ids at all, the plain label is shown.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) {
            titleView.setText("[" + activity.getString(R.string.tab_note) + "]");
            return;
        }
        if (TextUtils.equals(uid, AccountManager.getInstance().getAccount().getUid())
                || TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
            // Only a non-empty notebookCid leads to the notebook lookup.
            if (!StringUtils.isEmpty(notebookCid)) {
                NoteBook book = NoteBookDao.getInstance(activity).getNoteBook(folderUUID);
                if (book != null) {
                    setTitleOpenState(book.getOpenedState());
                    subtitleView.setText(book.getName());
                    return;
                }
            }
        }
        titleView.setText("[" + activity.getString(R.string.tab_note) + "]");
    }

    /**
     * Chooses the label for an opened state: 1 is friend-shared and 3 is public, while 0, 2 and
     * any other value get the plain note label.
     */
    private void setTitleOpenState(int state) {
        if (fromSource == CommonConstants.FROM_DYNAMIC) {
            if (fromSource != CommonConstants.FROM_GROUP && fromSource != CommonConstants.FROM_GROUP_PUSH) {
                return;
            }
        }

        String title = "[" + activity.getString(R.string.tab_note) + "]";
        if (state == 0) {
            title = "[" + activity.getString(R.string.tab_note) + "]";
        } else if (state == 1) {
            title = "[好友共享]";
        } else if (state == 2) {
            title = "[" + activity.getString(R.string.tab_note) + "]";
        } else if (state == 3) {
            title = "[公开笔记]";
        }
        titleView.setText(title);
        if (!showTitleLeft) {
            titleView.setText("");
        }
    }

    /**
     * Praises or unpraises a reply. The reply's own state changes only after the server reports
     * success, in PraiseReplyCallback. Taps within the fast-click window are ignored.
     */
    private void praiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(LOADER_PRAISE_REPLY);
        loadingView.setVisibility(View.VISIBLE);
        String url = reply.getIsPraise() == 1 ?
                ApiUrls.getUnpraiseReplyUrl(reply.getUuid()) : ApiUrls.getPraiseReplyUrl(reply.getUuid());
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", url);
        loaderManager.initLoader(LOADER_PRAISE_REPLY, loaderArgs,
                new PraiseReplyCallback(reply));
    }

    /**
     * Registers the live ids from each top-level reply's attachments with the poller; second-level
     * replies are not scanned.
     */
    private void registerReplyLives(List<TopicReply> repliesData) {
        if (repliesData != null) {
            for (TopicReply topicReply : repliesData) {
                liveStatusPoller
                        .addLiveIdsFromAttachments(topicReply.getAttachment());
            }
        }
    }

    /**
     * Sorts pinned replies first, by descending top value. Replies with top 0 are ordered by
     * create time, ascending when orders is 0 and descending otherwise. Replies with equal
     * non-zero top values compare as equal.
     */
    private void sortReplies() {
        if (replies == null) {
            return;
        }
        Collections.sort(replies, new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply o1, TopicReply o2) {
                if (o1.getTop() == o2.getTop() && o1.getTop() == 0) {
                    if (replyOrder.getOrders() == 0) {
                        // Equal times return 0, so two replies with the same time compare as
                        // equal.
                        return o1.getCreate_time() > o2.getCreate_time() ? 1
                                : o1.getCreate_time() < o2.getCreate_time() ? -1 : 0;
                    } else {
                        return o1.getCreate_time() > o2.getCreate_time() ? -1
                                : o1.getCreate_time() < o2.getCreate_time() ? 1 : 0;
                    }
                } else {
                    // Example: top values 2, 0, 1 sort to 2, 1, 0. Collections.sort is stable, so
                    // replies that compare as equal keep their loaded order.
                    return o1.getTop() < o2.getTop() ? 1 : o1.getTop() > o2.getTop() ? -1 : 0;
                }
            }
        });
    }

    /**
     * Redraws the reply section after the replies changed. It rebuilds the reply rows, sets the
     * footer and load-all state, scrolls once to the target reply in reply-message mode, and
     * reloads the flowers.
     */
    public void onRepliesLoaded() {
        if (adapter == null || noteInfo == null) {
            return;
        }
        // Replaces only the reply rows in listItems; the note rows stay.
        clearReplies();
        // When every page is loaded, an empty reply list hides the footer; otherwise the end text
        // is set.
        if (currentPage >= pageCount) {
            if (replies.size() == 0) {
                footer.setNoMoreText("");
                adapter.setLoadMoreVisible(false);
            } else {
                footer.setNoMoreText(getString(R.string.topiclist_code_thatall));
                // 列表内容不足一屏时也显示底部提示
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Checked after layout: the footer shows only when every item fits on
                        // screen, so short lists still get the end text.
                        if (recyclerView.getChildCount() >= adapter
                                .getItemCount()) {
                            adapter.setLoadMoreVisible(true);
                        } else {
                            adapter.setLoadMoreVisible(false);
                        }
                    }
                }, 200);
            }
        } else {
            // More pages remain, so the adapter may request again.
            adapter.loadMoreComplete();
        }
        refreshFlowers();
        if (entryFrom == CommonConstants.FROM_REPLY_MESSAGE) {
            if (targetReplyId != 0 && replies.size() > 0) {
                if (!scrolledToReply) {
                    scrolledToReply = true;
                    // findReplyIndex searches listItems, and the scroll target adds one to that
                    // index. A missing reply is reported with a toast.
                    final int index = findReplyIndex(listItems);
                    if (index >= 0) {
                        if (recyclerView.getAdapter() != null && index < adapter.getItemCount()) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    recyclerView.scrollToPosition(index + 1);
                                }
                            }, 200);
                        }
                    } else {
                        ToastUtils2.showText(activity, "没有找到该评论");
                    }
                }
            }
        }

        // Load-all shows only when there is more than one reply.
        if (!replies.isEmpty()) {
            if (replies.size() == 1) {
                adapter.setLoadAllVisible(false);
            } else {
                adapter.setLoadAllVisible(true);
            }
            adapter.setAttachmentSpacing(replyOrder.getOrders());
        } else {
            adapter.setLoadAllVisible(false);

            // With no replies and no praisers, the attachment limit is set to 8, as in
            // togglePraise.
            if (noteInfo.getPraise_users() == null
                    || (noteInfo.getPraise_users() != null
                    && noteInfo.getPraise_users().isEmpty())) {
                adapter.setAttachmentLimit(8);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 组装笔记和回复的数据链
     */
    private void updateListItems(boolean draft) {
        // Rebuilds listItems from noteInfo and replies, and does nothing before noteInfo exists.
        // Native mode adds the note head, the content items and an attachment container. Published
        // notes then add the reply-section head and the flattened replies.
        if (noteInfo == null) {
            return;
        }
        listItems.clear();
        // In web mode the body lives in the header web view, so no note rows are added.
        if (!useWebView) {
            // 笔记
            NoteHeadInfo noteHeadInfo = new NoteHeadInfo();
            noteHeadInfo.setPuid(noteInfo.getCreaterPuid());
            noteHeadInfo.setCreateName(noteInfo.getCreaterName());
            noteHeadInfo.setCreateTime(noteInfo.getUpdateTimeStr());
            noteHeadInfo.setReadCount(String.valueOf(noteInfo.getReadCount()));
            noteHeadInfo.setHasDelete(0);
            noteHeadInfo.setHasEdit(0);
            noteHeadInfo.setOpenedState(noteInfo.getOpenedState());
            noteHeadInfo.setUpdateTime(noteInfo.getUpdateTimeStr());
            String text = "";
            try {
                text = GsonProvider.getGson().toJson(noteHeadInfo);
            } catch (Exception e) {
            }
            Log.i("HtmlEditor", "json字符串：:" + text);
            // A NoteDetailHeader of type 0 is the note head row, and type 1 is the reply-section
            // head.
            NoteDetailHeader head = new NoteDetailHeader(0);
            head.setmNote(noteInfo);
            listItems.add(head);
            ContentItems items = new ContentItems(activity);
            items.setContentText(noteInfo);
            // A trailing text item that is only whitespace is dropped, so the body does not end in
            // a blank row.
            if (!items.isEmpty()) {
                Parcelable entity = items.get(items.size() - 1);
                if (entity instanceof NoteText) {
                    String text1 = ((NoteText) entity).getText();
                    if (StringUtils.isEmpty(text1.trim())) {
                        items.remove(entity);
                    }
                }
            }
            listItems.addAll(items);
            ArrayList<Attachment> attachment = noteInfo
                    .getAttachment();
            // All attachments go into a single container row.
            if (attachment != null) {
                AttachmentList container = new AttachmentList();
                container.setAttachmentList(attachment);
                listItems.add(container);
            }
        }
        // 未发表则无评论列表
        if (!draft) {
            NoteDetailHeader reply = new NoteDetailHeader(1);
            reply.setmNote(noteInfo);
            listItems.add(reply);
        }
        if (!draft) {
            // 回复
            if (replies != null && !replies.isEmpty()) {
                appendRepliesToList();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flattens the replies: each top-level reply is followed by its second-level replies, in
     * order.
     */
    private void appendRepliesToList() {
        List<Parcelable> temp = new ArrayList<>();
        for (TopicReply reply : replies) {
            temp.add(reply);
            if (reply.getSecond_data() != null
                    && !reply.getSecond_data().isEmpty()) {
                temp.addAll(reply.getSecond_data());
            }
        }
        listItems.addAll(temp);
    }

    /**
     * Opens the reply editor with input type 0.
     */
    private void openReplyEditor() {
        startReplyEditor(0);
    }

    /**
     * Opens the reply editor for a new reply, a reply to parentReply, or an edit of editingReply;
     * both may be null. inputType is passed through: 0 from the input box, 1 from the image button
     * or when editing a reply with images, and 3 from the smilies button. The editor's result
     * comes back in onActivityResult.
     */
    private void startReplyEditor(int inputType) {
        if (noteInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("parentReply", parentReply);
        bundle.putParcelable("editReply", editingReply);
        bundle.putParcelable("noteInfo", noteInfo);
        bundle.putInt("resultImageWidth", resultImageWidth);
        bundle.putInt("inputType", inputType);
        bundle.putInt("canChooseOriginalImg", 1);
        Intent data = new Intent(activity, NoteReplyEditorActivity.class);
        data.putExtra("args", bundle);
        startActivityForResult(data, REQUEST_REPLY_EDITOR);
        // No transition animation runs between the two screens.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Starts the camera with an output file in the crop image directory, named by the current
        // time. A top-level reply allows 9 images and a reply to a reply allows 3.
        if (parentReply == null) {
            if (selectedImages.size() >= 9) {
                ToastUtils2.showText(
                        activity,
                        "评论最多只能添加9张图片");
                return;
            }
        } else if (selectedImages.size() >= 3) {
            ToastUtils2.showText(
                    activity,
                    "回复评论最多只能添加3张图片");
            return;
        }


        String suffix = ".jpg";
        String target = CropHelper.getImageDirectory() + System.currentTimeMillis()
                + suffix;
        File output = new File(target);
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        // The file is shared through the app's FileProvider, so the authority must match the
        // provider declared for the app.
        Uri uri = AppFileProvider.getUriForFile(this.getContext(), "com.elnoren.mobile.campus.appFileProvider", output);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 选择图片
     */
    private void pickImages() {
        Intent data = new Intent(activity, AlbumActivity.class);
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        if (parentReply == null) {
            images.addAll(selectedImages);
            data.putExtra("imgMaxSize", 9);
        } else {
            images.addAll(selectedImages);
            data.putExtra("imgMaxSize", 3);
        }
        data.putExtra("selectedBmp", images);
        startActivityForResult(data, REQUEST_ALBUM);
    }


    @Override
    public void onDestroy() {
        // Sends slide index 0 for this note, removes the upload, audio and EventBus registrations,
        // and releases the live status resources. The praise observer and the editor live status
        // are cleared in onDetach.
        ScreenCastController2.getInstance().sendSlideByIndex(getContext(), noteId, 0);
        VideoUploadManager2.getInstance(getContext())
                .removeListener(this);
        VoiceUploadManager.getInstance(getContext())
                .removeListener(this);
        AttachmentAudioPlayer.getInstance().removeListener(attachmentCallback);
        EventBus.getDefault().unregister(this);
        chatLiveManager.clearEntries();
        liveStatusPoller.release();

        super.onDestroy();
    }

    public boolean isReplyEnabled() {
        return replyEnabled;
    }

    public boolean isNoteUpdated() {
        return noteUpdated;
    }

    public boolean isSubReplyEditing() {
        return subReplyEditing;
    }

    /**
     * Deletes a reply on the server, and ReplyDeleteCallback removes it locally on success.
     * Exceptions while starting the loader are printed.
     */
    public void deleteReply(TopicReply reply) {
        try {
            loaderManager.destroyLoader(LOADER_DELETE_REPLY);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteReplyUrl(reply.getUuid());
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("url", url);
            loaderManager
                    .initLoader(LOADER_DELETE_REPLY, loaderArgs,
                            new ReplyDeleteCallback(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a user profile by uid or puid; either one may be null.
     */
    protected void openLoginInfo(String uid, String pId) {
        Intent data = new Intent(activity, LoginInfoActivity.class);
        data.putExtra("uid", uid);
        data.putExtra("puid", pId);
        startActivityForResult(data, REQUEST_LOGIN_INFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the results of launched screens. A reply editor result adds or updates a reply
        // in place without a reload, and both note editors close this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_INFO) {
            if (adapter != null) {
            }
        } else if (requestCode == 65298) {
            // For this literal request code, a returned noteInfo replaces the shown note and marks
            // it as updated.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            noteInfo = data.getParcelableExtra("noteInfo");
            adapter.setNoteInfo(noteInfo);
            adapter.notifyDataSetChanged();
            noteUpdated = true;
        } else if (requestCode == REQUEST_REPLY_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                if (noteInfo == null) {
                    return;
                }
                TopicReply data2 = data.getParcelableExtra("reply");
                // A successful result without a reply only clears the reply target.
                if (data2 == null) {
                    parentReply = null;
                    return;
                }
                // No reply was being edited, so the result is a new reply.
                if (editingReply == null) {
                    // The new reply belongs to the top-level reply that either is parentReply or
                    // holds it in its second_data. Example: answering sub-reply 7 under reply 3
                    // appends the result to reply 3's second_data, with 7's creator as replyTo.
                    if (parentReply != null) {
                        for (TopicReply reply : replies) {
                            List<TopicReply> subReplies = reply.getSecond_data();
                            TopicReply _temp = reply;
                            if (reply.getId() != parentReply.getId()
                                    && subReplies != null) {
                                for (TopicReply temp : subReplies) {
                                    if (temp.getId() == parentReply.getId()) {
                                        _temp = temp;
                                        break;
                                    }
                                }
                            }
                            if (_temp.getId() == parentReply.getId()) {
                                // Only answers to a sub-reply carry replyTo; a direct answer to a
                                // top-level reply does not.
                                if (!_temp.equals(reply)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(parentReply
                                            .getCreater_id());
                                    replyTo.setReplyToPuid(parentReply
                                            .getCreaterPuid());
                                    replyTo.setReplyToName(parentReply
                                            .getCreater_name());
                                    data2.setReplyTo(replyTo);
                                }
                                if (reply.getSecond_data() == null) {
                                    reply.setSecond_data(new ArrayList<TopicReply>());
                                }
                                reply.getSecond_data().add(data2);
                                break;
                            }
                        }
                    } else {
                        // A top-level reply gets parent id -1 and is added at the end in ascending
                        // order or at the start in descending order.
                        data2.setParent_id(-1);
                        if (replyOrder.getOrders() == 0) {
                            replies.add(data2);
                        } else {
                            replies.add(0, data2);
                        }
                    }
                    // Only top-level replies change the reply counts.
                    if (parentReply == null) {
                        replyCount++;
                        noteInfo.setReply_count(
                                noteInfo.getReply_count() + 1);
                    }
                    updateListItems(false);
                    parentReply = null;

                    replyInput.setHint(getString(R.string.reply_note_hint));
                    // When everything is loaded, meaning the count plus the offset of skipped
                    // earlier pages reaches replyCount, the footer and load-all are updated the
                    // same way as in onRepliesLoaded.
                    if (replies.size() + getAscendingOffset() >= replyCount) {
                        if (replies.size() == 0) {
                            adapter.setLoadAllVisible(false);
                            if (noteInfo.getPraise_users() == null
                                    || (noteInfo.getPraise_users() != null
                                    && noteInfo.getPraise_users().isEmpty())) {
                                adapter.setAttachmentLimit(8);
                            }
                            footer.setNoMoreText("");
                            adapter.setLoadMoreVisible(false);
                        } else {
                            footer.setNoMoreText(
                                    getString(R.string.topiclist_code_thatall));
                            // 列表内容不足一屏时也显示底部提示
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (recyclerView.getChildCount() >= adapter
                                            .getItemCount()) {
                                        adapter.setLoadMoreVisible(true);
                                    } else {
                                        adapter.setLoadMoreVisible(false);
                                    }
                                }
                            }, 200);
                            if (replies.size() == 1) {
                                adapter.setLoadAllVisible(false);
                            } else {
                                adapter.setLoadAllVisible(true);
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Edit case: the content, images, update text and mentions are copied onto the
                    // existing reply; attachments are copied only when the result has some.
                    editingReply.setContent(data2.getContent());
                    editingReply.setImg_data(data2.getImg_data());
                    editingReply.setUpdateText(data2.getUpdateText());
                    editingReply.setAtTo(data2.getAtTo());
                    if (data2.getAttachment() != null) {
                        if (data2.getAttachment().size() > 0) {
                            editingReply.setAttachment(data2.getAttachment());
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    replyInput.setHint(getString(R.string.reply_note_hint));
                    editingReply = null;
                    parentReply = null;
                }
                // Flowers reload in case there is a new creator, and the NoteInfoStatus event lets
                // other screens update their reply count.
                refreshFlowers();
                EventBus.getDefault().post(new NoteInfoStatus(noteInfo, true));

            } else {
                // The editor was cancelled, so the reply target and the edit state are cleared.
                replyInput.setHint(getString(R.string.reply_note_hint));
                editingReply = null;
                parentReply = null;
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_EDIT_NOTE) {
            // Closes this screen after the note editor returns, whatever the result.
            activity.finish();
        } else if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                @SuppressWarnings("unchecked")
                List<ImageItem> previewImages = (List<ImageItem>) data
                        .getSerializableExtra("selectedBmp");
                if (previewImages != null) {
                    previewImages.isEmpty();
                }
            }
        } else if (requestCode == REQUEST_CREATE_NOTE) {
            // Passes a successful result up to the host activity before closing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    /**
     * Restores the reply draft saved for this note. The draft text becomes the input hint, and the
     * number of non-blank image paths shows as a badge. Example: images ["a", "", "b"] give 2.
     */
    private void restoreReplyDraft() {
        String id = "note_" + noteId;
        // Drafts are stored under "note_" followed by the note id.
        Map<String, String> draft = replyDao.findReplies(id);
        if (draft != null) {
            String replyText = draft.get("replyContent");
            if (StringUtils.isEmpty(replyText)) {
                replyInput.setHint(getString(R.string.reply_note_hint));
            } else {
                replyInput.setHint(replyText);
            }
            String replyImage = draft.get("images");
            int draftCount = 0;
            // A malformed images value is printed and counts as no images.
            if (!StringUtils.isBlank(replyImage)) {
                try {
                    List<String> images = GsonProvider.getGson().fromJson(
                            replyImage, new TypeToken<List<String>>() {
                            }.getType());
                    if (images != null && !images.isEmpty()) {
                        for (String path : images) {
                            if (!StringUtils.isBlank(path)) {
                                draftCount++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (draftCount > 0) {
                imageCountView.setText(draftCount + "");
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            replyInput.setHint(getString(R.string.reply_note_hint));
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    /**
     * Removes every reply row, top-level or second-level, from listItems and appends the current
     * replies again. It iterates backwards, so a removal does not shift rows that have not been
     * visited yet.
     */
    private void clearReplies() {
        if (listItems == null || listItems.isEmpty()) {
            return;
        }
        for (int i = listItems.size() - 1; i >= 0; i--) {
            Parcelable entity = listItems.get(i);
            if (entity instanceof TopicReply) {
                listItems.remove(i);
            }
        }
        appendRepliesToList();
    }

    /**
     * Flips the reply order. When every reply is already loaded (the count plus the offset equals
     * replyCount, or the last page was received), the list is reversed locally. Otherwise paging
     * restarts and page 1 is loaded in the new order.
     */
    private synchronized void toggleOrder() {
        // Load-more and the order button are disabled during the switch and re-enabled in both
        // branches.
        adapter.setEnableLoadMore(false);
        rightButton.setEnabled(false);
        // 0升序 1降序
        replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
        adapter.setAttachmentSpacing(replyOrder.getOrders());
        if (replies != null && !replies.isEmpty()) {
            if (replies.size() + getAscendingOffset() == replyCount
                    || currentPage == pageCount) {
                // Reversing keeps the loaded replies instead of fetching them again.
                Collections.reverse(replies);
                adapter.setEnableLoadMore(true);
                rightButton.setEnabled(true);
                clearReplies();
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // Setting replyCount to 0 makes RepliesCallback take the server total from the next page.
        replies.clear();
        replyCount = 0;
        currentPage = 1;
        pageCount = 1;
        nextPage = 1;
        loadReplies();
        adapter.setEnableLoadMore(true);
        rightButton.setEnabled(true);
        updateListItems(false);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    /**
     * Edits topicReply and keeps replyToReply as its parent. The editor opens with input type 1
     * when the reply already has images.
     */
    private void replyToReply(TopicReply topicReply, TopicReply replyToReply) {
        setReplyMode(true);
        editingReply = topicReply;
        parentReply = replyToReply;
        List<TopicImage> images = topicReply.getImg_data();
        if (images != null && images.size() > 0) {
            startReplyEditor(1);
        } else {
            startReplyEditor(0);
        }
    }

    @Override
    public void setEditable(boolean canEdit) {

    }

    /**
     * The refresh layout's own load-more is off, because the adapter handles paging.
     */
    @Override
    public boolean canLoadMore(NoteDetailRefreshLayout refreshLayout) {
        return false;
    }

    public void onRefreshStateChanged(boolean pullDown) {

    }

    @Subscribe
    public void openLive(ChatCourseHolder holder) {

    }

    /**
     * Undoes the registrations made in onAttach, so the singleton notifier no longer holds this
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        editorLiveStatus.clear();
        NotePraiseStateNotifier.getInstance().unregisterObserver(noteObserver);
        editorLiveStatus.setListener((EditorLiveStatusManager.StatusListener) null);
    }

    /**
     * Returns the index in listItems of the first reply, top-level or second-level, whose id is
     * targetReplyId, or -1 when it is not loaded.
     */
    private int findReplyIndex(List<Parcelable> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            Parcelable entity = nodes.get(i);
            if (entity instanceof TopicReply) {
                if (((TopicReply) entity).getId() == targetReplyId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int getPageOffset() {
        if (replyOrder.getOrders() == 0) {// 升序
            if (recordPosition - 1 <= 0) {
                return 0;
            }
            return (recordPosition - 1) / PAGE_SIZE * PAGE_SIZE;
        }
        if (recordPosition + 1 > replyAllCount) {
            return 0;
        }
        return (replyAllCount - recordPosition + 1) / PAGE_SIZE * PAGE_SIZE;
    }

    /**
     * Returns the number of replies before the target reply's page in ascending order. Example:
     * recordPosition 45 gives (44 / 20) * 20 = 40, and positions 0 and 1 give 0.
     */
    private int getAscendingOffset() {
        if (recordPosition - 1 <= 0) {
            return 0;
        }
        return (recordPosition - 1) / PAGE_SIZE * PAGE_SIZE;
    }

    public void onTextClick(String url) {
        handleLinkClick(url, false);
    }

    public void handleLinkClick(String url, boolean longClick) {
    }

    public void dismissInput() {
    }

    @Override
    public boolean canGoBack() {
        return false;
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

    @Override
    public void onTextReceived(String content) {

    }

    @Override
    public void onReplyItemClick(TopicReply reply) {

    }

    /**
     * Shows the praise count, capped at "999+"; a count of zero or less hides it.
     */
    private void setPraiseCount(int count) {
        if (count > 0) {
            if (count > 999) {
                praiseCountView.setText("999+");
            } else {
                praiseCountView.setText(count + "");
            }
            praiseCountView.setVisibility(View.VISIBLE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the right button into a favorite toggle, based on whether the note is already saved
     * for the current account under a fixed category id. A saved note gets a gray button that
     * removes it. An unsaved note gets a blue button that asks for a folder and saves it. Each
     * result calls this method again to redraw the button.
     */
    private void updateFavorButton() {
        if (noteInfo == null) {
            return;
        }
        final Resource resource = ResourceDao.getInstance(getActivity())
                .getResource(AccountManager.getInstance().getAccount().getUid(),
                        "100000021",
                        noteInfo.getCid());
        if (resource != null) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText(R.string.bookCollections_added_favor);
            rightButton.setTextColor(0xff999999);
            rightButton.setBackgroundResource(R.drawable.gray_btn_border_width_100);
            // This replaces the order-toggle listener set in initViews.
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    ResourceCollector2.removeResource(getActivity(), resource,
                            new ResourceCollector2.ActionCallback() {

                                @Override
                                public void onStart() {
                                    rightButton.setEnabled(false);
                                }

                                @Override
                                public void onResult(Result result) {
                                    // The result may arrive after the screen has closed.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    ToastUtils2.showMessage(getActivity(),
                                            result.getMessage());
                                    updateFavorButton();
                                }
                            });
                }
            });
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText(R.string.bookCollections_add_favor);
            rightButton.setTextColor(0xff0099ff);
            rightButton.setBackgroundResource(R.drawable.blue_btn_border_width_100);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    // Built at tap time so it reflects the current note.
                    final Resource newResource = buildResource(noteInfo);
                    ResourceFolderChooser.start(getActivity(),
                            new ResourceFolderChooser.OnResourceChosenListener() {
                                @Override
                                public void onResourceChosen(Resource folder) {
                                    ResourceCollector2.saveResourceToFolder(
                                            getActivity(), folder, newResource,
                                            new ResourceCollector2.ActionCallback() {

                                                @Override
                                                public void onStart() {
                                                    rightButton
                                                            .setEnabled(false);
                                                }

                                                @Override
                                                public void onResult(
                                                        Result result) {
                                                    if (isFinishing()) {
                                                        return;
                                                    }
                                                    ToastUtils2
                                                            .showMessage(getActivity(),
                                                                    result.getMessage());
                                                    updateFavorButton();
                                                }
                                            });
                                }
                            });
                }
            });
        }
        // Shown and enabled at the end, after onStart of an earlier action had disabled it.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(true);
    }

    /**
     * Builds the favorite entry for a note. The key is the cid under the fixed category, and the
     * content is JSON of the creator, title, share URL and at most 5 thumbnail URLs. A null note
     * gives null, and a Gson failure gives empty content.
     */
    private Resource buildResource(NoteInfo note) {
        if (note != null) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(note.getCreaterId());
            resNote.setCreaterName(note.getCreaterName());
            resNote.setCid(note.getCid());
            List<NoteImage> images = note.getImgs();
            List<String> _images = new ArrayList<>();
            if (images != null) {
                for (NoteImage noteImage : images) {
                    _images.add(noteImage.getLitimg());
                }
            }
            // Example: with 8 images, the first 5 are kept.
            if (_images.size() > 5) {
                resNote.setImgs(_images.subList(0, 5));
            } else {
                resNote.setImgs(_images);
            }

            String title = note.getNoteTitle(activity);
            // A blank title gets the unnamed-note title.
            title = StringUtils.isBlank(title) ? "未命名笔记"
                    : title;
            resNote.setTitle(title);
            resNote.setShareUrl(note.getShareUrl());
            Resource resource = new Resource();
            resource.setKey(note.getCid());
            resource.setCataid("100000021");
            String content = "";
            try {
                content = GsonProvider.getGson().toJson(resNote);
            } catch (Exception e) {
            }
            resource.setContent(content);
            return resource;
        }
        return null;
    }

    public boolean isFromReplyMessage() {
        return fromReplyMessage;
    }

    /**
     * Result data for the host. It holds isDelete, replyId and msgId when the reply-position
     * request reports result -1.
     */
    public Intent getResultIntent() {
        return resultIntent;
    }

    /**
     * Refreshes the note and resets the cast controls when an event names this note's cid, but
     * only while the fragment is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteStringHolder content) {
        if (!isResumed()) {
            return;
        }
        String noteCid = content.getName();
        if (noteInfo != null && StringUtils.isEqual(noteCid, noteInfo.getCid())) {
            refreshAll();
            Note note = noteDao.getNote(noteId);
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                ScreenCastController2.getInstance().sendSlideByIndex(getContext(), noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Updates the read count from a sticky event, so an event posted before this fragment
     * registered is still delivered. The count comes from getType, and getCount must be 2; an
     * empty cid or a count below 1 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshDynamicReadCount(NoteRecord dynamicSourceRecord) {
        String noteCid = dynamicSourceRecord.getContent();
        int count = dynamicSourceRecord.getType();
        int tag = dynamicSourceRecord.getCount();
        if (StringUtils.isEmpty(noteCid) || count <= 0 || tag != 2) {
            return;
        }
        if (noteInfo != null && StringUtils.isEqual(noteInfo.getCid(), noteCid)) {
            noteInfo.setReadPersonCount(count);
            // Web mode updates only the head section, and native mode rebuilds the rows.
            if (useWebView) {
                if (noteInfo.getEditorData() != null) {
                    String headInfoText = buildNoteHeadJson();
                    if (editorBridge != null && !StringUtils.isEmpty(headInfoText)) {
                        editorBridge.setHeadInfo(headInfoText);
                    }
                }
            } else {
                updateListItems(draftMode);
            }
        }
    }

    /**
     * Closes the screen when a NoteRef for this note is posted, including the ones this fragment
     * posts itself right before it finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteRef noteRef) {
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        Note note = noteRef.getNote();
        if (noteInfo != null && StringUtils.isEqual(noteInfo.getCid(), note.getCid())) {
            activity.finish();
        }
    }

    @Override
    public void onAttachmentResult(Attachment attachment, String result) {

    }

    /**
     * Image taps in the web page open the preview at the tapped position.
     */
    @Override
    public void onImagesSelected(List<String> allImages, int position) {
        showImagePreview(position, allImages);
    }

    /**
     * Handles the buttons in the web page's head. Delete is posted to the main-thread handler
     * before the dialog is shown.
     */
    @Override
    public void onUrlResult(String key, String url) {
        switch (key) {
            case "BUTTON_EDIT": {
                openEditor(-1);
            }
            break;
            case "BUTTON_DELETE": {
                handler.post(() -> confirmDelete());
            }
            break;
            case "BUTTON_USER": {
                dismissInput();
                // Plans open the author profile by puid only.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openLoginInfo(null, teachPlanData.getPlan().getPuid());
                } else {
                    openLoginInfo(noteInfo.getCreaterId(),
                            noteInfo.getCreaterPuid());
                }
            }
            break;
            case "BUTTON_READ_COUNT": {
                // The read-count screen needs the loaded note.
                if (noteInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("readCount", noteInfo.getReadPersonCount());
                FragmentLauncher.startFragment(activity,
                        NoteReadListFragment.class, bundle);
            }
            break;
        }

    }

    /**
     * Asks for confirmation, then deletes through updateRepliesAfterRefresh.
     */
    private void confirmDelete() {
        new ConfirmDialog(getActivity())
                .setMessageRes(R.string.note_deletenoteinfo)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                updateRepliesAfterRefresh();
                            }
                        }).show();
    }

    @Override
    public void onPageChanged(int contentHeight) {
        Log.d("ShowNoteFragmentNew", "onWebContentHeightChanged:" + contentHeight);
    }

    /**
     * Tapping an attachment of this note's editor data toggles a video upload or queues a voice
     * upload.
     */
    @Override
    public void onAttachmentClicked(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                VideoUploadManager2.getInstance(activity)
                        .toggleAttachmentUpload(attachment,
                                noteInfo.getEditorData().getId(), CommonConstants.UPLOAD_FROM_NOTE);
            } else if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                VoiceUploadManager
                        .getInstance(activity)
                        .enqueueVoice(attachment,
                                noteInfo.getEditorData()
                                        .getId(),
                                CommonConstants.UPLOAD_FROM_NOTE);
            }
        }
    }

    /**
     * Returns the current live status for the attachment's cid.
     */
    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return editorLiveStatus.getStatus(attachment.getCid());
    }

    /**
     * Opens the attachment menu at the tapped height. y is in page units: it is multiplied by the
     * web view's scale, moved by the web view's top on screen minus 40dp, and clamped at 0.
     * Example: scale 2, y 100, top 300 and 40dp = 120 px give 200 + 300 - 120 = 380.
     */
    @Override
    public void onAttachmentProgress(final Attachment attachment, final int y) {
        // Ignored right after a scroll or during a refresh.
        if (System.currentTimeMillis() - lastScrollTime < 500) {
            return;
        }
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                float scale = headerWebView.getScale();
                int _y = (int) (scale * y);
                int headerY = _y;
                int[] webViewLocation = new int[2];
                headerWebView.getLocationOnScreen(webViewLocation);
                headerY += webViewLocation[1] - DensityUtils.dp2px(activity, 40.0F);

                if (headerY < 0) {
                    headerY = 0;
                }
                popupWindow = NoteAttachmentHelper.createAttachmentMenu(headerWebView, attachment, headerY, activity);
            }
        });
    }

    /**
     * Applies the praiser list and count from another screen when the event's getCount is 2 and
     * its text is this note's cid. The new count is read from getPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseInfo notePraiseInfo) {
        if (!isAdded()) {
            return;
        }
        List<PraiseUser> users = notePraiseInfo.getPraiseUsers();
        String text = notePraiseInfo.getText();
        int i = notePraiseInfo.getCount();
        int count = notePraiseInfo.getPosition();
        if (i == 2 && StringUtils.isEqual(text, noteInfo.getCid())) {
            noteInfo.setPraise_users(users);
            noteInfo.setPraise_count(count);
            if (adapter != null) {
                adapter.setNoteInfo(noteInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void showImagePreview(int index, List<String> imageList) {
        if (imageList == null) {
            return;
        }
        List<TopicImage> images = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            String path = imageList.get(i);
            NoteImage image = null;
            if (path.startsWith("http")) {
                if (path.contains("images.example")) {
                    String regex = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                    Pattern pattern = Pattern.compile(regex);
                    String replacement = "origin";
                    path = pattern.matcher(path).replaceFirst(replacement);
                    image = NoteImageDao.getInstance(getActivity())
                            .getByImgUrl(path);
                }
                if (image == null) {
                    image = new NoteImage();
                    image.setImgUrl(path);
                }
            } else {
                if (path.startsWith("file://")) {
                    path = path.replaceFirst("file://", "");
                }
                image = NoteImageDao.getInstance(getActivity())
                        .getByLocalPath(path);
                if (image == null) {
                    image = new NoteImage();
                    if (path.startsWith("/")) {
                        image.setLocalPath(path);
                    } else {
                        image.setImgUrl(path);
                    }
                }
            }
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(image.getImgUrl());
            String localPath = image.getLocalPath();
            // Local paths are kept only while the file still exists.
            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file != null && file.exists()) {
                    topicImage.setLocalPath(localPath);
                } else {
                    topicImage.setLocalPath(null);
                }
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(image.isUploadOriginal());
            topicImage.setCode(image.getCode());
            topicImage.setPosition(i);
            images.add(topicImage);
        }
        // Every previewed image gets the same viewer options.
        markImagesEditable(images);
        TopicImageViewerActivity.startPreview(getContext(),
                images, index, true);
    }

    /**
     * Sets edit 1, replace 0 and showOpt 1 on each image's preview config, creating the config
     * when it is missing; null entries are skipped.
     */
    private void markImagesEditable(List<TopicImage> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        for (TopicImage image : images) {
            if (image == null) {
                continue;
            }
            PreviewConfig config = image.getConfig();
            if (config == null) {
                config = new PreviewConfig();
            }
            config.setEdit(1);
            config.setReplace(0);
            config.setShowOpt(1);
            image.setConfig(config);
        }
    }

    /**
     * Handles the server delete of the note. On success, the local copy is deleted only for the
     * creator, a NoteRef event is posted and the screen closes. On failure, a message is shown.
     */
    private class DeleteNoteCallback implements
            LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_NOTE) {
                return new NoteDataLoader(activity, args, NoteInfo.class, false, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader,
                                   TData<NoteInfo> data) {
            // The loader is destroyed first so a later delete starts a new load.
            loaderManager.destroyLoader(LOADER_DELETE_NOTE);
            loadingView.setVisibility(View.GONE);
            if (ActivityUtils.isFinished(activity)) {
                return;
            }
            if (data.getResult() == 1) {
                if (StringUtils.isEqual(AccountManager.getInstance().getAccount()
                        .getUid(), noteInfo.getCreaterId())) {
                    noteDao.deleteNote(noteInfo);
                }
                EventBus.getDefault().post(new NoteRef(noteInfo));
                activity.finish();
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "删除失败,请稍后重试！";
                }
                ToastUtils2.showText(activity, errorMsg);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }

    }

    /**
     * Receives the server note. cacheOnly is passed to NoteDataLoader and is true when a local
     * copy exists.
     */
    private class NoteLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        boolean cacheOnly;

        public NoteLoaderCallback(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE) {
                return new NoteDataLoader(activity, args, NoteInfo.class,
                        false, cacheOnly);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader,
                                   TData<NoteInfo> data) {
            if (ActivityUtils.isFinished(activity)) {
                return;
            }
            // Ends a running pull-to-refresh as soon as the note arrives.
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefreshing();
            }
            loaderManager.destroyLoader(LOADER_NOTE);
            loadingView.setVisibility(View.GONE);
            // Marks the note half of a refresh as done.
            noteLoaded = true;
            if (data.getResult() == 1) {
                NoteInfo note = data.getData();
                // A success with no data keeps the note already shown; if none is shown, the
                // reload view appears.
                if (note != null) {
                    noteInfo = note;
                    // The read count is taken only from a returned note.
                    readCount = note.getReadPersonCount();
                    updateFavorButton();
                } else if (noteInfo == null) {
                    reloadView.setVisibility(View.VISIBLE);
                    return;
                }
                // Renders the note as published.
                prepareContent(false);
                // For these entry sources, the title shows the open state for the user's own
                // notes, and the subtitle shows the notebook name, or the root label when the note
                // has no notebook cid.
                if (fromSource == 0
                        || entryFrom == 0
                        || fromSource == CommonConstants.FROM_DYNAMIC
                        || fromSource == CommonConstants.FROM_GROUP
                        || fromSource == CommonConstants.FROM_GROUP_PUSH
                        || entryFrom == CommonConstants.FROM_REPLY_MESSAGE) {
                    if (TextUtils.equals(noteInfo.getCreaterId(),
                            AccountManager.getInstance().getAccount().getUid())) {
                        setTitleOpenState(noteInfo.getOpenedState());
                    }
                    if (!StringUtils.isEmpty(noteInfo.getNotebookName())) {
                        subtitleView.setText(noteInfo.getNotebookName());
                    } else if (StringUtils.isEmpty(noteInfo.getNotebookCid())) {
                        subtitleView.setText("根目录");
                    }
                }

                if (AppConfig.REWARD_ENABLED) {
                    loadPraiseUsers();
                }
                // Announces the loaded note to other screens.
                EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
            } else {
                reloadView.setVisibility(View.VISIBLE);
                String errorMsg = data.getErrorMsg();
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = "笔记正文加载失败了";
                }
                // The message may carry JSON with a deleted flag. A deleted note is announced with
                // a NoteRef built from noteId, and the screen closes.
                String msg = data.getMsg();
                if (!StringUtils.isEmpty(msg)) {
                    try {
                        JSONObject object = NBSJSONObjectInstrumentation.init(msg);
                        int deleted = object.optInt("deleted", 0);
                        if (deleted == 1) {
                            ToastUtils2.showText(activity, errorMsg);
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
                // A local copy not in edit status 2 is shown as a draft instead of the error, and
                // a copy with a non-zero edit status is also uploaded.
                Note note = noteDao.getNote(noteId);
                if (note != null && note.getEditStatus() != 2) {
                    showLocalNote(note);
                    if (note.getEditStatus() != 0) {
                        NoteSearchManager.getInstance(activity).uploadNote(note.getCid(), (TaskCallback) null);
                    }
                } else {
                    ToastUtils2.showText(activity, errorMsg);
                }

                // A failure also counts as the note half of a refresh.
                if (refreshing) {
                    noteLoaded = true;
                    if (noteLoaded && repliesLoaded) {
                        refreshing = false;
                        noteLoaded = false;
                        repliesLoaded = false;
                        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            refreshLayout.finishRefreshing();
                        }
                    }
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    /**
     * Redraws the list when the poller reports live status changes.
     */
    class LiveListener implements LiveStatusPoller.StatusListener {
        @Override
        public void onStatusChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes a reply after the server deleted it. A top-level reply is removed from replies and
     * lowers both reply counts. A second-level reply is removed from its parent's list without
     * changing the counts. Either way, the reply rows are redrawn and NoteInfoStatus is posted.
     */
    private class ReplyDeleteCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {

        private TopicReply target;

        public ReplyDeleteCallback(TopicReply target) {
            this.target = target;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_REPLY) {
                return new DepDataLoader<String>(activity, args,
                        String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            loaderManager.destroyLoader(LOADER_DELETE_REPLY);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // GroupCacheManager is refreshed and the server's message is shown.
                GroupCacheManager.getInstance().refresh();
                ToastUtils2.showText(activity, data.getMsg());
                // The loop covers the held replies and returns as
                // soon as the target is found, either as a top-level reply or inside its
                // second-level list.
                for (int i = 0; i < replies.size(); i++) {
                    TopicReply reply = replies.get(i);
                    if (reply.getId() == target.getId()) {
                        replies.remove(i);
                        noteInfo.setReply_count(noteInfo.getReply_count() - 1);
                        replyCount--;
                        onRepliesLoaded();
                        EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
                        return;
                    }
                    for (int j = 0; reply.getSecond_data() != null && j < reply.getSecond_data().size(); j++) {
                        if (reply.getSecond_data().get(j).getId() == target.getId()) {
                            reply.getSecond_data().remove(j);
                            onRepliesLoaded();
                            EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
                            return;
                        }
                    }
                }
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils.isBlank(msg)) {
                    msg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showText(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Flips the reply's praise state and changes its count by one, but only when the server
     * reports success. The loading view hides in every case.
     */
    private final class PraiseReplyCallback implements
            LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        TopicReply target;

        PraiseReplyCallback(TopicReply target) {
            this.target = target;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id,
                                                               Bundle args) {
            if (id == LOADER_PRAISE_REPLY) {
                return new DepDataLoader<PraiseReplyResult>(
                        activity, args, PraiseReplyResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(
                Loader<TData<PraiseReplyResult>> loader,
                TData<PraiseReplyResult> data) {
            loaderManager.destroyLoader(LOADER_PRAISE_REPLY);
            if (data.getResult() == 1) {
                if (target.getIsPraise() == 0) {
                    target.setIsPraise(1);
                    target.setPraiseCount(target.getPraiseCount() + 1);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    target.setIsPraise(0);
                    target.setPraiseCount(target.getPraiseCount() - 1);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }
    }

    /**
     * Merges a page of replies. The server's page becomes currentPage and nextPage, and incoming
     * replies whose id is already loaded are dropped. After sorting and redrawing, nextPage
     * advances when more pages exist.
     */
    private class RepliesCallback implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {

        int page;

        public RepliesCallback(int page) {
            this.page = page;
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLIES) {
                return new DataListLoader<TopicReply>(activity, args,
                        TopicReply.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader,
                                   TDataList<TopicReply> data) {
            loaderManager.destroyLoader(LOADER_REPLIES);
            adapter.loadMoreComplete();
            repliesLoaded = true;
            if (data.getResult() == 1) {
                // Example: page 2 of 5 sets currentPage to 2 and later nextPage to 3, while page 5
                // of 5 leaves nextPage at 5.
                nextPage = data.getData().getPage();
                currentPage = nextPage;
                pageCount = data.getData().getPageCount();
                // In reply-message mode, the first page uses attachment mode 8, and later pages
                // use mode 0 with the total count as the index.
                if (entryFrom == CommonConstants.FROM_REPLY_MESSAGE && adapter != null) {
                    if (nextPage == 1) {
                        adapter.setAttachmentMode(8);
                    } else {
                        adapter.setAttachmentIndex(data.getData().getAllCount());
                        adapter.setAttachmentMode(0);
                    }
                }

                List<TopicReply> _replies = data.getData().getList();
                if (_replies != null) {
                    // The first page after a refresh replaces the old replies.
                    if (resetList) {
                        resetList = false;
                        replies.clear();
                    }
                    // The total is taken from the server only when starting from an empty list.
                    if (replies.isEmpty()) {
                        replyCount = data.getData().getAllCount();
                    }
                    // For each loaded reply, the first incoming reply with the same id is removed.
                    // Example: loaded ids [1, 2] and page [2, 3] add only 3.
                    for (int i = 0; i < replies.size(); i++) {
                        TopicReply exist = replies.get(i);
                        for (int j = 0; j < _replies.size(); j++) {
                            TopicReply _temp = _replies.get(j);
                            if (exist.getId() == _temp.getId()) {
                                _replies.remove(j);
                                break;
                            }
                        }
                    }
                    registerReplyLives(_replies);
                    replies.addAll(_replies);
                    // On the last page, the total becomes the number of replies actually held.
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
                String msg = data.getMsg();
                if (StringUtils.isBlank(msg)) {
                    msg = "评论加载失败";
                }
                ToastUtils2.showText(activity, msg);
            }
            // Reply half of a refresh; the indicator ends once the note half is done too.
            if (refreshing) {
                repliesLoaded = true;
                if (noteLoaded && repliesLoaded) {
                    refreshing = false;
                    noteLoaded = false;
                    repliesLoaded = false;
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefreshing();
                    }
                }
            }
            // Scrolls to itemCount - replies - 1 when that value exceeds 2, and runs only once.
            // Example: 30 items and 20 replies give position 9.
            if (scrollToReplyOnLoad) {
                int offset = 2;
                int position = adapter.getItemCount() - replies.size() - 1;
                if (position > offset) {
                    recyclerView.scrollToPosition(position);
                }
                scrollToReplyOnLoad = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }

    }

    /**
     * Shared click dispatch: buttons are matched by id or by the stored view reference.
     */
    private class ClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                loadNote();
            } else if (id == R.id.btnPraise || v == praiseButton) {
                togglePraise();
            } else if (id == R.id.rlTakePhoto) {
                takePhoto();
            } else if (v == shareButton) {
                onShareClicked();
            } else if (v == replyInput) {
                openReplyEditor();
            } else if (id == R.id.btnSelectImage) {
                // The image button opens the reply editor with input type 1.
                startReplyEditor(1);
            } else if (id == R.id.rlLoadAll) {
                resetAndLoadReplies();
            } else if (v == titleView || v == subtitleView) {
                openSharedNoteList(notebookCid, notebookName);
            } else if (v == smiliesButton) {
                startReplyEditor(3);
            }
        }
    }

    /**
     * 笔记正文操作回调
     */
    private final class NoteBodyActions implements ViewNoteBody.NoteBodyListener {
        @Override
        public void onBodyClick() {
            dismissInput();
        }

        /**
         * Asks for confirmation before deleting through updateRepliesAfterRefresh.
         */
        @Override
        public void onDelete() {
            new ConfirmDialog(getActivity())
                    .setMessageRes(R.string.note_deletenoteinfo)
                    .setNegativeButton(R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    updateRepliesAfterRefresh();
                                }
                            }).show();
        }

        @Override
        public void onPraise() {
            togglePraise();
        }

        /**
         * Plans open the author by puid, and notes open it by uid and puid.
         */
        @Override
        public void onAuthorClick() {
            dismissInput();
            if (teachPlanData != null) {
                openLoginInfo(null, teachPlanData.getPlan().getPuid());
            } else {
                openLoginInfo(noteInfo.getCreaterId(),
                        noteInfo.getCreaterPuid());
            }
        }

        @Override
        public void onEdit(int position) {
            openEditor(position);
        }

        @Override
        public void onReplyOrderClick() {
            toggleOrder();
        }

        @Override
        public void onLoadAll() {
            resetAndLoadReplies();
        }

        @Override
        public void onReward() {
            ShowNoteFragment.this.rewardNote();

        }

        @Override
        public void onRewardUsersClick(int position) {
            showRewardUsers(position);
        }

        @Override
        public void onReport(NoteInfo noteInfo) {
            if (noteInfo == null) {
                return;
            }
            reportSource("note", 0, noteInfo.getCid());
        }
    }

    /**
     * Continues the reply-message flow. Success stores the reply's position and the total, sets
     * nextPage to the page holding the target, then loads the note. Result -1 records the reply as
     * deleted for the host and leaves the screen. Other failures show a reload view that repeats
     * the position request, and load the note from the start.
     */
    private final class ReplyPositionCallback implements
            LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_POSITION) {
                return new DepDataLoader<ReplyPosition>(activity, args,
                        ReplyPosition.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader,
                                   TData<ReplyPosition> data) {
            loaderManager.destroyLoader(LOADER_REPLY_POSITION);
            loadingView.setVisibility(View.GONE);

            if (data.getResult() == 1) {
                recordPosition = data.getData().getRecord();
                replyAllCount = data.getData().getAllCount();
                // Example: with no replies loaded yet and recordPosition 45, the offset is 40, so
                // nextPage = 40 / 20 + 1 = 3.
                nextPage = (replies.size() + getAscendingOffset()) / PAGE_SIZE
                        + 1;
                currentPage = nextPage;
                loadNote();
            } else if (data.getResult() == -1) {
                // Result -1 records the reply as deleted in the result intent before leaving.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", targetReplyId);
                bundle.putInt("msgId", msgId);
                resultIntent.putExtras(bundle);
                String msg = data.getErrorMsg();
                if (StringUtils.isBlank(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showText(activity, msg);
                activity.onBackPressed();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadReplyPosition();
                    }
                });
                String msg = data.getErrorMsg();
                if (StringUtils.isBlank(msg)) {
                    msg = "加载失败";
                }
                // Setting recordPosition to 0 makes the offset 0, so paging starts at the
                // beginning.
                recordPosition = 0;
                loadNote();
                ToastUtils2.showText(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    /**
     * Tracks the note praise request. praising is set and announced when the request starts, and
     * cleared and announced when it ends. Only a success refreshes the group cache, notifies other
     * screens of the changed note and posts NoteInfoStatus.
     */
    private class PraiseTaskCallback implements TaskCallback {
        @Override
        public void onPreExecute() {
            praising = true;
            NotePraiseStateNotifier.getInstance().notifyPraiseState(
                    praising, NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onUpdateProgress(Object update) {
        }

        @Override
        public void onPostExecute(Object result) {
            TData data = (TData) result;
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().refresh();
                NotePraiseStateNotifier.getInstance().notifyNoteChanged(
                        noteInfo, NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteInfoStatus(noteInfo, false));
            }
            praising = false;
            NotePraiseStateNotifier.getInstance().notifyPraiseState(
                    praising, NotifyFrom.TOPICBODY, noteInfo);
        }
    }

    // 请求打赏用户列表
    public class RewardListLoader extends AsyncLoader {
        /**
         * Runs parseRewardList in the background; onPostExecute handles the result.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return parseRewardList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object data) {
            deliverResult((TDataList<RewardListUserBean>) data);
        }

        /**
         * Fetches the URL and parses the reward list by hand. A blank response gives result 0 with
         * an error text. Result 1 reads allCount, pageCount and each user's fields. Other results
         * keep the server's errorMsg. Any exception is logged and gives null, which deliverResult
         * ignores.
         */
        protected TDataList<RewardListUserBean> parseRewardList(String... args) {
            try {
                String json = NetworkUtils.fetchString(args[0]);
                TDataList<RewardListUserBean> result = new TDataList<>();
                if (StringUtils.isBlank(json)) {
                    result.setResult(0);
                    result.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject object = NBSJSONObjectInstrumentation.init(json);
                    int r = object.optInt("result");
                    result.setResult(r);
                    if (r == 1) {
                        TList<RewardListUserBean> _object = new TList<>();
                        List<RewardListUserBean> rewards = new ArrayList<>();
                        JSONObject data = object.optJSONObject("data");
                        _object.setAllCount(data.optInt("allCount"));
                        _object.setPageCount(data.optInt("pageCount"));
                        JSONArray array = data.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            RewardListUserBean temp = new RewardListUserBean();
                            JSONObject o = array.getJSONObject(i);
                            temp.setUid(o.optInt("uid"));
                            temp.setName(o.optString("name"));
                            temp.setFid(o.optString("fid"));
                            temp.setPhoto(o.optString("photo"));
                            temp.setPuid(o.optString("puid"));
                            temp.setSchoolName(o.optString("schoolName"));
                            temp.setSex(o.optInt("sex"));
                            temp.setFee(o.optString("fee"));
                            rewards.add(temp);
                        }
                        _object.setList(rewards);
                        result.setData(_object);
                    } else {
                        result.setErrorMsg(object.optString("errorMsg"));
                    }
                }
                return result;
            } catch (Exception ex) {
                LogUtils.e(ex.toString(), ex);
                return null;
            }
        }

        /**
         * Refuses to start when the screen is finishing, a run is already active, or there is no
         * network. The offline case passes null to deliverResult, which does nothing.
         */
        @Override
        protected boolean onPreExecute() {
            if (ShowNoteFragment.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            } else if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            } else if (!com.android.common.utils.NetworkUtils.isNetworkAvailable(activity)) {
                LogUtils.d("无网络");
                deliverResult((TDataList<RewardListUserBean>) null);
                return false;
            } else {
                return true;
            }
        }

        /**
         * Joins the reward user names with "、", drops the last separator and appends "等" when the
         * total exceeds 3, then hands the text and the total to the adapter. Example: names A, B,
         * C with a total of 5 give "A、B、C等".
         */
        protected void deliverResult(TDataList<RewardListUserBean> data) {
            if (data == null) {
                return;
            }
            if (data.getResult() == 1) {
                List<RewardListUserBean> list = data.getData().getList();
                StringBuilder usernames = new StringBuilder();
                for (RewardListUserBean userBean : list) {
                    usernames.append(userBean.getName());
                    usernames.append("、");
                }
                if (usernames.length() > 0) {
                    usernames.deleteCharAt(usernames.length() - 1);
                }

                if (data.getData().getAllCount() > 3) {
                    usernames.append("等");
                }

                if (adapter != null) {
                    adapter.setAttachmentSource(usernames.toString(),
                            data.getData().getAllCount());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
