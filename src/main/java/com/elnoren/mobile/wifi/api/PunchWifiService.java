/*
 * Retrofit interface for the WiFi punch feature's HTTP calls. Each GET method takes its complete
 * address through @Url, so the caller builds the whole URL, including any query. Three GET methods
 * return LiveData of ApiResponse, which needs a matching call adapter registered with Retrofit.
 * The four Call<String> methods return the raw body text, which needs a converter that produces
 * String.
 */
package com.elnoren.mobile.wifi.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PunchWifiService {

    @GET
    LiveData<ApiResponse<WiFiListBeanResponse>> getWifiList(@Url String url);

    @GET
    LiveData<ApiResponse<PunchRecordResponse>> getPunchRecords(@Url String url);

    @GET
    LiveData<ApiResponse<PunchResponse>> getPunchResult(@Url String url);

    @GET
    Call<String> getPageHtml(@Url String url);

    @GET
    Call<String> getClockinList(@Url String url);

    @GET
    Call<String> checkPunchLocation(@Url String url);

    @GET
    Call<String> submitPunch(@Url String url);

    @POST("/api/apps/punch/dept/wifi/add")
    @FormUrlEncoded
    LiveData<ApiResponse<WiFiBaseResponse>> addDeptWifi(@Field("datetime") String datetime,
                                                        @Field("deptId") String deptId,
                                                        @Field("sign") String sign,
                                                        @Field("uid") String uid,
                                                        @Field("wifiJson") String wifiJson,
                                                        @Field("enc") String enc);

}
