package com.elnoren.mobile.mobileoa.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A to-do's remind alarm (set by ScheduleReminder, extra "scheduleRemindId": its local id): shows
 * the to-do in ScheduleRemindAlertActivity while it is still open with its reminder on.
 */
public class ScheduleAlarmReceivr extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int cid = intent.getIntExtra("scheduleRemindId", -1);
        if (cid == -1) {
            return;
        }
        ScheduleInfo info = ScheduleDao.getInstance(context).getScheduleById(cid);
        if (info == null || info.getDonestate() == 1 || info.getRemindState() != 1) {
            return;
        }
        Intent alert = new Intent(context, ScheduleRemindAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("scheduleInfo", info);
        alert.putExtras(bundle);
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
    }
}
