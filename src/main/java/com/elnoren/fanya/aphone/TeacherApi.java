/*
 * Declares two Retrofit GET endpoints, resolved against the base URL the client is built with. One
 * returns the teacher and student list for a course and class; the other returns a page of class
 * members, filtered by an inner group id and ordered by an order code.
 */
package com.elnoren.fanya.aphone;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.library.network.ApiResponse;
import com.gartetor.loader.Data2;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 老师列表
 */
public interface TeacherApi {

    @GET("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<ApiResponse<TeacherListData>> getTeacherList(@Query("courseId") String courseId,@Query("clazzId") String clazzId);

    /**
     * page, pageSize and order are sent as integer query values; each call returns a single page.
     */
    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<ApiResponse<Data2>> getClassPersons(@Query("classId") String classId,
                                                               @Query("courseId") String courseId,
                                                               @Query("innerGroupId") String groupId,
                                                               @Query("page") int page,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("order") int order);
}
