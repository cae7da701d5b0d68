/*
 * Runs one Hyphenate chat room as a chat screen: it joins the room given in its arguments, shows
 * the room's conversation and sends text, voice, image, video and attachment-card messages into
 * it. MessageListManager and ChatHistoryAdapter2 share the chatMessages list: the manager loads,
 * reloads and sends, and the adapter draws what the manager put there. Footer input reaches the
 * fragment through listener callbacks, and pickers are started with request codes that
 * onActivityResult routes to send methods. Those methods turn the picked items into Attachment
 * lists, which sendAttachments feeds one at a time to forwardAttachment, then sendAttachmentCard,
 * sendAttachmentMessage and finally messageManager.sendMessage. Background work runs on a
 * three-thread executor that onDetach shuts down, and SDK and EventBus listeners are registered
 * only between onResume and onPause.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.KeyboardAwareFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.ChatRecordCallback;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.event.ContextLabelPair;
import com.elnoren.mobile.chat.event.KeyHolder;
import com.elnoren.mobile.chat.event.UpdateChatListEvent;
import com.elnoren.mobile.chat.manager.AtMentionManager;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.MessageListManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceAttachmentFactory;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoicePlayer;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.util.MessageTipHelper;
import com.elnoren.mobile.chat.util.PacketMessageFactory;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.ChatToolbarWindow;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskSaver;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteAttachmentBuilder;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.note.ui.MicroCourseListFragment;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.util.AppConfig;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.task.DataLoadTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组聊天
 */
@NBSInstrumented
public class FolderFragment extends KeyboardAwareFragment
        implements ChatRecordCallback, VideoUploadManager.UploadListener,
        ExpressionListener, ChatFooterFragment.VoiceRecordCallback {

    /**
     * Request codes for the screens this fragment starts. onActivityResult compares the returned
     * code against them in one if-else chain and takes the first branch that matches, so a code
     * equal to any other code handled there would send that result to the wrong handler.
     */
    public static final int REQUEST_TAKE_PICTURE = 0xFF21;
    public static final int REQUEST_PICTURE = 0xFF22;
    public static final int REQUEST_UNUSED_65315 = 0xFF23;
    public static final int REQUEST_CHAT_CLOSE = 0xFF24;
    public static final int REQUEST_NOTE = 0xFF25;
    public static final int REQUEST_UNUSED_65318 = 0xFF26;
    public static final int REQUEST_SPECIAL_CHAPTER = 0xFF27;
    public static final int REQUEST_UNUSED_65320 = 0xFF28;
    /**
     * onActivityResult handles this code in one branch with REQUEST_UNUSED_65318,
     * REQUEST_UNUSED_65320 and REQUEST_UNUSED_65328; each of them reads an "attachmentList" extra
     * and passes it to sendAttachments.
     */
    public static final int REQUEST_TOPIC = 0xFF29;
    public static final int REQUEST_UNUSED_65328 = 0xFF30;
    public static final int REQUEST_LIVE_INFO = 0xFF39;
    /**
     * Set by sendRedPacket; the returned "attachment" parcelable goes to forwardAttachment, which
     * starts a pay-status query and then sends the packet as a card.
     */
    public static final int REQUEST_RED_PACKET = 0xFF42;
    public static final int REQUEST_UNUSED_65348 = 0xFF44;
    /**
     * Set by openChatGroupPicker; the returned "selectedItems" list is capped at 10 entries before
     * sendConversations runs.
     */
    public static final int REQUEST_CHAT_GROUP = 0xFF46;

    private static final int REQUEST_GALLERY_VIDEO = 0xFF33;
    private static final int REQUEST_CLOUD_FILE = 0xFF47;
    private static final int REQUEST_LOCAL_COMPUTER_FILE = 0xFF48;
    private static final int REQUEST_FILE_MANAGER = 0xFF49;
    private static final int REQUEST_LOCATION = 0xFF50;
    private static final int REQUEST_NOTE_DISCUSS = 0xFF51;
    private static final int REQUEST_MICROCOURSE = 0xFF52;
    /**
     * Public because openNotePicker passes it to NoteLauncher together with REQUEST_NOTE. The
     * result of this code carries a single "note" extra, while REQUEST_NOTE carries lists of note
     * books and notes.
     */
    public static final int REQUEST_NOTE_FORWARD = 0xFF53;
    private static final int REQUEST_UNUSED_65364 = 0xFF54;
    public static final int LOCATION_REQUEST_TIMEOUT = 360;

    // 用于保存直播数据的sp
    public static final String SP_KEY_LIVE_IMGROUP_ID = "sp_live_imgroup_id";
    /**
     * clearLiveCache removes this key and the other four live keys together through
     * PreferenceUtils, each time openLiveWithParams hands a live to LiveLauncher.
     */
    public static final String SP_KEY_LIVE_ANCHOR_ID = "sp_live_anchor_id";
    public static final String SP_KEY_LIVE_CHAT_ID = "sp_live_chat_id";
    public static final String SP_KEY_LIVE_INFO = "sp_live_info";
    public static final String SP_KEY_LIVE_COURSE_INFO = "sp_live_course_info";
    protected View maskView;
    /**
     * Made visible in onPreExecute and hidden in onPostExecute by the save, forward and reload
     * tasks; forwardVoice keeps it visible until uploadAndForward reports an outcome.
     */
    protected View loadingView;
    protected ChatRecordListView chatRecordList;
    /**
     * Draws the same chatMessages list that messageManager fills, so after any change made outside
     * the manager the code calls notifyDataSetChanged on it.
     */
    public ChatHistoryAdapter2 chatAdapter;
    /**
     * Fetched in onActivityCreated with creation enabled. deleteMessage removes entries from it,
     * and onUploadSuccess looks up the video placeholder in it by message id.
     */
    protected EMConversation conversation;
    /**
     * Added as a child fragment in onActivityCreated. The touch listeners and the countdown
     * handler call it directly, so they rely on onActivityCreated having run first.
     */
    protected ChatFooterFragment chatFooter;
    /**
     * Shows a thumbnail of the newest camera picture for about five seconds; showRecentPictureTip
     * loads the image into it and sets its path.
     */
    protected DraftTipPopup imagePreviewPopup;
    private TextView noMessageTipView, atMeTipView;
    private ViewGroup footerLayout;
    private VoiceRcdWindow voiceWindow;
    private VoiceRecorder voiceRecorder;
    private String chatRoomId;
    private EMChatRoom chatRoom;
    private int recordState = 0;
    /**
     * Lazily set by isInCancelZone from the root view's height. Zero means not measured yet, and
     * the next call measures again.
     */
    private int viewHeight = 0;
    private PopupWindow popupMenu;
    /**
     * One fifth of viewHeight, computed in the same step. Touches at or below viewHeight minus
     * this value count as inside the zone.
     */
    private int cancelZoneHeight = 0;
    /**
     * Registered with the activity in onActivityCreated, then unregistered and set to null in
     * onDetach. showRecentPictureTip returns early on null.
     */
    private FileSaver cameraImageHelper;
    /**
     * Runs the background tasks of this screen. It is shut down in onDetach, and a shut-down pool
     * rejects new tasks with RejectedExecutionException, so most submissions first check
     * isShutdown.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Owned jointly by messageManager, which fills it, and chatAdapter, which reads it. Both are
     * built on this one instance in onActivityCreated.
     */
    private List<ChatMessageItem> chatMessages = new ArrayList<>();
    private AtMentionManager atMessageHelper;
    private long lastMessageTime = -1;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. Delayed popups, list reveal and command handling all run through it.
     */
    private Handler uiHandler = new Handler();
    private ContactPersonInfoDao contactManager;
    public MessageListManager messageManager;
    private Clazz clazz;


    /**
     * Receives the tick and timeout messages queued by onDeleteClicked. stopVoiceRecord removes
     * both kinds, so a finished recording gets no stale countdown.
     */
    private Handler voiceCountdownHandler = new RecordCountdownHandler();
    /**
     * Passed to VoiceRecorder in onActivityCreated. The recorder's level arrives in msg.what and
     * is halved before display, so what 8 shows level 4 and what 7 shows level 3 by integer
     * division.
     */
    private Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            voiceWindow.setVoiceLevel(msg.what / 2);
        }
    };

    /**
     * Registered on the SelectedResources singleton by openResourcePicker. Chosen resources arrive
     * here rather than through onActivityResult, whose REQUEST_SPECIAL_CHAPTER branch does
     * nothing.
     */
    private SelectedResources.SelectionListener resourceSelectListener =
            new SelectedResources.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Resource> selectedResources) {
            // A null selection counts as zero items. Eleven or more are refused with a toast and
            // nothing is sent, while exactly 10 are sent.
            int count = selectedResources == null ? 0 : selectedResources.size();
            if (count > 10) {
                ToastUtils2.showToast(getContext(), "选择数量最多为10");
                return;
            }
            sendResources(selectedResources);
        }
    };

    /**
     * Registered on GroupBranchManager by openGroupPicker and called back with the chosen groups.
     */
    private GroupBranchManager.GroupSelectListener groupSelectListener =
            new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            // The groups are copied before the manager's list is cleared, so sendGroups works on
            // its own list while the manager's list is left empty.
            ArrayList<Group> groups = new ArrayList<>();
            groups.addAll(list);
            list.clear();
            sendGroups(groups);
        }
    };

    /**
     * Opens the fragment in a host screen through ActivityLauncher. The extras use the same keys,
     * "chatRoomId" and "clazz", that newInstance writes and onActivityCreated reads from the
     * arguments.
     */
    public static void start(Context context, String chatId, Clazz clazz) {
        Intent intent = new Intent(context, FolderFragment.class);
        intent.putExtra("chatRoomId", chatId);
        intent.putExtra("clazz", (Parcelable) clazz);
        ActivityLauncher.launchFragment(context, intent);
    }

    /**
     * Builds the arguments bundle that onActivityCreated requires. A fragment created without it
     * fails there, because getArguments() returns null.
     */
    public static FolderFragment newInstance(String chatId, Clazz clazz) {
        Bundle bundle = new Bundle();
        bundle.putString("chatRoomId", chatId);
        bundle.putParcelable("clazz", clazz);
        FolderFragment newFragment = new FolderFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not applied.
        // initViews then looks up every child view this screen uses.
        View root = inflater.inflate(R.layout.activity_chat_room, null);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        noMessageTipView = (TextView) root.findViewById(R.id.tv_no_message_tip);
        atMeTipView = (TextView) root.findViewById(R.id.tvAtMe);

        chatRecordList = (ChatRecordListView) root.findViewById(R.id.lv_chat_his);
        voiceWindow = (VoiceRcdWindow) root.findViewById(R.id.window_voice_rcd);
        maskView = root.findViewById(R.id.vMask);

        footerLayout = (ViewGroup) root.findViewById(R.id.fl_footer);
        loadingView = root.findViewById(R.id.viewLoading);

        // A finger going down on the list collapses the footer's keyboard or panel. Returning
        // false lets the list still scroll and handle clicks.
        chatRecordList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    chatFooter.resetFooter();
                }
                return false;
            }
        });

        // Pull to refresh works in three steps on the executor. It waits 200 ms, loads older
        // messages and scrolls, then waits another 500 ms. After that, finishRefresh closes the
        // indicator on the UI thread, and the returned Boolean is not read.
        chatRecordList.enableRefresh();
        chatRecordList.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        SystemClock.sleep(200);
                        messageManager.loadOlder();
                        messageManager.scrollToBottom();
                        SystemClock.sleep(500);
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean updated) {
                        chatRecordList.finishRefresh();
                    }
                }.executeOnExecutor(executor);
            }
        });

        imagePreviewPopup = new DraftTipPopup(getContext());

        // The list stays hidden behind viewLoading2 for 800 ms after the view is built. The
        // isFinishing check keeps the delayed runnable from touching views of an activity that is
        // closing.
        final View loading2 = root.findViewById(R.id.viewLoading2);
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ActivityUtils.isFinishing(getContext())) return;
                chatRecordList.setVisibility(View.VISIBLE);
                loading2.setVisibility(View.GONE);
            }
        }, 800);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        atMessageHelper = new AtMentionManager(getContext());

        // 获取群聊天信息
        chatRoomId = getArguments().getString("chatRoomId");
        clazz = getArguments().getParcelable("clazz");

        // The join passes no callback, so its outcome is not observed. getChatRoom returns the
        // locally known room, which may be null; isRoomOwner and getMemberList handle null until
        // fetchChatRoom replaces it.
        EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, null);
        chatRoom = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId);
        // The third argument true asks the SDK to create the conversation when none exists, which
        // gives the message manager something to read even for a new room.
        conversation = EMClient.getInstance().chatManager().getConversation(chatRoomId,
                EMConversation.EMConversationType.ChatRoom, true);

        contactManager = ContactPersonInfoDao.getInstance(getContext());
        // The manager and the adapter get the same chatMessages list. The manager also gets the
        // conversation, this fragment as listener and the list view for scrolling, and all of
        // these must be set before refreshMessages runs.
        messageManager = new MessageListManager(getActivity(), chatMessages);
        messageManager.setConversation(conversation);
        messageManager.setListener(this);

        chatAdapter = new ChatHistoryAdapter2(getActivity(), chatMessages);
        chatAdapter.setChatRecordCallback(this);
        chatAdapter.setMyPicUrl(AccountManager.getInstance().getCurrentAccount().getPic());
        chatRecordList.setAdapter(chatAdapter);
        messageManager.setListView(chatRecordList);

        // The listener is set before the transaction. commitAllowingStateLoss avoids the exception
        // a commit throws after state has been saved, at the cost that the footer may not be
        // restored with that state.
        chatFooter = new ChatFooterFragment();
        chatFooter.setListener(this);
        getChildFragmentManager().
                beginTransaction().
                replace(R.id.fl_footer, chatFooter).
                commitAllowingStateLoss();
        chatFooter.setVoiceRecordCallback(this);

        // The recorder reports loudness through voiceLevelHandler while recording.
        voiceRecorder = new VoiceRecorder(voiceLevelHandler);
        refreshMessages();

        fetchChatRoom();

        cameraImageHelper = new FileSaver();
        cameraImageHelper.register(getActivity());

        // getView() is already set here because onCreateView has returned. The listener it
        // installs handles cancel gestures while a voice message is being recorded.
        setupTouchListener();
        // Paired with removeListener in onDetach. The upload callbacks below track a video from
        // its placeholder message to the final send.
        VideoUploadManager.getInstance(getContext()).addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message listener and the EventBus subscription are added here and removed in
        // onPause. The refresh picks up messages that arrived while the screen was paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshMessages();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The target holds the id of the placeholder message that onUploadStart stored, and an upload
     * without one is ignored. The placeholder loses its temp path, gets the attachment JSON and is
     * then sent as a normal attachment message, with force false.
     */
    @Override
    public void onUploadSuccess(VideoUploadManager.VideoItem2 video, Attachment attachment) {
        if (TextUtils.isEmpty(video.getTarget())) {
            return;
        }

        String msgId = video.getTarget();
        EMMessage message = conversation.getMessage(msgId, true);
        message.setAttribute("temp_video_path", "");

        Gson gson = GsonProvider.getGson();
        String attJson = gson.toJson(attachment);
        try {
            // If the JSON cannot be parsed, only the stack trace is printed and the message is
            // still sent without its "attachment" attribute.
            message.setAttribute("attachment", new JSONObject(attJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendAttachmentMessage(message, attachment, false);
    }

    @Override
    public void onUploadRemoved(VideoUploadManager.VideoItem2 video) {

    }

    /**
     * The first start of an upload saves a local "[视频]" text message carrying the picked URI, and
     * records its id as the upload target. The message is stored but not sent. A later start with
     * the target already set skips this step, so only one placeholder is created per video.
     */
    @Override
    public void onUploadStart(VideoUploadManager.VideoItem2 video) {
        if (TextUtils.isEmpty(video.getTarget())) {
            EMMessage uploading = EMMessage.createTxtSendMessage("[视频]", chatRoomId);
            uploading.setAttribute("temp_video_path", video.getUri());
            ChatManager.saveMessage(uploading);
            video.setTarget(uploading.getMsgId());

            // Reloads the whole list so the new placeholder appears right away.
            messageManager.reloadAll();
        }
    }

    /**
     * Only shows the error text; the placeholder message stays in the conversation. The finishing
     * check keeps a closing screen from raising a toast.
     */
    @Override
    public void onUploadFailed(VideoUploadManager.VideoItem2 item, String error) {
        if (ActivityUtils.isFinishing(getContext())) return;

        if (!TextUtils.isEmpty(error)) {
            ToastUtils2.showToast(getContext(), error);
        }
    }

    /**
     * Asks the server for the current room. On success the room replaces the cached one and is
     * handed to loadChatRoomInfo. Errors are dropped, so the cached room, possibly null, stays in
     * use.
     */
    private void fetchChatRoom() {
        EMClient.getInstance().chatroomManager().asyncFetchChatRoomFromServer(chatRoomId, new EMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                onRoomLoaded((EMChatRoom) o);
            }

            public void onRoomLoaded(EMChatRoom room) {
                chatRoom = room;
                loadChatRoomInfo(room);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * When the list is at its bottom, any open message menu is dismissed through uiHandler, so the
     * dismissal runs on that handler's thread. reloadNewer is called in every case.
     */
    public void refreshMessages() {
        if (chatRecordList.isAtBottom()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    }
                }
            });
        }

        messageManager.reloadNewer();
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileItem item) {
        chatFooter.insertSmile(item);
    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {
        sendExpressionMessage(info);
    }

    /** The footer's attachment panel names the chosen option by its title, as the pages below are named. */
    @Override
    public void onAttachOptionSelected(int optionStringId) {
        onPageSelected(optionStringId);
    }

    /**
     * page is a string resource id from the attachment panel, or -1 for the recent-picture tab.
     */
    @Override
    public void onPageSelected(int page) {
        // The video check stands apart from the chain below: it opens the selector, and the chain
        // then finds no branch for attach_video. The selection comes back under
        // VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT.
        if (page == R.string.attach_video) {
            VideoUploadUtils.openVideoSelector(getActivity());
        }
        // tab icon - recent pick
        if (page == -1) {
            showRecentPictureTip();
            return;
        }

        // tab icon - camera
        if (page == R.string.attach_take_pic) {
            openCamera();

            //open album
        } else if (page == R.string.attach_picture) {
            openAlbum();

            //send redpacket
        } else if (page == R.string.attach_red_packet) {
            sendRedPacket();

            //open note
        } else if (page == R.string.attach_note) {
            openNotePicker();

            //open my resources
        } else if (page == R.string.attach_my) {
            openResourcePicker();

            //open 云盘
        } else if (page == R.string.attach_yun_pan) {
            openCloudDisk();

            //open topic
        } else if (page == R.string.attach_topic) {
            openTopicPicker();

            //sync ppt
        } else if (page == R.string.attach_sync_ppt) {
            onSyncPpt();


            //open group
        } else if (page == R.string.attach_group) {
            openGroupPicker();

            //open 群聊
        } else if (page == R.string.attach_chat_group) {
            openChatGroupPicker();

            //open location
        } else if (page == R.string.attach_location) {
            openLocationPicker();

            //open file
        } else if (page == R.string.attach_local_file) {
            openFilePicker();

            // voice: the footer's talk button
        } else if (page == R.string.attach_voice) {
            // Voice opens no picker: it closes the panel and puts the footer into talk mode, where
            // onVoiceRecordStart and the touch listener take over.
            chatFooter.hidePanel();
            chatFooter.setInputMode(ChatFooterFragment.INPUT_VOICE);

            // a question, made on its web page, comes back as an attachment
        } else if (page == R.string.attach_qa) {
            // The question page is opened with argument 5 and client tools on. Its result returns
            // under REQUEST_UNUSED_65320 and is handled in the shared "attachmentList" branch of
            // onActivityResult.
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.preAddTestQuestionUrl(getContext(), 5));
            params.setUseClientTool(1);
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_UNUSED_65320);

            // meetings have no action here
        } else if (page == R.string.attach_meeting) {

            //open 研讨
        } else if (page == R.string.attach_note_discuss) {
            openNoteDiscussPicker();

            //open microcourse
        } else if (page == R.string.attach_microcourse) {
            openMicroCourse();
        }
    }


    @Override
    public boolean onSendText(CharSequence text) {
        // Passes on sendTextMessage's result: false for blank input and true once a message has
        // been handed to the manager.
        return sendTextMessage(text);
    }

    /**
     * Schedules the last part of a 60-second recording countdown on voiceCountdownHandler.
     */
    @Override
    public void onDeleteClicked() {
        int duration = 60;
        // The loop covers i from 51 to 59. For i 51 the tick is due at 51 000 ms and shows 9, and
        // for i 59 it is due at 59 000 ms and shows 1. A new Message is built each time because
        // one Message object cannot sit in the queue twice.
        for (int i = 51; i < duration; i++) {
            Message message = new Message();
            message.what = RecordCountdownHandler.MSG_RECORD_TICK;
            message.arg1 = duration - i;
            voiceCountdownHandler.sendMessageDelayed(message, 1000 * i);
        }
        // The timeout is due at 60 200 ms. RecordCountdownHandler stops the recording then only if
        // the footer still reports recording.
        voiceCountdownHandler.sendEmptyMessageDelayed(RecordCountdownHandler.MSG_RECORD_TIMEOUT, duration*1000 + 200);
    }

    @Override
    public void onVoiceRecordStart() {
        // A start while the window is already showing is ignored, so a repeated callback cannot
        // start a second recording.
        if (voiceWindow.getVisibility() != View.GONE) {
            return;
        }
        closeInputMethod();
        voiceWindow.setVisibility(View.VISIBLE);

        // The recorder gets the room id, a sample rate of 8000 and a bit rate of 64; the 3 and 1
        // are passed through as they stand.
        try {
            int bitRate = 64;
            int rate = 8000;
            voiceRecorder.startRecording(null, chatRoomId, getContext(),
                    3, 1, rate, bitRate);
        } catch (Exception e) {
            // If recording cannot start, the window is marked cancelled so that stopVoiceRecord
            // discards instead of sending, and the toast asks for the recording permission.
            voiceWindow.setCancelRecord(true);
            stopVoiceRecord();
            ToastUtils2.showToast(getContext(), "请检查是否开启录音权限!");
        }
    }

    /**
     * Pending countdown messages are removed first, so a queued timeout cannot call this method
     * again. Then the window is hidden and the footer leaves its recording state.
     */
    private void stopVoiceRecord() {
        voiceCountdownHandler.removeMessages(RecordCountdownHandler.MSG_RECORD_TIMEOUT);
        voiceCountdownHandler.removeMessages(RecordCountdownHandler.MSG_RECORD_TICK);

        voiceWindow.setVisibility(View.GONE);
        chatFooter.resetRecordingState();

        // A cancelled recording is discarded. Otherwise stopRecording returns a length, and an
        // exception leaves it at 0.
        if (voiceWindow.isCancelled()) {
            //cancel recording
            voiceRecorder.cancelRecording();
        } else {
            int recordTime = 0;
            try {
                recordTime = voiceRecorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String withoutPermission = getResources().getString(R.string.recording_without_permission);
            String tooShort = getResources().getString(R.string.the_recording_time_is_too_short);
            String sendFail = getResources().getString(R.string.send_failure_please);
            // The returned length picks the outcome. For example 5 sends a voice message with
            // length "5", 401 shows the missing-permission text, and 0 or a negative value shows
            // the too-short text.
            if (recordTime > 0 && recordTime != 401) {
                String filePath = voiceRecorder.getVoiceFilePath();
                String fileName = voiceRecorder.getVoiceFileName(chatRoomId);
                // sendVoiceFile parses this string back into an int for the voice body.
                String length = Integer.toString(recordTime);
                sendVoiceFile(filePath, fileName, length, false);

            } else if (recordTime == 401) {
                ToastUtils2.showToast(getContext(), withoutPermission);
            } else {
                ToastUtils2.showToast(getContext(), tooShort);
            }
        }
        // Clearing the flag last means the next recording starts not cancelled, whatever happened
        // to this one.
        voiceWindow.setCancelRecord(false);
    }

    /**
     * Stops any voice playback before recording starts, so playback and recording do not overlap.
     */
    protected void closeInputMethod() {
        VoicePlayer.stopPlayback(getContext());
    }

    public boolean sendTextMessage(CharSequence text) {
        String content = text.toString();
        // Trimming makes whitespace-only input count as blank: it shows a toast, sends nothing and
        // returns false.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils2.showToast(getContext(), "不能发送空白消息");
            return false;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.addBody(new EMTextMessageBody(content));

        // Mentions found in the text are stored as a JSON array in "atToInfo". If the JSON cannot
        // be built, only the trace is printed and the text is still sent without it.
        List<AtToInfo> targets = atMessageHelper.parseAtTargets(content);
        if (targets != null && !targets.isEmpty()) {
            Gson gson = GsonProvider.getGson();
            String attJson = gson.toJson(targets);
            try {
                message.setAttribute("atToInfo", new JSONArray(attJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sendChatMessage(message);
    }

    /**
     * Every send path ends in sendAttachmentMessage: this method passes force false, and
     * sendMessage passes a null attachment.
     */
    public boolean sendChatMessage(EMMessage message) {
        return sendMessage(message, false);
    }

    @Override
    public boolean sendMessage(EMMessage emMessage, boolean b) {
        return sendAttachmentMessage(emMessage, null, b);
    }

    /**
     * Builds the long-press menu for one message. Buttons are added in the order save to cloud, to
     * text, copy and forward, withdraw, delete, and that order is the order they appear in. Delete
     * is always present.
     */
    @Override
    public void showMessageMenu(View srcView, final EMMessage message,
                                final Attachment attachment) {
        chatFooter.hideKeyboard();
        chatFooter.hidePanel();
        final ChatToolbarWindow toolbarWindow = new ChatToolbarWindow(getContext());
        LinearLayout container = (LinearLayout) toolbarWindow.getContentView().findViewById(R.id.llItems);

        popupMenu = toolbarWindow;
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        toolbarWindow.setOutsideTouchable(true);

        EMMessage.Type type = message.getType();
        List<PopupItemButton> buttons = new ArrayList<>();
        // Because && binds tighter than ||, the test reads as (a cloud, video or voice attachment)
        // or an IMAGE message or a VOICE message.
        if (attachment != null && (attachment.getAtt_clouddisk() != null || attachment.getAtt_video() != null
                || attachment.getAtt_voice() != null)
                || type == EMMessage.Type.IMAGE || type == EMMessage.Type.VOICE) {
            buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }

        // Voice to text is offered only for a voice message that was sent or received successfully
        // and has no cached conversion (status 0).
        int codeVoiceToText = getVoiceToTextStatus(message.getMsgId());
        if (type == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS && codeVoiceToText == 0) {
            buttons.add(PopupItemButton.BUTTON_TO_TEXT);
        }

        boolean isChatCall = false;
        // A plain text message with no attachment gets copy and forward unless it is an expression
        // or a call record. A missing "expression_id" throws HyphenateException, leaves
        // expressionId null, and so counts as no expression.
        if (type == EMMessage.Type.TXT && attachment == null) {
            String expressionId = null;
            try {
                expressionId = message.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            isChatCall = message.getBooleanAttribute("attChatCall", false);

            if (TextUtils.isEmpty(expressionId) && !isChatCall) {
                buttons.add(PopupItemButton.BUTTON_COPY);
                buttons.add(PopupItemButton.BUTTON_FORWARD);
            }


        } else if (canForward(message, attachment)) {
            buttons.add(PopupItemButton.BUTTON_FORWARD);
        }

        // Withdraw needs the message to be your own or you to own the room, plus a successful
        // status and no call record. Red-packet cards never get it.
        if ((message.direct() == EMMessage.Direct.SEND || isRoomOwner()) && !isChatCall &&
                message.status() == EMMessage.Status.SUCCESS) {
            if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_RED_PACKET) {
                buttons.add(PopupItemButton.BUTTON_WITHDRAW);
            }

        }

        buttons.add(PopupItemButton.BUTTON_DELETE);
        for (int i = 0; i < buttons.size(); i++) {
            PopupItemButton button = buttons.get(i);
            switch (button) {
                case BUTTON_COPY:
                    toolbarWindow.createButton(R.string.topiclist_code_Copy,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cast to a text body holds because BUTTON_COPY is added
                                    // only for TXT messages.
                                    copyToClipboard(((EMTextMessageBody) message.getBody()).getMessage());
                                }
                            });
                    break;
                case BUTTON_FORWARD:
                    toolbarWindow.createButton(R.string.grouplist_forward,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    forwardMessage(message, attachment);
                                }
                            });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    toolbarWindow.createButton(R.string.save_to_cloud,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveMessageAttachment(message, attachment);
                                }
                            });
                    break;
                case BUTTON_DELETE:
                    toolbarWindow.createButton(R.string.common_menu_delete,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDelete(message);
                                }
                            });
                    break;
                case BUTTON_WITHDRAW:
                    toolbarWindow.createButton(R.string.message_notice_recall,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmWithdraw(message);
                                }
                            });
                    break;
                case BUTTON_TO_TEXT:
                    int resId = codeVoiceToText == 1 ? R.string.convert_to_text_hide :
                            R.string.convert_to_text;
                    toolbarWindow.createButton(resId,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleVoiceToText(message);
                                }
                            });
                    break;
            }
        }

        // The window is laid out after all buttons exist, shown on the side that matches the
        // message direction, and registered with DialogManager.
        toolbarWindow.layoutPage();
        toolbarWindow.showAt(srcView, message.direct() == EMMessage.Direct.RECEIVE);
        DialogManager.getInstance().add(toolbarWindow);
    }

    @Override
    public void showTextMenu(View srcView, final EMMessage message, final String text) {
        // The menu for text converted from a voice message offers copying that text and hiding it
        // again.
        final ChatToolbarWindow toolbarWindow = new ChatToolbarWindow(getContext());
        toolbarWindow.createButton(R.string.topiclist_code_Copy,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyToClipboard(text);
                    }
                });
        toolbarWindow.createButton(R.string.convert_to_text_hide,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleVoiceToText(message);
                    }
                });
        toolbarWindow.layoutPage();
        toolbarWindow.showAt(srcView, message.direct() == EMMessage.Direct.RECEIVE);
        DialogManager.getInstance().add(toolbarWindow);
    }

    /**
     * Runs previewImageEdit on the executor with the loading overlay shown. Nothing runs once the
     * executor has been shut down, and the finishing check keeps a closing screen's views
     * untouched.
     */
    @Override
    public void reloadMessage(final EMMessage message, final boolean force) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                messageManager.previewImageEdit(message, force);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (ActivityUtils.isFinishing(getContext())) return;
                loadingView.setVisibility(View.GONE);
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    // 0 - none
    // 1 - show
    // 2 - loading
    private void toggleVoiceToText(final EMMessage message) {

        // Looks in three places in turn: the in-memory cache, then the text kept on the message,
        // then a new conversion.
        final String msgId = message.getMsgId();
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().get(msgId);

        if (cache != null) {
            // A cached status of 1 becomes 0, and any other status, including 2 for loading,
            // becomes 1. The adapter then redraws with the new visibility.
            int status = cache.getShowStatus() == 1 ? 0 : 1; //switch visibility
            cache.setShowStatus(status);
            chatAdapter.notifyDataSetChanged();

        } else {

            // "voiceToTextShow" holds text stored on the message by an earlier conversion, so it
            // can be shown again after the in-memory cache has lost it.
            String cached = message.getStringAttribute("voiceToTextShow", null);
            if (!TextUtils.isEmpty(cached)) {
                cache = new VoiceToTextCacheBean();
                cache.setId(msgId);
                cache.setText(cached);
                cache.setShowStatus(1);
                VoiceToTextCacheManager.getInstance().put(msgId, cache);
                chatAdapter.notifyDataSetChanged();

            } else {
                convertVoiceToText(message);
            }
        }
    }

    /**
     * Needs the voice file on disk. When it is missing, the user gets a retry toast while the
     * attachment is downloaded on the executor, and UpdateChatListEvent then makes the list
     * redraw. The conversion itself waits for the next tap.
     */
    private void convertVoiceToText(final EMMessage message) {
        final String voicePath = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        File voiceFile = new File(voicePath);
        if (!voiceFile.exists() || !voiceFile.isFile()) {
            ToastUtils2.showToast(getContext(), "操作失败,请稍候重试");
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    EMClient.getInstance().chatManager().downloadAttachment(message);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    EventBus.getDefault().post(new UpdateChatListEvent());
                }
            };
            task.executeOnExecutor(executor);
            return;
        }

        final String msgId = message.getMsgId();
        // A status-2 entry marks the message as loading while VoicePlayer converts the file.
        VoiceToTextCacheBean cache = new VoiceToTextCacheBean();
        cache.setId(msgId);
        cache.setShowStatus(2);
        chatAdapter.notifyDataSetChanged();
        VoiceToTextCacheManager.getInstance().put(msgId, cache);

        VoicePlayer.convertToText(getContext(), voicePath, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {

                // The loading entry is removed first, so it is gone whatever the outcome, even
                // when the screen is closing.
                VoiceToTextCacheManager.getInstance().remove(msgId);

                if (ActivityUtils.isFinishing(getContext())) return;

                if (result != null) {
                    TData<VoiceToTextResult> results = (TData) result;
                    // On result 1 the text is cached with status 1 and also written to the message
                    // through updateMessage, so toggleVoiceToText can find it later. Other results
                    // show the server's error text, and a null result only redraws.
                    if (results.getResult() == 1) {
                        VoiceToTextResult text = results.getData();
                        String resMsgId = message.getMsgId();
                        VoiceToTextCacheBean newCache = new VoiceToTextCacheBean();
                        newCache.setId(resMsgId);
                        newCache.setText(text.getResult());
                        newCache.setShowStatus(1);
                        VoiceToTextCacheManager.getInstance().put(resMsgId, newCache);

                        message.setAttribute("voiceToTextShow", text.getResult());
                        EMClient.getInstance().chatManager().updateMessage(message);

                    } else {
                        ToastUtils2.showToast(getContext(), results.getErrorMsg());
                    }
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the chat type and recipient on every message that reaches this point, so messages built
     * elsewhere also go to this room. It always returns true, and records a "sendMessage"
     * analytics event.
     */
    public boolean sendAttachmentMessage(EMMessage message, Attachment attachment, boolean force) {
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setTo(chatRoomId);

        messageManager.sendMessage(message, attachment, force);
        MobclickAgent.onEvent(getContext(), "sendMessage");
        return true;
    }

    /**
     * Hands the room to the mention helper on the executor, then redraws so names and mentions
     * that depend on the room are refreshed.
     */
    private void loadChatRoomInfo(final EMChatRoom room) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                atMessageHelper.setChatRoom(room);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                chatAdapter.notifyDataSetChanged();
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    @Override
    public void notifyAdapterChanged() {
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public ContactPersonInfo getPersonInfo(String uid) {
        return contactManager.getPersonByUid(uid);
    }

    @Override
    public void addAtUser(String uid) {
        // Queues the user for a lookup by the mention helper; onDetach clears the queue.
        atMessageHelper.enqueueQuery(uid);
    }

    /**
     * A missing file returns without sending. The chat type is set later by sendAttachmentMessage,
     * and a non-numeric length makes Integer.parseInt throw.
     */
    protected void sendVoiceFile(String filePath, String fileName, String length, boolean isResend) {
        if (!new File(filePath).exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.setTo(chatRoomId);
        int len = Integer.parseInt(length);
        EMVoiceMessageBody body = new EMVoiceMessageBody(new File(filePath), len);
        message.addBody(body);
        sendChatMessage(message);
    }

    protected void sendImages(List<ImageItem> imageItems) {
        if (imageItems == null || imageItems.isEmpty()) {
            return;
        }
        final List<ImageItem> items = imageItems;

        // Each image is published to the UI thread and sent there, with 300 ms between images to
        // keep them in order. Three images go out at about 0, 300 and 600 ms.
        AsyncTask<Void, ImageItem, Void> work = new AsyncTask<Void, ImageItem, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (ImageItem item : items) {
                    ImageItem entry = item;
                    publishProgress(entry);
                    SystemClock.sleep(300);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(ImageItem... values) {
                ImageItem entry = values[0];
                sendImageFile(new File(entry.getImagePath()), entry.isUploadOriginal());
            }
        };
        if (!executor.isShutdown()) {
            work.executeOnExecutor(executor);
        }
    }

    private void sendImagePath(String picPath) {
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        sendImageFile(new File(picPath), false);
    }

    /**
     * A file that does not exist is skipped. The original-image flag on the body is always set,
     * and isUploadOrigin goes on as the force argument of sendMessage.
     */
    protected void sendImageFile(File file, boolean isUploadOrigin) {
        if (!file.exists()) {
            return;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(chatRoomId);
        EMImageMessageBody body = new EMImageMessageBody(file);
        message.addBody(body);
        body.setSendOriginalImage(true);
        sendMessage(message, isUploadOrigin);
    }


    /**
     * The body carries a fixed placeholder and the expression travels in "expression_id", which
     * showMessageMenu checks to leave out copy and forward.
     */
    public void sendExpressionMessage(ExpressionInfo exp) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("[超星表情]");
        message.setAttribute("expression_id", exp.getResName());
        message.addBody(body);
        sendChatMessage(message);
    }

    @Override
    public void onDetach() {
        // Cleanup comes in order: mention queries are cleared, the upload listener is removed and
        // the pool is shut down. Shutdown lets queued tasks finish but refuses new ones.
        // cameraImageHelper is set to null because showRecentPictureTip checks it.
        super.onDetach();
        atMessageHelper.clearQueries();
        VideoUploadManager.getInstance(getContext()).removeListener(this);
        executor.shutdown();

        cameraImageHelper.unregister();
        cameraImageHelper = null;
    }

    /**
     * Offers the newest picture on the device once. It must be newer than the stored time and at
     * most 10 minutes (600 000 ms) old. For example, a photo taken 4 minutes ago after the last
     * stored time is shown, while one taken 11 minutes ago is not.
     */
    protected void showRecentPictureTip() {
        if (cameraImageHelper == null) {
            return;
        }
        ImageItem item = cameraImageHelper.getLatestImage();
        if (item == null) {
            return;
        }

        long lastPicTime = getLastPictureTime();
        if (item.getTokenTime() <= lastPicTime) {
            return;
        }

        long current = System.currentTimeMillis();
        if (current - item.getTokenTime() > 10 * 60 * 1000) {
            return;
        }

        // The picture's time is stored before showing, so the same picture is not offered again.
        saveLastPictureTime(item.getTokenTime());

        String uri = item.getImagePath();
        if (StringUtils.isEmpty(uri)) {
            uri = item.getImagePath();
        }

        if (StringUtils.isEmpty(uri)) return;

        Glide.with(this).load(uri).into(imagePreviewPopup.imageView);
        imagePreviewPopup.setImagePath(uri);

        // The popup appears after 300 ms and is dismissed at 5 300 ms, which leaves it on screen
        // for about five seconds. Exceptions from the dismissal are caught and printed.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePreviewPopup.showAsDropDown(chatRecordList,
                         -DensityUtils.dp2px(getContext(), 12),
                        -DensityUtils.dp2px(getContext(), 136),
                        Gravity.END);
                DialogManager.getInstance().add(imagePreviewPopup);
            }
        }, 300);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    imagePreviewPopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000 + 300);
    }

    /**
     * Returns 0 when nothing has been stored yet, so on first use any picture passes the
     * newer-than test.
     */
    protected long getLastPictureTime() {
        return getContext().getSharedPreferences("recent_picture", Context.MODE_PRIVATE)
                .getLong("last_picture_time", 0L);
    }

    /**
     * commit writes synchronously. onActivityResult also stores the current time after the in-app
     * camera returns, so a photo just taken there is not offered again.
     */
    protected void saveLastPictureTime(long time) {
        SharedPreferences prefs = getContext()
                .getSharedPreferences("recent_picture",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    /**
     * Allows up to 9 images and passes 10100 as the duration. During an active voice call, status
     * 257 and a message are added to the config as they stand.
     */
    private void openCamera() {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(9).withDuration(10100);
        if (VoiceCallManager.isInstanceActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.startForResult(getActivity(), builder.build(), REQUEST_TAKE_PICTURE);
    }

    /**
     * Opens the album with nothing preselected, at most 9 images and original-image choice
     * allowed. The picks return as "selectedBmp".
     */
    protected void openAlbum() {
        Intent intent = new Intent(getContext(), AlbumActivity.class);
        //已选择的图片
        List selected = new ArrayList();
        intent.putExtra("selectedBmp", (ArrayList) selected);
        //最大可选图片数
        intent.putExtra("imgMaxSize", 9);
        //是否允许选择原图
        intent.putExtra("canChooseOriginalImg", 1);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Opens ChatActivity in red-packet mode with stype "10" and, when clazz is present, its id and
     * name. The packet returns under REQUEST_RED_PACKET.
     */
    protected void sendRedPacket() {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        RedPaperParam param = new RedPaperParam();
        param.setStype("10");
        if (clazz != null) {
            param.setSid(clazz.id);
            param.setName(clazz.name);
        }

        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_RED_PACKET);
        intent.putExtra("attachs", param);
        startActivityForResult(intent, REQUEST_RED_PACKET);
    }


    /**
     * Both note request codes are passed, and onActivityResult handles REQUEST_NOTE_FORWARD as one
     * "note" and REQUEST_NOTE as lists of books and notes.
     */
    protected void openNotePicker() {
        NoteLauncher.showNotePicker(getActivity(),
                this,
                REQUEST_NOTE_FORWARD,
                REQUEST_NOTE,
                null,
                null,
                0,
                10);
    }

    protected void openNoteDiscussPicker() {
        NoteLauncher.openNoteEditorForResult(getContext(), this, 8, null, null,
                false, false, false, false, false, null,
                true, REQUEST_NOTE_DISCUSS);
    }

    /**
     * Opens the micro-course list in choice mode with empty preselection lists; the picks return
     * as "attachmentList".
     */
    private void openMicroCourse() {
        Intent intent = new Intent(getContext(), MicroCourseListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<Note>());
        intent.putExtra("selectedItems", new ArrayList<Note>());
        ActivityLauncher.launchFragmentForResult(this, intent, REQUEST_MICROCOURSE);
    }

    /**
     * If createIntent returns null, nothing is started, but the selection listener is still
     * registered on the singleton.
     */
    protected void openResourcePicker() {
        Intent it = ResourceSelectorFragment.createIntent(getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (it != null) {
            startActivityForResult(it, REQUEST_SPECIAL_CHAPTER);
        }
        SelectedResources.getInstance().setListener(resourceSelectListener);
    }

    /**
     * Needs the room's member list; when it is unavailable, getMemberList has already shown a
     * toast and nothing opens.
     */
    protected void openTopicPicker() {
        ArrayList<ContactPersonInfo> members = getMemberList();
        if (members == null || members.isEmpty()) {
            return;
        }

        Intent intent = new Intent(getContext(), TopicDiscussionActivity.class);
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_person.addAll(members);
        intent.putExtra("selPersonInfo", selPersonInfo);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    protected void openGroupPicker() {
        GroupBranchManager.getInstance().setListener(groupSelectListener);
        GroupBranchManager.selectGroups(getContext());
    }

    /**
     * Groups that produce no attachment are skipped, and the rest are sent through
     * sendAttachments.
     */
    private void sendGroups(final ArrayList<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Group entry : groups) {
            Attachment attachment = ForwardHelper2.createGroupAttachment(entry);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }

        sendAttachments(attachments);
    }

    /**
     * Uses AsyncTask.execute, which runs on AsyncTask's serial executor rather than this.executor,
     * so it is not affected by the shutdown in onDetach. Attachments go to forwardAttachment on
     * the UI thread 360 ms apart, so four of them go out at about 0, 360, 720 and 1080 ms.
     */
    public void sendAttachments(final List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return;
        new AsyncTask<Void, Attachment, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                for (Attachment attachment : attachments) {
                    publishProgress(attachment);
                    SystemClock.sleep(360);
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Attachment... values) {
                forwardAttachment(values[0]);
            }
        }.execute();
    }

    /**
     * Opens the group-chat list in choice mode; the result returns as "selectedItems".
     */
    protected void openChatGroupPicker() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_CHAT);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    protected void openLocationPicker() {
        Intent intent = new Intent(getContext(), MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }


    /**
     * Produces a JSON string with "general" 0 and "chatid" set to the room id, or an empty string
     * if building it throws.
     */
    protected String buildChatJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            object.put("chatid", chatRoomId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the member ids and moves the owner to the front by removing and then inserting at
     * index 0. For example [a, owner, b] becomes [owner, a, b]. A null room or an empty list gives
     * a toast and null, and each entry carries only a uid.
     */
    private ArrayList<ContactPersonInfo> getMemberList() {
        boolean onload = false;
        List<String> list = new ArrayList<>();
        if (chatRoom != null) {
            list = new ArrayList<>(chatRoom.getMemberList());
            if (!list.isEmpty()) {
                onload = true;
                list.remove(chatRoom.getOwner());
                list.add(0, chatRoom.getOwner());
            }
        }

        if (!onload) {
            ToastUtils2.showToast(getContext(), "获取群聊信息失败！请稍后重试！");
            return null;
        }

        ArrayList<ContactPersonInfo> members = new ArrayList<>();
        for (String uid : list) {
            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setUid(uid);
            members.add(contactPersonInfo);
        }

        return members;
    }

    /**
     * Offers two file sources in a bottom sheet. The choice is matched by comparing the shown text
     * with the same resource strings, so the two must stay in step.
     */
    private void openFilePicker() {
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        optionsWindow.open(activity, getFileSourceOptions());
        optionsWindow.show(chatRecordList);
        optionsWindow.setListener(new BottomOptionsWindow.OptionListener() {

            @Override
            public void onOptionSelected(String selection) {
                if (StringUtils.isEqual(selection, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFileManager();

                } else if (StringUtils.isEqual(selection, activity.getResources().getString(R.string.pc_file))) {
                    openComputerFilePicker();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Order matters: the computer option is listed first, then the local-file option.
     */
    private List<String> getFileSourceOptions() {
        List<String> options = new ArrayList<>();
        options.add(activity.getResources().getString(R.string.pc_file));
        options.add(activity.getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    /**
     * Opens the file manager at "/Upload-Files" in mode 2; the picks return as a "data" list.
     */
    private void openLocalFileManager() {
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Opens the cloud disk with nothing preselected. The picks come back inside a "data" bundle
     * under "selectedCloudList".
     */
    private void openCloudDisk() {
        int requestCode = REQUEST_CLOUD_FILE;
        int childType = 0;
        ArrayList<CloudDiskFile1> files = new ArrayList<>();
        CloudFileListActivity.startForResult(this, 1, childType, 0, files, requestCode);
    }

    /**
     * The web page returns the chosen computer files as one "value" string, which
     * CloudDiskFileUtils.parseFileList turns into cloud files.
     */
    private void openComputerFilePicker() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_LOCAL_COMPUTER_FILE);
    }


    /**
     * Reacts only when the event carries this fragment's context, so events meant for other
     * screens are ignored. Like the other subscribers it gets events only between onResume and
     * onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openRedPacket(ContextLabelPair holder) {
        if (holder.getContext() == getContext()) {
            PacketMessageFactory.openRedPacketWithPosition(getContext(), holder.getLabel(),
                    CommonCodes.FROM_RED_PACKET);
        }
    }

    /**
     * Refreshes only when the event key equals this room's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshChatList(KeyHolder holder) {
        if (TextUtils.equals(holder.getKey(), chatRoomId)) {
            refreshMessages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatList(UpdateChatListEvent event) {
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public String getSenderName(EMMessage message) {
        return "";
    }

    @Override
    public void onContactClick(ContactPersonInfo item) {
    }

    @Override
    public void loadPersonInfo(String uid, ContactCallback callback) {
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
    }

    @Override
    public String getChatTitle() {
        return null;
    }

    @Override
    public void onLinkClick(String url) {
    }

    @Override
    public void onHeaderClick() {
    }

    /**
     * Always false, so the adapter never enters selection mode on this screen.
     */
    @Override
    public boolean isSelectMode() {
        return false;
    }

    /**
     * Null attachments are ignored. Chat-course attachments with message status 1 become a local
     * welcome message instead of a card, and a null course sends nothing.
     */
    public void forwardAttachment(Attachment attachment) {
        if (attachment == null) return;
        final boolean ready;
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course == null) return;
            ready = course.getMsgStatus() == 1;
            if (ready) {
                EMMessage welcome = buildAttachmentMessage(attachment);
                // The welcome message is stored and the list reloaded, but it is not passed
                // through sendAttachmentMessage.
                ChatManager.saveMessage(welcome);
                messageManager.reloadNewer();
                return;
            }
        } else if (attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET) {
            // For a red packet a pay-status request starts on the executor, and without waiting
            // for it the code goes on to send the packet's card below.
            String action = ApiUrls.packetPayStatusUrl(attachment.getId());
            DataLoadTask<TMsg<RedPacketPayStatusInfo>> ft =
                    new DataLoadTask<TMsg<RedPacketPayStatusInfo>>(
                            getContext(),
                            action,
                            RedPacketPayStatusInfo.class,
                            new TaskCallbackAdapter() {
                                @Override
                                public void onPostExecute(Object result) {
                                    TMsg<RedPacketPayStatusInfo> msg =
                                            (TMsg<RedPacketPayStatusInfo>) result;
                                    if (msg.getResult() == 1) {
                                        int status = msg.getMsg().getPayStatus();
                                    }
                                }
                            });
            if (!executor.isShutdown()) {
                ft.executeOnExecutor(executor);
            }
        }


        // Every other case ends here: the attachment is serialized and sent as a card labelled
        // with its type label.
        Gson gson = GsonProvider.getGson();
        String attJson = gson.toJson(attachment);
        String label = attachment.getTypeLabel();
        sendAttachmentCard(attachment, attJson, label);
    }

    // 构建欢迎消息
    private EMMessage buildAttachmentMessage(Attachment attachment) {
        // Sender, recipient, chat type and time are all set here because this message is only
        // stored locally by forwardAttachment.
        final String text = "欢迎使用";
        String from = AccountManager.getInstance().getCurrentAccount().getUid();

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(text);
        try {
            Gson gson = GsonProvider.getGson();
            String attJson = gson.toJson(attachment);
            message.setAttribute("attachment", new JSONObject(attJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(from);
        message.setTo(chatRoomId);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setMsgTime(System.currentTimeMillis());

        return message;
    }
    /**
     * The body is the label in brackets, so a label X gives "[X]". If attJson cannot be parsed,
     * the card is sent without its "attachment" attribute.
     */
    public void sendAttachmentCard(Attachment attachment, String attJson, String label) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.ChatRoom);

        String content = "[" + label + "]";
        EMTextMessageBody textBody = new EMTextMessageBody(content);
        message.addBody(textBody);
        try {
            message.setAttribute("attachment", new JSONObject(attJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendAttachmentMessage(message, attachment, false);
    }

    /**
     * One book may expand into several attachments. All of them are collected in order and then
     * sent in one sendAttachments run.
     */
    private void sendNoteBooks(ArrayList<NoteBook> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (NoteBook book : books) {
            List<Attachment> bookAtts =
                    NoteAttachmentBuilder.createAttachments(getContext(), book);
            if (bookAtts != null && !bookAtts.isEmpty()) {
                attachments.addAll(bookAtts);
            }
        }

        sendAttachments(attachments);
    }

    /**
     * Wraps a single note so the list path in sendNotes does the work.
     */
    private void sendNote(Note note) {
        if (note == null) return;
        ArrayList<Note> notes = new ArrayList<>();
        notes.add(note);
        sendNotes(notes);
    }

    /**
     * Notes for which no attachment can be built are skipped. Each attachment is built for the
     * current account.
     */
    private void sendNotes(ArrayList<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Note entry : notes) {
            Attachment attachment =
                    ForwardHelper2.createNoteAttachment(getContext(),
                            entry,
                            AccountManager.getInstance().getCurrentAccount());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }

        sendAttachments(attachments);
    }


    private void sendResources(List<Resource> resources) {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Resource entry : resources) {
            Attachment attachment =
                    ForwardHelper2.createResourceAttachment(entry, AccountManager.getInstance().getCurrentAccount());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }

        sendAttachments(attachments);
    }

    /**
     * Makes one attachment per cloud file, in the order picked.
     */
    private void sendCloudFiles(ArrayList<CloudDiskFile1> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (CloudDiskFile1 entry : files) {
            attachments.add(ForwardHelper2.createCloudFileAttachment(entry));
        }
        sendAttachments(attachments);
    }

    /**
     * Conversations that yield no attachment are skipped.
     */
    private void sendConversations(ArrayList<ConversationInfo> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo entry : conversations) {
            Attachment attachment =
                    ForwardHelper2.createConversationAttachment(entry);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }

        sendAttachments(attachments);
    }

    /**
     * Hands the video to VideoUploadManager. Progress comes back through onUploadStart,
     * onUploadSuccess and onUploadFailed.
     */
    private void sendVideo(Uri videoUri) {
        VideoUploadManager.getInstance(getContext())
                .uploadVideo(getActivity(), videoUri, null);
    }

    /**
     * Copies the live info into LiveParams. A puid that is not numeric makes Integer.parseInt
     * throw.
     */
    public void joinLive(ChatLiveInfo2 mediaAtt) {
        LiveParams myParams = new LiveParams();
        myParams.setPuid(Integer.parseInt(mediaAtt.getPuid()));
        myParams.setStreamName(mediaAtt.getStreamName());
        myParams.setVdoid(mediaAtt.getVdoid());
        myParams.setPushUrl(mediaAtt.getPushUrl());
        myParams.setViewerName(mediaAtt.getViewerName());
        myParams.setPullUrl(mediaAtt.getPullUrl());
        myParams.setChatRoomId(mediaAtt.getChatRoomId());
        myParams.setLiveTitle(mediaAtt.getLiveTitle());
        myParams.setLiveIntroduce(mediaAtt.getLiveIntroduce());
        myParams.setIconUrl(mediaAtt.getIconUrl());
        myParams.setUserName(mediaAtt.getUserName());
        Gson gson = GsonProvider.getGson();
        String liveJson = gson.toJson(myParams);

        // If nothing is playing, the live opens through openLiveWithParams. If a live is being
        // watched (state 1), the same params show a notice and different params switch the
        // floating player. Any other playing state shows LiveStateManager's tip.
        if (LiveStateManager.isPlaying()) {
            if (LiveStateManager.getState() == 1) {
                LiveParams liveParams = LivePlayerManager.getInstance().getFloatView().getLiveParams();
                if (myParams.equals(liveParams)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setMessage("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    confirmDialog.show();
                } else {
                    /* 只有看直播的时候，才对浮窗进行操作 */
                    try {
                        LivePlayerManager.getInstance().getFloatView().changeLive(myParams, myParams.getLiveTitle());
                    } catch (LiveException e) {
                        Log.e("live_tag",Log.getStackTraceString(e));
                    }
                }
            } else {
                LiveStateManager.showLiveTip(getContext());
            }
        } else {
            openLiveWithParams(liveJson, (String) null);
            ContactPersonInfo info = new ContactPersonInfo();
            info.setName(mediaAtt.getUserName());
            info.setPic(mediaAtt.getIconUrl());
        }
    }


    public void openLiveRoom(String json) {
        openLiveWithParams(json, (String) null);
    }

    /**
     * The JSON is parsed and rebuilt into LiveParams through Gson, and any exception is printed
     * and ignored. getIsYunShi() of 1 goes to RkLauncher: playback when getLiveState() is 2, live
     * otherwise. Other params go to LiveLauncher with the original json, followed by
     * clearLiveCache.
     */
    public void openLiveWithParams(String json, String params) {
        try {
            JSONObject jo = new JSONObject(json);

            Gson gson = GsonProvider.getGson();
            String jsonStr = jo.toString();
            final LiveParams myParams = gson.fromJson(jsonStr, LiveParams.class);
            if (myParams == null) return;

            if (myParams.getIsYunShi() == 1) {
                if (myParams.getLiveState() == 2) {
                    RkLauncher.startPlayback(getContext(), myParams, myParams.getLiveTitle());

                } else {
                    RkLauncher.startLive(getContext(), myParams, myParams.getLiveTitle());
                }

            } else {
                LiveLauncher.openLive(getContext(), json, params);
                clearLiveCache();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all five live keys declared at the top of the class.
     */
    public void clearLiveCache() {
        PreferenceUtils.remove(getContext(), SP_KEY_LIVE_IMGROUP_ID);
        PreferenceUtils.remove(getContext(), SP_KEY_LIVE_CHAT_ID);
        PreferenceUtils.remove(getContext(), SP_KEY_LIVE_INFO);
        PreferenceUtils.remove(getContext(), SP_KEY_LIVE_ANCHOR_ID);
        PreferenceUtils.remove(getContext(), SP_KEY_LIVE_COURSE_INFO);
    }

    @Override
    public void openUserInfo(String uid) {
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // Each branch below handles one request code.
        super.onActivityResult(req, res, data);
        if (req == REQUEST_SPECIAL_CHAPTER) {
            // resources come back through resourceSelectListener
        } else if (req == REQUEST_TAKE_PICTURE) {
            // Stored whatever the result, so pictures taken through the in-app camera are not
            // offered by showRecentPictureTip.
            saveLastPictureTime(System.currentTimeMillis());
            if (res == Activity.RESULT_OK) {
                // On RESULT_OK this branch expects data to be present; a missing "data" result
                // returns.
                JCameraResult mediaResult = data.getParcelableExtra("data");
                if (mediaResult == null) return;

                int optMode = mediaResult.getOptMode();
                if (optMode == 1) {
                    List<Uri> imgList = mediaResult.getImageUris();
                    if (imgList == null || imgList.isEmpty()) return;

                    for (Uri uri : imgList) {
                        sendImagePath(uri.getSchemeSpecificPart());
                    }

                } else if (optMode == 2) {
                    sendVideo(mediaResult.getVideoUri());
                }
            }

            // REQUEST_CHAT_CLOSE
        } else if (req == REQUEST_CHAT_CLOSE) {
            // Result 2 finishes the host activity, while result 1 leaves the screen open.
            if (res == 1) {
            } else if (res == 2) {
                getActivity().finish();
            }

            // REQUEST_PICTURE
        } else if (req == REQUEST_PICTURE) {
            if (res == Activity.RESULT_OK && data != null) {
                List<ImageItem> items = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                sendImages(items);
            }

            // REQUEST_NOTE
        } else if (req == REQUEST_NOTE) {
            if (res == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> books = data.getParcelableArrayListExtra("listSelectedNoteBook");
                ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
                // Books and notes share one limit of 10: 4 books and 7 notes give 11 and are
                // refused. Books are sent before notes, and because both tasks use AsyncTask's
                // serial executor, the notes start after the books' loop has ended.
                int count = books == null ? 0 : books.size();
                int count2 = notes == null ? 0 : notes.size();
                if (count + count2 > 10) {
                    ToastUtils2.showToast(getContext(), "选择笔记数最多为10");
                    return;
                }
                sendNoteBooks(books);
                sendNotes(notes);
            }

            // REQUEST_CHAT_GROUP
        } else if (req == REQUEST_CHAT_GROUP) {
            if (res == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> entries =
                        data.getParcelableArrayListExtra("selectedItems");
                // More than 10 selected chats are refused with a toast.
                int count = entries != null ? entries.size() : 0;
                if (count > 10) {
                    ToastUtils2.showToast(getContext(), "选择群聊数最多为10");
                    return;
                }
                if (entries != null) {
                    sendConversations(entries);
                }
            }


            // REQUEST_CLOUD_FILE
        } else if (req == REQUEST_CLOUD_FILE) {
            if (res == Activity.RESULT_OK && data != null) {
                // The selection sits inside a nested bundle, and a missing bundle returns.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) return;
                ArrayList<CloudDiskFile1> files =
                        bundle.getParcelableArrayList("selectedCloudList");
                int count = files != null ? files.size() : 0;
                if (count > 10) {
                    ToastUtils2.showToast(getContext(), "选择云盘文件数最多为10");
                    return;
                }
                if (files != null) {
                    sendCloudFiles(files);
                }
            }

            // REQUEST_LOCAL_COMPUTER_FILE
        } else if (req == REQUEST_LOCAL_COMPUTER_FILE) {
            if (res == Activity.RESULT_OK && data != null) {
                // The computer-file picker returns one string, which is parsed for the current
                // account; more than 10 files are refused.
                String fileIds = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> files =
                        CloudDiskFileUtils
                                .parseFileList(fileIds, AccountManager.getInstance().getCurrentAccount());
                int count = files != null ? files.size() : 0;
                if (count > 10) {
                    ToastUtils2.showToast(getContext(), "选择电脑文件数最多为10");
                    return;
                }
                if (files != null) {
                    sendCloudFiles(files);
                }
            }

            // REQUEST_GALLERY_VIDEO
        } else if (req == REQUEST_GALLERY_VIDEO) {
            if (res == Activity.RESULT_OK) {
                // On RESULT_OK this branch expects data and its URI to be present.
                sendVideo(data.getData());
            }
            // REQUEST_VIDEO
        } else if (req == VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT) {
            if (res == Activity.RESULT_OK) {
                // The video selector returns its URI as the string extra "video_uri".
                sendVideo(Uri.parse(data.getStringExtra("video_uri")));
            }

            // REQUEST_FILE_MANAGER
        } else if (req == REQUEST_FILE_MANAGER) {
            if (res == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> cloudDiskFiles = data.getParcelableArrayListExtra("data");
                // An empty or missing list shows a failure toast instead of sending nothing.
                if (cloudDiskFiles == null || cloudDiskFiles.isEmpty()) {
                    ToastUtils2.showToast(getContext(), "选择文件失败!");
                    return;
                }
                sendAttachments(CloudDiskFileUtils.toAttachments(cloudDiskFiles));
            }

            /* 选择地址 */
        } else if (req == REQUEST_LOCATION) {
            if (res == Activity.RESULT_OK && data != null) {
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                sendAttachments(attachments);
            }

        } else if (req == REQUEST_TOPIC || req == REQUEST_UNUSED_65318
                || req == REQUEST_UNUSED_65320 || req == REQUEST_UNUSED_65328) {
            if (res == Activity.RESULT_OK && data != null) {
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                sendAttachments(attachments);
            }

            // return from note discuss picker
        } else if (req == REQUEST_NOTE_DISCUSS) {
            if (res == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    sendNote(note);
                }
            }

            // return from note picker
        } else if (req == REQUEST_NOTE_FORWARD) {
            if (res == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    sendNote(note);
                }
            }

        } else if (req == REQUEST_MICROCOURSE) {
            if (res == Activity.RESULT_OK && data != null) {
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                sendAttachments(attachments);
            }

            // REQUEST_LIVE_INFO
        } else if (req == REQUEST_LIVE_INFO) {
            if (res == Activity.RESULT_OK && data != null) {
                final ChatLiveInfo2 mediaAtt = data.getParcelableExtra("chatLiveInfo");
                // joinLive runs 100 ms after the result rather than inside onActivityResult.
                uiHandler.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              joinLive(mediaAtt);
                                          }
                                      }
                        , 100);
            }

        } else if (req == REQUEST_RED_PACKET) {
            if (res == Activity.RESULT_OK && data != null) {
                Attachment attachment =
                        data.getParcelableExtra("attachment");
                // forwardAttachment returns at once for a null attachment.
                forwardAttachment(attachment);
            }
        }
    }

    /**
     * REVOKE_FLAG commands cause no refresh here. Any other action, including "redPacketReceive",
     * refreshes when it is addressed to this room.
     */
    public void onCmdMessage(EMMessage message) {
        String content = ((EMCmdMessageBody) message.getBody()).action();
        if ("REVOKE_FLAG".equals(content)) {
            // recall commands need no refresh here

        } else if ("redPacketReceive".equals(content)) {
            if (message.getTo().equals(chatRoomId)) {
                refreshMessages();
            }

        } else if (message.getTo().equals(chatRoomId)) {
            refreshMessages();
        }
    }

    /**
     * True only when ChatManager reports this room as the message's target.
     */
    protected boolean isCurrentChatMessage(EMMessage message) {
        final String target = ChatManager.getChatTarget(message);
        if (TextUtils.equals(chatRoomId, target)) {
            return true;
        }

        return false;
    }

    /**
     * Registered in onResume and removed in onPause, so it sees SDK events only while the screen
     * is in front.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // Messages of this room are marked read and saved through updateMessage. The refresh
            // runs for every batch, whichever room it came from.
            for (EMMessage msg : list) {
                if (isCurrentChatMessage(msg)) {
                    msg.setUnread(false);
                    EMClient.getInstance().chatManager().updateMessage(msg);
                }
            }
            refreshMessages();
        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            // Command handling is posted to uiHandler with a 100 ms delay, so onCmdMessage runs on
            // that handler's thread.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage msg : messages) {
                        onCmdMessage(msg);
                    }
                }
            }, 100);
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            // Reloads only if at least one read receipt is for a message sent to this room.
            boolean sync = false;
            for (EMMessage msg : list) {
                if (msg != null &&
                        msg.getTo().equals(chatRoomId)) {
                    sync = true;
                }
            }
            if (sync) {
                messageManager.reloadNewer();
            }
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };

    /**
     * Handles the countdown messages queued by onDeleteClicked. The two codes only need to differ
     * from each other within this handler.
     */
    private class RecordCountdownHandler extends Handler {
        public static final int MSG_RECORD_TIMEOUT = 9;
        public static final int MSG_RECORD_TICK = 10;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECORD_TIMEOUT) {
                // A timeout stops the recording only if the footer still reports recording.
                if (chatFooter.isRecording()) {
                    stopVoiceRecord();
                }

            } else
            if (msg.what == MSG_RECORD_TICK) {
                voiceWindow.showRecordTime(msg.arg1);
            }
        }
    }

    /**
     * Returns the cached show status, or 0 when no conversion is cached for the id.
     */
    private int getVoiceToTextStatus(String msgId) {
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().get(msgId);
        if (cache != null) {
            return cache.getShowStatus();
        }
        return 0;
    }

    /**
     * Images and voice can always be forwarded. Text can be forwarded except red packets, chat
     * courses other than type 4 or atype 14, and notices tagged "homework". Every other message
     * type returns false.
     */
    private boolean canForward(EMMessage message, Attachment attachment) {
        EMMessage.Type type = message.getType();
        if (type == EMMessage.Type.IMAGE || type == EMMessage.Type.VOICE) {
            return true;

        } else if (type == EMMessage.Type.TXT) {
            if (attachment == null) {
                return true;
            } else if (attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET) {
                return false;
            } else if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                AttChatCourse course = attachment.getAtt_chat_course();
                return course != null && ((course.getType() == 4 ||
                        course.getAtype() == 14));
            } else if (attachment.getAtt_notice() != null) {
                return !"homework".equals(attachment.getAtt_notice().getTag());
            }
            return true;
        }
        return false;
    }

    /**
     * True only for attachment types 8 and 2; false when there is no attachment.
     */
    private boolean isMediaAttachment(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            int type = attachment.getAttachmentType();
            return type == 8 || type == 2;
        }
        return false;
    }

    /**
     * False while the room is unknown. Otherwise the owner id is compared with the current
     * account's uid.
     */
    public boolean isRoomOwner() {
        if (chatRoom == null) {
            return false;
        }
        return chatRoom.getOwner().equals(AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * Attachments go to the cloud saver directly. Plain image and voice messages are first copied
     * to a local file.
     */
    private void saveMessageAttachment(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            saveToCloud(attachment);
        } else {
            saveMessageMedia(message);
        }
    }

    /**
     * After the user picks a folder, CloudDiskSaver stores the attachment and its messages are
     * shown as toasts.
     */
    private void saveToCloud(final Attachment attachment) {
        FolderChooser.choose(getContext(), new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderChosen(CloudDiskFile1 folder, CloudDiskFile1 mountFolder) {
                CloudDiskSaver.getInstance(getContext())
                        .saveAttachment(getContext(), attachment, folder, mountFolder,
                                new CloudDiskSaver.MessageCallback() {
                                    @Override
                                    public void onMessage(String message) {
                                        ToastUtils2.showToast(getContext(), message);
                                    }
                                });
            }
        });
    }

    /**
     * Only image and voice messages are handled; other types do nothing.
     */
    private void saveMessageMedia(final EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            saveImageMessage(message);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            saveVoiceMessage(message);
        }
    }

    /**
     * Looks for the picture in order: local file, cached copy named after the remote URL, a
     * download of the full image, then the thumbnail. The first one found is copied into the
     * images cache dir. An empty local URL gives null and a failure toast.
     */
    private void saveImageMessage(final EMMessage message) {
        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File f = null;
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                if (TextUtils.isEmpty(body.getLocalUrl())) {
                    return f;
                }

                File file = new File(body.getLocalUrl());
                if (file.isFile()) {
                    f = copyImageToGallery(file);

                } else {
                    String remoteUrl = body.getRemoteUrl();
                    String path = CachePaths.getImagePath(remoteUrl);
                    file = new File(path);

                    if (file.isFile()) {
                        f = copyImageToGallery(file);

                    } else {
                        try {
                            // get() blocks until the download ends, which is why this runs in
                            // doInBackground. Integer.MIN_VALUE for both sizes is the value Glide
                            // uses for original size.
                            File downloaded = Glide.with(getContext().getApplicationContext())
                                    .load(remoteUrl)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();

                            if (downloaded != null && downloaded.isFile()) {
                                // The download is moved to the cache path when the rename
                                // succeeds, so later lookups find it there; otherwise the
                                // downloaded file is copied as is.
                                if (downloaded.renameTo(file)) {
                                    return copyImageToGallery(file);
                                }
                                return copyImageToGallery(downloaded);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                        // Reached when the download threw or produced no file; the thumbnail path
                        // is then tried.
                        file = new File(body.thumbnailLocalPath());
                        f = copyImageToGallery(file);
                    }
                }
                return f;
            }

            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(File result) {
                loadingView.setVisibility(View.GONE);
                if (result != null && result.isFile()) {
                    saveFileToCloud(result);
                } else {
                    ToastUtils2.showToast(getContext(), "保存失败！");
                }
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * The sender copies its local file. A receiver with a successful message uses the local file
     * or requests a download and checks again, and with a failed message requests a download and
     * checks. Any other status gives null and a failure toast.
     */
    private void saveVoiceMessage(final EMMessage message) {

        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected File doInBackground(Void... params) {
                final EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                File file = null;
                // for sender, the voice file is already local
                if (message.direct() == EMMessage.Direct.SEND) {
                    file = copyVoiceToCache(new File(body.getLocalUrl()));
                        // for receiver, download the file first
                    } else {
                        if (message.status() == EMMessage.Status.SUCCESS) {
                            File localUrl = new File(body.getLocalUrl());
                            if (localUrl.exists() && localUrl.isFile()) {
                                file = copyVoiceToCache(new File(body.getLocalUrl()));
                            } else {
                                System.err.println("file not exist");
                                // do download
                                EMClient.getInstance().chatManager().downloadAttachment(message);
                                localUrl = new File(body.getLocalUrl());
                                if (localUrl.exists() && localUrl.isFile()) {
                                    file = copyVoiceToCache(new File(body.getLocalUrl()));
                                }
                            }
                        } else if (message.status() == EMMessage.Status.FAIL) {
                            EMClient.getInstance().chatManager().downloadAttachment(message);
                            File localUrl = new File(body.getLocalUrl());
                            if (localUrl.exists() && localUrl.isFile()) {
                                file = copyVoiceToCache(new File(body.getLocalUrl()));
                            }
                        }
                    }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToCloud(file);
                } else {
                    ToastUtils2.showToast(getContext(), "保存失败！");
                }
            }
        };

        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Copies into the images cache dir under a name built from the current time, for example 图片
     * followed by 14 digits and .jpg. A missing or non-file source gives null.
     */
    private File copyImageToGallery(File sourceFile) {
        if (sourceFile == null || !sourceFile.isFile()) return null;
        File file = AppCacheDir.getInstance().getCacheDir("chaoxingmobile_images");
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // 生成图片名字
        String fileName = sdf.format(date);
        File desFile = new File(file, "图片" + fileName + ".jpg");
        ActivityUtils.copyFile(sourceFile, desFile);
        return desFile;
    }

    /**
     * Copies into AppConfig.ROOT_PATH + "/cloud/temp/" as 语音 followed by the 14-digit time and
     * .amr. A missing or non-file source gives null.
     */
    private File copyVoiceToCache(File sourceFile) {
        if (sourceFile == null || !sourceFile.isFile()) return null;
        File file = new File(AppConfig.ROOT_PATH + "/cloud/temp/");
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // 生成语音文件名字
        String fileName = sdf.format(date);
        File desFile = new File(file, "语音" + fileName + ".amr");
        ActivityUtils.copyFile(sourceFile, desFile);
        return desFile;
    }

    /**
     * Same flow as saveToCloud, but it uploads a local file instead of an attachment.
     */
    private void saveFileToCloud(final File file) {
        FolderChooser.choose(getContext(), new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderChosen(CloudDiskFile1 folder, CloudDiskFile1 mountFolder) {
                CloudDiskSaver.getInstance(getContext())
                        .saveFile(getContext(),
                                file,
                                folder,
                                mountFolder,
                                new CloudDiskSaver.MessageCallback() {
                            @Override
                            public void onMessage(String message) {
                                ToastUtils2.showToast(getContext(), message);
                            }
                        });
            }
        });
    }

    /**
     * Messages with an attachment are forwarded as chat attachments, and plain messages by their
     * media.
     */
    private void forwardMessage(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            forwardToChat(message, attachment);
        } else {
            forwardMessageMedia(message);
        }
    }

    /**
     * Source type 9 marks a chat attachment. Only the original sender's uid is set on the user.
     */
    private void forwardToChat(EMMessage message, Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        Account user = new Account();
        user.setUid(message.getFrom());
        sourceData.setUser(user);

        ForwardHelper2.forwardSourceData(getContext(), sourceData);
    }

    /**
     * Voice messages go through forwardVoice and images through a file lookup on the executor.
     * Every other type goes to forwardBody.
     */
    private void forwardMessageMedia(final EMMessage message) {

        if (message.getType() == EMMessage.Type.VOICE) {
            forwardVoice(message);

        } else if (message.getType() == EMMessage.Type.IMAGE) {
            AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    // Uses the same lookup as saveImageMessage, but without copying: the first
                    // existing file is forwarded directly.
                    EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                    if (TextUtils.isEmpty(body.getLocalUrl())) {
                        return null;
                    }

                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return file;
                    }

                    String remoteUrl = body.getRemoteUrl();
                    String path = CachePaths.getImagePath(remoteUrl);
                    File cached = new File(path);

                    if (cached.exists() && cached.isFile()) {
                        return cached;
                    }

                    try {
                        File downloaded = Glide.with(getContext().getApplicationContext())
                                .load(remoteUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();

                        if (downloaded != null && downloaded.exists()
                                && downloaded.isFile()) {
                            if (downloaded.renameTo(cached)) {
                                return cached;
                            }
                            return downloaded;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    return new File(body.thumbnailLocalPath());
                }

                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(File result) {
                    loadingView.setVisibility(View.GONE);
                    if (result != null && result.exists() && result.isFile()) {
                        EMImageMessageBody body = new EMImageMessageBody(result);
                        body.setSendOriginalImage(true);
                        String originUrl = ((EMImageMessageBody) message.getBody())
                                .getRemoteUrl();
                        // The image is forwarded by its local path with an empty remote URL.
                        forwardImage(result.getPath(), "");
                    }
                }
            };
            if (!executor.isShutdown()) {
                task.executeOnExecutor(executor);
            }
        } else {
            forwardBody(message.getType(), message.getBody());
        }
    }

    private void forwardBody(EMMessage.Type type, EMMessageBody body) {
        ChatMessageBody messageBody = new ChatMessageBody();
        messageBody.setType(type);
        messageBody.setMessageBody(body);
        openMessageBody(messageBody);
    }

    /**
     * Opens the chat selector in forward mode with the body as the only list item, also stored
     * under "EMMessageBody", and with single choice.
     */
    public void openMessageBody(ChatMessageBody item) {
        Intent intent = new Intent(getContext(), SelectChatFragment.class);
        Bundle b = new Bundle();
        b.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_FORWARD);
        b.putInt(CommonCodes.EXTRA_SOURCE, CommonCodes.FROM_FORWARD);
        b.putInt(CommonCodes.EXTRA_TARGET, CommonCodes.FROM_MESSAGE);

        ArrayList<ChatMessageBody> itemList = new ArrayList<>();
        itemList.add(item);
        b.putParcelableArrayList("chatMessageBodyList", itemList);
        b.putParcelable("EMMessageBody", item);
        b.putBoolean("choiceModel", false);
        intent.putExtras(b);
        ActivityLauncher.launchFragment(getContext(), intent);
    }


    /**
     * Gets the voice file the same way as saveVoiceMessage, then builds a voice attachment whose
     * summary is the sender's name followed by 的语音消息, or 未命名 when the sender is unknown.
     */
    private void forwardVoice(final EMMessage message) {
        AsyncTask<Void, Void, Attachment> task = new AsyncTask<Void, Void, Attachment>() {
            @Override
            protected Attachment doInBackground(Void... params) {
                File file = null;
                final EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                // for sender, the voice file is already local
                if (message.direct() == EMMessage.Direct.SEND) {
                    file = copyVoiceToCache(new File(body.getLocalUrl()));
                } else {
                    if (message.status() == EMMessage.Status.SUCCESS) {
                        File localUrl = new File(body.getLocalUrl());
                        if (localUrl.exists() && localUrl.isFile()) {
                            file = copyVoiceToCache(new File(body.getLocalUrl()));
                        } else {
                            System.err.println("file not exist");
                            // do download
                            EMClient.getInstance().chatManager().downloadAttachment(message);
                            localUrl = new File(body.getLocalUrl());
                            if (localUrl.exists() && localUrl.isFile()) {
                                file = copyVoiceToCache(new File(body.getLocalUrl()));
                            }
                        }
                    } else if (message.status() == EMMessage.Status.FAIL) {
                        EMClient.getInstance().chatManager().downloadAttachment(message);
                        File localUrl = new File(body.getLocalUrl());
                        if (localUrl.exists() && localUrl.isFile()) {
                            file = copyVoiceToCache(new File(body.getLocalUrl()));
                        }
                    }
                }
                if (file != null) {
                    String uid = message.getFrom();
                    ContactPersonInfo userInfo =
                            ContactPersonInfoDao.getInstance(getContext()
                                    .getApplicationContext()).getPersonByUid(uid);
                    String userName = userInfo != null ? userInfo.getName() : "未命名";
                    String summary = userName + "的语音消息";
                    Attachment attachment =
                            VoiceAttachmentFactory.getInstance()
                            .createVoiceAttachment(file,
                                    body.getLength(),
                                    summary);
                    return attachment;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Attachment result) {
                // On success the overlay stays visible, and uploadAndForward hides it once the
                // upload reports back.
                if (ActivityUtils.isFinishing(getContext())) return;
                if (result != null) {
                    uploadAndForward(message, result);
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(getContext(), "转发失败！");
                }
            }
        };

        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Uploads the voice attachment for this room. onRemove counts as done and forwards the
     * uploaded attachment, while onRetry and onCancel report failure.
     */
    private void uploadAndForward(final EMMessage message, Attachment att) {
        UploadAttachment ua = new UploadAttachment();
        ua.setAttachment(att);
        ua.setAttachmentType(Attachment.TYPE_VOICE);
        ua.setFrom(CommonCodes.FROM_CHAT);
        ua.setId(chatRoomId);
        VoiceUploadManager.getInstance(getContext()).upload(ua, new AttachmentListener() {
            @Override
            public void onItemClick(UploadAttachment ua) {

            }

            @Override
            public void onRemove(UploadAttachment ua) {
                if (ActivityUtils.isFinishing(getContext())) return;
                loadingView.setVisibility(View.GONE);
                forwardToChat(message, ua.getAttachment());
            }

            @Override
            public void onRetry(UploadAttachment ua) {
                if (ActivityUtils.isFinishing(getContext())) return;
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(getContext(), "转发失败！");
            }

            @Override
            public void onCancel(UploadAttachment ua) {
                if (ActivityUtils.isFinishing(getContext())) return;
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(getContext(), "转发失败！");
            }

            @Override
            public void onProgressChanged(UploadAttachment ua, int progress, int total) {

            }
        });
    }

    /**
     * Forwards one local picture in forward mode 2. onActivityResult has no branch for 16539, so
     * its result passes through the chain without action.
     */
    private void forwardImage(String localPath, String remoteUrl) {
        List<ForwardPictureInfo> infoList = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(localPath);
        info.setImgUrl(remoteUrl);
        infoList.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(infoList);

        startForward(2, sourceData, null, 16539);
    }

    /**
     * The attachments list may be null; it is put into the bundle as given.
     */
    public void startForward(int forwardMode, SourceData sourceData,
                             ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(getContext(), ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Removes the message from the local conversation only, after confirmation, and then reloads.
     */
    private void confirmDelete(final EMMessage message) {
        new ConfirmDialog(getContext())
                .setMessageRes(R.string.del_chat_message_tip)
                .setPositiveButtonRes(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(message);
                        messageManager.reloadNewer();
                    }
                })
                .setNegativeButtonRes(R.string.cancel, null)
                .show();
    }

    private void deleteMessage(EMMessage message) {
        conversation.removeMessage(message.getMsgId());
    }

    /**
     * Asks before withdrawing. The reload right after withdrawMessage runs before the command's
     * callback has reported back.
     */
    private void confirmWithdraw(final EMMessage message) {
        new ConfirmDialog(getContext())
                .setMessageRes(R.string.withdraw_chat_message_tip)
                .setPositiveButtonRes(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        withdrawMessage(message);
                        messageManager.reloadNewer();
                    }
                })
                .setNegativeButtonRes(R.string.cancel, null)
                .show();
    }

    /**
     * A non-owner may withdraw their own message only within 24 hours (86 400 000 ms), so a
     * 25-hour-old message is refused. The room owner has no limit.
     */
    private void withdrawMessage(final EMMessage message) {
        final boolean ownerRoom = isRoomOwner();

        // check message creation time, limit to 24 hours
        if (!ownerRoom && message.direct() == EMMessage.Direct.SEND) {
            long createTime = message.getMsgTime();
            if (System.currentTimeMillis() - createTime > 24 * 60 * 60 * 1000) {
                ToastUtils2.showToastRes(getContext(), R.string.can_recall_messages);
                return;
            }
        }

        // Receivers identify the withdrawn message by "msgId". When the owner withdraws someone
        // else's message, its sender and time are added as well.
        final EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.setChatType(EMMessage.ChatType.ChatRoom);
        cmd.addBody(new EMCmdMessageBody("REVOKE_FLAG"));
        cmd.setTo(chatRoomId);
        cmd.setAttribute("msgId", message.getMsgId());

        // messages from other members
        if (ownerRoom && message.direct() != EMMessage.Direct.SEND) {
            cmd.setAttribute("msgId_from", message.getFrom());
            cmd.setAttribute("msgId_time", message.getMsgTime());
        }

        cmd.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success the message is deleted locally, the revoke is handed to
                // ChattingActivity and the message's file is marked deleted. For a member's
                // message a tip is inserted 1 ms after its time, so it sorts right after it.
                deleteMessage(message);
                messageManager.reloadNewer();
                ChattingActivity.handleRevokeMessage(getContext(), cmd);

                ChatFileManager.getInstance(getContext()).markMessageFileDeleted(message);
                if (ownerRoom && message.direct() != EMMessage.Direct.SEND) {
                    MessageTipHelper.insertTipMessage(message,
                            "你撤回了一条成员消息", message.getMsgTime() + 1);
                }
                // Both the success and error callbacks post their UI work to uiHandler rather than
                // touching views from the callback directly.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.showToast(getContext(), "撤回失败");
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(cmd);
    }

    /**
     * Has no body here; being protected, a subclass can override it to handle attach_sync_ppt.
     */
    protected void onSyncPpt() {

    }

    public void setupTouchListener() {
        // Does nothing unless the footer is recording; while recording it consumes every touch. A
        // move updates the cancel flag by zone, and an up or cancel stops and either sends or
        // discards.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!chatFooter.isRecording()) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // When the window is hidden, for example after a failed start, moves are still
                    // consumed but change nothing.
                    if (voiceWindow.getVisibility() == View.GONE) return true;
                    int y = (int) event.getY();
                    if (isInCancelZone(y)) {
                        voiceWindow.setCancelRecord(false);
                    } else {
                        voiceWindow.setCancelRecord(true);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopVoiceRecord();
                }
                return true;
            }
        });
    }

    /**
     * Measures the root view on first use. With a height of 1000 the zone is 200, so any y of 800
     * or more is inside it.
     */
    public boolean isInCancelZone(int y) {
        if (viewHeight == 0) {
            viewHeight = getView().getHeight();
            cancelZoneHeight = viewHeight / 5;
        }
        return y >= viewHeight - cancelZoneHeight;
    }

}
