/*
 * Declares one form-encoded Retrofit POST that sends apkid and puid and returns the reply as text
 * inside LiveData<ApiResponse>.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApkInfoApi {

    @FormUrlEncoded
    @POST("apis/apk/apkInfos.jspx")
    LiveData<ApiResponse<String>> getApkInfos(@Field("apkid") String apkid, @Field("puid") String puid);

}
