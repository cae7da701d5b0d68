/*
 * Shows chat-room messages in a list, one row per message, as the sender followed by the text with
 * emoticons. A time label opens each row and is hidden when the message is less than five minutes
 * after the one above it. Each row first shows the sender's uid in colour, then asks the contact
 * loader for that person and, when the answer arrives, swaps in the display name as a tappable
 * link that opens a profile screen. The adapter reads the list passed in by reference, and
 * `setMessages` only swaps that reference. `TimeUtils` holds the day and five-minute checks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ChatRoomMessageAdapter extends BaseAdapter {
    private List<CXIMMessage> messages;
    private Context context;

    public ChatRoomMessageAdapter(Context context, List<CXIMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(List<CXIMMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type of the first message body, or 0 when the message has no bodies.
        if (messages.get(position).getMessageBodys() != null && messages.get(position).getMessageBodys().length > 0) {
            return messages.get(position).getMessageBodys()[0].GetMessageBodyType();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chatroom_text, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        holder.timeView.setText(TimeFormatUtil.formatTime(messages.get(position).getMessageTimestamp(), false));
        // The first row always shows its time. Any later row shows it only when the gap to the
        // previous row is at least five minutes. For example, 10:00:00 followed by 10:04:59 is a
        // gap of 299000 ms, which is below 300000, so the label is hidden.
        if (position >= 1) {
            boolean isNeededFiveMinutesTime = TimeUtils.isWithinFiveMinutes(messages.get(position).getMessageTimestamp(), messages.get(position - 1).getMessageTimestamp());
            holder.timeView.setVisibility(isNeededFiveMinutesTime ? View.GONE : View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }
        // `getItem` returns null only when the list itself is null, so a non-null list always
        // reaches `bindMessage`.
        CXIMMessage message = (CXIMMessage) getItem(position);
        if (message != null) {
            holder.bindMessage(message);
        }
        return convertView;
    }


    private class MessageViewHolder {
        TextView contentView;
        TextView timeView;

        public MessageViewHolder(View itemView) {
            timeView = itemView.findViewById(R.id.item_time);
            contentView = itemView.findViewById(R.id.item_tv_content);
        }

        public void bindMessage(CXIMMessage message) {
            // The tag records which message this row shows right now. Rebinding a recycled row
            // overwrites it, which is what the loader callback checks.
            contentView.setTag(message);
            if (message.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
                CXIMMessageBody[] messageBodys = message.getMessageBodys();
                if (messageBodys != null && messageBodys.length > 0 && messageBodys[0] instanceof CXIMTextMessageBody) {
                    // Only the first body is shown, and only when it is a text body.
                    CXIMTextMessageBody textMessageBody = (CXIMTextMessageBody) messageBodys[0];
                    Spannable span = SmileUtils.getSmiledText(context, textMessageBody.getTextContent());
                    // Until the contact loads, the raw sender uid is shown, followed by a
                    // full-width colon.
                    Spannable userNameSpan = Spannable.Factory.getInstance().newSpannable(message.getSendUid() + "：");
                    userNameSpan.setSpan(new ForegroundColorSpan(0xff80b2f0), 0, (message.getSendUid() + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(userNameSpan).append(span);
                    contentView.setText(spannableStringBuilder);
                    // The callback writes to this holder's contentView only if the row is still
                    // bound to this message when the load finishes.
                    ContactInfoLoader2.getInstance(context).loadPerson(message.getSendUid(), new ContactInfoLoader2.ContactInfoCallback() {
                        @Override
                        public void onLoaded(ContactPersonInfo info) {
                            if (contentView.getTag() != message) {
                                return;
                            }
                            String name = info.getName();
                            // An empty or null contact name falls back to the sender uid, so the
                            // row never starts with a bare colon.
                            if (TextUtils.isEmpty(name)) {
                                name = message.getSendUid();
                            }
                            Spannable span = SmileUtils.getSmiledText(context, textMessageBody.getTextContent());
                            Spannable userNameSpan = Spannable.Factory.getInstance().newSpannable(name + "：");
                            userNameSpan.setSpan(new ForegroundColorSpan(0xff80b2f0), 0, (name + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The click span covers the name only, while the colour span above
                            // also covers the colon.
                            userNameSpan.setSpan(new UserNameClickSpan(info), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                            // A transparent highlight stops a tap on the name from leaving a
                            // coloured background behind.
                            contentView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                            spannableStringBuilder.append(userNameSpan).append(span);
                            contentView.setText(spannableStringBuilder);
                            // `ClickableSpan` gets taps only when the `TextView` has a link
                            // movement method.
                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    });
                } else {
                    // Recycled rows may still hold an earlier message's text, so non-text rows are
                    // cleared explicitly.
                    contentView.setText("");
                }
            } else {
                contentView.setText("");
            }
        }
    }

    @NBSInstrumented
    private class UserNameClickSpan extends ClickableSpan {
        private ContactPersonInfo contactInfo;

        public UserNameClickSpan(ContactPersonInfo contactInfo) {
            this.contactInfo = contactInfo;
        }

        @Override
        public void onClick(View widget) {
            Intent info = new Intent(context, LoginInfoActivity.class);
            info.putExtra("puid", contactInfo.getPuid());
            info.putExtra("uid", contactInfo.getUid());
            info.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
            context.startActivity(info);;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff80b2f0);
        }
    }

    public static class TimeUtils {

        public static final int SECONDS_PER_DAY = 60 * 60 * 24;
        public static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000L;

        /**
         * 判断两个时间是不是同一天
         */
        public static boolean isSameDay(long time1, long time2) {
            // The difference check rejects times a full day or more apart before comparing local
            // day numbers.
            long interval = time1 - time2;
            return interval < MILLIS_PER_DAY && interval > -1L * MILLIS_PER_DAY
                    && toLocalDayNumber(time1) == toLocalDayNumber(time2);
        }

        /**
         * 取得当地日期数
         */
        private static long toLocalDayNumber(long time) {
            // Adds the default zone's offset at that instant, then divides by the length of a day.
            // For example, with an offset of 28800000 ms and a time of 57600000 ms, the sum
            // 86400000 gives day 1.
            TimeZone tz = TimeZone.getDefault();
            return (time + tz.getOffset(time)) / MILLIS_PER_DAY;
        }

        public static String formatDate(long date) {
            String pattern = "yyyy-MM-dd";
            // A new formatter is built on each call with the default locale and time zone,
            // producing text like `yyyy-MM-dd`.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(date);
        }

        /**
         * 是否在5分钟内
         */
        public static boolean isWithinFiveMinutes(long time1, long time2) {
            // True when `time1` is less than 300000 ms after `time2`. A negative difference, where
            // `time1` is earlier, also returns true.
            return time1 - time2 < 5 * 60 * 1000;
        }


    }
}
