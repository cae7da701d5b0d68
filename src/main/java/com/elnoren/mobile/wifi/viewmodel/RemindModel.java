/*
 * Loads the reminder list for the account that was logged in when this view model was created.
 * loadReminders posts that puid into a trigger, and switchMap maps it to
 * ReminderRepository.loadReminders, whose LiveData is exposed through getReminders.
 */
package com.elnoren.mobile.wifi.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiReminder;
import com.elnoren.mobile.wifi.datarepository.ReminderRepository;
import com.elnoren.study.account.AccountManager;

import io.reactivex.annotations.NonNull;

/**
 * 提醒设置
 */
public class RemindModel extends AndroidViewModel {
    private ReminderRepository repository;
    private final MutableLiveData<String> puidTrigger = new MutableLiveData<>();
    private LiveData<ApiResponse<WiFiReminder>> reminders;
    private String puid;

    public RemindModel(@NonNull Application application) {
        super(application);
        repository = new ReminderRepository();
        // Captured once here, so a later account switch is not seen; this also needs a current
        // account at construction time.
        puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Built after repository is assigned because the mapping function reads it.
        reminders = Transformations.switchMap(puidTrigger, new Function<String, LiveData<ApiResponse<WiFiReminder>>>() {
            @Override
            public LiveData<ApiResponse<WiFiReminder>> apply(String input) {
                return repository.loadReminders(getApplication(), input);
            }
        });
    }

    public void loadReminders() {
        // Posting the same puid again still re-runs the repository load, since LiveData dispatches
        // equal values too.
        puidTrigger.postValue(puid);
    }

    public LiveData<ApiResponse<WiFiReminder>> getReminders() {
        return reminders;
    }
}
