package com.elnoren.mobile.player.web;

import com.gartetor.loader.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface WebService {
    /**
     * 获取视频地址
     * @param url 地址串
     */
    @GET
    Call<Result> fetchResult(@Url String url);

    /**
     * 获取文件内容
     * @param url 地址串
     */
    @GET
    Call<ResponseBody> fetchBody(@Url String url);
}
