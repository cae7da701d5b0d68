/*
 * Retrofit endpoint for points info, resolved against the base URL and delivered as LiveData.
 */
package com.elnoren.mobile.main.branch;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.gartetor.loader.Result;

import retrofit2.http.GET;

public interface PointsApi {

    @GET("api/points/info")
    LiveData<ApiResponse<Result>> getPointsInfo();
}
