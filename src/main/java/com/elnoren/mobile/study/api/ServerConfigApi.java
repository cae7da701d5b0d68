/*
 * One Retrofit GET for the service config, parsed as Data<ServerConfig> inside ApiResponse and
 * delivered through LiveData.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.study.bean.ServerConfig;

import retrofit2.http.GET;

public interface ServerConfigApi {

    @GET("apis/service/config")
    LiveData<ApiResponse<Data<ServerConfig>>> getServerConfig();

}
