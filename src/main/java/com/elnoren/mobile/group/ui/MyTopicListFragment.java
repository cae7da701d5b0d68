/*
 * Shows a paged list of one account's topics, either embedded without a title bar (from ==
 * DEFAULT_FROM, also used for search results) or as a full page with a search header and, for the
 * account owner, a reply-count header. Loading runs through the support LoaderManager: loadTopics
 * requests the next page based on topics.size(), and TopicListLoaderCallback appends topics not
 * yet held and updates the footer, whose load-more listener calls loadTopics again. A praise tap
 * updates the topic at once and starts one loader per request, and the change is reversed on
 * failure. Results from the topic detail screen remove deleted topics or refresh counts. The
 * changed and deleted topics are collected for callers through getRepliedTopics and
 * getDeletedTopics.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ui.ReplyMeFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class MyTopicListFragment extends BaseFragment2{
    /**
     * Value of the "from" argument that hides the title bar, skips the search and reply headers
     * and sends searchContent with the list request; it is also passed on to the topic detail
     * screen.
     */
    public static final int DEFAULT_FROM = 1;
    private static final int REQUEST_TOPIC_DETAIL=0xff01; //话题详情
    private static final int REQUEST_LOGIN=0xff02; //用户信息
    private static final int REQUEST_SEARCH_TOPIC=0xff03; //搜索
    //加载器 id
    private static final int LOADER_TOPIC_LIST = 1;
    private static final int LOADER_PRAISE = 2;
    /**
     * Praise loaders use ids above this value (4, 5, ...), which is why PraiseLoaderCallback
     * accepts any id greater than LOADER_USER_PROFILE.
     */
    private static final int LOADER_USER_PROFILE = 3;
    /**
     * Page size of every list request; the next page number is derived from topics.size() divided
     * by it.
     */
    private static final int PAGE_SIZE = 20;

    private Activity activity4;
    private LoaderManager loaderManager;
    private ListView topicListView;
    private ConversationAdapter topicAdapter;
    private List<Topic> topics = new ArrayList<>();
    private int from;
    private String searchContent;
    /**
     * Width in pixels of one of three side-by-side cells, computed in onAttach and sent with every
     * list request.
     */
    private int itemWidth;
    private String title;
    private Account userAccount;
    private Account curUser;
    /**
     * Total reported by the server on the last successful page; compared with topics.size() to
     * decide whether more pages exist, and decremented when the detail screen reports a deletion.
     */
    private int totalCount;
    /**
     * Set when the views are built and cleared at the end of the first showPersonalTopicTip call,
     * so the hidden-topic tip is considered once per view creation.
     */
    private boolean needShowTip;
    private ViewMyTopicListFooter footer;
    private Button leftButton;
    private TextView titleText;
    private View loadingView, reloadView, searchBar, answerMeView;
    private TextView noDataTip,personalTopicText,replyNumText;
    private RelativeLayout personalTopicLayout;
    private Handler handler;
    private ArrayList<Topic> repliedTopics = new ArrayList<>();//有更新的话题
    private ArrayList<Topic> deletedTopics = new ArrayList<>();//删除的话题
    /**
     * Topics with a praise request in flight; a second tap on a topic with the same id is ignored
     * until its callback removes it.
     */
    private List<Topic> praisingTopics = new ArrayList<>();
    /**
     * Incremented for each praise request to give it a distinct loader id; it is never reset.
     */
    private int praiseLoaderCount;
    private int loadCount;
    /**
     * The arguments are read in onAttach: from, searchContent, userInfo (the account whose topics
     * are shown) and title.
     */
    public static MyTopicListFragment newInstance(Bundle bundle) {
        MyTopicListFragment fragment = new MyTopicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity4 = activity;
        loaderManager = getLoaderManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
            searchContent = bundle.getString("searchContent");
            userAccount = (Account) bundle.getParcelable("userInfo");
            title = bundle.getString("title");
        }
        // curUser is read from the fragment arguments only when the host activity's intent carries
        // an args bundle; showPersonalTopicTip reads that same intent bundle and compares curUser
        // with userAccount.
        if (activity4.getIntent().getBundleExtra("args") != null) {
            curUser = (Account) bundle.getParcelable("curUser");
        }
        // Without a userInfo argument the list shows the signed-in account's own topics.
        if (userAccount == null) {
            userAccount = AccountManager.getInstance().getCurrentAccount();
        }
        if (StringUtils.isEmpty(title)) {
            title = "我的话题";
        }
        // Example: if dp2px gives 108 px for 36 dp on a 1080 px wide screen, itemWidth = (1080 -
        // 108) / 3 = 324.
        itemWidth = (DensityUtils.getScreenWidth(activity4) - DensityUtils.dp2px(activity4, 36.0F)) / 3;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is created, so initViews and the first load do not run.
        if(container==null){
            return null;
        }
        View rootView=inflater.inflate(R.layout.fragment_my_topic_list,container,false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        //默认显示无权限话题的提示
        needShowTip = true;
        // True when the viewed account is the signed-in one; it decides whether the reply-me
        // header is added, whether the reply count is loaded and which empty-list text is used.
        boolean aowner = AccountManager.getInstance().getCurrentAccount().getUid().equals(userAccount.getUid());
        personalTopicLayout = (RelativeLayout) rootView.findViewById(R.id.rlPersonnalTopic);
        personalTopicText = (TextView) rootView.findViewById(R.id.tvPersonnalTopic);
        topicListView = (ListView) rootView.findViewById(R.id.lvTopic);
        // from等于1时隐藏标题View
        if (from == DEFAULT_FROM) {
            rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        } else {
            // Header views are added before setAdapter, so positions 0 to getHeaderViewsCount() -
            // 1 are headers, which the item click handler skips.
            searchBar = LayoutInflater.from(activity4).inflate(R.layout.search_bar_normal,null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity4, MyTopicSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo",userAccount);
                    intent.putExtra("args",bundle);
                    // The search page gets the same account so it searches that account's topics;
                    // onActivityResult has no branch for REQUEST_SEARCH_TOPIC.
                    startActivityForResult(intent, REQUEST_SEARCH_TOPIC);
                }
            });
            topicListView.addHeaderView(searchBar);
            if (aowner) {
                answerMeView = LayoutInflater.from(activity4).inflate(R.layout.layout_mytopiclist_answerme, null);
                replyNumText = (TextView) answerMeView.findViewById(R.id.tv_replay_num);
                answerMeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens ReplyMeFragment inside ContainerFragmentActivity by passing the
                        // fragment's class name.
                        Intent intent = new Intent(activity4, ContainerFragmentActivity.class);
                        intent.putExtra("class",ReplyMeFragment.class.getName());
                        startActivity(intent);
                    }
                });
                topicListView.addHeaderView(answerMeView);
            }
            leftButton = (Button) rootView.findViewById(R.id.btnLeft);
            leftButton.setOnClickListener(new MyTopicListFragment.NavClickListener());
            titleText = (TextView) rootView.findViewById(R.id.tvTitle);
            titleText.setText(title);
        }
        //滚动加载
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last row (the footer) visible,
                // the footer idle and more pages left; the next page is then requested from the
                // footer's onLoadMore listener set up below.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == (view.getCount() - 1) &&
                        footer.getState() == ViewMyTopicListFooter.STATE_IDLE && footer.hasMore()) {
                    footer.showLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //打开话题详情
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the search or reply-me header rows are ignored; getItemAtPosition
                // already counts the headers, so the topic is looked up by list position directly.
                if (position < topicListView.getHeaderViewsCount()) {
                    return;
                }
                Topic topic = (Topic) parent.getItemAtPosition(position);
                // The topic's circle id and name are copied into a Group, both for TopicManager
                // and for the TopicBodyActivity bundle below.
                Group group = new Group();
                group.setId(topic.getCircle().getcId()+"");
                group.setName(topic.getCircle().getcName());
                TopicArgsBean topicBean=new TopicArgsBean(group,topic,1);
                TopicManager.getInstance().buildTopicIntent(getActivity(),topicBean);

                Topic t = (Topic) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", t);
                Group group1 = new Group();
                group1.setId(t.getCircle().getcId()+"");
                group1.setName(t.getCircle().getcName());
                bundle.putParcelable("groupInfo", group1);
                bundle.putInt("from", DEFAULT_FROM);
                Intent it = new Intent(activity4, TopicBodyActivity.class);
                it.putExtra("args", bundle);
                // REQUEST_TOPIC_DETAIL lets onActivityResult apply deletions and count changes
                // made in the detail screen.
                startActivityForResult(it, REQUEST_TOPIC_DETAIL);

            }
        });

        loadingView = rootView.findViewById(R.id.viewLoading);
        // Clicking the loading view retries the list load through NavClickListener.
        loadingView.setOnClickListener(new NavClickListener());
        reloadView =  rootView.findViewById(R.id.viewReload);
        noDataTip = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        noDataTip.setVisibility(View.GONE);
        // The footer is added as a list footer, so view.getCount() - 1 in the scroll check is its
        // position.
        footer = new ViewMyTopicListFooter(activity4);
        footer.setTopicListFooterListener(new ViewMyTopicListFooter.TopicListFooterListener() {
            @Override
            public void onLoadMore() {
                loadTopics();
            }
        });
        topicListView.addFooterView(footer);
        // The adapter shares the topics list, so every change to topics has to be followed by
        // notifyDataSetChanged.
        topicAdapter = new ConversationAdapter(activity4, topics);
        topicAdapter.setOnTopicActionListener(new ConversationAdapter.OnTopicActionListener() {
            @Override
            public void onPraiseClick(Topic topic) {
                togglePraise(topic);
            }

            @Override
            public void onEditClick(Topic topic) {
                openTopicEdit(topic);
            }

            @Override
            public void onAvatarClick(int uid) {
                openUserInfo(uid);
            }
        });
        topicListView.setAdapter(topicAdapter);
        // First page request; topics is empty here, so the loading view is shown and page 1 is
        // requested.
        loadTopics();
        // The reply count is fetched only for the owner's full page, because only then do
        // answerMeView and replyNumText exist.
        if (aowner) {
            if(from!=DEFAULT_FROM){
                loadReplyCount(); //获取回复我数量
            }
            noDataTip.setText("没有话题");
        } else {
            if(from == DEFAULT_FROM){
                noDataTip.setText("没有搜索到话题！");
            }else{
                noDataTip.setText("此人很懒，没有发过话题！");
            }
        }
    }


    private void loadReplyCount() {
        // Destroying the old loader first makes initLoader create a new one with these args
        // instead of reusing a finished loader under the same id.
        loaderManager.destroyLoader(LOADER_USER_PROFILE);
        // Nothing is requested when the account is incomplete, and replyNumText keeps its layout
        // text.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        // Both id parameters are the signed-in user's puid, so these are the current user's own
        // stats.
        String url = ApiUrls.getUserStatsUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),AccountManager.getInstance().getCurrentAccount().getPuid());
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_USER_PROFILE, args, new UserProfileLoaderCallback());
    }

    private void loadTopics() {
        // Destroyed first for the same reason as in loadReplyCount: initLoader would otherwise
        // reuse the previous loader and ignore the new url.
        loaderManager.destroyLoader(LOADER_TOPIC_LIST);
        // The full-screen loading view is shown only while nothing is listed; later pages show
        // progress in the footer.
        if (topics.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        // Example: with 40 topics held, page = 40 / 20 + 1 = 3; with 39 held after a deletion it
        // is 39 / 20 + 1 = 2 again, and the callback skips the topics already held.
        int page = topics.size() / PAGE_SIZE + 1;
        String url;
        // Four url variants: a request for the owner's own list leaves out the viewer's uid, while
        // a request for another user also sends the current uid; only the embedded mode sends the
        // normalized searchContent, and the full page sends an empty keyword.
        if (from == DEFAULT_FROM) {
            if (AccountManager.getInstance().getCurrentAccount().getUid().equals(userAccount.getUid())) {
                url = ApiUrls.getMyTopicListUrl(userAccount.getUid(), itemWidth, 0, page, PAGE_SIZE,
                        StringUtils.normalize(searchContent));
            } else {
                url = ApiUrls.getMyTopicListUrl(userAccount.getUid(), AccountManager.getInstance().getCurrentAccount().getUid(), itemWidth, 0, page, PAGE_SIZE,
                        StringUtils.normalize(searchContent));
            }
        } else {
            if (AccountManager.getInstance().getCurrentAccount().getUid().equals(userAccount.getUid())) {
                url = ApiUrls.getMyTopicListUrl(userAccount.getUid(), itemWidth, 0, page, PAGE_SIZE, "");
            } else {
                url = ApiUrls.getMyTopicListUrl(userAccount.getUid(), AccountManager.getInstance().getCurrentAccount().getUid(), itemWidth, 0, page, PAGE_SIZE, "");
            }
        }

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_LIST, args, new MyTopicListFragment.TopicListLoaderCallback());
    }



    /**
     * 显示无权限看到的话题数量提示
     */
    public void showPersonalTopicTip() {
        // Called after every list load, successful or not, but acts at most once, because
        // needShowTip is cleared at the end whether or not the tip was shown.
        if(needShowTip){
            // topicAllCount comes from the host intent's args bundle; its difference from the
            // server's visible totalCount is the number of topics the viewer cannot see.
            int allCount = activity4.getIntent().getBundleExtra("args").getInt("topicAllCount");
            // Example: topicAllCount 12 and totalCount 9 give 3 hidden topics; a difference of 0
            // or less shows nothing.
            if(allCount>0 && allCount - totalCount > 0){
                // The tip appears only when the viewer is someone other than the viewed account.
                if (!curUser.getUid().equals(userAccount.getUid())) {
                    personalTopicLayout.setVisibility(View.VISIBLE);
                    String redSpanStr = "其中有" + (allCount - totalCount) + "个话题您无权限看到哦";

                    // For 3 hidden topics the span runs from index 3 to 4, covering one digit; for
                    // 12 it runs from 3 to 5.
                    SpannableString redSpannableStr = new SpannableString(redSpanStr);
                    // Red span starts after the three-character prefix and covers exactly the
                    // digits of the hidden-topic count.
                    redSpannableStr.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + String.valueOf(allCount - totalCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // append adds to whatever text the layout already holds rather than replacing
                    // it.
                    personalTopicText.append(redSpannableStr);
                    // The tip hides itself after 5000 ms through the handler created in onAttach.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personalTopicLayout.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            }
        }
        needShowTip = false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the topic detail screen are handled; they carry an args bundle with
        // the updated topic and an isDeleted flag.
        if (requestCode == REQUEST_TOPIC_DETAIL) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    Topic topic = bundle.getParcelable("topic");
                    boolean isDeleted = bundle.getBoolean("isDeleted");
                    if (topic != null) {
                        // A deleted topic is recorded for getDeletedTopics, removed by id with
                        // totalCount reduced, and the method returns; if it was the last topic,
                        // the footer is reset and the no-data text is shown.
                        if (isDeleted) {
                            deletedTopics.add(topic);
                            for (int i = 0; i < topics.size(); i++) {
                                if (topics.get(i).getId() == topic.getId()) {
                                    totalCount--;
                                    topics.remove(i);
                                    topicAdapter.notifyDataSetChanged();
                                    if(topics.size() == 0){
                                        footer.updateFooter(false,false);
                                        noDataTip.setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached for a topic that was not deleted, or for a deleted one not found
                        // in the list: the held topic with the same id takes the returned reply
                        // count and praise state.
                        boolean changed = false;
                        for (Topic this_topic : topics) {
                            if (this_topic.getId() == topic.getId()) {
                                if (this_topic.getReply_count() != topic.getReply_count()) {
                                    changed = true;
                                }
                                if (this_topic.getPraise_count() != topic.getPraise_count()) {
                                    changed = true;
                                }
                                if (this_topic.getIsPraise() != topic.getIsPraise()) {
                                    changed = true;
                                }
                                this_topic.setReply_count(topic.getReply_count());
                                // The held praise count is adjusted by one from its own value
                                // rather than copied, and it never drops below 0; for example,
                                // held unpraised with 5 and returned praised gives 6.
                                if (this_topic.getIsPraise() == 0 && topic.getIsPraise() == 1) {
                                    this_topic.setPraise_count(this_topic.getPraise_count() + 1);
                                } else if (this_topic.getIsPraise() == 1 && topic.getIsPraise() == 0) {
                                    this_topic.setPraise_count(this_topic.getPraise_count() - 1 >= 0 ? this_topic.getPraise_count() - 1 : 0);
                                }
                                this_topic.setIsPraise(topic.getIsPraise());
                                break;
                            }
                        }
                        // Only a change in reply count, praise count or praise state refreshes the
                        // list and records the topic as updated.
                        if (changed) {
                            topicAdapter.notifyDataSetChanged();
                            updateRepliedTopic(topic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps at most one entry per topic id in repliedTopics, replacing an older entry with the
     * newer object so callers see the latest state.
     */
    private void updateRepliedTopic(Topic topic) {
        boolean hasContained = false;
        for (int k = 0; k < repliedTopics.size(); k++) {
            if (repliedTopics.get(k).getId() == topic.getId()) {
                repliedTopics.set(k, topic);
                hasContained = true;
                break;
            }
        }
        if (!hasContained) {
            repliedTopics.add(topic);
        }
    }

    /**
     * Shared click handler for the back button and the loading view; other view ids do nothing.
     */
    @NBSInstrumented
    private final class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.btnLeft) {
                activity4.onBackPressed();
            } else if (vid == R.id.viewLoading) {
                reloadView.setVisibility(View.GONE);
                loadTopics();

            }
        }
    }
    private void togglePraise(Topic topic) {
        // The check and the add on praisingTopics happen under one lock before the request starts.
        synchronized (this) {
            boolean isPraising = false;
            for (Topic topic0 : praisingTopics) {
                if (topic.getId() == topic0.getId()) {
                    isPraising = true;
                    break;
                }
            }
            if (isPraising) {
                return;
            }
            praisingTopics.add(topic);
            String url = null;
            // The topic is changed before the request so the list shows the new state at once, and
            // PraiseLoaderCallback reverses it on failure; for example, unpraised with 4 becomes
            // praised with 5 and the praise url is sent.
            if (topic.getIsPraise() == 0) {
                topic.setIsPraise(1);
                topic.setPraise_count(topic.getPraise_count() + 1);
                url = ApiUrls.getPraiseTopicUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getUid());
            } else {
                topic.setIsPraise(0);
                topic.setPraise_count(topic.getPraise_count() - 1);
                url = ApiUrls.getCancelPraiseTopicUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getUid());
            }
            topicAdapter.notifyDataSetChanged();
            // Each praise request gets its own loader id, so requests for other topics keep
            // running.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // Example: the first praise uses loader id 4 and the second uses 5; each id is
            // destroyed by its own callback.
            loaderManager.initLoader(LOADER_USER_PROFILE + (++praiseLoaderCount), bundle, new PraiseLoaderCallback(topic));
        }
    }

    /**
     * Works like an item click, but the detail screen also gets edit=true and replyOrder 0; its
     * result comes back through REQUEST_TOPIC_DETAIL as well.
     */
    private void openTopicEdit(Topic topic) {
        Group group = new Group();
        group.setId(topic.getCircle().getcId()+"");
        group.setName(topic.getCircle().getcName());
        TopicArgsBean topicBean=new TopicArgsBean(group,topic, 1);
        topicBean.setReplyOrder(0);
        TopicManager.getInstance().buildTopicIntent(getActivity(),topicBean);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        Group group1=new Group();
        group1.setId(topic.getCircle().getcId()+"");
        group1.setName(topic.getCircle().getcName());
        bundle.putParcelable("groupInfo", group1);
        bundle.putInt("replyOrder", 0);
        bundle.putInt("from", DEFAULT_FROM);
        bundle.putBoolean("edit", true);
        Intent it = new Intent(activity4, TopicBodyActivity.class);
        it.putExtra("args", bundle);
        startActivityForResult(it, REQUEST_TOPIC_DETAIL);
    }
    /**
     * The uid is passed as a string; onActivityResult has no branch for REQUEST_LOGIN, so nothing
     * is refreshed after that screen closes.
     */
    protected void openUserInfo(int uid) {
        Intent intent = new Intent(activity4, LoginInfoActivity.class);
        intent.putExtra("uid", uid + "");
        startActivityForResult(intent, REQUEST_LOGIN);
    }
    /**
     * Returns the live field, holding topics whose counts changed in the detail screen or whose
     * praise request succeeded.
     */
    public ArrayList<Topic> getRepliedTopics() {
        return repliedTopics;
    }

    /**
     * Returns the live field with the topics the detail screen reported as deleted, in the order
     * they were reported.
     */
    public ArrayList<Topic> getDeletedTopics() {
        return deletedTopics;
    }
    /**
     * Creates a DataListLoader only for LOADER_TOPIC_LIST and returns null for any other id.
     */
    private final class TopicListLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<Topic>> {
        @Override
        public Loader<TDataList<Topic>> onCreateLoader(int id, Bundle bundle) {
            Loader<TDataList<Topic>> loader = null;
            if (id == LOADER_TOPIC_LIST) {
                loader = new DataListLoader<Topic>(activity4, bundle, Topic.class, false);
            }
            return loader;
        }
        @Override
        public void onLoadFinished(Loader<TDataList<Topic>> loader,
                                   TDataList<Topic> result) {
            // The finished loader is destroyed so the next loadTopics builds a new one;
            // footer.reset runs on both success and failure.
            loaderManager.destroyLoader(LOADER_TOPIC_LIST);
            loadingView.setVisibility(View.GONE);
            footer.reset();
            if (result.getResult() == 1) {
                totalCount = result.getData().getAllCount();
                // The title shows the total only on the first page of the full-page mode, the only
                // mode where titleText exists.
                if (topics.isEmpty() && from != DEFAULT_FROM) {
                    titleText.setText(title + "(" + result.getData().getAllCount() + ")");
                }
                // Topics already held (a page requested again after a deletion) are skipped.
                for (Topic newTopic : result.getData().getList()) {
                    boolean held = false;
                    for (Topic heldTopic : topics) {
                        if (heldTopic.getId() == newTopic.getId()) {
                            held = true;
                            break;
                        }
                    }
                    if (!held) {
                        topics.add(newTopic);
                    }
                }
                topicAdapter.notifyDataSetChanged();
                // Example: totalCount 45 with 40 held gives the footer (true, false); at 45 held
                // it gets (false, true); with nothing held it gets (false, false) and the no-data
                // text is shown.
                if (topics.size() >= totalCount) {
                    footer.updateFooter(false, true);
                } else {
                    footer.updateFooter(true, false);
                }
                if(topics.size() == 0){
                    footer.updateFooter(false,false);
                    noDataTip.setVisibility(View.VISIBLE);
                }
                // On each successful page, every held topic gets a new UserAuth with empty
                // GroupAuth and OperationAuth, replacing whatever it had.
                for (Topic topic : topics) {
                    UserAuth userAuth = new UserAuth();
                    userAuth.setGroupAuth(new GroupAuth());
                    userAuth.setOperationAuth(new OperationAuth());
                    topic.setUserAuth(userAuth);
                }
            } else {
                // On failure the reload view is offered only when nothing is listed yet; otherwise
                // the existing list stays and only a toast appears.
                if (topics.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTopics();
                        }
                    });
                }
                // A blank server message falls back to a generic load-failure text.
                String errorMsg = result.getErrorMsg();
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = "加载失败";
                }
                ToastUtils2.showToast(activity4, errorMsg);
            }
            //无权限话题数量提示
            showPersonalTopicTip();
        }

        @Override
        public void onLoaderReset(Loader<TDataList<Topic>> loader) {

        }

    }

    /**
     * 加载个人信息，获取回复回帖数目
     */
    private class UserProfileLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<UserProfile>>{

        @Override
        public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<UserProfile>> loader = null;
            // Creates a MsgLoader only for LOADER_USER_PROFILE and returns null for any other id.
            if (id == LOADER_USER_PROFILE) {
                loader = new MsgLoader<UserProfile>(activity4, args, UserProfile.class, false);
            }
            return loader;
        }
        @Override
        public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> result) {
            // The loader is destroyed so the next loadReplyCount starts a new request; on success
            // the count is shown with a trailing " >", and a null profile leaves the text
            // unchanged.
            loaderManager.destroyLoader(LOADER_USER_PROFILE);
            if (result.getResult() == 1) {
                UserProfile profile = result.getMsg();
                if (profile != null) {
                    replyNumText.setText(profile.getMyReplyCount()+" >");
                }
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = "加载失败";
                }
                ToastUtils2.showToast(activity4, errorMsg);
            }
        }
        @Override
        public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {

        }
    }
    /**
     * One instance is created per praise request and holds that request's topic; the loader id is
     * known only from the loader passed to onLoadFinished.
     */
    private class PraiseLoaderCallback implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {

        private Topic topic;

        public PraiseLoaderCallback(Topic topic) {
            this.topic = topic;
        }

        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int id, Bundle args) {
            Loader<TData<PraiseResult>> loader = null;
            // Any id above LOADER_USER_PROFILE is a praise loader, matching the ids handed out by
            // togglePraise.
            if (id > LOADER_USER_PROFILE) {
                loader = new DepDataLoader<PraiseResult>(activity4, args, PraiseResult.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseResult>> loader, TData<PraiseResult> result) {
            // The loader's own id is destroyed, and the topic is removed from praisingTopics by id
            // so it can be tapped again.
            loaderManager.destroyLoader(loader.getId());
            for (int i = 0; i < praisingTopics.size(); i++) {
                Topic topic = praisingTopics.get(i);
                if (this.topic.getId() == topic.getId()) {
                    praisingTopics.remove(i);
                    break;
                }
            }
            // On success the change made in togglePraise stays and the topic is recorded as
            // updated; on failure the praise state and count are flipped back and the list is
            // refreshed.
            if (result.getResult() == 1) {
                updateRepliedTopic(topic);
            } else {
                if (topic.getIsPraise() == 0) {
                    topic.setIsPraise(1);
                    topic.setPraise_count(topic.getPraise_count() + 1);
                } else {
                    topic.setIsPraise(0);
                    topic.setPraise_count(topic.getPraise_count() - 1);
                }
                topicAdapter.notifyDataSetChanged();
                String errorMsg = result.getErrorMsg();
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = "点赞失败";
                }
                ToastUtils2.showToast(activity4, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseResult>> loader) {

        }

    }
}
