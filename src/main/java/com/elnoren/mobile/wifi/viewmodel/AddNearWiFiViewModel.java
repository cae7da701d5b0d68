/*
 * Backs the add-nearby-WiFi screen. Callers post request arguments into two trigger LiveData
 * fields, and switchMap turns each new value into a WiFiRepository call whose LiveData is exposed
 * to observers. Arguments travel as untyped Object arrays, so the positions packed in searchWiFi
 * and bindWiFi must match the casts in the matching switchMap function. A new trigger value makes
 * switchMap drop the previous request's LiveData. getBindWiFiMediator is a separate route that
 * skips the triggers.
 */
package com.elnoren.mobile.wifi.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.datarepository.WiFiRepository;

import java.util.List;

public class AddNearWiFiViewModel extends AndroidViewModel {
    /**
     * Holds {puid, scan list} in that order, as the cast below expects.
     */
    private MutableLiveData<Object[]> searchTrigger = new MutableLiveData<>();
    /**
     * Holds {deviceId, puid, ssid} in the order submitFeedback takes them.
     */
    private MutableLiveData<Object[]> bindTrigger = new MutableLiveData<>();
    private WiFiRepository wiFiRepository = WiFiRepository.getInstance();

    /**
     * switchMap calls the repository only while wiFiListResult has an active observer; values
     * posted without one keep only the latest args.
     */
    private LiveData<ApiResponse<WiFiListBeanResponse>> wiFiListResult = Transformations.switchMap(searchTrigger, new Function<Object[], LiveData<ApiResponse<WiFiListBeanResponse>>>() {
        @Override
        public LiveData<ApiResponse<WiFiListBeanResponse>> apply(Object[] args) {
            // Passes the application context, so the repository call does not capture an Activity.
            return wiFiRepository.scanWifi(getApplication().getApplicationContext(), (String) args[0], (List<ScanResult>) args[1]);
        }
    });
    private LiveData<ApiResponse<WiFiBaseResponse>> bindResult = Transformations.switchMap(bindTrigger, new Function<Object[], LiveData<ApiResponse<WiFiBaseResponse>>>() {
        @Override
        public LiveData<ApiResponse<WiFiBaseResponse>> apply(Object[] args) {
            return wiFiRepository.submitFeedback((String) args[0], (String) args[1], (String) args[2]);
        }
    });

    public AddNearWiFiViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 上传扫描结果，然后获取wifi名称列表数据
     *
     * @param puid 学生证书号唯一id
     * @param list 扫描数据的列表
     */
    public void searchWiFi(String puid, List<ScanResult> list) {
        Object[] args = new Object[]{puid, list};
        // postValue may be called from any thread and is delivered on the main thread; two posts
        // before delivery leave only the second args.
        searchTrigger.postValue(args);
    }

    /**
     * 添加wifi到我的wifi列表
     *
     * @param deviceId wifi id
     * @param puid     用户id
     */
    public void bindWiFi(String deviceId, String puid, String ssid) {
        Object[] args = new Object[]{deviceId, puid, ssid};
        // Follows the same posting rule as searchWiFi: rapid repeats keep only the latest
        // deviceId, puid and ssid.
        bindTrigger.postValue(args);
    }

    //TODO:wifi网络扫描来自http，https的异常处理
    public LiveData<ApiResponse<WiFiBaseResponse>> getBindResult() {
        return bindResult;
    }

    public LiveData<ApiResponse<WiFiListBeanResponse>> getWiFiListResult() {
        return wiFiListResult;
    }

    // TODO: 返回数据和请求数据结合
    public MediatorLiveData<ApiResponse<WiFiBaseResponse>> getBindWiFiMediator(String deviceId, String puid, String ssid) {
        // Skips bindTrigger and returns a MediatorLiveData straight from the repository, so it is
        // independent of getBindResult.
        return wiFiRepository.submitFeedbackResult(deviceId, puid, ssid);
    }
}
