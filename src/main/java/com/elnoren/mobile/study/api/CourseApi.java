/*
 * Declares the Retrofit requests sent to the course server. They cover teaching-plan PPT folders
 * and files, score weights, activity batches, course copying, catalogs, class members and course
 * ordering, plus a set of GETs that take a whole URL. Each method is independent and holds no
 * state: Retrofit builds the implementation and resolves relative paths against the base URL it
 * was given. Methods returning LiveData<ApiResponse<T>> depend on a LiveData call adapter
 * registered on that Retrofit instance, since Retrofit ships none. Call<T> methods send nothing
 * until the caller runs execute or enqueue, and each Call runs only once.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.CourseWeightResponse;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CourseApi {

    @GET("apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<ApiResponse<String>> getUserUnfinishedClassroomLive();

    @GET
    LiveData<ApiResponse<String>> fetchUrl(@Url String url);

    /**
     * Paged listing: page and pageSize go into the query as decimal text, and a null courseId or
     * folderId is left out of the URL rather than sent empty.
     */
    @GET("widget/teachingPlan/getFolderList")
    LiveData<ApiResponse<ClassTaskData>> getFolderList(@Query("courseId") String courseId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("folderId") String folderId);

    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPTFolderStatus")
    LiveData<ApiResponse<CreatePptFolderResponse>> updatePptFolderStatus(@Field("folderId") String folderId, @Field("shareType") int shareType, @Field("parentFolderId") String parentFolderId, @Field("name") String name);

    /**
     * kw and tag are URL-encoded by Retrofit, so callers pass them unencoded; mMaxW and the paging
     * ints are appended as decimal text.
     */
    @GET("apis/notice/myNotices")
    LiveData<ApiResponse<String>> getMyNotices(@Query("type") String type, @Query("mMaxW") int mMaxW, @Query("kw") String kw, @Query("tag") String tag, @Query("page") int page, @Query("pageSize") int pageSize, @Query("puid") String puid);

    @GET("widget/teachingPlan/getPPTFileList")
    LiveData<ApiResponse<ClassTaskData>> getPptFileList(@Query("courseId") String courseId, @Query("classId") String classId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("parentFolderId") String parentFolderId);

    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPTFolder")
    LiveData<ApiResponse<CreatePptFolderResponse>> createPptFolder(@Field("courseId") String courseId, @Field("name") String name, @Field("shareType") int shareType, @Field("parentFolderId") String parentFolderId);

    /**
     * analysisWeight travels as a single string field, so any list of weights must already be
     * packed into it by the caller.
     */
    @FormUrlEncoded
    @POST("scoreAnalysis/phone/setWeights")
    LiveData<ApiResponse<CourseBaseResponse>> setWeights(@Field("courseId") String courseId, @Field("classId") String classId, @Field("analysisWeight") String analysisWeight, @Field("flag") int flag);

    /** The user's PPT tasks of a course; the path follows its neighbours' naming. */
    @GET("widget/teachingPlan/getUserPPTTaskList")
    LiveData<ApiResponse<ClassTaskData>> getUserPptTaskList(@Query("courseId") String courseId, @Query("classId") String classId, @Query("puid") String puid, @Query("page") int page, @Query("pageSize") int pageSize, @Query("mode") int mode);

    @GET("widget/teachingPlan/getClassroonPlans")
    LiveData<ApiResponse<ClassTaskData>> getClassroomPlans(@Query("courseId") String courseId, @Query("classId") String classId, @Query("puid") String puid, @Query("page") int page, @Query("pageSize") int pageSize, @Query("ifPPTList") int ifPPTList);

    /**
     * The hashMap entries are appended after the four named fields. A key repeating one of those
     * names is sent twice, and a null key or value makes Retrofit throw while building the
     * request.
     */
    @FormUrlEncoded
    @POST("apis/active/common/saveActiveByBatch")
    LiveData<ApiResponse<CourseBaseResponse>> saveActiveByBatch(@Field("activeIds") String activeIds, @Field("courseId") String courseId, @Field("classId") String classId, @Field("isPPTLibrary") int isPPTLibrary, @FieldMap HashMap<String, String> hashMap);

    /**
     * Copy parameters travel as query text on a GET. Every value is URL-encoded, and any null one
     * drops out of the URL.
     */
    @GET("course/coursecopysingle")
    LiveData<ApiResponse<CourseBaseResponse>> copyCourseSingle(@Query("newCourseId") String newCourseId, @Query("userId") String userId, @Query("stringDataIds") String stringDataIds, @Query("enc") String enc, @Query("copyType") String copyType);

    /**
     * Shares its path with createPptInFolder, which omits isUpdate and parentFolderId and parses
     * the reply as Result instead of CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<ApiResponse<CourseBaseResponse>> createPpt(@Field("courseId") String courseId, @Field("classId") String classId, @Field("pptData") String pptData, @Field("fid") String fid, @Field("isUpdate") String isUpdate, @Field("parentFolderId") String parentFolderId);

    /**
     * Posts the param map to any URL. A null key or value in param makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST
    LiveData<ApiResponse<Result>> postByUrl(@Url String url, @FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("phone/coursecontroller/create")
    LiveData<ApiResponse<Result>> createCourseController(@FieldMap Map<String, String> param);

    /**
     * Differs from removeAssistantOrTeacher, which calls deleteAssistantOrTeacher2, sends the id
     * as teacherId and parses a CourseBaseResponse; this one returns raw text.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    Call<String> deleteAssistantOrTeacher(@Query("courseId") String courseId, @Query("userId") String userId);

    @FormUrlEncoded
    @POST("apis/vclass/createVClass")
    Call<String> createVClass(@Field("puid") String puid, @Field("uuid") String uuid, @Field("type") int type, @Field("title") String title,@Field("infoData") String infoData);

    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardData(@Field("courseId") String courseId, @Field("rootId") String rootId, @Field("dataStr") String dataStr);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/addClsMultiMember")
    Call<String> addClassMultiMember(@Field("classId") String classId, @Field("courseId") String courseId, @Field("memberType") String memberType, @Field("memberInfo") String memberInfo);

    /**
     * Posts to the same path as forwardData with one extra field, swiftcourse, written as the text
     * true or false.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardSwiftCourseData(@Field("courseId") String courseId, @Field("rootId") String rootId, @Field("dataStr") String dataStr, @Field("swiftcourse") boolean swiftcourse);

    @GET("scoreAnalysis/phone/getweights")
    LiveData<ApiResponse<CourseWeightResponse>> getWeights(@Query("classId") String classId, @Query("courseId") String courseId);

    @FormUrlEncoded
    @POST("widget/teachingPlan/fileSetTop")
    LiveData<ApiResponse<CourseBaseResponse>> setFileTop(@Field("courseId") String courseId, @Field("activeId") String activeId, @Field("topsign") int topsign, @Field("parentFolderId") String parentFolderId);

    @FormUrlEncoded
    @POST("widget/teachingPlan/getPPTSameNameCount")
    LiveData<ApiResponse<CourseBaseResponse>> getPptSameNameCount(@Field("courseId") String courseId, @Field("pptData") String pptData, @Field("parentFolderId") String parentFolderId);

    @GET
    Call<ResponseBody> downloadRaw(@Url String url);

    @FormUrlEncoded
    @POST("widget/CWareDataController/overFeedback")
    Call<String> overFeedback(@Field("courseId") String courseId, @Field("classId") String classId, @Field("activeId") String activeId, @Field("chatid") String chatid);

    /**
     * The batch course operations here and in batchDeleteCourses, batchReorderCourses,
     * createCatalog and renameCatalog take every field from the caller's map, so field names are
     * chosen by the caller.
     */
    @FormUrlEncoded
    @POST("mycourse/batchMove")
    Call<String> batchMoveCourses(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("widget/CWareDataController/deleteCPlansById")
    LiveData<ApiResponse<CourseBaseResponse>> deleteCPlansById(@Field("cPlanIds") String cPlanIds);

    @FormUrlEncoded
    @POST("widget/pptSource/copyPPTSource")
    LiveData<ApiResponse<CourseBaseResponse>> copyPptSource(@Field("dcourseId") String dcourseId, @Field("pptIds") String pptIds);

    @FormUrlEncoded
    @POST("apis/active/resource/newResourceActive")
    LiveData<ApiResponse<Result>> newResourceActive(@Field("courseId") String courseId, @Field("classId") String classId, @Field("resourceArray") String resourceArray);

    /**
     * sortmax, sortmin and cPlanids are plain strings, so any numeric formatting or joining of ids
     * happens before the call.
     */
    @FormUrlEncoded
    @POST("widget/CWareDataController/sortCPlans")
    LiveData<ApiResponse<CourseBaseResponse>> sortCPlans(@Field("sortmax") String sortmax, @Field("sortmin") String sortmin, @Field("cPlanids") String cPlanids, @Field("parentFolderId") String parentFolderId);

    @FormUrlEncoded
    @POST("mycourse/batchDelete")
    Call<String> batchDeleteCourses(@FieldMap Map<String, String> param);

    @GET
    LiveData<ApiResponse<String>> fetchTextByUrl(@Url String url);

    @FormUrlEncoded
    @POST("phone/data/addztchapter")
    LiveData<ApiResponse<String>> addZtChapter(@Field("courseid") String courseid, @Field("data") String data);

    @FormUrlEncoded
    @POST("widget/teachingPlan/movePPTFiles")
    LiveData<ApiResponse<CourseBaseResponse>> movePptFiles(@Field("activeIds") String activeIds, @Field("fromFileId") String fromFileId, @Field("toFileId") String toFileId, @Field("courseId") String courseId);

    /**
     * Unlike the String Calls around it, this parses the reply straight into CourseBaseResponse;
     * isfiled is passed as text.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateClassFiled")
    Call<CourseBaseResponse> updateClassFiled(@Field("courseId") String courseId, @Field("classId") String classId, @Field("isfiled") String isfiled);

    @FormUrlEncoded
    @POST("mycourse/batchReOrder")
    Call<String> batchReorderCourses(@FieldMap Map<String, String> param);

    @GET
    LiveData<ApiResponse<ListData>> fetchListByUrl(@Url String url);

    @FormUrlEncoded
    @POST("widget/teachingPlan/checkPPTInfo")
    LiveData<ApiResponse<CourseBaseResponse>> checkPptInfo(@Field("activeId") String activeId, @Field("pptData") String pptData);

    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<ApiResponse<Result>> createPptInFolder(@Field("courseId") String courseId, @Field("classId") String classId, @Field("pptData") String pptData, @Field("fid") String fid);

    @FormUrlEncoded
    @POST("mycourse/createCataLog")
    Call<String> createCatalog(@FieldMap Map<String, String> param);

    @GET
    LiveData<ApiResponse<Result>> fetchResultByUrl(@Url String url);

    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPT")
    LiveData<ApiResponse<CourseBaseResponse>> updatePpt(@Field("activeId") String activeId, @Field("pptData") String pptData);

    @FormUrlEncoded
    @POST("mycourse/cataLogReName")
    Call<String> renameCatalog(@FieldMap Map<String, String> param);

    @GET
    LiveData<ApiResponse<Result>> fetchStatusByUrl(@Url String url);

    @FormUrlEncoded
    @POST("phone/coursecontroller/updateCourseCover_client?")
    LiveData<ApiResponse<Result>> updateCourseCover(@FieldMap Map<String, String> param);

    /**
     * The Java parameter puid is sent under the query name teacherId.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher2")
    Call<CourseBaseResponse> removeAssistantOrTeacher(@Query("courseId") String courseId, @Query("teacherId") String puid);

    /**
     * These Call<String> GETs, down to fetchConfigByUrl, build the same request: a plain GET to
     * the given URL, returning the body as text. They differ only in name.
     */
    @GET
    Call<String> fetchPayloadByUrl(@Url String url);

    @GET
    Call<String> fetchDetailByUrl(@Url String url);

    @GET
    Call<String> fetchInfoByUrl(@Url String url);

    @GET
    Call<String> fetchSummaryByUrl(@Url String url);

    @GET
    Call<String> fetchMetaByUrl(@Url String url);

    @GET
    Call<String> fetchConfigByUrl(@Url String url);

    /**
     * submitByUrl, updateByUrl, removeByUrl, checkByUrl and loadByUrl all send a GET whatever
     * their names suggest, and parse the reply as Result.
     */
    @GET
    LiveData<ApiResponse<Result>> submitByUrl(@Url String url);

    @GET
    LiveData<ApiResponse<Result>> updateByUrl(@Url String url);

    @GET
    LiveData<ApiResponse<Result>> removeByUrl(@Url String url);

    /**
     * Same request and parsed type as getAuthorityListByUrl, but delivered through LiveData rather
     * than a Call the caller must run.
     */
    @GET
    LiveData<ApiResponse<List<CourseAuthority>>> getAuthoritiesByUrl(@Url String url);

    @GET
    LiveData<ApiResponse<Course>> getCourseByUrl(@Url String url);

    @GET
    LiveData<ApiResponse<Result>> checkByUrl(@Url String url);

    @GET
    Call<String> fetchRawTextByUrl(@Url String url);

    @GET
    LiveData<ApiResponse<Result>> loadByUrl(@Url String url);

    /**
     * Parses the reply directly as a list of CourseManageItem. A body the converter cannot read as
     * that list makes the Call fail with an exception.
     */
    @GET("teachingClassPhoneManage/phone/getTeacher")
    Call<List<CourseManageItem>> getTeachers(@Query("courseId") String courseId);

    @GET
    Call<List<CourseAuthority>> getAuthorityListByUrl(@Url String url);

    @GET
    Call<Course> getCourseInfoByUrl(@Url String url);

    /**
     * Parses into CourseQrCode. getCourseInfoByUrl and getAuthorityListByUrl above are the Call
     * forms of getCourseByUrl and getAuthoritiesByUrl.
     */
    @GET
    Call<CourseQrCode> getQrCodeByUrl(@Url String url);

    /** The my-courses requests MyCourseResourceManager makes; the GETs take the full URL ApiUrls builds. */
    @GET
    Call<String> getElectiveCourseInfo(@Url String url);

    /**
     * Returns raw text, so the caller parses the course list itself.
     */
    @GET
    Call<String> getMyCourseList(@Url String url);

    @GET
    Call<String> getCourseUpdateInfo(@Url String url);

    /**
     * Field names and values come entirely from the map. A null key or value makes Retrofit throw
     * while building the request.
     */
    @FormUrlEncoded
    @POST("apis/course/deleteMyCourses")
    Call<String> deleteMyCourses(@FieldMap Map<String, String> fields);

    /** Paths named after the course server's other my-course requests (apis/course/...). */
    @FormUrlEncoded
    @POST("apis/course/updateCatalogCourses")
    Call<String> updateCatalogCourses(@FieldMap Map<String, String> fields);

    /**
     * Posts the new order as whatever fields the map carries; Retrofit adds no fields of its own.
     */
    @FormUrlEncoded
    @POST("apis/course/saveMyCourseOrder")
    Call<String> saveMyCourseOrder(@FieldMap Map<String, String> fields);
}
