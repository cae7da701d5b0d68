/*
 * Declares the recent-record server's form-encoded POST endpoints for Retrofit: fetching a page of
 * records, syncing a channel list, deleting, adding, changing a record's top sign, and adding a
 * common-use entry. Each call returns the raw ResponseBody, so callers parse the reply themselves.
 * Records are named by the same cataid and key pair used in the local store.
 */
package com.elnoren.mobile.recent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecentRecordService {

    /**
     * Root URL for building the Retrofit instance; every path below is relative to it.
     */
    public static final String baseUrl = "http://recent-api.example/";

    @FormUrlEncoded
    @POST(value = "apis/recent/getRecord.jspx")
    Call<ResponseBody> getRecentRecords(
            @Field(value = "pageSize") int pageSize
    );

    @FormUrlEncoded
    @POST(value = "apis/recent/syncRecord.jspx")
    Call<ResponseBody> syncRecords(
            @Field(value = "channelList") String channelList
    );

    @FormUrlEncoded
    @POST(value = "apis/recent/delRecord.jspx")
    Call<ResponseBody> deleteRecord(
            @Field(value = "cataid") String cataid,
            @Field(value = "key") String key
    );

    @FormUrlEncoded
    @POST(value = "apis/recent/addRecord.jspx")
    Call<ResponseBody> addRecord(
            @Field(value = "cataid") String cataid,
            @Field(value = "key") String key,
            @Field(value = "topsign") int topsign,
            @Field(value = "content") String content
    );

    /**
     * Along with the record's own cataid, key and topsign, this sends a second cataid and key pair
     * as lastCataid and lastKey.
     */
    @FormUrlEncoded
    @POST(value = "apis/recent/updateTopRecord.jspx")
    Call<ResponseBody> updateTopRecord(
            @Field(value = "cataid") String cataid,
            @Field(value = "key") String key,
            @Field(value = "topsign") int topsign,
            @Field(value = "lastCataid") String lastCataid,
            @Field(value = "lastKey") String lastKey
    );

    @FormUrlEncoded
    @POST(value = "apis/recent/addCommonUse.jspx")
    Call<ResponseBody> addCommonUse(
            @Field(value = "cataid") String cataid,
            @Field(value = "key") String key,
            @Field(value = "content") String content
    );
}
