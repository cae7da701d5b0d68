/*
 * An IntentService that runs on its worker thread. It loads the current account's reminders from
 * RemindRepository, has RemindAlarmScheduler schedule each open one and stores the copy it
 * returns. Last, it records the run time through saveLastTime.
 */
package com.elnoren.mobile.wifi;

import android.app.IntentService;
import android.content.Intent;

import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.mobile.wifi.location.RemindAlarmScheduler;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;

/**
 * Sets the alarms of the current user's open punch reminders (those not yet pending) and notes
 * the time, so PunchManager starts it again only after RemindAlarmScheduler's window.
 */
public class AutoSetReminderService extends IntentService {

    public AutoSetReminderService() {
        super("AutoSetReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        // With no account it returns before saving the time, so the run is not marked as done.
        if (account == null) {
            return;
        }
        RemindRepository repository = RemindRepository.getInstance(this);
        List<RemindInfo> reminds = repository.queryRemindInfos(account.getPuid());
        if (reminds != null) {
            for (RemindInfo remind : reminds) {
                // open 0 marks a reminder switched off; no alarm is set for it.
                if (remind.getOpen() == 0) {
                    continue;
                }
                RemindInfo scheduled = RemindAlarmScheduler.scheduleRemind(this, remind);
                // A null result leaves the stored reminder unchanged.
                if (scheduled != null) {
                    repository.updateRemindInfo(scheduled);
                }
            }
        }
        // Saved even when the query gave null or an empty list.
        RemindAlarmScheduler.saveLastTime(this);
    }
}
