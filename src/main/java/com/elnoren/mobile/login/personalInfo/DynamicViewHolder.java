/*
 * Renders one entry of a feed of notes and group topics into a RecyclerView row, and forwards taps
 * to a ContentItemListener. The constructor looks up every child view and attaches fixed click
 * handlers that read whichever item the latest bind call stored. bind resets the shared flags and
 * picks the state of the follow/add-friend button from the recommendation flag, friend status and
 * group attention. It then hands off to bindTopic, to bindTopicInGroup (when from is "note_topic",
 * "note" or "topic") or to bindNote, which each fill the same shared views: images, line limits,
 * text, attachment, last reply, praise and read count. The setters for from, hideNotebook,
 * showAddFriend and the flower provider must run before bind to affect it, while the listener is
 * only read when a tap happens.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.FriendFlowerFragment;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteReadListFragment;
import com.elnoren.mobile.note.widget.ShareNoteItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.util.ViewUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表项的ViewHolder
 */
public class DynamicViewHolder extends RecyclerView.ViewHolder {

    /**
     * Used to start profile activities, to load resources and strings, and checked for
     * BaseFragmentActivity before read-count taps can open a fragment.
     */
    private Context context;
    /**
     * Item from the latest bind call; the handlers from bindClickListeners read this field at tap
     * time, so a recycled holder reports its current item, not the one it had when the handlers
     * were attached.
     */
    private DynamicDataInfo dataInfo;

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * When true, bind hides notebookView and attaches no source-click handler to it.
     */
    private boolean hideNotebook = false;
    /**
     * Only consulted for friends who are not recommended: it decides whether the button gets the
     * remove text and an attention handler.
     */
    private boolean showAddFriend = true;
    private Handler handler = new Handler();
    /**
     * May stay null; every click path checks for null first, so taps are ignored until setListener
     * is called.
     */
    private ContentItemListener listener;
    /**
     * Empty by default, which sends topics to bindTopic and leaves the note header panel hidden;
     * "note_topic", "note" or "topic" switch to the in-group layout.
     */
    private String from = "";
    /**
     * Optional; when null, the flower view stays hidden for every item.
     */
    private FlowerProvider flowerProvider;
    private ContactManager contactManager;
    public TextView addFriendButton;
    private TextView iconView;
    /**
     * Read once in initViews from the current account, so a holder keeps the uid that was current
     * when it was built.
     */
    public String currentUid;
    /**
     * Starts hidden in initViews and is made visible only by bindTopicInGroup or by bindNote when
     * from matches.
     */
    View rightLayout;//小组信息部分
    private View privateIcon;
    private TextView creatorView;
    private TextView creator2View;
    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    public TextView deleteButton;
    private ImageView downIcon;
    private ImageView praiseIcon;
    private TextView praiseCountView;
    private ViewGroup praiseLayout;
    private TextView replyCountView;
    private ViewGroup replyLayout;
    private TextView notebookView;
    private ShareNoteItemImageLayout imagesLayout;

    private CircleImageView avatarView;// 如果是笔记的话显示
    private GroupAvatar groupAvatarView;//如果是话题的话显示
    private ImageView attentionIcon;
    private View attachmentLayout;
    public ViewAttachment forwardInfoView;
    private ImageView attachmentMoreIcon;

    public View commentLayout;
    public TextView commentNameView;
    public TextView commentView;
    public TextView commentTimeView;
    public TextView readCountView;

    TextView notebookNameView;
    private StatisUserDataView userFlowerView;
    TextView privateNoteView;

    /**
     * Context and views are set up before any bind call; the click handlers need no item until a
     * tap occurs.
     */
    public DynamicViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        initViews(context, itemView);
    }


    /**
     * Compared by exact string in bind and bindNote, so any value other than the three recognised
     * keys behaves like the empty default.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Resolves every child view once so that bind never has to search the view tree, then caches
     * the current uid and wires the item-independent click handlers.
     */
    private void initViews(Context context, View itemView) {
        contactManager = ContactManager.getInstance(context);
        avatarView = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
        groupAvatarView = (GroupAvatar) itemView.findViewById(R.id.ga_avatar);
        attentionIcon = (ImageView) itemView.findViewById(R.id.ivAttention);
        iconView = (TextView) itemView.findViewById(R.id.iv_icon);
        downIcon = (ImageView) itemView.findViewById(R.id.ivDown);
        addFriendButton = (TextView) itemView.findViewById(R.id.tvAddFriend);

        creatorView = (TextView) itemView.findViewById(R.id.tv_creator);
        creator2View = (TextView) itemView.findViewById(R.id.tv_creator2);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        titleView = (TextView) itemView.findViewById(R.id.tv_note_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_note_content);
        deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);

        praiseIcon = (ImageView) itemView.findViewById(R.id.ivPraise);
        praiseCountView = (TextView) itemView.findViewById(R.id.tvPraise);
        replyCountView = (TextView) itemView.findViewById(R.id.tvReply);
        notebookView = (TextView) itemView.findViewById(R.id.tv_notebook);
        imagesLayout = (ShareNoteItemImageLayout) itemView.findViewById(R.id.vg_images);
        attachmentLayout = ViewUtils.findView(itemView, R.id.rl_view_attachment);
        forwardInfoView = (ViewAttachment) ViewUtils.findView(itemView, R.id.view_forward_info);
        attachmentMoreIcon = (ImageView) ViewUtils.findView(itemView, R.id.iv_attch_more);
        readCountView = (TextView) itemView.findViewById(R.id.tv_read_count);

        praiseLayout = (ViewGroup) itemView.findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) itemView.findViewById(R.id.rlReply);
        commentLayout = itemView.findViewById(R.id.llComment);
        commentNameView = (TextView) itemView.findViewById(R.id.tvCommentName);
        commentView = (TextView) itemView.findViewById(R.id.tvComment);
        commentTimeView = (TextView) itemView.findViewById(R.id.tvCommentTime);
        userFlowerView = (StatisUserDataView) itemView.findViewById(R.id.userFlower);

        rightLayout = itemView.findViewById(R.id.llRight);
        notebookNameView = (TextView) itemView.findViewById(R.id.tv_Note_Topic);
        privateNoteView = (TextView) itemView.findViewById(R.id.tvPrivateNote);
        // Hidden until a bind path decides it belongs in this row.
        rightLayout.setVisibility(View.GONE);
        privateIcon = itemView.findViewById(R.id.iv_icon_private);
        // getCurrentAccount() is dereferenced here, so a current account must exist when the
        // holder is constructed.
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Must run after all views are found, because it attaches handlers to praiseLayout,
        // replyLayout, commentLayout, deleteButton and downIcon.
        bindClickListeners();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        //动态点赞
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these handlers passes dataInfo, so the listener receives the item
                // currently bound to this row.
                if (listener != null) {
                    listener.onPraiseClick(dataInfo);
                }
            }
        });
        //动态点击
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(dataInfo);
                }
            }
        });
        //动态评论点击
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(dataInfo);
                }
            }
        });
        //动态删除点击
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(dataInfo);
                }
            }
        });
        //动态向下点击
        downIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Unlike the other handlers, this one also passes the tapped icon view to the
                    // listener.
                    listener.onMoreClick(dataInfo, v);
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    public void bind(final DynamicDataInfo info) {
        // Stored first so that taps on the fixed handlers resolve to this item even while the rest
        // of bind is still running.
        this.dataInfo = info;
        //动态种类 type 1话题 否则笔记
        int type = info.getType();
        //动态推荐 1推荐
        int isRecom = info.getIsRecom();
        // Stays false for recommended items; it is later passed into the bind paths and becomes
        // the 1 or 0 relation argument of the flower view.
        boolean isFriend = false;
        //默认均隐藏关注按钮
        attentionIcon.setVisibility(View.GONE);

        // The holder is reused across items, so these views are reset on every bind before the
        // branches below decide their state.
        downIcon.setVisibility(View.VISIBLE);
        privateNoteView.setVisibility(View.GONE);
        userFlowerView.setVisibility(View.GONE);
        privateIcon.setVisibility(View.GONE);

        // A recommended item always shows the add-friend button wired to onAddFriendClick,
        // whatever the real friend status is; iconView gets its label but stays hidden.
        if (isRecom == 1) {//推荐的
            addFriendButton.setVisibility(View.VISIBLE);
            addFriendButton.setText(R.string.add_friend_attention);
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddFriendClick(info);
                    }
                }
            });
            // The label text is set while the view stays GONE; bindTopicInGroup later overwrites
            // it and shows it.
            iconView.setVisibility(View.GONE);
            iconView.setText("推荐");

            notebookView.setVisibility(View.GONE);
            isFriend = false;
        } else {

            iconView.setVisibility(View.GONE);
            notebookView.setVisibility(View.GONE);
            // Friend status comes from the local contact manager, keyed by the item's creator id.
            isFriend = contactManager.isFriend(info.getCreateId());

            // The creator is the signed-in user, so there is no follow or add-friend action at
            // all.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), info.getCreateId())) {
                addFriendButton.setVisibility(View.GONE);
            } else if (isFriend) {
                addFriendButton.setVisibility(View.GONE);

                // The button stays GONE in this case as well; the flag only changes its text and
                // handler to the remove/attention action.
                if (showAddFriend) {
                    addFriendButton.setVisibility(View.GONE);
                    addFriendButton.setText(R.string.remove_friend_attention);
                    addFriendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAttentionClick(info);
                            }
                        }
                    });
                }

            } else {
                // A creator who is neither the current user nor a friend gets a visible add-friend
                // button wired to onAddFriendClick.
                addFriendButton.setText(R.string.add_friend_attention);
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddFriendClick(info);
                        }
                    }
                });
            }
        }
        //动态种类 type 1话题 否则笔记
        if (type == 1) {
            // Topics use the circle (group) data; any other type value falls through to the note
            // path.
            Topic4Newest topic = info.getTopic();
            if (isRecom != 1) {
                iconView.setVisibility(View.GONE);
                iconView.setText("小组");
            }
            Group4Newest group = info.getCircle();
            if (group != null) {
                // When the current user does not follow the group, the button set above is
                // replaced: it is hidden, given the follow text and wired to onAttentionClick, so
                // group attention takes precedence over friend status for topics.
                if (group.getAttention() == 0) {
                    addFriendButton.setVisibility(View.GONE);
                    attentionIcon.setVisibility(View.GONE);
                    addFriendButton.setText("+关注");
                    addFriendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAttentionClick(info);
                            }
                        }
                    });
                } else if (group.getAttention() == 1) {
                    // bindTopic and bindTopicInGroup both run after this and set attentionIcon
                    // back to GONE, so the icon's final state is decided there.
                    attentionIcon.setVisibility(View.VISIBLE);
                    addFriendButton.setVisibility(View.GONE);
                }
            }
            // For example, from "topic" leads to bindTopicInGroup with a user avatar and the group
            // header panel, while from "" leads to bindTopic with the group avatar.
            if (!StringUtils.isEmpty(from) && (from.equals("note_topic") || from.equals("note") || from.equals("topic"))) {
                bindTopicInGroup(topic, info.getCircle(), isFriend);

            } else {
                bindTopic(topic, info.getCircle(), isFriend);
            }

        } else {
            NoteInfo note = info.getNote();
            bindNote(note, isFriend);
            // Compared with the uid cached at construction; getCreateId() is dereferenced, so it
            // must not be null here.
            if (info.getCreateId().equals(currentUid)) {
                downIcon.setVisibility(View.GONE);
                // An opened state of 0 marks the note as private, and the lock icon is shown only
                // on the user's own notes; downIcon ends up hidden for every note, because both
                // branches set it GONE.
                if (note.getOpenedState() == 0) {
                    privateIcon.setVisibility(View.VISIBLE);
                } else {
                    privateIcon.setVisibility(View.GONE);
                }
                String noteTopic = "";
                // A note with no notebook id is labelled with the root label instead of a notebook
                // name.
                if (StringUtils.isEmpty(note.getNotebookCid())) {
                    noteTopic = "根目录";
                } else {
                    noteTopic = note.getNotebookName();
                }
                notebookNameView.setText(noteTopic);
            } else {
                // For notes by other users the panel label is forced visible and is blank when the
                // notebook name is empty.
                downIcon.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
                notebookNameView.setVisibility(View.VISIBLE);

                String noteTopic = "";

                if (StringUtils.isEmpty(note.getNotebookName())) {
                    noteTopic = "";
                } else {
                    noteTopic = note.getNotebookName();
                }
                notebookNameView.setText(noteTopic);


            }

            // Set after bindNote, so this handler replaces the one bindNote attached: own notes go
            // to onOwnNotebookClick and all others go to onSourceClick.
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.getCreateId().equals(currentUid)) {
                        if (listener != null) {
                            listener.onOwnNotebookClick(info);
                        }
                    } else {
                        if (listener != null) {
                            listener.onSourceClick(info);
                        }
                    }

                }
            });
        }
        // Only bindTopic makes notebookView visible; for notes and in-group topics it stays hidden
        // from earlier in bind, so this handler only matters for topics shown outside a group.
        if (hideNotebook) {
            notebookView.setVisibility(View.GONE);
        } else {
            notebookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSourceClick(info);
                    }
                }
            });
        }
    }

    /**
     * 显示小组动态
     *
     * @param topic
     * @param isFriend
     */
    private void bindTopic(final Topic4Newest topic, final Group4Newest group, boolean isFriend) {
        // Group-feed layout: shows the group avatar and the second creator label instead of the
        // user avatar, and leaves the more icon visible.
        avatarView.setVisibility(View.GONE);
        groupAvatarView.setVisibility(View.VISIBLE);
        creator2View.setVisibility(View.VISIBLE);
        creatorView.setVisibility(View.GONE);
        downIcon.setVisibility(View.VISIBLE);

        attentionIcon.setImageResource(R.drawable.icon_attention_avatars_yuan);
        attentionIcon.setVisibility(View.GONE);


        // Line limits depend on the media. With images or attachments both title and content get 3
        // lines; with neither, content gets 5 lines, so a text-only topic shows more text.
        List<TopicImage> content_imgs = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        if (content_imgs != null && !content_imgs.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.setTopicImageList(content_imgs);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else if (attachments != null && !attachments.isEmpty()) {
            imagesLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }
        // The creator id is concatenated with "" to make a string before it is compared with the
        // current uid, so the delete button shows only on the user's own topics.
        if (("" + topic.getCreaterId()).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // This text is replaced further down by topic.getCircleName(), so the row ends up showing
        // the circle name.
        notebookView.setText(group != null ? group.getName() : "");
        notebookView.setVisibility(View.VISIBLE);
        // Prefers the name the contact manager knows for this user and falls back to the topic's
        // creator name.
        String nameToDisplay = contactManager.getDisplayName(topic.getCreaterId() + "", topic.getCreaterName());

        creator2View.setText(nameToDisplay);

        creator2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("uid", "" + topic.getCreaterId());
                context.startActivity(intent);
            }
        });

        // The row shows when the topic was updated, formatted by TimeFormatter.
        timeView.setText(TimeFormatter.formatTime(topic.getUpdate_time()));
        groupAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSourceClick(dataInfo);
                }
            }
        });

        // The topic's group is passed straight through. bindGroupAvatar shows an empty avatar for
        // a null group.
        bindGroupAvatar(group);
        // A blank title, whitespace included, hides the title view; content is hidden only when it
        // is null or empty.
        String content = topic.getContent();
        String title = topic.getTitle();
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            HighlightUtil.setText(titleView, title);
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            HighlightUtil.setText(contentView, content);
        }

        //转发的附件信息
        Attachment attachment = null;
        // Only the first attachment is shown; a count above 1 reveals the more icon, for example 3
        // attachments show the first one plus the icon.
        int attchCount = 0;
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachment = topic.getAttachment().get(0);
            attchCount = topic.getAttachment().size();
        }

        if (attachment != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            if (attchCount > 1) {
                attachmentMoreIcon.setVisibility(View.VISIBLE);
            } else {
                attachmentMoreIcon.setVisibility(View.GONE);
            }
            forwardInfoView.bindAttachment(attachment, true);
            NoteAttachmentHelper.bindContentLongClick(forwardInfoView, attachment);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        // A null reply is passed, so this layout never shows a last-reply row.
        final LastReply lastReply = null;
        bindLastReply(lastReply);
        // An isPraise value of 0 shows the unpraised icon; any other value shows the praised one.
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }
        praiseCountView.setText("" + topic.getPraise_count());
        replyCountView.setText("" + topic.getReply_count());


        // Clears any arrow that bindNote put on this reused view.
        notebookView.setCompoundDrawables(null, null, null, null);
        notebookView.setText(topic.getCircleName());

        // The label is the read string followed by the number, for example the string plus "4"; a
        // positive count turns it blue and zero turns it grey.
        int readCount = topic.getReadPersonCount();
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        // Turns off any handler left from an earlier bind; setOnClickListener below makes the view
        // clickable again, and only when the count is positive.
        readCountView.setClickable(false);
        // Opening the reader list needs startFragment, so in any other context the count is
        // display-only.
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) context;
            if (readCount > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, FriendFlowerFragment.class);
                        intent.putExtra("topicId", "" + topic.getId());
                        intent.putExtra("readCount", readCount);
                        fragmentActivity.startFragment(intent);
                    }
                });
            }
        }
    }

    /**
     * 在小组内显示话题
     *
     * @param topic
     * @param isFriend
     */
    private void bindTopicInGroup(final Topic4Newest topic, Group4Newest group, boolean isFriend) {
        // In-group layout: shows the author's avatar and name, the group header panel and the
        // small label, and hides the more icon.
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);

        creator2View.setVisibility(View.GONE);
        creatorView.setVisibility(View.VISIBLE);

        rightLayout.setVisibility(View.VISIBLE);

        downIcon.setVisibility(View.GONE);
        iconView.setText("小组");
        iconView.setVisibility(View.VISIBLE);
        // group is dereferenced without a check, so this path expects the topic to carry its
        // circle.
        notebookNameView.setText(group.getName());
        // Clears the padding and the right arrow that bindNote sets on this view when a note was
        // bound to the same holder earlier.
        notebookNameView.setCompoundDrawablePadding(0);

        notebookNameView.setCompoundDrawables(null, null, null, null);

        attentionIcon.setVisibility(View.GONE);

        // Tapping the group header reports the bound item to onSourceClick.
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSourceClick(dataInfo);
                }
            }
        });

        List<TopicImage> content_imgs = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        if (content_imgs != null && !content_imgs.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.setTopicImageList(content_imgs);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else if (attachments != null && !attachments.isEmpty()) {
            imagesLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }
        if (("" + topic.getCreaterId()).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        notebookView.setVisibility(View.GONE);
        // The same display-name lookup as in bindTopic, shown here in creatorView because
        // creator2View is hidden in this layout.
        String nameToDisplay = contactManager.getDisplayName(topic.getCreaterId() + "", topic.getCreaterName());

        creatorView.setText(nameToDisplay);

        creatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("uid", "" + topic.getCreaterId());
                context.startActivity(intent);
            }
        });

        timeView.setText(TimeFormatter.formatTime(topic.getUpdate_time()));
        // Both the avatar and the name open the author's profile, passing the creator id as a
        // string "uid" extra.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("uid", "" + topic.getCreaterId());
                context.startActivity(intent);
            }
        });

        // This call looks up the flower for the author, and the shown Account is the author with
        // the puid from that result, as in bindNote.
        if (flowerProvider != null) {
            Account author = new Account();
            author.setUid("" + topic.getCreaterId());
            author.setName(topic.getCreaterName());
            UserFlower flower = flowerProvider.getUserFlower(author);
            if (flower != null) {
                author.setPuid(flower.getPuid());
                userFlowerView.bindData(flower.getCount(), author, isFriend ? 1 : 0);
                userFlowerView.setVisibility(View.VISIBLE);
            }
        }

        //设置头像
        loadAvatar(topic.getPhoto());

        String content = topic.getContent();
        String title = topic.getTitle();
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            HighlightUtil.setText(titleView, title);
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            HighlightUtil.setText(contentView, content);
        }

        //转发的附件信息
        Attachment attachment = null;
        int attchCount = 0;
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachment = topic.getAttachment().get(0);
            attchCount = topic.getAttachment().size();
        }

        if (attachment != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            if (attchCount > 1) {
                attachmentMoreIcon.setVisibility(View.VISIBLE);
            } else {
                attachmentMoreIcon.setVisibility(View.GONE);
            }
            forwardInfoView.bindAttachment(attachment, true);
            NoteAttachmentHelper.bindContentLongClick(forwardInfoView, attachment);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        // Unlike bindTopic, this layout shows the topic's latest reply when one exists.
        final LastReply lastReply = topic.getLastReply();
        bindLastReply(lastReply);
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }
        praiseCountView.setText("" + topic.getPraise_count());
        replyCountView.setText("" + topic.getReply_count());


        notebookView.setCompoundDrawables(null, null, null, null);
        notebookView.setText(topic.getCircleName());

        // The same read-count rules as in bindTopic: the list opens only for a positive count
        // inside a BaseFragmentActivity.
        int readCount = topic.getReadPersonCount();
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        readCountView.setClickable(false);
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) context;
            if (readCount > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, FriendFlowerFragment.class);
                        intent.putExtra("topicId", "" + topic.getId());
                        intent.putExtra("readCount", readCount);
                        fragmentActivity.startFragment(intent);
                    }
                });
            }
        }
    }

    //显示小组的头像
    private void bindGroupAvatar(Group4Newest group) {
        // When group is null, the empty list is set and group's fields are not read.
        if (group == null) {
            // Clears the image of a reused holder so that no earlier group's logo remains.
            groupAvatarView.setImage(new ArrayList());
            return;
        }
        // The logo's small image is preferred; without a logo, the avatar is built from the
        // group's photo list.
        if (group.getLogo_img() != null) {
            groupAvatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            groupAvatarView.setImage(group.getPhotoList());
        }

    }

    /**
     * 显示笔记
     *
     * @param noteInfo
     */
    private void bindNote(final NoteInfo noteInfo, boolean isFriend) {
        // Note layout: user avatar and name, with the name capped at 6 ems.
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);
        creator2View.setVisibility(View.GONE);
        creatorView.setVisibility(View.VISIBLE);
        creatorView.setMaxEms(6);

        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);


        // In a note or topic context the notebook header panel is shown with a right arrow and
        // opens the source; bind then replaces this panel handler.
        if (!StringUtils.isEmpty(from) && (from.equals("note_topic") || from.equals("note") || from.equals("topic"))) {
            rightLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            downIcon.setVisibility(View.GONE);
            attentionIcon.setVisibility(View.GONE);
            notebookNameView.setText(noteInfo.getNotebookName());
            // The 3 dp gap separates the notebook name from the arrow; bindTopicInGroup sets it
            // back to 0.
            notebookNameView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 3.0F));

            Drawable drawableToRight = context.getResources().getDrawable(R.drawable.ic_group_info_right_arrow);
            // setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized to
            // its own minimum width and height.
            drawableToRight.setBounds(0, 0, drawableToRight.getMinimumWidth(), drawableToRight.getMinimumHeight());
            notebookNameView.setCompoundDrawables(null, null, drawableToRight, null);
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSourceClick(dataInfo);
                    }
                }
            });
        }

        // The same line-limit rules as for topics, but based on the note's own images and
        // attachments.
        List<NoteImage> imgs = noteInfo.getImgs();
        ArrayList<Attachment> attachments = noteInfo.getAttachment();
        if (imgs != null && !imgs.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.setImageList(imgs);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else if (attachments != null && !attachments.isEmpty()) {
            imagesLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }
        // The delete button appears only when the note's creator is the current user.
        if (("" + noteInfo.getCreaterId()).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        String nameToDisplay = contactManager.getDisplayName(noteInfo.getCreaterId() + "", noteInfo.getCreaterName());

        creatorView.setText(nameToDisplay);

        creatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("uid", noteInfo.getCreaterId());
                context.startActivity(intent);
            }
        });

        timeView.setText(TimeFormatter.formatTime(noteInfo.getUpdateTime()));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("uid", noteInfo.getCreaterId());
                context.startActivity(intent);
            }
        });

        // Hidden first, so a reused holder whose provider returns null for this author shows no
        // stale count.
        userFlowerView.setVisibility(View.GONE);
        if (flowerProvider != null) {
            Account author = new Account();
            author.setUid(noteInfo.getCreaterId());
            author.setName(noteInfo.getCreaterName());
            UserFlower flower = flowerProvider.getUserFlower(author);
            if (flower != null) {
                author.setPuid(flower.getPuid());
                userFlowerView.bindData(flower.getCount(), author, isFriend ? 1 : 0);
                userFlowerView.setVisibility(View.VISIBLE);
            }
        }

        //设置头像
        loadAvatar(noteInfo.getCreaterPic());


        // Content is trimmed, so text made only of whitespace hides the content view; the title is
        // not trimmed but is checked with isBlank.
        String content = noteInfo.getContent();
        if (content != null) {
            content = content.trim();
        }

        String title = noteInfo.getTitle();
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            HighlightUtil.setText(titleView, title);
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            HighlightUtil.setText(contentView, content);
        }
        // The attachment shown comes from getAttachment0(), while the more icon depends on the
        // size of the full attachment list.
        Attachment attachment = noteInfo.getAttachment0();
        int attchCount = 0;
        if (noteInfo.getAttachment() != null && !noteInfo.getAttachment().isEmpty()) {
            attchCount = noteInfo.getAttachment().size();
        }
        if (attachment != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            if (attchCount > 1) {
                attachmentMoreIcon.setVisibility(View.VISIBLE);
            } else {
                attachmentMoreIcon.setVisibility(View.GONE);
            }
            forwardInfoView.bindAttachment(attachment, true);
            // Course-type attachment views hide their own details button after binding, before the
            // helper binds the long-click menu.
            if (forwardInfoView.attachmentView instanceof ViewAttachmentChatCourse) {
                ((ViewAttachmentChatCourse) forwardInfoView.attachmentView).hideDetailsButton();
            }
            NoteAttachmentHelper.bindContentLongClick(forwardInfoView, attachment);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        // A null reply hides the comment row.
        final LastReply lastReply = noteInfo.getLastReply();
        bindLastReply(lastReply);
        if (noteInfo.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }
        praiseCountView.setText("" + noteInfo.getPraise_count());
        replyCountView.setText("" + noteInfo.getReply_count());

        // Gives notebookView a right arrow sized to its own bounds; bind leaves the view hidden
        // for notes, so it only shows up if it is made visible elsewhere.
        Drawable drawableToRight = context.getResources().getDrawable(R.drawable.ic_group_info_right_arrow);
        drawableToRight.setBounds(0, 0, drawableToRight.getMinimumWidth(), drawableToRight.getMinimumHeight());
        notebookView.setCompoundDrawables(null, null, drawableToRight, null);
        notebookView.setText(noteInfo.getNotebookName());

        // Same colour and click rules as for topics, but the tap opens the note reader list.
        int readCount = noteInfo.getReadPersonCount();
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        readCountView.setClickable(false);
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) context;
            if (readCount > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the note cid and the count so that the reader list can open for
                        // this note.
                        Intent intent = new Intent(context, NoteReadListFragment.class);
                        intent.putExtra("noteId", noteInfo.getCid());
                        intent.putExtra("readCount", readCount);
                        fragmentActivity.startFragment(intent);
                    }
                });
            }
        }
    }

    /**
     * Shows the latest reply as name, text and time, or hides the row when no reply is given.
     */
    private void bindLastReply(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            // The name is followed by a colon, so a reply by "guest" shows "guest:".
            commentNameView.setText(lastReply.getName() + ":");
            // A reply with empty text is shown with a bracketed placeholder, as with an image-only
            // reply.
            if (StringUtils.isEmpty(lastReply.getContent())) {
                commentView.setText("[图片]");
            } else {
                commentView.setText(lastReply.getContent());
            }
            // Reply times use the reply formatter, which also takes the context.
            commentTimeView.setText(TimeFormatter.formatReplyTime(lastReply.getTime(), context));
        } else {
            commentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the author's photo into avatarView, passing the default head portrait drawable to the
     * loader.
     */
    private void loadAvatar(String url) {
        ActivityUtils.loadImage(context, url, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Read at tap time, so it can be set before or after bind.
     */
    public void setListener(ContentItemListener listener) {
        this.listener = listener;
    }

    /**
     * Read during bind, so it must be set before bind to take effect.
     */
    public void setHideNotebook(boolean hideNotebook) {
        this.hideNotebook = hideNotebook;
    }

    /**
     * Read during bind, and only for a non-recommended item whose creator is a friend.
     */
    public void setShowAddFriend(boolean showAddFriend) {
        this.showAddFriend = showAddFriend;
    }

    /**
     * Consulted by bindNote and bindTopicInGroup for the author's flower count.
     */
    public void setFlowerProvider(FlowerProvider flowerProvider) {
        this.flowerProvider = flowerProvider;
    }

    /**
     * Given an Account holding only the author's uid and name; returning null keeps the flower
     * view hidden, while a result fills in the puid and the count.
     */
    public interface FlowerProvider {
        UserFlower getUserFlower(Account author);
    }

}
