/*
 * Launches schedule screens and chat screens from static entry points, and reads counts for the
 * signed-in user. The detail launchers differ only in their extras: a "typeFrom" code plus either
 * an attachment string or a parcelled ScheduleInfo under "cardInfo". The count and reminder
 * methods take the uid from AccountManager and query ScheduleDao. Each alarm method builds a fresh
 * ScheduleReminder per call. openChatFromAttachment finds the attached chat message through the
 * Hyphenate client and then picks which chat screen to open.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.manager.ChatClazzCache;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatForSearchActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ScheduleHelper {
    /**
     * 打开日程详情，并带入传入的附件内容
     */
    public static boolean startDetailWithContent(Context context, int typeFrom, String content){
        // Sends the content under "attContent" with a "typeFrom" extra of 1, and reports true once
        // the activity has been started.
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("typeFrom", 1);
        intent.putExtra("attContent", content);
        context.startActivity(intent);
        return true;
    }

    /**
     * 跳转到日程详情
     */
    public static void startDetail(Context context, ScheduleInfo scheduleInfo) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", scheduleInfo);
        // The detail screen gets the schedule as a Parcelable under "cardInfo" together with a
        // typeFrom of -2, where the attachment launcher above sends 1.
        intent.putExtra("typeFrom", -2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到日程列表
     */
    public static void startList(Context context) {
        Intent intent = new Intent(context, ScheduleListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取当前用户的日程数
     */
    public static int getScheduleCount(Context context) {
        // Counts come from ScheduleDao, filtered by the current account's uid, so getAccount()
        // must return an account here.
        String account = AccountManager.getInstance().getAccount().getUid();
        return ScheduleDao.getInstance(context).countTodaySchedules(account);
    }

    /**
     * 为每条提醒日程打开提醒页面，返回当前用户的提醒计数
     */
    public static int showRemindAlerts(Context context) {
        String account = AccountManager.getInstance().getAccount().getUid();
        // The returned count comes from a separate DAO query, so it can differ from the number of
        // alert screens opened from the list below. For example, 3 due reminders and 2 listed
        // schedules opens 2 screens and returns 3.
        int count = ScheduleDao.getInstance(context).countDueReminders(account);
        // The list is raw, so each element is cast to Parcelable when it is packed under
        // "scheduleInfo".
        List list = ScheduleDao.getInstance(context).listRemindSchedules(1, account);
        List<Intent> intentList = new ArrayList<Intent>();
        for (int i = 0; i < list.size(); i++) {
            Intent intent = new Intent(context, ScheduleRemindAlertActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("scheduleInfo", (Parcelable) list.get(i));
            intent.putExtras(bundle);
            intentList.add(intent);
        }
        // 一次启动所有提醒页面
        context.startActivities(intentList.toArray(new Intent[intentList.size()]));
        // The toast shows how many alert screens were launched, for example "2".
        ToastUtils2.showMessage(context, "" + list.size());
        
        return count;
    }

    /**
     * 设置所有发生时间提醒
     */
    public static void setHappenTimeAlarm(Context context, String alarmSign) {
        // Each call builds a new ScheduleReminder, and alarmSign is passed through to the DAO
        // query that picks which schedules get alarms.
        ScheduleReminder.create(context).rescheduleAtHappenTime(alarmSign);
    }

    /**
     * 取消所有发生时间提醒
     */
    public static void resetHappenTimeAlarms(Context context) {
        // The reminder cancels the alarm of every schedule found by its happen-time query and sets
        // none.
        ScheduleReminder.create(context).rescheduleHappenTime();
    }

    /**
     * 打开附件消息所在的课程群聊或会话
     */
    public static void openChatFromAttachment(Context context, Attachment mAttachment) {
        // A missing attachment or chat message ends silently; a message that cannot be found
        // locally ends with a toast instead.
        if (mAttachment == null) {
            return;
        }
        AttChatMessage message = mAttachment.getAtt_chat_message();
        if (message == null) {
            return;
        }
        String conversationID = message.getConversationId();
        String messageId = message.getMessageId();

        EMMessage fistMessage = null;
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationID);
        if (conversation != null) {
            // For group chats the message is looked up only when the local group manager knows the
            // group; otherwise fistMessage stays null and the not-exist toast is shown.
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationID);
                if(group != null){
                    fistMessage = conversation.getMessage(messageId, false);
                }
            } else {
                fistMessage = conversation.getMessage(messageId, false);
            }
        }

        // A non-null fistMessage also means the conversation was found, which the isGroup call
        // below relies on.
        if (fistMessage == null) {
            ToastUtils2.showToast(context, R.string.message_not_exist);
            return;
        }

        // A chat linked to a cached course class opens the course chat screen with its course
        // info; any other chat opens the plain search chat screen.
        Clazz clazz = ChatClazzCache.getInstance(context).getClazzByChatId(conversationID);
        Intent data;
        if (clazz != null) {
            data = new Intent(context, CourseChatForSearchActivity.class);
            data.putExtra("chatCourseInfo", ConversationManager.toChatCourseInfo(clazz));
        } else {
            data = new Intent(context, ChattingForSearchActivity.class);
        }
        data.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_35);
        // The conversation id goes under "imGroupName" or "imUsername" by conversation kind, and
        // "firstMsgTime" carries the found message's timestamp.
        if (conversation.isGroup()) {
            data.putExtra("imGroupName", conversation.conversationId());
        } else {
            data.putExtra("imUsername", conversation.conversationId());
        }
        data.putExtra("firstMsgTime", fistMessage.getMsgTime());
        context.startActivity(data);
    }
}
