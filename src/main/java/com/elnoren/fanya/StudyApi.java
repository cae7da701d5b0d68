/*
 * Declares the Retrofit endpoints used against BASE_URL. They cover course and class lookups,
 * fetching a raw string and a form-encoded delete of activities from the library, and each call
 * returns LiveData wrapping an ApiResponse.
 */
package com.elnoren.fanya;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.gartetor.loader.SimpleData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 从Mooc获取数据的接口
 */
public interface StudyApi {
    /**
     * Callers pass this to the network builder's baseUrl(); relative paths such as "gas/clazz"
     * resolve against it.
     */
    String BASE_URL = UrlConfig.MOOC1_API_URL;

    //获取课程信息
    @GET
    LiveData<ApiResponse<Course>> getCourse(@Url String url);

    //获取班级详情
    @GET("gas/clazz")
    LiveData<ApiResponse<Clazz>> getClazz(@Query("id") String clazzId, @Query("fields") String fields, @Query("view") String view);

    // 从库中删除一个或多个活动
    @FormUrlEncoded
    @POST("ppt/activeAPI/delActiveOneOrMoreFromLib")
    LiveData<ApiResponse<SimpleData>> deleteActiveFromLib(@Field("activeIds") String ids);

    @GET
    LiveData<ApiResponse<String>> getRawString(@Url String url);

    @GET
    LiveData<ApiResponse<Clazz>> getClazzByUrl(@Url String url);
}
