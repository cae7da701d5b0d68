/*
 * Declares the Retrofit endpoints for topic replies, topic creation, image upload, batch folder
 * delete and move, image adjustment and literacy content. Every path is relative, so the host
 * comes from whichever base URL the Retrofit instance is built with; the constants here only offer
 * choices. Methods returning Call are run by the caller, while those returning
 * LiveData<ApiResponse<...>> need a call adapter on that Retrofit instance that produces this
 * type.
 */
package com.elnoren.mobile.group.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TopicApi {

    public static final String GROUP_BASE_URL = "https://x.service.example/";
    public static final String YD_BASE_URL = "http://group.yd.service.example/";
    public static final String GROUP_YD_BASE_URL = "https://groupyd.service.example/";
    public static final String GROUP_YD2_BASE_URL = "https://groupyd2.service.example/";

    /**
     * Sent as POST with every parameter in the query string and no body; each otherParams entry is
     * added after uuid, puid and maxW.
     */
    @POST("apis/invitation/getReplys2")
    Call<TDataList<TopicReply>> getTopicReplies(
            @Query("uuid") String uuid,
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @QueryMap HashMap<String, String> otherParams
    );

    /**
     * Form encoding puts puid and each fieldMap entry into the request body as key=value pairs,
     * not into the URL.
     */
    @FormUrlEncoded
    @POST("apis/topic/addTopic")
    Call<TData<TopicEditResult>> addTopic(
            @Field("puid") String puid,
            @FieldMap  Map<String, String> fieldMap
    );

    @POST("apis/other/uploadImage2")
    Call<String> uploadImage(@Body MultipartBody body);

    /**
     * folderIds travels as one string, so several ids must already be joined into it before the
     * call.
     */
    @GET("apis/topic_folder/batchDeleteTopicFolder")
    LiveData<ApiResponse<Result>> batchDeleteTopicFolders(
            @Query("puid") String puid,
            @Query("bbsid") String bbsid,
            @Query("folderIds") String folderIds,
            @Query("delAll") int delAll
    );

    @GET("apis/topic_folder/batchMoveTopicFolder")
    LiveData<ApiResponse<Result>> batchMoveTopicFolders(
            @Query("puid") String puid,
            @Query("bbsid") String bbsid,
            @Query("folderIds") String folderIds,
            @Query("pid") int pid
    );

    @FormUrlEncoded
    @POST("apis/resControl/imageControlByGes")
    LiveData<ApiResponse<Result>> adjustImageControl(@Field("imgUrl")String imgUrl,@Field("zoomTimes")float zoomTimes,@Field("Xmove")float x,@Field("Ymove")float y);

    /**
     * content goes in the query string rather than a body, so the whole text is URL-encoded into
     * the request line.
     */
    @POST("apis/literacy/addLiteracyContent")
    LiveData<ApiResponse<Result>> addLiteracyContent(@Query("puid") String puid, @Query("content")String content);
}
