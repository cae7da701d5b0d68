/*
 * Exposes punch records for a sign-in id: queryPunchRecords sets the id into a trigger, and
 * switchMap swaps the observed records to a new repository request for that id.
 */
package com.elnoren.mobile.wifi.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.datarepository.PunchRecordRepository;

public class PunchRecordViewModel extends AndroidViewModel {
    private MutableLiveData<String> queryTrigger = new MutableLiveData<>();
    private PunchRecordRepository repository = PunchRecordRepository.getInstance();
    /**
     * Once a new id arrives, switchMap stops forwarding the previous request's LiveData, so late
     * results for the old id no longer reach records.
     */
    private LiveData<ApiResponse<PunchRecordResponse>> records = Transformations.switchMap(queryTrigger, new Function<String, LiveData<ApiResponse<PunchRecordResponse>>>() {
        @Override
        public LiveData<ApiResponse<PunchRecordResponse>> apply(String input) {
            return repository.getPunchRecords(input);
        }
    });

    public PunchRecordViewModel(@NonNull Application application) {
        super(application);
    }

    public void queryPunchRecords(String signid) {
        // setValue must run on the main thread. Setting the same id again still dispatches and
        // starts another request, because MutableLiveData does not skip equal values.
        queryTrigger.setValue(signid);
    }

    public LiveData<ApiResponse<PunchRecordResponse>> getRecords() {
        return records;
    }
}
