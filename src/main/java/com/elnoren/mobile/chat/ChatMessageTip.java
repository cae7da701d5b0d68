/*
 * Holds one chat tip (red packet, course enter or exit, join, revoke, interrupted call or
 * banned-word notice) and turns it into display text. getShowMsg is the entry point. A red packet
 * goes to PacketMessageFactory, and a stored msg is returned plain, HTML-parsed or coloured. When
 * msg is empty, createMsg builds the text by type. The enter-course and join builders write their
 * result back into msg, so later calls reuse that text. Names come from the contact DAO with the
 * stored default name as fallback, and the clickable tips post events on the default EventBus.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.event.AppContextHolder;
import com.elnoren.mobile.chat.event.ContextNamePair;
import com.elnoren.mobile.chat.util.PacketMessageFactory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息提示
 */

public class ChatMessageTip implements Parcelable {
    /**
     * Values of type; createMsg picks its builder by these, and any other value falls through to
     * returning msg unchanged.
     */
    public static final int TYPE_RED_PACKET = 1;//红包
    public static final int TYPE_ENTER_COURSE = 2;//加入课堂
    public static final int TYPE_EXIT_COURSE = 3; //退出课堂
    public static final int TYPE_JOIN_CHAT = 4;//加入聊天列表
    public static final int TYPE_JOIN_CONTACT_CHAT = 5;

    public static final int TYPE_REVOKE_BY_ME = 6;//我撤回了一条消息
    public static final int TYPE_CALL_END_BY_OTHER = 7;//通话被其他应用中断
    public static final int TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT = 8;

    /**
     * Cached display text: when non-empty, getShowMsg uses it instead of building by type, and the
     * enter-course and join builders overwrite it.
     */
    private String msg;//消息内容
    /**
     * Colour applied as one span over the whole cached msg; it is parcelled along with msg.
     */
    private int textColor;
    private int type;
    private String id;
    /**
     * User named in enter and exit-course tips and, for join-chat tips, the inviter;
     * showDefaultUserName is the fallback when the contact lookup yields no name.
     */
    private String showUserId;
    private String showDefaultUserName;
    private String deptName;
    /**
     * Text handed back by the "重新编辑" link in revoke and banned-word tips; when empty, those tips
     * show no link.
     */
    private String description;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis to close the re-edit window of a
     * revoked message.
     */
    private long time;
    /**
     * Users who joined; read only by the two join builders and not written to the parcel.
     */
    private List<BaseUser> listUser;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<BaseUser> getListUser() {
        return listUser;
    }

    public void setListUser(List<BaseUser> listUser) {
        this.listUser = listUser;
    }

    public ChatMessageTip() {

    }

    /**
     * Returns text for the tip; noAction asks for text without colour or click spans where the
     * branch allows it. With msg set, a non-zero textColor and noAction false, the result is a
     * SpannableString coloured from 0 to msg.length(), e.g. 0..5 for a five-char msg.
     */
    public CharSequence getShowMsg(Context context, boolean noAction) {
        if (type == TYPE_RED_PACKET) {
            return PacketMessageFactory.linkRedPacketTip(context, this);
        }
        if (!TextUtils.isEmpty(msg)) {
            // textColor 0 means no colour was set, so the HTML path is taken even when noAction is
            // true, except for the enter-course and join tips, whose cached text is returned as is.
            if (textColor == 0) {
                if (type == TYPE_ENTER_COURSE || type == TYPE_JOIN_CHAT || type == TYPE_JOIN_CONTACT_CHAT) {
                    return msg;
                }
                return Html.fromHtml(msg);
            }
            if (noAction) {
                return msg;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
            SpannableString spannableString = new SpannableString(msg);
            spannableString.setSpan(colorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            // Nothing cached yet, so the text is built by type; builders that store msg make the
            // next call take the branch above.
            return createMsg(context, noAction);
        }
    }

    public CharSequence createMsg(Context context) {
        return createMsg(context, false);
    }

    /**
     * Dispatches on type. Only enter-course and the two join builders assign msg; exit-course,
     * revoke, call-end and banned-word tips are rebuilt on every call, so their spans and the
     * revoke time check are evaluated afresh.
     */
    public CharSequence createMsg(Context context, boolean noAction) {
        if (type == TYPE_ENTER_COURSE) {
            // Cached so later getShowMsg calls skip the contact lookup.
            msg = getShowName(context) + "加入了课堂";
            return msg;
        } else if (type == TYPE_EXIT_COURSE) {
            // Rebuilt each call as a fixed red span over the full text and not stored in msg.
            return getColorText(getShowName(context) + "退出了课堂", 0xffFF0000);
        } else if (type == TYPE_JOIN_CHAT) {
            return createMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return createMsgForJoinContactChat(context);
        } else if (type == TYPE_REVOKE_BY_ME) {
            return createMsgForRevokeByMe(context, noAction);
        } else if (type == TYPE_CALL_END_BY_OTHER) {
            return createMsgForCallEndByOther(context, noAction);
        } else if (type == TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT) {
            return createMsgForIllegalContent(context, noAction);
        }
        // Types without a builder, including TYPE_RED_PACKET when createMsg is called directly,
        // return msg as it stands, which may be null.
        return msg;
    }

    /**
     * Returns "" for a null or empty user list. One user is shown quoted by getQuotedShowName. Several
     * users are joined with "、" inside a single pair of quotes. If showUserId is set, the
     * inviter's name and the invite text are prefixed and the join suffix is used; otherwise the
     * alternative tag2 suffix is used.
     */
    private CharSequence createMsgForJoinChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder msgTips = new StringBuilder();
        boolean showInviteTag = false;
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            String showUserName = getQuotedShowName(context, user.getUid(), user.getName());
            msgTips.append(showUserName);
        } else {
            // Several users share one pair of quotes, e.g. A and B give "A、B" once deleteCharAt
            // drops the separator after the last name.
            msgTips.append("\"");
            for (BaseUser user : listUser) {
                String showUserName = getListShowName(context, user.getUid(), user.getName());
                msgTips.append(showUserName).append("、");
            }
            msgTips.deleteCharAt(msgTips.length() - 1);
            msgTips.append("\"");
        }
        if (!TextUtils.isEmpty(showUserId)) {
            showInviteTag = true;
            String showUserName = getQuotedShowName(context, showUserId, showDefaultUserName);
            // The inviter's quoted name and invite text go in front, e.g. inviter X and user A
            // give "X" + invite text + "A".
            msgTips.insert(0, showUserName + context.getString(R.string.pcenter_wechat_invate));
        }
        if (showInviteTag) {
            msgTips.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            msgTips.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        // Cached so later getShowMsg calls return this string directly.
        msg = msgTips.toString();
        return msg;
    }


    /**
     * Builds the welcome tag, then the unquoted names joined with 、, then the contact join suffix;
     * e.g. A and B give welcome + A、B + suffix. Returns "" for a null or empty list and stores the
     * result in msg.
     */
    private CharSequence createMsgForJoinContactChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder msgTips = new StringBuilder();
        msgTips.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            String showUserName = getListShowName(context, user.getUid(), user.getName());
            msgTips.append(showUserName).append("、");
        }
        // The non-empty check above guarantees at least one 、 to remove here.
        msgTips.deleteCharAt(msgTips.length() - 1);
        msgTips.append(context.getString(R.string.contact_wechat_join));
        msg = msgTips.toString();
        return msg;
    }


    /**
     * Returns plain two-line text when noAction is set, when more than 10 minutes (600000 ms) have
     * passed since time, or when there is no description to re-edit. Otherwise it returns the same
     * text with a clickable "重新编辑" link that posts ContextNamePair(context, description) on the
     * EventBus.
     */
    private CharSequence createMsgForRevokeByMe(Context context, boolean noAction) {
        if (noAction || System.currentTimeMillis() - time > 10 * 60 * 1000 || TextUtils.isEmpty(description)) {
            StringBuilder sb = new StringBuilder();
            sb.append("你撤回了一条消息");
            sb.append("\n（此提示仅自己可见）");
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("你撤回了一条消息").append(" ").append("重新编辑");
        sb.append("\n（此提示仅自己可见）");
        SpannableString span = new SpannableString(sb.toString());
        // Range 8..13: the first phrase is 8 chars, so index 8 is the space and 9..12 the
        // four-char link, and the clickable range includes that space. Changing either phrase
        // means changing these offsets.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                EventBus.getDefault().post(new ContextNamePair(context, description));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xff0099ff);
            }
        }, 8, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Colours the 8-char warning red over 0..8. The 5-char suffix " 重新编辑" is appended and made
     * clickable over 8..13 only when description is non-empty, posting ContextNamePair like the
     * revoke tip. With noAction, only the bare warning is returned.
     */
    private CharSequence createMsgForIllegalContent(Context context, boolean noAction) {
        if (noAction) {
            return "消息中包含违规词";
        }
        StringBuilder text = new StringBuilder();
        text.append("消息中包含违规词");
        String suffix = "";
        if (!TextUtils.isEmpty(description)) {
            suffix = " 重新编辑";
            text.append(suffix);
        }
        SpannableString spannableString = new SpannableString(text.toString());
        spannableString.setSpan(new ForegroundColorSpan(0xFFF86161), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(suffix)) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    EventBus.getDefault().post(new ContextNamePair(context, description));
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xff0099ff);
                }
            }, 8, 8 + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The 9-char notice plus the 5-char suffix " 重新拨打" gives a link over 9..14. The link posts
     * AppContextHolder(context) and carries no description. With noAction, the suffix is left off
     * entirely.
     */
    private CharSequence createMsgForCallEndByOther(Context context, boolean noAction) {
        if (noAction) {
            return "通话被其他应用中断";
        }
        StringBuilder text = new StringBuilder();
        text.append("通话被其他应用中断");
        String suffix = " 重新拨打";
        text.append(suffix);
        SpannableString spannableString = new SpannableString(text.toString());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                EventBus.getDefault().post(new AppContextHolder(context));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xff0099ff);
            }
        }, 9, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Wraps colorStr in one ForegroundColorSpan over its full length.
     */
    private Spannable getColorText(String colorStr, int color) {
        SpannableString spannableString = new SpannableString(colorStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, 0, colorStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Contact name for showUserId, falling back to showDefaultUserName when no contact is found or
     * its name is empty; unlike getQuotedShowName, it has no current-user case and adds no quotes.
     */
    private String getShowName(Context context) {
        String showUserName = null;
        ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(context).getPersonByUid(showUserId);
        if (contactPersonInfo != null) {
            showUserName = contactPersonInfo.getName();
        }
        if (TextUtils.isEmpty(showUserName)) {
            showUserName = showDefaultUserName;
        }
        return showUserName;
    }

    /**
     * Returns null for an empty userId, and the unquoted tag1 resource when userId is the current
     * account's uid. Otherwise it returns the contact name, or defaultName when that is empty,
     * wrapped in double quotes, e.g. "A". getUid is called on the current account directly, so a
     * current account is needed.
     */
    private String getQuotedShowName(Context context, String userId, String defaultName) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (userId.equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            return ResourceUtil.getString(R.string.pcenter_wechat_invate_tag1);
        }
        String showUserName = null;
        ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(context).getPersonByUid(userId);
        if (contactPersonInfo != null) {
            showUserName = contactPersonInfo.getName();
        }
        if (TextUtils.isEmpty(showUserName)) {
            showUserName = defaultName;
        }
        return "\"" + showUserName + "\"";
    }

    /**
     * Same lookup as getQuotedShowName, but uses the tag3 resource for the current user and returns
     * names without quotes, because callers quote the whole list.
     */
    private String getListShowName(Context context, String userId, String defaultName) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (userId.equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            return ResourceUtil.getString(R.string.pcenter_wechat_invate_tag3);
        }
        String showUserName = null;
        ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(context).getPersonByUid(userId);
        if (contactPersonInfo != null) {
            showUserName = contactPersonInfo.getName();
        }
        if (TextUtils.isEmpty(showUserName)) {
            showUserName = defaultName;
        }
        return showUserName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.showUserId);
        dest.writeString(this.showDefaultUserName);
        dest.writeInt(this.textColor);
        dest.writeString(this.description);
        dest.writeLong(this.time);
    }

    /**
     * Reads back in writeToParcel's order; reordering either side shifts every later value.
     */
    protected ChatMessageTip(Parcel in) {
        this.msg = in.readString();
        this.type = in.readInt();
        this.id = in.readString();
        this.showUserId = in.readString();
        this.showDefaultUserName = in.readString();
        this.textColor = in.readInt();
        this.description = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<ChatMessageTip> CREATOR = new Parcelable.Creator<ChatMessageTip>() {
        @Override
        public ChatMessageTip createFromParcel(Parcel source) {
            return new ChatMessageTip(source);
        }

        @Override
        public ChatMessageTip[] newArray(int size) {
            return new ChatMessageTip[size];
        }
    };
}
