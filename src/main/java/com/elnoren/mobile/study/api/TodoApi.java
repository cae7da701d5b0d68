/*
 * Declares Retrofit requests for to-do items and labels. The adds are form-encoded, while pushes,
 * edits and deletes send a caller-built RequestBody unchanged, with that body's own content type.
 * Every reply comes back as text through a Call.
 */
package com.elnoren.mobile.study.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TodoApi {

    String baseUrl = "https://todo.studyapp.example/";

    @GET
    Call<String> fetchByUrl(@Url String url);

    @FormUrlEncoded
    @POST("interface/todo/addtodo")
    Call<String> addTodo(@Field("cId") String todoId, @Field("content") String content,
                         @Field("isFinished") String isFinished, @Field("account") String account,
                         @Field("clientSource") String clientSource);

    @POST("interface/synchrodata/pushtodo")
    Call<String> pushTodo(@Body RequestBody body);

    @FormUrlEncoded
    @POST("interface/label/addlabel")
    Call<String> addLabel(@Field("cId") String labelId, @Field("content") String content,
                          @Field("labelName") String labelName, @Field("account") String account,
                          @Field("clientSource") String clientSource);

    @POST("interface/synchrodata/pushlabel")
    Call<String> pushLabel(@Body RequestBody body);

    @POST("interface/label/dellabel")
    Call<String> deleteLabel(@Body RequestBody body);

    @POST("interface/todo/edittodo")
    Call<String> editTodo(@Body RequestBody body);

    @POST("interface/todo/deltodo")
    Call<String> deleteTodo(@Body RequestBody body);

}
