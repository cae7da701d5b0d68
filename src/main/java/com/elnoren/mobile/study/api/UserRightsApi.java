/*
 * One Retrofit GET for user rights, parsed as Data<CheckPhoneResult>. Retrofit ignores the baseUrl
 * constant unless a builder is given it.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.study.account.CheckPhoneResult;

import retrofit2.http.GET;

public interface UserRightsApi {
    String baseUrl = "http://learn.studyapp.example/";

    @GET("apis/service/userRights")
    LiveData<ApiResponse<Data<CheckPhoneResult>>> getUserRights();

}
