package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Plain GET requests to a full URL, the reply as text (e.g. the teacher's screen control).
 */
public interface StudyApiService {

    @GET
    LiveData<ApiResponse<String>> fetch(@Url String url);
}
