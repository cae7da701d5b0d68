/*
 * Shows one user's feed of discussion topics (type 1) and notes (type 2) in a paged RecyclerView
 * and carries out the actions offered on each item. onViewCreated reads the "user" UserProfile
 * from the arguments and starts the first page through the list footer. Later pages come through
 * the same loadNextPage path when the list is scrolled to its footer, and each page is merged into
 * dynamicList, the list the adapter draws. Server calls for the list, topic deletion, circle
 * attention, top-contact marks and hiding run as loaders under fixed ids, destroyed before each
 * start and again when their result arrives. Successful results either edit dynamicList and the
 * shared contact and circle state in place and refresh footerAdapter, or clear the list, reset the
 * paging cursors and reload from the first page.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.TopicPraiseManager;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.UnreadMessageDao;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.DynamicDataLoader;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.ShareDynamicListFragment2;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.FlowerRepository;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.ui.RecyclerDividerDecoration;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects fragment arguments holding a Serializable UserProfile under "user", and optionally
 * "isShowTopBar" plus "activityTitle" to show a title bar with a back button.
 */
public class PersonalInfoDynamicFragment extends BaseFragment2 {

    /**
     * Number of items requested per page; passed into the feed URL built in loadNextPage.
     */
    protected static final int  PAGE_SIZE            = 20;
    /**
     * Request code handed to ValidateFriendActivity when following or unfollowing an item's
     * creator.
     */
    private static final int    REQUEST_VALIDATE_FRIEND = 65059;
    /**
     * Each server operation has its own loader id, so a running list load is not replaced when,
     * say, a deletion starts, and each callback class only creates a loader for its own id.
     */
    private static final int    LOADER_ID_DYNAMIC_LIST = 64257;


    /**
     * Used by deleteTopic; the topic row is only removed after the server reports success.
     */
    private static final int LOADER_ID_DELETE_TOPIC = 5;


    protected static final int LOADER_ID_CONTACT_TOP    = 33;  //取消/置顶特别关注
    protected static final int LOADER_ID_CIRCLE_ATTENTION    = 34;//圈子关注、取消关注

    /**
     * Used by blockTopic to hide a circle's topics from this feed.
     */
    private static final int LOADER_ID_CLOSE_TOPIC = 6;
    /**
     * Used by setUserHidden to hide all of a creator's items from this feed.
     */
    private static final int LOADER_ID_PRIVACY    = 2;
    private static final int LOADER_ID_OTHER      = 3;

    private ContactManager contactManager;
    private NoteDao noteManager;
    private FlowerRepository flowerLoader;


    //布局控件
    private View topBar;
    private Button leftButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Wraps dynamicAdapter and appends listFooter as its footer row; every refresh in this class
     * is sent through this wrapper rather than through dynamicAdapter.
     */
    private FooterWrapperAdapter footerAdapter;
    private DynamicListAdapter dynamicAdapter;
    /**
     * Footer row whose load-more listener calls loadNextPage, and which is set to has-more or
     * no-more after each page.
     */
    private ListFooter listFooter;
    private View loadingView;//点赞，关注，删除，隐藏等操作loading
    private View loadingView2;//刚进入页面，获取数据和列表
    private TextView emptyView;
    private View reloadView;


    private LoaderManager loaderManager;

    /**
     * Profile of the user whose feed is shown; its puid selects the feed in loadNextPage. Stays
     * null when the arguments lack it, and then no page is ever requested.
     */
    private UserProfile userProfile;
    /**
     * The same list instance is handed to DynamicListAdapter, so the merge, removals and clears
     * below change what the adapter draws once footerAdapter is notified.
     */
    private List<DynamicDataInfo> dynamicList;

    /**
     * Starts at 1 and grows by one per successful page; only the value 1 is read, to decide
     * whether the first-load spinner is shown. Reset to 1 whenever the feed is reloaded from
     * scratch.
     */
    private int pageIndex = 1;
    /**
     * Set while a topic praise request runs so further topic praise taps are ignored until it
     * ends; notes use a per-note flag instead.
     */
    private Boolean isPraising = false;
    /**
     * Paging cursors copied from each successful page and sent with the next request; empty
     * strings request the first page, and an update time of "-1" marks the end of the feed.
     */
    private String lastUpdateTime = "";
    private String lastIndexId = "";
    /**
     * Flower records looked up by creator uid in the adapter's FlowerProvider; entries are only
     * ever appended, so the lookup returns the first record loaded for a uid.
     */
    public List<UserFlower> flowerList = new ArrayList<>();



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loaderManager = getLoaderManager();
        contactManager = ContactManager.getInstance(this.activity);
        noteManager = NoteDao.getInstance(this.activity);
        flowerLoader = FlowerRepository.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initView wires every view and the adapters before the root is
        // returned.
        View view = inflater.inflate(R.layout.fragment_personinfo_action,null);
        initView(view);
        return view;
    }

    /**
     * Binds the views, sets a vertical linear layout with dividers and the scroll-to-end trigger,
     * then builds the adapters in initList, which needs topBar, leftButton and titleView to be
     * found first.
     */
    private void initView(View view){
        topBar =view.findViewById(R.id.topBar);
        leftButton =(Button)view.findViewById(R.id.btnLeft);
        titleView =(TextView)view.findViewById(R.id.tvTitle);

        recyclerView=(RecyclerView) view.findViewById(R.id.rvAction);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recyclerLayoutManager);
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView2 = view.findViewById(R.id.viewLoading2);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        reloadView = view.findViewById(R.id.reload);
        // Loading more is tied to scrolling coming to rest, not to each scroll step, so one fling
        // to the bottom asks for at most one page.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 停止滚动且最后一项可见时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Matches only when the very last adapter row, the footer, is visible: with an
                    // item count of 21 the last visible position must be 20.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        listFooter.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(activity, 0, 1, getResources().getColor(R.color.DividerColor)));
        initList();
    }

  /**
   * Applies the optional title bar from the arguments, then builds the item adapter over
   * dynamicList with its click and flower hooks, wraps it with the footer and attaches it to the
   * RecyclerView.
   */
  private void initList() {
      // Without arguments the top bar keeps whatever visibility the layout gives it.
      if (getArguments() != null) {
        boolean isShowTopBar = getArguments().getBoolean("isShowTopBar");
        if (isShowTopBar) {
            // 显示标题、返回按钮
            topBar.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            String activityTitle = getArguments().getString("activityTitle");
            titleView.setText(activityTitle);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The back button finishes the whole host activity, not only this fragment.
                    activity.finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // 隐藏标题、返回按钮
            topBar.setVisibility(View.GONE);
        }
    }
      // A fresh list for each view, so a recreated view starts empty even when the fragment
      // instance is kept.
      dynamicList = new ArrayList<>();
      dynamicAdapter = new DynamicListAdapter(activity, dynamicList);
      dynamicAdapter.setDynamicListener(dynamicListener);

      // Tapping a row opens its full content: a note in ShowNoteActivity or a topic in
      // TopicBodyActivity; null items and items of any other type do nothing.
      dynamicAdapter.setItemClickListener(new DynamicListAdapter.ItemClickListener(){
          @Override
          public void onItemClick(DynamicDataInfo dynamicDataInfo) {
              if (dynamicDataInfo == null) {
                  return;
              }
              int type = dynamicDataInfo.getType();
              if (type == 2) {//笔记
                  NoteInfo note = dynamicDataInfo.getNote();
                  Intent intent = new Intent(activity, ShowNoteActivity.class);
                  intent.putExtra("noteId", note.getCid());
                  // Recommended items (isRecom 1) and all others are passed with different origin
                  // codes; the same choice is repeated in openReply and openEdit.
                  if (dynamicDataInfo.getIsRecom() == 1) {
                      intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                  } else {
                      intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                  }
                  intent.putExtra("notebookCid", note.getNotebookCid());
                  intent.putExtra("notebookName", note.getNotebookName());
                  startActivity(intent);
              } else if (type == 1) {//讨论
                  Topic4Newest topic4Newest = dynamicDataInfo.getTopic();
                  // TopicBodyActivity gets the topic twice, as a TopicArgsBean saved with
                  // TopicManager and as the "args" bundle, and both carry from value 5 and the
                  // same origin code.
                  Group group = new Group();
                  group.setId("" + topic4Newest.getCircleId());
                  group.setName(topic4Newest.getCircleName());
                  TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic4Newest, 5);
                  if (dynamicDataInfo.getIsRecom() == 1) {
                      topicArgsBean.setExtraFrom(CommonCodes.CODE_22);
                  } else {
                      topicArgsBean.setExtraFrom(CommonCodes.CODE_23);
                  }
                  TopicManager.getInstance().saveTopicArgs(getActivity(), topicArgsBean);
                  Bundle bundle = new Bundle();
                  bundle.putParcelable("topic", dynamicDataInfo.getTopic());
                  bundle.putLong("topicId", dynamicDataInfo.getTopic().getId());
                  bundle.putString("groupId", "" + dynamicDataInfo.getTopic().getCircleId());
                  bundle.putString("groupName", dynamicDataInfo.getTopic().getCircleName());
                  bundle.putInt("from", 5);
                  if (dynamicDataInfo.getIsRecom() == 1) {
                      bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                  } else {
                      bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                  }
                  Intent intent = new Intent(activity, TopicBodyActivity.class);
                  intent.putExtra("args", bundle);
                  activity.startActivity(intent);
              }
          }
      });

      // Supplies flower data for a row's account by a linear scan of flowerList matching uid; a
      // null account or an unmatched uid yields null.
      dynamicAdapter.setFlowerProvider(new DynamicViewHolder.FlowerProvider() {
          @Override
          public UserFlower getUserFlower(Account account) {
              if (account == null) {
                  return null;
              }
              for (int i = 0; i < flowerList.size(); i++) {
                  if (StringUtils.isEqual(account.getUid(), flowerList.get(i).getUid())) {
                      return flowerList.get(i);
                  }
              }
              return null;
          }
      });

      // listFooter's load-more callback is one of the callers of loadNextPage; the others are the
      // reload view and the reloads after hiding succeeds.
      footerAdapter = new FooterWrapperAdapter(dynamicAdapter);
      listFooter = new ListFooter(getActivity());
      listFooter.setOnLoadMoreListener(new ListFooter.LoadMoreListener() {

          @Override
          public void onLoadMore() {
              loadNextPage();
          }
      });
      // Kept disabled here; startFirstLoad enables it once the user profile is known.
      listFooter.setLoadEnable(false);
      footerAdapter.addFooter(listFooter);
      recyclerView.setAdapter(footerAdapter);
  }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userProfile = (UserProfile) getArguments().getSerializable("user");
        if (userProfile == null) {
            return;
        }
        startFirstLoad();
    }

    /**
     * Shows the full-page spinner only while pageIndex is 1, enables the footer and calls
     * loadMore, which reaches loadNextPage through the footer's listener.
     */
    private void startFirstLoad() {
        if (pageIndex == 1) {
            loadingView2.setVisibility(View.VISIBLE);
        }
        listFooter.setLoadEnable(true);
        listFooter.loadMore();//初始进来走这里自动加载第一页数据 加载更多都会走。
    }

    /**
     * Requests the next page for the shown user's puid with the current cursors. The previous list
     * loader is destroyed first because initLoader would otherwise return the existing loader and
     * ignore the new URL.
     */
    private void loadNextPage() {
        reloadView.setVisibility(View.GONE);
        loaderManager.destroyLoader(LOADER_ID_DYNAMIC_LIST);
        // Only the puid, PAGE_SIZE and the two cursors change between calls; the remaining
        // arguments are fixed for this feed.
        String url = ApiUrls.getNewestNotes(
                activity
                , 1
                , ""
                , userProfile.getPuid()
                , 0
                , PAGE_SIZE
                , ""
                , null
                , null
                , 200
                , lastUpdateTime
                , lastIndexId
        );

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_DYNAMIC_LIST, args, new DynamicListLoaderCallback());
    }

    /**
     * Merges one page into dynamicList keyed by topic id for type 1 and note cid for type 2:
     * repeats inside the page are dropped, older copies already in the list are removed, and the
     * page is appended. For example, a list [topic 5, note a] and a page [topic 7, topic 5, topic
     * 7] become [note a, topic 7, topic 5]. Items of other types never match and are always
     * appended.
     */
    private void mergeDynamicList(List<DynamicDataInfo> newDataInfoList) {
        List<DynamicDataInfo> dataInfoList = new ArrayList<>();

        //remove data that id is same
        int newCount = newDataInfoList.size();
        // First pass keeps the first occurrence of each key within the new page, in page order; it
        // compares each item with all kept ones, which PAGE_SIZE keeps small.
        for (int i = 0; i < newCount; i++) {
            boolean add = true;
            DynamicDataInfo newDataInfo = newDataInfoList.get(i);
            for (int j = 0; j < dataInfoList.size(); j++) {
                DynamicDataInfo data = dataInfoList.get(j);
                int cType = data.getType();
                if (newDataInfo.getType() == cType) {
                    if (cType == 1
                            && newDataInfo.getTopic().getId() == data.getTopic().getId()) {
                        add = false;
                        break;
                    } else if (cType == 2
                            && newDataInfo.getNote().getCid().equals(data.getNote().getCid())) {
                        add = false;
                        break;
                    }
                }
            }
            if (add) dataInfoList.add(newDataInfo);
        }

        // Second pass removes at most one existing entry per new item; that suffices because items
        // only enter dynamicList through this merge, so no key is held twice.
        newCount = dataInfoList.size();
        for (int i = 0; i < newCount; i++) {
            DynamicDataInfo newDataInfo = dataInfoList.get(i);
            int curCount = dynamicList.size();
            for (int j = 0; j < curCount; j++) {
                DynamicDataInfo data = dynamicList.get(j);
                int cType = data.getType();
                if (newDataInfo.getType() == cType) {
                    if (cType == 1
                            && newDataInfo.getTopic().getId() == data.getTopic().getId()) {
                        this.dynamicList.remove(data);
                        break;
                    } else if (cType == 2
                            && newDataInfo.getNote().getCid().equals(data.getNote().getCid())) {
                        this.dynamicList.remove(data);
                        break;
                    }
                }
            }
        }
        // The page goes to the end, so an item that comes back moves from its old position into
        // the new page's place.
        this.dynamicList.addAll(dataInfoList);
    }

    /**
     * Opens the generic notebook list with empty arguments; used when a note has no notebook cid.
     */
    private void openNotebook() {
        Intent intent = new Intent(activity, NoteListFragment.class);
        Bundle args = new Bundle();
        intent.putExtras(args);
        startFragment(intent);
    }

    private void openShareNoteList(String noteBookId, String noteBookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookId);
        intent.putExtra("noteBookName", noteBookName);
        startActivity(intent);
    }

    /**
     * Opens where an item came from: a topic's board through GroupNavigator, skipped when its
     * bbsid is empty, or a note's shared notebook list.
     */
    private void openDynamicSource(DynamicDataInfo dynamicInfo) {
        int type = dynamicInfo.getType();
        if (type == 1) {
            String bbsid = dynamicInfo.getTopic().getBbsid();
            if (StringUtils.isEmpty(bbsid))
                return;
            GroupNavigator.openTopicList(getActivity(), bbsid, null, dynamicInfo.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            openShareNoteList(note.getNotebookCid(), note.getNotebookName());
        }
    }

    /**
     * add true opens the friend screen to follow the creator, add false to stop following. The
     * puid comes from the topic or note creator, and nothing happens if it is blank.
     */
    public void openValidateFriend(DynamicDataInfo dynamicInfo, boolean add) {
        if (dynamicInfo == null) {
            return;
        }
        int type = dynamicInfo.getType();
        String puid = "";
        if (type == 1) {
            Topic4Newest topic = dynamicInfo.getTopic();
            if (topic == null) {
                return;
            }
            // Topic creator ids are numbers and are turned into text here; a note's creator id is
            // already text.
            puid = "" + topic.getCreaterId();
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            if (note == null) {
                return;
            }
            puid = note.getCreaterId();
        }

        // Also covers items of neither type, whose puid stays empty.
        if (StringUtils.isBlank(puid)) {
            return;
        }

        //跳转到加好友界面
        ValidateFriendActivity.start(activity, REQUEST_VALIDATE_FRIEND, puid, add);
    }


    /**
     * Asks before deleting: topics go to deleteTopic, which waits for the server, and notes to
     * deleteNote, which removes locally and syncs. Items of any other type get no dialog.
     */
    private void confirmDelete(DynamicDataInfo dynamicInfo) {
        int type = dynamicInfo.getType();
        if (type == 1) {
            ConfirmDialog cd = new ConfirmDialog(activity);
            cd.setMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopic(dynamicInfo);
                        }
                    })
                    .show();
        } else if (type == 2) {
            ConfirmDialog cd = new ConfirmDialog(activity);
            cd.setMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote(dynamicInfo);
                        }
                    })
                    .show();
        }
    }

    /**
     * Deletes a topic on the server for the current account; DeleteTopicLoaderCallback removes the
     * row only when the result reports success. Exceptions while building the request are printed
     * and not rethrown.
     */
    private void deleteTopic(DynamicDataInfo dynamicInfo) {
        try {
            loaderManager.destroyLoader(LOADER_ID_DELETE_TOPIC);
            loadingView.setVisibility(View.VISIBLE);

            AccountManager accManager = AccountManager.getInstance();
            Account account = accManager.getCurrentAccount();

            Topic4Newest topic = dynamicInfo.getTopic();
            // The circle id, board id, uuid and topic id together identify the topic; the numeric
            // ids are turned into text.
            String url = ApiUrls.deleteBbsTopic(
                    account.getUid()
                    , "" + topic.getCircleId()
                    , topic.getBbsid()
                    , topic.getUuid()
                    , "" + topic.getId()
            );

            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID_DELETE_TOPIC, args, new DeleteTopicLoaderCallback(dynamicInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the note from local storage and queues a commit with NoteSyncManager, then drops the
     * row at once; no server result is awaited here before the row disappears.
     */
    private void deleteNote(DynamicDataInfo dynamicInfo) {
        noteManager.removeNote(dynamicInfo.getNote());
        NoteSyncManager.getInstance(activity).commit("type_commit_note", dynamicInfo.getNote().getCid());
        //remove list
        dynamicList.remove(dynamicInfo);
        //refresh list
        footerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens an item's latest reply: for a topic, TopicBodyActivity with from 3 and the reply id;
     * for a note, ShowNoteActivity with the reply id. Null items, items without a last reply and
     * other types do nothing.
     */
    public void openReply(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) {
            return;
        }
        int type = dynamicInfo.getType();
        if (type == 1) {
            Topic4Newest dynamicTopic = dynamicInfo.getTopic();
            // Checked before the TopicArgsBean is saved, so nothing is stored in TopicManager when
            // there is no reply to open.
            if (dynamicTopic.getLastReply() == null) {
                return;
            }

            Group group = new Group();
            group.setId("" + dynamicTopic.getCircleId());
            group.setName(dynamicTopic.getCircleName());
            TopicArgsBean topicArgsBean = new TopicArgsBean(group, dynamicTopic, 3);
            if (dynamicInfo.getIsRecom() == 1) {
                topicArgsBean.setExtraFrom(CommonCodes.CODE_22);
            } else {
                topicArgsBean.setExtraFrom(CommonCodes.CODE_23);
            }
            TopicManager.getInstance().saveTopicArgs(getActivity(), topicArgsBean);
            Topic4Newest topic = dynamicInfo.getTopic();
            LastReply dynamicReply = topic.getLastReply();
            if (dynamicReply == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", topic);
            bundle.putLong("topicId", topic.getId());
            bundle.putString("groupId", "" + topic.getCircleId());
            bundle.putString("groupName", topic.getCircleName());
            bundle.putInt("from", 3);
            bundle.putInt("replyId", dynamicReply.getReplyId());
            if (dynamicInfo.getIsRecom() == 1) {
                bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
            } else {
                bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            }
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            LastReply reply = note.getLastReply();
            if (reply == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            intent.putExtra("replyId", reply.getReplyId());
            intent.putExtra("from", CommonCodes.CODE_29);
            if (dynamicInfo.getIsRecom() == 1) {
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
            } else {
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            }
            intent.putExtra("notebookCid", note.getNotebookCid());
            intent.putExtra("notebookName", note.getNotebookName());
            activity.startActivity(intent);
        }
    }

    /**
     * Opens an item for editing: topics in TopicBodyActivity with from 2 and reply mode set both
     * in the saved TopicArgsBean and in the bundle, notes in ShowNoteActivity with "edit" true.
     */
    private void openEdit(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) {
            return;
        }
        int type = dynamicInfo.getType();
        if (type == 1) {
            Topic4Newest topic = dynamicInfo.getTopic();

            Group group = new Group();
            group.setId("" + topic.getCircleId());
            group.setName(topic.getCircleName());
            TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
            topicArgsBean.setReplyMode(true);
            if (dynamicInfo.getIsRecom() == 1) {
                topicArgsBean.setExtraFrom(CommonCodes.CODE_22);
            } else {
                topicArgsBean.setExtraFrom(CommonCodes.CODE_23);
            }
            TopicManager.getInstance().saveTopicArgs(getActivity(), topicArgsBean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", dynamicInfo.getTopic());
            bundle.putLong("topicId", dynamicInfo.getTopic().getId());
            bundle.putString("groupId", "" + dynamicInfo.getTopic().getCircleId());
            bundle.putString("groupName", dynamicInfo.getTopic().getCircleName());
            bundle.putInt("from", 2);
            bundle.putBoolean("replyMode", true);
            if (dynamicInfo.getIsRecom() == 1) {
                bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
            } else {
                bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            }
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            if (dynamicInfo.getIsRecom() == 1) {
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
            } else {
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            }
            intent.putExtra("notebookCid", note.getNotebookCid());
            intent.putExtra("notebookName", note.getNotebookName());
            intent.putExtra("edit", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Only ever turns focus on: a topic follows its circle, a note marks its creator as a top
     * contact. Turning focus off goes through confirmUnfocus or showHideDialog.
     */
    public void toggleFocus(DynamicDataInfo dynamicInfo) {
        int type = dynamicInfo.getType();
        if (type == 1) {
            setCircleAttention(dynamicInfo, true);
        } else if (type == 2) {
            setContactTopSign(dynamicInfo.getCreateId(), true);
        }
    }

    /**
     * Follows or unfollows the item's circle for the current account, which needs getCircle() to
     * be non-null; on success the callback updates every loaded topic of that circle.
     */
    private void setCircleAttention(DynamicDataInfo dynamicInfo, boolean isAttention) {
        loaderManager.destroyLoader(LOADER_ID_CIRCLE_ATTENTION);
        String url = ApiUrls.attentionCircle(
                dynamicInfo.getCircle().getId()
                , AccountManager.getInstance().getCurrentAccount().getUid()
                , isAttention ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        // The shared action spinner is shown before the loader starts; the callback hides it
        // whatever the outcome.
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ID_CIRCLE_ATTENTION, args,
                new CircleAttentionLoaderCallback(dynamicInfo, isAttention));
    }

    /**
     * Sets or clears the top-contact mark on a creator uid for the current account; special true
     * sends 1, false sends 0.
     */
    protected void setContactTopSign(String uid, boolean special) {
        loaderManager.destroyLoader(LOADER_ID_CONTACT_TOP);
        String url = ApiUrls.updateFollowTopsign(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(),
                "",
                uid,
                special ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);


        loadingView.setVisibility(View.VISIBLE);
        // Carries the uid and the requested mark so the callback can update ContactManager without
        // reading the row again.
        ContactPersonInfo contact = new ContactPersonInfo();
        contact.setUid(uid);
        contact.setTopsign(special ? 1 : 0);
        loaderManager.initLoader(LOADER_ID_CONTACT_TOP, args, new ContactTopLoaderCallback(contact));
    }

    /**
     * Routes a praise tap by item type; other types are ignored.
     */
    private void praiseDynamic(DynamicDataInfo dynamicInfo) {
        int type = dynamicInfo.getType();
        if (type == 1) {
            praiseTopic(dynamicInfo.getTopic());
        } else if (type == 2) {
            praiseNote(dynamicInfo.getNote());
        }
    }

    /**
     * Chooses the add or cancel URL from the topic's current praise flag; the flag itself changes
     * only after the server succeeds, in TopicPraiseTask.
     */
    private void praiseTopic(Topic4Newest topic) {
        if (isPraising)
            return;
        String url;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.addPraiseUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            url = ApiUrls.cancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        RequestTask task = new RequestTask(activity);
        task.setTaskCallback(new TopicPraiseTask(topic));
        task.startRequest(new String[]{url});
    }

    /**
     * Callback for one topic praise request; it sets isPraising around the request and broadcasts
     * the praising state through TopicPraiseManager at start and end.
     */
    private class TopicPraiseTask implements TaskCallback {
        private Topic4Newest topic;

        public TopicPraiseTask(Topic4Newest topic) {
            this.topic = topic;
        }

        @Override
        public void onPreExecute() {
            isPraising = true;
            TopicPraiseManager.getInstance().notifyPraiseState(isPraising, NotifyFrom.TOPICBODY, topic);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

        /**
         * On success flips the praise flag and moves the count by one, e.g. flag 0 and count 4
         * become flag 1 and count 5, and flag 1 and count 5 become 0 and 4; it also clears
         * GroupCacheManager and notifies listeners. isPraising is cleared on both outcomes.
         */
        @Override
        public void onPostExecute(Object result) {
            TData data = (TData) result;
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                if (topic.getIsPraise() == 0) {
                    topic.setIsPraise(1);
                    topic.setPraise_count(topic.getPraise_count() + 1);
                } else {
                    topic.setIsPraise(0);
                    topic.setPraise_count(topic.getPraise_count() - 1);
                }
                TopicPraiseManager.getInstance().notifyPraiseChanged(topic, NotifyFrom.TOPICBODY);
                footerAdapter.notifyDataSetChanged();
            } else {
                // The fallback text depends on the flag, which is still unchanged after a failure,
                // so it names the action that was tried.
                String msg = data.getErrorMsg();
                if (StringUtils.isEmpty(msg)) {
                    if (topic.getIsPraise() == 0) {
                        msg = "点赞失败了";
                    } else {
                        msg = "取消点赞失败了";
                    }
                }
                ToastUtils2.showToast(activity, msg);
            }
            isPraising = false;
            TopicPraiseManager.getInstance().notifyPraiseState(isPraising, NotifyFrom.TOPICBODY, topic);
        }

    }

    /**
     * Same flow as praiseTopic, but the in-progress guard is the note's own praising flag, so
     * different notes can be praised at the same time.
     */
    private void praiseNote(NoteInfo note) {
        if (note.isPraiseing())
            return;
        String url;
        if (note.getIsPraise() == 0) {
            url = ApiUrls.addNotePraise(activity, note.getCid());
        } else {
            url = ApiUrls.cancelNotePraise(activity, note.getCid());
        }
        RequestTask task = new RequestTask(activity);
        task.setTaskCallback(new NotePraiseTask(note));
        task.startRequest(new String[]{url});
    }

    private class NotePraiseTask implements TaskCallback {

        private NoteInfo note;

        public NotePraiseTask(NoteInfo note) {
            this.note = note;
        }

        @Override
        public void onPreExecute() {
            note.setPraiseing(true);
            NotePraiseStateNotifier.getInstance().notifyPraiseState(
                    note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

        /**
         * Mirrors the topic task: the note's flag and count flip only on success, and its praising
         * flag is cleared afterwards either way.
         */
        @Override
        public void onPostExecute(Object result) {
            TData data = (TData) result;
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                if (note.getIsPraise() == 0) {
                    note.setIsPraise(1);
                    note.setPraise_count(note.getPraise_count() + 1);
                } else {
                    note.setIsPraise(0);
                    note.setPraise_count(note.getPraise_count() - 1);
                }
                NotePraiseStateNotifier.getInstance().notifyPraiseChanged(note, NotifyFrom.TOPICBODY);
                footerAdapter.notifyDataSetChanged();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils.isEmpty(msg)) {
                    if (note.getIsPraise() == 0) {
                        msg = "点赞失败了";
                    } else {
                        msg = "取消点赞失败了";
                    }
                }
                ToastUtils2.showToast(activity, msg);
            }
            note.setPraiseing(false);
            NotePraiseStateNotifier.getInstance().notifyPraiseState(
                    note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }

    }

    /**
     * Opens an item's circle or notebook view. A note starts ShareDynamicListFragment2 in
     * ContainerFragmentActivity with this fragment's argument bundle plus the notebook cid and
     * name; a topic opens its parent group's topic list and saves a record of its unread messages.
     */
    public void openCircle(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo.getType() == 2) {
            Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", ShareDynamicListFragment2.class.getName());
            Bundle args = getArguments();
            NoteInfo note = dynamicInfo.getNote();
            if (note != null) {
                args.putString("noteBookCid", note.getNotebookCid());
                args.putString("noteBookName", note.getNotebookName());
            }
            intent.putExtra("data", args);
            activity.startActivity(intent);
        } else if (dynamicInfo.getType() == 1) {
            dynamicInfo.getTopic();
            Group4Newest circle = dynamicInfo.getCircle();
            if (circle != null) {
                Group group = circle.getParent();
                if (group != null) {
                    try {
                        //无父级圈子id
                        if (StringUtils.isEmpty(group.getId()))
                            return;
                        // The parent id must parse to a positive integer: "42" opens the list, "0"
                        // returns, and "x" throws, is printed and returns.
                        if (Integer.parseInt(group.getId()) <= 0)
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    GroupNavigator.openTopicListFromGroup(getActivity(), group);
                    // A record is saved only when the group has unread messages, built from its
                    // bbsid, name and last update time.
                    if (group.getGroupUnReadMsgCount() > 0) {
                        getUnreadDao().saveMessage(buildUnreadMessage(group));
                    }
                }
            }
        }

    }

    /**
     * Redraws all rows, footer included, from the data already held; nothing is reloaded.
     */
    public void refresh(){
        footerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the unread record saved by openCircle from the group's bbsid, name and last update
     * time.
     */
    private GroupUnreadMessage buildUnreadMessage(Group group) {
        GroupUnreadMessage message = new GroupUnreadMessage();
        message.setGroupId(group.getBbsid());
        message.setGroupName(group.getName());
        message.setLastUpdateTime(group.getLastUpdateTime());
        return message;
    }


    /**
     * Fetched for the current account's uid on each call.
     */
    private UnreadMessageDao getUnreadDao() {
        return UnreadMessageDao.getInstance(getActivity(),
                AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * Row callbacks from the adapter; most forward straight to the matching method here, while
     * onOpenNotebook picks between two targets.
     */
    private ContentItemListener dynamicListener = new ContentItemListener() {

        @Override
        public void onPraiseNote(NoteInfo note) {
            praiseNote(note);
        }

        @Override
        public void onOpenShareNoteList(String noteBookId, String noteBookName) {
            openShareNoteList(noteBookId, noteBookName);
        }

        @Override
        public void onPraiseClick(DynamicDataInfo dynamicInfo) {
            praiseDynamic(dynamicInfo);
        }

        @Override
        public void onOpenDynamicSource(DynamicDataInfo dynamicInfo) {
            openDynamicSource(dynamicInfo);
        }

        @Override
        public void onAddFriendClick(DynamicDataInfo dynamicInfo) {
            openValidateFriend(dynamicInfo, true);
        }

        @Override
        public void onToggleFocus(DynamicDataInfo dynamicInfo) {
            toggleFocus(dynamicInfo);
        }

        @Override
        public void onDelete(DynamicDataInfo dynamicInfo) {
            confirmDelete(dynamicInfo);
        }

        @Override
        public void onReply(DynamicDataInfo dynamicInfo) {
            openReply(dynamicInfo);
        }

        @Override
        public void onEdit(DynamicDataInfo dynamicInfo) {
            openEdit(dynamicInfo);
        }

        @Override
        public void onShowHide(DynamicDataInfo dynamicInfo) {
            showHideDialog(dynamicInfo);
        }

        @Override
        public void onMoreClick(DynamicDataInfo dynamicDataInfo, View v) {
            showPopupMenu(dynamicDataInfo, v);
        }

        @Override
        public void onOpenCircle(DynamicDataInfo dynamicInfo) {
            openCircle(dynamicInfo);
        }

        // Notes without a notebook cid fall back to the generic notebook list; otherwise the
        // notebook is opened by its cid.
        @Override
        public void onOpenNotebook(DynamicDataInfo dynamicInfo) {
            String cid = dynamicInfo.getNote().getNotebookCid();
            if (StringUtils.isBlank(cid)) {
                openNotebook();
            } else {
                NoteListFragment.openNoteBookById(activity, cid);
            }
        }

    };

    /**
     * Confirms hiding an item. If the user already follows the topic's circle, or has the note's
     * creator as a top contact, confirming only removes that focus; otherwise it hides the
     * circle's topics or all of the creator's items. Any type other than 1 takes the creator
     * branch.
     */
    private void showHideDialog(DynamicDataInfo dynamicInfo) {
        final ConfirmDialog cd = new ConfirmDialog(activity);
        final int type = dynamicInfo.getType();
        if (type == 1) {
            Group4Newest circle = dynamicInfo.getCircle();
            boolean isAttention = (circle != null && circle.getAttention() == 1);
            if (isAttention) {
                cd.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                cd.setMessage(getString(R.string.Timeline_Donotshow));
            }
        } else {
            if (contactManager.isTopFriend(dynamicInfo.getCreateId())) {
                cd.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                cd.setMessage(getString(R.string.Timeline_Donotshow));
            }
        }

        cd.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        cd.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Focus state is read again when the user confirms, so a change made while the
                // dialog was open is taken into account.
                if (type == 1) {
                    Group4Newest circle = dynamicInfo.getCircle();
                    boolean isAttention = (circle != null && circle.getAttention() == 1);
                    if (isAttention) {
                        setCircleAttention(dynamicInfo, false);
                    } else {
                        blockTopic(dynamicInfo);
                    }
                } else {
                    if (contactManager.isTopFriend(dynamicInfo.getCreateId())) {
                        setContactTopSign(dynamicInfo.getCreateId(), false);
                    } else {
                        hideCreator(dynamicInfo);
                    }
                }
            }
        });
        cd.show();
    }

    /**
     * Hides the topic's circle from this feed for the current account; on success
     * CloseTopicLoaderCallback reloads the whole list rather than removing a single row.
     */
    private void blockTopic(DynamicDataInfo dynamicInfo) {
        try {
            loaderManager.destroyLoader(LOADER_ID_CLOSE_TOPIC);
            loadingView.setVisibility(View.VISIBLE);

            Topic4Newest topic = dynamicInfo.getTopic();
            String url = ApiUrls.hideCircleDynamic(
                    topic.getCircleId()
                    , AccountManager.getInstance().getCurrentAccount().getUid()
                    , 0
            );


            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID_CLOSE_TOPIC, args, new CloseTopicLoaderCallback(dynamicInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen menu anchored at the bottom with focus, hide and cancel entries; each of
     * those entries, and a tap on the root, dismisses the popup.
     */
    private void showPopupMenu(final DynamicDataInfo dynamicInfo, View v) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dynamic_popwindow_view, null);

        //width and height
        final PopupWindow popupWindow = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        TextView tvAddAttention =  (TextView) view.findViewById(R.id.tvAddAttention);
        TextView tvShield =  (TextView) view.findViewById(R.id.tvShield);
        TextView tvReport =  (TextView) view.findViewById(R.id.tvReport);
        TextView tvCancel =  (TextView) view.findViewById(R.id.tvCancel);
        view.findViewById(R.id.llReport);

        View rlPop = view.findViewById(R.id.rlpop);
        View llShield = view.findViewById(R.id.llShield);



        if (dynamicInfo.getType() == 1) {
            tvShield.setText(R.string.Timeline_notFocus);
            dynamicInfo.getTopic();
            Group4Newest circle = dynamicInfo.getCircle();
            if (circle != null) {
                if (circle.getAttention() == 0) {
                    tvAddAttention.setText(getString(R.string.Timeline_group_Focus));
                    tvAddAttention.setOnClickListener(null);
                    tvAddAttention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            toggleFocus(dynamicInfo);
                            popupWindow.dismiss();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else if (circle.getAttention() == 1) {
                    tvAddAttention.setText(getString(R.string.Timeline_group_notFocus));
                    tvAddAttention.setOnClickListener(null);
                    tvAddAttention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            confirmUnfocus(dynamicInfo);
                            popupWindow.dismiss();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    tvAddAttention.setVisibility(View.GONE);
                }
            }
            tvAddAttention.setVisibility(View.GONE);
        } else {
            // For notes the focus entry depends on whether the creator is already a top contact:
            // if so it asks to remove the mark through confirmUnfocus, otherwise toggleFocus sets
            // the mark at once.
            tvShield.setText(R.string.Timeline_notFocus);
            if (contactManager.isTopFriend(dynamicInfo.getCreateId())) {
                tvAddAttention.setText(getString(R.string.Timeline_not_special_Focus));
                tvAddAttention.setOnClickListener(null);
                tvAddAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        confirmUnfocus(dynamicInfo);
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                tvAddAttention.setText(getString(R.string.Timeline_special_Focus));
                tvAddAttention.setOnClickListener(null);
                tvAddAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        toggleFocus(dynamicInfo);
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        }

        // The hide entry goes through confirmHide, which hides outright without checking focus,
        // unlike showHideDialog.
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmHide(dynamicInfo);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The root fills the screen, so a tap anywhere outside the menu's own entries reaches this
        // view and closes the popup.
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //点击外部dismiss
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch and focus so outside taps and
        // the back key can dismiss the window; older platform releases need the background for
        // that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);


        //show location
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Confirms removing focus: topics unfollow their circle, every other type clears the creator's
     * top-contact mark.
     */
    private void confirmUnfocus(final DynamicDataInfo dynamicInfo) {
        final ConfirmDialog cd = new ConfirmDialog(activity);
        final int type = dynamicInfo.getType();
        cd.setMessage(getString(R.string.Timeline_Donotshowatta));
        cd.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        cd.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    setCircleAttention(dynamicInfo, false);

                } else {
                    setContactTopSign(dynamicInfo.getCreateId(), false);
                }
            }
        });
        cd.show();
    }

    /**
     * Confirms hiding without checking focus: topics hide their circle, every other type hides the
     * creator's items.
     */
    private void confirmHide(DynamicDataInfo dynamicInfo) {
        final ConfirmDialog cd = new ConfirmDialog(activity);
        final int type = dynamicInfo.getType();
        cd.setMessage(getString(R.string.Timeline_Donotshow));
        cd.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        cd.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    blockTopic(dynamicInfo);
                } else {
                    hideCreator(dynamicInfo);
                }
            }
        });
        cd.show();
    }

    private void hideCreator(DynamicDataInfo dynamicInfo) {
        setUserHidden(dynamicInfo, dynamicInfo.getCreateId(), 1);
    }

    /**
     * Hides the given creator's items for the current account; hideCreator passes 1. The shared
     * loadingView gets its text replaced here, and nothing in this class sets it back.
     */
    private void setUserHidden(DynamicDataInfo dynamicInfo, String puid, int hidden) {
        loaderManager.destroyLoader(LOADER_ID_PRIVACY);
        loadingView.setVisibility(View.VISIBLE);
        ((TextView) loadingView.findViewById(R.id.tvLoading)).setText("正在设置，请稍候");

        String url = ApiUrls.setUserDynamicHidden(
                AccountManager.getInstance().getCurrentAccount().getUid()
                , puid
                , ""
                , hidden
        );

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_PRIVACY, args, new PrivacyLoaderCallback(dynamicInfo));
    }


    /**
     * Loader callbacks for one feed page, using a DynamicDataLoader built from the URL in the
     * args.
     */
    private final class DynamicListLoaderCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_DYNAMIC_LIST) {
                return new DynamicDataLoader(activity, args);
            }
            // Any other id gets no loader; this callback is only registered with the list id.
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onListResult(
                    (Loader<TDataDynamicList<DynamicDataInfo>>) loader,
                    (TDataDynamicList<DynamicDataInfo>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onListResult(Loader<TDataDynamicList<DynamicDataInfo>> loader, TDataDynamicList<DynamicDataInfo> result) {
            // Destroyed at once so the next loadNextPage starts a new loader with its own URL.
            loaderManager.destroyLoader(LOADER_ID_DYNAMIC_LIST);

            if (loadingView2.getVisibility() == View.VISIBLE) {//第一次加载
                loadingView2.setVisibility(View.GONE);
            }
            if (result.getResult() == 1) {
                // Cursors are taken from the page's index values, turned into text, and sent with
                // the next request.
                lastUpdateTime = "" + result.getData().getIndex_updateTime();
                lastIndexId = "" + result.getData().getIndex_Id();
                List<DynamicDataInfo> pageList = result.getData().getList();

                // Merged before the empty check below so that check sees the combined list, not
                // only this page.
                mergeDynamicList(pageList);//去重
                footerAdapter.notifyDataSetChanged();


                // Flowers are requested for each non-empty page, keyed only on the page's first
                // creator.
                if (pageList != null && !pageList.isEmpty()) {
                    loadFlowers(pageList);
                }

                // Empty only when no page so far had items; the server's message is shown if
                // present, and the footer is hidden.
                if (dynamicList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (StringUtils.isBlank(result.getMsg())) {
                        emptyView.setText(R.string.has_no_data);
                    } else {
                        emptyView.setText(result.getMsg());
                    }
                    listFooter.setVisibility(View.GONE);
                }

                // Paging stops when the returned update time, as text, equals "-1"; otherwise a
                // later scroll can load again.
                if (lastUpdateTime.equals("-1")) {//已到底部
                    listFooter.setNoMore();
                } else {
                    listFooter.setHasMore();//还有更多数据 因为 listFooter.loadMore()会改变状态为loading。
                }
                // Counted per successful page only; a failed page leaves it unchanged.
                pageIndex++;
            } else {
                // 加载失败
                if (dynamicList.isEmpty()) {
                    // With nothing shown yet, a failure offers the reload view, which retries with
                    // the same cursors; with rows already shown, the footer is reset instead so
                    // scrolling can retry.
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            loadNextPage();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    listFooter.setHasMore();
                }
                String msg = result.getErrorMsg();
                if (StringUtils.isEmpty(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showToast(activity, msg);
            }
        }
    }


    /**
     * Result of hiding a circle's topics from blockTopic.
     */
    class CloseTopicLoaderCallback implements LoaderManager.LoaderCallbacks {
        DynamicDataInfo dataInfo;

        CloseTopicLoaderCallback(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_CLOSE_TOPIC) {
                // Close and delete results come back as TData from DepDataLoader, while privacy,
                // top-mark and attention results use MsgLoader and TMsg; the cast in
                // onLoadFinished must match the loader made here.
                return new DepDataLoader(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCloseResult((Loader<TData<String>>) loader, (TData<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onCloseResult(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_ID_CLOSE_TOPIC);
            // Each action loader callback hides the shared spinner before reading the result, so
            // it clears on success and failure alike.
            loadingView.setVisibility(View.GONE);
            // On success the whole feed is dropped, pageIndex and both cursors go back to their
            // start values, and loadNextPage requests the first page again.
            if (result.getResult() == 1) {
                ToastUtils2.showToast(activity, result.getMsg());
                dynamicList.clear();
                footerAdapter.notifyDataSetChanged();

                pageIndex = 1;
                lastIndexId = "";
                lastUpdateTime = "";

                loadNextPage();
            } else {
                String errorMsg = result.getErrorMsg();
                // The server's error text is preferred; the fixed text is only a fallback.
                String msg = StringUtils.isEmpty(errorMsg) ?
                        "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试" : errorMsg;
                ToastUtils2.showToast(activity, msg);
            }
        }
    }

    /**
     * Result of hiding a creator's items from setUserHidden; success reloads the feed from the
     * first page just as CloseTopicLoaderCallback does.
     */
    private class PrivacyLoaderCallback implements LoaderManager.LoaderCallbacks {
        private DynamicDataInfo dataInfo;

        public PrivacyLoaderCallback(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID_PRIVACY:
                    return new MsgLoader(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onPrivacyResult((Loader<TMsg<String>>) loader, (TMsg<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onPrivacyResult(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_ID_PRIVACY);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                ToastUtils2.showToast(activity, result.getMsg());
                dynamicList.clear();
                footerAdapter.notifyDataSetChanged();
                pageIndex = 1;
                lastIndexId = "";
                lastUpdateTime = "";
                loadNextPage();

            } else {
                String errorMsg = result.getErrorMsg();
                String msg = StringUtils.isEmpty(errorMsg) ?
                        "关闭失败了,请重试" : errorMsg;
                ToastUtils2.showToast(activity, msg);
            }
        }

    }



//  删除讨论起
    private class DeleteTopicLoaderCallback implements LoaderManager.LoaderCallbacks {
        /**
         * The row to remove once the server confirms the deletion.
         */
        DynamicDataInfo dataInfo;

        DeleteTopicLoaderCallback(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_DELETE_TOPIC) {
                return new DepDataLoader(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onDeleteResult((Loader<TData<String>>) loader, (TData<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onDeleteResult(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_ID_DELETE_TOPIC);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                // Group caches are cleared before the row is removed, as after a successful
                // praise.
                GroupCacheManager.getInstance().clear();
                ToastUtils2.showToast(activity, result.getMsg());
                // Removes the row captured when the deletion was requested.
                dynamicList.remove(dataInfo);
                //refresh list
                footerAdapter.notifyDataSetChanged();

            } else {
                String errorMsg = result.getErrorMsg();
                String msg = StringUtils.isEmpty(errorMsg) ?
                        "抱歉，话题删除失败~~(>_<)~~，请稍后再试" : errorMsg;
                ToastUtils2.showToast(activity, msg);
            }
        }

    }
//  删除讨论终

    private class ContactTopLoaderCallback implements LoaderManager.LoaderCallbacks {

        /**
         * Carries the uid and the requested top mark; read when the result arrives.
         */
        private ContactPersonInfo contactInfo;

        public ContactTopLoaderCallback(ContactPersonInfo contactInfo) {
            this.contactInfo = contactInfo;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID_CONTACT_TOP:
                    return new MsgLoader(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onContactTopResult((Loader<TMsg<String>>) loader, (TMsg<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onContactTopResult(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_ID_CONTACT_TOP);
            loadingView.setVisibility(View.GONE);

            // On success ContactManager is updated to match, which is what showHideDialog and the
            // popup menu read through isTopFriend.
            if (result.getResult() == 1) {
                if (contactInfo.getTopsign() == 1) {
                    contactManager.addTopFriend(contactInfo.getUid());
                } else {
                    contactManager.removeTopFriend(contactInfo.getUid());
                }
                footerAdapter.notifyDataSetChanged();
            } else {
                String errorMsg = result.getErrorMsg();
                String msg = StringUtils.isEmpty(errorMsg) ?
                        "加载失败了，稍候再试吧" : errorMsg;
                ToastUtils2.showToast(activity, msg);
            }
        }

    }

    /**
     * Holds the tapped item and the requested attention, applied to the loaded rows on success.
     */
    private class CircleAttentionLoaderCallback implements LoaderManager.LoaderCallbacks {
        DynamicDataInfo dataInfo;
        Boolean isAttention;

        public CircleAttentionLoaderCallback(DynamicDataInfo dataInfo, Boolean isAttention) {
            this.dataInfo = dataInfo;
            this.isAttention = isAttention;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID_CIRCLE_ATTENTION:
                    return new MsgLoader(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onAttentionResult((Loader<TMsg<String>>) loader, (TMsg<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onAttentionResult(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_ID_CIRCLE_ATTENTION);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                int att = isAttention ? 1 : 0;
                // Every loaded topic row of the same circle gets the new attention value, not only
                // the tapped one; circle ids are compared with equals.
                for (DynamicDataInfo dynamicInfo : dynamicList) {
                    if (dynamicInfo.getType() == 1) {
                        if (dynamicInfo.getCircle() != null
                                && dynamicInfo.getCircle().getId().equals(dataInfo.getCircle().getId())) {
                            dynamicInfo.getCircle().setAttention(att);
                        }
                    }
                }
                footerAdapter.notifyDataSetChanged();
            } else {
                String errorMsg = result.getErrorMsg();
                String msg = StringUtils.isEmpty(errorMsg) ?
                        "加载失败了，稍候再试吧" : errorMsg;
                ToastUtils2.showToast(activity, msg);
            }
        }

    }

    /**
     * Resets pageIndex and both cursors when the view goes away, so a recreated view loads from
     * the first page with the first-load spinner.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageIndex = 1;
        lastIndexId="";
        lastUpdateTime="";
    }



    /**
     * Loads flower data for a page, appends it to flowerList and refreshes the rows; skipped when
     * the account is incomplete or the first item has no creator id.
     */
    private void loadFlowers(List<DynamicDataInfo> list) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        // Only the first item's creator is requested: for a page whose first item was created by
        // "123", the request names "123" with an empty id list.
        String puid = firstCreaterId(list);
        if (StringUtils.isEmpty(puid)) {
            return;
        }
        String fids = "";
        flowerLoader.loadUserFlowers(
                activity,
                loaderManager,
                AccountManager.getInstance().getCurrentAccount().getUid(),
                puid,
                fids,
                new FlowerRepository.UserFlowerCallback() {
                    @Override
                    public void onLoaded(List<UserFlower> flowers) {
                        if (flowers != null && !flowers.isEmpty()) {
                            flowerList.addAll(flowers);
                            footerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Failures only show a toast; flowerList and the rows stay as they were.
                        String error = StringUtils.isEmpty(message) ? "加载失败" : message;
                        ToastUtils2.showToast(activity, error);
                    }
                }
        );
    }

    /**
     * Returns the first item's creator id, or an empty string for a null or empty list.
     */
    private String firstCreaterId(List<DynamicDataInfo> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return list.get(0).getCreateId();
    }




}
