package com.elnoren.mobile.clouddisk.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCopyRightResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCreateShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.clouddisk.bean.CloudThirdDataResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.PPTClassResponseResult;
import com.elnoren.mobile.clouddisk.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.clouddisk.bean.SharePersonListResponse;
import com.elnoren.mobile.clouddisk.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CloudDiskApi {

    String BASE_URL = "https://clouddisk.example/";

    /**
     * 校验用户生成的 token
     */
    @GET("api/token/uservalid")
    LiveData<ApiResponse<UserToken>> validateUserToken();

    @GET("api/token/uservalid")
    LiveData<ApiResponse<UserToken>> getUserToken();

    @GET("api/token/uservalid")
    LiveData<ApiResponse<UserToken>> getToken();

    /**
     * 分享页面编辑 根据 puid 获取用户
     */
    @GET("apis/user/getUserByPuid")
    LiveData<ApiResponse<SharePersonListResponse>> getUserByPuid(@Query("puid") String puid);

    /**
     * 创建新文件（云文件夹内）
     */
    @FormUrlEncoded
    @POST("api/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> createNewFile(@Field("puid") String puid,
                                                             @Field("fs") long fs,
                                                             @Field("fndest") String fndest,
                                                             @Field("fnorigin") String fnorigin,
                                                             @Field("date") long date,
                                                             @Field("crc") String crc,
                                                             @Field("fldid") String fldid,
                                                             @Field("_token") String token);

    /**
     * 在分享中创建新文件
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> createShareFile(@Field("puid") String puid,
                                                               @Field("fs") long fs,
                                                               @Field("fn") String fn,
                                                               @Field("shareid") String shareId,
                                                               @Field("crc") String crc,
                                                               @Field("fldid") String fldid,
                                                               @Field("_token") String token);

    /**
     * 根据用户puid获取用户权限
     */
    @GET("api/sarepan/getUserAuth")
    LiveData<ApiResponse<CloudUserAuthResponse>> getUserAuth(@Query("puid") String puid,
                                                             @Query("_token") String token);

    /**
     * 获取文件夹内容
     */
    @GET("api/getDirAndFiles")
    LiveData<ApiResponse<CloudListResponse>> getDirAndFiles(@Query("puid") String puid,
                                                            @Query("fldid") String fldid,
                                                            @Query("page") int page,
                                                            @Query("size") int size,
                                                            @Query("addrec") int addrec,
                                                            @Query("_token") String token,
                                                            @Query("showShare") String showShare);

    /**
     * 获取收藏列表
     */
    @GET("api/sarepan/list")
    LiveData<ApiResponse<CloudListResponse>> listSarepan(@Query("puid") String puid,
                                                         @Query("fldid") String fldid,
                                                         @Query("page") int page,
                                                         @Query("size") int size,
                                                         @Query("_token") String token);

    /**
     * 获取文件夹列表
     */
    @GET("api/getDirs")
    LiveData<ApiResponse<CloudListResponse>> getDirs(@Query("puid") String puid,
                                                     @Query("fldid") String fldid,
                                                     @Query("page") int page,
                                                     @Query("size") int size,
                                                     @Query("_token") String token,
                                                     @Query("showShare") String showShare);

    /**
     * 在收藏中创建新文件
     */
    @FormUrlEncoded
    @POST("api/sarepan/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> createSarepanFile(@Field("puid") String puid,
                                                                 @Field("type") String type,
                                                                 @Field("fs") long fs,
                                                                 @Field("name") String name,
                                                                 @Field("date") long date,
                                                                 @Field("crc") String crc,
                                                                 @Field("fldid") String fldid,
                                                                 @Field("_token") String token);


    /**
     * 更新分享的 incode
     */
    @GET("api/share/updateincode")
    LiveData<ApiResponse<CloudDiskFile1>> updateShareInCode(@Query("puid") String puid,
                                                            @Query("shareid") String shareid,
                                                            @Query("_token") String token);

    /**
     * 获取分享内资源
     */
    @GET("api/share/content")
    LiveData<ApiResponse<CloudListResponse>> getShareContent(@Query("puid") String puid,
                                                             @Query("shareid") String shareid,
                                                             @Query("fldid") String fldid,
                                                             @Query("page") int page,
                                                             @Query("size") int size,
                                                             @Query("_token") String token);


    /**
     * 在分享中创建新文件
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<ApiResponse<CloudUploadResponse>> createShareFileById(@Field("puid") String puid,
                                                                   @Field("shareid") String shareid,
                                                                   @Field("crc") String crc,
                                                                   @Field("fs") long fs,
                                                                   @Field("fn") String fn,
                                                                   @Field("fldid") String fldid,
                                                                   @Field("_token") String token);

    /**
     * 分享删除成员
     */
    @GET("api/share/delusers")
    LiveData<ApiResponse<CloudBaseResponse>> deleteShareUsers(@Query("puid") String puid,
                                                              @Query("shareid") String shareid,
                                                              @Query("users") String users,
                                                              @Query("_token") String token);

    /**
     * 把用户资源复制到分享
     * shareid=分享id
     * fldid=目标文件夹
     * resids=资源id，多个用逗号拼接
     */
    @GET("api/share/copyUserRes2Share")
    LiveData<ApiResponse<CloudListResponse>> copyResourcesToShare(@Query("puid") String puid,
                                                                  @Query("fldid") String fldid,
                                                                  @Query("shareid") String shareid,
                                                                  @Query("resids") String resids,
                                                                  @Query("_token") String token);

    /**
     * 分享间资源保存
     */
    @FormUrlEncoded
    @POST("api/share/saveShare2Share")
    LiveData<ApiResponse<CloudBaseResponse>> saveShareToShare(@Field("puid") String puid,
                                                              @Field("fldid") String fldid,
                                                              @Field("shareid") String shareid,
                                                              @Field("fromshareid") String fromShareId,
                                                              @Field("resids") String resids,
                                                              @Field("_token") String token);

    /**
     * 收藏项保存到分享
     */
    @GET("api/share/save2share")
    LiveData<ApiResponse<CloudBaseResponse>> saveToShare(@Query("puid") String puid,
                                                         @Query("fldid") String fldid,
                                                         @Query("shareid") String shareid,
                                                         @Query("fleid") String fleid,
                                                         @Query("frompuid") String frompuid,
                                                         @Query("objectid") String objectid,
                                                         @Query("_token") String token);

    // 上传本地文件
    @POST("upload/uploadfile")
    Call<String> uploadFile(@Body MultipartBody body);

    // 开始ppt投屏
    @FormUrlEncoded
    @POST("widget/teachingPlan/cloudPptBeginClass")
    LiveData<ApiResponse<PPTClassResponseResult>> beginPptClass(@Field("pptData") String json);

    /**
     * 获取版权信息数据
     */
    @GET("api/belonger")
    LiveData<ApiResponse<CloudCopyRightResponse>> getBelonger(@Query("objectid") String objectid,
                                                              @Query("_token") String token);

    /**
     * 查看分享成员列表
     */
    @GET("api/share/userslist")
    LiveData<ApiResponse<SharePersonListResponse>> getShareUsersList(@Query("puid") String puid,
                                                                     @Query("shareid") String shareid,
                                                                     @Query("page") int page,
                                                                     @Query("size") int size,
                                                                     @Query("_token") String token);

    /**
     * 删除资源
     */
    @GET("api/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteResources(@Query("puid") String puid,
                                                             @Query("resids") String resids,
                                                             @Query("_token") String token);

    /**
     * 分享获取文件夹列表
     */
    @GET("api/share/getDirs")
    LiveData<ApiResponse<CloudListResponse>> getShareDirs(@Query("puid") String puid,
                                                          @Query("shareid") String shareid,
                                                          @Query("fldid") String fldid,
                                                          @Query("page") int page,
                                                          @Query("size") int size,
                                                          @Query("_token") String token);

    /**
     * 收藏内文件移动到文件夹中
     * fldid=收藏文件夹id
     */
    @GET("api/sarepan/move")
    LiveData<ApiResponse<CloudListResponse>> moveSarepanResources(@Query("puid") String puid,
                                                                  @Query("fldid") String fldid,
                                                                  @Query("resids") String resids,
                                                                  @Query("_token") String token);

    /**
     * 拷贝分享内的文件或者文件夹到目标分享
     */
    @FormUrlEncoded
    @POST("api/share/save")
    LiveData<ApiResponse<CloudBaseResponse>> saveShare(@Field("puid") String puid,
                                                       @Field("shareid") String shareid,
                                                       @Field("target") String target,
                                                       @Field("resids") String resids,
                                                       @Field("_token") String token);

    /**
     * 收藏到分享
     */
    @FormUrlEncoded
    @POST("api/share/savefrom")
    LiveData<ApiResponse<CloudBaseResponse>> saveShareFrom(@Field("puid") String puid,
                                                           @Field("fldid") String fldid,
                                                           @Field("sarepuid") String sarepuid,
                                                           @Field("objectid") String objectid,
                                                           @Field("fleid") String fleid,
                                                           @Field("fn") String fn,
                                                           @Field("_token") String token);

    // 获取投屏状态
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<ApiResponse<ScreenCastStatusResponseResult>> getScreenCastStatus();

    // 上传到分享
    @POST("upload/share")
    Call<String> uploadShare(@Body MultipartBody partBody);

    /**
     * 上传带参数的第三方数据接口
     */
    @FormUrlEncoded
    @POST
    LiveData<ApiResponse<CloudThirdDataResponse>> postThirdData(@Url String url,
                                                                @Field("name") String name);

    // 删除已加入的分享
    // shareids: 用，拼接
    @GET("api/share/removeJoinedShares")
    LiveData<ApiResponse<CloudBaseResponse>> removeJoinedShares(@Query("puid") String puid,
                                                                @Query("shareids") String shareids,
                                                                @Query("_token") String token);


    /**
     * 获取收藏下的文件夹列表
     */
    @GET("api/sarepan/dirlist")
    LiveData<ApiResponse<CloudListResponse>> getSarepanDirList(@Query("puid") String puid,
                                                               @Query("fldid") String fldid,
                                                               @Query("page") int page,
                                                               @Query("size") int size,
                                                               @Query("_token") String token);


    /**
     * 移动文件夹内的文件到某个文件夹中
     * fldid：目标文件夹id
     * resids：文件夹或者文件id
     */
    @GET("api/move")
    LiveData<ApiResponse<CloudListResponse>> moveResources(@Query("puid") String puid,
                                                           @Query("fldid") String fldid,
                                                           @Query("resids") String resids,
                                                           @Query("_token") String token);

    /**
     * 保存到收藏
     */
    @GET("api/sarepan/save")
    LiveData<ApiResponse<UnitCloudSaveResponse>> saveSarepan(@Query("puid") String puid,
                                                             @Query("resids") String resids,
                                                             @Query("frompuid") String frompuid,
                                                             @Query("fldid") String fldid,
                                                             @Query("_token") String token);

    /**
     * 根据完整的url发起GET请求
     *
     * @param fullUrl 完整的url
     */
    @GET
    Call<ApiResponse<String>> fetchUrl(@Url String fullUrl);


    // 上传到收藏
    @POST("upload/sarepan")
    Call<String> uploadSarepan(@Body MultipartBody body);

    /**
     * 根据完整的url查询资源信息
     */
    @GET("")
    LiveData<ApiResponse<CloudDiskFile1>> getFileByUrl(@Url String url);

    // 删除个人收藏夹文件
    @GET("api/sarepan/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteSarepanResources(@Query("puid") String puid,
                                                                    @Query("resids") String resids,
                                                                    @Query("_token") String token);

    // 删除分享内资源
    @GET("api/share/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteShareResources(@Query("puid") String puid,
                                                                  @Query("shareid") String shareid,
                                                                  @Query("resids") String resids,
                                                                  @Query("_token") String token);


    /**
     * 创建一个分享
     *
     * @param puid  puid
     * @param resId 要分享文件的id，多个以逗号分开
     * @param title 提交为 type 字段
     * @param vt    vt
     * @param _token _token
     */
    @FormUrlEncoded
    @POST("api/share/create")
    LiveData<ApiResponse<CloudCreateShareResponse>> createShare(@Field("puid") String puid,
                                                                @Field("resids") String resId,
                                                                @Field("type") String title,
                                                                @Field("vt") String vt,
                                                                @Field("_token") String _token);


    // 上传接口,返回字符串
    @POST("upload")
    Call<String> uploadToCloud(@Body MultipartBody partBody);

    // 判断文件是否已经完全上传结束
    // crc 就是上传时的crc的值
    @GET("api/crcstatus")
    LiveData<ApiResponse<FileCrcResponse>> getCrcStatus(@Query("puid") String puid,
                                                        @Query("_token") String _token,
                                                        @Query("crc") String crc);

    /**
     * 修改版权信息
     */
    @FormUrlEncoded
    @POST("api/belonger/updateSelf")
    LiveData<ApiResponse<CloudBaseResponse>> updateBelonger(@Field("objectid") String objectid,
                                                            @Field("puid") String puid,
                                                            @Field("intro") String intro,
                                                            @Field("_token") String _token);


    /**
     * 获取分享内下载文件链接
     */
    @GET("api/share/downloadUrl")
    LiveData<ApiResponse<CloudDiskFile1>> getShareDownloadUrl(@Query("puid") String puid,
                                                              @Query("sarepuid") String sarepuid,
                                                              @Query("objectid") String objectid,
                                                              @Query("fleid") String fleid,
                                                              @Query("_token") String _token);


    // 取消分享 - 通过shareId
    // shareids是id  拼接
    @FormUrlEncoded
    @POST("api/share/cancel")
    LiveData<ApiResponse<CloudBaseResponse>> cancelShares(@Field("puid") String puid,
                                                          @Field("shareids") String shareids,
                                                          @Field("_token") String _token);

    /**
     * 获取音视频信息
     */
    @GET("api/media/info")
    LiveData<ApiResponse<CloudMediaResponse>> getMediaInfo(@Query("puid") String puid,
                                                           @Query("fleid") String fleid,
                                                           @Query("objectid") String objectid,
                                                           @Query("_token") String _token);

    /**
     * 获取下载链接
     */
    @GET("api/getDownloadUrl")
    LiveData<ApiResponse<CloudDiskFile1>> getDownloadUrl(@Query("puid") String puid,
                                                         @Query("fleid") String fleid,
                                                         @Query("_token") String _token);


    /**
     * 通过objectid获取下载链接
     */
    @GET("api/objectid2DownloadUrl")
    LiveData<ApiResponse<CloudDiskFile1>> getDownloadUrlByObjectId(@Query("puid") String puid, @Query("objectid") String objectid, @Query("_token") String _token);
}
