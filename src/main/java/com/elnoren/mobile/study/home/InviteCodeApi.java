/*
 * Retrofit interface declaring the invite-code endpoints. The verify call has two overloads on the
 * same path: one sends only the code, and the other also sends login id, completion value, bind
 * flag and client version. It also declares a quit call, a banner image lookup by code and a
 * home-config lookup by uid. Every method except getHomeConfig returns LiveData of ApiResponse, so
 * the client that creates this interface must supply a LiveData call adapter. getHomeConfig
 * returns a plain Call that the caller enqueues itself.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.study.model.Data;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 邀请码相关Api
 */
public interface InviteCodeApi {

    /**
     * Retrofit requires a base URL ending in a slash, as this one does, so that the relative paths
     * below resolve under it.
     */
    String BASE_URL = "https://home-yd.elnoren.com/";

    /**
     * 验证单位码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String invitecode,
                                                             @Query("loginId") int loginId,
                                                             @Query("completeValue") int completevalue,
                                                             @Query("mustBindHome") int mustBindHome,
                                                             @Query("version") String version);

    /**
     * 验证单位码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String invitecode);

    /**
     * 退出邀请码
     */
    @GET("apis/right/quitIncode.jspx")
    LiveData<ApiResponse<Data>> quitInviteCode(@Query("invitecode") String invitecode);

    /**
     * 根据 code 获取 banner 工具图片
     */
    @GET("apis/home/getBannerToolsImageByCode")
    LiveData<ApiResponse<String>> getBannerToolsImage(@Query("code") String code);
    
    // 根据 uid 获取首页配置
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfig(@Query("uid") String uid);

}
