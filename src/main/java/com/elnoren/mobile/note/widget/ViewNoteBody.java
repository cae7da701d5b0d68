/*
 * Shows one note's body: author, publish time, a title with a sharing-state icon, rich content,
 * attachments, read, praise and reply counts, and reward text. It does this inside a
 * RelativeLayout that inflates view_note_body and adds it as its child. Callers set options with
 * setFrom and setShowSign, then pass a NoteInfo to setData, which fills the sub-views and decides
 * edit and delete visibility from the locally stored Note and the note's operation rights. Most
 * user actions are forwarded to an optional NoteBodyListener. Long-clicks on the title or content
 * open a small copy/report popup that is registered with PopupManager. The praise-user row and the
 * reply-order button share one container, which is hidden only once both are gone.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.ui.NotePraiseListFragment;
import com.elnoren.mobile.note.ui.NoteReadListFragment;
import com.elnoren.mobile.util.RichTextUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.util.ViewUtils;
import com.gartetor.AppConfig;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click handler for the title and content views, which share the onClick switch
 * near the end; every other child gets an anonymous listener in bindClickListeners.
 */
public class ViewNoteBody extends RelativeLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;

    private CircleImageView avatarView;
    private TextView authorView, levelView, publishTimeView, topicEditTipView, praiseCountView;
    public TextView readCountView;
    public TextView deleteView;
    public TextView editView;
    private TextView rewardTag, privateTag;
    private TextView replyCountView;

    private Button rewardButton;

    private TextView titleView;
    public ContentView contentView;
    private AttachmentViewLayout attachmentView;
    private RelativeLayout praiseUsersContainer;
    private LinearLayout praiseUsersLayout;
    private TextView praiseUsersView;
    private TextView praiseSummaryView;
    private Button praiseButton;
    private Button replyOrderButton;
    private View loadAllView;

    private com.gartetor.image.loader.ImageLoader imageLoader = com.gartetor.image.loader.ImageLoader.getInstance();
    private com.gartetor.image.loader.DisplayOptions avatarOptions;
    private com.gartetor.image.loader.ImageSize avatarSize;

    private View rootView;
    private NoteDao noteManager;
    private Note note;
    private NoteInfo noteInfo;
    private OperationAuth operationAuth;
    private ContactManager contactManager;
    /**
     * True only when the last setData found a local Note with an edit status other than 2. It
     * sends item clicks to onEdit instead of onBodyClick.
     */
    private boolean canEdit = false;
    /**
     * Set to true by the title's rich-text callback in setData and reset by the next title click
     * in onClick.
     */
    private boolean titleLoaded = false;

    /**
     * When false, setData does not append the sharing-state icon to the title, so it must be set
     * before setData to take effect.
     */
    private boolean showSign = true;

    /**
     * Compared with CommonCodes.CODE_6 by setData and setReplyOrderVisible to keep the
     * praise/reply-order container hidden; set it before calling either.
     */
    private int from;

    public void setFrom(int from) {
        this.from = from;
    }

    public void setShowSign(boolean show) {
        showSign = show;
    }

    /**
     * Only 0 picks the ascending icon; any other value, such as 1 or -1, shows
     * ic_topic_reply_order_desc.
     */
    public void setReplyOrder(int order) {
        if (order == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
        }
    }

    /**
     * The container holds both the reply-order button and the praise-user row. Showing the button
     * forces the container visible, but hiding it removes the container only if the praise row is
     * already gone. When from equals CODE_6 the button is always hidden, whatever visible says.
     */
    public void setReplyOrderVisible(boolean visible) {
        if (from == CommonCodes.CODE_6) {
            replyOrderButton.setVisibility(View.GONE);
            if (praiseUsersLayout.getVisibility() == View.GONE) {
                praiseUsersContainer.setVisibility(View.GONE);
            }
        } else {
            replyOrderButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                praiseUsersContainer.setVisibility(View.VISIBLE);
            } else if (praiseUsersLayout.getVisibility() == View.GONE) {
                praiseUsersContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setReplyOrderEnable(boolean enabled) {
        replyOrderButton.setEnabled(enabled);
    }

    public void setReplyCount(int count) {
        // The "回复:" prefix is a fixed literal rather than a string resource; the count goes
        // through NumberFormatUtils.formatCount.
        String replyCount = "回复:" + NumberFormatUtils.formatCount(count);
        replyCountView.setText(replyCount);
    }

    /**
     * Shared by all three constructors. The layout is inflated without a parent, so addView
     * supplies the match-parent width and wrap-content height. bindViews runs only after addView
     * because some lookups search from this view rather than from rootView.
     */
    private void init(Context context) {
        noteManager = NoteDao.getInstance(context);
        contactManager = ContactManager.getInstance(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_note_body, null);
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        int maxSize = getContext().getResources().getInteger(R.integer.avatar_width);
        int thumbnailSize = getContext().getResources().getInteger(R.integer.avatar_height);
        // Avatar width and height come from the avatar_width and avatar_height integer resources.
        avatarSize = new com.gartetor.image.loader.ImageSize(maxSize, thumbnailSize);

        // RGB_565 uses two bytes per pixel and no alpha, half of ARGB_8888. Avatars are cached in
        // memory only, never on disk.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        avatarOptions = new com.gartetor.image.loader.DisplayOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).decodingOptions(options).build();

        bindViews(rootView);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setContentItemListener(ContentItemListener listener) {
        contentItemListener = listener;
    }

    private ContentItemListener contentItemListener;

    /**
     * Opens the copy/report popup for the content area. It first notifies onBodyClick, then
     * returns without a menu when no NoteInfo is set or the content items have no text.
     */
    private void showContentMenu() {

        if (noteBodyListener != null) {
            noteBodyListener.onBodyClick();
        }
        if (noteInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(contentView.getContentItems().getTxtContentText())) {
            return;
        }
        // Greys the content area while the popup is open; the dismiss listener turns it back to
        // white.
        contentView.setBackgroundColor(0xff999999);
        // This local shadows the contentView field, so the field is reached as this.contentView or
        // ViewNoteBody.this.contentView below.
        final View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout ll_ctc_items = (LinearLayout) contentView
                .findViewById(R.id.llItems);
        // A focusable popup sized to its content. The transparent background drawable, together
        // with setOutsideTouchable, lets a touch outside close it.
        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        // Resets both the title and the content to white, whichever one was highlighted, because
        // showTitleMenu uses the same listener body.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(0xffffffff);
                ViewNoteBody.this.contentView.setBackgroundColor(0xffffffff);
            }
        });
        // The first button, btnReport, copies the content. It dismisses the popup before copying,
        // which also runs the background reset above.
        Button btnReport = (Button) contentView.findViewById(R.id.btn);
        btnReport.setText("复制");
        btnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                copyContent();
            }
        });

        // Second item, used for reporting. It is inflated separately and attached only when the
        // condition below holds.
        final View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item,
                null);
        Button btnReply = (Button) toolbarItem.findViewById(R.id.btn1);
        btnReply.setText(context.getString(R.string.topic_Report));
        btnReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (noteBodyListener != null) {
                    noteBodyListener.onReport(noteInfo);
                }
            }
        });
        // The report item is added only when the note creator's puid matches neither the current
        // account's puid nor its uid, so users are not offered a report on their own note.
        if (!StringUtils.isEqual(noteInfo.getCreaterPuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid())
                && !StringUtils.isEqual(noteInfo.getCreaterPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid())) {
            ll_ctc_items.addView(toolbarItem);
        }
        // Measuring with UNSPECIFIED specs gives the popup's natural height before it is shown,
        // which the placement below needs.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        Rect rect = new Rect();
        // If the content is not visible, rect stays all zero, so yLocation becomes negative and is
        // clamped to topSpace.
        if (this.contentView.getVisibility() == View.VISIBLE) {
            this.contentView.getGlobalVisibleRect(rect);
        }
        // Places the popup just above the content and keeps it at least 30dp from the top. For
        // example, rect.top 400 and popupHeight 150 give 250, which is kept. rect.top 100 gives
        // -50, raised to topSpace (90px at density 3).
        int yLocation = -popupHeight + rect.top;
        int topSpace = DisplayUtils.dpToPx(getContext(), 30);
        if (yLocation < topSpace) {
            yLocation = topSpace;
        }
        popup.showAtLocation(ViewNoteBody.this, Gravity.TOP, 0,
                yLocation);
        // Registered so the popup can be managed together with the app's other popups.
        PopupManager.getInstance().addPopup(popup);
    }

    /**
     * Same popup as showContentMenu, but anchored above the title and with only the copy button,
     * since no report item is added here.
     */
    private void showTitleMenu() {

        if (noteBodyListener != null) {
            noteBodyListener.onBodyClick();
        }
        if (noteInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(titleView.getText().toString())) {
            return;
        }
        titleView.setBackgroundColor(Color.parseColor("#FF999999"));
        final View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout ll_ctc_items = (LinearLayout) contentView
                .findViewById(R.id.llItems);
        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(0xffffffff);
                ViewNoteBody.this.contentView.setBackgroundColor(0xffffffff);
            }
        });
        Button btnReport = (Button) contentView.findViewById(R.id.btn);
        btnReport.setText("复制");
        btnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                copyTitle();
            }
        });
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        Rect rect = new Rect();
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.getGlobalVisibleRect(rect);
        }
        int yLocation = -popupHeight + rect.top;
        int topSpace = DisplayUtils.dpToPx(getContext(), 30);
        if (yLocation < topSpace) {
            yLocation = topSpace;
        }
        popup.showAtLocation(ViewNoteBody.this, Gravity.TOP, 0,
                yLocation);
        PopupManager.getInstance().addPopup(popup);
    }

    @SuppressWarnings("deprecation")
    private void copyTitle() {
        android.text.ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String text = titleView.getText().toString().trim();
        clipboardManager.setText(StringUtils.isEmpty(text) ? "" : text);
    }

    @SuppressWarnings("deprecation")
    private void copyContent() {
        android.text.ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String content = contentView.getContentItems().getTxtContentText();
        clipboardManager.setText(StringUtils.isEmpty(content) ? "" : content);
    }

    /**
     * Looks up the children of the inflated layout. readCountView and attachmentView are searched
     * from this view rather than from viewContainer, which works because init has already added
     * rootView.
     */
    private void bindViews(View viewContainer) {
        avatarView = (CircleImageView) viewContainer.findViewById(R.id.ivAvatar);
        authorView = (TextView) viewContainer.findViewById(R.id.tvAuthor);
        levelView = (TextView) viewContainer.findViewById(R.id.tvLevel);
        publishTimeView = (TextView) viewContainer.findViewById(R.id.tvPublishTime);
        readCountView = (TextView) findViewById(R.id.tv_read_count);
        deleteView = (TextView) viewContainer.findViewById(R.id.tv_delete);
        editView = (TextView) viewContainer.findViewById(R.id.tv_edit);
        titleView = (TextView) viewContainer.findViewById(R.id.tvTitle);
        attachmentView = (AttachmentViewLayout) ViewUtils.findView(this, R.id.view_forward_info);
        contentView = (ContentView) viewContainer.findViewById(R.id.vContent);
        topicEditTipView = (TextView) viewContainer.findViewById(R.id.TvTopicEditTip);
        praiseUsersContainer  = (RelativeLayout) viewContainer.findViewById(R.id.rlPraiseUser);
        praiseUsersLayout = (LinearLayout) viewContainer.findViewById(R.id.llPraiseUser);
        praiseUsersView = (TextView) viewContainer.findViewById(R.id.tvPraiseUser);
        praiseSummaryView = (TextView) viewContainer.findViewById(R.id.tvPraiseCount);
        replyOrderButton = (Button) viewContainer.findViewById(R.id.btnReplyOrder);
        loadAllView = viewContainer.findViewById(R.id.viewLoadAll);
        rewardButton = (Button) viewContainer.findViewById(R.id.btnReward);
        rewardTag = (TextView) viewContainer.findViewById(R.id.tvRewardTag);
        privateTag = (TextView) viewContainer.findViewById(R.id.tv_private);
        privateTag.setVisibility(View.GONE);
        praiseButton = (Button) viewContainer.findViewById(R.id.btnPraise);
        praiseCountView = (TextView)viewContainer.findViewById(R.id.tv_praise_count);
        replyCountView = (TextView)viewContainer.findViewById(R.id.tvReplyCount);
        // When rewards are disabled the reward button is hidden here, and nothing in this class
        // shows it again.
        if (!AppConfig.rewardEnabled) {
            rewardButton.setVisibility(View.GONE);
        }
        bindClickListeners();
    }

    /**
     * Only attaches listeners. The title and content clicks go to this class's onClick, and the
     * rest forward to noteBodyListener with a null check each time.
     */
    private void bindClickListeners() {
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onDelete();
                }
            }
        });

        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onPraise();
                }
            }
        });

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit button uses position -1, the same position a plain content click passes
                // to onItemClick.
                notifyListenerPosition(-1);
            }
        });
        titleView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        // Every long-click and plain image click on the content opens the content menu. Preview
        // and item clicks are handled separately below.
        contentView.setContentItemListener(new ContentItemListener() {

            @Override
            public void onImageClick(NoteImage image, int index) {
                showContentMenu();
            }

            @Override
            public boolean onTextLongClick(NoteText text, int position) {
                showContentMenu();
                return true;
            }

            @Override
            public boolean onBlankLongClick() {
                showContentMenu();
                return true;
            }

            @Override
            public boolean onImageLongClick(NoteImage image, int index) {
                showContentMenu();
                return true;
            }

            @Override
            public void onImagePreview(NoteImage image, int index) {
                // The index is halved with integer division before opening the viewer, so index 5
                // opens image 2.
                contentView.openImageViewer(index / 2, image);
            }

            @Override
            public void onImageItemClick(NoteImage image, int positon) {
                // Image positions are shifted up by one before onItemClick, while text positions
                // pass unchanged. An image at position 2 reaches onItemClick as 3.
                positon += 1;
                ViewNoteBody.this.onItemClick(positon);
            }

            @Override
            public void onTextItemClick(NoteText text, int positon) {
                ViewNoteBody.this.onItemClick(positon);

            }
        });
        titleView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu opens only when the NoteInfo title is non-empty. Returning true in
                // every case keeps the long press from also producing a click.
                if (noteInfo != null
                        && !TextUtils.isEmpty(noteInfo.getTitle())) {
                    showTitleMenu();
                }
                return true;
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showContentMenu();
                return true;
            }
        });


        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null)
                    noteBodyListener.onReplyOrderClick();
            }
        });

        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null) {
                    noteBodyListener.onLoadAll();
                }
            }
        });

        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noteBodyListener != null)
                    noteBodyListener.onReward();
            }
        });
    }

    /**
     * Fills the view from info in a fixed order: author, time, title and sign icon, read count,
     * content, attachments, edit tip, praise section, then edit and delete rights. It can be
     * called again for a new note; canEdit and the listeners are reassigned each time.
     */
    public void setData(final NoteInfo info) {
        this.noteInfo = info;
        // A null info is stored, and the view keeps whatever the previous call displayed.
        if (info == null) {
            return;
        }
        ContentItems items = new ContentItems(getContext());
        items.setContentText(info.getContent());

        // Captures this call's info, so the praise list opens with the note id and praise count as
        // they were when setData ran.
        praiseUsersLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("noteId", info.getCid());
                args.putInt("praiseCount", info.getPraise_count());
                FragmentLauncher.startFragment(context, NotePraiseListFragment.class, args);
            }
        });

        String creatorName = "";
        if (contactManager != null) {
            // Prefers the current user's remark for the creator's id, given as a string, and falls
            // back to the creator name.
            creatorName = contactManager.getUidRemarkOrDefault(info.getCreaterId()+"",info.getCreaterName());
        } else {
            creatorName = info.getCreaterName();
        }
        authorView.setText(creatorName);
        authorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBodyListener != null)
                    noteBodyListener.onAuthorClick();
            }
        });

        publishTimeView.setText(formatTime(info.getCreateTime()));
        // LinkMovementMethod lets links in the rich-text title receive clicks.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        RichTextUtil.setRichText(getContext(), titleView, info.getTitle(),
                new RichTextUtil.RichTextCallback() {
                    @Override
                    public void onRichTextLoaded(String html) {
                        titleLoaded = true;
                    }
                });
        // Opened states 0, 1 and 2 append an icon after the title: private, friend share and
        // partial share. Any other state, or showSign false, leaves the title alone.
        if (showSign && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 1||noteInfo.getOpenedState() == 2)) {
            // Inserts a space between a non-empty title and the icon.
            if (!TextUtils.isEmpty(info.getTitle())) {
                titleView.append(" ");
            }
            // The icon is drawn by an ImageSpan over a single space. setBounds gives the drawable
            // its intrinsic size, which the span uses for layout.
            SpannableString ss = new SpannableString(" ");
            Drawable drawable = null;
            if (noteInfo.getOpenedState() == 0) {
                drawable = getResources().getDrawable(R.drawable.ic_private_dynamic);
            } else if (noteInfo.getOpenedState() == 2) {
                drawable = getResources().getDrawable(R.drawable.ic_part_share);
            } else if (noteInfo.getOpenedState() ==1) {
                drawable = getResources().getDrawable(R.drawable.ic_friend_share);
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.append(ss);
                // With an empty title a trailing space follows the icon. For opened state 0 and an
                // empty title the text becomes the icon and then " ".
                if (TextUtils.isEmpty(info.getTitle())) {
                    titleView.append(" ");
                }
            }
        }
        // The read count is shown in blue and clickable only when it is above 0. At 0 it turns
        // grey and any earlier click listener is removed, so reuse leaves no stale handler.
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatCount(info.getReadPersonCount()));
        if (info.getReadPersonCount() > 0) {
            readCountView.setTextColor(0xFF0099FF);
        } else {
            readCountView.setTextColor(0xFF999999);
        }
        if (info.getReadPersonCount() > 0) {
            readCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // Unlike the praise listener, this reads the noteInfo field at click time, so
                    // it uses whichever note was set last.
                    args.putString("noteId", noteInfo.getCid());
                    args.putInt("readCount", noteInfo.getReadPersonCount());
                    FragmentLauncher.startFragment(context, NoteReadListFragment.class, args);
                }
            });
        } else {
            readCountView.setOnClickListener(null);
        }
        contentView.setContentItems(items);
        // Runs after noteInfo is set, which bindAttachments reads.
        bindAttachments();

        // The edit tip is shown only when the update text is non-empty.
        if (StringUtils.isEmpty(info.getUpdateText())) {
            topicEditTipView.setVisibility(View.GONE);
        } else {
            topicEditTipView.setText(info.getUpdateText());
            topicEditTipView.setVisibility(View.VISIBLE);
        }

        // For CODE_6 the whole praise/reply-order container is hidden. Otherwise the praise icon
        // follows getIsPraise, where 0 means not praised, and the praise users and count are
        // refreshed.
        if (from == CommonCodes.CODE_6) {
            praiseUsersContainer.setVisibility(View.GONE);
        } else {
            if (info.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
            }
            setPraiseUsers(info);
            setPraiseCount(noteInfo.getPraise_count());
        }

        // Editing is allowed only for notes held locally whose edit status is not 2. canEdit is
        // recomputed on every setData call.
        note = noteManager.getNoteByCid(noteInfo.getCid());
        canEdit = note != null && note.getEditStatus() != 2;
        deleteView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        editView.setVisibility(canEdit ? View.VISIBLE : View.GONE);

        // Runs after the canEdit visibility, so an operation right with delete equal to 1 can only
        // reveal the delete button, never hide it.
        UserAuth userAuth = info.getUserAuth();
        if (userAuth != null) {
            OperationAuth auth = userAuth.getOperationAuth();
            if (auth != null && auth.getDelete() == 1) {
                deleteView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A null attachment list returns early and leaves attachmentView unchanged; otherwise the list
     * replaces the previous attachments, with long-click handling bound and the tail view hidden.
     */
    private void bindAttachments() {
        ArrayList<Attachment> their = noteInfo.getAttachment();
        if (their == null) {
            return;
        }
        NoteAttachmentHelper.bindItemLongClick(attachmentView);
        attachmentView.setShowTailView(false);
        attachmentView.setAttachmentList(their);
    }

    /**
     * A rewardCount of 0 hides the tag. Otherwise the text is creatorName followed by the
     * formatted how_user_reward string.
     */
    public void showReward(final String creatorName, final int rewardCount) {
        if (rewardCount == 0) {
            rewardTag.setVisibility(View.GONE);
            return;
        }

        String text = creatorName + String.format(getContext().getString(R.string.how_user_reward), rewardCount);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (noteBodyListener != null) {
                    noteBodyListener.onRewardUsersClick(rewardCount);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099FF);
            }
        };

        SpannableString spanText = new SpannableString(text);
        // Only the part after the name is clickable. A three-character name puts the span from
        // index 3 to the end, and tapping it passes rewardCount to onRewardUsersClick.
        spanText.setSpan(span, creatorName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardTag.setText(spanText);
        // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
        rewardTag.setMovementMethod(LinkMovementMethod.getInstance());
        rewardTag.setVisibility(View.VISIBLE);
    }

    private void notifyListenerPosition(int position) {
        if (noteBodyListener != null) {
            noteBodyListener.onEdit(position);
        }
    }

    /**
     * Positions are -1 for content or the edit button, -2 for the title, and item positions from
     * the content. They go to onEdit only when canEdit is true; otherwise the listener gets
     * onBodyClick.
     */
    public void onItemClick(int position) {
        if (canEdit) {
            notifyListenerPosition(position);
        } else {
            if (noteBodyListener != null) {
                noteBodyListener.onBodyClick();
            }
        }
    }

    /**
     * Shows up to three praise-user names separated by "、" and ends with a space. Names that are
     * null are skipped.
     */
    public void setPraiseUsers(final NoteInfo info) {
        List<PraiseUser> praiseUsers = info.getPraise_users();
        if (praiseUsers != null && !praiseUsers.isEmpty()) {
            praiseUsersLayout.setVisibility(VISIBLE);
            String praiseUserStrs = "";
            // For [A, B] this gives "A、B ". For five users the loop stops after the third name and
            // gives "A、B、C ".
            for (int i = 0; i < praiseUsers.size() && i < 3; i++) {
                String uname = praiseUsers.get(i).getUname();
                if (uname == null) {
                    continue;
                }
                if (i < 2 && i < praiseUsers.size() - 1) {
                    praiseUserStrs += uname + "、";
                } else {
                    praiseUserStrs += uname;
                }
            }
            praiseUserStrs = praiseUserStrs + " ";
            praiseUsersView.setText(praiseUserStrs);
            // Counts up to 3 show just the number and the peoplelikethis text. Larger counts are
            // prefixed with the pcenter_contents_and string, because only three names are listed.
            if (info.getPraise_count() <= 3) {
                praiseSummaryView.setText(info.getPraise_count()
                        + context.getString(R.string.pcenter_contents_peoplelikethis));
            } else {
                praiseSummaryView.setText(context.getString(R.string.pcenter_contents_and) + info.getPraise_count()
                        + context.getString(R.string.pcenter_contents_peoplelikethis));
            }
            praiseUsersContainer.setVisibility(VISIBLE);
        } else {
            // With no praise users the row is cleared and hidden, and the container is hidden only
            // if the reply-order button is also gone.
            praiseUsersView.setText("");
            praiseSummaryView.setText("");
            praiseUsersLayout.setVisibility(GONE);
            if (replyOrderButton.getVisibility() == GONE ) {
                praiseUsersContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Changes only the praise-user row, not the surrounding container, so a hidden row can leave
     * an empty container visible.
     */
    public void setPraisePanelVisiable(int visible) {
        praiseUsersLayout.setVisibility(visible);
    }

    /**
     * Same icon rule as setData: 0 shows the not-praised icon and any other value shows the
     * praised one.
     */
    public void setPraiseState(int i) {
        if (i == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    public void setPraiseCount(int count) {
        if (count > 0) {
            String s2 = NumberFormatUtils.formatCount(count);
            praiseCountView.setText(s2);
            praiseCountView.setVisibility(View.GONE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    private String formatRelativeTime(long timeInMillis) {
        long timeDelta = System.currentTimeMillis() - timeInMillis;
        if (timeDelta <= 60 * 1000) {
            return "刚刚";
        }
        if (timeDelta < 60 * 60 * 1000) {
            return timeDelta / (60 * 1000) + "分钟前";
        }
        if (timeDelta < 24 * 60 * 60 * 1000) {
            return timeDelta / (60 * 60 * 1000) + "小时前";
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        if (df.format(new Date()).toString()
                .equals(df.format(new Date(timeInMillis)).toString())) {
            df = new SimpleDateFormat("MM-dd");
            return df.format(new Date(timeInMillis)).toString();
        }
        df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(timeInMillis)).toString();
    }

    /**
     * Both years are formatted as "yyyy" text and compared, using the default time zone. A time in
     * the current year drops the year ("MM-dd HH:mm"); any other year keeps it ("yyyy-MM-dd
     * HH:mm").
     */
    private String formatTime(long timeInMillis) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        if (df.format(new Date()).toString()
                .equals(df.format(new Date(timeInMillis)).toString())) {
            df = new SimpleDateFormat("MM-dd HH:mm");
            return df.format(new Date(timeInMillis)).toString();
        }
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(new Date(timeInMillis)).toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
                if (CommonUtils.isFastClick(500)) {
                    break;
                }
                // the title's rich-text callback fired; swallow this one click
                if (titleLoaded) {
                    titleLoaded = false;
                    break;
                }
                onItemClick(-2);
                if (noteBodyListener != null) {
                    noteBodyListener.onBodyClick();
                }
                break;
            case R.id.vContent:
                if (CommonUtils.isFastClick(500)) {
                    break;
                }
                onItemClick(-1);
                if (noteBodyListener != null) {
                    noteBodyListener.onBodyClick();
                }
                break;
        }
    }

    public void setLoadAllVisibility(int visibility) {
        // The null check allows the call when the layout has no viewLoadAll child.
        if (loadAllView != null) {
            loadAllView.setVisibility(visibility);
        }
    }

    /**
     * Callbacks for actions this view forwards. Every call site checks for a null listener, so
     * setting one is optional.
     */
    public interface NoteBodyListener {
        public void onEdit(int position);

        public void onReport(NoteInfo noteInfo);

        public void onBodyClick();

        public void onDelete();

        public void onPraise();

        public void onAuthorClick();

        public void onReplyOrderClick();

        public void onLoadAll();

        public void onRewardUsersClick(int rewardCount);

        public void onReward();
    }

    protected NoteBodyListener noteBodyListener;

    public void setNoteBodyListener(NoteBodyListener l) {
        this.noteBodyListener = l;
    }

    /**
     * Each constructor ends in init, so the inflated layout and its listeners exist before any
     * setter or setData is called.
     */
    public ViewNoteBody(Context context) {
        super(context);
        init(context);
    }

    public ViewNoteBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewNoteBody(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
