/*
 * Callbacks for incoming reminder JSON, a parsed description, a changed reminder string and a
 * reminder bean.
 */
package com.elnoren.reminder.listener;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;

public interface ReminderListener {
    //接收提醒json
    void notifyRemindJson(Context context, String json);
    //接收description
    void notifyDescription(Context context, String description);
    //提醒改变
    void notifyRemindChanged(Context context, String remind);
    //接收提醒
    void notifyReminder(Context context, RemindBean remindBean);
}
