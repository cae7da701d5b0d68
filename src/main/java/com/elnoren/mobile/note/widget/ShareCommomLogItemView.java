/*
 * Renders one shared note as a list item. setNoteInfo first resets many children to a default
 * state, then bindNoteInfo fills the author, time, title, normalized content, images, attachments,
 * read count, flower data, praise and reply counts and the latest reply, and finally
 * bindClickListeners wires the action areas. The action clicks read the noteInfo field at click
 * time and forward it to a ContentItemListener set through setContentItemListener, while author,
 * avatar and read-count clicks start screens directly. Views are looked up once in initViews from
 * the inflated item layout, and the signed-in account's puid decides whether the read count is
 * shown.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.util.CountFormatter;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.data.NoteDao;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Construction needs a current account, because initViews reads its puid and uid while the
 * constructor runs.
 */
public class ShareCommomLogItemView extends LinearLayout {

    private ContactManager contactManager;
    private NoteDao noteManager;
    /**
     * Puid of the signed-in account, captured at construction; bindNoteInfo compares it with the
     * note creator's puid to decide whether the read count is visible.
     */
    private String selfPuid;
    private String selfUid;
    /**
     * Holds the same values as selfPuid and selfUid, read again at the end of initViews and
     * exposed publicly.
     */
    public String accountPuid;
    public String accountUid;
    /**
     * Note last passed to setNoteInfo; the click listeners read this field when clicked, not when
     * they are created.
     */
    private NoteInfo noteInfo;
    View contentLayout;
    private Context context;

    private CircleImageView avatarView;
    private CircleImageView groupAvatarView;
    private TextView creatorText;
    private TextView creatorText2;
    private TextView timeText;
    private TextView topicText;
    TextView folderText;
    public TextView addFriendText;
    private TextView recommendText;
    private TextView titleText;
    private TextView contentText;
    private TextView replyText;
    private ImageView attentionIcon;
    private ImageView praiseIcon;
    private TextView praiseText;
    private ViewGroup shareLayout;
    private ViewGroup replyLayout;
    private ViewGroup praiseLayout;
    private TextView notebookText;
    private ShareDynamicItemImageLayout imageLayout;
    private TextView readCountText;

    private RelativeLayout bottomBar;
    public View commentLayout;
    public TextView commentNameText;
    public TextView commentText;
    public TextView commentTimeText;
    private TextView iconText;
    private ImageView downArrow;
    private StatisUserDataView flowerView;

    public AttachmentViewLayout attachmentLayout;
    private View iconLayout;
    private View rightContainer;
    private View topicLayout;
    private View rightLayout;
    private View hiddenView;
    private View bottomLine;
    public View coverView;

    private LinearLayout privateIconLayout;
    private LinearLayout bottomButtonLayout;
    private TextView privateNoteText;
    private View containerView;
    private TextView uploadingText;
    private View unitLayout;
    private TextView unitText;
    private View dividerLine1;

    private Handler handler = new Handler();
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    private boolean attachedToWindow;

    public ShareCommomLogItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareCommomLogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    /**
     * Runs from both constructors: reads the current account, inflates the item layout into this
     * view and caches its children. applyThemeColors comes last because it needs the cached views.
     */
    private void initViews(Context context) {
        this.context = context;
        selfPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        selfUid = AccountManager.getInstance().getCurrentAccount().getUid();
        contactManager = ContactManager.getInstance(getContext());
        noteManager = NoteDao.getInstance(this.context);
        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById calls below search inside the item.
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.item_share_dynamic_new, this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        groupAvatarView = (CircleImageView) findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        coverView = findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconText = (TextView) findViewById(R.id.iv_icon);
        downArrow = (ImageView) findViewById(R.id.ivDown);
        addFriendText = (TextView) findViewById(R.id.tvAddFriend);
        rightContainer = findViewById(R.id.rl_right);
        recommendText = (TextView) findViewById(R.id.tvRecommend);

        creatorText = (TextView) findViewById(R.id.tv_creator);
        creatorText2 = (TextView) findViewById(R.id.tv_creator2);
        timeText = (TextView) findViewById(R.id.tv_time);

        titleText = (TextView) findViewById(R.id.tv_note_title);
        contentText = (TextView) findViewById(R.id.tv_note_content);
        folderText = (TextView) findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);

        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseText = (TextView) findViewById(R.id.tvPraise);
        replyText = (TextView) findViewById(R.id.tvReply);
        notebookText = (TextView) findViewById(R.id.tv_notebook);
        imageLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
        attachmentLayout = (AttachmentViewLayout) ViewUtils.findView(this, R.id.view_forward_info);
        readCountText = (TextView) findViewById(R.id.tvReadCount);

        bottomBar = (RelativeLayout) ViewUtils.findView(this, R.id.ll_bottom);
        unitLayout = findViewById(R.id.ll_unit);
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
        hiddenView = findViewById(R.id.view);

        topicText = (TextView) findViewById(R.id.tv_Note_Topic);
        topicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteText = (TextView) findViewById(R.id.tvPrivateNote);
        containerView = findViewById(R.id.container);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        // The uploading label, the right layout and the extra view start hidden here, and nothing
        // in this class shows them again.
        uploadingText.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        hiddenView.setVisibility(View.GONE);
        accountPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        accountUid = AccountManager.getInstance().getCurrentAccount().getUid();
        privateIconLayout = (LinearLayout) findViewById(R.id.iv_icon_private);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);
        unitText = (TextView) findViewById(R.id.tv_unit);
        dividerLine1 = findViewById(R.id.viewline1);
        applyThemeColors();
    }


    /**
     * Each call re-reads the current skin's background and text colors through NightModeHelper, so
     * calling it again applies a changed theme to this item.
     */
    public void applyThemeColors() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTitleItemColor));
        contentText.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicContentItemColor));
        timeText.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTimeItemColor));
        commentText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        avatarView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
    }


    /**
     * Sets new listeners on every bind. Each one does nothing while no ContentItemListener is set,
     * and otherwise forwards the current noteInfo; the down arrow also passes the clicked view.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onPraiseClick(noteInfo);
                }
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onReplyClick(noteInfo);
                }
            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onShareClick(noteInfo);
                }

            }
        });
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onLastReplyClick(noteInfo);
                }
            }
        });
        downArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onMoreClick(noteInfo, v);
                }
            }
        });
    }

    /**
     * Receives praise, reply, share, last-reply and more clicks; it may be null, in which case
     * those clicks are ignored.
     */
    private ContentItemListener contentItemListener;

    /**
     * Binds a note. It first puts the toggled children back to defaults, so a reused view shows
     * nothing from its previous note, then binds with isFollow false and attaches the listeners.
     * For example, the read count and notebook label start hidden here, and only bindNoteInfo
     * decides whether the read count reappears.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        attentionIcon.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
        privateNoteText.setVisibility(View.GONE);
        replyLayout.setVisibility(View.VISIBLE);
        praiseLayout.setVisibility(View.VISIBLE);
        iconText.setVisibility(View.GONE);
        notebookText.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);
        addFriendText.setVisibility(View.GONE);
        recommendText.setVisibility(View.GONE);
        recommendText.setText(R.string.btn_Recommend_text);
        bottomButtonLayout.setVisibility(View.VISIBLE);
        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setVisibility(View.VISIBLE);
        // Clears the attachment layout's id and sets its source to -1, so a note without
        // attachments keeps no id from an earlier bind; bindNoteInfo sets both again when
        // attachments exist.
        attachmentLayout.setCurrentId(null);
        attachmentLayout.setFrom(-1);
        timeText.setVisibility(VISIBLE);
        unitText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Drops any folder click handler left from a previous bind.
        folderText.setOnClickListener(null);
        readCountText.setVisibility(View.GONE);
        addFriendText.setText("关注");
        bindNoteInfo(noteInfo, false);
        bindClickListeners();
    }


    /**
     * Collapses runs of blank lines to one newline, then removes one leading and one trailing
     * newline; null or whitespace-only input gives an empty string. Example: input "\n\nhi\n
     * \n\nyo\n" becomes "\nhi\nyo\n" after the replace and "hi\nyo" after trimming.
     */
    public static String normalizeContent(String content) {
        String text;
        if (content != null) {
            // Matches a newline (optionally preceded by \r) followed by at least one line holding
            // only whitespace and its own newline. Because \s also matches newlines, a whole run
            // such as "\n \n\n" is taken as one match and becomes a single "\n".
            Pattern linePattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher matcher = linePattern.matcher(content);
            text = matcher.replaceAll("\n");
        } else {
            text = "";
        }

        // Whitespace-only text such as " \n " counts as empty, and bindNoteInfo then hides the
        // content views.
        if (StringUtils.isBlank(text.trim())) {
            return "";
        }

        // Strips a single leading newline, e.g. "\nhi" becomes "hi"; a leading "\r\n" is left,
        // since the check looks only for '\n'.
        if (!StringUtils.isBlank(text) && text.charAt(0) == '\n') {
            text = text.substring(1, text.length());
        }
        if (!StringUtils.isBlank(text)
                && text.charAt(text.length() - 1) == '\n') {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Returns the position of the first attachment whose type is TYPE_VIDEO, or -1 for a null or
     * empty list or when none matches; bindNoteInfo uses this index to show that attachment in the
     * image grid.
     */
    private int indexOfImageAttachment(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            if (att.getAttachmentType() == Attachment.TYPE_VIDEO) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills all note-dependent children; isFollow only feeds the flower view's flag as 1 or 0. It
     * relies on the defaults set by setNoteInfo, its only caller here.
     */
    private void bindNoteInfo(final NoteInfo note, boolean isFollow) {
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);

        creatorText2.setVisibility(View.GONE);
        creatorText.setVisibility(View.VISIBLE);
        creatorText.setMaxEms(6);

        attentionIcon
                .setImageResource(R.drawable.icon_attention_avatars);

        final List<NoteImage> imgs = note.getImgs();

        final ArrayList<Attachment> attachs = note.getAttachment();
        final int imgAttachIndex = indexOfImageAttachment(attachs);

        // Chooses the image grid and the line limits. With no images and no attachments the grid
        // is hidden and the text gets 3 title lines and 5 content lines; in every other case the
        // text is cut to 2 and 3 lines.
        if (imgs == null || imgs.isEmpty()) {
            if (attachs == null || attachs.isEmpty()) {
                imageLayout.setVisibility(View.GONE);
                titleText.setMaxLines(3);
                contentText.setMaxLines(5);
            } else {
                // With attachments but no images, the grid shows only the matched video
                // attachment, or stays hidden when there is none.
                if (imgAttachIndex == -1) {
                    imageLayout.setVisibility(View.GONE);
                } else {
                    imageLayout.bindImagesAndAttachment(null, attachs.get(imgAttachIndex), false);
                    imageLayout.setVisibility(View.VISIBLE);
                }
                titleText.setMaxLines(2);
                contentText.setMaxLines(3);
            }
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            // A note with more than six images, e.g. 7, passes maxFlag true; with exactly 6 it is
            // false.
            boolean maxFlag = note.getImgs_size() > 6;
            if (imgAttachIndex == -1) {
                imageLayout.bindImagesAndAttachment(imgs, (Attachment) null, maxFlag);
            } else {
                imageLayout.bindImagesAndAttachment(imgs, attachs.get(imgAttachIndex), maxFlag);
            }
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        }

        creatorText.setText(note.getCreaterName());

        // Tapping the creator's name or the avatar opens LoginInfoActivity with the creator's puid
        // as the "puid" extra.
        creatorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getContext(),
                        LoginInfoActivity.class);
                intent1.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent1);
            }
        });

        timeText.setText(TimeFormatter.formatDate(note.getUpdateTime()));

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getContext(),
                        LoginInfoActivity.class);
                intent1.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent1);
            }
        });

        // Flower data is shown only when present. A new Account carries the creator's uid and
        // name, with the flower data's puid, into the flower view.
        if (note.getFlowerData() != null) {
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            account.setPuid(note.getFlowerData().getPuid());
            flowerView.bindData(note.getFlowerData().getCount(), account, isFollow ? 1 : 0);
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(GONE);
        }
        //阅读统计
        if (StringUtils.isEqual("" + note.getCreaterPuid(), selfPuid)) {
            this.readCountText.setVisibility(View.VISIBLE);
            this.readCountText.setText(getResources().getString(
                    R.string.topiclist_code_Read)
                    + CountFormatter.formatCount(note.getReadPersonCount()));
            // The reader list opens only when at least one person has read the note; with zero
            // readers the listener is cleared, so a reused view cannot open a list for another
            // note.
            if (note.getReadPersonCount() > 0) {
                this.readCountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        FragmentLauncher.startFragment(context,
                                NoteReadListFragment.class,
                                bundle);
                    }
                });
            } else {
                this.readCountText.setOnClickListener(null);
            }

        } else {
            this.readCountText.setVisibility(View.GONE);
            this.readCountText.setOnClickListener(null);
        }

        loadAvatar(note.getCreaterPic());
        final String content = note.getContent();
        final String title = note.getTitle();
        // The layout params object is changed in place: with a title, the content block sits 10dp
        // below it; without one, the margin is 0.
        LayoutParams ll = (LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
            ll.topMargin = 0;
        } else {
            titleText.setVisibility(View.VISIBLE);
            ll.topMargin = DensityUtils.dp2px(context, 10);
            HighlightUtil.setText(titleText, title);
        }
        // Content is hidden both when the raw text is empty and when normalizeContent reduces it
        // to nothing, e.g. content made only of newlines and spaces.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            folderText.setVisibility(View.GONE);
            String tempContent = normalizeContent(content);
            if (StringUtils.isBlank(tempContent)) {
                contentText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                HighlightUtil.setText(contentText, tempContent);
            }
        }
        if (note.getAttachment() != null && !note.getAttachment().isEmpty()) {
            List<Attachment> attachments = note.getAttachment();
        }

        // With attachments, the layout gets the long-click handler, the note id and the note
        // source code before setAttachments below.
        if (attachs == null || attachs.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            NoteAttachmentHelper.bindItemLongClick(attachmentLayout);
            attachmentLayout.setCurrentId(note.getCid());
            attachmentLayout.setFrom(CommonCodes.ATTACHMENT_FROM_NOTE);
        }

        // When the matched video is the first attachment, it is already in the image grid. The
        // list is then bound with 1 instead of 0 as its second argument, and when that video is
        // the only attachment the list is hidden.
        if (imgAttachIndex == 0) {
            if (attachs.size() > 1) {
                attachmentLayout.setAttachments(attachs, 1);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
        } else {
            attachmentLayout.setAttachments(attachs, 0);
        }
        setLastReplyView(note.getLastReply());

        // An isPraise of 0 shows the not-praised icon; any other value shows the praised one.
        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Zero or negative counts show the label text instead of a number.
        if (note.getPraise_count() <= 0) {
            praiseText.setText(R.string.topic_like);
        } else {
            praiseText.setText(CountFormatter.formatCount(note.getPraise_count()));
        }
        if (note.getReply_count() <= 0) {
            replyText.setText(R.string.topic_review);
        } else {
            replyText.setText(CountFormatter.formatCount(note.getReply_count()));
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without this the arrow would have zero size and not show.
        Drawable d = getResources().getDrawable(
                R.drawable.dynamic_down_arrow_ss);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        // 设置图片的位置至右
        notebookText.setCompoundDrawables(null, null, d, null);
        notebookText.setText(note.getNotebookName());
    }

    /**
     * Shows the latest reply row with name, content and time, or hides it together with bottomLine
     * when there is no reply.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(VISIBLE);
            commentNameText.setText(lastReply.getName() + "：");
            // A reply with blank text is shown as a fixed image placeholder; any other text goes
            // through SmileUtils.getSmiledText.
            if (StringUtils.isBlank(lastReply.getContent())) {
                commentText.setText("[图片]");
            } else {
                commentText.setText(SmileUtils.getSmiledText(getContext(), lastReply.getContent(), true));
            }
            commentTimeText.setText(TimeFormatter.formatTime(lastReply.getTime(),
                    getContext()));
        } else {
            commentLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * Loads the creator's picture into the avatar and passes the default head-portrait drawable as
     * well.
     */
    private void loadAvatar(final String avatarPic) {
        ActivityUtils.loadImage(getContext(), avatarPic, avatarView, R.drawable.icon_user_head_portrait);
    }


    /**
     * Can be set before or after setNoteInfo, because the listeners look up this field when
     * clicked.
     */
    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

}
