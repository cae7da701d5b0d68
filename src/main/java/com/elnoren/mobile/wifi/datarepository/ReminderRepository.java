/*
 * Loads the reminder list for one user asynchronously: each loadReminders call builds a
 * LiveDataTask that reads remind infos through RemindRepository on a background thread, records
 * the task in the inherited list, and returns the task's LiveData.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiReminder;

public class ReminderRepository extends ObservableItemList{
    private static final String TAG = "c";

    public LiveData<ApiResponse<WiFiReminder>> loadReminders(final Context context,
                                                             final String puid) {
        final LiveDataTask<String, WiFiReminder> task = new LiveDataTask<String, WiFiReminder>() {
            @NonNull
            @Override
            protected ApiResponse<WiFiReminder> doInBackground(String param) {
                // Every Throwable is caught here and returned as an error response, so query
                // failures reach observers through onNext rather than through the task's onError
                // path.
                ApiResponse<WiFiReminder> result;
                try {
                    WiFiReminder reminder = new WiFiReminder();
                    reminder.setRemindInfoList(RemindRepository.getInstance(context).queryRemindInfos(puid));
                    result = ApiResponse.success(reminder);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    result = ApiResponse.error(e, null);
                }
                return result;
            }
        };

        //拉取数据，增加记录
        addItem(task);
        // Listeners of the list see the new count before the task starts; the returned LiveData
        // first holds a loading state.
        return task.execute(puid);
    }

}
