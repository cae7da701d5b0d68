/*
 * Keeps the local schedule table, the server copy and AlarmManager reminders in step. Each
 * instance comes from create and holds the context plus the DAO from ScheduleDao.getInstance.
 * Write methods first change the row through the DAO, then set or cancel the alarm; the syncing
 * variants also call ScheduleLabelSync when the network is available. Each alarm is a broadcast
 * PendingIntent to ScheduleAlarmReceivr with the schedule's cid as request code, which is how
 * setAlarm and cancelAlarm refer to the same alarm. Only remind times after now are ever
 * scheduled.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.gartetor.util.NetworkUtils;

import java.util.List;

/**
 * 管理日程的增删改及提醒闹钟的设置、取消
 */
public class ScheduleReminder {
    public Context context;
    public ScheduleDao scheduleDao;
    
    public static ScheduleReminder create(Context context){
        return new ScheduleReminder(context);
    }
    
    private ScheduleReminder(Context context){
        this.context = context;
        scheduleDao = ScheduleDao.getInstance(context);
    }

    /**
     * 添加新的日程，<br>
     * 与服务器自动同步
     */
    public ScheduleInfo addSchedule(Context context, ScheduleInfo scheduleInfo){
    	// The insert result becomes the cid even when it is -1; the alarm and the server push only
    	// happen on success.
    	int ret = scheduleDao.insertSchedule(scheduleInfo);
        scheduleInfo.setCid(ret);
        if (ret != -1) {
            if (scheduleInfo.getRemindState() == 1 && scheduleInfo.getRemindtime() != 0) {
                setAlarm(scheduleInfo);
            }
        }
        // Only schedules with sid 0 are pushed, so rows that already carry a server id are not
        // added again.
        if (ret != -1 && NetworkUtils.isNetworkAvailable(context) && scheduleInfo.getSid() == 0) {
        	ScheduleLabelSync.addToServer(context, scheduleInfo);
        }

        return scheduleInfo;
    }

    /**
     * 添加新的日程，<br>
     * 不做与服务器同步操作
     */
    public ScheduleInfo addScheduleWithoutSync(Context context, ScheduleInfo scheduleInfo){
        int ret = scheduleDao.insertSchedule(scheduleInfo);
        scheduleInfo.setCid(ret);
        // The new row's doType is set to 0 right after the insert, even when the insert returned
        // -1.
        scheduleDao.updateDoType(ret, 0);
        if (ret != -1) {
            if (scheduleInfo.getRemindState() == 1
                    && scheduleInfo.getRemindtime() != 0) {
                setAlarm(scheduleInfo);
            }
        }
        return scheduleInfo;
    }
    
    /**
     * 从日程表中删除日程，并与服务器同步
     */
    public boolean deleteSchedule(Context context, ScheduleInfo scheduleInfo){
        // The alarm is cancelled before the row is touched, so it is removed in every branch, even
        // when no row changes.
        cancelAlarm(scheduleInfo);
        int type = scheduleDao.getDoTypeById(scheduleInfo.getCid());
        // A row with sid 0 and doType 1 is deleted outright. A row with a server sid is marked
        // doType 3, and the delete is sent when online. A row with sid 0 and any other doType
        // keeps its row. The result is always true.
        if (scheduleInfo != null && scheduleInfo.getSid() == 0 && type == 1) {
        	scheduleDao.deleteScheduleById(scheduleInfo.getCid());
        } else if(scheduleInfo != null && scheduleInfo.getSid() != 0){
        	scheduleDao.updateDoType(scheduleInfo.getCid(), 3);
        	if (NetworkUtils.isNetworkAvailable(context)) {
        		ScheduleLabelSync.deleteFromServer(context, scheduleInfo);
        	}
        	
        } 
        return true;
    }
    
    /**
     * 按sid从日程表中删除日程，并不同步到服务端
     */
    public boolean deleteScheduleBySid(Context context, ScheduleInfo scheduleInfo){
        cancelAlarm(scheduleInfo);
        // The row is removed locally by sid, and nothing is sent to the server.
        scheduleDao.deleteScheduleBySid(scheduleInfo.getSid());
        return true;
    }

    /**
     * 更新scheduleInfo并与服务器同步，<br>
     * 按提醒和完成状态设置或取消提醒
     */
    public void updateSchedule(ScheduleInfo scheduleInfo) {
        int ret = scheduleDao.updateSchedule(scheduleInfo);
        // doType is read after the update. Only a row at doType 0 moves to 2 and is pushed to the
        // server when online.
        int type = scheduleDao.getDoTypeById(scheduleInfo.getCid());
        if(scheduleInfo != null && type == 0){
        	scheduleDao.updateDoType(scheduleInfo.getCid(), 2);
        	if (NetworkUtils.isNetworkAvailable(context)) {
        		ScheduleLabelSync.updateToServer(context, scheduleInfo);
        	}
        }
        if (ret != -1) {
            // The alarm is kept only for undone schedules with reminding on; any other combination
            // cancels it.
            if (scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0) {
                setAlarm(scheduleInfo);
            } else {
                cancelAlarm(scheduleInfo);
            }
        }
    }

    /**
     * 更新scheduleInfo，不与服务器同步，<br>
     * 按提醒和完成状态设置或取消提醒
     */
    public void refreshSchedule(ScheduleInfo scheduleInfo) {
        int ret = scheduleDao.updateSchedule(scheduleInfo);
        if (ret != -1) {
            if (scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0) {
                setAlarm(scheduleInfo);
            } else {
                cancelAlarm(scheduleInfo);
            }
        }
    }
    
    /**
     * 更新完成状态，并取消或重置闹钟
     */
    public void updateDoneState(ScheduleInfo scheduleInfo, int donestate) {
        // A failed DAO update (-1) leaves the alarm unchanged and shows a toast.
        int ret = scheduleDao.updateDoneState(scheduleInfo, donestate);
        if (ret != -1) {
            if (donestate == 0 && scheduleInfo.getRemindState() == 1) {
                // Reopening a schedule sets the alarm again only when reminding is on;
                // setAlarm still skips past times.
                setAlarm(scheduleInfo);
            } else {
                cancelAlarm(scheduleInfo);
            }
        } else {
            Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按发生时间查询日程，并设置其中合法的闹钟
     */
    public void rescheduleAtHappenTime(String alarmSign) {
        List<ScheduleInfo> scheduleInfoList =
                scheduleDao.listSchedulesByStateAndOrder(0, "happentime", alarmSign);
        scheduleAlarms(scheduleInfoList);
    }

    /**
     * 取消按发生时间查询到的日程闹钟
     */
    public void rescheduleHappenTime() {
        List<ScheduleInfo> scheduleInfoList = scheduleDao.listSchedulesByStateAccount(0, "happentime");
        cancelAlarms(scheduleInfoList);
    }

    /**
     * 设置所有的合法闹钟
     */
    public void scheduleAlarms(List<ScheduleInfo> cursor) {
        // Skips entries with reminding off or a remind time not after now; setAlarm checks the
        // time again.
        for (ScheduleInfo scheduleInfo : cursor) {
            if (scheduleInfo.getRemindState() == 1
                    && scheduleInfo.getRemindtime() > System.currentTimeMillis()) {
                setAlarm(scheduleInfo);
            }
        }
    }

    public void cancelAlarms(List<ScheduleInfo> cursor) {
        for (ScheduleInfo scheduleInfo : cursor) {
            cancelAlarm(scheduleInfo);
        }
    }
    
    /**
     * 更新提醒状态，并相应设置或取消闹钟
     */
    public void updateRemindState(ScheduleInfo scheduleInfo, int remindstate) {
        int ret = scheduleDao.updateRemindState(scheduleInfo, remindstate);
        if (ret != -1) {
            // Turning reminding on sets the alarm without checking done state, unlike
            // updateSchedule.
            if (remindstate == 1) {
                setAlarm(scheduleInfo);
            } else {
                cancelAlarm(scheduleInfo);
            }
        } else {
            Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置闹钟
     * */
    public void setAlarm(ScheduleInfo scheduleInfo) {
        try {
            // A remind time at or before now sets nothing. For example, a remindtime of 10:00
            // while it is 09:00 schedules a wake-up broadcast at 10:00; it is exact from KitKat on
            // and may be batched on older systems.
            if (scheduleInfo.getRemindtime() > System.currentTimeMillis()) {
                Log.i("schedule", "设置闹钟" + scheduleInfo.getCid());
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("scheduleRemindId", scheduleInfo.getCid());
                // The same component and the cid as request code make this PendingIntent match the
                // one built in cancelAlarm. Setting it again replaces any earlier alarm for that
                // cid.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), intent, 0);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                    am.setExact(AlarmManager.RTC_WAKEUP, scheduleInfo.getRemindtime(), pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, scheduleInfo.getRemindtime(), pendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 取消闹钟
     */
    public void cancelAlarm(ScheduleInfo scheduleInfo) {
        try {
            Log.i("schedule", "取消闹钟" + scheduleInfo.getCid());
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
            // Extras and flags are not part of PendingIntent matching, so this bare intent with
            // the same cid finds the alarm set in setAlarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), intent, 0);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
