/*
 * Renders one feed entry for a shared topic or note inside a single inflated layout.
 * setDynamicDataInfo is the entry point. It resets every widget, passes the topic or note to
 * bindTopic or bindNote to fill author, time, text, images, attachments, counters and latest
 * reply, and then adjusts visibility by titleType, recommendation and ownership. Last, it shows
 * the note's sync state. Clicks go to a ContentItemListener along with the currently bound
 * DynamicDataInfo. While the view is attached, it also listens on EventBus for NoteSyncEvent and
 * reuses the noteFolderVisible and isPrivate flags left by the last binding to switch the sync
 * label.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.ChatSessionManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.FriendFlowerFragment;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteSyncEvent;
import com.elnoren.mobile.note.ui.NoteReadListFragment;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.util.ViewUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be bound with setDynamicDataInfo before a NoteSyncEvent arrives, because the event handler
 * reads dataInfo to decide whether the event concerns this item.
 */
public class ShareDynamicItemView extends LinearLayout {

    public TextView commentNameText;
    public TextView commentText;
    public TextView commentTimeText;
    public TextView addFriendText;
    /**
     * Filled from the current account in init, the same source as selfUid and selfPuid; ownership
     * checks in this class compare creator ids against either pair.
     */
    public String currentUid;
    public String currentPuid;
    public View coverView; // 封面
    private ShareDynamicItemImageLayout imageLayout;
    public AttachmentViewLayout attachmentLayout;
    public View commentLayout;
    View contentLayout;
    TextView folderText;
    private Context context;
    private View container;
    /**
     * Item from the latest setDynamicDataInfo call. Click listeners and the sync-event handler
     * read this field when they fire, so they always act on the item currently shown.
     */
    private DynamicDataInfo dataInfo;
    private CircleImageView avatarImage;// 头像
    private CircleImageView groupAvatarImage;// 圈子logo
    private TextView creatorText;// 传递过来的笔记或话题创建者
    private TextView creator2Text;// 传递过来的笔记或话题创建者
    public TextView iconText;// 标志 图标
    private TextView timeText;// 时间
    private TextView contentText;// 内容

    private TextView noteTopicText;// 笔记本 文件夹
    private View noteTopicLayout;
    private ImageView downArrow;// 删除
    private TextView recommendText;
    private ImageView praiseIcon;// 赞icon
    private TextView praiseText;// 赞
    private TextView replyText;// 回复
    private TextView notebookText;// 笔记本
    private TextView unitText;// 机构
    private ViewGroup praiseLayout;
    private ViewGroup replyLayout;
    private ViewGroup shareLayout;
    private View bottomLine;
    private TextView readCountText;// 已读人数
    private TextView uploadingText;//同步中 or 未同步
    private StatisUserDataView flowerView;
    private View rightTopLayout;
    private View rightLayout;//右上角 包括 图标标志 下拉箭 头 添加好友
    private LinearLayout privateIcon; //私密标识
    private TextView titleText;//标题
    private View unitLayout; //机构(学校)
    private RelativeLayout bottomBar; //机构+统计区
    private View iconLayout; //图标区域

    private ImageView attentionIcon; //关注图标
    private View contentDivider; //内容区域中的分隔线
    private String selfPuid;
    private String selfUid;
    /**
     * When true, setDynamicDataInfo hides the notebook label instead of giving it a click
     * listener.
     */
    private boolean fromNoteBook = false;//是否来自笔记本详情页面
    private boolean fromHomeDynamic = true;//true:首页动态  false:笔记本详情页动态
    private ContentItemListener contentItemListener;
    private LinearLayout bottomButtonLayout;//每个Item的按钮区域

    private ContactManager contactManager;
    private Handler handler = new Handler();
    /**
     * Kept in step with window attachment so showUploadingSign ignores events while the view is
     * off screen.
     */
    private boolean attachedToWindow;
    private NoteDao noteManager;
    /**
     * bindNote compares this with "note_topic", "note" and "topic". Any of the three shows the
     * right-hand header block and attaches a notebook-row listener.
     */
    private String contentTag = ""; //用来区分是笔记动态还是话题动态
    /**
     * Compared as a string with "1", "10", "12" and "13" in setDynamicDataInfo; the empty default
     * matches none of them.
     */
    private String titleType = "";
    /**
     * Remembers whether the notebook row should show when no sync label replaces it. Binding sets
     * it, and showUploadingSign reads it again later.
     */
    private boolean noteFolderVisible = false;//如果是笔记动态 设置文件夹是否可见
    /**
     * Becomes true only for the viewer's own note with opened state 0. It lets the sync code bring
     * the private icon back after hiding it.
     */
    private boolean isPrivate; //是否私密

    private View dividerLine;//分界线


    /**
     * 用来区分是笔记动态还是话题动态
     */
    public void setTag(String tag) {
        // With a String argument, Java picks this overload over View.setTag(Object), so the value
        // goes to contentTag and the view's own tag is not touched. It must be set before
        // setDynamicDataInfo, because bindNote reads it during binding.
        this.contentTag = tag;
    }

    public void setTitle_type(String title_type) {
        // Must be set before setDynamicDataInfo, which reads titleType in several branches while
        // binding.
        this.titleType = title_type;
    }

    /**
     * Both constructors end in init, so a view built in code and one inflated from XML are wired
     * the same way.
     */
    public ShareDynamicItemView(Context context) {
        super(context);
        init(context);
    }

    public ShareDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering here and unregistering in onDetachedFromWindow means EventBus holds this
        // view only while it is attached. The pairing also avoids a second register of the same
        // subscriber, which EventBus rejects.
        super.onAttachedToWindow();
        attachedToWindow = true;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the current account before anything else, so an account must be available. It then
     * takes the contact and note singletons, inflates the item layout into this view and caches
     * the child views that binding uses.
     */
    private void init(Context context) {
        this.context = context;
        selfPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        selfUid = AccountManager.getInstance().getCurrentAccount().getUid();
        contactManager = ContactManager.getInstance(getContext());
        noteManager = NoteDao.getInstance(this.context);

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search inside this item.
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_new, this);
        avatarImage = findViewById(R.id.ivAvatar);
        groupAvatarImage = findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        coverView = findViewById(R.id.cover);
        coverView.setVisibility(GONE);
        attentionIcon = findViewById(R.id.ivAttention);
        iconText = findViewById(R.id.iv_icon);
        downArrow = findViewById(R.id.ivDown);
        addFriendText = findViewById(R.id.tvAddFriend);

        //rlRight为右上角布局 包括 图标标志 下拉箭 头 添加好友
        rightTopLayout = findViewById(R.id.rl_right);
        recommendText = findViewById(R.id.tvRecommend);

        creatorText = findViewById(R.id.tv_creator);
        creator2Text = findViewById(R.id.tv_creator2);
        timeText = findViewById(R.id.tv_time);
        titleText = findViewById(R.id.tv_note_title);
        contentText = findViewById(R.id.tv_note_content);
        folderText = findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);

        //点赞
        praiseIcon = findViewById(R.id.ivPraise);
        praiseText = findViewById(R.id.tvPraise);
        // 回复
        replyText = findViewById(R.id.tvReply);
        //所属笔记本
        notebookText = findViewById(R.id.tv_notebook);
        //图片,附件
        imageLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
        attachmentLayout = (AttachmentViewLayout) ViewUtils.findView(this, R.id.view_forward_info);

        //已读人数
        readCountText = (TextView) findViewById(R.id.tvReadCount);
        // 底部栏(机构+统计)
        bottomBar = (RelativeLayout) ViewUtils.findView(this, R.id.ll_bottom);
        //机构
        unitLayout = findViewById(R.id.ll_unit);
        // 上部按钮(点赞 回复 分享)
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);

        commentLayout = findViewById(R.id.llComment);
        commentNameText = (TextView) findViewById(R.id.tvCommentName);
        commentText = (TextView) findViewById(R.id.tvComment);
        commentTimeText = (TextView) findViewById(R.id.tvCommentTime);
        bottomLine = findViewById(R.id.bottomLine);

        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);

        rightLayout = findViewById(R.id.llRight);
        contentDivider = findViewById(R.id.view);
        noteTopicText = (TextView) findViewById(R.id.tv_Note_Topic);
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteText = (TextView) findViewById(R.id.tvPrivateNote);

        container = findViewById(R.id.container);
        this.uploadingText = (TextView) findViewById(R.id.tvUploading);
        uploadingText.setVisibility(GONE);


        // 以下有关右上角的控件由setDynamicDataInfo函数控制显示
        rightLayout.setVisibility(GONE);
        // The divider starts hidden together with the right block. From here on,
        // setDynamicDataInfo and bindNote switch the two as opposites: when one is visible the
        // other is gone.
        contentDivider.setVisibility(GONE);

        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();

        privateIcon = (LinearLayout) findViewById(R.id.iv_icon_private);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);
        unitText = (TextView) findViewById(R.id.tv_unit);
        dividerLine = findViewById(R.id.viewline1);
        // Runs last because it styles views that are looked up above.
        applyTheme();
    }

    /**
     * Takes skin-dependent colours and backgrounds from NightModeHelper for six views: container,
     * title, content, time, comment text and avatar. It is public so it can be rerun when the skin
     * changes without rebinding data.
     */
    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTitleItemColor));
        contentText.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicContentItemColor));
        timeText.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTimeItemColor));
        commentText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        avatarImage.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
    }

    /**
     * Installs the praise, reply, share, comment and more-arrow listeners. Each passes the
     * dataInfo field as read at click time and does nothing while no ContentItemListener is set.
     * It runs at the end of every binding and replaces the previous listeners.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onPraiseClick(dataInfo);
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onReplyClick(dataInfo);
            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onShareClick(dataInfo);
            }
        });
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onCommentClick(dataInfo);
            }
        });
        downArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onMoreClick(dataInfo, v);
            }
        });
    }

    /**
     * Binds one item in three phases: reset widgets to a baseline, bind by type (1 topic, 2 note;
     * any other type gets only the baseline and listeners), then apply titleType, activity and
     * sync-state overrides. Later phases overwrite visibility set by earlier ones. For example,
     * the recommend block hides rightLayout after the ownership branch has shown it. info must be
     * non-null.
     */
    public void setDynamicDataInfo(final DynamicDataInfo info) {
        dataInfo = info;
        int type = info.getType();
        int isRecom = info.getIsRecom();//1是关注 0不是关注
        int recommend = info.getRecommend(); //IsRecom=1  Recommend=0：为普通文章（小组话题） 1：为推荐文章

        //初始化控件
        this.attentionIcon.setVisibility(GONE);
        this.downArrow.setVisibility(VISIBLE);
        this.privateNoteText.setVisibility(GONE);
        this.replyLayout.setVisibility(VISIBLE);
        praiseLayout.setVisibility(VISIBLE);
        iconText.setVisibility(GONE);
        notebookText.setVisibility(GONE);
        unitText.setVisibility(GONE);
        addFriendText.setVisibility(GONE);
        recommendText.setVisibility(GONE);
        recommendText.setText(R.string.btn_Recommend_text);
        bottomButtonLayout.setVisibility(VISIBLE);
        unitLayout.setVisibility(VISIBLE);
        iconLayout.setVisibility(VISIBLE);
        attachmentLayout.setVisibility(VISIBLE);
        // Current id and origin are cleared here; bindTopic and bindNote set them again only when
        // the item has attachments.
        attachmentLayout.setCurrentId(null);
        attachmentLayout.setFrom(-1);
        timeText.setVisibility(VISIBLE);
        unitText.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        folderText.setOnClickListener(null);

        readCountText.setVisibility(GONE);

        String string = context.getString(R.string.pcenter_contents_addFocus);
        addFriendText.setText(string);
        // Reset so that only the note branch below can mark the item private for the sync code.
        isPrivate = false;

        if (type == 1) {//话题
            // Topic branch: the right header block, sync label and notebook row are hidden, and
            // noteFolderVisible is cleared so sync events cannot bring the row back.
            rightLayout.setVisibility(GONE);
            uploadingText.setVisibility(GONE);
            noteTopicLayout.setVisibility(GONE);
            noteFolderVisible = false;
            contentDivider.setVisibility(VISIBLE);
            iconText.setVisibility(GONE);
            privateIcon.setVisibility(GONE);

            final Topic4Newest topic = info.getTopic();


            //isRecom:1是关注圈子 0没关注

            if (isRecom != 1) {
                // When isRecom is not 1, the icon gets the "小组" text but stays hidden.
                iconText.setVisibility(GONE);
                iconText.setText("小组");
            }

            /**1：关注圈子动态，有关注按钮*/
            Group4Newest circle = info.getCircle();
            if (circle != null) {
                // For an unfollowed circle (attention 0), a follow handler calling
                // onFollowGroupClick is attached to addFriendText, while the view itself is set
                // hidden. Attention 1 only hides both views, and a null circle leaves the baseline
                // in place.
                if (circle.getAttention() == 0) {//没关注
                    addFriendText.setVisibility(GONE);
                    attentionIcon.setVisibility(GONE);
                    addFriendText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (contentItemListener != null)
                                contentItemListener.onFollowGroupClick(info);
                        }
                    });
                } else if (circle.getAttention() == 1) {
                    attentionIcon.setVisibility(GONE);
                    addFriendText.setVisibility(GONE);
                }
            }
            // Runs after the circle block. bindTopic hides downArrow and attentionIcon again, so
            // the arrow reappears only through the titleType "10" check right after.
            bindTopic(topic, info.getCircle(), false);

            if (StringUtils.isEqual(titleType, "10")) {
                downArrow.setVisibility(VISIBLE);
            }
            // A recommended topic outside titleType "10" shows the recommend label only when the
            // creator's puid is not a friend. The header then switches to the divider form.
            if (recommend == 1
                    && !StringUtils.isEqual(titleType, "10")) {
                // 查看是否是好友
                if (contactManager.isPuidFriend(topic.getCreate_puid())) {
                    recommendText.setVisibility(GONE);

                } else {
                    recommendText.setVisibility(VISIBLE);
                }
                rightLayout.setVisibility(GONE);
                contentDivider.setVisibility(VISIBLE);
            }

        } else if (type == 2) {//笔记(type 1:话题类型 2:笔记类型）
            final NoteInfo note = info.getNote();
            // bindNote runs first; the ownership branches below override the header block, arrow
            // and notebook row it may have set.
            bindNote(note, false);

            // Own note: the arrow is hidden. The header block shows unless titleType is "10", and
            // the notebook row is always shown and remembered in noteFolderVisible.
            if (StringUtils.isEqual(note.getCreaterPuid(), currentPuid)) { //是我的笔记
                downArrow.setVisibility(GONE);
                if (StringUtils.isEqual(titleType, "10")) {
                    rightLayout.setVisibility(GONE);
                    contentDivider.setVisibility(VISIBLE);
                } else {
                    rightLayout.setVisibility(VISIBLE);
                    contentDivider.setVisibility(GONE);
                }

                noteFolderVisible = true;
                noteTopicLayout.setVisibility(VISIBLE);

                iconText.setVisibility(GONE);

                // 笔记 私密
                if (note.getOpenedState() == 0) {
                    privateIcon.setVisibility(VISIBLE);
                    isPrivate = true;
                }
                // 公共设置状态
                else if (note.getOpenedState() == 2) {
                    privateIcon.setVisibility(GONE);
                } else {
                    privateIcon.setVisibility(GONE);
                }

                // 笔记本
                String title = StringUtils.isEmpty(note.getNotebookCid()) ? "根目录" : note.getNotebookName();
                noteTopicText.setText(title);
            } else { // 不是我的笔记
                //显示朋友标签
                {
                    // 如果不是自己的
                    if (!contactManager.isPuidFriend(note.getCreaterPuid())
                            && !StringUtils.isEqual(note.getCreaterPuid(), selfPuid)
                            && StringUtils.isEqual(titleType, "10")
                    ) {
                        addFriendText.setVisibility(VISIBLE);
                        addFriendText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (contentItemListener != null)
                                    contentItemListener.onAddFriendClick(info);
                            }
                        });
                    } else if (!contactManager.isPuidFriend(note.getCreaterPuid())
                            && (recommend == 1
                            || StringUtils.isEqual(titleType, "12")
                            || StringUtils.isEqual(titleType, "13"))
                    ) {
                        addFriendText.setVisibility(VISIBLE);
                        addFriendText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (contentItemListener != null)
                                    contentItemListener.onAddFriendClick(info);
                            }
                        });
                    } else {
                        addFriendText.setVisibility(GONE);
                        addFriendText.setOnClickListener(null);
                    }
                }

                downArrow.setVisibility(GONE);
                // For titleType "10", the arrow shows only for other users' notes, and the school
                // name fills the unit label unless it is empty or equals the fixed "示例机构" text.
                if (StringUtils.isEqual(titleType, "10")) {// 出现删除
                    rightLayout.setVisibility(GONE);
                    contentDivider.setVisibility(VISIBLE);
                    // 如果不是自己的
                    if (!StringUtils.isEqual(note.getCreaterPuid(), selfPuid)) {
                        downArrow.setVisibility(VISIBLE);
                    }
                    String school = note.getSchoolname();
                    if (!StringUtils.isEmpty(school) && !StringUtils.isEqual(school, "示例机构")) {
                        unitText.setVisibility(VISIBLE);
                        unitText.setText(school);
                    }
                } else {
                    rightLayout.setVisibility(VISIBLE);
                    contentDivider.setVisibility(GONE);
                }
                privateIcon.setVisibility(GONE);

                noteTopicLayout.setVisibility(VISIBLE);
                noteFolderVisible = true;
                // For other users' notes, a missing notebook name leaves the row text empty. The
                // titleType "12" block below checks for that empty text.
                String title = StringUtils.isEmpty(note.getNotebookName()) ? "" : note.getNotebookName();
                noteTopicText.setText(title);
            }

            // Replaces any notebook-row listener that bindNote installed. Ownership is checked
            // again from info at click time: owners get onEditNoteClick, everyone else gets
            // onNotebookClick.
            noteTopicLayout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (StringUtils.isEqual(info.getNote().getCreaterPuid(), currentPuid)) {//是我的笔记
                        if (contentItemListener != null)
                            contentItemListener.onEditNoteClick(info);
                    } else {
                        //进笔记本详情
                        if (contentItemListener != null)
                            contentItemListener.onNotebookClick(info);
                    }
                }
            });

            // Same rule as for topics: a recommended note outside titleType "10" shows the
            // recommend label only for a non-friend creator and switches the header to the divider
            // form.
            if (recommend == 1
                    && !StringUtils.isEqual(titleType, "10")) {
                // 查看是否是好友
                if (contactManager.isPuidFriend(note.getCreaterPuid())) {
                    recommendText.setVisibility(GONE);
                } else {
                    recommendText.setVisibility(VISIBLE);
                }
                rightLayout.setVisibility(GONE);
                contentDivider.setVisibility(VISIBLE);
            }
        }

        if (type == 1 || type == 2) {
            attentionIcon.setVisibility(GONE);
            // On notebook pages the notebook label is hidden. Elsewhere it gets a listener that
            // opens the item's notebook through the ContentItemListener.
            if (fromNoteBook) {
                notebookText.setVisibility(GONE);
            } else {
                //查看所属笔记本
                notebookText.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if (contentItemListener != null)
                            contentItemListener.onNotebookClick(info);
                    }
                });
            }
        }

        // 话题类型再做处理
        if (StringUtils.isEqual(titleType, "12")) {//讨论

            // 机构处理
            {
                unitLayout.setVisibility(GONE);

            }

            // 笔记本
            {
                if (type == 2) {
                    if (!StringUtils.isEmpty(noteTopicText.getText().toString())) {
                        noteTopicLayout.setVisibility(VISIBLE);
                        noteFolderVisible = true;
                    } else {
                        noteTopicLayout.setVisibility(GONE);
                        noteFolderVisible = false;
                    }
                } else {
                    noteFolderVisible = false;
                    noteTopicLayout.setVisibility(GONE);
                }
            }
            recommendText.setVisibility(GONE);
        }

        // An activity item (isActivity 1) under titleType "1" or "12" reuses the recommend label
        // with the "活动" text and hides the notebook row. It runs after the "12" block, so it wins
        // over it.
        if ((StringUtils.isEqual(titleType, "1")
                || StringUtils.isEqual(titleType, "12"))
                && info.getIsActivity() == 1) {
            noteFolderVisible = false;
            noteTopicLayout.setVisibility(GONE);
            recommendText.setVisibility(VISIBLE);
            recommendText.setText("活动");
        }

        // 还有一些处理放到以上代码块的后面
        if (type == 2) {
            // 根据数据库同步状态信息显示笔记同步状态
            if (StringUtils.isEqual(info.getNote().getCreaterPuid(), currentPuid)) {//是我的笔记
                // Looked up by cid. A null result, meaning no locally stored note, skips the
                // edit-status check and falls to the no-label case unless the chat id matched.
                Note note = noteManager.getNoteByCid(info.getNote().getCid());
                if (StringUtils.isEqual(ChatSessionManager.getInstance().getCurrentChat(), info.getNote().getCid())) {
                    if (noteFolderVisible) {
                        noteTopicLayout.setVisibility(GONE);
                    }
                    uploadingText.setText("同步中");
                    privateIcon.setVisibility(GONE);
                    uploadingText.setVisibility(VISIBLE);
                } else if (note != null && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
                    if (noteFolderVisible) {
                        noteTopicLayout.setVisibility(GONE);
                    }
                    privateIcon.setVisibility(GONE);
                    uploadingText.setText("未同步");
                    uploadingText.setVisibility(VISIBLE);
                } else {
                    uploadingText.setVisibility(GONE);
                    if (noteFolderVisible) {
                        noteTopicLayout.setVisibility(VISIBLE);
                    }
                    if (isPrivate) {
                        privateIcon.setVisibility(VISIBLE);
                    }
                }
            } else {
                uploadingText.setVisibility(GONE);
                if (noteFolderVisible) {
                    noteTopicLayout.setVisibility(VISIBLE);
                }
                if (isPrivate) {
                    privateIcon.setVisibility(VISIBLE);
                }
            }
        }

        // Runs last, so the shared listeners are rebound for every item type, including types that
        // match neither branch.
        bindClickListeners();
    }

    /**
     * Fills the item from a topic: the group logo replaces the user avatar, and the creator shows
     * in the second name view. Images, folder-prefixed text, attachments, latest reply and praise
     * and reply counts come from the topic, and the read-count label appears only for the viewer's
     * own topic.
     */
    private void bindTopic(final Topic4Newest topic, Group4Newest circle, boolean setTopVisiable) {
        avatarImage.setVisibility(GONE);
        groupAvatarImage.setVisibility(VISIBLE);
        creator2Text.setVisibility(VISIBLE);
        creatorText.setVisibility(GONE);
        this.downArrow.setVisibility(GONE);
        this.attentionIcon.setVisibility(GONE);
        List<TopicImage> content_imgs = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        // Records whether images or attachments were found; when neither was found, the text area
        // gets more lines.
        boolean found = false;
        // Videos and other attachments take separate paths. With attachments [video, file, video],
        // otherAttachmentIndex is 1 and the filtered list is [video 0, video 2]. The videos go to
        // imageLayout, and attachmentLayout shows the list starting at index 1.
        int otherAttachmentIndex = findOtherAttachmentIndex(attachments);
        ArrayList<Attachment> filteredAttachments = filterSpecialAttachments(attachments);
        //绑定图片
        {
            if (content_imgs != null && !content_imgs.isEmpty()) {
                this.imageLayout.setVisibility(VISIBLE);
                // manyImages uses the topic's reported image total, not the list length. A total
                // of 9 gives true, and a total of 6 gives false.
                boolean manyImages = topic.getContent_imgs_size() > 6;
                if (filteredAttachments != null && !filteredAttachments.isEmpty()) {
                    imageLayout.bindTopicImagesAndAttachments(content_imgs, filteredAttachments, manyImages);
                } else {
                    imageLayout.bindTopicImagesAndAttachments(content_imgs, (List<Attachment>) null, manyImages);
                }

                // With images shown, text is limited to 2 title lines and 3 content and folder
                // lines so the item stays compact.
                titleText.setMaxLines(2);
                contentText.setMaxLines(3);
                folderText.setMaxLines(3);
                found = true;
            } else if (attachments != null && !attachments.isEmpty()) {
                if (filteredAttachments != null && !filteredAttachments.isEmpty()) {
                    this.imageLayout.bindTopicImagesAndAttachments(null, filteredAttachments, false);
                    this.imageLayout.setVisibility(VISIBLE);
                } else {
                    this.imageLayout.setVisibility(GONE);
                }
                contentText.setMaxLines(3);
                folderText.setMaxLines(3);
                found = true;
            }

            // With neither images nor attachments, text may use up to 3 title lines and 5 content
            // and folder lines.
            if (found == false) {
                imageLayout.setVisibility(GONE);
                titleText.setMaxLines(3);
                contentText.setMaxLines(5);
                folderText.setMaxLines(5);
            }
        }
        // This name is replaced at the end of the method by the circle name carried on the topic.
        if (circle != null)
            notebookText.setText(circle.getName());
        notebookText.setVisibility(VISIBLE);
        creator2Text.setText(topic.getCreaterName());
        creator2Text.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The numeric creator id is turned into a string by appending "".
                LoginInfoActivity.start(context, topic.getCreaterId() + "", topic.getCreate_puid());
            }
        });
        timeText.setText(TimeFormatter.formatTime(topic.getUpdate_time()));
        groupAvatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onNotebookClick(ShareDynamicItemView.this.dataInfo);
            }
        });

        // A topic counts as the viewer's when either the creator uid or puid matches. The read
        // label opens FriendFlowerFragment only when the count is above 0; otherwise its listener
        // is cleared so a handler from an earlier item does not stay.
        if (StringUtils.isEqual(topic.getCreaterId() + "", selfUid) || StringUtils.isEqual(topic.getCreate_puid() + "", selfPuid)) {
            readCountText.setVisibility(VISIBLE);
            readCountText.setText(getResources().getString(R.string.topiclist_code_Read)
                    + NumberFormatUtils.formatCount(topic.getReadPersonCount()));
            if (topic.getReadPersonCount() > 0) {
                readCountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", topic.getId() + "");
                        bundle.putInt("readCount", topic.getReadPersonCount());
                        FragmentLauncher.startFragment(context, FriendFlowerFragment.class, bundle);
                    }
                });
            } else {
                readCountText.setOnClickListener(null);
            }
        } else {
            readCountText.setVisibility(GONE);
            readCountText.setOnClickListener(null);
        }

        flowerView.setVisibility(GONE);

        if (circle != null) {
            loadGroupLogo(circle);
        }

        String content = topic.getContent();
        String title = topic.getTitle();
        // The existing LayoutParams object is edited in place. A blank title gives a top margin of
        // 0, and any other title gives 10dp converted to pixels.
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils.isBlank(title)) {
            titleText.setVisibility(GONE);
            contentParams.topMargin = 0;
        } else {
            titleText.setVisibility(VISIBLE);
            contentParams.topMargin = DensityUtils.dpToPx(context, 10.0F);
            HighlightUtil.setHighlightedText(titleText, title);
        }
        List<PrefixItem> prefixItems = topic.getPrefix();

        String folderLink = null;
        PrefixItem.PrefixFolder prefixFolder = null;

        // Only the first prefix item is inspected. When its type is 1, its folder name becomes the
        // link text and its folder is kept for the click handler.
        if (prefixItems != null && !prefixItems.isEmpty()
                && prefixItems.get(0) != null
                && prefixItems.get(0).getPrefixType() == 1/**1：文件夹*/) {
            prefixFolder = prefixItems.get(0).getPrefixFolder();
            folderLink = prefixFolder.folderName;
        }
        // The content area shows if there is any prefix item or any content. Example: one
        // non-folder prefix item and empty content leave the area visible, but both folderText and
        // contentText hidden.
        if ((prefixItems != null && !prefixItems.isEmpty()) || !StringUtils.isEmpty(content)) {
            contentLayout.setVisibility(VISIBLE);
            if (StringUtils.isEmpty(folderLink)) {
                folderText.setVisibility(GONE);
            } else {
                folderText.setVisibility(VISIBLE);
                folderText.setText(folderLink);
                // The anonymous listener stores the folder through its own init method because
                // prefixFolder is assigned twice. That makes it not effectively final, so the
                // inner class cannot capture it.
                folderText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(folder);
                    }

                    PrefixItem.PrefixFolder folder;

                    private OnClickListener init(PrefixItem.PrefixFolder folder) {
                        this.folder = folder;
                        return this;
                    }
                }.init(prefixFolder));

            }
            // With no content but a folder link, contentText shows just the folder name, coloured
            // with the fixed parsed colour.
            if (TextUtils.isEmpty(content)) {
                contentText.setVisibility(GONE);
                try {
                    if (!StringUtils.isEmpty(folderLink) && folderLink != null) {
                        contentText.setVisibility(VISIBLE);
                        SpannableString span = new SpannableString(folderLink);
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setText(span);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentText.setVisibility(VISIBLE);
                try {
                    if (!StringUtils.isEmpty(folderLink) && folderLink != null) {
                        // The folder name is put in front of the content, and the colour span
                        // covers only the name. Example: folder "Docs" and content "hello" give
                        // "Docshello", with the span on indices 0 to 4.
                        String contentTemp = folderLink + content;
                        SpannableString span = new SpannableString(contentTemp);
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setText(span);
                    } else {
                        contentText.setText(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            contentLayout.setVisibility(GONE);
        }

        // 处理附件
        if (attachments != null && !attachments.isEmpty()) {
            NoteAttachmentHelper.bindItemLongClick(attachmentLayout);
            attachmentLayout.setCurrentId(String.valueOf(topic.getId()));
        } else {
            attachmentLayout.setVisibility(GONE);
        }

        // Final visibility is decided here, whatever the previous block did. The list shows from
        // the first non-video attachment, so a list of only videos leaves attachmentLayout hidden
        // and the videos appear only in imageLayout.
        if (otherAttachmentIndex != -1) {
            attachmentLayout.setVisibility(VISIBLE);
            attachmentLayout.setAttachments(attachments, otherAttachmentIndex);

        } else {
            attachmentLayout.setVisibility(GONE);

        }
        // A null latest reply hides the comment row and the bottom line.
        setLastReplyView(topic.getLastReply());
        // An isPraise of 0 shows the empty praise icon; any other value shows the praised icon.
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Counts of zero or below show the fixed like and review labels instead of a number.
        if (topic.getPraise_count() <= 0) {
            praiseText.setText(R.string.topic_like);
        } else {
            String praiseCount = NumberFormatUtils.formatCount(topic.getPraise_count());
            praiseText.setText(praiseCount);
        }

        if (topic.getReply_count() <= 0) {
            replyText.setText(R.string.topic_review);
        } else {
            replyText.setText(NumberFormatUtils.formatCount(topic.getReply_count()));
        }
        // Removes the arrow drawable that bindNote adds, since the same notebook label is reused
        // for topics.
        notebookText.setCompoundDrawables(null, null, null, null);
        notebookText.setText(topic.getCircleName());
    }

    /**
     * Shows textString in textView, with the folder name turned into a tappable link that opens
     * the folder. Empty or null text hides the view. With no usable folder name, the plain text is
     * set without highlighting.
     */
    private void bindTextWithFolderLink(final String textString, TextView textView, final PrefixItem.PrefixFolder folder, DynamicDataInfo dataModel) {
        if (textString == null || StringUtils.isEmpty(textString.toString())) {
            textView.setVisibility(GONE);
            return;
        }
        textView.setVisibility(VISIBLE);
        // The highlighted form is used only when a link span is built; the no-folder path sets the
        // raw string.
        CharSequence text = HighlightUtil.highlightText(context, textString);
        try {
            if (folder == null || StringUtils.isEmpty(folder.folderName)) {
                textView.setText(textString);
                return;
            }
            // When the folder name does not occur in the text, the method returns without changing
            // the view's text.
            int matchIndex = textString.indexOf(folder.folderName);
            if (matchIndex < 0) {
                return;
            }

            SpannableString span = new SpannableString(text);
            // The span has no underline and uses the fixed parsed link colour, and a tap on it
            // calls openFolder with the given folder.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openFolder(folder);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#0099FF"));
                }

            }, matchIndex, matchIndex + folder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what sends taps on the text to the ClickableSpan; without it
            // the span is drawn but cannot be clicked.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(span);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the view's movement method, so taps no longer go to spans, and sets a
     * SpannableString built from the current text. Any exception is printed.
     */
    private void clearClickableSpans(TextView textView) {
        CharSequence text = textView.getText();
        try {
            SpannableString span = new SpannableString(text);
            span.setSpan(null, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(null);
            textView.setText(span);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFolder(PrefixItem.PrefixFolder folder) {
        // folderId is cast to int for the navigator, so a value outside the int range wraps.
        GroupNavigator.openTopicListInFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, null);
    }

    private void loadGroupLogo(Group4Newest circle) {
        // Loads the circle logo into the group avatar, with the default head image as placeholder.
        ActivityUtils.loadImage(getContext(), circle.getLogo(), groupAvatarImage, R.drawable.icon_user_head_portrait);
    }

    /**
     * Fills the item from a note: the creator avatar and name open the creator's profile by puid.
     * The flower statistic shows only when flower data exists, and the read-count label appears
     * only for the viewer's own note. It also binds trimmed content, attachments with note origin,
     * latest reply, counts, and the notebook label with a trailing arrow.
     */
    private void bindNote(final NoteInfo note, boolean setTopVisiable) {
        avatarImage.setVisibility(VISIBLE);
        groupAvatarImage.setVisibility(GONE);
        creator2Text.setVisibility(GONE);
        creatorText.setVisibility(VISIBLE);
        creatorText.setMaxEms(6);
        this.attentionIcon.setImageResource(R.drawable.icon_attention_avatars);

        // For the listed content tags, the right header block shows and the notebook row opens the
        // notebook. setDynamicDataInfo later replaces this row listener for every note.
        if (!StringUtils.isEmpty(contentTag) && (contentTag.equals("note_topic")//笔记
                || contentTag.equals("note")//笔记本的笔记
                || contentTag.equals("topic")//我的创建话题
        )) {
            rightLayout.setVisibility(VISIBLE);
            contentDivider.setVisibility(GONE);
            iconText.setVisibility(GONE);
            downArrow.setVisibility(GONE);
            attentionIcon.setVisibility(GONE);
            noteTopicText.setText(note.getNotebookName());
            noteTopicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (contentItemListener != null)
                        contentItemListener.onNotebookClick(dataInfo);
                }
            });
        }

        List<NoteImage> noteImgs = note.getImgs();
        ArrayList<Attachment> attachments = note.getAttachment();
        boolean found = false;
        int otherAttachmentIndex = findOtherAttachmentIndex(attachments);
        ArrayList<Attachment> filteredAttachments = filterSpecialAttachments(attachments);
        //绑定图片
        {
            if (noteImgs != null && !noteImgs.isEmpty()) {
                this.imageLayout.setVisibility(VISIBLE);
                // As for topics, manyImages uses the note's reported image total, so a total above
                // 6 sets it.
                boolean manyImages = note.getImgs_size() > 6;
                if (filteredAttachments != null && !filteredAttachments.isEmpty()) {
                    imageLayout.bindAttachmentList(noteImgs, filteredAttachments, manyImages);
                } else {
                    imageLayout.bindAttachmentList(noteImgs, (List<Attachment>) null, manyImages);
                }
                titleText.setMaxLines(2);
                contentText.setMaxLines(3);
                found = true;
            } else if (attachments != null && !attachments.isEmpty()) {
                if (filteredAttachments != null && !filteredAttachments.isEmpty()) {
                    imageLayout.bindAttachmentList(null, filteredAttachments, false);
                    imageLayout.setVisibility(VISIBLE);
                } else {
                    imageLayout.setVisibility(GONE);
                }
                titleText.setMaxLines(2);
                contentText.setMaxLines(3);
                found = true;
            }

            if (found == false) {
                imageLayout.setVisibility(GONE);
                titleText.setMaxLines(3);
                contentText.setMaxLines(5);
            }
        }
        creatorText.setText(note.getCreaterName());
        creatorText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        timeText.setText(TimeFormatter.formatTime(note.getUpdateTime()));
        avatarImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        // The flower view gets an Account built from the note. The uid and name come from the
        // creator, the puid from the flower data, and sex is -1. Mode 1 is passed only when
        // setTopVisiable is true.
        if (note.getFlowerData() != null) {
            Account user = new Account();
            user.setUid(note.getCreaterId());
            user.setName(note.getCreaterName());
            user.setPuid(note.getFlowerData().getPuid());
            user.setSex(-1);
            flowerView.bindData(note.getFlowerData().getCount(), user, setTopVisiable ? 1 : 0);
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(GONE);
        }
        // Ownership here compares only the creator puid. The read label opens NoteReadListFragment
        // only for counts above 0.
        if (StringUtils.isEqual(note.getCreaterPuid() + "", selfPuid)) {
            readCountText.setVisibility(VISIBLE);
            readCountText.setText(getResources().getString(R.string.topiclist_code_Read)
                    + NumberFormatUtils.formatCount(note.getReadPersonCount()));
            if (note.getReadPersonCount() > 0) {
                readCountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        FragmentLauncher.startFragment(context, NoteReadListFragment.class, bundle);
                    }
                });
            } else {
                readCountText.setOnClickListener(null);
            }
        } else {
            readCountText.setVisibility(GONE);
            readCountText.setOnClickListener(null);
        }


        loadCreatorAvatar(note.getCreaterPic());

        String content = note.getContent();
        String title = note.getTitle();
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils.isBlank(title)) {
            titleText.setVisibility(GONE);
            contentParams.topMargin = 0;
        } else {
            titleText.setVisibility(VISIBLE);
            contentParams.topMargin = DensityUtils.dpToPx(context, 10.0F);
            HighlightUtil.setHighlightedText(titleText, title);
        }
        // Empty content, or content that trimBlankLines reduces to empty, hides both the content
        // text and the whole content area.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(GONE);
            contentLayout.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            folderText.setVisibility(GONE);
            // Blank lines are collapsed and one outer newline is removed from each end before
            // highlighting.
            String trimedContent = trimBlankLines(content);
            if (StringUtils.isEmpty(trimedContent)) {
                contentText.setVisibility(GONE);
                contentLayout.setVisibility(GONE);
            } else {
                HighlightUtil.setHighlightedText(contentText, trimedContent);
            }
        }

        // 处理附件
        if (attachments != null && !attachments.isEmpty()) {
            NoteAttachmentHelper.bindItemLongClick(attachmentLayout);
            attachmentLayout.setCurrentId(note.getCid());
            // Note attachments are tagged with the note cid and the FROM_NOTE origin; topics leave
            // the origin at -1.
            attachmentLayout.setFrom(CommonCodes.FROM_NOTE);
        } else {
            attachmentLayout.setVisibility(GONE);
        }

        // Same final rule as for topics: attachmentLayout shows only when a non-video attachment
        // exists, starting from the first one.
        if (otherAttachmentIndex != -1) {
            attachmentLayout.setVisibility(VISIBLE);
            attachmentLayout.setAttachments(attachments, otherAttachmentIndex);

        } else {
            attachmentLayout.setVisibility(GONE);
        }

        setLastReplyView(note.getLastReply());

        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        if (note.getPraise_count() <= 0) {
            praiseText.setText(R.string.topic_like);
        } else {
            praiseText.setText(NumberFormatUtils.formatCount(note.getPraise_count()));
        }

        if (note.getReply_count() <= 0) {
            replyText.setText(R.string.topic_review);
        } else {
            replyText.setText(NumberFormatUtils.formatCount(note.getReply_count()));
        }

        Drawable drawable = getResources().getDrawable(R.drawable.dynamic_down_arrow_ss);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Puts the arrow on the right of the notebook label; bindTopic clears it again when this
        // view later shows a topic.
        notebookText.setCompoundDrawables(null, null, drawable, null);
        notebookText.setText(note.getNotebookName());
    }

    /**
     * Collapses runs of blank lines into one newline and removes one leading and one trailing
     * newline. Null or whitespace-only input gives "". Example: "\n\na\n \n\nb\n" becomes
     * "\na\nb\n" after the regex, "a\nb\n" after the leading cut, and "a\nb" after the trailing
     * cut.
     */
    public static String trimBlankLines(String str) {

        String content = "";
        {
            if (str != null)
                content = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(str).replaceAll("\n");
        }

        if (StringUtils.isEmpty(content.trim())) {
            return "";
        }

        if (!StringUtils.isEmpty(content) && content.charAt(0) == '\n') {
            content = content.substring(1, content.length());
        }

        if (!StringUtils.isEmpty(content) && content.charAt(content.length() - 1) == '\n') {
            content = content.substring(0, content.length() - 1);
        }

        return content;
    }

    /**
     * Index of the first video attachment, or -1 for null, empty or video-free input.
     */
    private int findSpecialAttachmentIndex(List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i).getAttachmentType() == Attachment.TYPE_VIDEO) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Index of the first attachment that is not a video, or -1 for null, empty or all-video input.
     * attachmentLayout starts its list at this index.
     */
    private int findOtherAttachmentIndex(List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i).getAttachmentType() != Attachment.TYPE_VIDEO) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a new list of the video attachments in their original order. Null or empty input
     * gives null, and input without videos gives an empty list; callers treat both as "no videos".
     */
    private ArrayList<Attachment> filterSpecialAttachments(List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            ArrayList<Attachment> result = new ArrayList<Attachment>();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                    result.add(attachment);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Shows the latest reply's author, text and time, or hides the comment row and bottom line
     * when reply is null. Tapping the author opens their profile with puid and uid as strings.
     */
    private void setLastReplyView(final LastReply reply) {
        if (reply != null) {
            commentLayout.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);
            commentNameText.setText(reply.getName() + "：");
            commentNameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                    intent.putExtra("puid", reply.getCreaterPuid() + "");
                    intent.putExtra("uid", reply.getUid() + "");
                    getContext().startActivity(intent);

                }
            });

            // A reply with empty content shows the fixed "[图片]" text instead of its body.
            if (StringUtils.isEmpty(reply.getContent())) {
                commentText.setText("[图片]");
            } else {
                commentText.setText(SmileUtils.getSmiledText(getContext(), reply.getContent(), true));
            }
            // The time is formatted with TimeFormatter's comment-time format, which takes the
            // context.
            commentTimeText.setText(TimeFormatter.formatCommentTime(reply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * 装载创建人头像
     */
    private void loadCreatorAvatar(String path) {
        // Loads the creator picture, with the default head image as placeholder.
        ActivityUtils.loadImage(getContext(), path, avatarImage, R.drawable.icon_user_head_portrait);
    }

    /**
     * Every click handler checks this for null, so until it is set, taps on the item do nothing.
     */
    public void setContentItemListener(ContentItemListener listener) {
        this.contentItemListener = listener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * @param fromHomeDynamic true:首页动态  false:笔记本详情页动态
     */
    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }


    /**
     * Looked up in init; setDynamicDataInfo hides it at the start of every binding.
     */
    private TextView privateNoteText;// 笔记 私密

    /**
     * Delivered on the main thread. Status 0 shows "同步中" and hides the notebook row and private
     * icon. Status 1 removes the label and restores the row and icon according to
     * noteFolderVisible and isPrivate. Status 2 shows "未同步". Other statuses change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteSyncEvent event) {
        if (!attachedToWindow) {
            return;
        }
        // Only note items whose cid matches the event are updated; events for other notes and for
        // topics are ignored.
        if (dataInfo.getType() == 2 && StringUtils.isEqual(dataInfo.getNote().getCid(), event.getCid())) {
            int status = event.getStatus();
            if (status == 0) {
                uploadingText.setText("同步中");
                uploadingText.setVisibility(VISIBLE);
                // Status 0 hides the notebook row without checking noteFolderVisible; status 1
                // later restores it only when that flag is set.
                noteTopicLayout.setVisibility(GONE);
                privateIcon.setVisibility(GONE);
            } else if (status == 1) {
                uploadingText.setVisibility(GONE);
                if (noteFolderVisible) {
                    noteTopicLayout.setVisibility(VISIBLE);
                }
                if (isPrivate) {
                    privateIcon.setVisibility(VISIBLE);
                }
            } else if (status == 2) {
                uploadingText.setText("未同步");
                uploadingText.setVisibility(VISIBLE);
                privateIcon.setVisibility(GONE);
                noteTopicLayout.setVisibility(GONE);
            }
        }
    }


}
