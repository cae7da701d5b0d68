/*
 * Builds local, receive-type text messages that show red-packet notices in a chat. Each message
 * carries a ChatMessageTip serialised as JSON in the "chatMessageTip" attribute. The tip text
 * embeds the redPacketHtml marker, which the link methods later find and replace with a coloured,
 * clickable word. Opening a packet goes straight to a web page when UnreadCountManager reports a
 * nonzero count for its id; otherwise it opens OpenRedPacketActivity.
 */
package com.elnoren.mobile.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.manager.UnreadCountManager;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonProvider;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketMessageFactory {

    /**
     * Written into tip text by both factory methods and searched for by both link methods. Tips
     * already stored with this text are recognised only while the string stays the same. The plain
     * word it is replaced with is two characters long, which is why the spans end at index + 2.
     */
    private static String redPacketHtml = "<font color=\"#fb9d3b\">红包</font>";

    public static EMMessage createRedPacketMessage(PacketReceiveInfo packetReceiveInfo, String groupId) {
        // The body text is fixed; the visible notice lives in the tip attribute. Sender is the
        // receiver, the target is the given group, and the timestamp is now.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody("红包");

        String txt = "你领取了自己发的" + redPacketHtml;
        // Only a value of 1 appends the "all claimed" suffix; any other value leaves it off.
        if (packetReceiveInfo.getReceiveOver() == 1) {
            txt += "，你的红包已被领完";
        }

        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(txt);
        chatMessageTip.setType(ChatMessageTip.TYPE_RED_PACKET);
        chatMessageTip.setId(packetReceiveInfo.getPacketId());
        try {
            message.setAttribute("chatMessageTip", new JSONObject(GsonProvider.getGson().toJson(chatMessageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(textBody);
        message.setFrom(packetReceiveInfo.getReceiveId());
        message.setTo(groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    public static EMMessage createRedPacketReply(EMMessage firstMessage, PacketReceiveInfo packetReceiveInfo) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody("红包");
        String txt = packetReceiveInfo.getReceiveName();
        // Names longer than 10 characters are cut to 9 plus "...". For example, a 12-character
        // name becomes 9 characters followed by "...", while a 10-character name is kept whole.
        if (txt.length() > 10) {
            txt = txt.substring(0, 9) + "...";
        }
        txt += "领取了你的";
        txt += redPacketHtml;
        if (packetReceiveInfo.getReceiveOver() == 1) {
            txt += "，你的红包已被领完";
        }

        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(txt);
        chatMessageTip.setType(ChatMessageTip.TYPE_RED_PACKET);
        chatMessageTip.setId(packetReceiveInfo.getPacketId());
        try {
            message.setAttribute("chatMessageTip", new JSONObject(GsonProvider.getGson().toJson(chatMessageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copies the id, sender, chat type and time from firstMessage. The recipient is copied
        // only for non-single chats.
        message.setMsgId(firstMessage.getMsgId());
        message.addBody(textBody);
        message.setFrom(firstMessage.getFrom());
        if (firstMessage.getChatType() != EMMessage.ChatType.Chat) {
            message.setTo(firstMessage.getTo());
        }
        message.setChatType(firstMessage.getChatType());
        message.setMsgTime(firstMessage.getMsgTime());
        return message;
    }

    public static Spannable linkRedPacketTip(final Context context, final ChatMessageTip tip) {
        String txt = tip.getMsg();
        // The index is taken before replacement. Only text after the first marker shifts, so the
        // index still marks where the replacement word starts. Every occurrence is replaced, but
        // only the first one gets a span.
        int index = txt.indexOf(redPacketHtml);
        if (index < 0) {
            return new SpannableString(txt);
        }
        txt = txt.replace(redPacketHtml, "红包");

        SpannableString spanString = new SpannableString(txt);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openRedPacketWebPage(context, tip.getId());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets only the colour; super is not called, so ClickableSpan's default underline
                // and link colour are not applied.
                ds.setColor(0xfffb9d3b);
            }
        };

        spanString.setSpan(clickableSpan, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    public static Spannable linkRedPacketText(String text) {
        int index = text.indexOf(redPacketHtml);
        if (index < 0) {
            return new SpannableString(text);
        }

        text = text.replace(redPacketHtml, "红包");

        SpannableString spanString = new SpannableString(text);
        // This span only colours the word; its click handler does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xfffb9d3b);
            }
        };

        spanString.setSpan(clickableSpan, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    private static void openRedPacketWebPage(Context context, String redPacketId) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.redPacketSplitUrl(redPacketId, 0));
        params.setUseClientTool(3);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    public static void openRedPacket(Context context, String redPacketId) {
        openRedPacketWithPosition(context, redPacketId, 0);
    }

    public static void openRedPacketWithPosition(Context context, String redPacketId, int position) {
        // A nonzero count opens the web page and returns. Zero launches the activity, which
        // receives the position extra only when position > 0; openRedPacket passes 0, so it adds
        // no extra.
        int count = UnreadCountManager.getInstance(context).getUnreadCount(redPacketId);
        if (count != 0) {
            openRedPacketWebPage(context, redPacketId);
            return;
        }
        Intent intent = new Intent(context, OpenRedPacketActivity.class);
        intent.putExtra("redPacketId", redPacketId);
        if (position > 0) {
            intent.putExtra(CommonCodes.EXTRA_FROM, position);
        }
        context.startActivity(intent);
        // Disables the launch animation, which is possible only when the context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
