/*
 * Shows one entry of a group activity feed by inflating item_group_dynamic into this LinearLayout
 * and filling its child views from a DynamicDataInfo. The click listeners are attached once in
 * init and read dynamicData and contentItemListener only when a click happens. That way they
 * follow every later rebind and do nothing until a listener is set. setDynamicDataInfo decides the
 * recommendation and friend display and hands type 1 items to bindTopic, which fills text, images,
 * the attachment, flowers, the last reply, praise and read counts through the helpers below.
 * fromNoteBook is read only by setDynamicDataInfo, so set it before binding.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.FriendFlowerFragment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.widget.ShareNoteItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.util.ViewUtils;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDynamicItemView extends LinearLayout {

    public TextView replyNameView;
    public TextView replyContentView;
    public TextView replyTimeView;
    public TextView addFriendView;

    private GroupAvatar avatarView;
    private TextView creatorView;
    private StatisUserDataView flowerView;
    private TextView timeView;
    private TextView noteTitleView;
    private TextView contentView;
    public TextView deleteView;
    private ImageView praiseIcon;
    private TextView praiseCountView;
    private TextView replyCountView;
    private TextView notebookView;
    public ViewAttachment forwardInfoView;
    public TextView readCountView;
    private ShareNoteItemImageLayout imageLayout;

    private ViewGroup praiseLayout;
    private ViewGroup replyLayout;
    public View lastReplyLayout;
    /**
     * Read only in setDynamicDataInfo; when true, that call gives the notebook label no click
     * listener.
     */
    private boolean fromNoteBook = false;
    private ImageView attentionIcon;
    private TextView iconView;
    private ContentItemListener contentItemListener;
    /**
     * Item bound by the last setDynamicDataInfo; it is null before the first call and is passed as
     * is to the listener callbacks.
     */
    private DynamicDataInfo dynamicData;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private Context context;
    /**
     * Looked up once in init and used to decide whether the creator is a friend.
     */
    private ContactManager contactManager;
    public View gapView;
    private ImageView deleteIcon;

    public GroupDynamicItemView(Context context) {
        super(context);
        init(context);
    }

    public GroupDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        contactManager = ContactManager.getInstance(getContext());
        // Inflated with this view as the parent, so the layout's views become children here and
        // the lookups below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_group_dynamic, this);
        avatarView = (GroupAvatar) findViewById(R.id.ga_avatar);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconView = (TextView) findViewById(R.id.iv_icon);
        deleteIcon = (ImageView) findViewById(R.id.ivDel);
        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        creatorView = (TextView) findViewById(R.id.tv_creator);
        timeView = (TextView) findViewById(R.id.tv_time);
        noteTitleView = (TextView) findViewById(R.id.tv_note_title);
        contentView = (TextView) findViewById(R.id.tv_note_content);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCountView = (TextView) findViewById(R.id.tvPraise);
        replyCountView = (TextView) findViewById(R.id.tvReply);
        notebookView = (TextView) findViewById(R.id.tv_notebook);
        imageLayout = (ShareNoteItemImageLayout) findViewById(R.id.vg_images);
        forwardInfoView = (ViewAttachment) ViewUtils.findView(this, R.id.view_forward_info);
        readCountView = (TextView) findViewById(R.id.tv_read_count);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        lastReplyLayout = findViewById(R.id.llComment);
        replyNameView = (TextView) findViewById(R.id.tvCommentName);
        replyContentView = (TextView) findViewById(R.id.tvComment);
        replyTimeView = (TextView) findViewById(R.id.tvCommentTime);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        gapView = findViewById(R.id.vGap);
        // Set only once, since each listener reads the fields at click time instead of capturing
        // an item.
        bindClickListeners();
    }

    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, every click here is a no-op.
                if (contentItemListener != null) {
                    contentItemListener.onPraiseClick(dynamicData);
                }
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onReplyClick(dynamicData);
                }
            }
        });
        // The last-reply row reports a comment click, while the reply counter above reports a
        // reply click.
        lastReplyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onCommentClick(dynamicData);
                }
            }
        });
        addFriendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onAddFriendClick(dynamicData);
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onDeleteClick(dynamicData);
                }
            }
        });
        // The icon reports a remove event, while deleteView above reports a delete event.
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onRemoveClick(dynamicData);
                }
            }
        });
    }

    public void setDynamicDataInfo(final DynamicDataInfo info) {
        dynamicData = info;
        // info must not be null; it is dereferenced right away.
        int type = info.getType();
        //属于推荐
        int isRecom = info.getIsRecom();
        //是否是好友
        boolean isFriend = false;
        // The attention icon is hidden for every item.
        attentionIcon.setVisibility(GONE);
        // Any value other than 1 counts as not recommended: the notebook label is shown, and the
        // add-friend button appears only when the creator is not a contact friend. Recommended
        // items only show iconView, leave the add-friend and notebook visibility as they were, and
        // keep isFriend false.
        if (isRecom != 1) {
            iconView.setVisibility(GONE);
            notebookView.setVisibility(VISIBLE);
            isFriend = contactManager.isFriend(info.getCreateId());
            if (isFriend) {
                addFriendView.setVisibility(GONE);
            } else {
                addFriendView.setVisibility(VISIBLE);
            }
        } else {
            iconView.setVisibility(VISIBLE);
        }
        // Only type 1 is bound here; for other types the topic views keep whatever they showed
        // before.
        if (type == 1) {
            bindTopic(info.getTopic(), info.getCircle(), isFriend);
        }
        if (!fromNoteBook) {
            // The whole item goes to onCircleClick; the avatar click in bindTopic passes the same
            // stored dynamicData.
            notebookView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentItemListener != null) {
                        contentItemListener.onCircleClick(info);
                    }
                }
            });
        }
    }

    private void bindTopic(Topic4Newest topic, Group4Newest group, boolean isFriend) {
        List<TopicImage> contentImgs = topic.getContent_imgs();
        List<Attachment> attachment = topic.getAttachment();
        // Line limits: with images or attachments, title and content stay at 3 lines each; a
        // text-only topic lets the content run to 5.
        if (contentImgs != null && !contentImgs.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setTopicImageList(contentImgs);
            noteTitleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else if (attachment != null && !attachment.isEmpty()) {
            // 有各种附件
            imageLayout.setVisibility(View.GONE);
            noteTitleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else {
            imageLayout.setVisibility(View.GONE);
            noteTitleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }
        String createId = "" + topic.getCreaterId();
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (createId.equals(currentUid)) {
            this.deleteView.setVisibility(View.GONE);
        } else {
            this.deleteView.setVisibility(View.GONE);
        }
        creatorView.setText(topic.getCreaterName());
        if (group != null) {
            notebookView.setText(group.getName());
        }
        creatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                // The creator id is sent as a string under the uid extra.
                intent.putExtra("uid", "" + topic.getCreaterId());
                getContext().startActivity(intent);

            }
        });
        timeView.setText(TimeFormatter.format(topic.getUpdate_time()));
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onCircleClick(dynamicData);
                }
            }
        });
        // 显示花
        if (topic.getFlowerData() != null) {
            // The Account is built from the creator id, the flower puid and the creator name. The
            // last bindData argument is 1 for a friend and 0 otherwise, so recommended items
            // always pass 0.
            Account account = new Account();
            account.setUid(topic.getCreaterId() + "");
            account.setPuid(topic.getFlowerData().getPuid());
            account.setName(topic.getCreaterName());
            flowerView.bindData(topic.getFlowerData().getCount(), account, isFriend ? 1 : 0);
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }
        //笔记本的头像
        bindAvatar(group);
        String content = topic.getContent();
        String title = topic.getTitle();
        // Title and content are each hidden when empty; otherwise they are shown through
        // HighlightUtil.
        if (StringUtils.isEmpty(title)) {
            noteTitleView.setVisibility(GONE);
        } else {
            noteTitleView.setVisibility(VISIBLE);
            HighlightUtil.setHighlightText(noteTitleView, title);
        }
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            HighlightUtil.setHighlightText(contentView, content);
        }
        // Only the first attachment is shown, and the forward-info view is hidden when there is
        // none.
        Attachment att = null;
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            att = topic.getAttachment().get(0);
        }
        if (att != null) {
            forwardInfoView.setVisibility(VISIBLE);
            forwardInfoView.setAttachment(att, true);
            NoteAttachmentHelper.bindContentLongClick(forwardInfoView, att);
        } else {
            forwardInfoView.setVisibility(GONE);
        }
        setLastReplyView(topic.getLastReply());

        // An isPraise of 0 shows the not-yet-praised icon; any other value shows the praised one.
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }
        praiseCountView.setText("" + topic.getPraise_count());
        replyCountView.setText("" + topic.getReply_count());
        // Clears any compound drawables left on the notebook label.
        notebookView.setCompoundDrawables(null, null, null, null);
        // This replaces the group name set earlier, so the label ends up showing the topic's
        // circle name.
        notebookView.setText(topic.getCircleName());
        int readPersonCount = topic.getReadPersonCount();
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readPersonCount);
        // A count above zero uses the highlight color; zero or less uses grey.
        if (readPersonCount > 0) {
            readCountView.setTextColor(0xFF0099FF);
        } else {
            readCountView.setTextColor(0xFF999999);
        }
        // Turns off clicks left from an earlier binding. setOnClickListener below makes the view
        // clickable again only when there are readers and the context is a BaseFragmentActivity.
        readCountView.setClickable(false);
        if (getContext() instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
            if (readPersonCount > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras carry the topic id as a string and the reader count as an
                        // int; the intent goes to activity.startFragment, not startActivity.
                        Intent intent = new Intent(getContext(), FriendFlowerFragment.class);
                        intent.putExtra("topicId", "" + topic.getId());
                        intent.putExtra("readCount", readPersonCount);
                        activity.startFragment(intent);
                    }
                });}
        }
    }



    /**
     * Shows the reply row only when there is a last reply. The name gets a trailing colon, and
     * blank content is replaced by a fixed placeholder text.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            lastReplyLayout.setVisibility(VISIBLE);
            replyNameView.setText(lastReply.getName() + ":");
            if (StringUtils.isBlank(lastReply.getContent())) {
                replyContentView.setText("[\u56fe\u7247]");
            } else {
                replyContentView.setText(lastReply.getContent());
            }
            replyTimeView.setText(TimeFormatter.formatTime(lastReply.getTime(), getContext()));
        } else {
            lastReplyLayout.setVisibility(GONE);
        }
    }

    /**
     * A null group clears the avatar with an empty list; otherwise the logo's small image is
     * preferred over the group's photo list.
     */
    private void bindAvatar(Group4Newest group) {
        if(group == null) {
            avatarView.setImage(new ArrayList());
            return;
        }
        if (group.getLogo_img() != null) {
            avatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            avatarView.setImage(group.getPhotoList());
        }
    }

    /**
     * Can be set before or after binding, since the click listeners read it on each click.
     */
    public void setContentItemListener(ContentItemListener listener) {
        this.contentItemListener = listener;
    }

    /**
     * Takes effect at the next setDynamicDataInfo call.
     */
    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }


    private Handler handler = new Handler();

}
