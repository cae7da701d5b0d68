/*
 * Renders the detail header of a notice: title, sender, time, receiver and cc names, read counts,
 * content text, images, attachments, praise state and approval panels. setData is the entry point.
 * It stores the notice in a field that click handlers, popups and the asynchronous send-permission
 * callback read later. It shows or hides controls by comparing the creator's puid with the current
 * account and by checking source type, send sign and status. A running availableWidth budget loses
 * each visible control's measured width and then caps the sender name; the send-permission
 * callback may shrink it again once the request returns. User actions go to the NoticeBodyListener
 * given through setNoticeBodyListener, and clicks this class does not handle fall through to the
 * superclass.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.ViewTopicBody;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.util.ResourceManager;
import com.elnoren.mobile.util.RichTextUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.util.ViewUtils;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Notice variant of the topic body. It reuses the base class's listener field, replyOrderButton
 * and onClick fallback, and adds notice-specific views, popups and approval panels.
 */
@NBSInstrumented
public class ViewNoticeBody extends ViewTopicBody {

    /**
     * Callbacks for notice actions. Every call site checks listener2 for null first, so with no
     * listener set the buttons and menus do nothing beyond closing their popup.
     */
    public interface NoticeBodyListener {
        void onReplyOrderClick();                     //回复列表

        void onPraiseClick();                     //点赞

        void onRecallClick();                     //撤回

        void onLoadAllClick();                      //加载所有

        void onUnreadRemindClick();

        void onEditClick();

        void onReaderCountClick();

        /**
         * Called with the opinion EditText on the first touch-down. The touch listener consumes
         * that event when a listener is set, so the host decides how focus and the keyboard are
         * handled.
         */
        void onOpinionInputTouch(EditText titleView);

        /**
         * In these three callbacks status is 1 for agree and 2 for refuse; for forward it is 1 or
         * 2 depending on the agree radio. opinion is the raw text of the opinion input and may be
         * empty.
         */
        void onApproveAgree(NoticeInfo notice, int status, String opinion);

        void onApproveRefuse(NoticeInfo notice, int status, String opinion);

        void onApproveForward(NoticeInfo notice, int status, String opinion);
    }

    private Context context;
    private LayoutInflater inflater;
    private View bodyView;

    /**
     * Kept apart from the superclass's listener field, which this class calls only for
     * onBeforeAction before opening a popup menu.
     */
    private NoticeBodyListener listener2;

    /**
     * Declared as an EditText; updateReplyOrderView keeps the soft keyboard from opening when it
     * takes focus.
     */
    private EditText titleView;       //标题
    private TextView senderNameView;
    private TextView senderTimeView;
    private View readerCountLayout;
    private View sendNameLayout;
    private View sendNameCsLayout;
    private TextView readerCountView;
    private TextView readerNamesView;
    private TextView readerNamesCsView;
    private TextView senderView;
    private LinearLayout readLayout;
    private TextView sendView;
    private TextView sendCsView;
    private TextView editView;  //编辑
    private TextView retracementView;  //撤回
    private TextView unreadReminderView;  //未读提醒
    private Button praiseButton2;
    private TextView praiseCountView;
    private ImageView praiseTopLineView;
    private RelativeLayout praiseUserLayout;
    private TextView praiseUserView;
    protected TextView contentView;   //正文
    protected LinearLayout imageLayout; //图片列表
    protected AttachmentViewLayout attachmentLayout2;
    protected View loadAllView2;
    protected View dividerLine;
    private ApprovalOpinionView approvalOpinionView;
    private ApprovalFlowView approvalFlowView;

    /**
     * Full-size image URLs in the same order as the thumbnails, rebuilt by each bindImages call. A
     * thumbnail's index is the position passed to the image viewer.
     */
    private ArrayList<String> imageUrls;

    /**
     * Last notice given to setData, possibly null. Several handlers read this field when they run,
     * not when they were created, so they see whatever notice is current at that moment.
     */
    private NoticeInfo notice;
    private String clazzId;
    private int from;
    /**
     * Compared with CommonCodes.CODE_21 in setData to decide whether reader and receiver rows
     * depend on the viewer being the creator. It must be set before setData to take effect.
     */
    private int from2;
    /**
     * Widest an image may be laid out: screen width minus 24dp, fixed once in initViews.
     */
    private int imageMaxWidth;
    /**
     * Width budget for the sender name. It is reset in setData and reduced by each control shown
     * beside the name.
     */
    private int availableWidth;

    public ViewNoticeBody(Context context) {
        super(context);
    }

    public ViewNoticeBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewNoticeBody(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout root's own params, so explicit
        // MATCH_PARENT/WRAP_CONTENT params are supplied when adding it.
        bodyView = inflater.inflate(R.layout.view_notify_body, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(bodyView, lp);

        // Example: a 1080px screen at density 3 gives 1080 - 72 = 1008.
        imageMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 24.0f);
        findViews(bodyView);
        ViewTreeObserver vto = getViewTreeObserver();
        // The listener removes itself on the first global layout pass and does nothing else.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
    }


    private void findViews(View bodyView) {
        // Every view looked up here is dereferenced later without null checks, so findViews must
        // run before setData or any click handler.
        titleView = (EditText) bodyView.findViewById(R.id.tvTitle);
        praiseButton2 = (Button) bodyView.findViewById(R.id.btnPraise);
        praiseCountView = (TextView) bodyView.findViewById(R.id.tv_praise_count);
        titleView.setOnClickListener(this);
        contentView = (TextView) bodyView.findViewById(R.id.tvContent);
        contentView.setOnClickListener(this);

        senderNameView = (TextView) bodyView.findViewById(R.id.tv_sender_name);
        senderTimeView = (TextView) bodyView.findViewById(R.id.tv_sender_time);
        readerCountLayout = bodyView.findViewById(R.id.vg_reader_count);
        sendNameLayout = bodyView.findViewById(R.id.vg_send_name);
        sendNameCsLayout = bodyView.findViewById(R.id.vg_send_name_cs);
        readerCountView = (TextView) bodyView.findViewById(R.id.tv_reader_count);
        readerNamesView = (TextView) bodyView.findViewById(R.id.tv_reader_names);
        readerNamesCsView = (TextView) bodyView.findViewById(R.id.tv_reader_names_cs);
        senderView = (TextView) bodyView.findViewById(R.id.tv_sender);
        readLayout = (LinearLayout) bodyView.findViewById(R.id.ll_read);
        sendView = (TextView) bodyView.findViewById(R.id.tv_send);
        sendCsView = (TextView) bodyView.findViewById(R.id.tv_send_cs);
        editView = (TextView) bodyView.findViewById(R.id.tv_edit);
        retracementView = (TextView) bodyView.findViewById(R.id.tv_retracement);
        unreadReminderView = (TextView) bodyView.findViewById(R.id.tv_unread_reminder);
        praiseTopLineView = (ImageView) bodyView.findViewById(R.id.ivPraiseTopLine);
        dividerLine = bodyView.findViewById(R.id.dividerLine);

        // Searched from this whole view rather than from bodyView.
        attachmentLayout2 = ViewUtils.findView(this, R.id.view_attachments);

        editView.setOnClickListener(this);
        retracementView.setOnClickListener(this);
        unreadReminderView.setOnClickListener(this);
        imageLayout = (LinearLayout) bodyView.findViewById(R.id.llImage);
        // Returning false leaves this long press unconsumed. contentView's listener returns true,
        // so releasing after a long press on the content is not also delivered as a click to
        // onClick.
        imageLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyTopicText();
                return false;
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyTopicText();
                return true;
            }
        });
        praiseUserLayout = (RelativeLayout) bodyView.findViewById(R.id.rlPraiseUser);
        praiseUserLayout.setVisibility(View.GONE);
        praiseUserView = (TextView) bodyView.findViewById(R.id.tvPraiseUser);

        // Both calls stop the soft keyboard from opening on the title and the content. They rely
        // on titleView and contentView having been found above.
        showTopicMenu();
        updateReplyOrderView();
        readerCountLayout.setOnClickListener(this);
        // replyOrderButton is a superclass field; here it only forwards to listener2.
        replyOrderButton = (Button) bodyView.findViewById(R.id.btnReplyOrder);
        replyOrderButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener2 != null)
                    listener2.onReplyOrderClick();
            }
        });
        praiseButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener2 != null)
                    listener2.onPraiseClick();
            }
        });

        loadAllView2 = bodyView.findViewById(R.id.viewLoadAll);
        loadAllView2.setVisibility(View.GONE);
        loadAllView2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener2 != null)
                    listener2.onLoadAllClick();
            }
        });
    }

    /**
     * 不显示标题软键盘
     */
    public void updateReplyOrderView() {
        // On API 10 and lower the input type is cleared. Later versions call
        // setShowSoftInputOnFocus(false) through reflection, and any exception is swallowed, which
        // leaves the keyboard behavior as it was.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            titleView.setInputType(InputType.TYPE_NULL); // disable
        } else {
            try {
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus",
                        new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(titleView, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 不显示正文软键盘
     */
    public void showTopicMenu() {
        // Same approach as updateReplyOrderView, applied to contentView instead of the title.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            contentView.setInputType(InputType.TYPE_NULL); // disable
        } else {
            try {
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus",
                        new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(contentView, false);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void setLoadAllVisibility(int visibility) {
        // Ignored until findViews has assigned loadAllView2.
        if (null != loadAllView2)
            loadAllView2.setVisibility(visibility);
    }

    /**
     * 长按正文复制文本
     */
    private void copyTopicText() {
        // Long-press menu for the content or images. It tints the content grey and shows a popup
        // with a copy button that copies the content text through openRewardPage. For the notice's
        // creator it adds a recall button when status is not 1 and source type is at most 4000.
        // Dismissing the popup restores both title and content to white.
        if (listener != null)
            listener.onBeforeAction();
        if (notice == null) {
            return;
        }
        contentView.setBackgroundColor(Color.parseColor("#FF999999"));
        View menuView = inflater.inflate(R.layout.pw_toolbar_2, null);
        // Focusable popup (last argument true). The transparent background plus
        // setOutsideTouchable lets a touch outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(Color.WHITE);
                contentView.setBackgroundColor(Color.WHITE);
            }
        });
        Button btn = (Button) menuView.findViewById(R.id.btn);
        btn.setText("复制");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openRewardPage();
            }
        });
        // The comparison is by string: the creator's int puid is turned into text with + "" and
        // compared with the account's puid string.
        if (AccountManager.getInstance().getCurrentAccount().getPuid().equals(notice.getCreaterPuid() + "")) {
            if (notice.getStatus() != 1 && notice.getSourceType() <= 4000) {
                View line = menuView.findViewById(R.id.deliverline);
                line.setVisibility(View.VISIBLE);
                Button btn1 = (Button) menuView.findViewById(R.id.btn1);
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(context.getString(R.string.message_notice_recall));
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (listener2 != null) {
                            listener2.onRecallClick();
                        }
                    }
                });
            }
        }
        // Measuring with UNSPECIFIED specs yields the popup's natural size before it is shown,
        // which the offsets below need.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int popupWidth = menuView.getMeasuredWidth();
        int popupHeight = menuView.getMeasuredHeight();

        Rect rect = new Rect();
        // There are three placements. Visible content anchors the popup above the content's
        // on-screen rect. Otherwise, visible images drop the popup over contentView, centered
        // horizontally. If neither is visible the rect stays empty (top 0) and the popup goes to
        // the top margin.
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.getGlobalVisibleRect(rect);
        } else if (imageLayout.getVisibility() == View.VISIBLE) {
            int posX = DensityUtils.getScreenWidth(context);
            // Example: screen 1080, popup width 200 gives xOffset 540 - 100 = 440. The negative y
            // offset lifts the popup by its own height.
            int xOffset = posX / 2 - popupWidth / 2;
            popupWindow.showAsDropDown(contentView, xOffset, -popupHeight);
            DialogManager.getInstance().register(popupWindow);
            return;
        }
        // Example: rect.top 400 with popupHeight 120 gives posY 280. rect.top 100 gives -20, which
        // is raised to 30dp (90px at density 3).
        int marginTop = DensityUtils.dp2px(getContext(), 30);
        int posY = -popupHeight + rect.top;
        if (posY < marginTop)
            posY = marginTop;
        popupWindow.showAtLocation(this, Gravity.TOP, 0, posY);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * 标题复制菜单
     */
    private void adjustNameWidths() {
        // Same menu pattern for the title. It returns early with no notice or an empty title, and
        // its copy button copies the title through openRewardList. There is no recall button here;
        // placement uses the title's rect, or the top margin when the title is hidden.
        if (listener != null)
            listener.onBeforeAction();
        if (notice == null) {
            return;
        }
        String string = titleView.getText().toString();
        if (StringUtils.isEmpty(string)) {
            return;
        }
        titleView.setBackgroundColor(Color.parseColor("#FF999999"));
        View menuView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) menuView.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(Color.WHITE);
                contentView.setBackgroundColor(Color.WHITE);
            }
        });
        Button btn = (Button) menuView.findViewById(R.id.btn);
        btn.setText("复制");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openRewardList();
            }
        });
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int popupWidth = menuView.getMeasuredWidth();
        int popupHeight = menuView.getMeasuredHeight();

        Rect rect = new Rect();
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.getGlobalVisibleRect(rect);
        }

        int marginTop = DensityUtils.dp2px(getContext(), 30);
        int posY = -popupHeight + rect.top;
        if (posY < marginTop)
            posY = marginTop;
        popupWindow.showAtLocation(this, Gravity.TOP, 0, posY);
        DialogManager.getInstance().register(popupWindow);
    }


    /**
     * 复制
     */
    private void openRewardList() {
        // Copies the title text. When StringUtils.isEmpty reports the text empty, an empty string
        // is put on the clipboard instead.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String str = titleView.getText().toString();
        if (StringUtils.isEmpty(str)) {
            str = "";
        }
        cmb.setText(str);
    }

    private void openRewardPage() {
        // Copies contentView's displayed text; toString drops any spans.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(contentView.getText().toString());
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setFrom2(int from2) {
        this.from2 = from2;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    /**
     * Binds every view from info. notice is assigned before the null check, so passing null clears
     * the field and leaves the views as they were. Order matters here: availableWidth is reset and
     * reduced step by step before senderNameView.setMaxWidth, and several visibilities set early
     * are overwritten further down.
     */
    public void setData(final NoticeInfo info) {
        notice = info;
        if (info == null) {
            return;
        }
        // An empty title falls back to a default: source type 1000 uses the letter string,
        // anything else the generic notice string.
        if (StringUtils.isEmpty(info.getTitle())) {
            if (info.getSourceType() == 1000) {
                titleView.setText(R.string.pcenter_letter);
            } else
                titleView.setText(getResources().getString(R.string.message_notice));
        } else {
            titleView.setText(info.getTitle());
        }

        // Example: a 1080px screen at density 3 starts at 1080 - 90 = 990 before any control is
        // subtracted.
        availableWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 30.0f);
        String str = info.getCreaterPuid() + "";
        // Edit, recall and reminder views are only adjusted here for the creator of a notice with
        // source type at most 4000. For other viewers these views keep whatever visibility they
        // already had.
        if (str.equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (info.getSourceType() <= 4000) {
                if (info.getSend_sign() == 1) {
                    editView.setVisibility(View.VISIBLE);
                    // measure(0, 0) uses UNSPECIFIED specs and gives the natural width even before
                    // layout. Example: an edit view 120px wide plus 8dp (24px) takes 990 down to
                    // 846.
                    editView.measure(0, 0);
                    availableWidth -= editView.getMeasuredWidth() + DensityUtils.dp2px(context, 8.0f);

                    // Status 1 hides recall and the unread reminder. Any other status shows recall
                    // and leaves the reminder to the send-permission request.
                    if (info.getStatus() == 1) {
                        retracementView.setVisibility(View.GONE);
                        unreadReminderView.setVisibility(View.GONE);
                    } else {
                        retracementView.setVisibility(View.VISIBLE);
                        retracementView.measure(0, 0);
                        availableWidth -= retracementView.getMeasuredWidth() + DensityUtils.dp2px(context, 18.0f);
                        requestSendAuth();
                    }
                } else {
                    editView.setVisibility(View.GONE);
                    retracementView.setVisibility(View.GONE);
                    unreadReminderView.setVisibility(View.GONE);
                }
            }
        }
        // Source types 4001 and 4002 request send permission under the same send-sign and status
        // rules, whoever created the notice. Because the creator branch above needs source type at
        // most 4000, requestSendAuth runs at most once per setData call. Content and image
        // visibility set here is decided again below by the content and image checks.
        if (info.getSourceType() == 4001 || info.getSourceType() == 4002) {
            if (info.getSend_sign() == 1) {
                if (info.getStatus() != 1) {
                    requestSendAuth();
                } else {
                    unreadReminderView.setVisibility(View.GONE);
                }
            } else {
                unreadReminderView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            attachmentLayout2.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }

        // A notice sent to exactly one receiver of type 2 that has a circle id makes the receiver
        // names a blue link to that circle's topic list. Otherwise the grey color is restored and
        // the click target is removed.
        if (notice != null && notice.getReceiverArray() != null && notice.getReceiverArray().size() == 1 && notice.getSend_sign() == 1) {
            NoticePersonnelInfo personnelInfo = notice.getReceiverArray().get(0);
            final String circleId = personnelInfo.getCircleId();
            int type = personnelInfo.getType();
            if (circleId != null && type != 0 && type == 2) {
                readerNamesView.setTextColor(0xFF0099FF);
                readerNamesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupNavigator.openTopicList(context, circleId, null, null);
                    }
                });
            } else {
                readerNamesView.setTextColor(0xFF666666);
                readerNamesView.setOnClickListener(null);
            }
        } else {
            readerNamesView.setTextColor(0xFF666666);
            readerNamesView.setOnClickListener(null);
        }

        // Receiver names come from toNameStr when the receiver list exists and that string is not
        // blank, otherwise from getNames().
        if (notice != null && notice.getReceiverArray() != null && !StringUtils.isBlank(info.getToNameStr())) {
            readerNamesView.setText(notice.getToNameStr());
        } else
            readerNamesView.setText(notice.getNames());

        // Same link rule as for receivers, applied to a single cc entry: a blue circle link or the
        // plain grey text.
        if (notice != null && notice.getTocc() != null && notice.getTocc().size() == 1 && notice.getSend_sign() == 1) {
            NoticePersonnelInfo personnelInfo = notice.getTocc().get(0);
            final String circleId = personnelInfo.getCircleId();
            int type = personnelInfo.getType();
            if (circleId != null && type != 0 && type == 2) {
                readerNamesCsView.setTextColor(0xFF0099FF);
                readerNamesCsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupNavigator.openTopicList(context, circleId, null, null);
                    }
                });
            } else {
                readerNamesCsView.setTextColor(0xFF666666);
                readerNamesCsView.setOnClickListener(null);
            }
        } else {
            readerNamesCsView.setTextColor(0xFF666666);
            readerNamesCsView.setOnClickListener(null);
        }

        // Example: 123456 reads show "100000+", while 99999 shows "99999".
        if (info.getCount_read() > 100000) {
            senderView.setText("100000+");
        } else {
            senderView.setText(info.getCount_read() + "");
        }
        // Prefers the contact remark saved for the creator's puid and falls back to the creator
        // name.
        String remark = ContactManager.getInstance(context)
                .getPuidRemarkOrDefault(info.getCreaterPuid() + "", info.getCreaterName());
        // Source types 10000 and 20000 replace the sender, receiver and reader-count rows with
        // readLayout. readLayout's width plus 8dp comes off the budget, and the time text shrinks
        // to 14sp.
        if (info.getSourceType() == 10000 || info.getSourceType() == 20000) {
            senderNameView.setVisibility(View.GONE);
            sendNameLayout.setVisibility(View.GONE);
            readerCountLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.VISIBLE);
            readLayout.measure(0, 0);
            availableWidth -= readLayout.getMeasuredWidth() + DensityUtils.dp2px(context, 8.0f);
            senderTimeView.setTextSize(14);
        } else {
            // When from2 equals CODE_21 the reader count and receiver rows show only for the
            // creator. Any other from2 shows them for every viewer.
            if (from2 == CommonCodes.CODE_21) {
                if ((info.getCreaterPuid() + "").equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    readerCountLayout.setVisibility(View.VISIBLE);
                    sendNameLayout.setVisibility(View.VISIBLE);
                    sendNameCsLayout.setVisibility(View.VISIBLE);
                } else {
                    readerCountLayout.setVisibility(View.GONE);
                    sendNameLayout.setVisibility(View.GONE);
                    sendNameCsLayout.setVisibility(View.GONE);
                }
            } else {
                readerCountLayout.setVisibility(View.VISIBLE);
                sendNameLayout.setVisibility(View.VISIBLE);
                sendNameCsLayout.setVisibility(View.VISIBLE);
            }
            // The cc row is hidden when there is no cc list or its name string is blank, even
            // though it may have been made visible just above.
            if (notice != null && notice.getTocc() != null && !StringUtils.isBlank(info.getToccName())) {
                readerNamesCsView.setText(notice.getToccName());
            } else {
                sendNameCsLayout.setVisibility(View.GONE);
            }

            senderNameView.setVisibility(View.VISIBLE);
            // Rewritten again below according to status, which decides the final text.
            readerCountView.setText(info.getCount_read() + "/" + info.getCount_all());
            readLayout.setVisibility(View.GONE);
        }
        senderNameView.setText(remark);
        senderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(info.getCreaterPuid());
            }
        });
        // The time width plus 8dp is the last deduction, and what remains becomes the sender
        // name's maximum width. Example: 846 - (150 + 24) = 672.
        senderTimeView.setText(TimeFormatUtil.formatTime(info.getInsertTime()));
        senderTimeView.measure(0, 0);
        availableWidth -= senderTimeView.getMeasuredWidth() + DensityUtils.dp2px(context, 8.0f);

        senderNameView.setMaxWidth(availableWidth);
        if (StringUtils.isEmpty(info.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            // Normalizes CRLF and lone CR to LF and writes the result back into info, so later
            // reads of the content see the normalized text.
            String content = info.getContent().replaceAll("\r\n?", "\n");
            info.setContent(content);
            SpannableString attributedStr = new SpannableString(content);
            // Only source type 3007 gets the clickable highlight from highlightSpan.
            if (info.getSourceType() == 3007)
                highlightSpan(content, attributedStr);
            // The link callback sets contentLinkClicked so the onClick that follows can tell a
            // link tap apart from a plain tap.
            RichTextUtil.setRichText(getContext(), contentView, attributedStr, new RichTextUtil.RichTextCallback() {
                @Override
                public void onLinkClick(String str) {
                    contentLinkClicked = true;
                }
            });
            contentView.setVisibility(View.VISIBLE);
        }
        // isPraise 0 shows the not-yet-praised icon; any other value shows the praised icon.
        if (notice.getIsPraise() == 0) {
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
        // Status 0 or 1 shows read/all and lets the count row reach onReaderCountClick. Other
        // statuses show only the read count and disable the click. Example: status 2 with 5 of 10
        // read shows "5".
        if (info.getStatus() == 0 || info.getStatus() == 1) {
            readerCountView.setText(info.getCount_read() + "/" + info.getCount_all());
            readerCountLayout.setClickable(true);
        } else {
            readerCountView.setText(info.getCount_read() + "");
            readerCountLayout.setClickable(false);
        }
        // Images, attachments, praise count and approval panels are bound last, from the same
        // notice.
        bindImages(info.getImgs());
        bindAttachments();
        setPraiseCount(notice.getPraise_count());
        isDiscussTopic();
    }

    /**
     * Set by the content's rich-text link callback; onClick reads it and clears it on each call.
     */
    private boolean contentLinkClicked = false;

    /**
     * 审批状态：1 显示审批流程，2 显示审批意见
     */
    private void isDiscussTopic() {
        // approveStatus 2 inflates the opinion panel from its ViewStub the first time it is
        // needed, and 1 does the same for the flow panel. Each panel is inflated at most once
        // because its field is checked first, and a panel already inflated is hidden when the
        // status no longer matches.
        if (approvalOpinionView == null) {
            if (notice.getApproveStatus() == 2) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.vs_approve);
                if (viewStub != null)
                    approvalOpinionView = (ApprovalOpinionView) viewStub.inflate();
            }
        }
        if (approvalOpinionView != null) {
            if (notice.getApproveStatus() != 2)
                approvalOpinionView.setVisibility(View.GONE);
            else {
                approvalOpinionView.setVisibility(View.VISIBLE);
                approvalOpinionView.forwardButton.setVisibility(View.VISIBLE);
                // Listeners are reassigned on every setData and read the notice field when
                // clicked. Agree sends status 1 and refuse sends 2.
                approvalOpinionView.agreeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener2 != null)
                            listener2.onApproveAgree(notice, 1,
                                    approvalOpinionView.opinionInput.getText().toString());
                    }
                });
                approvalOpinionView.refuseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener2 != null)
                            listener2.onApproveRefuse(notice, 2,
                                    approvalOpinionView.opinionInput.getText().toString());
                    }
                });
                approvalOpinionView.forwardButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener2 != null)
                            listener2.onApproveForward(notice, approvalOpinionView.agreeRadio.isChecked() ?
                                            1 : 2,
                                    approvalOpinionView.opinionInput.getText().toString());
                    }
                });
                approvalOpinionView.opinionInput.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_DOWN when a listener exists keeps the EditText from
                        // handling the touch itself. Without a listener the touch passes through
                        // normally.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (listener2 != null) {
                                listener2.onOpinionInputTouch(approvalOpinionView.opinionInput);
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }
        if (approvalFlowView == null) {
            if (notice.getApproveStatus() == 1) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.vs_approve_flow);
                if (viewStub != null)
                    approvalFlowView = (ApprovalFlowView) viewStub.inflate();
            }
        }
        if (approvalFlowView != null) {
            if (notice.getApproveStatus() != 1) {
                approvalFlowView.setVisibility(View.GONE);
            } else {
                approvalFlowView.setVisibility(View.VISIBLE);
                // The flow panel is refreshed from the notice's approval flow each time the status
                // is 1.
                approvalFlowView.setApproveFlows(notice.getApproveFlow());
            }

        }
    }

    /**
     * 查询发送权限，决定是否显示未读提醒
     */
    private void requestSendAuth() {
        // Asks the server which reminder channels the sender may use, then shows
        // unreadReminderView only when at least one is allowed and unread receivers remain. With
        // no network it shows a toast and stops. For an incomplete account it calls
        // onLoginCancelled and sends no request.
        String durationStart = PreferenceUtils.getString(context, "ds", null);
        String noticeId = PreferenceUtils.getString(context, "noticeId_s", null);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.showNoNetwork(context);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        // ds is "14" only when a "ds" preference is stored, otherwise null. noticeId is passed on
        // as stored, possibly null.
        String ds = null;
        if (!TextUtils.isEmpty(durationStart))
            ds = "14";
        String nameinfoUid_url = ApiUrls.getNoticeSendAuth(context, ds, noticeId);
        JsonTask<NoticeSendAuthInfo> jsonTask = new JsonTask<NoticeSendAuthInfo>(context, nameinfoUid_url, NoticeSendAuthInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                TData td = (TData) o;
                // Result 1 is success; any other result shows the server's error message as a
                // toast.
                if (td.getResult() == 1) {
                    NoticeSendAuthInfo noticeSendAuth = (NoticeSendAuthInfo) td.getData();
                    // All three channel flags at 0 means no reminder can be sent, so the reminder
                    // stays hidden.
                    if (noticeSendAuth.getShowEmailRemindSet() == 0 && noticeSendAuth.getShowSmsRemindSet() == 0
                            && noticeSendAuth.getShowVoiceRemindSet() == 0) {
                        unreadReminderView.setVisibility(View.GONE);
                    } else {
                        // These checks read the current notice field, which may differ from the
                        // notice that started the request if setData ran again meanwhile. The
                        // reminder shows only for source type at most 4002, send sign 1, status
                        // not 1, and a read count not equal to the total.
                        if (notice.getSourceType() <= 4002) {
                            if (notice.getSend_sign() == 1) {
                                if (notice.getStatus() != 1) {
                                    if (notice.getCount_read() == notice.getCount_all()) {
                                        unreadReminderView.setVisibility(View.GONE);
                                    } else {
                                        unreadReminderView.setVisibility(View.VISIBLE);
                                        unreadReminderView.measure(0, 0);
                                        // Subtracts from the budget left by setData and re-applies
                                        // the cap, because the reminder appears after the name
                                        // width was already set. Example: 672 - (100 + 54) = 518.
                                        availableWidth -= unreadReminderView.getMeasuredWidth() + DensityUtils.dp2px(context, 18.0f);
                                        senderNameView.setMaxWidth(availableWidth);
                                    }
                                } else {
                                    unreadReminderView.setVisibility(View.GONE);
                                }
                            } else {
                                unreadReminderView.setVisibility(View.GONE);
                            }
                        }

                    }
                } else {
                    ToastUtils2.showText(context, td.getErrorMsg());
                }
            }
        });
        jsonTask.execute();
    }

    @Override
    public void setPraiseCount(int count) {
        if (count > 0) {
            praiseCountView.setText("" + count);
            praiseCountView.setVisibility(View.GONE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the thumbnail list from scratch on each call. It clears imageUrls and the layout,
     * inflates one topic_image per entry and sizes it from the thumbnail dimensions. The layout is
     * hidden when there are no images.
     */
    private void bindImages(List<TopicImage> images) {
        imageUrls = new ArrayList<String>();
        imageLayout.removeAllViews();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                final TopicImage image = images.get(i);
                View imageView = inflater.inflate(R.layout.topic_image, null);
                imageLayout.addView(imageView);
                ImageView ivImage = (ImageView) imageView.findViewById(R.id.ivImage);
                int width = 0;
                int height = 0;
                // Sizing happens only when a thumbnail height is known. Otherwise the layout
                // params keep their XML size and 0×0 is passed to the loader.
                if (image.getLitHeight() > 0) {
                    ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
                    // Thumbnails wider than a third of imageMaxWidth stretch to full width and
                    // keep their aspect ratio; narrower ones keep their own size. Example with
                    // imageMaxWidth 1008: 500×300 becomes 1008×604 (integer division), while
                    // 200×120 stays 200×120.
                    if (image.getLitWidth() > imageMaxWidth / 3) {
                        lp.width = imageMaxWidth;
                        lp.height = imageMaxWidth * image.getLitHeight() / image.getLitWidth();
                    } else {
                        lp.width = image.getLitWidth();
                        lp.height = image.getLitHeight();
                    }
                    // Heights over the maximum texture size are capped, and the width is
                    // recomputed from the thumbnail ratio. Example with a maximum of 4096:
                    // 400×8000 first becomes 1008×20160, then 204×4096 (400*4096/8000).
                    if (lp.height > ImageCompressUtil.getMaxTextureSize()) {
                        lp.height = ImageCompressUtil.getMaxTextureSize();
                        lp.width = image.getLitWidth() * lp.height / image.getLitHeight();
                    }
                    // A height that integer division brought to zero is raised to 1px. Example: a
                    // 5000×1 thumbnail gives 1008*1/5000 = 0, which becomes 1.
                    if (lp.height == 0) {
                        lp.height = 1;
                    }
                    width = lp.width;
                    height = lp.height;
                    ivImage.setLayoutParams(lp);
                }
                // Added in loop order, so index i in imageUrls matches the position handed to this
                // thumbnail's click handler.
                imageUrls.add(image.getImgUrl());
                loadImage(i, ivImage, image.getLitimg(), width, height);
            }
        }
        if (images == null || images.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void highlightSpan(String content, SpannableString attributedStr) {
        // Makes the first occurrence of the purse string in the content a clickable colored span
        // that opens the purse URL. No span is added when the string is absent. The span goes onto
        // the SpannableString that setData then passes to setRichText.
        final String target = context.getString(R.string.setting_myPurse);
        int index = content.indexOf(target);
        if (index != -1)
            attributedStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = ApiUrls.myPurseUrl();
                    ResourceManager.openUrl(getContext(), url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            }, index, index + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void bindAttachments() {
        ArrayList<Attachment> attachments = notice.getList_attachment();
        // With no attachment list the method returns and the attachment layout keeps whatever it
        // showed before.
        if (attachments == null)
            return;
        // Long-click handling comes from NoteAttachmentHelper, and the tail view is turned off
        // before the list is set.
        NoteAttachmentHelper.bindItemLongClick(attachmentLayout2);
        attachmentLayout2.setShowTailView(false);
        attachmentLayout2.setAttachmentList(attachments);
    }


    @Override
    public void setPraiseState(int isPraise) {
        // 0 shows the not-yet-praised icon; any other value shows the praised icon.
        if (isPraise == 0)
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        else
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
    }

    /**
     * 打开用户资料页
     */
    protected void openImageViewer(int puid) {
        // Opens LoginInfoActivity for the given user, passing the puid as a string extra.
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", puid + "");
        getContext().startActivity(intent);
    }

    private void loadImage(final int position, final ImageView ivImage, String thumbnailUrl, int w, int h) {
        // Loads the thumbnail with a placeholder drawable. w and h are the computed layout size,
        // or 0 when the size is unknown.
        ActivityUtils.loadImage(getContext(), thumbnailUrl, ivImage, R.drawable.ic_notice_img_default, 0, w, h);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the imageUrls field when tapped, so it always passes the list
                // from the latest bindImages call.
                openImageViewer(position, imageUrls);
            }
        });
    }

    private void openImageViewer(int position, ArrayList<String> topicImages) {
        // isFastClick(2000) drops repeat taps within that interval, so a double tap does not start
        // the viewer twice.
        if (CommonUtils.isFastClick(2000))
            return;
        TopicImageViewerActivity.start(context, topicImages, position, true);
    }

    @Override
    public void onClick(View v) {
        // Reads the flag and clears it at once, so a link tap affects only the click that follows
        // it.
        boolean linkClicked = contentLinkClicked;
        contentLinkClicked = false;
        if (v == readerCountLayout) {
            if (listener2 != null)
                listener2.onReaderCountClick();
        } else if (v == editView) {
            // The flag is cleared on every click, so a link tap affects only the click it belongs
            // to.
            if (!linkClicked) {
                if (listener2 != null)
                    listener2.onEditClick();
            }
        } else if (v == retracementView) {
            if (listener2 != null)
                listener2.onRecallClick();
        } else if (v == unreadReminderView) {
            if (listener2 != null) {
                // When every receiver has read the notice, a toast is shown instead of calling the
                // listener. Nothing happens at all without a listener.
                if (notice.getCount_read() == notice.getCount_all())
                    ToastUtils2.showText(context, R.string.message_notice_NoUnreadContactsReminder);
                else
                    listener2.onUnreadRemindClick();
            }
        } else
            super.onClick(v);
    }

    /**
     * 显示点赞用户
     *
     * @param notice
     */
    public void setPraiseUsers(final NoticeInfo notice) {
        // Shows up to three praising users by remark or name, followed by the total count. With no
        // notice or an empty user list the row is hidden.
        if (notice != null && notice.getPraise_users() != null && !notice.getPraise_users().isEmpty()) {
            praiseUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The praise-user list opens only when the context is a BaseActivity.
                    if (context instanceof BaseActivity) {
                        Intent intent = new Intent(context, NoticePraiseUserActivity.class);
                        intent.putExtra("noticeId", notice.getId());
                        intent.putExtra("praiseCount", notice.getPraise_count());
                        context.startActivity(intent);
                    }
                }
            });
            List<PraiseUser> pubUsers = notice.getPraise_users();
            String title = "";
            PraiseUser praiseUser;
            String remark;
            // Example: users A, B, C, D with praise count 4 give "A、B、C " + the "and" string + " 4
            // " + the suffix. Two users with count 2 give "A、B " + " 2" + the suffix. A user whose
            // remark is null is skipped.
            for (int i = 0; i < pubUsers.size() && i < 3; i++) {
                praiseUser = pubUsers.get(i);
                remark = ContactManager.getInstance(context)
                        .getPuidRemarkOrDefault(praiseUser.getPuid() + "", praiseUser.getUname());
                if (remark != null) {
                    if (i < 2 && i < (pubUsers.size() - 1))
                        title += remark + "、";
                    else
                        title += remark;
                }
            }
            title += " ";
            SpannableString attributedStr;
            // The number comes from getPraise_count, not from the size of the user list.
            if (notice.getPraise_count() <= 3) {
                attributedStr = new SpannableString(title + " " + notice.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis));
            } else {
                attributedStr = new SpannableString(title +
                        context.getString(R.string.pcenter_contents_and) +
                        " " + notice.getPraise_count() +
                        " " + context.getString(R.string.pcenter_contents_peoplelikethis));
            }
            // The first title.length characters, the names, are grey, and the rest, the count
            // text, is blue.
            attributedStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            attributedStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), title.length(), attributedStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            praiseUserView.setText(attributedStr);
            praiseUserLayout.setVisibility(View.VISIBLE);
        } else {
            praiseUserView.setText("");
            // With no praise users the text is cleared and the layout is hidden.
            praiseUserLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier listener. Passing null disables every notice callback.
     */
    public void setNoticeBodyListener(NoticeBodyListener listener) {
        listener2 = listener;
    }

}
