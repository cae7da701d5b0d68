/*
 * Declares a Retrofit call that form-posts uid, uids, puids and the int field f to
 * apis/user/getUserTong and parses the reply as a TDataList of UserFlower.
 */
package com.elnoren.mobile.resource.flower;

import com.gartetor.to.TDataList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FlowerApi {

    @POST("apis/user/getUserTong")
    @FormUrlEncoded
    Call<TDataList<UserFlower>> getUserTong(
            @Field("uid") String uid,
            @Field("uids") String uids,
            @Field("puids") String puid,
            @Field("f") int f
    );

}
