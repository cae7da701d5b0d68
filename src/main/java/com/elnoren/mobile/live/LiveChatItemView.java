/*
 * Renders one live chat row: a time header that is shown or hidden per message, the sender, and
 * the first text body with smileys. Once contact info arrives, it fills in the sender's nickname
 * and avatar. bindTime and bindMessage are separate calls. Rows may be rebound to other messages,
 * so boundUid records the current sender, and a late contact callback for an earlier sender is
 * dropped. Tapping the name or avatar opens the user page, unless the floating window is flagged
 * open outside a live, in which case a dialog is offered first.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.MessageDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.live.event.OpenUserInfoEvent;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;

class LiveChatItemView extends RelativeLayout {

    private TextView timeView;              // 时间
    private RoundedImageView avatarView;    // 头像
    private TextView nameView;              // 用户名
    private TextView contentView;           // 内容
    /**
     * Sender uid of the message last bound by bindMessage; the contact callback reads it to tell
     * whether the row still shows that sender.
     */
    private String boundUid;

    public LiveChatItemView(Context context) {
        super(context);
        initViews();
    }

    public LiveChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view itself, so the children found below are its
        // descendants; padding is 10 dp left and right, none top and bottom.
        inflate(getContext(), R.layout.item_live_cxim_view, this);
        setPadding(DensityUtils.dp2px(getContext(), 10.0F), 0, DensityUtils.dp2px(getContext(), 10.0F), 0);
        timeView = (TextView) findViewById(R.id.time);
        avatarView = (RoundedImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        contentView = (TextView) findViewById(R.id.content);
    }

    void bindTime(LiveChatMessage chatMessage) {
        // firstTimeToday goes to the formatter along with the message timestamp and decides how
        // the time is written.
        if (chatMessage.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(TimeFormatUtil.formatMessageTime(chatMessage.getCximMessage().getMessageTimestamp(),
                    chatMessage.isFirstTimeToday()));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    void bindMessage(LiveChatMessage chatMessage) {
        final CXIMMessage cximMessage = chatMessage.getCximMessage();
        // Non-chat messages, and messages without a leading text body, return here before any
        // child view is touched.
        if (cximMessage == null || cximMessage.getMessageType() != CXIMDefines.CXMessagetype.MT_Chat) {
            return;
        }
        CXIMMessageBody[] cximMessageBodys = cximMessage.getMessageBodys();
        if (cximMessageBodys == null || cximMessageBodys.length == 0
                || !(cximMessageBodys[0] instanceof CXIMTextMessageBody)) {
            return;
        }
        // Only the first body is read, and only when it is a text body.
        CXIMTextMessageBody cximTextMessageBody = (CXIMTextMessageBody) cximMessageBodys[0];
        Spannable spannable = SmileUtils.getSmiledText(getContext(),
                cximTextMessageBody.getTextContent());
        contentView.setText(spannable);

        // The raw uid shows until the nickname arrives. The click listeners and avatar left from a
        // previously bound sender are cleared so they cannot fire for this message.
        nameView.setText(cximMessage.getSendUid());
        final String sendUid = cximMessage.getSendUid();
        boundUid = sendUid;
        nameView.setOnClickListener(null);
        avatarView.setOnClickListener(null);
        avatarView.setImageResource(R.drawable.ic_default_image);

        // 用户信息
        ContactInfoLoader2.getInstance(getContext())
                .loadPerson(cximMessage.getSendUid(), new ContactInfoLoader2.ContactInfoCallback() {
                    @Override
                    public void onLoaded(final ContactPersonInfo info) {
                        // Example: the row is bound to uid A, then rebound to uid B before A's
                        // info loads; boundUid is now B, so A's callback returns here without
                        // touching the views.
                        if (!TextUtils.equals(sendUid, boundUid)) {
                            return;
                        }

                        // An empty nickname returns before any click listener or avatar is set, so
                        // the row keeps the uid text and the default avatar.
                        String nickName = info.getName();
                        if (TextUtils.isEmpty(nickName)) {
                            return;
                        }
                        nameView.setText(nickName);
                        nameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserInfo(info);
                            }
                        });
                        // An empty picture URL sets the default drawable directly; otherwise the
                        // image is loaded with that same drawable as its placeholder.
                        String avatarUrl = info.getPic();
                        if (StringUtils.isEmpty(avatarUrl)) {
                            avatarView.setImageDrawable(getContext()
                                    .getResources()
                                    .getDrawable(R.drawable.ic_default_image));
                        } else {
                            ActivityUtils.loadImage(
                                    getContext(), avatarUrl, avatarView, R.drawable.ic_default_image);
                        }
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserInfo(info);
                            }
                        });
                    }
                });
    }

    private void openUserInfo(ContactPersonInfo info) {
        // Inside a live, the user page opens at once and an OpenUserInfoEvent is posted on the
        // default EventBus. Outside a live, the page opens only when the floating window flag is
        // off; otherwise the dialog is shown instead of the page.
        if (LiveExitHelper.isInLive(getContext())) {
            openLoginInfo(info);
            EventBus.getDefault().post(new OpenUserInfoEvent());
        } else {
            if (!LiveLauncher.isFloatViewOpen(getContext())) {
                openLoginInfo(info);
            } else {
                showFloatViewDialog();
            }
        }
    }

    private void openLoginInfo(ContactPersonInfo info) {
        // The page receives the contact's puid and uid as extras.
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", info.getPuid());
        intent.putExtra("uid", info.getUid());
        intent.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
        getContext().startActivity(intent);
    }

    /**
     * Neither button opens the user page. Declining turns the float-view flag off, so a later tap
     * opens the page directly; accepting asks for the floating window permission.
     */
    private void showFloatViewDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setDialogTitle("开启悬浮窗播放");
        dialog.setDialogMessage(R.string.live_float_view_tip);
        dialog.setCancelable(true);
        // 暂不开启
        dialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveLauncher.setFloatViewOpen(getContext(), false);
            }
        });
        // 去开启
        dialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveExitHelper.requestFloatPermission(getContext());
            }
        });
        dialog.show();
    }
}
