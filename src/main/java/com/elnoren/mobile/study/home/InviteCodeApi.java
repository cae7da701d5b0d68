package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.study.model.Data;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.t;

/**
 * 邀请码相关Api
 */
public interface InviteCodeApi {

    /**
     * This constant is not used by the repository, which sets its own base URL on each call.
     */
    String BASE_URL = "https://home-yd.elnoren.com/";

    /**
     * 验证单位码
     */
    @f(a = "apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCode(@t(a = "invitecode") String invitecode,
                                                             @t(a = "loginId") int loginId,
                                                             @t(a = "completeValue") int completevalue,
                                                             @t(a = "mustBindHome") int mustBindHome,
                                                             @t(a = "version") String version);

    /**
     * 验证单位码
     */
    @f(a = "apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCode(@t(a = "invitecode") String invitecode);

    /**
     * 退出邀请码
     */
    @f(a = "apis/right/quitIncode.jspx")
    LiveData<ApiResponse<Data>> quitInviteCode(@t(a = "invitecode") String invitecode);

    /**
     * 根据 code 获取 banner 工具图片
     */
    @f(a = "apis/home/getBannerToolsImageByCode")
    LiveData<ApiResponse<String>> getBannerToolsImage(@t(a = "code") String code);
    
    // 根据 uid 获取首页配置
    @f(a = "apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfig(@t(a = "uid") String uid);

}
