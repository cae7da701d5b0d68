/*
 * Renders one row of a chat list from a ChatMessageItem: a plain tip line, or a chat bubble on the
 * received or sent side with time, avatar, send status and a body chosen by message type and
 * attributes. bind resets the reused row, picks fromView or toView by message direction, looks up
 * that side's child views, and then dispatches through bindByType to a text, expression, voice
 * call, local video, attachment, image, voice or file binder. Slow work happens off the main
 * thread: attachment JSON parsing on a shared executor, GIF downloads through LiveData, and SDK
 * status callbacks that post back to the main looper. Each path asks the host to refresh through
 * ChatRecordCallback. In choice mode the row takes every touch and toggles the message in a
 * selection store kept in SharedPrefsUtil.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ChatRecordCallback;
import com.elnoren.mobile.chat.PlaceTextInfo;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.event.ViewContextHolder;
import com.elnoren.mobile.chat.manager.ExpressionManager;
import com.elnoren.mobile.chat.manager.MessageListManager;
import com.elnoren.mobile.chat.manager.SharedPrefsUtil;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoicePlayer;
import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.mobile.chat.util.AttachmentViewProvider;
import com.elnoren.mobile.chat.util.ImagePathUtil;
import com.elnoren.mobile.chat.util.MentionSpanHelper;
import com.elnoren.mobile.chat.util.ResponseCache;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TextActionHelper;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.mobile.util.ResourceManager;
import com.elnoren.mobile.util.RichTextUtil;
import com.elnoren.mobile.util.ViewUtil;
import com.gartetor.AppConfig;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天消息
 */
public class ChatRecordItemView extends LinearLayout {

    /**
     * One static pool shared by every row, used only by LoadingTask to parse attachment JSON away
     * from the main thread.
     */
    private static Executor executor = ExecutorFactory.newExecutor( 5, 8, 10);
    /**
     * Reassigned on every bind from the subtree of the message's direction, so it is null until
     * bindStatusViews has run once.
     */
    public ImageView avatarView;
    /**
     * May be null; every listener and status path checks it before use, and several actions do
     * nothing without it.
     */
    private ChatRecordCallback recordCallback;
    /**
     * Listeners created during bind read this field when they fire, not when they were made, so
     * once the row is rebound to another message an old listener acts on the new message.
     */
    private EMMessage message;
    private TextView timeView;
    private TextView tipView;
    private TextView tip2View;
    /**
     * This field and the status and bubble fields below are looked up again in bindStatusViews
     * from fromView or toView, so they always point into the side used by the last bound message.
     */
    private ImageView statusIcon;                //发送状态Icon
    private TextView statusText;
    private TextView statusText2;
    private ProgressBar progressBar;
    private TextMessageView textMessageView;
    private VoiceMessageView voiceMessageView;
    private VoiceTextMessageView voiceTextMessageView;
    private ImageMessageView imageMessageView;
    private VideoMessageView videoMessageView;
    private AttachmentMessageView attachmentMessageView;

    private View fromView;
    private View toView;
    private TextView userNameView;
    private ViewGroup messageContainer;
    private ChatMessageItem item;
    /**
     * Cleared at the start of each bind and set only by bindAttachment, so toggleSelection passes
     * the parsed attachment to the selection store only after it has loaded.
     */
    private Attachment attachment;
    private Context context;
    /**
     * Read while binding to decide whether listeners are attached, so a change only affects rows
     * bound afterwards; onInterceptTouchEvent reads it on every touch.
     */
    private boolean choiceMode;                  // 多选
    private ViewGroup viewItem;                  // viewItem
    private CheckBox selectBox;                  // 多选

    public ChatRecordItemView(Context context) {
        this(context, null);
    }

    public ChatRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept separately from getContext() and checked for null in bind before the tip lookup.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findChildView hides each view it finds, so the time, tip and item views all start GONE
        // and bind reveals only the ones a message needs.
        timeView = findChildView(this, R.id.tv_time);
        tipView = findChildView(this, R.id.tv_tip);
        tip2View = findChildView(this, R.id.tv_tip2);
        viewItem = findChildView(this, R.id.view_item);
        fromView = findChildView(this, R.id.view_item_from);
        toView = findChildView(this, R.id.view_item_to);
        // Looked up with plain findViewById, so unlike its neighbours its visibility is left as
        // inflated here; bind hides it explicitly.
        selectBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    public void setChatRecordCallback(ChatRecordCallback callback) {
        this.recordCallback = callback;
    }

    /**
     * Only stores the flag; call it before bind, because the current bind's listeners and checkbox
     * state are not redone.
     */
    public void setChoiceModel(boolean isMoreModel) {
        this.choiceMode = isMoreModel;
    }

    /**
     * Resets all views first because rows are reused for different messages. Returns true when the
     * row shows only a tip (no message, or a message carrying a chatMessageTip reference) and
     * false when a full bubble was bound.
     */
    public boolean bind(ChatMessageItem chatItem) {
        item = chatItem;
        message = item.message;
        attachment = null;

        viewItem.setVisibility(GONE);
        fromView.setVisibility(GONE);
        toView.setVisibility(GONE);
        timeView.setVisibility(GONE);

        // Tips are set before the null check so an item with no message can still show its tip
        // text.
        setTipMsg(item.tipMsg);
        setTipMsg2(item.tipMsg2);

        selectBox.setVisibility(View.GONE);
        if (message == null) {
            return true;
        }

        // A non-empty chatMessageTip attribute is a key into ResponseCache; such a message shows
        // only the cached tip and time, with no bubble or status views.
        String tipMsgRef = message.getStringAttribute("chatMessageTip", null);
        if (!TextUtils.isEmpty(tipMsgRef) && context != null) {
            setTipMsg(ResponseCache.getInstance().fetchSync(tipMsgRef, ChatMessageTip.class));
            updateTime();
            return true;
        }

        // Any direction other than RECEIVE uses the sent-side subtree.
        View statusParent = message.direct() == EMMessage.Direct.RECEIVE ? fromView : toView;
        bindStatusViews(statusParent);
        bindByType();
        return false;
    }

    /**
     * Dereferences tip, so a null argument throws. LinkMovementMethod is set so that clickable
     * spans in the formatted tip respond to taps.
     */
    public void setTipMsg(ChatMessageTip tip) {
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence showTip = tip.getShowMsg(getContext(), false);
        if (!TextUtils.isEmpty(showTip)) {
            tipView.setText(showTip);
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    /**
     * An empty or null string hides the tip line rather than leaving an empty gap.
     */
    public void setTipMsg(String tipMsg) {
        if (!TextUtils.isEmpty(tipMsg)) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(tipMsg);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    public void setTipMsg2(String tipMsg) {
        if (!TextUtils.isEmpty(tipMsg)) {
            tip2View.setVisibility(View.VISIBLE);
            tip2View.setText(tipMsg);
        } else {
            tip2View.setVisibility(View.GONE);
        }
    }

    /**
     * Requires avatarView, which is set only by bindStatusViews, so call this after bind has bound
     * a message.
     */
    public void setPicUrl(String photoUrl) {
        if (!TextUtils.isEmpty(photoUrl)) {
            ActivityUtils.loadImage(getContext(), photoUrl, avatarView, R.drawable.ic_group_head_item);
        } else {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        }
    }

    /**
     * Guarded because the looked-up view may be absent; bindStatusViews hides it on every bind, so
     * a name shows only when this is called after bind.
     */
    public void setUserName(String userName) {
        if (userNameView != null) {
            this.userNameView.setVisibility(VISIBLE);
            this.userNameView.setText(userName);
        }
    }

    /**
     * Every findChildView call also hides the view it returns, so all bubble kinds on this side
     * start GONE and bindByType then shows exactly one. The container, avatar, side and item are
     * made visible again right after their lookup.
     */
    private void bindStatusViews(View parent) {
        if (parent == null) return;
        statusIcon = findChildView(parent, R.id.iv_status);
        statusText = findChildView(parent, R.id.tv_status);
        statusText2 = findChildView(parent, R.id.tv_status2);
        textMessageView = findChildView(parent, R.id.v_text_message);
        imageMessageView = findChildView(parent, R.id.v_image_message);
        attachmentMessageView = findChildView(parent, R.id.v_attachment_message);
        videoMessageView = findChildView(parent, R.id.v_video_message);
        avatarView = findChildView(parent, R.id.iv_icon_avatar);             //头像
        messageContainer = findChildView(parent, R.id.vg_message);  //消息vg
        messageContainer.setVisibility(View.VISIBLE);
        voiceMessageView = findChildView(parent, R.id.v_voice_message);          //语音消息
        voiceTextMessageView = findChildView(parent, R.id.v_voice_text_message);     //语音转文字
        progressBar = findChildView(parent, R.id.pb_status);
        avatarView.setVisibility(View.VISIBLE);
        userNameView = findChildView(parent, R.id.tv_user_name);    //用户名
        parent.setVisibility(View.VISIBLE);

        viewItem.setVisibility(View.VISIBLE);
    }

    private void bindByType() {
        // Clearing the tag invalidates any LoadingTask still running for a previous message,
        // because onAttachmentLoaded binds only when its JSON still equals getTag().
        setTag(null);
        if (message == null) return;
        updateTime();
        String attachmentJson = message.getStringAttribute("attachment", null);
        // The checkbox is shown before dispatch because bindVideo may hide it again for a video
        // still uploading, which then makes toggleSelection ignore the row.
        if (choiceMode) {
            selectBox.setVisibility(View.VISIBLE);
        }
        // A TXT message carrying an attachment JSON is shown as that attachment; types not listed
        // here leave every bubble view hidden.
        switch (message.getType()) {
            case TXT:
                if (TextUtils.isEmpty(attachmentJson)) {
                    bindTextMessage();
                } else {
                    bindAttachmentJson(message.getMsgId(), attachmentJson);
                }
                break;
            case IMAGE:
                bindImage(message);
                break;
            case FILE:
                bindFileMessage();
                break;
            case VOICE:
                bindVoice();
                break;
            default:
                break;
        }

        if (choiceMode) {
            // Checked state is taken from the selection store keyed by message id, not from the
            // reused checkbox, so a recycled row cannot show another message's selection.
            if (SharedPrefsUtil.getInstance().isSelected(message.getMsgId())) {
                selectBox.setChecked(true);
            } else {
                selectBox.setChecked(false);
            }

            // The whole row toggles selection; onInterceptTouchEvent keeps child bubbles from
            // taking these touches in choice mode.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection();
                }
            });
        } else if (message.direct() == EMMessage.Direct.RECEIVE) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sender id equal to "course_user_id" gets no profile action; otherwise the
                    // host callback handles it, with LoginInfoActivity as the fallback.
                    if (!"course_user_id".equals(message.getFrom())) {
                        if (recordCallback != null) {
                            recordCallback.openUserInfo(message.getFrom());
                        } else {
                            Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                            intent.putExtra("uid", message.getFrom());
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // For rows not received, the avatar always opens LoginInfoActivity directly, even when
            // a callback is set.
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                    intent.putExtra("uid", message.getFrom());
                    getContext().startActivity(intent);
                }
            });

            // Send status is drawn only on this branch, so received rows and rows in choice mode
            // never run it.
            updateSendStatus();
        }
    }

    private void updateSendStatus() {
        // Also returns when temp_video_path is set, because bindVideo has already drawn the status
        // area for a video being uploaded.
        if (choiceMode) return;
        String tempVideoUri = message.getStringAttribute("temp_video_path", null);
        if (!TextUtils.isEmpty(tempVideoUri)) return;

        statusText.setClickable(false);
        statusText.setVisibility(View.GONE);

        if (message.direct() == EMMessage.Direct.SEND) {
            // With read receipts on, the second status line is kept INVISIBLE so it still takes up
            // space; otherwise GONE collapses it.
            boolean isRead = recordCallback != null && recordCallback.isReadReceiptEnabled();
            if (isRead) {
                statusText2.setVisibility(View.INVISIBLE);
            } else {
                statusText2.setVisibility(View.GONE);
            }
            // A send still in progress after 60 s is marked FAIL and drawn by the FAIL branch
            // below; for example, a message timed 75000 ms ago gives 75000 >= 60000, so it becomes
            // FAIL and shows the resend icon.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                if (System.currentTimeMillis() - message.getMsgTime() < 60 * 1000) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                }
            } else if (message.status() == EMMessage.Status.SUCCESS) {
                // Group messages show a readers summary from the host, and tapping it opens the
                // readers screen for this group id and message id.
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    if (isRead) {
                        String str = recordCallback.getReadStatusText(message);

                        statusText2.setVisibility(VISIBLE);
                        statusText2.setTextSize(14);
                        statusText2.setText(str);
                        statusText2.setTextColor(0xff0099ff);
                        statusText2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), GroupMsgReadersActivity.class);
                                intent.putExtra("groupId", message.getTo());
                                intent.putExtra("msgId", message.getMsgId());
                                getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    // A message sent to oneself, where from equals to, gets no read label.
                    if (TextUtils.equals(message.getFrom(), message.getTo())) {
                        statusText.setVisibility(View.GONE);
                    } else {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (message.getChatType() == EMMessage.ChatType.Chat
                                && message.status() != EMMessage.Status.CREATE) {
                            // In single chat the label reflects the SDK's acked flag, switching
                            // between the read and unread strings.
                            if (message.isAcked()) {
                                this.statusText.setText(context.getString(R.string.groupchat_read));
                                this.statusText.setTextColor(0xff999999);
                            } else {
                                this.statusText.setText(context.getString(R.string.groupchat_unread));
                                this.statusText.setTextColor(0xff0099ff);
                            }
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        // Runs for every failed message that reaches this method, including one just marked FAIL
        // by the 60 s rule, and shows a failed icon with no text that opens the resend dialog.
        if (message.status() == EMMessage.Status.FAIL) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
            statusText.setText("");
            statusText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showResendDialog();
                }
            });
        }
    }

    /**
     * Confirming shows progress at once, then, only if a callback exists, resets the message time
     * to now so the 60 s in-progress window starts over, marks it isReSend and hands it to the
     * host to send again.
     */
    private void showResendDialog() {
        new ConfirmDialog(getContext())
                .setMessage("重发该消息？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.groupchat_Resend, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        if (recordCallback != null) {
                            message.setMsgTime(System.currentTimeMillis());
                            message.setAttribute("isReSend", true);
                            recordCallback.resendMessage(message, true);
                        }
                    }
                })
                .show();
    }

    /**
     * 消息发送时间
     */
    private void updateTime() {
        // item.showTime decides the time header; item.baseTime is passed along with item.time to
        // TimeFormatUtil so the shown text is relative to it.
        if (item.showTime) {
            timeView.setVisibility(VISIBLE);
            timeView.setText(TimeFormatUtil.format(item.time, item.baseTime));
        } else {
            timeView.setVisibility(GONE);
        }
    }

    /**
     * Hides any view it finds as a side effect, which the binding methods rely on to reset reused
     * rows. Returns null when the id is absent, and the unchecked cast means a wrong target type
     * throws ClassCastException where the result is assigned.
     */
    public <T extends View> T findChildView(View parent, int viewId) {
        View view = ViewFinder.find(parent, viewId);
        if (view != null) {
            view.setVisibility(GONE);
        }
        return (T) view;
    }

    private void bindTextMessage() {
        // Special text forms are tried in order (expression, voice call, local video) and the
        // first that claims the message ends the method; only otherwise is plain text shown.
        if (bindExpressionIfAny()) return;
        if (bindVoiceCall()) return;
        if (bindVideo()) return;

        textMessageView.setVisibility(VISIBLE);
        String txt = ((EMTextMessageBody) message.getBody()).getMessage();
        Spannable smiledText = SmileUtils.getSmiledText(getContext(), txt);                 //表情
        // The variable first holds the attribute name and is then replaced by its value. This
        // getStringAttribute overload has no default and throws HyphenateException when the
        // attribute is missing; that is caught and ignored, so the text still shows without
        // mention styling.
        String extraString = "atToInfo";
        try {
            extraString = message.getStringAttribute(extraString);
            if (!TextUtils.isEmpty(extraString)) {
                // Mention spans use one colour for received bubbles and another for sent ones.
                smiledText = MentionSpanHelper.buildMentionSpannable(smiledText, extraString, message.direct() == EMMessage.Direct.RECEIVE ? 0xff333333 : 0xffffffff);
            }
        } catch (HyphenateException e) {
        }
        // The handled field of this callback is shared with the long-click listener and the
        // place-text span below to tell a tap from the release of a long press.
        RichTextUtil.RichTextCallback callback = new RichTextUtil.RichTextCallback() {
            @Override
            public void onTextClick(final String text) {
                TextActionHelper.showMenu(getContext(), text);
            }

            @Override
            public void onLinkClick(String link) {
            }

            @Override
            public boolean shouldHandleLongClick() {
                return true;
            }

            @Override
            public void onLinkLongClick(String url) {
                TextActionHelper.showPopup(getRootView(), url);
            }
        };
        // Applies link detection and click handling to the smiley and mention text, with its own
        // link colour.
        RichTextUtil.applyRichText(getContext(), textMessageView.textView, smiledText, callback, 0xff0000ff);
        if (!choiceMode) {
            textMessageView.textView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        // Marks the press as handled so the span click that can follow releasing a
                        // long press on the place text is swallowed once.
                        callback.handled = true;
                        recordCallback.onItemLongClick(textMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            });

            textMessageView.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtil.shouldHandleClick(v)) {
                        // Reads the text at click time, so it also includes any place text
                        // appended below.
                        openBigTextActivity(textMessageView.textView.getText().toString());
                    }
                }
            });
        }

        // A placeText JSON attribute adds a clickable line under the message; it is skipped in
        // choice mode and when the JSON yields null.
        String placeTextInfo = message.getStringAttribute("placeText", "");
        if (!choiceMode && !TextUtils.isEmpty(placeTextInfo)) {
            Gson gson = GsonProvider.getGson();
            final PlaceTextInfo placeInfo = gson.fromJson(placeTextInfo, PlaceTextInfo.class);

            if (placeInfo != null) {
                textMessageView.textView.append("\n");
                SpannableString s = new SpannableString(placeInfo.getText());
                s.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Resets the widget background to transparent when the span is tapped.
                        widget.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                        // If the tap ended a long press, only the flag is reset and nothing opens;
                        // otherwise the place target is opened through ResourceManager.
                        if (callback.handled) {
                            callback.handled = false;
                        } else {
                            ResourceManager.openResource(getContext(), placeInfo.getTarget(), callback.shouldHandleLongClick());
                        }
                        callback.onLinkClick(placeInfo.getTarget());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the place line in a fixed colour with underline, whatever the text
                        // view's own colour.
                        ds.setColor(0xff0000ff);
                        ds.setUnderlineText(true);
                    }
                }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textMessageView.textView.append(s);
            }
        }
    }

    /**
     * Passes the whole displayed text to the full-screen text activity under the MessageText key.
     */
    private void openBigTextActivity(String text) {
        Intent intent = new Intent(context, ChatMessageBigTextActivity.class);
        intent.putExtra("MessageText", text);
        getContext().startActivity(intent);
    }

    /**
     * 语音聊天
     */
    private boolean bindVoiceCall() {
        // Messages with attChatCall true show their text followed by a call icon. For example,
        // body "Call ended" becomes "Call ended  " (length 12), and the ImageSpan covers from 12
        // to the end, so the icon replaces the bracketed placeholder after two spaces.
        if (message.getBooleanAttribute("attChatCall", false)) {
            textMessageView.setVisibility(VISIBLE);

            String text = ((EMTextMessageBody) message.getBody()).getMessage();

            text += "  ";
            SpannableString result = new SpannableString(text + "[语音聊天]");

            Context context = getContext();
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_message_call);

            result.setSpan(imageSpan, text.length(), result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textMessageView.textView.setText(result);

            if (!choiceMode) {
                textMessageView.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is only announced on EventBus with the view's context; whatever
                        // reacts to ViewContextHolder decides what happens.
                        EventBus.getDefault().post(new ViewContextHolder(getContext()));
                    }
                });

                textMessageView.textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (recordCallback != null) {
                            recordCallback.onItemLongClick(textMessageView, message, null);
                            return true;
                        }
                        return false;
                    }
                });
            }
            return true;
        }
        return false;
    }

    private boolean bindExpressionIfAny() {
        // An id that ExpressionManager cannot resolve returns false, so the message falls through
        // to the other text forms.
        String expressionId = message.getStringAttribute("expression_id", null);
        if (!TextUtils.isEmpty(expressionId)) {
            ExpressionInfo expressionInfo = ExpressionManager.getInstance(context).findById(expressionId);
            if (expressionInfo != null) {
                showExpression(expressionInfo);
                return true;
            }
        }
        return false;
    }

    private void showExpression(ExpressionInfo expressionInfo) {
        imageMessageView.setGifIconVisibility(GONE);
        imageMessageView.setVisibility(VISIBLE);
        // The tag becomes the resource name rather than a file path, so a later bindImage on this
        // reused view never matches it and loads the image afresh.
        imageMessageView.setTag(expressionInfo.getResName());
        imageMessageView.setClickable(false);
        if (!choiceMode) {
            imageMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        recordCallback.onItemLongClick(view, message, null);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Sizes are reset to wrap content so a fixed size left by a previous image in this reused
        // view does not stretch the expression.
        ViewGroup.LayoutParams lps = imageMessageView.imageView.getLayoutParams();
        lps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageMessageView.imageView.setLayoutParams(lps);
        imageMessageView.imageView.setImageResource(expressionInfo.getResId());
        imageMessageView.coverView.setVisibility(View.GONE);
    }

    private boolean bindVideo() {
        // temp_video_path marks a video this client is still uploading; without it the message is
        // not a local video.
        final String tempVideoPath = message.getStringAttribute("temp_video_path", null);
        if (TextUtils.isEmpty(tempVideoPath)) return false;
        if (choiceMode) {
            // Hiding the checkbox makes toggleSelection ignore this row until the upload is done.
            selectBox.setVisibility(View.GONE);
        }
        videoMessageView.setClickable(false);
        videoMessageView.setLongClickable(false);
        videoMessageView.setVisibility(VISIBLE);
        videoMessageView.videoView.playButton.setVisibility(View.GONE);
        // The upload manager is first asked by URI; when it has no record, a resend-style label is
        // shown whose tap restarts loadVideo for this URI and message id.
        VideoUploadManager.VideoInfo itemInfo = VideoUploadManager.getInstance(getContext()).getVideoInfoByUri(tempVideoPath);
        videoMessageView.videoView.setType(AutoVideoView.TYPE.TYPE_CHAT_RIGHT);
        ViewGroup.LayoutParams lps = videoMessageView.videoView.getLayoutParams();
        if (itemInfo == null) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
            statusText.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 2.0F));
            statusText.setTextColor(0xff666666);
            statusText.setText(context.getString(R.string.groupchat_Resend));
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusText.setVisibility(GONE);
                    statusIcon.setVisibility(GONE);
                    VideoUploadManager.getInstance(getContext()).loadVideo(Uri.parse(tempVideoPath), message.getMsgId());
                }
            });
            // Falls back to a lookup by path; if that also fails, returns false and
            // bindTextMessage shows the message as plain text, with the resend label already
            // visible.
            itemInfo = VideoUploadManager.getInstance(getContext()).getVideoInfoByPath(tempVideoPath);
            if (itemInfo == null) {
                return false;
            }
        }
        // Portrait videos get an 88 by 148 dp frame and others 148 by 88 dp; for example, 720 wide
        // by 1280 high is 720 < 1280, so the frame is 88 dp wide and 148 dp high.
        if (itemInfo.getWidth() < itemInfo.getHeight()) {
            lps.width = DensityUtil.dp2px(getContext(), 88.0F);
            lps.height = DensityUtil.dp2px(getContext(), 148.0F);
        } else {
            lps.width = DensityUtil.dp2px(getContext(), 148.0F);
            lps.height = DensityUtil.dp2px(getContext(), 88.0F);
        }
        videoMessageView.videoView.setVideoInfo(itemInfo);
        videoMessageView.videoView.setLayoutParams(lps);
        return true;
    }

    private void bindAttachmentJson(final String messageId, final String json) {
        // A parsed attachment cached under the message id is bound at once; otherwise the JSON is
        // parsed on the shared executor.
        Attachment attachment = AttachmentViewProvider.getInstance().getAttachment(messageId);
        if (attachment != null) {
            bindAttachment(attachment);
        } else {
            // The JSON is stored as the row tag so the task can tell whether the row still shows
            // this message when it finishes.
            setTag(json);

            class LoadingTask extends AsyncTask<Void, Void, Attachment> {
                @Override
                protected void onPreExecute() {
                    // Shows the attachment view as a placeholder while parsing.
                    attachmentMessageView.setVisibility(View.VISIBLE);
                }

                @Override
                protected Attachment doInBackground(Void... voids) {
                    Attachment att = Attachment.getAttachmentFromJson(json);
                    if (att != null) {
                        if (att.getAtt_voice() != null) {
                            // Voice attachments get the message id as their source id before
                            // caching, so every later bind receives the same prepared object from
                            // the cache.
                            att.getAtt_voice().setSourceId(messageId);
                        }
                        AttachmentViewProvider.getInstance().putAttachment(messageId, att);
                    }
                    return att;
                }

                @Override
                protected void onPostExecute(Attachment attachment) {
                    onAttachmentLoaded(attachment);
                }

                protected void onAttachmentLoaded(Attachment attachment) {
                    // Skips all view work when the hosting activity is already destroyed.
                    if (ActivityUtils.isDestroyed(getContext())) return;
                    if (json.equals(getTag())) { // nor is a row bound again since (from the cache or to another message)
                        attachmentMessageView.setVisibility(View.GONE);
                    }
                    if (attachment != null
                            && !ActivityUtils.isDestroyed(getContext())
                            && json.equals(getTag())) {
                        // A null parse result leaves the row with no visible bubble.
                        bindAttachment(attachment);
                    }
                }
            }

            // Runs on the shared pool rather than AsyncTask's default serial executor, so several
            // rows can parse at once.
            new LoadingTask().executeOnExecutor(executor);
        }
    }

    private void bindAttachment(final Attachment attachment) {
        // Stored so that a later toggleSelection can hand it to the selection store.
        this.attachment = attachment;
        // When red packets are disabled in AppConfig, a red-packet attachment is replaced by a
        // fixed notice in the text bubble; video attachments use the video bubble; all other
        // attachments use the generic attachment view.
        if (!AppConfig.redPacketSupported && attachment.getAtt_red_packet() != null) {
            textMessageView.setVisibility(VISIBLE);
            textMessageView.textView.setText("[你所属单位不支持红包]");
        } else if (attachment.getAtt_video() != null) {
            bindVideoMessage(this.message, attachment);
        } else {
            final AttachmentMessageView attView = attachmentMessageView;
            attView.setVisibility(VISIBLE);
            attView.bindAttachment(attachment, this.message.direct());
            attView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        recordCallback.onItemLongClick(view, message, attachment);
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Does nothing outside choice mode or when the checkbox is hidden, and refuses with a toast
     * while a video is still uploading. Unchecking removes the id from the store; checking happens
     * only when the store's add returns true.
     */
    public void toggleSelection() {
        if (!choiceMode) return;
        if (selectBox.getVisibility() == View.GONE) return;

        String tempVideoPath = message.getStringAttribute("temp_video_path", null);
        if (!TextUtils.isEmpty(tempVideoPath)) {
            ToastUtils2.show(getContext(), "视频上传中，请稍后再试");
            return;
        }

        if (selectBox.isChecked()) {
            SharedPrefsUtil.getInstance().remove(message.getMsgId());
            selectBox.setChecked(false);
        } else {
            boolean b = SharedPrefsUtil.getInstance().add(message, attachment);
            if (b) {
                selectBox.setChecked(true);
            }
        }
    }

    private void bindVoice() {
        // Any non-null voiceToText value, even an empty one, switches the row to the
        // voice-with-text view.
        String sttText = message.getStringAttribute("voiceToText", null);

        if (sttText != null) {
            bindVoiceToText(sttText);
            return;
        }

        voiceMessageView.setEmMessage(message);
        voiceMessageView.setVisibility(VISIBLE);

        if (!choiceMode) {
            voiceMessageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.playVoiceMessage(getContext(), message);
                }
            });

            voiceMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        recordCallback.onItemLongClick(view, message, null);
                        return true;
                    }
                    return false;
                }
            });

            // Read after setEmMessage so the view's text reflects this message; with no text the
            // transcript cannot be long-pressed.
            final String text = voiceMessageView.getText();
            if (!TextUtils.isEmpty(text)) {
                voiceMessageView.voiceToTextView.toTextView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (recordCallback != null) {
                            recordCallback.onTextLongClick(voiceMessageView.voiceToTextView.toTextView, message, text);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                voiceMessageView.voiceToTextView.toTextView.setLongClickable(false);
            }
        }

        // VoicePlayer.playingMessageId is static, so a rebound row resumes the animated icon for
        // the message currently playing; the cast assumes these drawables are AnimationDrawables,
        // otherwise it throws ClassCastException.
        if (VoicePlayer.playingMessageId != null && VoicePlayer.playingMessageId.equals(message.getMsgId())) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceMessageView.voiceIcon.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                // When not playing, a fixed frame is shown for the message's direction.
                voiceMessageView.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // A listened received message hides the unplayed marker and, if not yet acked, sends a
            // read ack: through EMClient for single chat, where it is then marked acked, or
            // through MessageListManager for other chat types.
            if (message.isListened()) {
                // 隐藏自己未播放这条语音消息的标志
                statusIcon.setVisibility(View.INVISIBLE);
                // 消息不为空，且没有发送回执，就发送回执
                if (!message.isAcked()) {
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        try {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                            message.setAcked(true);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MessageListManager.sendReadAckFor(getContext(), message);
                    }
                }
            } else {
                statusIcon.setVisibility(View.VISIBLE);
            }
            // For a received voice still in progress, a status callback hides the progress bar and
            // refreshes the list when the SDK reports success or error.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new MessageStatusCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Sent voice messages show progress only while INPROGRESS; SUCCESS and FAIL both hide
            // the bar and the status icon.
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindVoiceToText(String text) {
        // Showing a transcript counts as listening, so the message is marked listened before the
        // view binds it.
        message.setListened(true);
        voiceTextMessageView.bind(message, text);
        voiceTextMessageView.setVisibility(VISIBLE);
        if (!choiceMode) {
            voiceTextMessageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.playVoiceMessage(getContext(), message);
                }
            });
            voiceTextMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        recordCallback.onItemLongClick(view, message, null);
                        return true;
                    }
                    return false;
                }
            });
        }
        if (VoicePlayer.playingMessageId != null && VoicePlayer.playingMessageId.equals(message.getMsgId())) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceTextMessageView.voiceIcon.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }
        // Only received messages get progress tracking here; sent ones leave the progress bar as
        // bindStatusViews hid it.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new MessageStatusCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void bindImage(EMMessage message) {
        imageMessageView.setVisibility(VISIBLE);
        final EMImageMessageBody msgBody = (EMImageMessageBody) message.getBody();
        // Despite its name, messageId holds the thumbnail URL; it is used as the URL and as the
        // cache key for the thumbnail path.
        final String messageId = msgBody.getThumbnailUrl();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // loadImageLocal first handles GIFs already on disk; otherwise the thumbnail is loaded
            // and ThumbnailCallback records the download outcome.
            if (!loadImageLocal(message, msgBody)) {
                String imageUrl = messageId;
                message.setMessageStatusCallback(new ThumbnailCallback(message, messageId));
                progressBar.setVisibility(View.GONE);
                String filePath = msgBody.thumbnailLocalPath();
                // With no local thumbnail path, a file path is derived from the thumbnail URL.
                if (TextUtils.isEmpty(filePath)) {
                    filePath = ImagePathUtil.getThumbnailFilePath(imageUrl);
                }
                // Comparing with the tag set by loadImage skips reloading when this reused view
                // already shows the same file.
                if (!filePath.equals(imageMessageView.getTag())) {
                    loadImage(imageMessageView, msgBody.getThumbnailUrl(), filePath);
                }
            }
        } else {
            if (!loadImageLocal(message, msgBody)) {
                String filePath = msgBody.thumbnailLocalPath();
                // Local paths are tried in order: the thumbnail if that file exists, then the
                // local original, then a cache path built from the thumbnail URL.
                if (!TextUtils.isEmpty(filePath) && !new File(filePath).isFile()) {
                    filePath = null;
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = msgBody.getLocalUrl();
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = CachePaths.getImagePath(messageId);
                }
                if (!filePath.equals(imageMessageView.getTag())) {
                    loadImage(imageMessageView, messageId, filePath);
                }
            }
            // The progress bar shows only while sending; SUCCESS and FAIL both hide it and the
            // status icon.
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        if (!choiceMode) {
            imageMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        recordCallback.onItemLongClick(view, ChatRecordItemView.this.message, null);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Only applies to messages with gifFileSize above zero. Looks for the GIF at the local URL,
     * then at the cache path for the remote URL, and returns true once a file is shown; otherwise
     * returns false so the caller shows the thumbnail.
     */
    private boolean loadImageLocal(EMMessage message, final EMImageMessageBody msgBody) {
        imageMessageView.setGifIconVisibility(View.GONE);
        long gifFileSize = message.getLongAttribute("gifFileSize", 0);
        if (gifFileSize > 0) {
            File file = null;
            String imagePath = msgBody.getLocalUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                file = new File(imagePath);
            }
            if (file == null || !file.isFile()) {
                imagePath = CachePaths.getOriginalImagePath(msgBody.getRemoteUrl());
                if (!TextUtils.isEmpty(imagePath)) {
                    file = new File(imagePath);
                }
            }
            if (file != null && file.isFile()) {
                if (!imagePath.equals(imageMessageView.getTag())) {
                    loadImage(imageMessageView, msgBody.getThumbnailUrl(), imagePath);
                }
                return true;
            } else {
                // When no file is found, a GIF badge marks the thumbnail, and files under 1048576
                // bytes (1 MiB) are downloaded to imagePath, which by then holds the cache path.
                imageMessageView.setGifIconVisibility(View.VISIBLE);
                if (gifFileSize < 1048576) {
                    LiveData<File> liveData = ImageCompressUtil.downloadImageAsync(getContext(), imagePath, msgBody.getRemoteUrl());
                    if (liveData != null) {
                        // Assumes the context is a LifecycleOwner, otherwise the cast throws;
                        // observing through it stops updates when that owner is destroyed. A
                        // non-null file asks the host to refresh so the next bind finds it on
                        // disk.
                        liveData.observe((LifecycleOwner) getContext(), new Observer() {
                            @Override
                            public void onChanged(@Nullable Object object) {
                                onFileLoaded((File) object);
                            }

                            public void onFileLoaded(@Nullable File file) {
                                if (file != null) {
                                    if (recordCallback != null) {
                                        recordCallback.refresh();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
        return false;
    }

    private boolean loadImage(ImageMessageView messageView, String imageUrl, String filePath) {
        // The tag is set before binding so later binds can skip a reload of the same path; the
        // click listener is cleared, leaving clicks to the image view's own binding.
        messageView.setTag(filePath);
        messageView.setOnClickListener(null);
        messageView.setChatRecordCallback(recordCallback);
        return messageView.bindMessage(message, imageUrl, filePath);
    }

    /**
     * Sent videos show progress only while INPROGRESS; received ones always hide the bar.
     */
    private void bindVideoMessage(EMMessage message, final Attachment attachment) {
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo == null) {
            return;
        }
        videoMessageView.setVisibility(VISIBLE);
        String imageUrl = attVideo.getCoverUrl();
        loadVideoCover(videoMessageView, imageUrl, attVideo);

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            progressBar.setVisibility(View.GONE);
        } else {
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        if (!choiceMode) {
            videoMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recordCallback != null) {
                        recordCallback.onItemLongClick(view, ChatRecordItemView.this.message, attachment);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void bindFileMessage() {
        // File messages show only a label with the sender id, with no download or open action.
        textMessageView.setVisibility(VISIBLE);
        String senderUid = message.getFrom();
        textMessageView.textView.setText("日志文件：" + senderUid);
    }

    private boolean loadVideoCover(VideoMessageView messageView, String imageUrl, AttVideo attVideo) {
        // The cover URL is kept as the tag and the play overlay is shown before the view binds the
        // cover.
        messageView.setTag(imageUrl);
        videoMessageView.setOnClickListener(null);
        videoMessageView.playView.setVisibility(View.VISIBLE);
        return messageView.bindMessage(message, imageUrl, attVideo);
    }

    public void loadThumbnail(final File file, final String url) {
        // Uses the application context so the request is not tied to this row's activity, and
        // writes the bitmap as JPEG quality 80 to file only when no file already exists there.
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (!file.isFile()) {
                            try {
                                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                                resource.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, @Nullable Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (choiceMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Tracks the thumbnail download for a received image and records the outcome in the message
     * status before redrawing.
     */
    private class ThumbnailCallback implements EMCallBack {

        private EMMessage message;
        private String url;

        public ThumbnailCallback(EMMessage message, String url) {
            this.message = message;
            this.url = url;
        }

        @Override
        public void onSuccess() {
            message.setStatus(EMMessage.Status.SUCCESS);
            if (recordCallback != null) {
                // The callback may arrive off the main thread, so view updates are posted to the
                // main thread's handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        recordCallback.refresh();
                    }
                });
            }
        }

        /**
         * A 403 result does not refresh; instead the thumbnail URL is fetched through Glide into
         * its cache path, while any other code asks the host to refresh.
         */
        @Override
        public void onError(final int code, String error) {
            message.setStatus(EMMessage.Status.FAIL);
            if (recordCallback != null) {
                // Posted to the main looper so the progress bar and host refresh run on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (code != 403) {
                            recordCallback.refresh();
                        } else {
                            File file = new File(CachePaths.getImagePath(url));
                            loadThumbnail(file, url);

                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, String status) {

        }

    }

    /**
     * Used for received voice messages still in progress; success and error are handled the same
     * way, hiding progress and refreshing the list on the main thread.
     */
    private class MessageStatusCallback implements EMCallBack {

        private EMMessage message;

        public MessageStatusCallback(EMMessage message) {
            this.message = message;
        }

        @Override
        public void onSuccess() {
            if (recordCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        recordCallback.refresh();
                    }
                });
            }
        }

        @Override
        public void onError(int arg0, String arg1) {
            if (recordCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        recordCallback.refresh();
                    }
                });
            }
        }

        @Override
        public void onProgress(int arg0, String arg1) {
        }

    }
}
