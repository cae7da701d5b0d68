package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.clouddisk.CloudDiskSaver;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ToolbarPopup;
import com.elnoren.mobile.downloadcenter.util.ToastHelper;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.dao.TopicFolderUnreadDao;
import com.elnoren.mobile.group.topic2.TopicFolderArgs;
import com.elnoren.mobile.group.module.GroupAttachmentDispatcher;
import com.elnoren.mobile.group.module.GroupListResultParser;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.GroupIdUtil;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.login.PhoneBindHelper;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class TopicListFragment extends BaseFragment {
    public static String LOAD_STATE_KEY = "load_state";
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int REQUEST_VALIDATE_FRIEND = 4065;
    private static final int REQUEST_TOPIC_FOLDER_LIST = 4066;
    private static final int REQUEST_CREATE_FOLDER = 4067;
    private static final int REQUEST_TOPIC_LIST_IN_FOLDER = 4068;
    private static final int LOADER_TOPIC_LIST = 61473;
    private static final int LOADER_TOPIC_OFFSET = 61474;
    private static final int LOADER_FOLDER_TOPICS = 61475;

    private Handler handler = new Handler();
    private static final int PAGE_SIZE = 20;

    public interface UserAuthCallback {
        void onUserAuthLoaded(UserAuth userAuth);
    }
    private Topic pendingTopic;
    private PopupWindow popupWindow;
    private Group group;
    private CourseGroupClassItem classItem;
    private UserAuth userAuth;
    private GroupErrorCallback errorCallback;
    private int itemWidth;
    private String lastValue;
    private RecyclerView recyclerView;
    private TopicRootAdapter topicAdapter;
    private LiveStatusPoller attachmentHelper;
    private ListFooter listFooter;
    private boolean silentLoad;
    private View transparentLoadingView;
    private View loadingView;
    private View reloadView;
    private TextView promptView;
    private int lastPage;
    private long groupUpdateTime;//本群组最后读取时间

    public interface GroupErrorCallback{
        void onGroupError(GroupErrorData errorData);
    }

    private List<Topic> firstPageTopics = new ArrayList<Topic>();
    private ArrayList<TopicFolder> topicFolders = new ArrayList<TopicFolder>();
    private String folderUuid = "";
    private List<Topic> loadedTopics = new ArrayList<>();
    private boolean refreshing = true;
    private NoteBookDao noteManager;
    private FlowerManager flowerLoader;
    private UserAuthCallback userAuthCallback;
    /**
     * Folder id 0 is treated as the root list this fragment shows; moves into or out of it remove
     * the topic locally or reload from the server.
     */
    TopicFolderManager.TopicMoveListener topicListener = new TopicFolderManager.TopicMoveListener(){

        @Override
        public void onTopicMoved(TopicFolder fromFolder, TopicFolder toFolder, Topic topic) {
            if(fromFolder == null || toFolder == null || topic == null){
                return;
            }

            // A topic moved out of the root is removed from both lists at once, without a round
            // trip.
            if (fromFolder.getId() == 0) {
                removeTopic(topic);
            }

            if (toFolder.getId() == 0) {
                loadTopicList();
            }
        }

        @Override
        public void onTopicFolderChanged(TopicFolder folder) {
            if(folder == null){
                return;
            }
            if (folder.getId() == 0) {
                loadTopicList();
            }
        }
    };

    private TopicFolderManager.FolderChangeListener folderListener = new TopicFolderManager.FolderChangeListener() {
        @Override
        public void onFolderMoved(TopicFolder folder, TopicFolder sourceFolder, TopicFolder targetFolder) {
            if (folder == null || sourceFolder == null || targetFolder == null) {
                return;
            }

            // When the moved folder's id is 0, targetFolder is taken out of the local folder list.
            if (folder.getId() == 0) {
                removeFolder(targetFolder);
                topicAdapter.notifyDataSetChanged();
            }
            if (sourceFolder.getId() == 0) {
                loadTopicList();
            }
        }

        @Override
        public void onFolderChanged(TopicFolder folder) {
            if (isFinishing()) {
                return;
            }
            if (folder.getId() == 0) {
                loadTopics(true);
            }
        }
    };

    private TopicRootAdapter.OnTopicActionListener adapterListener = new TopicRootAdapter.OnTopicActionListener() {
        @Override
        public void onTopicClick(Topic topic, boolean fromMission) {

            // Taps within 1000 ms of the last one are ignored, so a double tap cannot open the
            // same screen twice.
            if (CommonUtils.isFastClick(1000)) {
                return;
            }

            if (topic.isActiveTopic() && fromMission) {
                // A mission tap assumes the first attachment exists and dispatches it instead of
                // opening the topic page.
                Attachment activity = topic.getAttachment().get(0);
                GroupAttachmentDispatcher.getInstance().dispatch(getActivity(), activity);
            } else {
                Bundle bundle = getArguments();
                ChatCourseInfo chatCourseInfo = bundle.getParcelable("clazzData");
                TopicManager.getInstance().startTopicActivity(getActivity(), group,
                        topic, topicFolders, 0, true, classItem, chatCourseInfo);
            }
            // Flag 1 means unread. A mission tap clears the paged copy, any other tap clears the
            // pinned copy, and then the tapped object is cleared as well.
            if (topic.getAlreadlyRead() == 1) {
                if (fromMission) {
                    markTopicRead(topic);
                } else {
                    markTopTopicRead(topic);
                }
            }
            topic.setAlreadlyRead(0);
            topicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFolderClick(TopicFolder folder) {
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle bundle = new Bundle();

            Bundle bundletemp = TopicListFragment.this.getArguments();
            ChatCourseInfo chatCourseInfo = bundletemp.getParcelable("clazzData");
            if (chatCourseInfo != null) {
                bundle.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
                bundle.putParcelable("clazzData", chatCourseInfo);
            }
            bundle.putParcelable("groupInfo", group);
            bundle.putParcelable("folder", folder);
            bundle.putParcelable("courseGroupClassInfo", classItem);
            bundle.putLong("groupUndateTime", groupUpdateTime);
            bundle.putParcelableArrayList("folderlist",topicFolders);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_TOPIC_LIST_IN_FOLDER);

            // The unread badge is cleared as soon as the folder opens, whatever the folder screen
            // later returns.
            folder.setUnReadCount(0);
            topicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onReplyTextClick(Topic topic) {
        }

        @Override
        public boolean onTopicLongClick(View parent, View actionMenu, View menuShadow, Topic topic) {
            return showTopicMenu(parent, actionMenu, menuShadow, topic, null);
        }

        @Override
        public boolean onFolderLongClick(View view, TopicFolder folder) {
            Bundle bundle = new Bundle();
            // A null folder sends batch editing to the root level.
            bundle.putParcelable("folder", null);
            bundle.putParcelable("group", group);
            bundle.putParcelable("courseGroupClassInfo", classItem);
            BatchEditTopicFolderActivity.start(getActivity(), bundle);
            return true;
        }

        @Override
        public void onPuidClick(String puid) {
            openUserInfo(puid);
        }

        @Override
        public UserFlower getUserFlower(Topic topic) {
            return TopicListFragment.this.getUserFlower(topic.getCreate_puid());
        }

        @Override
        public void onAttentionClick(Topic topic) {
            openValidateFriend(topic.getCreate_puid(), false);
        }

        @Override
        public void onAttachmentLongClick(View parent, View actionMenu, Topic topic, Attachment attachment) {
            showTopicMenu(parent, actionMenu, actionMenu, topic, attachment);
        }

        @Override
        public void onPraiseClick(Topic topic) {
            TopicManager.getInstance().praiseTopic(getActivity(),topic);
        }

        @Override
        public void onReplyClick(Topic topic) {
            TopicManager.getInstance().openTopic(getActivity(),group,topic,topicFolders,classItem);
        }

        @Override
        public void onShareClick(Topic topic) {
            forwardTopic(topic);
        }

        @Override
        public boolean canDelete() {
            return userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getDelTopicFolder() == 1;
        }

        @Override
        public boolean canEditFolder() {
            return userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getModifyTopicFolder() == 1;
        }

        @Override
        public void onFolderDelete(TopicFolder folder) {
            // Type 0 asks the server for a plain delete; a result of -1 leads to a confirmation,
            // which sends type 1.
            loadFolderTopics(folder, 0);
        }

        @Override
        public void onFolderUpdate(TopicFolder folder) {
            openCreateFolder(folder);
        }

        @Override
        public void onFolderMove(TopicFolder folder) {
            TopicFolderManager.openFolderList(getActivity(), group, null, folder, classItem);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClassItem() {
            return classItem;
        }

        @Override
        public boolean isCountHidden() {
            return isSchoolGroup(group);
        }
    };

    private LiveStatusPoller.StatusListener attachmentCallback = new LiveStatusPoller.StatusListener() {

        @Override
        public void onStatusChanged() {
            topicAdapter.notifyDataSetChanged();
        }
    };

    private TopicManager.TopicChangeListener topicChangeListener = new TopicManager.TopicChangeListener() {

        @Override
        public void onTopicDeleted(Topic topic) {
            if (isFinishing()) {
                return;
            }
            Iterator<Topic> iterator = firstPageTopics.iterator();
            while (iterator.hasNext()) {
                Topic temp = iterator.next();
                if (temp.getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }

            Iterator<Topic> loadedIterator = loadedTopics.iterator();
            while (loadedIterator.hasNext()) {
                Topic temp = loadedIterator.next();
                if (temp.getId() == topic.getId()) {
                    loadedIterator.remove();
                    break;
                }
            }
            topicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTopicAdded(Topic topic) {
            if (isFinishing()) {
                return;
            }
            // The new topic goes to the head of the pinned list; if it is also in the paged list
            // there, that copy is marked pinned.
            firstPageTopics.add(0, topic);

            for (Topic t : loadedTopics) {
                if (t.getId() == topic.getId()) {
                    t.setTop(1);
                    break;
                }
            }
            topicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTopicTopChanged(Topic topic) {
            if (isFinishing()) {
                return;
            }

            // An unpinned topic leaves the pinned list, and its paged copy has top reset to 0.
            Iterator<Topic> iterator = firstPageTopics.iterator();
            while (iterator.hasNext()) {
                Topic temp = iterator.next();
                if (temp.getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }

            for (Topic t : loadedTopics) {
                if (t.getId() == topic.getId()) {
                    t.setTop(0);
                    break;
                }
            }
            topicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTopicChoiceChanged(Topic topic) {
            if (isFinishing()) {
                return;
            }

            for (Topic t : firstPageTopics) {
                if (t.getId() == topic.getId()) {
                    t.setChoice(topic.getChoice());
                    break;
                }
            }

            for (Topic t : loadedTopics) {
                if (t.getId() == topic.getId()) {
                    t.setChoice(topic.getChoice());
                    break;
                }
            }

            topicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataChanged() {
            if(topicAdapter != null){
                topicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTopicUpdated(Topic topic) {
            boolean update = false;
            if(topicAdapter != null){
                for (Topic t : loadedTopics) {
                    if (t.getId() == topic.getId()) {

                        t.setTitle(topic.getTitle());
                        t.setContent(topic.getContent());
                        t.setContent_imgs(topic.getContent_imgs());
                        t.setAttachment(topic.getAttachment());
                        t.setPhoto(topic.getPhoto());
                        t.setLastReply(topic.getLastReply());
                        t.setReply_count(topic.getReply_count());

                        update = true;
                        break;
                    }
                }
            }

            // The pinned list is searched only when the updated topic is pinned.
            if (topic.getTop() == 1) {
                for (Topic t : firstPageTopics) {
                    if (t.getId() == topic.getId()) {

                        t.setTitle(topic.getTitle());
                        t.setContent(topic.getContent());
                        t.setContent_imgs(topic.getContent_imgs());
                        t.setAttachment(topic.getAttachment());
                        t.setPhoto(topic.getPhoto());
                        t.setLastReply(topic.getLastReply());
                        t.setReply_count(topic.getReply_count());

                        update = true;
                        break;
                    }
                }
            }

            // Any update with a positive id drops the whole group cache, not only the entry for
            // this topic.
            if (topic.getId() > 0) {
                GroupCacheManager.getInstance().clear();
            }

            if(update){
                topicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onReloadRequested() {
            loadTopics(true);
        }

        @Override
        public void onPraiseChanged(String uuid, int isPraise) {
            if (isFinishing()) {
                return;
            }
            // Each list keeps its own Topic objects, so both are updated; the result is true if
            // either changed.
            boolean result = updatePraise(firstPageTopics, uuid, isPraise);
            if (result){
                updatePraise(loadedTopics, uuid, isPraise);
            }else {
                result = updatePraise(loadedTopics, uuid, isPraise);
            }

            if(result){
                topicAdapter.notifyDataSetChanged();
            }
        }

        // The count moves only when the praise state actually changes. For example, isPraise 0 to
        // 1 with count 4 gives 5, and a repeated 1 leaves it at 4.
        private boolean updatePraise(List<Topic> topics, String uuid, int isPraise) {
            for (Topic topic : topics) {
                if (topic.getUuid().equals(uuid) && topic.getIsPraise() != isPraise) {
                    if (topic.getIsPraise() == 0) {
                        topic.setPraise_count(topic.getPraise_count() + 1);
                    } else {
                        topic.setPraise_count(topic.getPraise_count() - 1);
                    }
                    topic.setIsPraise(isPraise);
                    return true;
                }
            }
            return false;
        }
    };

    public static TopicListFragment newInstance(Bundle args) {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Half the screen width, less 36dp of margins, is sent to the server as the item width.
        // For example, a 1080px screen at density 3 gives (1080 - 108) / 2 = 486.
        itemWidth = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 36.0F)) / 2;
        attachmentHelper = new LiveStatusPoller(getActivity(), attachmentCallback);
        noteManager = NoteBookDao.getInstance(activity);
        // These listeners are registered in onAttach and removed in onDestroy; each callback
        // reaches the adapter, which exists only after onCreateView.
        TopicFolderManager.getInstance().addTopicMoveListener(topicListener);
        TopicManager.getInstance().addTopicListener(topicChangeListener);
        TopicFolderManager.getInstance().addFolderListener(folderListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        group = bundle.getParcelable("group");
        // A folder's screen (TopicListInFolderActivity) lists that folder's topics; the board its root.
        TopicFolder folder = bundle.getParcelable("folder");
        folderUuid = folder == null ? "" : folder.getFolder_uuid();
        silentLoad = bundle.getBoolean(LOAD_STATE_KEY);
        classItem = bundle.getParcelable("courseGroupClassInfo");

        // Only groups with a deptId below 9000 are added to the recent list.
        if (group.getDeptId() < 9000) {
            RecentRecordManager.getInstance().addGroup(getActivity(),group);
        }
        View view = inflater.inflate(R.layout.fragment_topic_list2, container, false);
        initViews(view);
        loadGroupUpdateTime();
        loadTopicList();
        return view;
    }

    public void setClassItem(CourseGroupClassItem classItem) {
        this.classItem = classItem;
        loadTopicList();
    }

    private void loadGroupUpdateTime() {

        // A stored time of 0 means the group has never been read; using the current time then
        // makes every existing topic count as read.
        groupUpdateTime = GroupManager.getInstance(getActivity()).getLastUpdateTime(getActivity(), AccountManager.getInstance().getAccount().getUid(), group.getId());

        if (groupUpdateTime == 0) {
            groupUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_topic);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0 && popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        topicAdapter = new TopicRootAdapter(getActivity(), firstPageTopics, topicFolders, loadedTopics);
        topicAdapter.setLiveHandler(attachmentHelper);
        topicAdapter.setListener(adapterListener);
        listFooter = new ListFooter(getActivity());
        listFooter.setOnLoadMoreListener(new ListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                reloadFirstPage();
            }
        });
        listFooter.setLoadEnable(false);
        topicAdapter.addFooterView(listFooter);
        recyclerView.setAdapter(topicAdapter);

        transparentLoadingView = view.findViewById(R.id.loading_transparent);
        transparentLoadingView.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        promptView = (TextView) view.findViewById(R.id.tv_prompt_message);
        showEmptyPrompt();
        promptView.setVisibility(View.GONE);
    }

    private void removeFolder(TopicFolder targetFolder) {
        Iterator<TopicFolder> it = topicFolders.iterator();
        while (it.hasNext()) {
            TopicFolder folder = it.next();
            if (folder != null && folder.getId() == targetFolder.getId()) {
                it.remove();
                break;
            }
        }
    }

    public boolean isListAtTop() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition() == 0;
    }

    public void scrollToTop() {
        // Before the view exists, or after the fragment is finishing, there is nothing to scroll.
        if (isFinishing() || recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisbleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisbleItemPosition != 0) {
            // From far down, the list first jumps to position 10 so the smooth scroll to the top
            // covers at most 10 rows.
            if (lastVisibleItemPosition > 10) {
                recyclerView.scrollToPosition(10);
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    private void showEmptyPrompt() {
        if (group == null) {
            return;
        }

        if (isJoined(group) && canAddTopic(group)) {
            String pre = getString(R.string.topiclist_nothing);
            String str = getString(R.string.topiclist_nothing_wirte);
            // Only the part of the text that matches the write prompt is clickable; start is -1 if
            // that string is missing, and setSpan then throws.
            int start = pre.indexOf(str);
            SpannableString span = new SpannableString(pre);
            span.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(View widget) {
                                 if (group.getStatus_join() == 1) {
                                     new PhoneBindHelper().checkPhoneBinding(getContext(), TopicListFragment.this, new PhoneBindHelper.PhoneBindCallback() {
                                         @Override
                                         public void onCheckResult(int bindResult) {
                                             // onBound disables the prompt while binding data
                                             // loads, and the result re-enables it.
                                             promptView.setEnabled(true);
                                             if (bindResult == 0) {
                                                 // A missing complete user name stops topic creation
                                                 // here; the guard is told not to show its own
                                                 // prompt.
                                                 if (!CompleteUserNameGuard.requireCompleteUserName(getContext(), false)) {
                                                     return;
                                                 }
                                                 openCreateTopic();
                                             } else {
                                                 PhoneBindHelper.showBindPhoneDialog(getContext());
                                             }
                                         }

                                         @Override
                                         public void onBound() {
                                             promptView.setEnabled(false);
                                             ToastUtils2.show(getActivity(), "正在加载必要数据!");
                                         }
                                     });
                                 }
                             }

                             @Override
                             public void updateDrawState(TextPaint ds) {
                                 super.updateDrawState(ds);
                                 ds.setColor(Color.parseColor("#0099ff"));
                                 ds.setUnderlineText(false);
                             }
                         }

                    , start, start + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            promptView.setText(span);
            promptView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            promptView.setText("没有话题");
        }
    }

    private boolean isJoined(Group group) {
        return group != null && group.getStatus_join() == 1;
    }

    private boolean hasAddMemberAuth() {
        return userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getAddMem() == 1;
    }

    private boolean canAddTopic(Group group) {
        return userAuth != null && userAuth.getOperationAuth() != null && userAuth.getOperationAuth().getAdd() == 1;
    }

    private void openCreateTopic() {
        Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65298);
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    /**
     * Runs only when the footer is in status 2. If the number of items exceeds the visible span,
     * the list fills more than a screen and shows "no more"; otherwise the footer is disabled. For
     * example, 25 items with positions 3 to 12 visible gives 25 > 9, so "no more" is shown.
     */
    private void updateLoadMore() {
        if (listFooter.getStatus() == 2) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int post = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - topicAdapter.getFooterViews().size() > post - firstPosition) {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreHint();
                topicAdapter.setEditMode(true);
            } else {
                topicAdapter.setEditMode(false);
                listFooter.setLoadEnable(false);
            }
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always restarts from the pinned list; a success there goes on to reload the first page.
     */
    public void loadTopicList() {
        if (isFinishing()) {
            return;
        }

        getLoaderManager().destroyLoader(LOADER_TOPIC_LIST);
        String url = ApiUrls.topTopicListUrl(group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(),
                folderUuid,
                itemWidth,
                0,
                0,
                GroupIdUtil.buildGroupId(classItem, 1));
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        if (silentLoad) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOPIC_LIST, bundle, new TopicLoaderCallbacks());
    }

    private void reloadFirstPage() {
        loadTopics(false);
    }

    /**
     * reload=true restarts from the first page by clearing the cursor; false continues from the
     * stored lastValue.
     */
    public void loadTopics(boolean reload) {
        refreshing = reload;
        if (reload) {
            lastValue = "";
        }

        // The old offset loader is destroyed first so initLoader takes the new URL and does not
        // return the earlier result.
        getLoaderManager().destroyLoader(LOADER_TOPIC_OFFSET);
        String url = ApiUrls.topicListWithPoffUrl(group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(),
                folderUuid,
                itemWidth,
                lastValue,
                PAGE_SIZE,
                "0",
                GroupIdUtil.buildGroupId(classItem, 1));

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);

        // This if has no braces, so it guards only the spinner if/else; the reload view is hidden
        // on every call.
        if (StringUtils.isEmpty(lastValue))
            if (silentLoad) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOPIC_OFFSET, bundle, new TopicLoaderCallbacks());
    }

    public void loadFolderTopics(TopicFolder folder, int type) {
        if (folder == null) {
            return;
        }

        getLoaderManager().destroyLoader(LOADER_FOLDER_TOPICS);
        String url = ApiUrls.deleteTopicFolderUrl(getActivity(), group.getId(), folder.getId() + "", type);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_FOLDER_TOPICS, bundle, new TopicLoaderCallbacks(folder));
    }

    /**
     * Status 1 means the server deleted the folder, 0 is a failure message, and -1 asks the user
     * to confirm before a forced delete.
     */
    private void handleFolderResult(final TopicFolder folder, Result result) {
        if (result.getStatus() == 1) {
            Iterator<TopicFolder> iterator = topicFolders.iterator();
            while (iterator.hasNext()) {
                TopicFolder f = iterator.next();
                if (folder.getId() == f.getId()) {
                    iterator.remove();
                    topicAdapter.notifyDataSetChanged();
                    break;
                }
            }

            // The folder's stored unread record is removed along with the folder.
            TopicFolderUnreadDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).
                    delete(folder.getId() + "");

            updateEmptyView();
            ToastHelper.showToast((Context) getActivity(), result.getMessage());
        } else if (result.getStatus() == 0) {
            ToastHelper.showToast((Context) getActivity(), result.getMessage());
        } else if (result.getStatus() == -1) {
            confirmDeleteFolder(folder, result.getMessage());
        }
    }

    /**
     * Maps the server's result code onto Result: 1 for success, -1 for confirm, 0 for anything
     * else. An exception while parsing also counts as failure, with a readable message.
     */
    private void parseSimpleResult(Context context, Result result) {
        context = context.getApplicationContext();
        try {
            Gson gson = GsonProvider.getGson();
            String rawData = result.getRawData();
            // The JSON is parsed through the monitoring library's wrapper when the object is a
            // plain Gson instance.
            SimpleData sData = !(gson instanceof Gson) ? gson.fromJson(rawData, SimpleData.class) : NBSGsonInstrumentation.fromJson(gson, rawData, SimpleData.class);
            if (sData != null) {
                if (sData.getResult() == 1) {
                    // success
                    result.setStatus(1);
                    result.setMessage(sData.getMsg());
                } else if (sData.getResult() == -1) {
                    // result = -1 表示需要确认
                    result.setStatus(-1);
                    result.setMessage(sData.getErrorMsg());
                } else {
                    // failed
                    result.setStatus(0);
                    result.setMessage(sData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ActivityUtils.getErrorMessage(context, e));
        }
    }

    /**
     * Handles the first of two chained requests: the pinned topics, which are always fetched
     * before the paged list.
     */
    private void handleTopicListResult(Result result) {
        if (result.getStatus() == 1) {
            TopicList data = (TopicList) result.getData();
            setUserAuth(data.getUserAuth());
            List<Topic> topics = data.getList();

            if (topics != null) {
                for(Topic t:topics){
                    t.setGroup(group);
                    t.setUserAuth(userAuth);
                    // A topic stays read if it is older than the last read time or was written by
                    // the current user, matched either by puid or by uid; only a newer topic from
                    // someone else gets flag 1.
                    if (t.getCreate_time() < groupUpdateTime || StringUtils.isEqual(t.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid())
                            || AccountManager.getInstance().getAccount().getUid().equals("" + t.getCreaterId())) {

                    } else {
                        t.setAlreadlyRead(1);
                    }
                }
                // The pinned list is replaced as a whole, not appended, because this request has
                // no paging.
                firstPageTopics.clear();
                firstPageTopics.addAll(topics);
                topicAdapter.notifyDataSetChanged();
            }

            // The paged list is loaded only after the pinned list succeeds, so a failure here
            // leaves the paged list as it was.
            loadTopics(true);
        } else {
            String rawData = result.getRawData();
            Gson gson = GsonProvider.getGson();
            GroupErrorData groupErrorData = !(gson instanceof Gson) ? gson.fromJson(rawData, GroupErrorData.class) : NBSGsonInstrumentation.fromJson(gson, rawData, GroupErrorData.class);
            // The error payload goes to the callback only for non-members, since a failed top list
            // there usually means no access to the group.
            if (group.getStatus_join() != 1 && errorCallback != null) {
                errorCallback.onGroupError(groupErrorData);
            }

            reloadView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTopicList();
                }
            });
        }
    }

    /**
     * Handles one page of the paged list; an empty lastValue marks the first page, and any other
     * value is a cursor for appending.
     */
    private void handleTopicOffsetResult(Result result) {
        if (result.getStatus() == 1) {
            // Scrolling is stopped before the backing lists change, so the RecyclerView never lays
            // out stale positions while the data is swapped.
            recyclerView.stopScroll();

            GroupManager.getInstance(getActivity()).markUnread(group.getId());

            TopicOffsetData data = (TopicOffsetData) result.getData();
            setUserAuth(data.getUserAuth());
            List<TopicFolder> folders = data.getFolder_list();
            lastPage = data.getLastPage();
            if (folders != null) {
                topicFolders.clear();
                topicFolders.addAll(folders);
            }

            List<Topic> topics = data.getList();
            if (topics == null) {
                topics = new ArrayList<Topic>();
            }

            // The old pages are dropped only on a first-page load; later pages append to what is
            // already shown.
            if (StringUtils.isEmpty(lastValue)) {
                loadedTopics.clear();
            }

            // The read time is stored now, but groupUpdateTime in memory is unchanged, so the
            // unread flags stay in place until the next full refresh.
            GroupManager.getInstance(getActivity()).saveLastUpdateTime(getActivity(), group.getId(), System.currentTimeMillis());

            loadedTopics.addAll(topics);
            prepareAttachments(topics);
            // The server's cursor is kept for the next call; until then loadTopics(false) resumes
            // from here.
            lastValue = data.getLastValue();
            topicAdapter.notifyDataSetChanged();

            updateEmptyView();
            refreshFlowers();
            // The empty prompt checks all three lists, so pinned topics alone are enough to hide
            // it.
            if (firstPageTopics.isEmpty() && topicFolders.isEmpty() && loadedTopics.isEmpty()) {
                promptView.setVisibility(View.VISIBLE);
            } else {
                promptView.setVisibility(View.GONE);
            }

            // A lastPage of 1 means the server has no more pages; any other value leaves "load
            // more" available.
            if (lastPage != 1) {
                listFooter.setLoadEnable(true);
                listFooter.showLoadMoreHint();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreHint();
                // updateLoadMore runs at once and again 100 ms later, so the footer decision is
                // made again after the new rows have been laid out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadMore();
                    }
                },100);
                updateLoadMore();
            }
        } else {
            // A failed first page shows the full reload view; a failed later page only puts the
            // footer back to "load more", keeping what is already shown.
            if (StringUtils.isEmpty(lastValue)) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadFirstPage();
                    }
                });
                loadingView.setVisibility(View.GONE);
            } else {
                listFooter.showLoadMoreHint();
            }
            ToastUtils2.showError(getActivity(), result.getMessage());
        }
    }

    public boolean isGroupMember() {
        return group != null && group.getStatus_join() == 1;
    }

    @Subscribe
    public void onRefreshData(TopicFolderArgs args) {
        if (isFinishing()) {
            return;
        }
        // This is reference equality with the empty literal, not equals, so only an interned ""
        // triggers the full refresh; any other text is treated as a mission aid.
        if (args.getText() == "") {
            lastValue = "";
            groupUpdateTime = GroupManager.getInstance(getActivity()).getLastUpdateTime(getActivity(), AccountManager.getInstance().getAccount().getUid(), group.getId());
            if (groupUpdateTime == 0) {
                groupUpdateTime = System.currentTimeMillis();
            }
            loadTopicList();
        } else {
            if (firstPageTopics != null && !firstPageTopics.isEmpty()) {
                for (Topic topic : firstPageTopics) {
                    if (topic.isActiveTopic()) {
                        // Active topics are expected to carry their mission in the first
                        // attachment; an empty attachment list throws here.
                        Attachment attachment = topic.getAttachment().get(0);
                        if (attachment == null) {
                            continue;
                        }

                        AttMission mission = attachment.getAtt_mission();
                        if (mission == null || StringUtils.isEmpty(mission.getAid())) {
                            continue;
                        }
                        if (mission.getAid().equals(args.getText())) {
                            topic.setAlreadlyRead(0);
                            // The EventBus subscriber may run off the main thread, so the adapter
                            // is told to refresh on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    topicAdapter.notifyDataSetChanged();
                                }
                            });
                            // Stops at the first pinned topic whose mission aid matches; any later
                            // duplicates stay unread.
                            return;
                        }
                    }
                }
            }
        }
    }

    private void prepareAttachments(List<Topic> topics) {
        for (Topic topic : topics) {
            attachmentHelper.addLiveIdsFromAttachments(topic.getAttachment());
        }
    }

    /**
     * Missing auth parts are filled with empty objects, so callers can read getGroupAuth() and
     * similar without null checks after a load.
     */
    private void setUserAuth(UserAuth auth) {
        userAuth = auth;
        if (userAuth == null) {
            userAuth = new UserAuth();
        }

        if (userAuth.getOperationAuth() == null) {
            userAuth.setOperationAuth(new OperationAuth());
        }

        if (userAuth.getGroupAuth() == null) {
            userAuth.setGroupAuth(new GroupAuth());
        }

        if (userAuth.getReplyAuth() == null) {
            userAuth.setReplyAuth(new ReplyAuth());
        }

        if (userAuthCallback != null) {
            userAuthCallback.onUserAuthLoaded(userAuth);
        }
    }

    private final class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        /**
         * Runs on the loader's background thread, before onLoadFinished, so parsing and unread
         * marking finish before the main thread touches the lists.
         */
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_TOPIC_LIST) {
                DataParser.parseObject(getActivity(), result, TopicList.class);
            } else if (id == LOADER_TOPIC_OFFSET) {
                // The parser fills result.getData() with a TopicOffsetData; the casts below depend
                // on that type for this loader id.
                GroupListResultParser.parseListResult(getContext(),result,Topic.class);
                TopicOffsetData data = (TopicOffsetData) result.getData();
                List<TopicFolder> folders = ((TopicOffsetData) result.getData()).getFolder_list();
                List<Topic> topics = data.getList();
                if (topics == null) {
                    topics = new ArrayList<Topic>();
                }

                // Unread dots only go to members; a non-member sees every folder and topic as
                // read.
                boolean isMember = isGroupMember();
                if (isMember && folders != null) {
                    for (TopicFolder folder : folders) {
                        TopicFolder.LastTopic lastTopic = folder.getLastTopic();
                        if (lastTopic == null) {
                            continue;
                        }

                        // A folder last changed by the current user is never marked unread,
                        // however recent the change.
                        if (StringUtils.isEqual(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getAccount().getUid())) {
                            continue;
                        }

                        // A folder counts as unread when its last change is later than the group's
                        // last read time. For example, with groupUpdateTime 1000 and
                        // lastUpdateTime 1500, the folder gets one unread.
                        if (folder.getLastUpdateTime() > groupUpdateTime) {
                            folder.setUnReadCount(1);
                        }
                    }
                }

                if (topics != null) {
                    for(Topic t:topics) {
                        t.setGroup(group);
                        t.setUserAuth(userAuth);
                        // Unlike the top-topic pass, this check uses >= and ignores create_puid,
                        // so a topic created exactly at groupUpdateTime is flagged unread here.
                        if (isMember && t.getCreate_time() >= groupUpdateTime
                                && !AccountManager.getInstance().getAccount().getUid().equals("" + t.getCreaterId())) {
                            t.setAlreadlyRead(1);
                        }
                    }
                }
            } else if (id == LOADER_FOLDER_TOPICS) {
                parseSimpleResult(context, result);
            }
        }
    }

    private final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private TopicFolder folder;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader arg0) {
        }

        TopicLoaderCallbacks() {

        }

        TopicLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle data) {
            DataLoader loader = new DataLoader(getActivity(), data);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        /**
         * Runs on the main thread once a loader delivers; every loader here is destroyed as soon
         * as its result arrives, so the same id can be started again with a new URL.
         */
        public void handleLoadResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying first lets a later initLoader with this id build a fresh DataLoader
            // instead of handing back the cached result of this one.
            getLoaderManager().destroyLoader(id);
            // clear the loading bar
            if (id != LOADER_TOPIC_LIST)
                loadingView.setVisibility(View.GONE);

            // then handle the results
            switch (id) {
                case LOADER_TOPIC_LIST:
                    handleTopicListResult(result);
                    break;
                case LOADER_TOPIC_OFFSET:
                    handleTopicOffsetResult(result);
                    break;
                case LOADER_FOLDER_TOPICS:
                    handleFolderResult(folder, result);
                    break;
                default:
                    break;
            }
        }
    }

    private void markTopicRead(Topic topic) {
        for (Topic t : loadedTopics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    public boolean isSchoolGroup(Group group) {
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000;
    }

    private void forwardTopic(Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ForwardHelper2.startForward(getActivity(), sourceData);
    }

    private void markTopTopicRead(Topic topic) {
        for (Topic t : firstPageTopics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    private boolean isActiveMissionTopic(Topic topic) {
        return topic.isActiveTopic() && topic.getAttachment().get(0).getAtt_mission().getAtype() == 34;
    }

    protected void openUserInfo(String puid) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", puid);
        Bundle bundletemp = this.getArguments();
        ChatCourseInfo chatCourseInfo = bundletemp.getParcelable("clazzData");
        if (chatCourseInfo != null) {
            intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
            intent.putExtra("clazzData", chatCourseInfo);
        }
        startActivityForResult(intent, 65027);
    }

    private void refreshFlowers() {
        if (flowerLoader == null) {
            flowerLoader = new FlowerManager(getActivity(), getLoaderManager());
            flowerLoader.setFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    topicAdapter.notifyDataSetChanged();
                }
            });
        }
        List<String> puids = collectPuids();
        flowerLoader.loadFlowers(puids);
    }

    private List<String> collectPuids() {
        List<String> puids = new ArrayList<String>();
        for (Topic topic : loadedTopics) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }

    private UserFlower getUserFlower(String puid) {
        if (flowerLoader == null) {
            return null;
        }

        return flowerLoader.getFlower(puid);
    }

    private void openValidateFriend(String puid, boolean from2) {
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_VALIDATE_FRIEND, puid, from2);
    }

    /**
     * Returns false, so no menu shows, for guests or when no action is allowed. Topic actions
     * appear when no attachment is given; save and forward appear when one is.
     */
    private boolean showTopicMenu(View parent, View actionMenu, View shadow, final Topic topic, final Attachment activity) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }

        View popupAnchor = actionMenu;
        OperationAuth operation = null;
        if (topic.getUserAuth() != null) {
            operation = topic.getUserAuth().getOperationAuth();
        }

        if (operation == null) {
            operation = new OperationAuth();
        }

        // The author may always delete, matching uid to creator id; anyone else needs delete or
        // remove-from-folder rights.
        boolean canDelete = StringUtils.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId()) ||
                operation.getDelete() == 1 || operation.getDelTopicFromFolder() == 1;

        boolean canTop = operation.getTopSet() == 1 ? true : false;

        // Moving and highlighting share the add-to-folder right, and neither is offered for active
        // topics.
        boolean canMove = operation.getAddTopicToFolder() == 1 && !topic.isActiveTopic() ? true : false;

        boolean canHighlight = operation.getAddTopicToFolder() == 1 && !topic.isActiveTopic() ? true : false;

        boolean isPureTextTopic = isTextOnlyTopic(topic);

        List<String> items = new ArrayList<String>();
        if (activity == null) {
            if (canTop) {
                if (topic.getTop() == 1) {
                    items.add(getString(R.string.grouplist_Unpin));
                } else {
                    items.add(getString(R.string.grouplist_Top));
                }
            }

            if (canMove) {
                items.add(getString(R.string.grouplist_Move));
            }

            if (canHighlight) {
                if (topic.getChoice() == 1) {
                    items.add(getString(R.string.topiclist_code_Dimmed));
                } else {
                    items.add(getString(R.string.topiclist_code_Highlight));
                }
            }

            if (canDelete) {
                items.add(getString(R.string.grouplist_Delete));
            }
        } else {
            addCloudSaveOption(items, activity);
            items.add(getString(R.string.grouplist_forward));
            popupAnchor = shadow;
        }

        if (items.isEmpty()) {
            return false;
        }

        // For topic actions, a text-only topic forwards its first attachment and any other topic
        // forwards one built from the topic itself.
        final Attachment selectedAttachment = activity == null ? (isPureTextTopic ?
                topic.getAttachment().get(0) : ForwardHelper2.attachmentFromTopic(topic))
                : activity;
        ToolbarPopup tp = new ToolbarPopup();
        tp.setItems(getActivity(), items, new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow popupWindow, String item) {
                popupWindow.dismiss();
                // Forward is checked on its own, outside the chain below, because it can never
                // match the other items.
                if (StringUtils.isEqual(getString(R.string.grouplist_forward), item)) {
                    forwardAttachment(selectedAttachment, topic);
                }

                if (StringUtils.isEqual(getString(R.string.save_to_cloud), item)) {
                    saveToCloud(selectedAttachment);
                } else if (StringUtils.isEqual(item, getString(R.string.grouplist_Delete))) {
                    confirmDeleteTopic(topic);
                } else if (StringUtils.isEqual(item, getString(R.string.grouplist_Top)) ||
                        StringUtils.isEqual(item, getString(R.string.grouplist_Unpin))) {
                    toggleTop(topic);
                } else if (StringUtils.isEqual(item, getString(R.string.grouplist_Move))) {
                    moveTopicToFolder(topic);
                } else if (StringUtils.isEqual(item, getString(R.string.topiclist_code_Highlight))
                        || StringUtils.isEqual(item, getString(R.string.topiclist_code_Dimmed))) {
                    toggleHighlight(topic);
                }
            }
        });

        popupWindow = tp.getPopupWindow();
        final View popupAnchor1 = popupAnchor;
        // The anchor is shown while the popup is open and hidden again when it closes, whichever
        // way it closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupAnchor1.setVisibility(View.GONE);
            }
        });
        popupAnchor.setVisibility(View.VISIBLE);
        tp.showAtPosition(getActivity(), parent);
        return true;
    }

    private void addCloudSaveOption(List<String> items, Attachment activity) {
        int type = activity.getAttachmentType();
        // Only these attachment types offer saving to the cloud disk.
        if (type == 29
                || type == 18
                || type == 38
                || type == 26) {
            items.add(getString(R.string.save_to_cloud));
        }
    }

    private boolean isChatCourseAttachment(Attachment activity) {
        if (activity.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = activity.getAtt_chat_course();
            if (chatCourse != null && chatCourse.getType() == 1)
                return true;
        }
        return false;
    }

    // Topic with blank title and content, no images, but with attachments
    private boolean isTextOnlyTopic(Topic topic) {
        boolean blankTitle = StringUtils.isBlank(topic.getTitle());
        boolean blankContent = StringUtils.isBlank(topic.getContent());
        boolean noImage = topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty();
        boolean hasAttachment = topic.getAttachment() != null && !topic.getAttachment().isEmpty();
        return blankTitle && blankContent && noImage && hasAttachment;
    }

    private void saveToCloud(final Attachment attachment) {
        FolderChooser.chooseFolder(getContext(), new FolderChooser.OnFolderChosenListener() {
            @Override
            public void onFolderChosen(CloudDiskFile1 folder, CloudDiskFile1 parentFolder) {
                CloudDiskSaver.getInstance(getContext()).saveAttachment(getContext(), attachment, folder, parentFolder,
                        new CloudDiskSaver.MessageCallback() {
                            @Override
                            public void onMessage(String message) {
                                ToastUtils2.show(getContext(), message);
                            }
                        });
            }
        });
    }

    private void forwardAttachment(Attachment attachment, Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(attachment);
        ForwardHelper2.startForwardWithMode(getActivity(), 1, data, attachments);
    }

    private void confirmDeleteTopic(final Topic topic) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("删除话题后将无法恢复！\n确认删除？");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteTopic(topic);
                    }
                });
        dialog.show();
    }

    private void deleteTopic(Topic topic) {
        TopicManager.getInstance().loadTopic(getActivity(), group, topic, new TopicManager.TopicCallback() {

            @Override
            public void onTopicStart(Topic mTopic) {
                transparentLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicFinish(Topic mTopic, Result result) {
                // On success the deleted topic goes to every listener through notifyTopicDeleted.
                if (result.getStatus() == 1) {
                    TopicManager.getInstance().notifyTopicDeleted(mTopic);
                    updateEmptyView();
                }

                // The shared list state is updated before this check, but the views are touched
                // only while the fragment is still attached.
                if (getActivity() == null || getActivity().isFinishing()
                        || !isAdded() || isDetached()) {
                    return;
                }

                transparentLoadingView.setVisibility(View.GONE);

                if (result.getStatus() == 0) {
                    ToastUtils2.showError(getActivity(), result.getMessage());
                }
            }
        });
    }

    private void updateEmptyView() {
        if (topicFolders.isEmpty() && loadedTopics.isEmpty()) {
            showEmptyPrompt();
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    private void toggleTop(final Topic topic) {
        TopicManager.getInstance().setTopTopic(getActivity(), topic, new TopicManager.TopicCallback() {

            @Override
            public void onTopicStart(Topic mTopic) {
                transparentLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicFinish(Topic mTopic, Result result) {

                if (result.getStatus() == 1) {
                    // The flag is flipped on the topic after the server succeeds; pinning puts it
                    // at the head of the pinned list (onTopicAdded), unpinning takes it out (onTopicTopChanged).
                    if (mTopic.getTop() == 0) {
                        mTopic.setTop(1);
                        TopicManager.getInstance().notifyTopicAdded(mTopic);
                    } else {
                        mTopic.setTop(0);
                        TopicManager.getInstance().notifyTopicTopChanged(mTopic);
                    }
                }

                if (getActivity() == null || getActivity().isFinishing()
                        || !isAdded() || isDetached()) {
                    return;
                }

                transparentLoadingView.setVisibility(View.GONE);

                if (result.getStatus() == 0) {
                    ToastUtils2.showError(getActivity(), result.getMessage());
                }
            }
        });
    }

    private void toggleHighlight(final Topic topic) {
        TopicManager.getInstance().setChoiceTopic(getActivity(), topic, new TopicManager.TopicCallback() {

            @Override
            public void onTopicStart(Topic mTopic) {
                transparentLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicFinish(Topic mTopic, Result result) {
                if (result.getStatus() == 1) {
                    if (mTopic.getChoice() == 0) {
                        mTopic.setChoice(1);
                        TopicManager.getInstance().notifyTopicUpdated(mTopic);
                    } else {
                        mTopic.setChoice(0);
                        TopicManager.getInstance().notifyTopicUpdated(mTopic);
                    }
                }

                if (getActivity() == null || getActivity().isFinishing()
                        || !isAdded() || isDetached()) {
                    return;
                }

                transparentLoadingView.setVisibility(View.GONE);

                if (result.getStatus() == 0) {
                    ToastUtils2.showError(getActivity(), result.getMessage());
                }
            }
        });
    }

    private void moveTopicToFolder(Topic topic) {
        // Kept so the folder-list result can remove this topic once the move succeeds.
        pendingTopic = topic;
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", null);
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }

        Iterator<Topic> iterator = firstPageTopics.iterator();
        while (iterator.hasNext()) {
            Topic temp = iterator.next();
            if (temp.getId() == topic.getId()) {
                iterator.remove();
                break;
            }
        }

        Iterator<Topic> loadedIterator = loadedTopics.iterator();
        while (loadedIterator.hasNext()) {
            Topic temp = loadedIterator.next();
            if (temp.getId() == topic.getId()) {
                loadedIterator.remove();
                break;
            }
        }
        topicAdapter.notifyDataSetChanged();
    }

    private void openCreateFolder(TopicFolder folder) {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", false);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    private void confirmDeleteFolder(final TopicFolder folder, String msg) {
        if (folder == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.course_teacher_student_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadFolderTopics(folder, 1);
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                topicAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_TOPIC_FOLDER_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                Bundle arguments = data.getExtras();
                // A non-null "needFulsh" topic means the move succeeded, so the pending topic is
                // removed.
                Topic topic = (Topic) arguments.getParcelable("needFulsh");
                if (topic != null) {
                    removeTopic(pendingTopic);
                }

                List<TopicFolder> folders = arguments.getParcelableArrayList("folderList");
                // The folder list is replaced only when the returned list is larger, so a newly
                // created folder shows up.
                if (folders != null && folders.size() > topicFolders.size()) {
                    topicFolders.clear();
                    topicFolders.addAll(folders);
                    topicAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                int type = data.getIntExtra("folderType", 0);
                if (type == 1) {
                    TopicFolder folder = data.getParcelableExtra("topicFolder");
                    if (folder != null) {
                        for (TopicFolder f : topicFolders) {
                            if (f.getId() == folder.getId()) {
                                f.setName(folder.getName());
                                topicAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_TOPIC_LIST_IN_FOLDER) {
            if (data == null)
                return;
            Bundle arguments = data.getExtras();
            if (arguments == null)
                return;
            ArrayList<Topic> topics = arguments.getParcelableArrayList("needFulsh");
            if (topics == null || topics.isEmpty())
                return;
            loadTopicList();
        } else if (requestCode == 65298) {
            if (data == null) {
                return;
            }
            long topicId = data.getLongExtra("TopicId", 0);
            // A missing or zero topic id means no topic was created, so nothing is reloaded.
            if (topicId <= 0) {
                return;
            }
            loadTopicList();
        }
    }

    @Override
    public void onDestroy() {
        // Each listener is removed before the fragment goes away, so the singletons hold no
        // callbacks into a dead adapter.
        TopicManager.getInstance().removeTopicListener(topicChangeListener);
        topicChangeListener = null;
        attachmentHelper.release();
        TopicFolderManager.getInstance().removeTopicMoveListener(topicListener);
        TopicFolderManager.getInstance().removeFolderListener(folderListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor is cleared so a recreated view loads its first page from the start.
        lastValue = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        attachmentHelper.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        attachmentHelper.pause();
    }

    public void setUserAuthCallback(UserAuthCallback userAuthCallback) {
        this.userAuthCallback = userAuthCallback;
    }

    public void setErrorCallback(GroupErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePage(TopicFolderArgs args) {

    }
}
