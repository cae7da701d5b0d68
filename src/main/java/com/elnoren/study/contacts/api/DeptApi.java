/*
 * Declares a Retrofit service for department records in which every call is a POST whose
 * arguments, apart from one path segment, travel as query parameters. updateDept and createDept
 * return TData wrapped in ApiResponse, while updateDeptByUrl lets the caller name the endpoint
 * under apis/dept/.
 */
package com.elnoren.study.contacts.api;

import com.elnoren.library.network.ApiResponse;
import com.gartetor.to.TData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface DeptApi {

    String BASE_URL = "http://learn.example/";

    @POST("apis/dept/updateDept")
    Call<ApiResponse<TData<String>>> updateDept(@Query("name") String name,
                                                   @Query("deptid") String deptid);

    @POST("apis/dept/createDept")
    Call<ApiResponse<TData<String>>> createDept(@Query("name") String name,
                                                   @Query("pid") String pid,
                                                   @Query("needCode") String needCode);


    /**
     * Whatever url holds replaces {url}, and every map entry is added as an extra query parameter
     * beside name; the reply is TData without the ApiResponse wrapper.
     */
    @POST("apis/dept/{url}")
    Call<TData<String>> updateDeptByUrl(@Path("url") String url, @Query("name") String name,@QueryMap Map<String, String> maps);
}
