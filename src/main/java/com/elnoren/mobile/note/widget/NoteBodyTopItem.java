/*
 * Renders the header of a note's detail view: the author, publish time, rich-text title with an
 * optional visibility icon, read count, praise button and edit and delete actions. Click listeners
 * are registered once in initViews and read the listener and noteInfo fields only when tapped, so
 * setNoteBodyListener can come before or after setData. setData fills every view from a NoteInfo
 * and decides edit and delete visibility from the locally stored note, its notebook and the note's
 * delete permission, in that order. Taps are passed to ViewNoteBody.NoteBodyListener, which is
 * skipped whenever it is null.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.ui.NoteReadListFragment;
import com.elnoren.mobile.util.RichTextUtil;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteBodyTopItem extends LinearLayout implements View.OnClickListener {
    private Context context;
    public TextView readCountView;
    public TextView deleteView;
    public TextView editView;
    private TextView authorView;
    private TextView publishTimeView;
    private TextView titleView;

    private Button praiseButton;
    private TextView praiseCountView;

    private ContactManager contactManager;

    private boolean suppressTitleClick = false; // 点击标题中的链接后，跳过一次标题点击

    private NoteInfo noteInfo;
    protected ViewNoteBody.NoteBodyListener listener;
    protected LayoutInflater inflater;

    /**
     * Checked only inside setData, so setShowSign must be called before setData to affect the
     * visibility icon.
     */
    private boolean showSign = true;
    /**
     * Recomputed by each setData call; editNote reads it to choose between an edit callback and a
     * body click.
     */
    private boolean editable = false;
    private NoteDao noteManager; // 笔记管理类
    private Note note;

    /**
     * Defaults to 0; when it equals CommonCodes.CODE_6, setData leaves the praise icon and count
     * untouched.
     */
    private int from;

    public NoteBodyTopItem(Context context) {
        super(context);
        init(context);
    }

    public NoteBodyTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Inflates the header layout into this LinearLayout and binds the child views before any
     * listener is attached. The contact and note DAO singletons are fetched here so that setData
     * can use them later.
     */
    protected void initViews() {
        setOrientation(VERTICAL);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_note_body_new_header, this);

        authorView = (TextView) findViewById(R.id.tvAuthor);
        publishTimeView = (TextView) findViewById(R.id.tvPublishTime);
        readCountView = (TextView) findViewById(R.id.tv_read_count);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        editView = (TextView) findViewById(R.id.tv_edit);

        titleView = (TextView) findViewById(R.id.tvTitle);

        praiseButton = (Button) findViewById(R.id.btnPraise);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_count);

        contactManager = ContactManager.getInstance(context);
        noteManager = NoteDao.getInstance(context);


        praiseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraise();
                }
            }
        });

        // The edit button reports position -1, while a tap on the title reports -2 through
        // editNote, so the listener can tell the two sources apart.
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyEditListener(-1);
            }
        });

        titleView.setOnClickListener(this);

        // Long press offers to copy the title, but only once setData has supplied a non-empty
        // title.
        titleView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (noteInfo != null && !TextUtils.isEmpty(noteInfo.getTitle())) {
                    showCopyPopup();
                }

                // Returning true consumes the long press, so the title's ordinary click handler
                // does not also run for the same gesture.
                return true;
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
    }

    private void notifyEditListener(int position) {
        if (listener != null) {
            listener.onEdit(position);
        }
    }


    private void copyTitle() {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Trimming removes the spaces that setData appends around the visibility icon. For
        // example, title "Trip" shown as "Trip" + " " + icon space copies as "Trip".
        String str = titleView.getText().toString().trim();
        cmb.setText(StringUtils.isEmpty(str) ? "" : str);
    }

    /**
     * noteInfo must be non-null because it is dereferenced at once. The same instance is kept for
     * the popup and for the read-list click.
     */
    public void setData(final NoteInfo noteInfo) {

        this.noteInfo = noteInfo;


        // Looks up a remark for the creator's id, passed as a string, with the creator name as
        // fallback. The plain creator name is used if no ContactManager was obtained.
        String author = contactManager != null ?
                contactManager.getUidRemarkOrDefault(noteInfo.getCreaterId() + "", noteInfo.getCreaterName())
                : noteInfo.getCreaterName();
        authorView.setText(author);
        authorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClick();
                }
            }
        });
        // 发布时间
        publishTimeView.setText(formatTime(noteInfo.getCreateTime()));
        //内容
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod is set first so that links inside the rich title respond to taps. The
        // callback only raises suppressTitleClick and does not open the url itself.
        RichTextUtil.setRichText(
                getContext(),
                titleView,
                noteInfo.getTitle(),
                new RichTextUtil.RichTextCallback() {

                    @Override
                    public void onLinkClick(String url) {
                        // Raised so that the title click that follows a link tap is ignored once
                        // in onClick.
                        suppressTitleClick = true;
                    }
                });

        // Only opened states 0, 1 and 2 get an icon; any other state leaves the title as it is.
        if (showSign && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 1 || noteInfo.getOpenedState() == 2)) {
            if (!TextUtils.isEmpty(noteInfo.getTitle())) {
                // Separates a non-empty title from the icon. An empty title instead gets a
                // trailing space after the icon.
                titleView.append(" ");
            }
            SpannableString ss = new SpannableString(" ");
            Drawable drawable = null;
            if (noteInfo.getOpenedState() == 0) { // 私有
                drawable = getResources().getDrawable(R.drawable.ic_private_dynamic);
            } else if (noteInfo.getOpenedState() == 2) {
                drawable = getResources().getDrawable(R.drawable.ic_part_share);// 部分可见
            } else if (noteInfo.getOpenedState() == 1) {
                drawable = getResources().getDrawable(R.drawable.ic_friend_share); // 朋友可见
            }
            if (drawable != null) {
                // An ImageSpan draws nothing unless the drawable has bounds, so the intrinsic size
                // is used.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.append(ss);
                if (TextUtils.isEmpty(noteInfo.getTitle())) {
                    titleView.append(" ");
                }
            }
        }

        // Edit rights come from the locally stored note: it is editable only when a local copy
        // exists and its edit status is not 2. editable is reset on every setData call.
        editable = false;
        // The note is looked up by cid in the local store. With no local copy, editable stays
        // false and both edit and delete buttons are hidden.
        note = noteManager.getNoteByCid(noteInfo.getCid());
        if (note != null) {
            int subtype = note.getEditStatus();
            if (subtype != 2) {
                editable = true;
            }
        }

        if (editable) {
            deleteView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        }
        // A notebook whose operable flag is 0 hides edit and delete even when the note itself is
        // editable. A blank notebook cid skips the lookup.
        if (note != null) {
            NoteBook noteBook = null;
            if (!StringUtils.isBlank(note.getNotebookCid())) {
                noteBook = NoteBookDao.getInstance(context).getNoteBookByCid(note.getNotebookCid());
            }
            if (noteBook != null) {
                if (noteBook.getOperable() == 0) {
                    deleteView.setVisibility(GONE);
                    editView.setVisibility(GONE);
                }
            }
        }
        // 检查删除权限
        UserAuth userAuth = noteInfo.getUserAuth();
        // This runs after the editable and notebook checks, so delete == 1 shows the delete button
        // even when those checks hid it. Edit stays hidden in that case.
        if (userAuth != null) {
            OperationAuth operationAuth = userAuth.getOperationAuth();
            if (operationAuth != null) {
                int delete = operationAuth.getDelete();
                if (delete == 1) {
                    deleteView.setVisibility(VISIBLE);
                }
            }
        }

        //阅读人数
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatCount(noteInfo.getReadPersonCount()));
        // Blue marks a count that can be tapped and grey one that cannot. The same condition
        // decides the click listener below.
        if (noteInfo.getReadPersonCount() > 0) {
            readCountView.setTextColor(0xFF0099FF);
        } else {
            readCountView.setTextColor(0xFF999999);
        }
        // The Bundle carries the note cid and reader count to NoteReadListFragment under the keys
        // "noteId" and "readCount".
        if (noteInfo.getReadPersonCount() > 0) {
            readCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("noteId", noteInfo.getCid());
                    bundle.putInt("readCount", noteInfo.getReadPersonCount());
                    FragmentLauncher.startFragment(context, NoteReadListFragment.class, bundle);
                }
            });
        } else {
            // Clearing the listener stops a header that earlier showed a note with readers from
            // still opening the read list for a note that has none.
            readCountView.setOnClickListener(null);
        }

        // For a caller that set from to CODE_6, the praise icon and count keep whatever state they
        // already had.
        if (from != CommonCodes.CODE_6) {
            //点赞和点赞数
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_do_praise),
                        null,
                        null,
                        null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_do_praised),
                        null,
                        null,
                        null);
            }
            setPraiseCount(noteInfo.getPraise_count());
        }
    }

    /**
     * Swaps only the button icon, 0 meaning not praised and any other value praised. It can be
     * used to update after a praise action without calling setData again.
     */
    public void setPraiseState(int isPraise) {
        if (isPraise == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_do_praise),
                    null,
                    null,
                    null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_do_praised),
                    null,
                    null,
                    null);
        }
    }

    /**
     * The formatted count is written only when positive, but the count view ends up GONE in both
     * branches.
     */
    public void setPraiseCount(int count) {
        if (count > 0) {
            praiseCountView.setText(NumberFormatUtils.formatCount(count));
            // 点赞数暂不显示
            praiseCountView.setVisibility(View.GONE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the title in grey and shows a single Copy button in a popup above it. The gray
     * background is reset to white in onDismiss, however the popup closes.
     */
    private void showCopyPopup() {
        if (listener != null) {
            // onBodyClick fires first, before any of the early returns below.
            listener.onBodyClick();
        }

        if (noteInfo == null) {
            return; //代表不用弹出菜单
        }
        if (StringUtils.isEmpty(titleView.getText().toString())) {
            return;
        }

        titleView.setBackgroundColor(Color.parseColor("#FF999999"));
        final View popupView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.llItems);

        final PopupWindow popupWindow = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                true);

        // The transparent background, together with outside-touchable and the focusable flag
        // passed to the constructor, lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(Color.WHITE);
            }
        });

        Button btn = (Button) popupView.findViewById(R.id.btn);
        btn.setText(context.getString(R.string.topiclist_code_Copy));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                copyTitle();
            }
        });

        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown,
        // which is needed to place it above the title.
        popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int pwWidth = popupView.getMeasuredWidth();
        int pwHeight = popupView.getMeasuredHeight();

        Rect areaRect = new Rect();

        // If the title is not visible, areaRect stays all zero, so areaTop is 0.
        if (titleView.getVisibility() == VISIBLE) {
            titleView.getGlobalVisibleRect(areaRect);
        }
        int areaTop = areaRect.top;

        // The popup's top is placed one popup height above the title's top on screen, then clamped
        // to at least 30dp. For example, with the title top at 200px and a popup 120px tall, posY
        // is 80; if 30dp is 90px, posY becomes 90.
        int posY = -pwHeight + areaTop;
        int temp = DensityUtils.dp2px(getContext(), 30.0F);
        if (posY < temp) {
            posY = temp;
        }
        popupWindow.showAtLocation(this, Gravity.TOP, 0, posY);

        // The shown popup is also handed to DialogManager's add.
        DialogManager.getInstance().add(popupWindow);
    }


    /**
     * Uses the default time zone. A time in the current year omits the year ("MM-dd HH:mm"), and
     * any other time gets "yyyy-MM-dd HH:mm"; time is in epoch milliseconds.
     */
    private String formatTime(long time) {
        String nowStr = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String timeStr = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (nowStr.equals(timeStr)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(
                    new Date(time)).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                new Date(time)).toString();
    }

    /**
     * 是否显示附属标示，如隐私笔记标示等。
     */
    public void setShowSign(boolean showSign) {
        this.showSign = showSign;
    }

    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener listener) {
        this.listener = listener;
    }

    /**
     * Only the title is registered with this listener, and the id check limits the handling to it.
     */
    @Override
    public void onClick(View v) {
        //titleView
        if (v.getId() == R.id.tvTitle) {
            // 防止快速点击
            if (CommonUtils.isFastClick(500)) {
                return;
            }
            // After a link tap, the next title click only clears the flag, so following a link
            // does not also start an edit.
            if (suppressTitleClick) {
                suppressTitleClick = false;
            } else {
                // When the note is not editable, onBodyClick is reached both inside editNote and
                // on the next line.
                editNote(-2);
                if (listener != null) {
                    listener.onBodyClick();
                }
            }
        }

    }

    /**
     * When editable, the type is passed to onEdit; otherwise the tap is reported as a body click.
     * The title click uses -2.
     */
    public void editNote(int type) {
        if (editable) {
            notifyEditListener(type);
        } else {
            if (listener != null) {
                listener.onBodyClick();
            }
        }
    }

    /**
     * Must be set before setData to have any effect on the praise views.
     */
    public void setFrom(int from) {
        this.from = from;
    }
}
