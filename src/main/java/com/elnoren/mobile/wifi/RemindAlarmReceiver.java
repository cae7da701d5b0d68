/*
 * On an alarm broadcast, finds the reminder by its id extra and shows the notification through
 * WifiPunchUtil. It then has RemindAlarmScheduler set the next alarm and stores the result, the
 * same step AutoSetReminderService runs.
 */
package com.elnoren.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.mobile.wifi.location.RemindAlarmScheduler;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;

/**
 * A punch reminder's alarm (RemindAlarmScheduler.ACTION_REMIND, extra "remindId": the remind's id
 * or one of its config's clock ids): shows the reminder and sets its next alarm.
 */
public class RemindAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !RemindAlarmScheduler.ACTION_REMIND.equals(intent.getAction())) {
            return;
        }
        // The extra may be put as a long or an int. getLongExtra returns its default on an int
        // extra, so the int read supplies it. Example: an int 5 gives 5, and a missing extra gives
        // 0.
        long remindId = intent.getLongExtra("remindId", intent.getIntExtra("remindId", 0));
        RemindRepository repository = RemindRepository.getInstance(context);
        // Tries the user-level lookup first and falls back to the plain id lookup.
        RemindInfo remindInfo = repository.getRemindInfoForUser(remindId);
        if (remindInfo == null) {
            remindInfo = repository.getRemindInfo(remindId);
        }
        // A switched-off or unknown reminder is neither shown nor rescheduled, so its chain of
        // alarms stops here.
        if (remindInfo == null || remindInfo.getOpen() == 0) {
            return;
        }
        WifiPunchUtil.showPunchReminderNotification(context, remindInfo);
        RemindInfo scheduled = RemindAlarmScheduler.scheduleRemind(context, remindInfo);
        if (scheduled != null) {
            repository.updateRemindInfo(scheduled);
        }
    }
}
