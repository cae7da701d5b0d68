package com.elnoren.reminder.data;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;

/**
 * Saves reminders that arrive with a note. Reminders are kept on this device only, so a sync is
 * a write to the local RemindTable.
 */
public class RemindSync {

    private final RemindDao remindDao;

    public RemindSync(Context context) {
        remindDao = new RemindDao(context);
    }

    /**
     * Inserts the reminder and gives it the new row id, which later saves (its images) use.
     * Returns the reminder, or null when the insert failed.
     */
    public RemindBean insertRemind(RemindBean remindBean) {
        int id = remindDao.insert(remindBean);
        if (id < 0) {
            return null;
        }
        remindBean.setId(id);
        return remindBean;
    }

    public void updateRemind(RemindBean remindBean) {
        remindDao.update(remindBean);
    }
}
