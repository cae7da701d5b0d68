/*
 * Declares the Retrofit endpoints used when forwarding: a form-encoded forward record, JSON pushes
 * of a course or magazine, a device-bind check and an object status lookup, plus base URL
 * constants for the hosts.
 */
package com.elnoren.mobile.forward;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.gartetor.loader.Result;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ForwardApi {
    String losBaseUrl = "http://los.library.example/";
    String libBaseUrl = "http:lib.library.example/";

    String devLibBaseUrl = "http://dev.lib.library.example/";
    String devLosBaseUrl = "http://dev.los.library.example/";
    String groupBaseUrl = "https://groups.app.example/";


    @FormUrlEncoded
    @POST("/apis/forward/addForward")
    Call<ResponseBody> addForward(@Field("puid") String puid,
                                  @Field("sourceInfo") String sourceInfo,
                                  @Field("destination") String destination);

    /**
     * Callers supply an already serialized JSON RequestBody, and the LiveData return type needs a
     * LiveData call adapter on the Retrofit instance.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/api/plat/course/push")
    LiveData<ApiResponse<String>> pushCourse(@Body RequestBody course);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/api/plat/magazine/push")
    LiveData<ApiResponse<String>> pushMagazine(@Body RequestBody course);

    /**
     * The exportPuid argument is sent as the uid query parameter, not as puid.
     */
    @GET("/api/plat/device/bind/check")
    LiveData<ApiResponse<String>> checkDeviceBind(
            @Query("uid") String exportPuid,
            @Query("puid") String puid
    );

    /**
     * Retrofit substitutes objectId into the path segment and URL-encodes it.
     */
    @GET("/ananas/status/{objectId}")
    LiveData<ApiResponse<Result>> getAnanasStatus(
            @Path("objectId") String objectId);

}
