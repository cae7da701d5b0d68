/*
 * Shows a user's activity as a five-petal flower: one list row each for visits, notes and topics,
 * follows, subscriptions and reading time, plus a stats view and a star and created-subject
 * summary. showUserFlower stores the account, starts the follow-status load and a remote refresh,
 * then binds the passed counts at once. bindFlowerData turns the counts into row maps in items,
 * which FlowerAdapter draws, and sets the click listener. A tap goes through onItemAction, which
 * checks for empty counts, whether the user is viewing themselves, the follow relation and, for
 * subscriptions, whether shared files exist, before opening another screen. The fields shared
 * between these steps are items, flowerData, account, followerState/followedState, pendingTag,
 * isLoadingAttention and isSharing. show() does nothing until a bind has filled items.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.attention.sharedlist.ActionTrackFragment;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.login.personalInfo.AttentionStatusLoader;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.elnoren.mobile.main.ui.PrivacyRequestTask;
import com.elnoren.mobile.note.ui.ShareDynamicListFragment2;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.CreatedSubjectsFragment;
import com.elnoren.mobile.resource.ui.ResourceListFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 专属学习时间鲜花Dialog
 */
@NBSInstrumented
public class FlowerDetailDialog extends Dialog {

    /**
     * Made visible while the share-status and privacy tasks run, and hidden when they finish.
     */
    private View loadingView;
    private Context context;
    private FlowerAdapter adapter;
    private ListView listView;
    /**
     * Last counts bound. checkEmptyTip reads it, which is safe because the click listener is only
     * set inside bindFlowerData after this is assigned.
     */
    private UserFlowerData flowerData;
    private PrivacyRequestTask requestTask;
    /**
     * Turns a UserFlowerData into the five per-petal RatioData entries whose stage picks each
     * row's icon.
     */
    private PetalRatioCalculator flowerManager;
    private StatisUserDataView statisView;
    /**
     * Created-subject count from the last bindCounts, passed on by openCreatedSubjects when the
     * account is someone else.
     */
    private int subjectCount;
    private TextView nameView;
    /**
     * Page opened by the info button through openIntro.
     */
    private static final String INTRO_URL = "http://learn.vendor.example/html/intro/flower/summer3.html";

    /**
     * The layout is inflated and the views are looked up in the constructor, so the bind and show
     * methods can be called straight after construction.
     */
    public FlowerDetailDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    protected FlowerDetailDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * items must be created before the adapter is attached, because getCount reads items.size() as
     * soon as the list asks for it.
     */
    private void initViews() {
        super.setContentView(R.layout.dialog_flower_detail_view);
        items = new ArrayList<HashMap<String, Object>>();
        this.listView = (ListView) findViewById(R.id.lvDetail);
        this.loadingView = findViewById(R.id.viewLoading);
        this.nameView = (TextView) findViewById(R.id.tvUserName);

        adapter = new FlowerAdapter();
        listView.setAdapter(adapter);
        contactsHelper = ContactManager.getInstance(context);
        flowerManager = PetalRatioCalculator.getInstance();
        statisView = (StatisUserDataView) findViewById(R.id.statisView);
        // The stats view only displays data here and does not react to taps.
        statisView.setCanCLick(false);
    }

    /*********************    统计    ********************/
    private final static String TAG_VISIT = "visit";
    /**
     * These tag strings are stored under "tag" in each row map. onItemAction and checkEmptyTip
     * compare them to decide what a tap does.
     */
    private final static String TAG_SUBSCRIPT = "subscript";
    private final static String TAG_READ_TIME = "readTime";
    private final static String TAG_FRIEND = "friend";
    public final static String TAG_NOTE_TOPIC = "note_topic";
    public final static String TAG_NOTE = "note";
    public final static String TAG_TOPIC = "topic";

    /**
     * Results of computeRelation. followerState and followedState use the same -1/0/1 scale, so
     * they can be compared directly with these.
     */
    private final static int RELATION_MUTUAL = 1;
    private final static int RELATION_NONE = 0;
    private final static int RELATION_UNKNOWN = -1;

    /**
     * Recomputed from followerState and followedState at the start of every item tap.
     */
    private int relationState = RELATION_UNKNOWN;                       // 当前关注关系：1相互关注，0非相互，-1未知
    private boolean pending = false;
    /**
     * The attention-load callback clears it after a replay, or when the load reports a failure
     * status.
     */
    private String pendingTag = "";                                     // 暂留的 action tag
    /**
     * Set by showUserFlower/showUserFlowerIndexed. refreshFlowerData and ShareStatusTask read this
     * field rather than a parameter.
     */
    private Account account;
    /**
     * Set in ShareStatusTask.onPreExecute and reset when the result is handled. While it is true,
     * further subscription taps start no new task.
     */
    private boolean isSharing = false;                                  // 分享状态（异步，判断是否执行完）
    int followerState = -1;                                             // 关注此人
    int followedState = -1;                                             // 此人关注我
    /**
     * Supplies the remark name that openNotes shows for a puid.
     */
    private ContactManager contactsHelper;

    /**
     * account must be stored before refreshFlowerData, because that method returns early while the
     * field is null. The passed counts are shown at once, and the refresh callback binds the
     * fetched counts over them later.
     */
    public void showUserFlower(String obj, UserFlowerData count, Account account) {
        // step1. 判断是不是自己，如果不是，先获取关注状态
        if (!isSelf(account)) {
            // No tag is parked at this point, so when the load succeeds it replays an empty tag,
            // which matches no branch in onItemAction and only fills in followerState and
            // followedState.
            loadAttentionStatus(account);
        }
        // step2. 取鲜花数据
        this.account = account;
        // 请求最新数据
        refreshFlowerData();
        bindFlowerData(obj, count, account);
        // step3.取用户专属动向数据
        bindCounts(count.getMyStarCount(), count.getMySpecialsSubCount(), count.getMySpecialCount(), account);
    }

    /**
     * Runs the same three steps as showUserFlower.
     */
    public void showUserFlowerIndexed(String obj, UserFlowerData count, Account account, int position) {
        // step1. 判断是不是自己，如果不是，先获取关注状态
        if (!isSelf(account)) {
            loadAttentionStatus(account);
        }
        // step2. 取鲜花数据
        this.account = account;
        // 请求最新数据
        refreshFlowerData();
        bindFlowerData(obj, count, account);
        // step3.取用户专属动向数据
        bindCounts(count.getMyStarCount(), count.getMySpecialsSubCount(), count.getMySpecialCount(), account);
    }
    // 是否是自己
    private boolean isSelf(Account account) {
        // Matches on both uid and puid with Objects.equals, so two null uids count as equal. A
        // null account is never treated as self.
        Account currentAccount = AccountManager.getInstance().getCurrentAccount();
        return account != null && Objects.equals(account.getUid(), currentAccount.getUid())
                && Objects.equals(account.getPuid(), currentAccount.getPuid());
    }

    /**
     * Passes no account, so the name text is left as it was and no row click listener is set.
     */
    public void showFlowerData(String obj, UserFlowerData count) {
        bindFlowerData(obj, count, null);
    }

    ////////////////////////////////////////////////   处理数据   ////////////////////////////////
    private List<HashMap<String, Object>> items;                    // 包含展示数据的列表

    /**
     * Builds five rows in the fixed order visit, note/topic, friend, subscription, read time.
     * datas[0..4] follow the same order, so index i of the ratios gives row i's icon. A null count
     * leaves the previous rows untouched.
     */
    public void bindFlowerData(String obj, UserFlowerData count, Account account) {
        if (count == null) {
            return;
        }
        this.flowerData = count;
        // Clearing first means a second bind, such as the refresh result after the initial bind,
        // replaces the rows instead of adding five more.
        items.clear();
        if (account != null && !StringUtils.isEmpty(account.getName())) {
            this.nameView.setText(account.getName());
        }
        // Must return at least five entries, because both clampStages and the row code below index
        // 0 to 4.
        RatioData[] datas = flowerManager.getUserRatios(getContext(), count);
        clampStages(datas);

        // Each row is a map with "drawable" (int resource), "tag", "value" (display text) and
        // "rotateDegree" (Float). FlowerAdapter.getView casts these exact types back.
        HashMap<String, Object> itemPV = new HashMap<String, Object>();
        itemPV.put("drawable", getStageDrawable(datas[0].getStage()));
        itemPV.put("tag", TAG_VISIT);
        // Negative counts are shown as 0 through nonNegative.
        itemPV.put("value", context.getString(R.string.persioninfo_userflower_use) + " " + nonNegative(count.getPv()));
        // Rotations step by 72 degrees (360/5): 0, 72, 144, 216, 288. This fans the five petal
        // icons around a circle.
        itemPV.put("rotateDegree", 0f);
        items.add(itemPV);

        HashMap<String, Object> itemNote = new HashMap<String, Object>();
        itemNote.put("drawable", getStageDrawable(datas[1].getStage()));
        itemNote.put("tag", TAG_NOTE_TOPIC);
        itemNote.put("value", context.getString(R.string.persioninfo_userflower_Notes) + " " + nonNegative(count.getNote_topic_count()));
        itemNote.put("rotateDegree", 72f);
        items.add(itemNote);

        HashMap<String, Object> itemFollow = new HashMap<String, Object>();
        itemFollow.put("drawable", getStageDrawable(datas[2].getStage()));
        itemFollow.put("tag", TAG_FRIEND);
        itemFollow.put("value", context.getString(R.string.persioninfo_userflower_Friends) + " " + nonNegative(count.getFolowCount()));
        itemFollow.put("rotateDegree", 144f);
        items.add(itemFollow);

        HashMap<String, Object> itemSubscript = new HashMap<String, Object>();
        itemSubscript.put("drawable", getStageDrawable(datas[3].getStage()));
        itemSubscript.put("tag", TAG_SUBSCRIPT);
        itemSubscript.put("value", context.getString(R.string.persioninfo_userflower_Subscribers) + " " + nonNegative(count.getSubCount()));
        itemSubscript.put("rotateDegree", 216f);
        items.add(itemSubscript);

        HashMap<String, Object> itemRead = new HashMap<String, Object>();
        itemRead.put("drawable", getStageDrawable(datas[4].getStage()));
        itemRead.put("tag", TAG_READ_TIME);
        // readDuration is split by 60 into the hour and minute figures. For example, 135 gives "2
        // hour 15 min", 120 gives "2 hour " with no minute part, 45 gives "45 min", and 0 or a
        // negative value gives "0".
        int intHour = count.getReadDuration() / 60;
        int intMin = count.getReadDuration() % 60;
        String strTime;
        if (count.getReadDuration() <= 0) {
            strTime = "0";
        } else if (intHour < 1) {
            strTime = intMin + " " + context.getString(R.string.persioninfo_userflower_min);
        } else {
            strTime = intHour + " " + context.getString(R.string.persioninfo_userflower_hour) + " ";
            if (intMin > 0) {
                strTime += intMin + " " + context.getString(R.string.persioninfo_userflower_min);
            }
        }
        itemRead.put("value", context.getString(R.string.persioninfo_userflower_Reading) + " " + strTime);
        itemRead.put("rotateDegree", 288f);
        items.add(itemRead);

        // Redraws the list from the rebuilt items, then hands the same counts to the stats view.
        adapter.notifyDataSetChanged();
        statisView.setFlowerViewData(count);
        // 没有用户标识就不给点击

        if (account == null) {
            return;
        }


        // An account with neither uid nor puid gets no click listener, since every action needs
        // one of them.
        if (StringUtils.isEmpty(account.getUid()) && StringUtils.isEmpty(account.getPuid())) {
            return;
        }

        // Rebinding replaces the list's earlier listener with one that captures this account.
        bindItemClick(account);
    }

    /**
     * 矫正花朵等级（大于9，一律显示为9）
     */
    private void clampStages(RatioData[] datas) {
        // flag stays true only if every one of the five stages is above 9. In both branches, any
        // stage above 9 ends up as 9 with its ratio taken from getRatio_9(). For example, stages
        // {3,12,9,10,1} become {3,9,9,9,1}.
        boolean flag = true;
        for (int i = 0; i < 5; i++) {
            if (datas[i].getStage() <= 9) {
                flag = false;
                break;
            }
        }
        if (flag) {
            for (int i = 0; i < 5; i++) {
                datas[i].setStage(9);
                datas[i].setRatio(datas[i].getRatio_9());
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (datas[i].getStage() > 9) {
                    datas[i].setStage(9);
                    datas[i].setRatio(datas[i].getRatio_9());
                }
            }
        }
    }

    /**
     * Called once with the passed counts and again from the refresh callback. Each call re-reads
     * the views and replaces their click listeners.
     */
    private void bindCounts(final float starCount, long subCount, int createdCount, final Account account) {
        this.subjectCount = createdCount;

        TextView ivInfo = (TextView) findViewById(R.id.ivInfo);
        ivInfo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openIntro();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        final View llCount = findViewById(R.id.llCount);
        // The row is hidden first, so a later bind with zero created and zero subscribed counts
        // hides a block that an earlier bind showed.
        llCount.setVisibility(View.GONE);
        if (createdCount > 0 || subCount > 0) {
            llCount.setVisibility(View.VISIBLE);
            RatingBar rbStarView = (RatingBar) findViewById(R.id.rbStarView);
            adjustStarHeight(rbStarView);
            TextView tvSubjectCount = (TextView) findViewById(R.id.tvSubjectCount);
            TextView tvSubjectSubscriCount = (TextView) findViewById(R.id.tvSubjectSubscriCount);
            // star view
            rbStarView.setVisibility(View.GONE);
            // With a star count of 0 or less, the RatingBar stays hidden and the subject texts
            // still show.
            if (starCount > 0) {
                rbStarView.setVisibility(View.VISIBLE);
                rbStarView.setStepSize(0.1f);                           // 刻度.0.1
                int starStageCount = (int) starCount;                   // 向上取整
                // Rounds up to whole stars. For example, 3.2 gives 4 stars with a rating of 3.2
                // (0.1 steps allow the partial star), while exactly 3.0 gives 3.
                if (starStageCount < starCount) {
                    starStageCount++;
                }
                rbStarView.setNumStars(starStageCount);                 // 总共这么多星
                rbStarView.setRating(starCount);
            }
            tvSubjectCount.setText(String.format(context.getString(R.string.persioninfo_userflower_SubjectCreated), createdCount));
            tvSubjectSubscriCount.setText(context.getString(R.string.persioninfo_userflower_Subscribersed) + subCount);

            // The tap passes the captured account, not the field, to openCreatedSubjects.
            llCount.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openCreatedSubjects(account);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Sets the RatingBar height to the pixel height of the decoded star image, so the bar fits the
     * star drawable. The cast requires the RatingBar's parent to be a RelativeLayout.
     */
    private void adjustStarHeight(RatingBar rbStarView) {
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.star_solid);
        int height = bitmap.getHeight();
        if (height != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rbStarView.getLayoutParams();
            layoutParams.height = height;
            rbStarView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The tag comes from the row map at the tapped position, so taps follow whatever order items
     * currently holds.
     */
    private void bindItemClick(final Account flower) {
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String tag = (String) ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get("tag");
                onItemAction(tag, flower);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Each call recomputes the relation first, so a replay from the attention callback sees the
     * freshly loaded states. Tags with a zero count stop at checkEmptyTip with a toast before any
     * branch runs.
     */
    private void onItemAction(String tag, final Account account) {
        // step1. 获取基本信息
        final boolean isSelf = isSelf(account);
        // step2.计算当前关注状态
        relationState = computeRelation();
        // step3.空白判断
        if (checkEmptyTip(tag, isSelf, account.getSex())) {
            return;
        }

        // Visit records open only for the user's own flower. Taps on someone else's visit row do
        // nothing after the empty check.
        if (tag.equals(TAG_VISIT)) {
            // 只为自己访问次数开放权限
            if (!isSelf) {
                return;
            }
            openVisitRecord(account, isSelf);
            return;
        }

        if (tag.equals(TAG_SUBSCRIPT)) {
            if (!isSelf) {
                // When the relation is still unknown, the tag is parked in pendingTag and the
                // attention load is started. That load calls onItemAction again with this tag once
                // it succeeds. The current call then stops here.
                if (relationState == RELATION_UNKNOWN) {
                    this.pendingTag = tag;
                    loadAttentionStatus(account);
                    return;
                }

                // Only a non-mutual relation is blocked. A mutual relation falls through to the
                // share check.
                if (relationState == RELATION_NONE) {
                    ToastUtils2.show(context, "相互关注才可以看哦");
                    return;
                }

                // 判断文件
                if (this.isSharing) {
                    // 已经在加载状态不再请求
                    return;
                }
                // The uid comes first and the puid second, the order requestShareStatus reads
                // params[0] and params[1].
                new ShareStatusTask().execute(new String[]{account.getUid(), account.getPuid()});
                return;
            } else {
                // Viewing your own subscriptions skips the relation and share checks.
                openResourceList(account, isSelf);
            }
        } else if (tag.equals(TAG_NOTE_TOPIC)) {
            // 打开笔记
            openNotes(account);
        } else if (tag.equals(TAG_FRIEND)) {
            // The target screen receives whether this is the current user, plus the Account object
            // itself under "user".
            Intent intent = new Intent(context, MyFollowToFollowMeActivity.class);
            intent.putExtra("isCurrentUser", isSelf);
            intent.putExtra("user", account);
            context.startActivity(intent);
        } else if (tag.equals(TAG_READ_TIME) && isSelf) {
            // Reading-time taps act only for self. checkEmptyTip also skips others' reading time,
            // so for another user this tap does nothing.
            openReadTimeIntro();
        }
    }

    /**
     * 空白判断（空则返回true）
     */
    private boolean checkEmptyTip(String tag, boolean isSelf, int sex) {
        // Returns true, after showing a toast, when the tapped row's count is 0 or less. The
        // caller then stops.
        String tip = "";
        String name = "";
        // sex 0 picks the "her" string, 1 picks "him", and any other value picks the neutral
        // string. It is formatted into the toast shown for other users.
        if (sex == 0) {
            name = context.getResources().getString(R.string.her);
        } else if (sex == 1) {
            name = context.getResources().getString(R.string.him);
        } else {
            name = context.getResources().getString(R.string.ta);
        }
        if (tag.equals(TAG_VISIT)) {
            if (this.flowerData.getPv() <= 0) {
                if (isSelf) {
                    ToastUtils2.show(context, R.string.tip_null_used_my);
                } else {
                    tip = context.getString(R.string.tip_null_used_ta);
                    tip = String.format(tip, name);
                    ToastUtils2.show(context, tip);
                }
                return true;
            }
        } else if (tag.equals(TAG_NOTE_TOPIC)) {
            if (this.flowerData.getNote_topic_count() <= 0) {
                if (isSelf) {
                    ToastUtils2.show(context, R.string.tip_null_note_my);
                } else {
                    tip = context.getString(R.string.tip_null_note_ta);
                    tip = String.format(tip, name);
                    ToastUtils2.show(context, tip);
                }
                return true;
            }
        } else if (tag.equals(TAG_FRIEND)) {
            if (this.flowerData.getFolowCount() <= 0) {
                if (isSelf) {
                    ToastUtils2.show(context, R.string.tip_null_attent_my);
                } else {
                    tip = context.getString(R.string.tip_null_attent_ta);
                    tip = String.format(tip, name);
                    ToastUtils2.show(context, tip);
                }
                return true;
            }
        } else if (tag.equals(TAG_SUBSCRIPT)) {
            if (this.flowerData.getSubCount() <= 0) {
                if (isSelf) {
                    ToastUtils2.show(context, R.string.tip_null_sub_my);
                } else {
                    tip = context.getString(R.string.tip_null_sub_ta);
                    tip = String.format(tip, name);
                    ToastUtils2.show(context, tip);
                }
                return true;
            }
        } else if (tag.equals(TAG_READ_TIME) && this.flowerData.getReadDuration() <= 0 && isSelf) {
            // Only the user's own empty reading time gets a toast.
            ToastUtils2.show(context, R.string.tip_null_read_my);
            return true;
        }
        // Also reached for unknown tags, including the empty replay tag.
        return false;
    }

    /**
     * 打开访问记录
     */
    private void openVisitRecord(Account account, boolean isSelf) {
        // The title is chosen the same way as checkEmptyTip's pronoun: own action title for self,
        // otherwise by sex 0, 1 or other.
        String title = "";
        if (isSelf) {
            title = context.getString(R.string.something_xuexitong_myAction);
        } else {
            if (account.getSex() == 0) {
                title = context.getString(R.string.something_xuexitong_herAction);
            } else if (account.getSex() == 1) {
                title = context.getString(R.string.something_xuexitong_hisAction);
            } else {
                title = context.getString(R.string.something_xuexitong_taAction);
            }
        }

        // Launches ActionTrackFragment inside the swipe-back container, named by class in the
        // "fragment" extra, with uid, puid and title as arguments.
        Intent intent = new Intent(context, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", ActionTrackFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", true);
        bundle.putString("uid", account.getUid());
        bundle.putString("puid", account.getPuid());
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开资源列表
     */
    private void openResourceList(Account account, boolean isSelf) {
        // Self opens ResourceActivity with only a back-button flag. Other users get
        // ResourceListFragment in a container, with their uid, puid and name.
        if (isSelf) {
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ContainerFragmentActivity.class);
            intent.putExtra("class", ResourceListFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putString("uid", account.getUid());
            bundle.putString("puid", account.getPuid());
            bundle.putString("name", account.getName());
            bundle.putString("commonTitle", context.getString(R.string.common_show_title));
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * uid is added as "fuid" only when non-empty. A missing puid stops the method before anything
     * launches, since the remark lookup and target screen are keyed by puid.
     */
    private void openNotes(Account account) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(account.getUid())) {
            bundle.putString("fuid", account.getUid());
        }
        String puid = account.getPuid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        bundle.putString("puid", puid);
        bundle.putInt("gender", account.getSex());
        // Uses the contact remark for this puid when one exists, otherwise the account name.
        String aboutUserName = contactsHelper.getPuidRemarkOrDefault(puid, account.getName());
        bundle.putString("aboutUserName", aboutUserName);
        bundle.putString("tag", TAG_NOTE_TOPIC);
        FragmentLauncher.startFragment(context, ShareDynamicListFragment2.class, bundle, true);
    }

    /**
     * For self, titleNamed stays empty and subjectCount is not sent. For others, the title pronoun
     * comes from sex 0 or 1 and is left empty for any other value.
     */
    private void openCreatedSubjects(Account account) {
        Intent intent = new Intent(context, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", CreatedSubjectsFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("hisUid", account.getUid());
        bundle.putString("userPuid", account.getPuid());
        String names = "";
        if (!isSelf(account)) {
            if (account.getSex() == 0) {
                names = "她";
            } else if (account.getSex() == 1) {
                names = "他";
            }
            bundle.putInt("subjectCount", subjectCount);
        }
        bundle.putString("titleNamed", names);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the rank page with the client tool flag and a single-space title.
     */
    private void openReadTimeIntro() {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.rankListUrl());
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        context.startActivity(intent);
    }

    /**
     * Showing is refused until a bind has produced rows. Callers must run one of the bind or show
     * methods with non-null counts first.
     */
    @Override
    public void show() {
        // 空数据不显示dialog
        if (items == null || items.isEmpty()) {
            return;
        }

        super.show();
    }

    /**
     * Passes its settings as one WebViewerParams object, whereas openReadTimeIntro uses separate
     * intent extras.
     */
    private void openIntro() {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(INTRO_URL);
        params.setTitle("说明");
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * The loading view is shown in onPreExecute and hidden in onPostExecute. Only a result of 1
     * reaches handlePrivacy, and any other result shows the server message or a default. The task
     * is kept in requestTask so dismiss() can cancel it.
     */
    private void requestPrivacy(Account account) {
        requestTask = new PrivacyRequestTask(context);
        requestTask.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                ((TextView) loadingView.findViewById(R.id.tvLoading)).setText("正在加载，请稍候噢");
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object obj) {
                loadingView.setVisibility(View.GONE);
                if (obj == null) {
                    return;
                }
                TMsgList msgList = (TMsgList) obj;
                if (msgList.getResult() == 1) {
                    List<PersonalPrivacy> privacies = (List<PersonalPrivacy>) msgList.getMsg();
                    handlePrivacy(privacies, account);
                } else {
                    String errorMsg = msgList.getErrorMsg();
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = "访问失败了，稍候再试吧";
                    }
                    ToastUtils2.show(context, errorMsg);
                }
            }
        });
        // The same code 32 passed in the request is the one handlePrivacy filters on.
        String url = ApiUrls.getUserRights(account.getUid(), account.getPuid(), "32");
        requestTask.execute(new String[]{url});
    }

    /**
     * 处理权限项
     */
    private void handlePrivacy(List<PersonalPrivacy> privacies, Account account) {
        // Entries with any other code are skipped. Each entry with code 32 acts: status 1 opens
        // the visit record, and anything else shows a "not open" toast.
        for (PersonalPrivacy personalPrivacy : privacies) {
            if (personalPrivacy.getCode() != 32) {
                continue;
            }
            if (personalPrivacy.getStatus() == 1) {                     // 对方同意查看
                openVisitRecord(account, isSelf(account));
            } else {
                ToastUtils2.show(context, "对方暂未开放哦");
            }
        }
    }

    /**
     * 加载关注状态
     * - 自己看自己因为不用想关注，所以不需要这个
     * - 他人，因为需要判断关注访问他的状态，所以需要这个
     */
    boolean isLoadingAttention = false;

    /**
     * isLoadingAttention allows only one load at a time. If a subscription tap arrives while the
     * load started by showUserFlower is still running, its tag is parked and this call returns,
     * and the running load replays it when it finishes.
     */
    private void loadAttentionStatus(final Account account) {
        if (isLoadingAttention) {
            return;
        }
        isLoadingAttention = true;
        AttentionStatusLoader loader = new AttentionStatusLoader();
        loader.load(account, new AttentionStatusLoader.AttentionStatusCallback() {
            @Override
            public void loadAttentionStatus(com.gartetor.loader.Result result) {
                // Status 1 means the raw data holds the follow flags. On any other status,
                // followerState and followedState stay as they were, -1 unless set by an earlier
                // load.
                if (result.getStatus() == 1) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result.getRawData());
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        // Missing flags read as false, so they become 0. A missing "data" object
                        // makes these calls throw, which the catch below absorbs.
                        followerState = dataJson.optBoolean("isFollower") ? 1 : 0;
                        followedState = dataJson.optBoolean("isFollowed") ? 1 : 0;
                        // 处理pending动作
                        onItemAction(pendingTag, account);
                        pendingTag = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!StringUtils.isEmpty(pendingTag)) {
                        pendingTag = "";
                    }
                }
                // Reset after every outcome, including a caught exception, so a later tap can
                // start a new load.
                isLoadingAttention = false;
            }
        });
    }

    /**
     * 判定二者的关系
     */
    private int computeRelation() {
        // Both 1 gives mutual, and both -1 gives unknown. Every other mix is treated as none, for
        // example follower 1 with followed 0, or a 1 with a -1.
        int computedState = RELATION_UNKNOWN;
        if (followerState == RELATION_MUTUAL && followedState == RELATION_MUTUAL) {                 // 都是 1----相互关注
            computedState = RELATION_MUTUAL;
        } else if (followerState == RELATION_UNKNOWN && followedState == RELATION_UNKNOWN) {        // 都是 -1-----未知
            computedState = RELATION_UNKNOWN;
        } else {                                                                                    // 其它都是不相关
            computedState = RELATION_NONE;
        }
        return computedState;
    }

    /**
     * Requires this.account to be set first. The current account's uid is sent along with the
     * target uid and puid.
     */
    private void refreshFlowerData() {
        final Account currentAccount = AccountManager.getInstance().getCurrentAccount();
        if (this.account == null) {
            return;
        }
        FlowerRepository flowerRepository = FlowerRepository.getInstance();
        flowerRepository.fetchUserFlowers(context, currentAccount.getUid(),
                account.getUid(), account.getPuid(), new FlowerRepository.UserFlowerCallback() {
                    @Override
                    public void onLoaded(List<UserFlower> flowers) {
                        // Takes the counts from the first returned entry, so the callback expects
                        // a non-empty list.
                        UserFlowerData count = flowers.get(0).getCount();
                        bindFlowerData("", count, FlowerDetailDialog.this.account);
                        // Rebinds rows and counts for the account stored in the field at callback
                        // time. Errors leave the counts that were bound at the start on screen.
                        bindCounts(count.getMyStarCount(), count.getMySpecialsSubCount(), count.getMySpecialCount(), FlowerDetailDialog.this.account);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // 什么都不做
                    }
                });
    }

    /**
     * Cancels the privacy task if one was created and is not already cancelled, then dismisses
     * normally.
     */
    @Override
    public void dismiss() {
        // 取消权限请求任务
        if (requestTask != null) {
            if (!requestTask.isCancelled()) {
                requestTask.cancel(true);
            }
        }
        // 并调用父类的逻辑
        super.dismiss();
    }

    /**
     * Runs the share check off the main thread and handles the result on the main thread. It uses
     * the outer dialog's loadingView, isSharing, context and account field.
     */
    @NBSInstrumented
    private class ShareStatusTask extends MyAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestShareStatus((String[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            handleShareStatus((String) obj);
        }

        protected String requestShareStatus(String... params) {
            String rs = "";
            // Fetches the share-exists URL for the given uid and puid. The content is returned as
            // a string, and an empty result is reported as a data error.
            String url = ApiUrls.sharedSubscribeExistsUrl(params[0], params[1]);
            rs = NetworkUtils.getContent(url, false);
            return rs;
        }

        @Override
        protected void onPreExecute() {
            isSharing = true;
            loadingView.setVisibility(View.VISIBLE);
        }

        protected void handleShareStatus(String rs) {
            loadingView.setVisibility(View.GONE);
            isSharing = false;
            // isSharing is cleared before the checks, so any outcome, error or success, allows
            // another subscription tap.
            if (StringUtils.isEmpty(rs)) {
                ToastUtils2.show(context, context.getString(R.string.exception_data_get_error));
                return;
            }
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rs);
                int result = jsonObject.optInt("result");
                // Only result 1 with data.isExists equal to 1 opens the resource list. A result
                // other than 1 shows the server errorMsg, or the default text when it is empty.
                if (result == 1) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    int isExists = dataJson.optInt("isExists");
                    if (isExists == 1) {
                        // 可以开放了
                        openResourceList(account, isSelf(account));
                    } else {
                        ToastUtils2.show(context, "此人没有可分享的文件噢");
                    }
                } else {
                    String errorMsg = jsonObject.optString("errorMsg");
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = context.getString(R.string.exception_data_get_error);
                    }
                    ToastUtils2.show(context, errorMsg);
                }
            } catch (Exception e) {
                // Parse errors and a missing "data" object land here and show the exception's
                // message.
                ToastUtils2.show(context, errorText(e, context.getString(R.string.exception_data_get_error)));
            }
        }

        /**
         * Falls back to defaultText only when e is null. Otherwise the message comes from
         * ActivityUtils.
         */
        private String errorText(Exception e, String defaultText) {
            String errorText = defaultText;
            if (e != null) {
                errorText = ActivityUtils.getExceptionMessage(context, e);
            }
            return errorText;
        }
    }

    /**
     * 获取非负数，负数返回0
     */
    private int nonNegative(int number) {
        // For example, -3 becomes 0, and 5 stays 5.
        return (number < 0) ? 0 : number;
    }

    /**
     * 单个item项
     */
    private class FlowerAdapter extends BaseAdapter {

        /**
         * FlowerAdapter reads the outer items list directly, so notifyDataSetChanged after
         * changing items is what refreshes it. The row position doubles as the item id.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            ImageView icon;//图标
            TextView count;//数量文案
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row once and caches its views in a ViewHolder tag. Recycled views reuse
            // the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_flower, null);
                holder.count = (TextView) convertView.findViewById(R.id.itemCount);
                holder.icon = (ImageView) convertView.findViewById(R.id.itemPic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, Object> item = items.get(position);
            if (item != null) {
                // Unboxes the "drawable" Integer and the "rotateDegree" Float stored by
                // bindFlowerData. Storing either under another type would make this cast throw.
                holder.icon.setImageResource((int) item.get("drawable"));
                holder.icon.setRotation((float) item.get("rotateDegree"));
                holder.count.setText((String) item.get("value"));
            }
            return convertView;
        }
    }

    /**
     * 根据鲜花层次，获取鲜花图标
     */
    private int getStageDrawable(int n) {
        // Stages 1 to 6 and any other value (0, negative, above 9) get the first icon, 7 gets the
        // second, 8 the third and 9 the fourth. After clampStages, no stage above 9 reaches here.
        if (n <= 6 && n > 0) {
            return R.drawable.dialog_user_flower_first;
        } else if (n == 7) {
            return R.drawable.dialog_user_flower_second;
        } else if (n == 8) {
            return R.drawable.dialog_user_flower_third;
        } else if (n == 9) {
            return R.drawable.dialog_user_flower_forth;
        } else {
            return R.drawable.dialog_user_flower_first;
        }
    }
}
