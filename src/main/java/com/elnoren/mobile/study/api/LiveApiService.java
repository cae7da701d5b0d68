package com.elnoren.mobile.study.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports a voice live stream's status to the live server (e.g. status 4 when the stream stops).
 * The path and the name of the last field follow the live server's other requests
 * (apis/live/..., streamName, vdoid); the tree names them nowhere else.
 */
public interface LiveApiService {

    @FormUrlEncoded
    @POST("apis/live/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName, @Field("vdoid") String vdoid,
                                  @Field("status") int status, @Field("type") int type);
}
