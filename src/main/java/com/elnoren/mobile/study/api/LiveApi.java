/*
 * Declares Retrofit requests for live classes and course downloads: a timestamp, chapter and
 * resource lists, live room status and authorization, and a live status update. The download and
 * live GETs carry time, version and sn as plain string query values, so the caller builds them
 * before the call, and any null one drops out of the URL. Replies come back as raw text, through
 * LiveData for the GETs and through a Call for the POST.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LiveApi {

    @GET("api/timestamp")
    LiveData<ApiResponse<String>> getTimestamp();

    @GET
    LiveData<ApiResponse<String>> fetchUrl(@Url String url);

    @GET("api/course/download/chapterList")
    LiveData<ApiResponse<String>> getChapterList(@Query("courseId") String courseId, @Query("fid") String fid,
                                                 @Query("puid") String puid, @Query("time") String time,
                                                 @Query("version") String version, @Query("sn") String sn);

    @GET("api/course/download/resourceInfo")
    LiveData<ApiResponse<String>> getResourceInfo(@Query("puid") String puid, @Query("courseId") String courseId,
                                                  @Query("chapterId") String chapterId, @Query("fid") String fid,
                                                  @Query("time") String time, @Query("version") String version,
                                                  @Query("sn") String sn);

    @GET("api/live/status")
    LiveData<ApiResponse<String>> getLiveStatus(@Query("courseId") String courseId, @Query("roomId") String roomId,
                                                @Query("liveId") String liveId, @Query("puid") String puid,
                                                @Query("fid") String fid, @Query("time") String time,
                                                @Query("version") String version, @Query("sn") String sn);

    /**
     * playType is the only int query value here and is written in decimal; the other values are
     * passed as given.
     */
    @GET("api/live/authorize")
    LiveData<ApiResponse<String>> authorizeLive(@Query("courseId") String courseId, @Query("chapterId") String chapterId,
                                                @Query("roomId") String roomId, @Query("puid") String puid,
                                                @Query("fid") String fid, @Query("liveId") String liveId,
                                                @Query("time") String time, @Query("version") String version,
                                                @Query("playType") int playType, @Query("sn") String sn);

    /**
     * Sends form fields rather than query values, with liveStatus and forbiddenReview written into
     * the body as decimal text. Nothing is sent until the Call is run.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName, @Field("vdoid") String vdoid,
                                  @Field("liveStatus") int liveStatus, @Field("forbiddenReview") int forbiddenReview);

}
