/*
 * Shows one group topic, with its body above a paged, sortable reply list, and carries out the
 * actions on them: praise, pin, delete, score, reply, favorite, share, and ending or restarting a
 * mission. onCreateView reads group, topic and a fromType from the argument bundle and picks a
 * start chain. The usual chain is group info, then topic body, then pinned replies, then one reply
 * page, and each loader's handler starts the next step. Replies live in the shared lists replies
 * and topReplies, which ReplyListAdapter wraps inside a HeaderFooterAdapter whose headers hold the
 * topic body view. Results from child screens arrive in onActivityResult and are merged into the
 * same lists, while flags such as topicChanged and deleteRequested reach the hosting screen
 * through public getters.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.event.ContextLabelPair;
import com.elnoren.mobile.chat.event.CountHolder;
import com.elnoren.mobile.chat.util.PacketMessageFactory;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.view.ScreenCastController;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AttGroup;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NetWorkChangeReceiver;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.ScoreEditHelper;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicInfo;
import com.elnoren.mobile.group.TopicPraiseManager;
import com.elnoren.mobile.group.TopicPraiseObserver;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.api.TopicApi;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.module.HeaderFooterAdapter;
import com.elnoren.mobile.group.topic.GroupIdUtil;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.group.widget.BottomMenuPopup;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.event.TopicDeletedEvent;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ReplyActionListener so the adapter can send pin toggling (toggleReplyTop) back here.
 * The other per-reply actions go through the replyListener callback, which bindTopicBody sets on
 * the adapter.
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment
        implements ReplyListAdapter.ReplyActionListener {
    /**
     * Loader ids: each request type has its own id, and each starter calls destroyLoader before
     * initLoader. initLoader on a live id would hand back the existing loader and its old result
     * instead of sending a new request. LOADER_REPLY_ACTION is shared by reply praise and reply
     * pinning, so starting one of them drops the other's pending callback.
     */
    private static final int LOADER_TOPIC_BODY = 1;
    private static final int LOADER_REPLY_LIST = 2;
    private static final int LOADER_PRAISE_TOPIC = 3;
    private static final int LOADER_TOPIC_FOLDER = 4;
    private static final int LOADER_DELETE_TOPIC = 5;
    private static final int LOADER_DELETE_REPLY = 6;
    private static final int LOADER_TOP_TOPIC = 7;
    private static final int LOADER_UNTOP_TOPIC = 8;
    private static final int LOADER_SCORE = 9;
    private static final int LOADER_GROUP_INFO = 10;
    private static final int LOADER_USER_AUTH = 11;
    private static final int LOADER_REPLY_POSITION = 12;
    private static final int LOADER_REPLY_ACTION = 13;
    private static final int LOADER_REWARD_LIST = 14;
    /**
     * REQUEST_LOAD_ALL and the two mission ids are loader ids too, despite the prefix; they go
     * through destroyLoader and initLoader like the rest.
     */
    private static final int REQUEST_LOAD_ALL = 15;
    private static final int REQUEST_END_MISSION = 16;
    private static final int REQUEST_RESTART_MISSION = 17;
    private static final int LOADER_JOIN_GROUP = 18;
    private static final int MAX_IMAGE_WIDTH = 1080;
    /**
     * Replies per page. It is used both in the page request and in computeLoadOffset, so the two
     * agree on where page boundaries fall.
     */
    private static final int size = 20;

    /**
     * When fromType has this value, the toolbar and search header are hidden, the body comes from
     * the topicBody argument rather than a request, and reply paging calls loadReplies directly
     * without fetching pinned replies first.
     */
    public static final int FROM_TOPIC_BODY = 14;

    /**
     * Reply sort orders. They are the values stored in replySortOrder and the ids of the three
     * items in showOrderDialog; computeLoadOffset and sortReplies treat 0 as ascending and every
     * other value as reverse.
     */
    public static final int order_asc = 0;
    public static final int order_desc = 1;
    public static final int order_praise = 2;
    /**
     * fromType values that callers put under the "from" argument key. onCreateView branches on
     * them, often by their raw numbers rather than these names.
     */
    public static final int FROM_OWNER = 3;
    public static final int FROM_ALBUM = 4;
    public static final int FROM_CAMERA = 5;
    public static final int FROM_FORWARD = 6;
    public static final int FROM_SHARE = 7;
    public static final int FROM_SMILEY = 8;
    public static final int FROM_ATTACH = 9;
    public static final int FROM_LIVE = 10;
    public static final int FROM_MISSION_TOPIC = 11;

    /**
     * Input types passed to TopicReplyEditorActivity through openReplyEditor; the smiley button
     * passes a third value, 3.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. They stay below
     * 0x10000 because support-library fragments accept only 16-bit request codes.
     */
    private static final int REQUEST_FLOWER = 0xFF01;
    private static final int REQUEST_REPLY_EDIT = 0xFF05;
    private static final int REQUEST_VALIDATE_FRIEND = 0xFFA6;
    private static final int REQUEST_TOPIC_EDIT = 0xFFA7;
    private static final int REQUEST_SEARCH = 0xFFA8;

    /**
     * Host activity saved in onAttach. It is the Context for dialogs, toasts, intents and loaders
     * throughout the class.
     */
    private Activity activity;
    private LoaderManager loaderManager;
    /**
     * The arguments bundle, saved in onAttach; onCreateView takes every start parameter from it.
     */
    private Bundle argsBundle;
    /**
     * group and topic may be rebuilt from plain ids in onCreateView and are later replaced or
     * filled from server data. topicBody stays null until the body load succeeds or arrives in the
     * arguments, and several methods return early while it is null.
     */
    private Group group;
    private Topic topic;
    private TopicBody topicBody;
    /**
     * Main-thread handler for the delayed scrolls and the deferred enableLoadMore step.
     */
    private Handler handler;
    /**
     * Search keyword, put into every page URL built by loadReplies and handed to the adapter and
     * the body view.
     */
    private String keyword;
    /**
     * 工具条
     */
    private View toolbarView;
    /**
     * 返回
     */
    private Button leftButton;
    /**
     * Width in pixels sent with the body request: screen width minus 24dp. loadTopicBody computes
     * it, and createTopic also passes it to the topic editor.
     */
    private int maxWidth;
    /**
     * Width sent with reply requests and to the reply editor: screen width minus 70dp, set in
     * loadReplies and loadMoreComments.
     */
    private int imageWidth;
    /**
     * Set when this screen changed the topic body or its last reply; the host reads it through
     * isTopicChanged.
     */
    private boolean topicChanged;
    private boolean topicTopChanged;
    /**
     * Reply being edited. onActivityResult treats a non-null value as an edit to patch rather than
     * a new reply. toggleReplyTop also parks the reply to pin here until ReplyTopLoaderCallbacks
     * clears it.
     */
    private TopicReply editingReply;
    /**
     * Local store of reply drafts, read by updateCacheHint.
     */
    private TopicReplyCacheDao topicCacheDao;
    /**
     * Tapping this bar runs resetAll. The reply-page handler hides it once currentPosition has
     * fallen back to zero.
     */
    private RelativeLayout loadAllLayout;
    /**
     * Back-to-top button; the scroll listener shows it once the first visible row reaches 50.
     */
    private ImageView toTopButton;
    /**
     * 添加图片。
     */
    private ImageView selectImageButton;
    /**
     * 图片个数。
     */
    private TextView imageCountText;
    /**
     * 输入框。
     */
    private TextView replyInput;
    /**
     * 点赞
     */
    private Button praiseButton;
    /**
     * Count next to the bottom praise button, filled by showPraiseCount.
     */
    private TextView praiseCountText;
    /**
     * 分享
     */
    private Button shareButton;
    /**
     * 显示话题来源。
     */
    private boolean showFrom;
    /**
     * 是否显示回复框
     */
    private boolean replyMode;
    private TopicInfo topicInfo;
    /**
     * 话题所在文件夹
     */
    private TopicFolder topicFolder;
    /**
     * Total reply count from the reply-position request, used by computeLoadOffset for reverse
     * order. Pull-to-refresh sets it back to 0.
     */
    private int totalReplyCount;
    /**
     * Set only when an instance opened with FROM_TOPIC_BODY deletes the topic; read through
     * isTopicDeleted.
     */
    private boolean topicDeleted;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * Right toolbar button. updateFavoriteButton turns it into favorite, unfavorite, end-mission
     * or restart-mission.
     */
    private Button rightButton;
    /**
     * 搜索
     */
    private View searchHeader;
    /**
     * 回复列表。
     */
    private TopicListView replyListView;
    /**
     * 评论分页控件。
     */
    private ViewTopicReplyListFooter replyFooter;
    /**
     * 回复列表对应的适配器。
     */
    private ReplyListAdapter replyAdapter;
    /**
     * 回复列表对应的头部、底部适配器。
     */
    private HeaderFooterAdapter headerAdapter;
    /**
     * 评论列表底部的loading。
     */
    private View loadingView;
    private View loadingView2;
    /**
     * 加载失败、重新加载。
     */
    private View reloadView;
    /**
     * 话题正文view。
     */
    private ViewTopicBody topicBodyView;
    /**
     * Page count reported by the last reply page. The page handler compares pageIndex with it to
     * stop paging, and loadReplies caps the requested page with it in lecture mode.
     */
    private int maxPage;
    /**
     * 计算设置加载评论的位置。
     */
    private int currentPosition;
    /**
     * 目标回复id。（从消息提醒中过来时）
     */
    private int targetReplyId;
    private InputMethodManager inputMethodManager;
    /**
     * Reply being answered; null means a reply to the topic. It is sent to the editor, read by
     * addSubReply when the result comes back, and then cleared.
     */
    private TopicReply parentReply;
    /**
     * True while a topic praise request is running, whether started here (PraiseTask) or reported
     * by the topic list through praiseListener. praiseTopic will not start another while it is
     * set.
     */
    private boolean praising;
    /**
     * Initial order from the "replyOrder" argument, copied into replySortOrder.
     */
    private int replyOrder;
    /**
     * 表示从何处进入。
     */
    private int fromType;
    /**
     * Value under CommonCodes.EXTRA_FROM; only updateTitleStyle reads it.
     */
    private int sourceType;
    /**
     * Set when the topic was deleted here or the search screen asked for deletion; read through
     * isTopicDeleteRequested.
     */
    private boolean deleteRequested;
    /**
     * Holds the current sort order. Its orders value goes into every page request and decides both
     * the paging direction and how pinned replies are sorted.
     */
    private TopicReplyOrder replySortOrder;
    private LayoutInflater layoutInflater;
    private ScreenCastController screenCastController;
    /**
     * Makes the jump to targetReplyId happen only once, on the first load that has replies.
     */
    private boolean scrolledToTarget;
    /**
     * 是否正在置顶中，不让重复提交请求。
     */
    private boolean toppingNow;
    /**
     * 是否正在取消置顶中，不让重复提交请求。
     */
    private boolean untoppingNow;
    /**
     * Created lazily by updateFlowers; getFlower returns null until then.
     */
    private FlowerManager flowerManager;
    /**
     * Polls live status for the live ids found in attachments. It is paused and resumed with the
     * fragment and released in onDestroy.
     */
    private LiveStatusPoller liveManager;
    private Button rightButton2;
    /**
     * 底部栏。
     */
    private View bottomBar;
    /**
     * List index that the new-reply jump in onActivityResult selects; -1 means no jump.
     */
    private int newReplyPosition;
    /**
     * 添加表情
     */
    private Button smiliesButton;
    private TextView rightText3;
    private View rootContainer;
    /**
     * Created by registerNetworkReceiver; onDestroy unregisters it only when it exists.
     */
    private NetWorkChangeReceiver networkReceiver;
    private CourseGroupClassItem courseClassItem;
    /**
     * Message id from the arguments, returned in deleteIntent when a load answers -1.
     */
    private int msgId;
    private String courseId;
    private String classId;
    /**
     * Read from the arguments only when fromType is FROM_MISSION_TOPIC, and otherwise left null.
     * That is the same case in which updateFavoriteButton shows the buttons leading to endMission
     * and restartMission, which unbox it.
     */
    private Long activeId;
    /**
     * 活动状态，1结束，2再次发放
     */
    private int missionStatus;
    /**
     * When circleId is set, the group info comes from the shared-group request; when sharedTopicId
     * is set, the body comes from the shared-topic request.
     */
    private String circleId;
    private String sharedTopicId;
    /**
     * Top-level replies of the loaded pages, in display order. The adapter holds this same list
     * object, so it is changed in place; only bindTopicBody swaps it for a new list and builds a
     * new adapter around it.
     */
    private List<TopicReply> replies = new ArrayList<TopicReply>();
    /**
     * 当前评论的页码。
     */
    private int pageIndex = 1;
    public int pendingPosition = 0;
    /**
     * Folder list from the arguments. It is replaced by TopicFolderListActivity's result and
     * returned through getFolderList.
     */
    private ArrayList<TopicFolder> topicFolders = new ArrayList<TopicFolder>();
    private boolean topicFolderChanged = false;
    private boolean folderListChanged = false;
    /**
     * Topics that TopicFolderListActivity reports as moved, kept for the host.
     */
    private ArrayList<Topic> updatedTopics = new ArrayList<Topic>();
    /**
     * Reward users and count. RewardListTask fills it, and every bindTopic call passes it to the
     * body view.
     */
    private RewardUserInfo rewardInfo = new RewardUserInfo();
    /**
     * Pinned replies. The loadMoreComments loader fills this list and pin toggling edits it; the
     * adapter reads it alongside replies.
     */
    private List<TopicReply> topReplies = new ArrayList<>();
    private LiveCallback liveCallback = new LiveCallback();
    /**
     * True when UserAuthManager reports role 1 for the current user; passed to the body view and
     * the adapter.
     */
    private boolean superMan = false;
    /**
     * True during a pull-to-refresh. While it is set, loadTopicBody skips the loading overlay and
     * bindTopicBody rebinds the existing body view instead of building a new one. The reply
     * handlers end the refresh and clear the flag.
     */
    private boolean refreshing = false;
    /**
     * bodyLoaded and replyLoaded are the two conditions the body handler checks before it ends a
     * refresh.
     */
    private boolean bodyLoaded = false;
    private boolean replyLoaded = false;
    /**
     * Returned to the host through getResultIntent.
     */
    private Intent resultIntent = new Intent();
    /**
     * Filled with isDelete, replyId and msgId when the body or reply-position request answers -1,
     * and returned through getDeleteIntent.
     */
    private Intent deleteIntent = new Intent();
    /**
     * 通知过来的第一次加载
     */
    private boolean firstScrollPending = true;
    /**
     * Set by scrollToTop. While it is true, onScroll keeps calling smoothScrollToPosition(0) until
     * the first visible row is 0.
     */
    private boolean scrollingToTop = false;
    /**
     * Put into buildRefreshResult for the host; set after praising, editing or deleting the topic.
     */
    private boolean canRefresh = false;
    /**
     * Drives the repeating reply reload used for discussion topics while the screen-cast
     * controller is in state 1.
     */
    private ReplyDelayHandler replyDelayHandler = new ReplyDelayHandler();
    /**
     * Cleared in lecture mode so that scrolling to the end does not start a footer load.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Paging cursor for the FROM_OWNER request in loadRepliesRetrofit. It is sent with each
     * request, replaced by the value in each response, and reset in bindTopicBody.
     */
    private String lastValue = "";

    /**
     * Sends the adapter's per-reply actions into this fragment. bindTopicBody sets it on the
     * adapter after the adapter is attached to the list.
     */
    ReplyListAdapter.ReplyActionCallback replyListener = new ReplyListAdapter.ReplyActionCallback() {
        @Override
        public void onUserClick(String uid, String puid) {
            openLoginInfo(uid, puid);
        }

        @Override
        public void onReply(TopicReply reply) {
            replyTo(reply);
        }

        @Override
        public void onDelete(TopicReply reply) {
            deleteReply(reply);
        }

        @Override
        public void onEdit(TopicReply reply, TopicReply parent) {
            addReplyToReply(reply, parent);
        }

        @Override
        public void onReport(TopicReply reply) {
            // A null reply cannot be reported, so the tap is ignored.
            if (reply == null) {
                return;
            }
            openReport("reply", reply.getId());
        }

        @Override
        public void onPraise(TopicReply reply) {
            praiseReplyRequest(reply);
        }

        @Override
        public UserFlower getFlower(TopicReply reply) {
            // Flowers are keyed by creator id; the result is null until updateFlowers has created
            // the manager.
            return TopicBodyFragment.this.getFlower(reply.getCreater_id());
        }

        @Override
        public void onAddFriend(TopicReply reply) {
            openValidateFriend("" + reply.getCreater_id(), false);
        }

        @Override
        public void onScore(TopicReply reply, int from) {
            scoreReply(reply, from);
        }

        @Override
        public View getRootView() {
            // Returns null once the fragment is finishing or has no view, so callers must handle a
            // missing root.
            if (!isFinishing() && getView() != null) {
                return getView().getRootView();
            }
            return null;
        }

        @Override
        public void onReplyListChanged() {
        }

        @Override
        public void onReplyClick(TopicReply reply, int position) {
        }

        @Override
        public void onReplyLongClick(TopicReply reply, int position) {
        }
    };

    /**
     * Keeps this screen in step when the topic list praises or unpraises the same topic. Only
     * TOPICLIST notifications are applied; PraiseTask posts TOPICBODY ones, so this screen never
     * applies its own change twice.
     */
    TopicPraiseObserver praiseListener = new TopicPraiseObserver() {

        @Override
        public void onPraiseChanged(Topic changedTopic, NotifyFrom from) {
            if (topicBody == null) {
                return;
            }

            // The change is applied by toggling the local flag, not by reading changedTopic, so it
            // is correct only while the local flag matches the list's state before the event.
            if (from == NotifyFrom.TOPICLIST) {
                if (topicBody.getIsPraise() == 0) {
                    topicBody.setIsPraise(1);
                    topic.setIsPraise(topicBody.getIsPraise());
                    // Count and flag are copied from topicBody to topic so that both objects
                    // agree.
                    topicBody.setPraise_count(topicBody.getPraise_count() + 1);
                    topic.setPraise_count(topicBody.getPraise_count());
                    PraiseUser user = new PraiseUser();
                    // The current uid is parsed as an int for PraiseUser; a non-numeric uid throws
                    // here.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getCurrentAccount().getName());

                    List<PraiseUser> list = topicBody.getPraise_users();
                    if (list == null) {
                        list = new ArrayList<PraiseUser>();
                        topicBody.setPraise_users(list);
                    }
                    // The current user goes to the front, the same place PraiseTask inserts it.
                    list.add(0, user);
                } else {
                    topicBody.setIsPraise(0);
                    topic.setIsPraise(topicBody.getIsPraise());
                    topicBody.setPraise_count(topicBody.getPraise_count() - 1);
                    topic.setPraise_count(topicBody.getPraise_count());
                    List<PraiseUser> list = topicBody.getPraise_users();
                    if (list != null) {
                        // Removes only the first entry whose uid matches the current user; the ids
                        // are compared as strings.
                        for (int i = 0; i < list.size(); i++) {
                            long userid = list.get(i).getUid();
                            if (("" + userid).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
                                list.remove(i);
                                break;
                            }
                        }
                    }
                }

                // Without the body view only the data is updated, and the displayed counts are
                // left as they were.
                if (topicBodyView == null)
                    return;
                topicBodyView.setPraiseState(topicBody.getIsPraise());
                topicBodyView.setPraiseUsers(topic);

                refreshPraiseAndCount();
            }
        }

        @Override
        public void onPraisingChanged(boolean praising, NotifyFrom from) {
            // Mirrors the list's in-flight flag so that praiseTopic will not send a second
            // request.
            if (from == NotifyFrom.TOPICLIST) {
                TopicBodyFragment.this.praising = praising;
            }
        }
    };

    /**
     * The bundle must carry the keys onCreateView reads; the static create*Intent helpers at the
     * end of this class build them.
     */
    public static TopicBodyFragment newInstance(Bundle bundle) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.loaderManager = getLoaderManager();
        this.handler = new Handler();
        this.argsBundle = getArguments();

        inputMethodManager = (InputMethodManager) this.activity
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        layoutInflater = LayoutInflater.from(activity);

        TopicPraiseManager.getInstance().registerObserver(praiseListener);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Created here so that onPause, onResume and onDestroy can call it without a null check.
        liveManager = new LiveStatusPoller(this.activity, liveCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume. Keeping the two balanced matters because
        // EventBus throws when an already registered subscriber registers again.
        EventBus.getDefault().unregister(this);
        liveManager.pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container means no view is wanted, so nothing is loaded.
        if (container == null) {
            return null;
        }

        // An incomplete account cancels the login and closes the host instead of showing the
        // topic.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            getActivity().finish();
            return null;
        }

        Bundle args = this.argsBundle;
        if (args == null) {
            Toast.makeText(this.activity, "获取话题正文失败", Toast.LENGTH_SHORT)
                    .show();
            this.activity.onBackPressed();
            return null;
        }
        // 基本类型数据。
        this.group = args.getParcelable("groupInfo");
        this.topic = args.getParcelable("topic");
        topicFolder = args.getParcelable("folder");
        // Defaults to ascending; FROM_TOPIC_BODY later overrides it with the orderType argument.
        this.replyOrder = args.getInt("replyOrder", order_asc);
        this.fromType = args.getInt("from", 0);
        topicFolders = args.getParcelableArrayList("folderlist");
        courseClassItem = args.getParcelable("courseGroupClassItem");
        if (topicFolders == null)
            topicFolders = new ArrayList<TopicFolder>();
        sourceType = args.getInt(CommonCodes.EXTRA_FROM);
        showFrom = args.getBoolean("showFrom", false);

        // Only these sources carry a reply to jump to. The value 2 is what createTopicBodyIntent
        // and openTopicReplyMode send.
        if (fromType == FROM_OWNER || fromType == 2
                || fromType == FROM_FORWARD || fromType == FROM_LIVE) {
            this.targetReplyId = args.getInt("replyId");
            this.msgId = args.getInt("msgId");
        }

        // Mission fields exist only for mission topics.
        if (fromType == FROM_MISSION_TOPIC) {
            classId = args.getString("classId");
            courseId = args.getString("courseId");
            activeId = args.getLong("activeId");
            missionStatus = args.getInt("missionStatus");
        }

        // For fromType 2 to 11, group and topic are rebuilt from plain ids, and a group or topic
        // parcel takes priority over the separate keys. The rebuilt topic gets an empty UserAuth,
        // so later code can read its OperationAuth without a null check. Example:
        // createTopicBodyIntent passes groupId, groupBBSId, groupName, topicId and from 2, which
        // yields a Topic with that id and a null uuid.
        if (fromType == 2 || fromType == 3 || fromType == 4 || fromType == 5
                || fromType == 6 || fromType == 7 || fromType == 8
                || fromType == 9 || fromType == 10 || fromType == 11) {
            String group_id = args.getString("groupId");
            String group_name = args.getString("groupName");
            String groupBbsId = args.getString("groupBBSId");
            circleId = args.getString("s_circleId");
            sharedTopicId = args.getString("s_topicId");
            long topicId = args.getLong("topicId");
            String uuid = args.getString("uuid");

            if (this.group != null) {
                group_id = this.group.getId();
                groupBbsId = this.group.getBbsid();
                group_name = this.group.getName();
            }

            if (this.topic != null) {
                topicId = this.topic.getId();
                uuid = this.topic.getUuid();
            }

            // A new Group is built even when one was passed, so only id, bbsid and name survive
            // until the group-info request fills in the rest.
            this.group = new Group();
            this.group.setId(group_id);
            this.group.setBbsid(groupBbsId);
            this.group.setName(group_name);

            this.topic = new Topic();
            this.topic.setId(topicId);
            this.topic.setUuid(uuid);
            this.topic.setGroup(this.group);

            UserAuth ua = new UserAuth();
            ua.setGroupAuth(new GroupAuth());
            ua.setOperationAuth(new OperationAuth());
            this.topic.setUserAuth(ua);

            //是否显示回复框
            replyMode = args.getBoolean("replyMode");
        }

        // Reached when the source was not rebuilt and no topic parcel was given.
        if (this.topic == null) {
            Toast.makeText(this.activity, "获取话题正文失败", Toast.LENGTH_SHORT).show();
            this.activity.onBackPressed();
            return null;
        }

        // superMan is set only when the current auth has role 1.
        if (isAdded()) {
            CurrentUserAuth userAuth = UserAuthManager.getInstance(getActivity()).getCurrentAuth();
            if (userAuth != null && userAuth.getRole() == 1) {
                superMan = true;
            }
        }

        // Keyed by the topic id. The order stored here is what every reply request and the
        // pinned-reply sort read.
        replySortOrder = new TopicReplyOrder();
        replySortOrder.setId(this.topic.getId());
        replySortOrder.setType(0);
        replySortOrder.setOrders(replyOrder);
        this.topicCacheDao = new TopicReplyCacheDao(this.activity);

        final View view = inflater.inflate(
                R.layout.fragment_topic_body, container, false);
        this.initViews(view);
        updateTitleStyle();

        // Start chain by source. These ids begin with group info and then the body.
        // FROM_TOPIC_BODY binds the body from the arguments without a request. FROM_OWNER first
        // asks where the target reply sits. Any other value, 0 included, loads the body directly
        // and shows any saved draft.
        if (this.fromType == 2
                || this.fromType == 4
                || this.fromType == 1
                || this.fromType == 5
                || this.fromType == 7
                || this.fromType == 8
                || this.fromType == 6
                || this.fromType == 9
                || this.fromType == 10
                || this.fromType == 11
        ) {
            this.loadGroupInfo();
        } else if (this.fromType == FROM_TOPIC_BODY) {
            // With no request, orderType from the arguments replaces the order read earlier.
            this.topicBody = args.getParcelable("topicBody");
            int orderType = args.getInt("orderType");
            this.replySortOrder.setOrders(orderType);
            this.bindTopicBody();
        } else if (this.fromType == FROM_OWNER) {
            this.loadSingleReply();
        } else {
            this.loadTopicBody();
            this.updateCacheHint();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化视图。
     */
    private void initViews(View view) {
        // Most buttons share TopicBodyClickListener, which dispatches on the view id, so a new
        // button needs a branch there as well.
        this.toTopButton = (ImageView) view.findViewById(R.id.to_top);
        this.toTopButton.setOnClickListener(new TopicBodyClickListener());

        this.toolbarView = view.findViewById(R.id.viewToolbar);
        this.bottomBar = view.findViewById(R.id.bottomBar);
        // An instance opened with FROM_TOPIC_BODY has no toolbar of its own.
        if (fromType == FROM_TOPIC_BODY) {
            this.toolbarView.setVisibility(View.GONE);
        } else {
            this.toolbarView.setVisibility(View.VISIBLE);
        }
        this.rootContainer = view.findViewById(R.id.rlContainer);
        this.toolbarView.setOnClickListener(new TopicBodyClickListener());

        this.leftButton = (Button) view.findViewById(R.id.btnLeft);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(new TopicBodyClickListener());

        this.titleText = (TextView) view.findViewById(R.id.tvTitle);
        this.titleText.setMaxLines(2);// 最多支持两行的小组名称，多余的直接显示省略号
        if (this.group != null) {
            this.setTitle(this.group.getName());
        }

        // The right button stays hidden until updateFavoriteButton runs with the loaded body.
        this.rightButton = (Button) view.findViewById(R.id.btnRight);
        this.rightButton.setVisibility(View.GONE);
        this.rightButton2 = (Button) view.findViewById(R.id.btnRight2);

        rightText3 = (TextView) view.findViewById(R.id.btnRight3);
        rightText3.setVisibility(View.GONE);

        this.rightButton2.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.group_shared), null, null, null);
        this.rightButton2.setOnClickListener(new TopicBodyClickListener());
        this.rightButton2.setVisibility(View.GONE);

        this.loadAllLayout = (RelativeLayout) view
                .findViewById(R.id.rlLoadAll);
        this.loadAllLayout.setOnClickListener(new TopicBodyClickListener());

        this.replyListView = (TopicListView) view.findViewById(R.id.lvTopic);
        this.replyListView.initPullRefresh();
        // Pull-to-refresh restarts from the body: page 1 and no stored total. The refreshing flag
        // makes the body handler reuse the existing views.
        this.replyListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshing = true;
                pageIndex = 1;
                totalReplyCount = 0;
                loadTopicBody();
            }
        });

        // The search header is always inflated but added to the list only outside FROM_TOPIC_BODY.
        // The search screen receives the current group, topic, body and order, and its result
        // arrives under REQUEST_SEARCH.
        searchHeader = layoutInflater.inflate(R.layout.search_bar_normal, null);
        if (fromType != FROM_TOPIC_BODY) {
            this.replyListView.addHeaderView(searchHeader);
            this.searchHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TopicBodySearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", group);
                    bundle.putParcelable("topic", topic);
                    bundle.putParcelable("topicBody", topicBody);
                    bundle.putInt("orderType", replySortOrder.getOrders());
                    intent.putExtra("args", bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
        this.replyFooter = new ViewTopicReplyListFooter(this.activity);
        // The footer text starts empty; the reply handlers fill it in.
        this.replyFooter.setLoadMoreText("");
        this.replyFooter.setTopicReplyListFooterListener(new ViewTopicReplyListFooter.ReplyListFooterListener() {

            @Override
            public void onLoadMore() {
                // The FROM_TOPIC_BODY instance pages with loadReplies alone; elsewhere the pinned
                // replies are fetched first.
                if (fromType == FROM_TOPIC_BODY) {
                    loadReplies(false);
                } else {
                    loadMoreComments();
                }
            }
        });

        this.replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All decisions wait until the scroll has settled.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 第一个可见项超过50条时显示回到顶部按钮
                    if (replyListView.getFirstVisiblePosition() >= 50) {
                        toTopButton.setVisibility(View.VISIBLE);
                    } else {
                        toTopButton.setVisibility(View.GONE);
                    }
                    // Starts the next page automatically when the last row is visible, the footer
                    // is idle, the server reported more pages and paging is not turned off for
                    // lecture mode.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && replyFooter.getState() == ViewTopicReplyListFooter.STATE_IDLE
                            && replyFooter.isHasMore() && loadMoreEnabled) {// 最后一个
                        replyFooter.startLoading();
                    }
                    try {
                        searchHeader.getTop();
                        replyFooter.getBottom();
                        replyListView.getMeasuredHeight();
                    } catch (Exception e1) {
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Repeats the smooth scroll until the first row is reached, then clears the flag
                // set by scrollToTop.
                if (scrollingToTop && firstVisibleItem != 0) {
                    replyListView.smoothScrollToPosition(0);
                } else if (scrollingToTop && firstVisibleItem == 0) {
                    scrollingToTop = false;
                }
            }
        });
        // The footer is added after the listeners are in place; the body handler may remove it
        // again in lecture mode.
        this.replyListView.addFooterView(this.replyFooter);

        this.loadingView = view.findViewById(R.id.viewLoading);
        this.loadingView.setVisibility(View.GONE);
        this.loadingView2 = view.findViewById(R.id.viewLoading2);
        this.loadingView2.setVisibility(View.GONE);

        this.reloadView = view.findViewById(R.id.viewReload);
        this.reloadView.setVisibility(View.GONE);
        this.reloadView.setOnClickListener(new TopicBodyClickListener());

        this.replyInput = (TextView) view.findViewById(R.id.etReplyText);
        this.replyInput.setHint(getString(R.string.topiclist_code_Comments));
        this.replyInput.setOnClickListener(new TopicBodyClickListener());

        this.praiseButton = (Button) view.findViewById(R.id.btnPraise);
        this.praiseButton.setOnClickListener(new TopicBodyClickListener());

        this.praiseCountText = (TextView) view
                .findViewById(R.id.tv_praise_count);
        this.showPraiseCount(this.topic.getPraise_count());
        this.shareButton = (Button) view.findViewById(R.id.btnShare);
        this.shareButton.setVisibility(View.VISIBLE);
        this.shareButton.setOnClickListener(new TopicBodyClickListener());
        this.selectImageButton = (ImageView) view.findViewById(R.id.btnSelectImage);
        this.selectImageButton.setOnClickListener(new TopicBodyClickListener());
        this.imageCountText = (TextView) view.findViewById(R.id.tvImageCount);

        this.smiliesButton = (Button) this.bottomBar.findViewById(R.id.btn_smilies);
        this.smiliesButton.setVisibility(View.GONE);
        this.smiliesButton.setOnClickListener(new TopicBodyClickListener());

        this.screenCastController = (ScreenCastController) view.findViewById(R.id.screen_control);
    }

    /**
     * Starts a keyword search over the replies. The list is emptied and page 1 is requested
     * through the footer, and the keyword then goes into each loadReplies URL. The reply-page
     * handler hides loadingView2 again.
     */
    public void searchReplies(String keyword) {
        this.keyword = keyword;
        pageIndex = 1;
        if (replyAdapter != null) {
            replyAdapter.setKeyword(this.keyword);
        }
        replies.clear();
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
        loadingView2.setVisibility(View.VISIBLE);
        enableLoadMore();
    }

    private void showPraiseCount(int count) {
        // Hides the count at zero or below; larger counts are formatted by
        // NumberFormatUtils.formatCount.
        if (count > 0) {
            praiseCountText.setText(NumberFormatUtils.formatCount(count));
            praiseCountText.setVisibility(View.VISIBLE);
        } else {
            praiseCountText.setVisibility(View.GONE);
        }
    }

    public boolean isTopicSearch() {
        // fromType 8 is the case this name covers; setTitle then shows the fixed text 话题.
        return fromType == 8;
    }

    /**
     * 根据不同模块进入显示的样式
     */
    private void updateTitleStyle() {
        // Only these three source codes restyle the title, and any other source keeps setTitle's
        // default look. CODE_23 keeps the normal colour, while the other two turn grey.
        if (sourceType != CommonCodes.CODE_21
                && sourceType != CommonCodes.CODE_23
                && sourceType != CommonCodes.CODE_22) {
            return;
        }
        if (group != null && !StringUtils.isBlank(group.getName())) {
            if (sourceType != CommonCodes.CODE_23) {
                titleText.setTextColor(0xff999999);
            }
            this.setTitle(group.getName());
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 2.0f));
        }
    }

    public void setTitle(String title) {
        // Builds the title as the bracketed "my group" prefix plus the group name, with the name
        // in blue and the prefix in a smaller size. Example: with a 7-character prefix, a
        // 6-character name gives 13 > 12, so the text is 14sp with a 10sp prefix; a 5-character
        // name gives 12, so 17sp with a 13sp prefix.
        if (title == null) {
            title = "";
        }

        String prefix = "[" + getString(R.string.my_group) + "] ";
        // Search entries show a fixed title instead of the group name.
        if (isTopicSearch()) {
            titleText.setText("话题");
        } else {
            // Only a missing group or deptId 0 gets the prefixed, clickable title; other groups
            // show the plain name at 17sp with no click action.
            if (group == null || group.getDeptId() == 0) {
                String top = prefix + title;
                int titleSizeMode = 0;
                // 标题超过12个字时使用小号字
                if (top.length() > 12) {
                    titleText.setTextSize(14.0f);
                    titleSizeMode = 1;
                } else {
                    titleText.setTextSize(17.0f);
                    titleSizeMode = 0;
                }
                SpannableString msp = new SpannableString(top);
                int s = prefix.length(), e = top.length();
                // An empty name leaves only the prefix, which is shown without spans or a click
                // listener.
                if (s >= e) {
                    titleText.setText(msp);
                    return;
                }
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")),
                        s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 前缀尺寸大小
                msp.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(activity, (titleSizeMode == 0) ? 13f : 10f)),
                        0, s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(msp);
                // Tapping the title opens the topic list of the topic's group.
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TopicBodyFragment.this.topic != null
                                && TopicBodyFragment.this.topic.getGroup() != null) {
                            GroupNavigator.openTopicListFromGroup(TopicBodyFragment.this.getActivity(),
                                    TopicBodyFragment.this.topic.getGroup());
                        }
                    }
                });
            } else {
                titleText.setTextSize(17.0f);
                titleText.setText(title);
                titleText.setOnClickListener(null);
            }
        }
    }

    private void loadUserAuth() {
        // Requests the user's permissions for this topic. On success UserAuthLoaderCallbacks
        // stores them on the topic and continues with loadGroupInfo.
        this.loaderManager.destroyLoader(LOADER_USER_AUTH);

        this.reloadView.setVisibility(View.GONE);
        this.reloadView.setOnClickListener(null);
        this.loadingView.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getUserAuthUrl(AccountManager.getInstance()
                .getCurrentAccount().getUid(), this.group.getId(), this.topic
                .getId()));
        this.loaderManager.initLoader(LOADER_USER_AUTH, bundle, new UserAuthLoaderCallbacks());
    }

    private void loadGroupInfo() {
        // First step of the usual chain; on success GroupInfoLoaderCallbacks replaces group and
        // calls loadTopicBody.
        this.loaderManager.destroyLoader(LOADER_GROUP_INFO);

        this.reloadView.setVisibility(View.GONE);
        // The reload view's old listener is dropped so a tap cannot start a second chain while
        // this one runs; the failure handlers attach a new listener.
        this.reloadView.setOnClickListener(null);
        this.loadingView.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        // Uses the shared-group request when a circle id came in the arguments, and the plain
        // group request otherwise.
        bundle.putString("url",
                StringUtils.isBlank(circleId)
                        ? ApiUrls.getGroupInfoUrl(this.group.getId(), this.group.getBbsid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 256)
                        : ApiUrls.getSharedGroupInfoUrl(AccountManager.getInstance()
                                .getCurrentAccount().getUid(), 256, circleId));
        this.loaderManager.initLoader(LOADER_GROUP_INFO, bundle,
                new GroupInfoLoaderCallbacks());
    }

    private void loadTopicBody() {
        // Requests the body. TopicBodyLoaderCallbacks binds the result and opens reply loading.
        this.loaderManager.destroyLoader(LOADER_TOPIC_BODY);
        // Example: a 1080 px screen at density 3 gives 1080 - 72 = 1008 px.
        this.maxWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 24.0f);

        String url = StringUtils.isBlank(sharedTopicId)
                ? ApiUrls.getTopicBodyUrl(String.valueOf(this.topic.getId()), this.topic.getUuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(), maxWidth)
                : ApiUrls.getSharedTopicBodyUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                maxWidth, sharedTopicId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        this.reloadView.setVisibility(View.GONE);
        this.reloadView.setOnClickListener(null);
        // During pull-to-refresh the list's own spinner is the only indicator.
        if (!refreshing) {
            this.loadingView.setVisibility(View.VISIBLE);
        }

        this.loaderManager.initLoader(LOADER_TOPIC_BODY, bundle,
                new TopicBodyLoaderCallbacks());
    }

    public void loadRewardList() {
        // Fetches reward users on a background task. It runs on resume and after each body load
        // when AppConfig.showReward is set.
        this.loaderManager.destroyLoader(LOADER_REWARD_LIST);

        String url = ApiUrls.getRewardListUrl(AccountManager.getInstance()
                .getCurrentAccount().getUid(), "8", "" + this.topic.getId(), 1,
                3);
        // The URL is the task's only parameter.
        new RewardListTask().execute(new String[]{url});
    }

    private void loadReplies(boolean resetAdapter) {
        // Requests one page of replies; resetAdapter clears the list and restarts at page 1.
        // FROM_OWNER uses the cursor-based loadRepliesRetrofit instead of page numbers.
        this.imageWidth = DensityUtils.getScreenWidth(this.activity)
                - DensityUtils.dp2px(this.activity, 70.0f);

        // Destroyed first, even on the FROM_OWNER path, so an older page request cannot deliver
        // into the list.
        this.loaderManager.destroyLoader(LOADER_REPLY_LIST);
        if (fromType == FROM_OWNER) {
            loadRepliesRetrofit();
        } else {
            if (resetAdapter) {
                this.replies.clear();
                this.pageIndex = 1;
            }

            // After a jump from a message, the page holding currentPosition is added to pageIndex.
            // Example: ascending order with currentPosition 45 gives offset 40, page 2, so
            // pageIndex 1 becomes 3 and replies 41 to 60 are requested.
            int offset = this.computeLoadOffset();
            int page = 0;
            if (offset > 0) {
                page = offset / TopicBodyFragment.size;
            }
            this.pageIndex += page;
            // The page actually requested, which can differ from pageIndex below; it is handed to
            // the page callbacks.
            int pageIndx = this.pageIndex;

            // 讨论话题讲课模式下限制分页加载
            int fanya_state = ScreenCastController2.getInstance().getState();
            // In lecture mode pageIndex can pass maxPage, because the page handler sets it to
            // maxPage + 1, so the last page is requested again. The page handler drops the replies
            // it already has and keeps only new ones.
            if (isDiscussTopic() && fanya_state == 1) {
                if (this.pageIndex > maxPage) {
                    pageIndx = maxPage;
                }
            }

            String url = ApiUrls.getReplyListUrl(this.topic.getId(), AccountManager.getInstance().getCurrentAccount()
                    .getUid(), pageIndx, TopicBodyFragment.size, this.replySortOrder.getOrders(), imageWidth,
                    keyword, GroupIdUtil.buildGroupId(courseClassItem, 2));

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            this.loaderManager.initLoader(LOADER_REPLY_LIST, bundle,
                    new ReplyPageLoaderCallbacks(pageIndx));
        }
    }

    private void loadRepliesRetrofit() {
        // Cursor paging for FROM_OWNER: lastValue from the previous response is sent back, new
        // replies are appended, and lastPage 0 keeps the footer enabled. A missing body or a
        // result other than 1 changes nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("lastValue", lastValue);
        NetworkManager.getInstance()
                .getRetrofit("https://group-api.example/").create(TopicApi.class)
                .getTopicReplies(topic.getUuid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        imageWidth, map)
                .enqueue(new Callback<TDataList<TopicReply>>() {
                    @Override
                    public void onResponse(Call<TDataList<TopicReply>> call,
                                           Response<TDataList<TopicReply>> response) {
                        TDataList<TopicReply> tDataList = response.body();
                        if (tDataList != null && tDataList.getResult() == 1) {

                            TList<TopicReply> tList = tDataList.getData();
                            int lastPage = tList.getLastPage();
                            lastValue = tList.getLastValue();

                            List<TopicReply> list = tList.getList();

                            if (!list.isEmpty()) {
                                // Unlike the page handler, this path appends the incoming replies
                                // without checking ids.
                                replies.addAll(list);
                                headerAdapter.notifyDataSetChanged();
                                updateFlowers();
                            }
                            if (fromType == FROM_TOPIC_BODY && replies.isEmpty()) {
                                ToastUtils2.showText(getActivity(), getString(R.string.topicbody_notopicsearch_text));
                            }

                            // The first call with replies present jumps to targetReplyId; later
                            // calls do nothing.
                            scrollToTargetReply();
                            // lastPage 0 means more replies remain, so the footer offers another
                            // load.
                            if (lastPage == 0) {
                                replyFooter.setLoadMoreEnable(true);
                                replyFooter.setLoadMoreText("加载更多评论");
                            } else {
                                replyFooter.setLoadMoreEnable(false);
                                // One reply or none gets no end-of-list text.
                                if (replies.size() <= 1) {
                                    replyFooter.setNoMoreText("");
                                } else {
                                    replyFooter.setNoMoreText(getString(R.string.topiclist_code_thatall));
                                }
                            }

                            // Ends a pull-to-refresh on this path too.
                            if (refreshing) {
                                refreshing = false;
                                replyListView.onRefreshComplete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TDataList<TopicReply>> call,
                                          Throwable throwable) {
                        ToastUtils2.showText(activity, "评论加载失败");
                        // On failure the footer is reset and re-enabled, so a retry sends the same
                        // cursor again.
                        replyFooter.reset();
                        replyFooter.setLoadMoreEnable(true);
                        replyFooter.setLoadMoreText("加载更多评论");
                        if (refreshing) {
                            refreshing = false;
                            replyListView.onRefreshComplete();
                        }
                    }
                });
    }

    private void scrollToTargetReply() {
        // Jumps once to the reply named by targetReplyId. First it selects the top-level row that
        // holds the reply, offset by the ListView's header views and the adapter's own headers.
        // 200ms later it scrolls within that row to a matching sub-reply.
        if (this.fromType == FROM_OWNER && this.targetReplyId != 0 && replies.size() > 0 && !scrolledToTarget) {
            this.scrolledToTarget = true;
            final int position = findReplyPosition();
            if (position >= 0) {
                if (position < this.replyListView.getAdapter().getCount()) {
                    this.handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            replyListView.setSelection(position
                                    + replyListView.getHeaderViewsCount() + headerAdapter.getHeaderCount());
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    scrollToReplyPosition(position);
                                }
                            }, 200);
                        }
                    }, 200);
                }
            } else {
                // -1 means neither a top-level reply nor any sub-reply has the target id.
                ToastUtils2.showText(activity, "没有找到该评论");
            }
        }
    }

    /**
     * 先加载置顶评论，完成后再加载评论列表。
     */
    public void loadMoreComments() {
        // Fetches the pinned replies first; ReplyListLoaderCallbacks stores them and then calls
        // loadReplies(false) for the next page. It is called by the footer, by pin toggling and by
        // the lecture-mode ticker.
        this.loaderManager.destroyLoader(REQUEST_LOAD_ALL);

        imageWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 70.0f);

        String url = ApiUrls.getTopReplyListUrl(topic.getUuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                imageWidth, 1, GroupIdUtil.buildGroupId(courseClassItem, 2));

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        // Entries of the current pinned list are removed from replies, matched by equals, before
        // the pinned list is refreshed.
        for (TopicReply t : this.topReplies) {
            this.replies.remove(t);
        }

        this.loaderManager.initLoader(REQUEST_LOAD_ALL, bundle,
                new ReplyListLoaderCallbacks());
    }

    /*
     * 点赞。
     */
    private void praiseTopic() {
        // Toggles the topic praise. The URL is chosen from the current isPraise, and PraiseTask
        // flips the local state only when the server answers with result 1.
        if (this.praising) {
            return;
        }

        if (this.topicBody == null) {
            return;
        }
        String url = this.topicBody.getIsPraise() == 0
                ? ApiUrls.getPraiseTopicUrl(this.topicBody.getUuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid())
                : ApiUrls.getUnpraiseTopicUrl(topicBody.getUuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid());

        RequestTask task = new RequestTask(getActivity());
        task.setCallback(new PraiseTask());
        task.load(new String[]{url});
    }

    private void replyTo(TopicReply reply) {
        // The editor receives parentReply, and onActivityResult attaches the result under it.
        this.parentReply = reply;
        openReplyEditor(TYPE_TEXT, false);
    }

    private void refreshPraiseAndCount() {
        // Passes the number of praise users (not praise_count) and the number of loaded top-level
        // replies to the body view; for example, 3 praise users and 20 loaded replies give (3,
        // 20). topicBodyView must exist.
        int reply_count = 0;
        if (replies != null && !replies.isEmpty()) {
            reply_count = replies.size();
        }

        int praise_count = 0;
        if (topicBody != null && topicBody.getPraise_users() != null && !topicBody.getPraise_users().isEmpty()) {
            praise_count = topicBody.getPraise_users().size();
        }
        topicBodyView.setPraiseAndReplyVisibility(praise_count, reply_count);
    }

    private boolean isDiscussTopic() {
        // A discussion topic is recognised by a uuid ending in "_topicDiscuss"; topicBody must be
        // set.
        String uuid = this.topicBody.getUuid();
        if (StringUtils.isBlank(uuid)) {
            return false;
        }

        return uuid.endsWith("_topicDiscuss");
    }

    private void setupScreenCast(final String uuid, final long id) {
        // Wires the screen-cast controls for this topic. The three option buttons send 0, 1 and -1
        // for down, up and center. The word-cloud toggle projects or opens a web page depending on
        // the controller's state. Any exception is printed and skipped, so the body still binds.
        try {
            final ScreenCastController2 controller =
                    ScreenCastController2.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void down() {
                    controller.sendResType6(getContext(), uuid, id, 0);
                }

                @Override
                public void up() {
                    controller.sendResType6(getContext(), uuid, id, 1);
                }

                @Override
                public void center() {
                    controller.sendResType6(getContext(), uuid, id, -1);
                }
            });

            screenCastController.setOnWordCloudListener(new ScreenCastController.WordCloudListener() {
                @Override
                public void onWordStateChanged(boolean checked) {
                    if (controller.getState() == 1) {
                        showWordCloud(checked);
                    } else {
                        openWebTopic();
                    }
                }
            });

            // In state 1 the word option is set up as a toggle; otherwise it is only made visible.
            // Both apply only to department discussions.
            if (controller.getState() == 1) {
                screenCastController.setShowWord(isDeptDiscuss(this.group));
            } else {
                screenCastController.setWordVisible(isDeptDiscuss(this.group));
            }

            // A department discussion opens the reply editor at once, unless the group's addMem is
            // 1.
            if (isDeptDiscuss(this.group) && this.group.getGroupAuth() != null
                    && this.group.getGroupAuth().getAddMem() != 1) {
                openReplyEditor(TYPE_TEXT, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWordCloud(boolean checked) {
        // checked starts a screen cast of the word-cloud page for this topic id; unchecked closes
        // it.
        if (topicBody == null) {
            return;
        }
        String url = ApiUrls.getWordCloudUrl(topicBody.getId());
        ScreenCastController2 controller = ScreenCastController2.getInstance();
        if (checked) {
            controller.startScreenCast(getContext(), url, null);
        } else {
            controller.closePptLiveScreen(getContext());
        }
    }

    private void openWebTopic() {
        // Opens the topic's web page in WebAppViewerActivity; this runs when the word-cloud toggle
        // is used outside state 1.
        if (topicBody == null) {
            return;
        }
        String url = ApiUrls.getWebTopicUrl(topicBody.getId());
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void cacheReplyImages(List<TopicReply> list) {
        // Hands each reply's attachments to the live poller so it can track any live ids among
        // them. It runs for each new page and for a newly posted reply.
        if (list != null) {
            for (TopicReply reply : list) {
                liveManager.addLiveIdsFromAttachments(reply.getAttachment());
            }
        }
    }

    private void cacheTopicImages(Topic topic) {
        // The same for the topic's own attachments, after each body load.
        if (topic != null) {
            liveManager.addLiveIdsFromAttachments(topic.getAttachment());
        }
    }

    /**
     * 绑定话题正文。
     */
    private void bindTopicBody() {
        // Binds topicBody into the views and builds a new adapter over a new, empty replies list.
        // pageIndex and lastValue are reset with it, so reply paging restarts from the top. It
        // runs after each body load and after joining the group.
        this.topic.setTitle(this.topicBody.getTitle());
        this.topic.setTopicBody(this.topicBody);

        this.setTitle(this.group.getName());

        // On refresh the existing body view is rebound; a new one is built, given its listener and
        // added as a header only on the first bind.
        if (refreshing) {
            if (topicBodyView != null) {
                topicBodyView.bindTopic(topic, keyword, group, showFrom, rewardInfo, topicFolder, liveManager, fromType);
            }
        } else {
            this.topicBodyView = new ViewTopicBody(activity);
            this.topicBodyView.setIsSuperMan(superMan);
            this.topicBodyView.setReplyOrder(replySortOrder.getOrders());
            this.topicBodyView.setTopicBodyListener(new TopicBodyViewCallbacks());
            this.topicBodyView.bindTopic(topic, keyword, group, showFrom, rewardInfo, topicFolder, liveManager, fromType);
            this.topicBodyView.refreshView();
            refreshPraiseAndCount();
            if (this.fromType == FROM_TOPIC_BODY) {
                this.topicBodyView.setSearchMode();
            }
        }
        this.updatePraiseIcon();
        // A new list object, not clear(): the new adapter takes this list and the old adapter
        // keeps the old one.
        this.replies = new ArrayList<TopicReply>();
        this.pageIndex = 1;
        this.lastValue = "";
        OperationAuth ua = null;
        if (this.topic.getUserAuth() != null) {
            ua = this.topic.getUserAuth().getOperationAuth();
        }

        // A topic without permissions gets an empty OperationAuth, so the adapter never sees null.
        if (ua == null) {
            ua = new OperationAuth();
        }
        this.replyAdapter = new ReplyListAdapter(this.activity, this.replies,
                this.topReplies, ua);
        this.replyAdapter.setSuperMan(this.superMan);
        this.replyAdapter.setKeyword(this.keyword);
        this.replyAdapter.setTargetReplyId(this.targetReplyId);
        this.replyAdapter.setTopic(this.topic);
        this.replyAdapter.setReplyActionListener(this);
        this.headerAdapter = new HeaderFooterAdapter(this.replyAdapter);

        // The join header appears only with a source, outside search, when the user has not joined
        // and the group has deptId 0; it sits above the body view.
        if (hasSource() && !isTopicSearch() && isNotJoined() && group.getDeptId() == 0) {
            View join = buildNotJoinHeader();
            this.headerAdapter.addHeaderView(join);
        }
        this.headerAdapter.addHeaderView(this.topicBodyView);
        this.replyListView.setAdapter(this.headerAdapter);
        this.replyAdapter.setReplyActionCallback(this.replyListener);

        if (this.fromType != FROM_TOPIC_BODY) {
            // Posted so that the footer load starts after the new adapter is in place, with
            // loadingView hidden in the same step. FROM_TOPIC_BODY skips it.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    enableLoadMore();
                }
            });
        }
        // Measures the toolbar once, after its next layout, and passes the height to the body
        // view; the listener removes itself first.
        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                toolbarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int topBarHeight = toolbarView.getMeasuredHeight();
                topicBodyView.setMainTitleBarHeight(topBarHeight);
            }

        });
    }

    private void showOrderDialog() {
        // Shows the three sort choices with the current one selected. Each item stores the chosen
        // order and calls resetOrder, which empties the list and reloads it.
        BottomMenuPopup bottomMenuPopup = new BottomMenuPopup();
        bottomMenuPopup.setSelectedId(replySortOrder.getOrders());
        bottomMenuPopup.addItem(new BottomMenuPopup.MenuItem() {
                    @Override
                    public void onItemClick(int id, int order) {
                        TopicBodyFragment.this.replySortOrder.setOrders(order);
                        resetOrder();
                    }

                    @Override
                    public int getTitle() {
                        return R.string.topic_body_order_positive;
                    }
                }).setId(order_asc)
                .setSelectedColor(getResources().getColor(R.color.color_333333))
                .setNormalColor(getResources().getColor(R.color.elnoren_blue));
        bottomMenuPopup.addItem(new BottomMenuPopup.MenuItem() {
                    @Override
                    public void onItemClick(int id, int order) {
                        TopicBodyFragment.this.replySortOrder.setOrders(order);
                        resetOrder();
                    }

                    @Override
                    public int getTitle() {
                        return R.string.topic_body_order_invert;
                    }
                }).setId(order_desc)
                .setSelectedColor(getResources().getColor(R.color.color_333333))
                .setNormalColor(getResources().getColor(R.color.elnoren_blue));
        bottomMenuPopup.addItem(new BottomMenuPopup.MenuItem() {
                    @Override
                    public void onItemClick(int id, int order) {
                        TopicBodyFragment.this.replySortOrder.setOrders(order);
                        resetOrder();
                    }

                    @Override
                    public int getTitle() {
                        return R.string.topic_body_order_parise;
                    }
                }).setId(order_praise)
                .setSelectedColor(getResources().getColor(R.color.color_333333))
                .setNormalColor(getResources().getColor(R.color.elnoren_blue));
        bottomMenuPopup.showMenu(activity, bottomBar);
    }

    public boolean isDeptDiscuss(Group group) {
        // True only for deptId 10000 with a uuid containing "_topicDiscuss"; it reads topicBody,
        // so the body must be loaded.
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000 && !StringUtils.isBlank(this.topicBody.getUuid())
                && this.topicBody.getUuid().contains("_topicDiscuss");
    }

    private void scoreReply(final TopicReply reply, int from) {
        // Opens the score dialog for a reply. With an existing score it pre-fills the user's own
        // score and, when a range exists, its max and min; without a score it passes -1.0. The
        // reply variant passes 2 where scoreTopic passes 1.
        ScoreEditHelper scoreUtil = new ScoreEditHelper();
        scoreUtil.setScoreListener(new ScoreEditHelper.ScoreListener() {

            @Override
            public void onScored(ScoreItem data, String info) {
                if (data != null) {
                    // The range is copied from the previous item onto the returned one before the
                    // returned item replaces it.
                    if (reply.getScore() != null) {
                        data.setScoreRange(reply.getScore().getScoreRange());
                    }
                    reply.setScore(data);
                    ToastUtils2.showText(activity, info);
                    headerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils2.showText(activity, error);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
        ScoreItem score = reply.getScore();
        if (score != null) {
            double myScore = score.getMy_score();
            ScoreItem.ScoreRange scoreRange = score.getScoreRange();
            if (scoreRange != null) {
                scoreUtil.showScoreDialog(activity, titleText, "" + reply.getId(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 2,
                        myScore, scoreRange.getMaxscore(), scoreRange.getMinscore());
            } else {
                scoreUtil.showScoreDialog(activity, titleText, "" + reply.getId(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 2,
                        myScore);
            }
        } else {
            scoreUtil.showScoreDialog(activity, titleText, "" + reply.getId(),
                    AccountManager.getInstance().getCurrentAccount().getPuid(), 2,
                    -1.0);
        }
    }

    private boolean isNotJoined() {
        // status_join 1 counts as joined; any other value counts as not joined.
        return this.group.getStatus_join() != 1;
    }

    private View buildNotJoinHeader() {
        // Builds the header shown above the body for a group the user has not joined: avatar,
        // name, member and topic counts, and a join link. The avatar and the name open the group's
        // topic list.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_topicbody_notjoin_head, null);
        GroupAvatar headAvatar = (GroupAvatar) view.findViewById(R.id.gaHeader);
        headAvatar.setImageCount(4);
        TextView groupName = (TextView) view.findViewById(R.id.tvGroupName);
        TextView joinGroup = (TextView) view.findViewById(R.id.tvJoinGroup);
        TextView groupMemberCount = (TextView) view.findViewById(R.id.tvGroupMemeberCount);
        TextView groupTopicCount = (TextView) view.findViewById(R.id.tvGroupTopicCount);
        if (group.getStatus_join() == 1) {
            joinGroup.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topic != null && topic.getGroup() != null) {
                        GroupNavigator.openTopicListFromGroup(getActivity(),
                                topic.getGroup());
                    }
                }
            });
        }
        // Uses the logo thumbnail when present, and the group's photo list otherwise.
        if (group.getLogo_img() != null) {
            headAvatar.setImage(group.getLogo_img().getLitimg());
        } else {
            headAvatar.setImage(group.getPhotoList());
        }
        headAvatar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        headAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null && topic.getGroup() != null) {
                    GroupNavigator.openTopicListFromGroup(getActivity(),
                            topic.getGroup());
                }
            }
        });
        groupName.setText(group.getName());
        groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null && topic.getGroup() != null) {
                    GroupNavigator.openTopicListFromGroup(getActivity(),
                            topic.getGroup());
                }
            }
        });
        // Member counts above 100000 are hidden rather than shown.
        if (group.getMem_count() > 100000) {
            groupMemberCount.setVisibility(View.GONE);
        } else {
            groupMemberCount.setText("成员:" + group.getMem_count());
            groupMemberCount.setVisibility(View.VISIBLE);
        }
        groupTopicCount.setText("话题:" + group.getTopic_Count());
        joinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        return view;
    }

    private void joinGroup() {
        // Joins or applies to join through GroupJoinHelper. A direct join marks the group as
        // joined, adds one member and rebinds the body, which drops the join header because
        // isNotJoined is now false. An application only shows a message.
        if (group.getStatus_join() != 1) {
            final GroupJoinHelper groupJoinHelper = GroupJoinHelper.create(activity, group, loaderManager, LOADER_JOIN_GROUP);
            groupJoinHelper.setJoinListener(new GroupJoinHelper.JoinListener() {
                @Override
                public void onStart() {
                    rightButton2.setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    rightButton2.setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onJoined() {
                    group.setStatus_join(1);
                    group.setMem_count(group.getMem_count() + 1);
                    // Rebinding empties replies and restarts paging, and the enableLoadMore step
                    // that bindTopicBody posts then reloads them.
                    bindTopicBody();
                    ToastUtils2.showText(activity,
                            "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
                    // Refreshes the group list so the new membership shows in other screens.
                    GroupManager.getInstance(activity).load((FragmentActivity) activity, GroupManager.LoadMode.REFRESH);
                }

                @Override
                public void onFailed(String error) {
                    String errMessage = StringUtils.isEmpty(error) ? "加入小组失败" : error;
                    ToastUtils2.showText(activity, errMessage);
                }

                @Override
                public void onResult(TData<String> data) {
                }
            });
            groupJoinHelper.join(rootContainer, new GroupApplyHelper.ApplyListener() {

                @Override
                public void onApplied(Group group, String info) {
                    // This group is the callback's parameter, which shadows the field.
                    group.setCheck(0);
                    String message = StringUtils.isEmpty(info) ? "您的申请已发送成功" : info;
                    ToastUtils2.showText(activity, message);
                }

                @Override
                public void onFailed(String error) {
                    String message = StringUtils.isEmpty(error) ? "请求发送失败" : error;
                    ToastUtils2.showText(activity, message);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onResult(TData<String> data) {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    public boolean hasSource() {
        // fromType 0 is the only value without a source.
        return this.fromType != 0;
    }

    /**
     * 更新喜欢按钮图标。
     */
    private void updatePraiseIcon() {
        if (this.topicBody == null) {
            return;
        }

        if (this.topicBody.getIsPraise() == 0) {
            this.praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            this.praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_praised), null, null, null);
        }
    }

    private void loadSingleReply() {
        // For FROM_OWNER: asks where targetReplyId sits in the thread.
        // ReplyPositionLoaderCallbacks stores the position and total, then starts loadGroupInfo.
        this.loaderManager.destroyLoader(LOADER_REPLY_POSITION);

        this.reloadView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.getReplyPositionUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                this.targetReplyId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        this.loaderManager.initLoader(LOADER_REPLY_POSITION, bundle, new ReplyPositionLoaderCallbacks());
    }

    /**
     * 允许加载更多
     */
    private void enableLoadMore() {
        // Re-enables the footer and starts its load. It needs topicBodyView, so it can run only
        // after bindTopicBody.
        this.replyFooter.setLoadMoreEnable(true);
        this.replyFooter.startLoading();
        this.topicBodyView.setReplyOrderEnable(true);
    }

    /*
     * 记录加载的偏移量。（用于从单条评论定位后加载评论时用）
     */
    private int computeLoadOffset() {
        // Returns a multiple of size that loadReplies turns into a page jump. Ascending: position
        // p gives floor((p-1)/20)*20, so p = 45 gives 40. Other orders count from the end: a total
        // of 100 and p = 30 give floor(71/20)*20 = 60, which is page 4 of the reverse list. If p +
        // 1 exceeds the total, the offset is 0.
        int offset = 0;

        if (this.replySortOrder.getOrders() == 0) {
            offset = this.currentPosition - 1;
            if (offset <= 0) {
                offset = 0;
            } else {
                int pageNo = offset / size;

                offset = pageNo * size;
            }
        } else {
            offset = this.currentPosition + 1;
            if (offset > this.totalReplyCount) {
                offset = 0;
            } else {
                offset = this.totalReplyCount - this.currentPosition + 1;
                int pageNo = offset / size;

                offset = pageNo * size;
            }
        }
        return offset;
    }

    private void scoreTopic() {
        // Topic counterpart of scoreReply. On success the average goes to the body view, and the
        // returned item, with the old range copied in, replaces the score on both topic and
        // topicBody.
        ScoreEditHelper scoreUtil = new ScoreEditHelper();
        scoreUtil.setScoreListener(new ScoreEditHelper.ScoreListener() {
            @Override
            public void onScored(ScoreItem data, String info) {
                if (data != null) {
                    topicBodyView.setMarkScoreView(data.getAvg_score());
                    if (topic.getScore() != null) {
                        data.setScoreRange(topic.getScore().getScoreRange());
                    }
                    topic.setScore(data);
                    topicBody.setScore(data);
                    ToastUtils2.showText(activity, info);
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils2.showText(activity, error);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });

        ScoreItem score = topic.getScore();
        if (score == null) {
            scoreUtil.showScoreDialog(activity, titleText, "" + topic.getId(),
                    AccountManager.getInstance().getCurrentAccount().getPuid(), 1,
                    -1.0);
        } else {
            ScoreItem.ScoreRange scoreRange = score.getScoreRange();
            double myScore = topic.getScore().getMy_score();
            if (scoreRange != null) {
                scoreUtil.showScoreDialog(activity, titleText, "" + topic.getId(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 1,
                        myScore, scoreRange.getMaxscore(), scoreRange.getMinscore());
            } else {
                scoreUtil.showScoreDialog(activity, titleText, "" + topic.getId(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(), 1,
                        myScore);
            }
        }
    }

    private void openFolderList(Topic topic) {
        // Opens the folder chooser with the folder list, this topic, its group and its current
        // folder; the result arrives under REQUEST_TOPIC_EDIT.
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("folder", topicFolders);
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", topicFolder);
        bundle.putParcelable("courseGroupClassInfo", this.courseClassItem);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_TOPIC_EDIT);
    }

    public ArrayList<Topic> getUpdatedTopics() {
        return updatedTopics;
    }

    public boolean isFolderListChanged() {
        return folderListChanged;
    }

    public ArrayList<TopicFolder> getFolderList() {
        return topicFolders;
    }

    private void createTopic() {
        // Opens the topic editor; the result comes back under request code 65298 and replaces
        // topic and topicBody.
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", this.group);
        bundle.putParcelable("topic", this.topic);
        if (topicFolder != null)
            bundle.putParcelable("folder", this.topicFolder);
        bundle.putInt("maxW", this.maxWidth);

        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65298);
    }

    private void resetAll() {
        // Leaves the jump-to-reply mode. fromType becomes 0, the target and position are cleared,
        // and the list restarts at page 1 through the footer. Because fromType changes, later
        // loads take the plain paging path.
        this.fromType = 0;
        this.pageIndex = 1;
        this.currentPosition = 0;
        this.targetReplyId = 0;
        this.replies.clear();
        this.headerAdapter.notifyDataSetChanged();
        this.replyFooter.setLoadMoreEnable(true);
        this.replyFooter.startLoading();
        this.topicBodyView.setReplyOrderEnable(true);
        this.loadAllLayout.setVisibility(View.GONE);
        this.topicBodyView.setLoadAllVisibility(View.GONE);
    }

    private void shareTopic() {
        // Shares the topic through the forward flow as source type 1.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ForwardHelper2.startForward(activity, sourceData);
    }

    private void scrollToReplyPosition(int position) {
        // Scrolls within an already selected top-level row so that the target sub-reply ends up
        // near the middle of the screen. It sums 55dp, the row's main part and the sub-reply views
        // before the target, then subtracts half the usable height. Example: a usable height of
        // 1600 and a sum of 4300 leave 3500, scrolled as 1600, 1600 and 300.
        TopicReply item = (TopicReply) replyAdapter.getItem(position);
        List<TopicReply> second_data = item.getSecond_data();
        // Nothing to do when the row itself is the target or has no sub-replies.
        if (item.getId() == targetReplyId || second_data == null) {
            return;
        }

        int height = DensityUtils.getScreenHeight(activity) - DensityUtils.getStatusBarHeight(activity)
                - DensityUtils.dp2px(activity, 92.0f);
        int footH = DensityUtils.dp2px(activity, 55.0f);
        // A separate row view is built from the adapter only to be measured; it is not attached to
        // the list.
        View view = headerAdapter.getView(
                position + headerAdapter.getHeaderCount(), null,
                replyListView);
        ViewGroup rlReply = (ViewGroup) view.findViewById(R.id.rlReply);
        rlReply.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int scrollHeight = footH + rlReply.getMeasuredHeight();

        ViewGroup llSubReplies = (ViewGroup) view.findViewById(R.id.llSubReplies);
        // 获取子回复的宽度
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.getScreenWidth(activity)
                - DensityUtils.dp2px(activity, 80.0f), View.MeasureSpec.AT_MOST);
        boolean find = false;
        for (int i = 0; i < second_data.size(); i++) {
            if (second_data.get(i).getId() == targetReplyId) {
                find = true;
                break;
            }
            // Assumes the i-th child of llSubReplies is the i-th sub-reply.
            View childView = llSubReplies.getChildAt(i);
            childView.measure(childWidthSpec, View.MeasureSpec.UNSPECIFIED);
            scrollHeight += childView.getMeasuredHeight();
        }
        // Without the target among the sub-replies, no scroll happens.
        if (!find) {
            return;
        }
        // 让目标子回复停在屏幕中部，超过一屏时分段滚动
        scrollHeight -= (height / 2);
        if (scrollHeight > height) {
            int count = scrollHeight / height + 1;
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    replyListView.scrollListBy(scrollHeight);
                } else {
                    replyListView.scrollListBy(height);
                    scrollHeight = scrollHeight - height;
                }
            }
        } else {
            replyListView.scrollListBy(scrollHeight);
        }
    }

    private int findReplyPosition() {
        // Returns the adapter index of the top-level reply that is the target or holds it among
        // its sub-replies, or -1; the first match wins.
        if (replyAdapter != null) {
            for (int i = 0; i < replyAdapter.getCount(); i++) {
                Object item = replyAdapter.getItem(i);
                if (item != null && item instanceof TopicReply) {
                    TopicReply reply = (TopicReply) item;
                    if (reply.getId() == targetReplyId) {
                        return i;
                    }
                    List<TopicReply> second_data = reply.getSecond_data();
                    for (int k = 0; second_data != null && k < second_data.size(); k++) {
                        TopicReply singleSubReply = second_data.get(k);
                        if (singleSubReply != null && singleSubReply.getId() == targetReplyId) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private void scrollToTop() {
        // Scrolls back to the first row. A list that is far down is first reset to row 6 so the
        // smooth scroll stays short, and scrollingToTop makes onScroll repeat the scroll until it
        // arrives.
        if (replyListView == null) {
            return;
        }

        int visibleStart = replyListView.getFirstVisiblePosition();
        int visibleEnd = replyListView.getLastVisiblePosition();
        // Already at the top, or nothing to scroll.
        if (visibleStart == 0 || headerAdapter.getCount() == 0) { // 已经是顶部
            return;
        }
        scrollingToTop = true;
        if (visibleEnd > 6) {
            // Setting the adapter again moves the list near the top without animation before the
            // smooth scroll starts.
            replyListView.setAdapter(headerAdapter);
            replyListView.setSelection(6);
        }

        replyListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                replyListView.smoothScrollToPosition(0);
            }
        }, 20);

        if (toTopButton.getVisibility() == View.VISIBLE) {
            toTopButton.setVisibility(View.GONE);
        }
    }

    private void openReplyEditor(int inputType, boolean replyBody) {
        // Opens the reply editor with the current topic, group, parentReply and editingReply;
        // replyBody marks a reply to the body itself. The result returns under REQUEST_REPLY_EDIT,
        // and the transition animation is turned off.
        Bundle bundle = new Bundle();
        bundle.putBoolean("replyBody", replyBody);
        bundle.putParcelable("topic", this.topic);
        bundle.putParcelable("parentReply", this.parentReply);
        bundle.putParcelable("editReply", this.editingReply);
        bundle.putParcelable("group", this.group);
        bundle.putInt("resultImageWidth", this.imageWidth);
        bundle.putInt("inputType", inputType);
        bundle.putInt("canChooseOriginalImg", 1);

        Intent intent = new Intent(activity, TopicReplyEditorActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_REPLY_EDIT);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    public Topic getTopic() {
        return this.topic;
    }

    private void deleteTopic() {
        // Deletes the topic; TopicDeleteLoaderCallbacks handles the result. An exception while
        // building the request, such as one caused by a missing body, is printed and nothing is
        // sent.
        try {
            this.loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            this.loadingView2.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    this.group.getId(),
                    this.group.getBbsid(),
                    this.topicBody.getUuid(), String.valueOf(this.topicBody.getId()));

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            this.loaderManager.initLoader(LOADER_DELETE_TOPIC, bundle, new TopicDeleteLoaderCallbacks());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Intent buildRefreshResult() {
        // Carries canRefresh so the host can tell the previous screen to reload.
        Intent intent = new Intent();
        intent.putExtra("canRefresh", canRefresh);
        return intent;
    }

    public boolean isTopicDeleteRequested() {
        return deleteRequested;
    }

    public boolean isTopicChanged() {
        return topicChanged;
    }

    public boolean isTopicTopChanged() {
        return this.topicTopChanged;
    }

    public boolean isTopicDeleted() {
        return this.topicDeleted;
    }

    public void deleteReply(TopicReply reply) {
        // Deletes a reply by id; ReplyDeleteLoaderCallbacks removes it from whichever list holds
        // it.
        try {
            this.loaderManager.destroyLoader(LOADER_DELETE_REPLY);

            this.loadingView2.setVisibility(View.VISIBLE);

            String url = ApiUrls.getDeleteReplyUrl(this.topicBody.getId(),
                    reply.getId(), AccountManager.getInstance().getCurrentAccount().getUid());

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            this.loaderManager.initLoader(LOADER_DELETE_REPLY, bundle, new ReplyDeleteLoaderCallbacks(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回复引用名字点击打开名片
     *
     * @param uid
     * @param puid
     */
    protected void openLoginInfo(String uid, String puid) {
        // When the arguments carry clazzData, the class object and CODE_54 are passed on to the
        // profile screen. The result returns as REQUEST_FLOWER.
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        ChatCourseInfo clazz = getArguments().getParcelable("clazzData");
        if (clazz != null) {
            intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
            intent.putExtra("clazzData", clazz);//班级对象 不是讨论对象
        }
        startActivityForResult(intent, REQUEST_FLOWER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the fragment is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        if (requestCode == REQUEST_FLOWER) {
            if (replyAdapter != null) {
                // Returning from a profile only clears the adapter's refresh flag.
                replyAdapter.setNeedRefresh(false);
            }
        } else if (requestCode == 65298) {
            // The topic editor's result: the returned topic replaces topic and topicBody, is
            // rebound, and is announced through TopicManager and EventBus.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Topic editedTopic = data.getParcelableExtra("topic");
                if (editedTopic == null) {
                    return;
                }
                topic = editedTopic;
                topicBody = editedTopic.getTopicBody();
                if (topicBodyView != null) {
                    topicBodyView.bindTopic(topic, keyword, group, showFrom, rewardInfo, topicFolder, liveManager, fromType);
                }
                refreshPraiseAndCount();
                topicChanged = true;
                canRefresh = true;
                TopicManager.getInstance().notifyTopicUpdated(topic);
                EventBus.getDefault().post(new TopicOpenedEvent(topic, true));
            }
        } else if (requestCode == REQUEST_REPLY_EDIT) {
            // A posted or edited reply. The topic's lastReply is set to the current user and this
            // reply, and then a new reply is placed or an edited one is patched in place.
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicReply newReply = data.getParcelableExtra("reply");
                if (newReply == null) {
                    return;
                }
                List<TopicReply> newReplies = new ArrayList<>();
                newReplies.add(newReply);
                cacheReplyImages(newReplies);
                // Parsing the uid can throw; the lastReply update is then skipped, but the reply
                // is still placed.
                try {
                    LastReply lastReply = new LastReply();
                    lastReply.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
                    lastReply.setName(AccountManager.getInstance().getCurrentAccount().getName());
                    lastReply.setNick(AccountManager.getInstance().getCurrentAccount().getNick());
                    lastReply.setReplyId(newReply.getId());
                    lastReply.setTime(System.currentTimeMillis());
                    lastReply.setContent(newReply.getContentTag());
                    topic.setLastReply(lastReply);
                    topicChanged = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (editingReply == null) {
                    newReplyPosition = -1;
                    if (parentReply == null) {
                        // In ascending order the new reply belongs at the end, so it is added only
                        // once every page is loaded (pageIndex past maxPage); otherwise a later
                        // page brings it. Example: maxPage 3 and pageIndex 4 append it, while
                        // pageIndex 2 leaves it for page 3.
                        if (replySortOrder.getOrders() == 0) {
                            if (pageIndex > maxPage) {
                                replies.add(newReply);
                                newReplyPosition = replies.size() - 1;
                            }
                        } else {
                            // Reverse orders put it first.
                            replies.add(0, newReply);
                            newReplyPosition = 1;
                        }
                    } else if (parentReply.getTop() == 1) {
                        addSubReply(newReply, topReplies);
                    } else {
                        addSubReply(newReply, replies);
                    }
                    // Only top-level replies change the reply count.
                    if (parentReply == null && topicBody != null) {
                        topicBody.setReply_count(topicBody.getReply_count() + 1);
                        topic.setReply_count(topicBody.getReply_count());
                        topicBodyView.setReplyCount(topicBody.getReply_count());
                    }
                    headerAdapter.notifyDataSetChanged();
                    // The list jumps to the new reply only when the body fits fully above the
                    // bottom bar.
                    boolean bodyVisible = isBodyFullyVisible();
                    if (newReplyPosition != -1 && bodyVisible) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                replyListView.setSelection(newReplyPosition
                                        + replyListView.getHeaderViewsCount() + headerAdapter.getHeaderCount());
                            }
                        }, 100);
                    }
                    // parentReply is cleared only after addSubReply has used it.
                    parentReply = null;
                    if (replies.size() <= 1) {
                        replyFooter.setNoMoreText("");
                    }
                    // In lecture mode a tick is scheduled so the list reloads soon after posting.
                    int fanya_state = ScreenCastController2.getInstance().getState();
                    if (isDiscussTopic() && fanya_state == 1) {
                        replyDelayHandler.scheduleTick();
                    }
                    refreshPraiseAndCount();
                } else {
                    // An edit copies text, images, update text and at-targets into the displayed
                    // object, and copies attachments only when the edit has some.
                    editingReply.setContent(newReply.getContent());
                    editingReply.setImg_data(newReply.getImg_data());
                    editingReply.setUpdateText(newReply.getUpdateText());
                    editingReply.setAtTo(newReply.getAtTo());
                    if (newReply.getAttachment() != null && newReply.getAttachment().size() > 0) {
                        editingReply.setAttachment(newReply.getAttachment());
                    }
                    headerAdapter.notifyDataSetChanged();
                    editingReply = null;
                    parentReply = null;
                }
                updateFlowers();
                EventBus.getDefault().post(new TopicOpenedEvent(topic, true));
            } else {
                // A cancelled editor clears both reply references so the next editor starts clean.
                editingReply = null;
                parentReply = null;
            }
            // Runs for cancelled results too, but not when a result carried no reply.
            TopicManager.getInstance().notifyTopicUpdated(topic);
        } else if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            // After a friend request, the list and the body are redrawn.
            headerAdapter.notifyDataSetChanged();
            topicBodyView.refreshView();
        } else if (requestCode == REQUEST_TOPIC_EDIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    extras.getInt("isNeedFush");
                    Topic movedTopic = extras.getParcelable("needFulsh");
                    ArrayList<TopicFolder> folderList = extras.getParcelableArrayList("folderList");
                    // The folder list is replaced only when its size changed; folderListChanged
                    // then tells the host.
                    if (folderList != null && folderList.size() != topicFolders.size()) {
                        topicFolders.clear();
                        topicFolders.addAll(folderList);
                        folderListChanged = true;
                    }
                    if (movedTopic != null) {
                        updatedTopics.add(movedTopic);
                    }
                }
            }
        } else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            Bundle args = data.getBundleExtra("args");
            if (args != null) {
                // The search screen can ask for deletion, which closes this screen with
                // deleteRequested set, or hand back an updated topic to rebind.
                boolean isDeleteTopic = args.getBoolean("isDeleteTopicOnSearch");
                boolean isUpdate = args.getBoolean("isUpdate");
                Topic searchTopic = args.getParcelable("topic");
                if (isDeleteTopic) {
                    deleteRequested = isDeleteTopic;
                    activity.onBackPressed();
                }
                if (searchTopic != null && isUpdate) {
                    topic = searchTopic;
                    topicBody = searchTopic.getTopicBody();
                    if (topicBodyView != null) {
                        topicBodyView.bindTopic(topic, keyword, group, showFrom, rewardInfo, topicFolder, liveManager, fromType);
                    }
                }
            }
        }
    }

    /**
     * 把新回复挂到被回复的一级评论下。
     */
    private void addSubReply(TopicReply reply, List<TopicReply> list) {
        // Finds the top-level item that is parentReply or holds it among its sub-replies, and
        // appends reply to that item's sub-replies, so threads stay two levels deep. When
        // parentReply is itself a sub-reply, reply gets a replyTo record naming that reply's
        // author. parentReply must be non-null, and the first match ends the loop.
        for (TopicReply item : list) {
            List<TopicReply> second_data = item.getSecond_data();
            TopicReply target = item;
            if (item.getId() != parentReply.getId() && second_data != null) {
                for (TopicReply sub : second_data) {
                    if (sub.getId() == parentReply.getId()) {
                        target = sub;
                        break;
                    }
                }
            }
            if (target.getId() != parentReply.getId()) {
                continue;
            }
            if (!target.equals(item)) {
                TopicReply replyTo = new TopicReply();
                replyTo.setReplyToUid(parentReply.getCreater_id());
                replyTo.setReplyToName(parentReply.getCreater_name());
                replyTo.setReplyToPuid(parentReply.getCreaterPuid());
                reply.setReplyTo(replyTo);
            }
            if (item.getSecond_data() == null) {
                item.setSecond_data(new ArrayList<TopicReply>());
            }
            item.getSecond_data().add(reply);
            break;
        }
    }

    private synchronized void resetOrder() {
        // Empties the list and reloads page 1 in the order already stored in replySortOrder. The
        // order control is disabled while this runs.
        topicBodyView.setReplyOrderEnable(false);
        topicBodyView.setReplyOrder(replySortOrder.getOrders());
        pageIndex = 1;
        replies.clear();
        headerAdapter.notifyDataSetChanged();
        replyFooter.setLoadMoreEnable(true);
        replyFooter.startLoading();
        topicBodyView.setReplyOrderEnable(true);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    private void topTopic() {
        // Pins the topic; toppingNow blocks a second request until TopTopicLoaderCallbacks clears
        // it.
        if (toppingNow) {
            ToastUtils2.showText(activity, "正在置顶中...");
            return;
        }
        toppingNow = true;
        this.loaderManager.destroyLoader(LOADER_TOP_TOPIC);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getTopTopicUrl(topicBody.getId(),
                AccountManager.getInstance().getCurrentAccount().getUid()));
        this.loaderManager.initLoader(LOADER_TOP_TOPIC, bundle, new TopTopicLoaderCallbacks());
    }

    private void cancelTopTopic() {
        // Unpins the topic, with the same guard through untoppingNow.
        if (untoppingNow) {
            ToastUtils2.showText(activity, "正在取消置顶中...");
            return;
        }
        untoppingNow = true;
        this.loaderManager.destroyLoader(LOADER_UNTOP_TOPIC);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getUntopTopicUrl(topicBody.getId(),
                AccountManager.getInstance().getCurrentAccount().getUid()));
        this.loaderManager.initLoader(LOADER_UNTOP_TOPIC, bundle, new UntopTopicLoaderCallbacks());
    }

    private void addReplyToReply(TopicReply reply, TopicReply parent) {
        // Setting editingReply and parentReply tells onActivityResult to patch the reply instead
        // of adding one. Both branches open the text editor.
        this.editingReply = reply;
        this.parentReply = parent;
        List<TopicImage> img_data = reply.getImg_data();
        if (img_data != null && img_data.size() > 0) {
            this.openReplyEditor(TYPE_TEXT, false);
        } else {
            this.openReplyEditor(TYPE_TEXT, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the registration in onAttach.
        TopicPraiseManager.getInstance().unregisterObserver(praiseListener);
    }

    private void copyBodyToTopic(TopicBody body, Topic topic) {
        // Copies the loaded body's fields, its uuid and user permissions included, into topic,
        // which bindTopicBody and the adapter read. It must run before bindTopicBody.
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setReadPersonCount(body.getReadPersonCount());
        topic.setShareUrl(body.getShareUrl());
        topic.setUserAuth(body.getUserAuth());
        topic.setScore(body.getScore());
        topic.setUuid(body.getUuid());
    }

    private void openReport(String type, long sourceId) {
        // Opens the report screen for a topic or reply, with the current user's ids.
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public static final void openTopic(Context context, String groupId, String groupBBSId,
                                       String groupName, long topicId) {
        openTopicBody(context, groupId, groupBBSId, groupName, topicId);
    }

    public static final void openTopic(Context context, String groupId, String groupBBSId,
                                       String groupName, long topicId, String classId, String courseId,
                                       long activeId, int missionStatus) {
        openMissionTopic(context, groupId, groupBBSId, groupName, topicId, classId, courseId, activeId, missionStatus);
    }

    public static final void start(Context context, String groupId, String groupBBSId,
                                   String groupName, long topicId) {
        openTopicBody(context, groupId, groupBBSId, groupName, topicId);
    }

    public static final Intent createIntent(Context context, String groupId, String groupBBSId,
                                            String groupName, long topicId) {
        return createTopicBodyIntent(context, groupId, groupBBSId, groupName, topicId);
    }

    public static final Intent createIntent(Context context, AttGroup attGroup, AttTopic attTopic, int fromType) {
        return createAttTopicIntent(context, attGroup, attTopic, fromType);
    }

    public static final void openTopicBody(Context context, String groupId, String groupBBSId,
                                           String groupName, long topicId) {
        context.startActivity(createTopicBodyIntent(context, groupId, groupBBSId, groupName, topicId));
    }

    public static final void openMissionTopic(Context context, String groupId, String groupBBSId,
                                              String groupName, long topicId, String classId, String courseId,
                                              long activeId, int missionStatus) {
        context.startActivity(createMissionTopicIntent(context,
                groupId, groupBBSId, groupName, topicId,
                classId, courseId, activeId, missionStatus));
    }

    public static final Intent createTopicBodyIntent(Context context, String groupId, String groupBBSId,
                                                     String groupName, long topicId) {
        // The plain entry uses from 2, which puts onCreateView on the rebuild path and the
        // group-info chain.
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(groupBBSId);
        group.setName(groupName);
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        TopicManager.getInstance().saveTopicArgs(context, topicArgsBean);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", groupBBSId);
        bundle.putString("groupName", groupName);
        bundle.putLong("topicId", topicId);
        bundle.putInt("from", 2);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        return intent;
    }

    public static final Intent createMissionTopicIntent(Context context, String groupId, String groupBBSId,
                                                        String groupName, long topicId, String classId,
                                                        String courseId, long activeId, int missionStatus) {
        // The mission entry uses FROM_MISSION_TOPIC and adds classId, courseId, activeId and
        // missionStatus, which enable the end and restart buttons.
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(groupBBSId);
        group.setName(groupName);
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, FROM_MISSION_TOPIC);
        topicArgsBean.setClassId(classId);
        topicArgsBean.setActiveId(activeId);
        topicArgsBean.setCourseId(courseId);
        topicArgsBean.setMissionStatus(missionStatus);
        TopicManager.getInstance().saveTopicArgs(context, topicArgsBean);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", groupBBSId);
        bundle.putString("groupName", groupName);
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putLong("activeId", activeId);
        bundle.putInt("missionStatus", missionStatus);
        bundle.putLong("topicId", topicId);
        bundle.putInt("from", FROM_MISSION_TOPIC);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        return intent;
    }

    public static final Intent createAttTopicIntent(Context context, AttGroup attGroup, AttTopic attTopic, int fromType) {
        // This entry also passes the uuid, and the caller chooses fromType.
        Topic topic = new Topic();
        topic.setId(attTopic.getId());
        topic.setUuid(attTopic.getUuid());
        Group group = new Group();
        group.setId(attGroup.getId());
        group.setBbsid(attGroup.getBbsId());
        group.setName(attGroup.getName());
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, fromType);
        TopicManager.getInstance().saveTopicArgs(context, topicArgsBean);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", attGroup.getId());
        bundle.putString("groupBBSId", attGroup.getBbsId());
        bundle.putString("groupName", attGroup.getName());
        bundle.putLong("topicId", attTopic.getId());
        bundle.putString("uuid", attTopic.getUuid());
        bundle.putInt("from", fromType);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        return intent;
    }

    public static final void openTopicReplyMode(Context context, String groupId, long topicId, boolean replyMode) {
        // Opens with replyMode set, so the reply editor opens after the first reply page loads.
        // from 2 is one of the values for which onCreateView reads replyMode.
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        topicArgsBean.setReplyMode(replyMode);
        TopicManager.getInstance().saveTopicArgs(context, topicArgsBean);

        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putLong("topicId", topicId);
        bundle.putInt("from", 2);
        bundle.putBoolean("replyMode", replyMode);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * 回复点赞
     */
    private void praiseReplyRequest(TopicReply reply) {
        // Rapid repeated taps are ignored. The URL praises or unpraises according to the reply's
        // current flag, and ReplyPraiseLoaderCallbacks flips the flag on success.
        if (CommonUtils.isFastClick()) {
            return;
        }
        this.loaderManager.destroyLoader(LOADER_REPLY_ACTION);
        String url;
        if (reply.getIsPraise() == 0) {
            url = ApiUrls.getPraiseReplyUrl(AccountManager.getInstance()
                    .getCurrentAccount().getPuid(), reply.getId());
        } else {
            url = ApiUrls.getUnpraiseReplyUrl(AccountManager.getInstance()
                    .getCurrentAccount().getPuid(), reply.getId());
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        this.loaderManager.initLoader(LOADER_REPLY_ACTION, bundle, new ReplyPraiseLoaderCallbacks(reply));
    }

    private void updateCacheHint() {
        // Shows this topic's saved draft in the reply box hint, together with the number of
        // attached images, or the default hint when there is no draft. It is skipped while the
        // group id is null or "0".
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }

        TopicReplyCache reCache = topicCacheDao.getCache(String.valueOf(topic.getId()));
        if (reCache == null) {
            replyInput.setHint(getString(R.string.topiclist_code_Comments));
            imageCountText.setVisibility(View.GONE);
            imageCountText.setText("");
            return;
        }

        // A draft saved as a reply to another reply restores parentReply with that reply's id and
        // author name.
        if (reCache.getTopicId() == topic.getId() && reCache.getParentId() > 0) {
            parentReply = new TopicReply();
            parentReply.setId(reCache.getParentId());
            parentReply.setCreater_name(reCache.getParentName());
        }

        String replyText = reCache.getContent();
        if (parentReply == null) {
            if (!StringUtils.isEmpty(replyText)) {
                Spannable span = SmileUtils.getSmiledText(this.getActivity(), replyText);
                this.replyInput.setHint(span);
            } else {
                this.replyInput.setHint(getString(R.string.topiclist_code_Comments));
            }
        } else {
            if (!StringUtils.isEmpty(replyText)) {
                Spannable span = SmileUtils.getSmiledText(this.getActivity(), replyText);
                this.replyInput.setHint(span);
            } else {
                // Without draft text, the hint names the author of the reply being answered.
                this.replyInput.setHint(getString(R.string.topiclist_code_Reply) + this.parentReply.getCreater_name());
            }
        }

        // Images are stored as a JSON list of strings and only non-empty entries are counted. A
        // parse failure is printed and leaves the count at 0.
        int imageNumber = 0;
        String images = reCache.getImages();
        if (!StringUtils.isEmpty(images)) {
            try {
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> localImageList = (List<String>) (!(gson instanceof Gson)
                        ? gson.fromJson(images, type)
                        : NBSGsonInstrumentation.fromJson(gson, images, type));
                if (localImageList != null && !localImageList.isEmpty()) {
                    for (int i = 0; i < localImageList.size(); i++) {
                        String url = localImageList.get(i);
                        if (!StringUtils.isEmpty(url)) {
                            imageNumber++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (imageNumber > 0) {
            this.imageCountText.setText("" + imageNumber);
            this.imageCountText.setVisibility(View.VISIBLE);
        } else {
            this.imageCountText.setVisibility(View.GONE);
            this.imageCountText.setText("");
        }
    }

    private void updateFlowers() {
        // Loads flower data for the creators of the loaded replies. The manager is created once
        // and redraws the list when flowers change.
        if (flowerManager == null) {
            flowerManager = new FlowerManager(activity, loaderManager);
            flowerManager.setFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    headerAdapter.notifyDataSetChanged();
                }
            });
        }

        this.flowerManager.loadFlowers(collectReplyCreatorIds());
    }

    private List<String> collectReplyCreatorIds() {
        // Creator ids of top-level replies only, duplicates included.
        List<String> result = new ArrayList<String>();
        if (replies == null) {
            return result;
        }

        for (TopicReply reply : replies) {
            result.add("" + reply.getCreater_id());
        }
        return result;
    }

    private UserFlower getFlower(int id) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.getFlower("" + id);
    }

    private void openValidateFriend(String puid, boolean isLive) {
        ValidateFriendActivity.open(activity, REQUEST_VALIDATE_FRIEND, puid, isLive);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the draft hint each time the screen comes back.
        updateCacheHint();

        // Registered here and unregistered in onPause, so the two subscriber methods receive
        // events only while the screen is resumed.
        EventBus.getDefault().register(this);

        if (AppConfig.showReward) {
            loadRewardList();
        }
        liveManager.resume();
    }

    private void registerNetworkReceiver() {
        // Watches connectivity changes. 1.5 seconds after a loss it shows a message, but only if
        // neither Wi-Fi nor mobile data is connected by then.
        networkReceiver = new NetWorkChangeReceiver();
        networkReceiver.setListener(new NetWorkChangeReceiver.NetworkChangeListener() {

            @Override
            public void onNetworkLost() {
                TopicBodyFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtils.isWifiConnected(activity) && !NetworkUtils.isMobileConnected(activity)) {
                            ToastUtils2.showTextLong(activity, getString(R.string.net_connection_closed_message));
                        }
                    }
                }, 1500);
            }
        });
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Tells the screen-cast controller the topic is closed with 0, against the 1 sent on load.
        // It then stops the lecture ticker so no reply load fires after destruction, and releases
        // the live poller.
        if (this.topicBody != null) {
            ScreenCastController2.getInstance().sendResourceTopic(getContext(), topicBody.getUuid(), topicBody.getId(), 0);
        }
        replyDelayHandler.stopTicking();
        super.onDestroy();
        liveManager.release();
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
    }

    public void openUserByKey(String cacheKey) {
        openLiveUser(cacheKey, false);
    }

    public void openLiveUser(String json, boolean isLive) {
        // Parses the live parameters from JSON and hands their puid to openContact.
        Gson gson = GsonProvider.getGson();
        LiveParams liveParams = (!(gson instanceof Gson)
                ? gson.fromJson(json, LiveParams.class)
                : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class));
        openContact(liveParams.getPuid());
    }

    public void openContact(int personId) {
        if (TextUtils.isEmpty("" + personId)) {
            return;
        }

        ContactPersonInfoDao.getInstance(activity).getPersonByPuid("" + personId);
    }

    @Subscribe
    public void openRedPacket(ContextLabelPair event) {
        Context context = event.getContext();
        if (context == activity) {
            PacketMessageFactory.openRedPacket(activity, event.getLabel());
        }
    }

    @Override
    public void toggleReplyTop(TopicReply reply) {
        // Pins or unpins a reply: the URL's last argument is 0 for a pinned reply and 1 otherwise.
        // The reply is parked in editingReply for ReplyTopLoaderCallbacks.
        if (CommonUtils.isFastClick()) {
            return;
        }
        this.loaderManager.destroyLoader(LOADER_REPLY_ACTION);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        if (reply.getTop() == 1) {
            bundle.putString("url", ApiUrls.getReplyTopUrl(AccountManager
                    .getInstance().getCurrentAccount().getUid(),
                    reply.getId(), 0));
        } else {
            bundle.putString("url", ApiUrls.getReplyTopUrl(AccountManager
                    .getInstance().getCurrentAccount().getUid(),
                    reply.getId(), 1));
        }
        editingReply = reply;
        this.loaderManager.initLoader(LOADER_REPLY_ACTION, bundle,
                new ReplyTopLoaderCallbacks(reply));
    }

    /**
     * 话题正文内容是否能在底部栏之上完整显示。
     */
    public boolean isBodyFullyVisible() {
        // Compares the sum of the two values ViewTopicBody.getContentHeightOnScreen returns with
        // the display height minus the bottom bar. Example: 300 + 900 = 1200 against 1920 - 150 =
        // 1770 gives true.
        int height = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        int bottomBarHeight = bottomBar.getHeight();
        int[] contentHeightOnScreen = topicBodyView.getContentHeightOnScreen();
        return contentHeightOnScreen[0] + contentHeightOnScreen[1] < height - bottomBarHeight;
    }

    private TopicReply findTopReply(TopicReply reply) {
        // Matches by id, so a different object for the same reply is still found.
        for (int i = 0; i < topReplies.size(); i++) {
            TopicReply item = topReplies.get(i);
            if (item.getId() == reply.getId()) {
                return item;
            }
        }
        return null;
    }

    private TopicReply findReply(TopicReply reply) {
        for (int i = 0; i < replies.size(); i++) {
            TopicReply item = replies.get(i);
            if (item.getId() == reply.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sorts by reply ID, ascending for order 0 and descending otherwise.
     */
    private void sortReplies(List<TopicReply> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<TopicReply>() {
                @Override
                public int compare(TopicReply lhs, TopicReply rhs) {
                    // Compares the ids instead of subtracting them, so large ids cannot overflow
                    // the result.
                    int result = lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
                    if (replySortOrder.getOrders() == 0) {
                        return result;
                    }
                    return -result;
                }
            });
        }
    }

    public Intent getResultIntent() {
        return this.resultIntent;
    }

    public boolean isFromShare() {
        return fromType == FROM_SHARE;
    }

    public boolean isFromReplyMessage() {
        // Three of the sources for which onCreateView reads replyId and msgId; the value 2 is not
        // counted here.
        return fromType == FROM_OWNER || fromType == FROM_LIVE || fromType == FROM_FORWARD;
    }

    public Intent getDeleteIntent() {
        return this.deleteIntent;
    }

    private void updateFavoriteButton() {
        // Sets up the right toolbar button once the body is loaded. Mission states take priority:
        // status 1 shows an end button and 2 a restart button. Otherwise the local resource store
        // decides between unfavorite, with a confirmation, and favorite, through the folder
        // chooser and then collecting. Each action calls this method again to redraw.
        if (this.topicBody == null) {
            return;
        }

        // Looked up with the same catalog id and key that buildResource writes, so a collected
        // topic is found here.
        final Resource favorite = ResourceDao.getInstance(getActivity()).getResource(
                AccountManager.getInstance().getCurrentAccount().getUid(),
                "100000020", "" + topicBody.getId());

        if (fromType == FROM_MISSION_TOPIC && missionStatus == 1) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText("结束");
            rightButton.setTextColor(0xff0099ff);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmEndMissionDialog();
                }
            });
        } else if (fromType == FROM_MISSION_TOPIC && missionStatus == 2) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText("再次发放");
            rightButton.setTextColor(0xff0099ff);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartMission();
                }
            });
        } else if (favorite != null) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText("已收藏");
            rightButton.setTextColor(0xff999999);
            rightButton.setBackgroundResource(R.drawable.gray_btn_border_width_100);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }

                    new ConfirmDialog(activity).setMessage("真的要取消收藏吗?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeFavorite(favorite);
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }
            });
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText("收藏");
            rightButton.setTextColor(0xff0098fe);
            rightButton.setBackgroundResource(R.drawable.blue_btn_border_width_100);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }

                    final Resource res = buildResource(group, topicBody);
                    ResourceFolderChooser.start(getActivity(),
                            new ResourceFolderChooser.OnResourceChosenListener() {
                                @Override
                                public void onResourceChosen(Resource folder) {
                                    ResourceCollector2.collectResource(getActivity(), folder, res,
                                            new ResourceCollector2.ActionCallback() {
                                                @Override
                                                public void onStart() {
                                                    rightButton.setEnabled(false);
                                                }

                                                @Override
                                                public void onResult(Result result) {
                                                    // The callback may arrive after the screen has
                                                    // closed; then nothing is drawn.
                                                    if (isFinishing()) {
                                                        return;
                                                    }

                                                    ToastUtils2.showTextCenter(getActivity(), result.getMessage());

                                                    updateFavoriteButton();
                                                }
                                            });
                                }
                            });
                }
            });
        }
        // Enabled again after each redraw, because collecting and removing disable it while they
        // run.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(true);
    }

    private void restartMission() {
        // Sends the restart request. MissionLoaderCallbacks hands the result to
        // onMissionRestarted, and activeId is unboxed here.
        try {
            this.loaderManager.destroyLoader(REQUEST_RESTART_MISSION);

            loadingView2.setVisibility(View.VISIBLE);

            String url = FanyaUrls.getRestartMissionUrl(activeId.longValue());

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            this.loaderManager.initLoader(REQUEST_RESTART_MISSION, bundle, new MissionLoaderCallbacks());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmEndMissionDialog() {
        // Asks for confirmation before the mission is ended.
        ConfirmDialog d = new ConfirmDialog(getActivity());
        d.setMessage("确认结束此活动？")
                .setPositiveButton(R.string.end_mission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endMission();
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        d.show();
    }

    private void endMission() {
        // Ends the mission for its class and course; the result goes to onMissionEnded.
        try {
            this.loaderManager.destroyLoader(REQUEST_END_MISSION);

            loadingView2.setVisibility(View.VISIBLE);

            String url = FanyaUrls.getEndMissionUrl(activeId.longValue(), classId, courseId);

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            this.loaderManager.initLoader(REQUEST_END_MISSION, bundle, new MissionLoaderCallbacks());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFavorite(Resource resource) {
        // Removes the favorite and redraws the button with the result.
        ResourceCollector2.removeResource(getActivity(), resource,
                new ResourceCollector2.ActionCallback() {
                    @Override
                    public void onStart() {
                        rightButton.setEnabled(false);
                    }

                    @Override
                    public void onResult(Result result) {
                        if (isFinishing()) {
                            return;
                        }

                        ToastUtils2.showTextCenter(getActivity(), result.getMessage());

                        updateFavoriteButton();
                    }
                });
    }

    private Resource buildResource(Group group, TopicBody topicBody) {
        // Builds the favorite record: up to five thumbnails, then the title, a shortened text or a
        // fixed placeholder, the share URL and the creator, serialised to JSON as the resource
        // content.
        ResTopic topic = new ResTopic();
        topic.setCircleId(group.getId());
        topic.setBbsid(group.getBbsid());
        topic.setCircleName(group.getName());
        topic.setId("" + topicBody.getId());

        List<TopicImage> imgList = topicBody.getImg_data();
        List<String> tags = new ArrayList<String>();
        if (imgList != null) {
            for (TopicImage ti : imgList) {
                tags.add(ti.getLitimg());
            }
        }
        // Example: 8 images keep the first 5, while 3 images keep all 3.
        if (!tags.isEmpty() && tags.size() > 5) {
            topic.setImgs(tags.subList(0, 5));
        } else {
            topic.setImgs(tags);
        }

        String title = topicBody.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = ForwardHeader.truncateTitle(topicBody.getText_content());
        }
        topic.setTitle(StringUtils.isEmpty(title) ? "未命名话题" : title);
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setCreaterId("" + topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());

        Resource resource = new Resource();
        resource.setKey("" + topicBody.getId());
        resource.setCataid("100000020");
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson)
                ? gson.toJson(topic)
                : NBSGsonInstrumentation.toJson(gson, topic));

        return resource;
    }

    private void onMissionRestarted(Result result) {
        // Status 1 from the server sets the mission back to 1, tells other screens through
        // CountHolder and redraws the button; otherwise the server's message is shown.
        if (result.getStatus() == 1) {
            missionStatus = 1;
            EventBus.getDefault().post(new CountHolder(missionStatus));
            updateFavoriteButton();
        } else {
            ToastUtils2.showTextCenter(getContext(), result.getMessage());
        }
    }

    private void onMissionEnded(Result result) {
        // Status 1 sets the mission to 2, tells other screens and redraws; otherwise the server's
        // message is shown.
        if (result.getStatus() == 1) {
            missionStatus = 2;
            EventBus.getDefault().post(new CountHolder(missionStatus));
            updateFavoriteButton();
        } else {
            ToastUtils2.showTextCenter(getContext(), result.getMessage());
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Subscribe
    public void openLive(ChatCourseHolder clazz) {
    }

    /**
     * 讨论话题讲课模式下定时刷新评论。
     */
    private class ReplyDelayHandler extends Handler {
        public static final int MSG_TICK = 1;
        /**
         * ticked makes startTicking a one-time start; tickPending marks a reply load that is still
         * running.
         */
        private boolean ticked = false;
        private boolean tickPending = false;

        @Override
        public void handleMessage(Message message) {
            this.ticked = true;
            if (tickPending) {
                scheduleTick();
                return;
            }

            tickPending = true;
            loadMoreComments();
            scheduleTick();
        }

        public boolean hasTicked() {
            return this.ticked;
        }

        public void resetPending() {
            this.tickPending = false;
        }

        private void scheduleTick() {
            this.sendEmptyMessageDelayed(MSG_TICK, 1000);
        }

        public void startTicking() {
            // Ignored once any tick has run.
            if (hasTicked()) {
                return;
            }
            scheduleTick();
        }

        public void stopTicking() {
            // Removes queued ticks; a load that has already started still completes.
            this.removeMessages(MSG_TICK);
        }
    }

    /**
     * Parses the mission result status on the loader's background thread.
     */
    private class ResultStatusListener implements DataLoader.OnCompleteListener {
        public ResultStatusListener() {
        }

        @Override
        public void onCompleteInBackground(Context context, int id,
                                           Result packerData) {
            if (id == REQUEST_END_MISSION || id == REQUEST_RESTART_MISSION) {
                DataParser.parseResultStatus(context, packerData);
            }
        }
    }

    /**
     * Handles the end and restart results with a plain DataLoader, which takes its request under
     * "apiUrl" rather than "url".
     */
    private class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
            handleResult(loader, data);
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            if (id == REQUEST_END_MISSION
                    || id == REQUEST_RESTART_MISSION) {
                loader.setOnCompleteListener(new ResultStatusListener());
            }
            return loader;
        }

        public void handleResult(@NonNull Loader<Result> loader, Result result) {
            // The loader is destroyed first so the same id can start a fresh request next time.
            loaderManager.destroyLoader(loader.getId());

            loadingView2.setVisibility(View.GONE);
            int id = loader.getId();
            if (id == REQUEST_END_MISSION) {
                onMissionEnded(result);
            } else if (id == REQUEST_RESTART_MISSION) {
                onMissionRestarted(result);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }

    private final class ReplyTopLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<NoticeReplyTopResult>> {
        TopicReply reply;

        ReplyTopLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int id,
                                                                  Bundle args) {
            // Any other id returns null; each starter pairs this id with these callbacks.
            if (id == LOADER_REPLY_ACTION) {
                return new DepDataLoader<NoticeReplyTopResult>(activity,
                        args, NoticeReplyTopResult.class,
                        false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeReplyTopResult>> loader,
                                   TData<NoticeReplyTopResult> data) {
            handleTopResult(loader, data);
        }

        public void handleTopResult(Loader<TData<NoticeReplyTopResult>> loader,
                                    TData<NoticeReplyTopResult> data) {
            loaderManager.destroyLoader(LOADER_REPLY_ACTION);
            if (data.getResult() == 1) {
                // Without a parked reply, everything is reloaded through loadMoreComments.
                if (TopicBodyFragment.this.editingReply == null) {
                    loadMoreComments();
                } else {
                    // 1 - top flips 0 to 1 and 1 to 0.
                    editingReply.setTop(1 - editingReply.getTop());

                    if (editingReply.getTop() == 0) {
                        TopicReply topReply = findTopReply(TopicBodyFragment.this.editingReply);
                        if (topReply != null) {
                            topReplies.remove(topReply);
                        }

                        // The whole page list is reloaded from page 1 to bring the reply back.
                        loadReplies(true);
                    } else {
                        topReplies.add(0, TopicBodyFragment.this.editingReply);
                        TopicReply listReply = findReply(TopicBodyFragment.this.editingReply);
                        if (listReply != null) {
                            replies.remove(listReply);
                        }
                    }

                    sortReplies(topReplies);

                    headerAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils2.showText(activity, data.getErrorMsg());
            }

            // Cleared in every case so that a later editor result is not taken for an edit.
            loadingView.setVisibility(View.GONE);
            editingReply = null;
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeReplyTopResult>> loader) {
        }
    }

    /**
     * Redraws the body and the list when the live poller reports a status change.
     */
    class LiveCallback implements LiveStatusPoller.StatusListener {

        @Override
        public void onStatusChanged() {
            if (topicBodyView != null)
                topicBodyView.bindTopic(topic, keyword, group, showFrom, rewardInfo, topicFolder, liveManager, fromType);
            headerAdapter.notifyDataSetChanged();
        }
    }

    private final class ReplyPraiseLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        TopicReply reply;

        ReplyPraiseLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_ACTION) {
                return new DepDataLoader<PraiseReplyResult>(activity, args, PraiseReplyResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader,
                                   TData<PraiseReplyResult> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<PraiseReplyResult>> loader,
                                 TData<PraiseReplyResult> data) {
            loaderManager.destroyLoader(LOADER_REPLY_ACTION);

            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    headerAdapter.notifyDataSetChanged();
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    headerAdapter.notifyDataSetChanged();
                }
            }

            loadingView2.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }
    }

    /**
     * Unpin result: clears untoppingNow, updates both top flags and tells TopicManager; the
     * server's message or a default is shown.
     */
    private class UntopTopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_UNTOP_TOPIC) {
                return new DepDataLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_UNTOP_TOPIC);
            untoppingNow = false;
            if (data.getResult() == 1) {
                topicBody.setTop(0);
                topic.setTop(topicBody.getTop());
                String msg = data.getMsg();
                String message = StringUtils.isEmpty(msg) ? "取消置顶成功" : msg;
                ToastUtils2.showText(activity, message);
                topicTopChanged = true;
                TopicManager.getInstance().notifyTopicTopChanged(topic);
            } else {
                String errorMsg = data.getErrorMsg();
                String message = StringUtils.isEmpty(errorMsg) ? "取消置顶失败" : errorMsg;
                ToastUtils2.showText(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Pin result, the mirror of the unpin handler: clears toppingNow and sets both top flags to 1
     * on success.
     */
    private class TopTopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOP_TOPIC) {
                return new DepDataLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_TOP_TOPIC);
            toppingNow = false;
            if (data.getResult() == 1) {
                topicBody.setTop(1);
                topic.setTop(topicBody.getTop());
                String msg = data.getMsg();
                String message = StringUtils.isEmpty(msg) ? "置顶成功" : msg;
                ToastUtils2.showText(activity, message);
                topicTopChanged = true;
                TopicManager.getInstance().notifyTopicTopChanged(topic);
            } else {
                String errorMsg = data.getErrorMsg();
                String message = StringUtils.isEmpty(errorMsg) ? "置顶失败" : errorMsg;
                ToastUtils2.showText(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    private final class ReplyDeleteLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<String>> {

        private TopicReply reply;

        public ReplyDeleteLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_REPLY) {
                return new DepDataLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DELETE_REPLY);

            loadingView2.setVisibility(View.GONE);

            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().markDirty();
                ToastUtils2.showText(activity, data.getMsg());
                int index = 0;

                // Each top-level reply is checked first, then its sub-replies; the first hit stops
                // the search.
                for (int i = 0; i < replies.size(); i++) {
                    TopicReply tr = replies.get(i);
                    if (tr.getId() == this.reply.getId()) {
                        replies.remove(i);
                        index = 1;
                        break;
                    } else {
                        for (int y = 0; tr.getSecond_data() != null && y < tr.getSecond_data().size(); y++) {
                            if (tr.getSecond_data().get(y).getId() == this.reply.getId()) {
                                tr.getSecond_data().remove(y);
                                index = 2;
                                break;
                            }
                        }

                        if (index > 0) {
                            break;
                        }
                    }
                }

                // A pinned reply is shown from the top-reply list, whether or not the page also
                // holds it.
                TopicReply topReply = findTopReply(this.reply);
                if (topReply != null) {
                    topReplies.remove(topReply);
                    // A reply found only among the pinned ones still counts as top-level.
                    if (index == 0) {
                        index = 1;
                    }
                }

                // A removed sub-reply only redraws the list. A top-level removal also lowers the
                // reply count by one; for example, 12 becomes 11 in topicBody, topic and the body
                // view.
                if (index == 2) {
                    headerAdapter.notifyDataSetChanged();
                } else if (index == 1) {
                    topicBody.setReply_count(topicBody.getReply_count() - 1);
                    topic.setReply_count(topicBody.getReply_count());
                    topicBodyView.setReplyCount(topicBody.getReply_count());
                    if (replies.size() <= 1) {
                        replyFooter.setNoMoreText("");
                    }
                    headerAdapter.notifyDataSetChanged();

                    // The order control is enabled again only when at least two replies remain.
                    if (replies != null && !replies.isEmpty() && replies.size() != 1) {
                        topicBodyView.setReplyOrderEnable(true);
                    }
                    refreshPraiseAndCount();
                }
            } else {
                String message = data.getErrorMsg();
                message = StringUtils.isEmpty(message) ? "抱歉，回复删除失败~~(>_<)~~，请稍后再试" : message;
                ToastUtils2.showText(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Topic deletion result. On success TopicManager, EventBus and the cache are told, the group's
     * topic count drops by one and the screen closes. topicDeleted is set only for the
     * FROM_TOPIC_BODY instance.
     */
    private class TopicDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_TOPIC) {
                return new DepDataLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            loadingView2.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                TopicManager.getInstance().notifyTopicDeleted(topic);
                GroupCacheManager.getInstance().markDirty();
                deleteRequested = true;
                canRefresh = true;
                ToastUtils2.showText(activity, data.getMsg());
                group.setTopic_Count(group.getTopic_Count() - 1);
                EventBus.getDefault().post(new TopicDeletedEvent(topic));
                if (fromType == FROM_TOPIC_BODY) {
                    topicDeleted = true;
                    activity.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else {
                String errorMsg = data.getErrorMsg();
                String message = StringUtils.isEmpty(errorMsg)
                        ? "抱歉，话题删除失败~~(>_<)~~，请稍后再试"
                        : errorMsg;
                ToastUtils2.showText(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    private final class TopicBodyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The toolbar and the to-top button both scroll to the top, and
            // the smiley button opens the editor with input type 3.
            int id = v.getId();
            if (id == R.id.viewToolbar || id == R.id.to_top) {
                scrollToTop();
            } else if (id == R.id.btnLeft) {
                TopicBodyFragment.this.activity.onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                loadTopicBody();
            } else if (id == R.id.btnPraise) {
                praiseTopic();
            } else if (id == R.id.rlLoadAll) {
                resetAll();
            } else if (id == R.id.btnShare) {
                shareTopic();
            } else if (id == R.id.etReplyText) {
                openReplyEditor(TYPE_TEXT, false);
            } else if (id == R.id.btnSelectImage) {
                openReplyEditor(TYPE_IMAGE, false);
            } else if (id == R.id.btnRight2) {
                shareTopic();
            } else if (id == R.id.btn_smilies) {
                openReplyEditor(3, false);
            }
        }
    }

    /**
     * Runs around a topic praise request. Before the request, praising is set and announced as
     * TOPICBODY. After it, a result of 1 toggles topic and topicBody, adds or removes the current
     * user in the praise-user list, updates GroupManager's praised set and tells the listeners.
     * praising is cleared on each path past the finishing check.
     */
    private class PraiseTask implements TaskCallback {

        @Override
        public void onPreExecute() {
            praising = true;
            TopicPraiseManager.getInstance().notifyPraising(praising, NotifyFrom.TOPICBODY,
                    topic);
            TopicBodyFragment.this.praiseButton.setClickable(false);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object object) {
            // Once the screen has closed, nothing is updated, and praising keeps its value.
            if (isFinishing()) {
                return;
            }

            TopicBodyFragment.this.praiseButton.setClickable(true);
            // Any answer, success or not, lets the host request a reload.
            canRefresh = true;
            TData<String> messageData = (TData<String>) object;
            if (messageData.getResult() == 1) {
                GroupCacheManager.getInstance().markDirty();
                if (TopicBodyFragment.this.topicBody.getIsPraise() == 0) {
                    TopicBodyFragment.this.topicBody.setIsPraise(1);
                    topic.setIsPraise(topicBody.getIsPraise());
                    TopicBodyFragment.this.topicBody
                            .setPraise_count(TopicBodyFragment.this.topicBody
                                    .getPraise_count() + 1);
                    topic.setPraise_count(topicBody.getPraise_count());
                    PraiseUser user = new PraiseUser();
                    user.setUid(Integer.parseInt(AccountManager.getInstance()
                            .getCurrentAccount().getUid()));
                    user.setUname(AccountManager.getInstance()
                            .getCurrentAccount().getName());

                    List<PraiseUser> list = topicBody.getPraise_users();
                    if (list == null) {
                        list = new ArrayList<PraiseUser>();
                        topicBody.setPraise_users(list);
                    }
                    list.add(0, user);
                    GroupManager.getInstance(activity).addPraisedTopic(
                            topicBody.getId());
                } else {
                    TopicBodyFragment.this.topicBody.setIsPraise(0);
                    topic.setIsPraise(topicBody.getIsPraise());
                    TopicBodyFragment.this.topicBody
                            .setPraise_count(TopicBodyFragment.this.topicBody
                                    .getPraise_count() - 1);
                    topic.setPraise_count(topicBody.getPraise_count());
                    List<PraiseUser> list = topicBody.getPraise_users();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            long userid = list.get(i).getUid();
                            if (("" + userid).equals(AccountManager.getInstance()
                                    .getCurrentAccount().getUid())) {
                                list.remove(i);
                                break;
                            }
                        }
                    }
                    GroupManager.getInstance(activity).removePraisedTopic(
                            topicBody.getId());
                }
                TopicPraiseManager.getInstance().notifyPraiseChanged(topic, NotifyFrom.TOPICBODY);

                TopicBodyFragment.this.topicBodyView
                        .setPraiseState(topicBody.getIsPraise());
                topicBodyView.setPraiseUsers(topic);

                refreshPraiseAndCount();

                // Views are touched only while the fragment is attached; the data above is already
                // updated.
                if (!isAdded()) {
                    return;
                }
                updatePraiseIcon();

                topicBodyView.setPraiseCount(topic.getPraise_count());
                showPraiseCount(topicBody.getPraise_count());
                EventBus.getDefault().post(new TopicOpenedEvent(topic, false));
                TopicManager.getInstance().notifyPraiseChanged(topicBody.getUuid(), topicBody.getIsPraise());

            } else {
                String error = messageData.getErrorMsg();
                if (StringUtils.isEmpty(error)) {
                    // The default messages follow the current flag, which a failure leaves
                    // unchanged.
                    if (topicBody.getIsPraise() == 0) {
                        error = "点赞失败了";
                    } else {
                        error = "取消点赞失败了";
                    }
                }
                ToastUtils2.showText(activity, error);
            }
            praising = false;
            TopicPraiseManager.getInstance().notifyPraising(praising, NotifyFrom.TOPICBODY,
                    topic);
        }

        @Override
        public void onUpdateProgress(Object args) {
        }
    }

    /**
     * Pinned-reply result. Result 1 replaces topReplies; in every case loadReplies(false) follows,
     * so a failure here still loads the next page.
     */
    private class ReplyListLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == REQUEST_LOAD_ALL) {
                return new DataListLoader<TopicReply>(activity, args, TopicReply.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            loaderManager.destroyLoader(REQUEST_LOAD_ALL);
            replyFooter.reset();
            if (data.getResult() == 1) {
                List<TopicReply> list = data.getData().getList();
                // A null list keeps the previous pinned replies.
                if (list != null) {
                    topReplies.clear();
                    topReplies.addAll(list);
                }
            }
            loadReplies(false);
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }
    }

    /**
     * Handles one reply page. page is the number actually requested, which may differ from
     * pageIndex.
     */
    private class ReplyPageLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {
        int page;

        public ReplyPageLoaderCallbacks(int pageIndex) {
            this.page = pageIndex;
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_LIST) {
                return new DataListLoader<TopicReply>(activity, args, TopicReply.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            this.handleResult(loader, data);
        }

        public void handleResult(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> packerData) {
            loaderManager.destroyLoader(LOADER_REPLY_LIST);

            loadingView2.setVisibility(View.GONE);

            replyFooter.reset();

            if (packerData.getResult() == 1) {
                TList<TopicReply> categories = packerData.getData();
                // maxPage is refreshed from every page, so a growing thread extends the paging.
                maxPage = categories.getPageCount();
                categories.getLastPage();
                // In FROM_OWNER mode the body view's load-all control is shown unless page 1 was
                // the one loaded.
                if (fromType == FROM_OWNER) {
                    if (page == 1) {
                        topicBodyView.setLoadAllVisibility(View.GONE);
                    } else {
                        topicBodyView.setLoadAllVisibility(View.VISIBLE);
                    }
                }

                List<TopicReply> list = packerData.getData().getList();

                if (list == null) {
                    list = new ArrayList<TopicReply>();
                }

                // 去掉已经显示过的评论
                for (int i = 0; i < replies.size(); i++) {
                    TopicReply reply = replies.get(i);

                    // Each id already shown removes at most one match from the incoming list. In
                    // lecture mode this turns a repeated last page into only its new replies.
                    for (int k = 0; k < list.size(); k++) {
                        TopicReply obj = list.get(k);

                        if (reply.getId() == obj.getId()) {
                            list.remove(k);
                            break;
                        }
                    }
                }

                cacheReplyImages(list);

                if (!list.isEmpty()) {
                    replies.addAll(list);
                    headerAdapter.notifyDataSetChanged();
                    updateFlowers();
                }

                // An empty result in the FROM_TOPIC_BODY instance shows the no-results message.
                if (fromType == FROM_TOPIC_BODY && replies.isEmpty()) {
                    ToastUtils2.showText(getActivity(), getString(R.string.topicbody_notopicsearch_text));
                }

                // The same one-time jump as scrollToTargetReply, but only the in-row scroll is
                // done, 200ms later.
                if (fromType == FROM_OWNER && targetReplyId != 0 && replies.size() > 0 && !scrolledToTarget) {
                    scrolledToTarget = true;
                    final int position = findReplyPosition();
                    if (position >= 0) {
                        if (position < replyListView.getAdapter().getCount()) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    scrollToReplyPosition(position);
                                }
                            }, 200);
                        }
                    } else {
                        ToastUtils2.showText(activity, "没有找到该评论");
                    }
                }

                // The load-all bars are hidden once no jump offset remains.
                if (currentPosition <= 0) {
                    loadAllLayout.setVisibility(View.GONE);
                    topicBodyView.setLoadAllVisibility(View.GONE);
                }

                // The offset applies to a single request only.
                currentPosition = 0;

                // Example: with maxPage 3, page 1 moves pageIndex to 2 and page 2 moves it to 3.
                // Page 3 sets it to 4, and the footer stops offering more.
                if (pageIndex >= maxPage) {
                    pageIndex = maxPage + 1;
                    replyFooter.setLoadMoreEnable(false);
                    if (replies.size() <= 1) {
                        replyFooter.setNoMoreText("");
                    } else {
                        replyFooter.setNoMoreText(getString(R.string.topiclist_code_thatall));
                    }
                } else {
                    pageIndex++;
                    // An empty page that is not the last starts the next load at once.
                    if (list.isEmpty()) {
                        replyFooter.startLoading();
                    } else {
                        replyFooter.setLoadMoreEnable(true);
                        replyFooter.setLoadMoreText("加载更多评论");
                    }
                }

                // replyMode opens the editor only once, after the first page.
                if (replyMode) {
                    openReplyEditor(TYPE_TEXT, false);
                    replyMode = false;
                }

                // Scrolls once past the list headers and the body to the first reply, if the list
                // has such a row.
                if (fromType == 9 && firstScrollPending) {
                    firstScrollPending = false;
                    int position = replyListView
                            .getHeaderViewsCount() + headerAdapter.getHeaderCount();
                    if (replyListView.getCount() > position) {
                        replyListView.setSelection(position);
                    }
                }
                refreshPraiseAndCount();
            } else {
                String error = packerData.getMsg();
                error = StringUtils.isEmpty(error) ? "评论加载失败" : error;
                ToastUtils2.showText(activity, error);
            }

            if (replies != null && !replies.isEmpty() && replies.size() != 1) {
                topicBodyView.setReplyOrderEnable(true);
            }

            if (refreshing) {
                refreshing = false;
                replyListView.onRefreshComplete();
            }
            // Lets the lecture ticker start its next load.
            replyDelayHandler.resetPending();
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }
    }

    /**
     * Actions from the body view, each passed on to the matching method here.
     */
    private final class TopicBodyViewCallbacks implements ViewTopicBody.TopicBodyListener {

        @Override
        public void onDeleteClick() {
            // Deleting the topic asks for confirmation first.
            final ConfirmDialog d = new ConfirmDialog(TopicBodyFragment.this.activity);

            d.setMessage("删除话题后将无法恢复！\n确认删除？");
            d.setNegativeButton(getString(R.string.topiclist_code_Cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            d.dismiss();
                        }
                    });
            d.setPositiveButton(getString(R.string.topiclist_code_Delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopic();
                        }
                    });
            d.show();
        }

        @Override
        public void onAuthorClick() {
            openLoginInfo("" + TopicBodyFragment.this.topicBody.getCreaterId(), "");
        }

        @Override
        public void onTopClick() {
            topTopic();
        }

        @Override
        public void onUnpinClick() {
            cancelTopTopic();
        }

        @Override
        public void onPraiseClick() {
            praiseTopic();
        }

        @Override
        public void onEditClick() {
            createTopic();
        }

        @Override
        public void onContentClick(boolean edit) {
            // Tapping the content opens the topic editor when edit is set; otherwise it opens the
            // editor for a reply to the body, with no parent.
            if (edit) {
                createTopic();
            } else {
                TopicBodyFragment.this.parentReply = null;
                openReplyEditor(TYPE_TEXT, true);
            }
        }

        @Override
        public void onReplyOrderClick() {
            showOrderDialog();
        }

        @Override
        public void onReportClick() {
            openReport("topic", topicBody.getId());
        }

        @Override
        public void onShareClick() {
            shareTopic();
        }

        @Override
        public void onLoadAllClick() {
            resetAll();
        }

        @Override
        public void onMoveClick() {
            openFolderList(topic);
        }

        @Override
        public void onFriendsClick() {
            openValidateFriend("" + topic.getCreaterId(), false);
        }

        @Override
        public void onMarkScoreClick() {
            scoreTopic();
        }

        @Override
        public void onAtUserClick(String uid, String puid) {
            openLoginInfo(uid, puid);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClassItem() {
            return courseClassItem;
        }

        @Override
        public void onReplyClick() {
        }

        @Override
        public void onBeforeAction() {
        }
    }

    private final class ReplyPositionLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {
        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_POSITION) {
                return new DepDataLoader<ReplyPosition>(activity, args, ReplyPosition.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            this.handleResult(loader, data);
        }

        public void handleResult(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> packerData) {
            loaderManager.destroyLoader(LOADER_REPLY_POSITION);

            loadingView.setVisibility(View.GONE);

            if (packerData.getResult() == 1) {
                currentPosition = packerData.getData().getRecord();
                totalReplyCount = packerData.getData().getAllCount();
                loadGroupInfo();
            } else if (packerData.getResult() == -1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", targetReplyId);
                bundle.putInt("msgId", msgId);
                deleteIntent.putExtras(bundle);
                String error = packerData.getErrorMsg();
                error = StringUtils.isEmpty(error) ? "加载失败" : error;
                ToastUtils2.showText(activity, error);

                activity.onBackPressed();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSingleReply();
                    }
                });

                String error = packerData.getErrorMsg();
                error = StringUtils.isEmpty(error) ? "加载失败" : error;
                ToastUtils2.showText(activity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    /**
     * Body result. On result 1 the order matters: the favorite button and copyBodyToTopic need
     * topicBody, and bindTopicBody needs the filled-in topic. In lecture mode, discussion topics
     * then start the ticker and turn off both pull-to-refresh and footer paging.
     */
    private class TopicBodyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {
        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_BODY) {
                return new DepDataLoader<TopicBody>(activity, args, TopicBody.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> loader, TData<TopicBody> data) {
            this.handleResult(loader, data);
        }

        public void handleResult(Loader<TData<TopicBody>> loader, TData<TopicBody> packerData) {
            loaderManager.destroyLoader(LOADER_TOPIC_BODY);
            if (packerData.getResult() == 1) {
                topicBody = packerData.getData();

                updateFavoriteButton(); //话题正文数据已经获取到了,更新话题收藏按钮
                copyBodyToTopic(topicBody, topic);

                ScreenCastController2 controller = ScreenCastController2.getInstance();
                controller.sendResourceTopic(getContext(), topicBody.getUuid(), topicBody.getId(), 1);

                setupScreenCast(topicBody.getUuid(), topicBody.getId());

                updateCacheHint();

                cacheTopicImages(topic);
                bindTopicBody();
                topic.setReadPersonCount(topicBody.getReadPersonCount());
                if (topicBodyView != null)
                    topicBodyView.setPraiseCount(topic.getPraise_count());
                showPraiseCount(topic.getPraise_count());

                if (AppConfig.showReward) {
                    loadRewardList();
                }

                EventBus.getDefault().post(new TopicOpenedEvent(topic, false));

                int fanya_state = controller.getState();
                if (isDiscussTopic() && fanya_state == 1) {
                    replyDelayHandler.startTicking();
                    replyListView.setCanRefresh(false);
                    loadMoreEnabled = false;
                    replyListView.removeFooterView(replyFooter);
                }
            } else if (packerData.getResult() == -1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", targetReplyId);
                bundle.putInt("msgId", msgId);
                deleteIntent.putExtras(bundle);
                String error = packerData.getErrorMsg();
                error = StringUtils.isEmpty(error) ? "加载失败" : error;
                ToastUtils2.showText(activity, error);
                activity.onBackPressed();

            } else {
                // Other failures show a retry view that reloads only the body.
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTopicBody();
                    }
                });

                String error = packerData.getErrorMsg();
                error = StringUtils.isEmpty(error) ? "话题正文加载失败了" : error;
                ToastUtils2.showText(activity, error);
            }

            // A failed body load ends the refresh here; otherwise it ends once the replies load.
            if (refreshing) {
                // A failed body clears all three flags and stops the spinner. On success the
                // refresh ends here only when replyLoaded is already set.
                bodyLoaded = true;
                if (packerData.getResult() != 1 || (bodyLoaded && replyLoaded)) {
                    refreshing = false;
                    bodyLoaded = false;
                    replyLoaded = false;
                    replyListView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> loader) {
        }
    }

    @NBSInstrumented
    private class RewardListTask extends AsyncLoader {

        @Override
        protected Object doInBackground(Object[] params) {
            return parseRewardList((String[]) params);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object object) {
            showRewardList((TDataList<RewardListUserBean>) object);
        }

        protected TDataList<RewardListUserBean> parseRewardList(String... params) {
            try {
                String url = params[0];
                String responseText = NetworkUtils.getContent(url);

                TDataList<RewardListUserBean> rewardList = new TDataList<RewardListUserBean>();

                // An empty response becomes result 0 with a load error message.
                if (StringUtils.isEmpty(responseText)) {
                    rewardList.setResult(0);
                    rewardList.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject jsonObj = NBSJSONObjectInstrumentation.init(responseText);
                    int result = jsonObj.optInt("result");
                    rewardList.setResult(result);
                    if (result == 1) {
                        TList<RewardListUserBean> rewardPage = new TList<RewardListUserBean>();
                        List<RewardListUserBean> rewardUsers = new ArrayList<RewardListUserBean>();
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        rewardPage.setAllCount(dataObj.optInt("allCount"));
                        rewardPage.setPageCount(dataObj.optInt("pageCount"));
                        // getJSONArray throws when "list" is missing, and a missing "data" object
                        // fails before it; either way the whole parse returns null.
                        JSONArray jsonArray = dataObj.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RewardListUserBean rewardUser = new RewardListUserBean();
                            JSONObject userObj = jsonArray.getJSONObject(i);
                            rewardUser.setUid(userObj.optInt("uid"));
                            rewardUser.setName(userObj.optString("name"));
                            rewardUser.setFid(userObj.optString("fid"));
                            rewardUser.setPhoto(userObj.optString("photo"));
                            rewardUser.setPuid(userObj.optString("puid"));
                            rewardUser.setSchoolName(userObj.optString("schoolName"));
                            rewardUser.setSex(userObj.optInt("sex"));
                            rewardUser.setFee(userObj.optString("fee"));
                            rewardUsers.add(rewardUser);
                        }
                        rewardPage.setList(rewardUsers);
                        rewardList.setData(rewardPage);
                    } else {
                        rewardList.setErrorMsg(jsonObj.optString("errorMsg"));
                    }
                }

                return rewardList;
            } catch (Exception ex) {
                LogUtils.e(ex.toString(), ex);
                return null;
            }
        }

        @Override
        protected boolean onPreExecute() {
            if (TopicBodyFragment.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }

            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }

            if (!com.android.common.utils.NetworkUtils.isNetworkAvailable(activity)) {
                LogUtils.d("无网络");
                return false;
            }
            return true;
        }

        protected void showRewardList(TDataList<RewardListUserBean> rewardList) {
            if (TopicBodyFragment.this.isFinishing()) {
                return;
            }

            if (rewardList == null) {
                ToastUtils2.showText(activity, "数据加载失败了");
                return;
            }
            // On success the shared rewardInfo list is replaced in place and the count is taken
            // from allCount; the body view is redrawn if it exists.
            if (rewardList.getResult() == 1) {
                List<RewardListUserBean> list = rewardList.getData().getList();
                if (list != null) {
                    rewardInfo.getRewardLists().clear();
                    rewardInfo.getRewardLists().addAll(list);
                }

                rewardInfo.setRewardCount(rewardList.getData().getAllCount());
                if (topicBodyView != null) {
                    topicBodyView.setRewardText(rewardInfo);
                    refreshPraiseAndCount();
                }
            } else {
                ToastUtils2.showText(activity, rewardList.getErrorMsg());
            }
        }
    }

    /**
     * Group result. The returned group replaces the field and the topic's group, the title is
     * redrawn and the body load starts; a failure shows a retry view for this step.
     */
    private class GroupInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Group>> {
        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_GROUP_INFO) {
                return new DepDataLoader<Group>(activity, args, Group.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<Group>> loader, TData<Group> data) {
            loaderManager.destroyLoader(LOADER_GROUP_INFO);
            if (data.getResult() == 1) {
                group = data.getData();
                topic.setGroup(group);
                setTitle(group.getName());
                loadTopicBody();
            } else {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGroupInfo();
                    }
                });
                String errorMsg = data.getErrorMsg();
                String message = StringUtils.isEmpty(errorMsg) ? "小组信息获取失败" : errorMsg;
                ToastUtils2.showText(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }
    }

    /**
     * Permission result: stores the UserAuth on the topic and continues with the group load; a
     * failure shows a retry view for this step.
     */
    private class UserAuthLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<UserAuth>> {
        @Override
        public Loader<TData<UserAuth>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_USER_AUTH) {
                return new DepDataLoader<UserAuth>(activity, args, UserAuth.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<UserAuth>> loader, TData<UserAuth> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TData<UserAuth>> loader, TData<UserAuth> data) {
            loaderManager.destroyLoader(LOADER_USER_AUTH);
            if (data.getResult() == 1) {
                topic.setUserAuth(data.getData());
                loadGroupInfo();
            } else {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUserAuth();
                    }
                });
                String errorMsg = data.getErrorMsg();
                String message = StringUtils.isEmpty(errorMsg) ? "权限获取失败" : errorMsg;
                ToastUtils2.showText(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<UserAuth>> loader) {
        }
    }
}
