/*
 * Renders one note as a list row: author, time, title, content with blank lines collapsed and
 * highlighted, an image grid, a forward/attachment panel, notebook name, praise, reply and read
 * counters, and sync labels. The entry point is bindNote (setNote is the single-list variant); it
 * calls setNoteAttachment, the text helpers and setNoteInfo in a fixed order, because later steps
 * override visibility set by earlier ones. choiceModel and friendFlowerData are read during
 * binding, so they must be set before it. Attachment JSON may be parsed on a shared background
 * executor, and the result is applied only if the row still carries the same note cid as its tag.
 * While attached to a window, the row listens for NoteSyncEvent and updates its sync label for a
 * matching cid.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.ChatSessionManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteBookContext;
import com.elnoren.mobile.note.model.NoteSyncEvent;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NoteReadListFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.ViewUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewNoteItem extends LinearLayout {
    /**
     * A single static executor shared by every row, used only to parse attachment JSON in
     * setNoteAttachment.
     */
    private static Executor threadPool = ExecutorFactory.newExecutor(8, 10, 12);

    /**
     * Read during bindNote and by the click handlers; in choice mode the checkbox is shown and the
     * praise, reply, share and read-list actions do nothing.
     */
    public boolean choiceModel;
    private NoteBookDao noteBookManager;
    private NoteDao noteManager;
    private LayoutInflater inflater;
    public Context context;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; showUploadingSign ignores
     * events while it is false.
     */
    private boolean attached;
    public LinearLayout container;
    public View cover;
    public TextView titleText;
    public TextView contentText;
    private View tagView;
    public TextView tagText;
    private TextView uploadingText;
    private LinearLayout privateIcon;
    public TextView topTagText;
    private View topView;
    public ShareDynamicItemImageLayout imagesLayout;
    private View contentContainer;

    public TextView creatorText;
    public TextView timeText;
    public CircleImageView avatarView;
    public StatisUserDataView userFlowerView;
    public ViewGroup bottomLayout;
    public ViewGroup replyLayout;
    public ViewGroup praiseLayout;
    public ViewGroup shareLayout;
    public TextView readCountText;
    public TextView replyText;
    public TextView praiseText;
    public ImageView praiseIcon;
    public AttachmentViewLayout forwardInfoLayout;
    public CheckBox selectedBox;
    public TextView noteBookText;

    /**
     * The note as last bound, always a NoteInfo, converted if necessary; the click listeners and
     * the sync-event handler read it, so they reflect the most recent bindNote.
     */
    public NoteInfo noteInfo;
    public FriendFlowerData friendFlowerData;

    public NewNoteItem(Context context) {
        super(context);
        initView(context);
    }

    public NewNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates item_new_note into this layout and caches every child view; all binding methods
     * depend on these references.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        noteBookManager = NoteBookDao.getInstance(getContext());
        noteManager = NoteDao.getInstance(getContext());

        inflater.inflate(R.layout.item_new_note, this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        creatorText = (TextView) findViewById(R.id.tv_creator);
        userFlowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        timeText = (TextView) findViewById(R.id.tv_time);
        container = (LinearLayout) findViewById(R.id.llcontainer);
        cover = findViewById(R.id.cover);
        titleText = (TextView)findViewById(R.id.tv_note_title);
        contentText = (TextView) findViewById(R.id.tv_note_content);

        tagView = findViewById(R.id.vTag);
        tagText = (TextView) findViewById(R.id.tvTag);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        topTagText = (TextView) findViewById(R.id.tvTagTop);

        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseText = (TextView) findViewById(R.id.tvPraise);
        replyText = (TextView) findViewById(R.id.tvReply);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);
        readCountText = (TextView) findViewById(R.id.tvReadCount);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_buttom_rlayout);

        imagesLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
        contentContainer = findViewById(R.id.ll_contentainer);
        forwardInfoLayout = (AttachmentViewLayout) ViewUtils.findView(this, R.id.view_forward_info);
        selectedBox = (CheckBox) ViewUtils.findView(this, R.id.cb_selected);
        noteBookText = (TextView) ViewUtils.findView(this, R.id.tvNoteBook);
        privateIcon = (LinearLayout) findViewById(R.id.iv_icon_private);
        privateIcon.setVisibility(View.GONE);
        topView = findViewById(R.id.top);
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setFriendFlowerData(FriendFlowerData friendFlowerData) {
        this.friendFlowerData = friendFlowerData;
    }

    /**
     * Registering here and unregistering on detach keeps the EventBus subscription tied to the
     * window lifetime, so detached rows receive no sync events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same as bindNote with isAllNote false, so the notebook name stays hidden.
     */
    public void setNote(Note note) {
        bindNote(note, false);
    }

    /**
     * Binds all views for one note. The order matters: setNoteInfo makes the bottom bar and read
     * count visible, and the block after it may hide them again; the sync-label block runs last so
     * it can hide tagText set earlier.
     */
    public void bindNote(Note note, boolean isAllNote) {

        if (choiceModel) {
            selectedBox.setVisibility(View.VISIBLE);
        } else {
            selectedBox.setVisibility(View.GONE);
        }

        noteBookText.setVisibility(View.GONE);
        if (isAllNote) {
            noteBookText.setVisibility(View.VISIBLE);
            setNoteBookName(note);
        }
        tagView.setVisibility(View.VISIBLE);
        // The tag text is hidden for edit status 0, 2 or 4, and the next check also hides it for
        // 5; for example status 1 or 3 leaves it visible, unless the sync-label block below hides
        // it.
        tagText.setVisibility(note.getEditStatus() == 0
                        || note.getEditStatus() == 4
                        || note.getEditStatus() == 2
                        ? View.GONE : View.VISIBLE);

        if (note.getEditStatus() == 5) {
            tagText.setVisibility(View.GONE);
        }

        // Only true is ever passed, so once a row has bound a note in choice mode the image layout
        // keeps that setting.
        if (choiceModel) {
            imagesLayout.setChoiceModel(choiceModel);
        }
        // Runs before the text is set because bindImages, called from here, sets the title and
        // content max line counts used by the views filled below.
        setNoteAttachment(note);
        String title = note.getTitle();
        // ContentItems parses the stored content and yields only its plain text part, which is
        // what the row shows.
        ContentItems items = new ContentItems(getContext());
        items.setContentText(note.getContent());
        String realContentText = items.getTxtContentText();
        // When the normalized content is non-empty, the setHighlightText call further down
        // replaces this text; otherwise the view is hidden.
        setContentText(note, realContentText);

        if (note.getTop() == 1) {
            topTagText.setVisibility(View.VISIBLE);
        } else {
            topTagText.setVisibility(View.GONE);
        }

        // The content container's top margin is 10dp under a visible title and 0 without one, so a
        // missing title leaves no gap.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) contentContainer.getLayoutParams();
        if (StringUtil.isNullOrEmpty(title)) {
            titleText.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
        } else {
            titleText.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DensityUtils.dpToPx(context, 10);
            HighlightUtil.setHighlightText(titleText, title);
        }

        // Text that is non-empty but only blank lines or spaces becomes empty after normalizing,
        // which is why emptiness is checked twice.
        if (TextUtils.isEmpty(realContentText)) {
            contentText.setVisibility(View.GONE);
        } else {
            realContentText = normalizeBlankLines(realContentText);
            if (StringUtil.isEmpty(realContentText)) {
                contentText.setVisibility(View.GONE);
            } else {
                HighlightUtil.setHighlightText(contentText, realContentText);
                contentText.setVisibility(View.VISIBLE);
            }
        }

        setPublishTime2View(note);

        // A plain Note has no author data, so the converted copy is stamped with the current
        // account's uid, name and puid; the creator checks below then treat it as the user's own
        // note.
        if (note instanceof NoteInfo) {
            noteInfo = (NoteInfo) note;
            setNoteInfo(noteInfo);
        } else {
            noteInfo = NoteInfo.convertFromNote(note);
            noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
            noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            setNoteInfo(noteInfo);
        }

        // Must follow setNoteInfo, which set the bottom bar and read count visible. Edit status 5
        // or the all-notes list hides them and gives the top view a 12dp bottom margin; otherwise
        // the margin is reset to 0.
        if (note.getEditStatus() == 5 || isAllNote) {
            readCountText.setVisibility(View.GONE);
            if (note.getEditStatus() == 5) {
                privateIcon.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) topView.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(context, 12);
        } else {
            ((ViewGroup.MarginLayoutParams) topView.getLayoutParams()).bottomMargin = 0;
        }

        // Sync labels apply only to the user's own notes. A note whose cid equals the current chat
        // from ChatSessionManager shows the syncing label; otherwise status 1 or 3 shows the
        // unsynced label; any other case hides it.
        if (StringUtil.isEqual(
                noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (StringUtil.isEqual(
                    ChatSessionManager.getInstance().getCurrentChat(), noteInfo.getCid())) {
                uploadingText.setText("同步中");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
            } else if (note != null
                    && (note.getEditStatus() == 1
                    || note.getEditStatus() == 3)) {
                uploadingText.setText("未同步");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
            } else {
                uploadingText.setVisibility(View.GONE);
            }
        } else {
            uploadingText.setVisibility(View.GONE);
        }
        // The forward panel is told which note it belongs to and that it is shown from the note
        // list.
        forwardInfoLayout.setCurrentId(this.noteInfo.getCid());
        forwardInfoLayout.setFrom(CommonCodes.FROM_NOTE);
        // Runs after setNoteInfo, so the reply listener set here replaces the one set there.
        setClickListeners();
    }

    /**
     * Collapses every run of two or more line breaks, with optional spaces between them, into one
     * "\n", then removes at most one leading and one trailing "\n". Example: "\na\n\n  \nb\n"
     * becomes "\na\nb\n", then "a\nb". Null or whitespace-only input returns "".
     */
    public static String normalizeBlankLines(String text) {

        if (text != null) {
            // The \s* inside the group also matches line breaks, so a run like "\n\n\n\n" is
            // consumed in one match and becomes a single "\n".
            Pattern blankLinesPattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");//匹配重复的空格和回车
            Matcher m = blankLinesPattern.matcher(text);
            text = m.replaceAll("\n");//将重复的空格和回车改成回车符
        } else {
            text = "";
        }

        if (StringUtil.isEmpty(text.trim())) {
            text = "";
        } else {
            // The collapse step leaves at most one "\n" at each end, so a single check per end is
            // enough.
            if (!StringUtil.isEmpty(text) && text.charAt(0) == '\n') {
                text = text.substring(1, text.length());
            }

            if (!StringUtil.isEmpty(text) && text.charAt(text.length() - 1) == '\n') {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Delivered on the main thread, so the views can be touched directly. Status 0 shows the
     * syncing label, 1 hides the label and the tag, 2 shows the unsynced label; other values
     * change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteSyncEvent event) {
        if (!attached) {
            return;
        }
        // Events for other notes are ignored, because every attached row receives every event.
        if (StringUtil.isEqual(
                noteInfo.getCid(), event.getCid())) {
            int state = event.getStatus();
            if (state == 0) { //正在同步
                uploadingText.setText("同步中");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
            } else if (state == 1) {
                uploadingText.setVisibility(View.GONE);//同步成功
                tagText.setVisibility(View.GONE);
            } else if (state == 2) { //未同步
                uploadingText.setText("未同步");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three handlers return early when no listener is set or choice mode is on, and pass the
     * bound noteInfo to the listener.
     */
    private void setClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null && !choiceModel) {
                    itemListener.onPraiseClick(noteInfo);
                }
            }
        });

        replyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null && !choiceModel) {
                    itemListener.onReplyClick(noteInfo);
                }
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null && !choiceModel) {
                    // The note is reloaded from NoteDao by cid, so the check uses the stored edit
                    // status rather than the one at bind time; status 5 or 3 blocks forwarding
                    // with a toast.
                    Note note = noteManager.getNoteByCid(noteInfo.getCid());
                    if (note != null && (note.getEditStatus() == 5
                            || note.getEditStatus() == 3)) {
                        ToastUtil.showToast(context, "笔记未同步，请同步后再转发");
                        return;
                    }
                    itemListener.onShareClick(noteInfo);
                }
            }
        });
    }

    /**
     * 绑定笔记中的图片，返回第一个非图片附件的位置
     */
    private int bindImages(Note note) {
        // Returns the index of the first attachment whose type is not TYPE_VIDEO, or -1. The grid
        // gets the content images plus only the TYPE_VIDEO attachments, and the text line limits
        // shrink to 2 and 3 whenever anything could appear below.
        int otherAttachmentPosition = 0;
        List<NoteImage> imgList = note.getAllImgsFromContent(context);
        ArrayList<Attachment> attachments = note.getAttachment();
        //获取第一个非图片附件的位置
        otherAttachmentPosition = findFirstOtherAttachmentIndex(attachments);
        //过滤非图片类型附件
        List<Attachment> list = filterSpecialAttachments(attachments);

        // With no content images and no attachments, the grid is hidden and the title and content
        // get 3 and 5 lines. If attachments exist but none are TYPE_VIDEO, the grid is hidden
        // while the limits still drop to 2 and 3.
        if (imgList == null || imgList.isEmpty()) {
            if (attachments == null || attachments.isEmpty()) {
                imagesLayout.setVisibility(View.GONE);
                titleText.setMaxLines(3);
                contentText.setMaxLines(5);
            } else {
                if (list != null && !list.isEmpty()) {
                    imagesLayout.bindAttachmentList(null, list,false);
                    imagesLayout.setVisibility(View.VISIBLE);
                } else {
                    imagesLayout.setVisibility(View.GONE);
                }
                titleText.setMaxLines(2);
                contentText.setMaxLines(3);
            }
        } else {
            imagesLayout.setVisibility(View.VISIBLE);
            //判断是否还有更多图片
            boolean hasMore = imgList.size() > 6;
            if (list != null && !list.isEmpty()) {
                imagesLayout.bindAttachmentList(imgList, list, hasMore);
            } else {
                imagesLayout.bindAttachmentList(imgList, (List<Attachment>) null, hasMore);
            }
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        }
        return otherAttachmentPosition;
    }


    /**
     * 分离出第一个非图片类型的附件
     */
    private int findFirstOtherAttachmentIndex(List<Attachment> attachments) {
        // Example: types [VIDEO, VOICE] returns 1, and [VIDEO, VIDEO] returns -1; a null or empty
        // list also returns -1.
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment.getAttachmentType() != Attachment.TYPE_VIDEO) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 分离出图片类型的附件
     */
    private ArrayList<Attachment> filterSpecialAttachments(List<Attachment> attachments) {
        // Returns null for null or empty input; otherwise a new list that may be empty if no
        // attachment is TYPE_VIDEO.
        ArrayList<Attachment> list = null;
        if (attachments != null && !attachments.isEmpty()) {
            list = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                    list.add(attachment);
                }
            }
        }
        return list;
    }

    /**
     * 分离出第一个图片类型的附件在集合中的位置
     */
    private int indexOfSpecialAttachment(List<Attachment> attachments) {
        // Returns the index of the first TYPE_VIDEO attachment, or -1 when there is none or the
        // list is null or empty.
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fills the author, counters and notebook name from the NoteInfo, and resets the bottom bar
     * and read count to visible first so a previous bind's hidden state does not carry over.
     */
    private void setNoteInfo(final NoteInfo resNote) {
        bottomLayout.setVisibility(View.VISIBLE);
        readCountText.setVisibility(View.VISIBLE);
        creatorText.setText(resNote.getCreaterName());
        creatorText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", resNote.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // The avatar comes from the current account's picture, not from the note's creator, with
        // icon_user_head_portrait passed as the placeholder.
        if (!AccountManager.getInstance().isAccountIncomplete()) {
            loadAvatar(AccountManager.getInstance().getCurrentAccount().getPic());
        } else {
            loadAvatar("");
        }
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", resNote.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // The bottom bar is hidden only when the praise, read and reply counts are all negative.
        if (resNote.getPraise_count() < 0
                && resNote.getReadPersonCount() < 0
                && resNote.getReply_count() < 0) {
            bottomLayout.setVisibility(View.GONE);
        }

        replyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", resNote.getCid());
                intent.putExtra("edit", true);
                getContext().startActivity(intent);
            }
        });

        if (resNote.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        // A count of 0 or less shows the caption string instead of a number; the reply count below
        // follows the same rule.
        if (resNote.getPraise_count() <= 0) {
            praiseText.setText(context.getString(R.string.topic_like));
        } else {
            praiseText.setText(NumberFormatUtils.formatCount(resNote.getPraise_count()));
        }

        if (resNote.getReply_count() <= 0) {
            replyText.setText(context.getString(R.string.topic_review));
        } else {
            replyText.setText(NumberFormatUtils.formatCount(resNote.getReply_count()));
        }

        // For the user's own note, a read count of 0 or less is raised to 1 on the object itself,
        // so the text reads as one read and the read-list click below is enabled.
        if (StringUtil.isEqual(
                resNote.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtil.isEqual(
                resNote.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (resNote.getReadPersonCount() <= 0) {
                resNote.setReadPersonCount(1);
            }
        }
        readCountText.setText("阅读:" + NumberFormatUtils.formatCount(resNote.getReadPersonCount()));
        // The listener is cleared in the other branch so an earlier bind's handler cannot stay
        // active in choice mode or with no reads.
        if (resNote.getReadPersonCount() > 0 && !choiceModel) {
            readCountText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("noteId", resNote.getCid());
                    bundle.putInt("readCount", resNote.getReadPersonCount());
                    FragmentLauncher.startFragment(context, NoteReadListFragment.class, bundle);
                }
            });
        } else {
            readCountText.setOnClickListener(null);
        }

        // friendFlowerData must be set before binding. The account passed to the flower view takes
        // uid and name from the note but puid from the flower data.
        if (friendFlowerData != null) {
            Account account = new Account();
            account.setUid(resNote.getCreaterId());
            account.setName(resNote.getCreaterName());
            account.setPuid(friendFlowerData.getPuid());
            userFlowerView.bindData(friendFlowerData.getCount(), account);
            userFlowerView.setVisibility(View.VISIBLE);
        } else {
            userFlowerView.setVisibility(View.GONE);
        }

        // Runs after setNoteBookName, so a notebook name carried by the NoteInfo replaces the name
        // looked up locally; an empty one leaves the earlier text.
        if (!StringUtil.isEmpty(resNote.getNotebookName())) {
            noteBookText.setText(resNote.getNotebookName());
        }

        if (StringUtil.isEqual(
                resNote.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtil.isEqual(
                resNote.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            String noteBookCid = resNote.getNotebookCid();
            if (!StringUtil.isEmpty(noteBookCid)) {
                NoteBook noteBook = NoteBookDao.getInstance(context).getNoteBookByCid(noteBookCid);
                if (noteBook != null) {
                    if (noteBook.getOpenedState() == 0) {
                        privateIcon.setVisibility(View.GONE);
                    } else if (noteBook.getOpenedState() == 2) {
                        privateIcon.setVisibility(View.GONE);
                    } else {
                        privateIcon.setVisibility(View.GONE);
                    }
                } else {
                    privateIcon.setVisibility(View.GONE);
                }
            } else {
                privateIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads into the circular avatar view, with the default head drawable passed as the
     * placeholder.
     */
    private void loadAvatar(String pic) {
        ActivityUtils.loadImage(getContext(), pic, avatarView, R.drawable.icon_user_head_portrait);
    }


    /**
     * 点击笔记本名称
     */
    private void setNoteBookName(final Note note) {
        // An empty notebook cid means the note sits at the root: the root-folder label is shown,
        // and a click posts a NoteBookContext with a null second argument on EventBus.
        if (StringUtil.isEmpty(note.getNotebookCid())) {
            noteBookText.setText(context != null ? context.getString(R.string.comment_root_folder) : "根目录");
            noteBookText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NoteBookContext openFolderContext = new NoteBookContext(getContext(), null);
                    EventBus.getDefault().post(openFolderContext);
                }
            });
        } else {
            // The notebook is looked up in the local NoteBookDao by cid.
            final NoteBook noteBook = noteBookManager.getNoteBookByCid(note.getNotebookCid());
            // A cid with no local notebook shows an empty name and clears any earlier click
            // listener.
            if (noteBook == null) {
                noteBookText.setText("");
                noteBookText.setOnClickListener(null);
                return;
            }
            noteBookText.setText(noteBook.getName());
            noteBookText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openNoteBook(noteBook);
                }
            });
        }
    }

    /**
     * Opens NoteListFragment with the notebook passed as a Parcelable under "noteBook".
     */
    public void openNoteBook(NoteBook noteBook) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", noteBook);
        bundle.remove("kw");
        FragmentLauncher.startFragment(context, NoteListFragment.class, bundle);
    }

    /**
     * 笔记转发项
     */
    public void setNoteAttachment(final Note newNote) {
        // Tag the layout with the cid so a background result can check that this row still
        // shows the same note when it finishes.
        forwardInfoLayout.setTag(newNote.getCid());
        // Three paths: parsed attachments already present, no attachment JSON at all, or JSON that
        // still needs parsing; only the last one goes to the background executor.
        if (newNote.getAttachment0() == null) {
            if (StringUtil.isEmpty(newNote.getAttachments())) {
                // bindImages must run before the index is used, because it decides the image grid
                // and also returns the forward panel's starting index.
                int otherAttachmentIndex = bindImages(newNote);
                ArrayList<Attachment> allAttachments = newNote.getAttachment();
                Attachment voiceAttachment = appendTempAttachment(allAttachments, newNote);
                // When no non-image attachment exists (-1) but a temporary voice attachment was
                // found, the forward layout shows the voice item from its position in the list.
                if (otherAttachmentIndex == -1 && voiceAttachment != null) {
                    if (allAttachments == null) {
                        allAttachments = new ArrayList<>();
                        allAttachments.add(voiceAttachment);
                    }
                    otherAttachmentIndex = allAttachments.size() - 1;
                }
                // The forward panel is shown only when a start index exists, either a
                // non-TYPE_VIDEO attachment or the appended temporary voice attachment.
                if (otherAttachmentIndex != -1) {
                    forwardInfoLayout.setVisibility(View.VISIBLE);
                    forwardInfoLayout.setAttachments(allAttachments, otherAttachmentIndex);
                } else {
                    forwardInfoLayout.setVisibility(View.GONE);
                }

            } else {
                // Parsing runs on threadPool; onPostExecute then runs on the main thread, where
                // the views are bound.
                new AsyncTask<Void, Void, Attachment>() {

                    @Override
                    protected Attachment doInBackground(Void... params) {
                        // The parsed list is stored on the note, so a later bind of the same Note
                        // object takes the synchronous path through getAttachment0.
                        ArrayList<Attachment> list = Attachment.getAttachmentsFromJson(newNote.getAttachments());
                        newNote.setAttachment(list);
                        return newNote.getAttachment0();
                    }

                    @Override
                    protected void onPostExecute(Attachment attachment) {
                        showAttachments(attachment);
                    }

                    private void showAttachments(Attachment attachment) {
                        // Nothing is bound once the hosting activity is finishing.
                        if (ActivityUtils.isActivityFinished(getContext())) {
                            return;
                        }
                        // Forward styling is applied only if parsing produced a first attachment,
                        // the row still shows this note and choice mode is off.
                        if (attachment != null && newNote.getCid().equals(forwardInfoLayout.getTag())) {
                            if (!choiceModel) {
                                NoteAttachmentHelper.setupForwardView(forwardInfoLayout);
                            }
                        }
                        // If the row was rebound to another note while parsing, the tag differs
                        // and this stale result is dropped.
                        if (!newNote.getCid().equals(forwardInfoLayout.getTag())) {
                            return;
                        }
                        int otherAttachmentIndex = bindImages(newNote);
                        ArrayList<Attachment> allAttachments = newNote.getAttachment();
                        Attachment voiceAttachment = appendTempAttachment(allAttachments, newNote);
                        if (otherAttachmentIndex == -1 && voiceAttachment != null) {
                            if (allAttachments == null) {
                                allAttachments = new ArrayList<>();
                                allAttachments.add(voiceAttachment);
                            }
                            otherAttachmentIndex = allAttachments.size() - 1;
                        }
                        if (otherAttachmentIndex != -1) {
                            forwardInfoLayout.setVisibility(View.VISIBLE);
                            forwardInfoLayout.setAttachments(allAttachments, otherAttachmentIndex);
                        } else {
                            forwardInfoLayout.setVisibility(View.GONE);
                        }
                    }
                }.executeOnExecutor(threadPool);
            }
        } else {
            // Same binding as the background path, run at once because the attachments are already
            // parsed.
            if (!choiceModel) {
                NoteAttachmentHelper.setupForwardView(forwardInfoLayout);
            }

            int otherAttachmentIndex = bindImages(newNote);
            ArrayList<Attachment> allAttachments = newNote.getAttachment();
            Attachment voiceAttachment = appendTempAttachment(allAttachments, newNote);
            if (otherAttachmentIndex == -1 && voiceAttachment != null) {
                if (allAttachments == null) {
                    allAttachments = new ArrayList<>();
                    allAttachments.add(voiceAttachment);
                }

                otherAttachmentIndex = allAttachments.size() - 1;
            }
            if (otherAttachmentIndex != -1) {
                forwardInfoLayout.setVisibility(View.VISIBLE);
                forwardInfoLayout.setAttachments(allAttachments, otherAttachmentIndex);
            } else {
                forwardInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 读取该笔记保存的本地语音数据
     *
     * @param note
     */
    private Attachment loadTempVoiceAttachment(Note note) {
        // Returns the note's temporary attachment, or null when the note stores no temporary
        // attachment string. Only for a voice type with a non-empty local file are its file size
        // and duration refreshed from the file.
        Attachment voiceAttachment = null;
        //笔记中暂存的附件
        if (!StringUtil.isEmpty(note.getTempAttachment_str())) {
            voiceAttachment = note.getTempAttachment();
            // Other attachment types are returned unchanged, without touching the file system.
            if (voiceAttachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                String audio_path = voiceAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtil.isEmpty(audio_path)) {
                    File audio_file = new File(audio_path);
                    if (audio_file.exists() && audio_file.length() > 0) {
                        voiceAttachment.getAtt_voice().setFileLength(audio_file.length());
                        voiceAttachment.getAtt_voice().setVoiceLength(readVoiceLength(audio_file));
                    }
                }
            }
        }
        return voiceAttachment;
    }

    /**
     * Appends the temporary voice attachment to the given list. For a non-rich-text note it also
     * moves the attachment into the note's attachment list, clears the temporary fields and saves
     * the note, so the next load finds it among the regular attachments.
     */
    private Attachment appendTempAttachment(ArrayList<Attachment> allAttachments, Note newNote) {
        Attachment voiceAttachment = loadTempVoiceAttachment(newNote);
        // Rich-text notes, meaning isRtf is 1 or editor data is present, keep the temporary
        // attachment where it is; the voice item is only added to the list being shown.
        if (newNote.getIsRtf() == 1 || newNote.getEditorData() != null) {
            if (voiceAttachment != null) {
                if (allAttachments == null) {
                    allAttachments = new ArrayList<>();
                }
                allAttachments.add(voiceAttachment);
            }
        } else {
            if (voiceAttachment != null) {
                if (allAttachments == null) {
                    allAttachments = new ArrayList<>();
                }
                allAttachments.add(voiceAttachment);
                newNote.setTempAttachment_str(null);
                newNote.setTempAttachment(null);
                newNote.setAttachment(allAttachments);
                noteManager.saveNoteDefault(newNote);
            }
        }
        return voiceAttachment;
    }

    /**
     * Asks MediaPlayer for the duration in milliseconds and divides by 1000, truncating; for
     * example 2500 ms gives 2. On IOException it returns 0.
     */
    private long readVoiceLength(File audioFile) {
        long voiceLength = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFile.getPath());
            mediaPlayer.prepare();
            voiceLength = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player is released in every case, including a failed prepare.
            mediaPlayer.release();
        }
        return voiceLength;
    }

    /**
     * If the hosting context implements Labeled, its label is highlighted in the trimmed text;
     * otherwise the trimmed text is shown plainly. The newNote argument is not read.
     */
    public void setContentText(Note newNote, String result) {
        if (getContext() instanceof Labeled) {
            Labeled labeledActivity = (Labeled) getContext();
            SpannableStringBuilder style = HighlightUtil.buildHighlightText(result.trim(), labeledActivity.getLabel());
            contentText.setText(style);
        } else {
            contentText.setText(result.trim());
        }
    }

    private void setPublishTime2View(Note newNote) {
        // An update time of 0 or less shows an empty time instead of a 1970 date.
        if (newNote.getUpdateTime() > 0) {
            timeText.setText(formatTime(newNote.getUpdateTime()));
        } else {
            timeText.setText("");
        }
    }

    /**
     * Uses "MM-dd HH:mm" when the time falls in the current calendar year and "yyyy-MM-dd HH:mm"
     * otherwise, both in the default time zone and locale.
     */
    public String formatTime(long time) {
        String timeT = null;
        SimpleDateFormat sdf_date_year = new SimpleDateFormat("yyyy");
        // Both the current and the given time are formatted as four-digit years and compared as
        // strings.
        if (sdf_date_year.format(new Date()).toString().equals(sdf_date_year.format(new Date(time)).toString())) {
            timeT = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            timeT = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
        return timeT;
    }


    /**
     * The listener is read at click time, so it can be set before or after binding.
     */
    public void setContentItemListener(ContentItemListener listener) {
        itemListener = listener;
    }

    public ContentItemListener itemListener;

    /**
     * Callbacks for the praise, reply and share areas; each receives the NoteInfo bound to this
     * row and is called only outside choice mode.
     */
    public interface ContentItemListener {
        /**
         * 点赞监听
         */
        void onPraiseClick(NoteInfo note);

        /**
         * 回复监听
         */
        void onReplyClick(NoteInfo note);

        /**
         * 转发监听器
         */
        void onShareClick(NoteInfo note);
    }

}
