/*
 * Resolves a playable address for a video attachment and hands it to a PlaybackCallback, trying a
 * local file before the network. play finds or builds a FileRelation record and checks for a local
 * file. Otherwise it takes either the older lookup keyed by the relation's crc or the cloud-disk
 * route, which first fetches a token and then media info. Any address a lookup yields is written
 * to the relation and saved through saveRelation, and startPlayback then decides whether mobile
 * data needs confirmation. The Activity must also be a LifecycleOwner, because the cloud-disk
 * observers cast it to one.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.note.data.FileRelationDao;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentVideoPlayer {

    /**
     * Used for toasts, database access, network checks and dialogs, and, cast to LifecycleOwner,
     * as owner of the cloud-disk observers.
     */
    private Activity activity;

    public AttachmentVideoPlayer(Activity activity) {
        this.activity = activity;
    }

    public void play(final AttVideo video) {
        // The relation may be new and unsaved; it is persisted only after a network lookup yields
        // an address.
        final FileRelation relation = findOrCreateRelation(video);
        File videoFile = findLocalFile(relation);
        // A local file is played only while a callback is set; with none, control falls through to
        // the network lookups below.
        if (videoFile != null && videoFile.exists()) {
            if (callback != null) {
                String localData = "file://" + videoFile.getAbsolutePath();
                callback.onPlay(localData, video, localData, "");
                return;
            }
        }

        String objectId = video.getObjectId();
        String url = video.getUrl();
        // In this branch a freshly built relation already copied its url from video.getUrl(), so
        // fetchVideoUrl runs only for a stored relation whose address is empty.
        if (!StringUtils.isEmpty(objectId) && !StringUtils.isEmpty(url)) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils2.show(activity, "网络已断开");
                return;
            }

            // 没有播放地址时使用老接口请求
            if (StringUtils.isEmpty(relation.getUrl())) {
                fetchVideoUrl(video, relation);
            } else {
                startPlayback(video, relation, relation.getUrl(), "");
            }
            return;
        }

        // 尝试从网盘获取视频播放地址
        requestToken(activity, video, relation);
    }

    private void requestToken(final Activity activity, final AttVideo video,
                              final FileRelation relation) {
        // 尝试从网盘获取视频播放地址
        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseUserToken(responseBody);
            }

            public UserToken parseUserToken(ResponseBody responseBody) throws IOException {
                String responseString = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return gson.fromJson(responseString, UserToken.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).getUserToken()
                .observe((LifecycleOwner) activity, new Observer<ApiResponse<UserToken>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<UserToken> response) {
                        // Loading updates are ignored. A success with data continues with the
                        // token; a success without data, or an error, shows the generic toast; any
                        // other state does nothing.
                        if (!response.isLoading()) {
                            if (response.isSuccessful()) {
                                if (response.data != null) {
                                    playOrFetchCloudMedia(activity, response.data.get_token(), video,
                                            relation);
                                } else {
                                    ToastUtils2.showShort(AttachmentVideoPlayer.this.activity,
                                            "暂时无法播放，请稍后再试!");
                                }
                            } else if (response.isError()) {
                                ToastUtils2.showShort(AttachmentVideoPlayer.this.activity,
                                        "暂时无法播放，请稍后再试!");
                            }
                        }
                    }
                });
    }

    /**
     * The local named objectId holds getObjectId2() and id holds getObjectId(). With neither resid
     * nor objectId2, the token goes unused and the older lookup runs only if id is present, so
     * otherwise nothing happens. With either value, media info is requested from the cloud disk.
     */
    private void playOrFetchCloudMedia(Activity activity, String token, AttVideo video,
                                       FileRelation relation) {
        String id = video.getObjectId();
        String objectId = video.getObjectId2();

        // 如果没有对应的网盘ID和对象，就使用老的方法获取播放地址
        if (StringUtils.isEmpty(video.getResid()) && StringUtils.isEmpty(objectId)) {
            // 尝试使用老接口获取视频播放地址
            if (!StringUtils.isEmpty(id)) {
                fetchVideoUrl(video, relation);
            }
        } else {
            // 使用网盘新接口获取播放地址
            requestCloudMedia(activity, token, video, relation);
        }
    }

    private void requestCloudMedia(Activity activity, String token, final AttVideo video,
                                   final FileRelation relation) {
        // 对属于网盘文件的作处理
        NetworkManager.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return getCloudMediaResponse(responseBody);
                    }

                    public CloudMediaResponse getCloudMediaResponse(ResponseBody responseBody)
                            throws IOException {
                        String responseString = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        CloudMediaResponse response = gson.fromJson(responseString,
                                CloudMediaResponse.class);
                        return response;
                    }
                })
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .getMediaInfo(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        video.getResid(),
                        video.getObjectId2(),
                        token)
                .observe((LifecycleOwner) activity, new Observer<ApiResponse<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudMediaResponse> response) {
                        // State handling matches the token request: loading is skipped, success
                        // with data goes to handleMediaResponse, and other failures show the
                        // generic toast.
                        if (!response.isLoading()) {
                            if (response.isSuccessful()) {
                                if (response.data != null) {
                                    handleMediaResponse(response.data, video, relation);
                                } else {
                                    ToastUtils2.showShort(AttachmentVideoPlayer.this.activity,
                                            "暂时无法播放，请稍后再试!");
                                }
                            } else if (response.isError()) {
                                ToastUtils2.showShort(AttachmentVideoPlayer.this.activity,
                                        "暂时无法播放，请稍后再试!");
                            }
                        }
                    }
                });
    }

    /**
     * Takes the hd address, falling back to sd, then stores it as the relation's url and saves it
     * before playing. For example, hd "" and sd "s" stores "s" and calls startPlayback with hd ""
     * and sd "s", because the raw getters are passed on rather than the chosen value. A null
     * response does nothing, and a null data object shows the toast.
     */
    private void handleMediaResponse(CloudMediaResponse response, AttVideo video,
                                     FileRelation relation) {

        if (response != null) {
            CloudVideoObject videoObject = response.getData();
            String hd = "";
            if (videoObject != null) {
                hd = videoObject.getHd();
                if (StringUtils.isEmpty(hd)) {
                    hd = videoObject.getSd();
                }
            }

            if (!StringUtils.isEmpty(hd)) {
                relation.setUrl(hd);
                saveRelation(relation);
                startPlayback(video, relation, videoObject.getHd(), videoObject.getSd());
            } else {
                ToastUtils2.showShort(activity, "暂时无法播放，请稍后再试!");
            }
        }
    }

    /**
     * The request address comes from ApiUrls.mediaUrl applied to the relation's crc, which a new
     * relation copies from video.getObjectId(). The call runs asynchronously and its response goes
     * to parseVideoUrlResponse.
     */
    private void fetchVideoUrl(final AttVideo video, final FileRelation relation) {
        String url = ApiUrls.mediaUrl(relation.getCrc());

        NetworkManager.getInstance()
                .withBaseUrl("http://mediagroup.example/")
                .create(CloudDiskApi.class)
                .fetchUrl(url)
                .enqueue(new Callback<ApiResponse<String>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call,
                                                          Response<ApiResponse<String>> response) {
                        parseVideoUrlResponse(video, response, relation);
                    }

                    // Network failures show the generic toast.
                    @Override
                    public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                        ToastUtils2.showShort(activity, "暂时无法播放，请稍后再试!");
                    }
                });
    }

    private void parseVideoUrlResponse(AttVideo video, Response<ApiResponse<String>> response, FileRelation relation) {
        if (response.body() == null) {
            ToastUtils2.showShort(activity, "暂时无法播放，请稍后再试!");
            return;
        }
        // The body's toString is parsed as JSON, and a blank body returns without any message.
        String result = response.body().toString();
        if (StringUtils.isBlank(result)) {
            return;
        }
        String res = "暂时无法播放，请稍后再试!";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String msg = "";
            // A result of 1 with a non-blank msg means msg is the playback address; it is stored
            // and saved before playback.
            if (jsonObject.optInt("result") == 1) {
                msg = jsonObject.optString("msg");
                if (!StringUtils.isBlank(msg)) {
                    relation.setUrl(msg);
                    saveRelation(relation);
                    // hd and sd are empty on this path, so the callback receives only the stored
                    // address as source.
                    startPlayback(video, relation, "", "");
                } else {
                    ToastUtils2.showShort(activity, res);
                }
            } else {
                // A failure that carries a non-blank errorMsg ends silently; only a blank errorMsg
                // shows the generic toast.
                if (StringUtils.isBlank(jsonObject.optString("errorMsg"))) {
                    ToastUtils2.showShort(activity, res);
                }
            }
        } catch (Exception e) {
            // A JSON parse failure is printed and shows the generic toast.
            e.printStackTrace();
            ToastUtils2.showShort(activity, res);
        }
    }

    /**
     * Confirmation is asked only on a mobile network with a file length of at least 1024; for
     * example, a length of 500 plays at once. Either way, onPlay receives relation.getUrl() as
     * source.
     */
    private void startPlayback(AttVideo video, FileRelation relation, String hd, String sd) {
        if (NetworkUtils.isMobileNetwork(activity) && video.getFileLength() >= 1024) {
            confirmMobilePlayback(relation, video, hd, sd);
        } else {
            if (callback != null) {
                callback.onPlay(relation.getUrl(), video, hd, sd);
            }
        }
    }

    private void confirmMobilePlayback(final FileRelation relation, final AttVideo video,
                                       final String hd, final String sd) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        // Cancel has no listener, so declining starts nothing.
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPlay(relation.getUrl(), video, hd, sd);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Looks up a stored relation by objectId2, then objectId, then url, skipping empty keys and
     * returning the first hit. With no hit it builds an unsaved relation whose url, crc and
     * objectid come from the video's url, objectId and objectId2.
     */
    private FileRelation findOrCreateRelation(AttVideo video) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);

        FileRelation relation;
        if (!StringUtils.isEmpty(video.getObjectId2())) {
            relation = fileRelationDao.queryByObjectId2(video.getObjectId2());
            if (relation != null) {
                return relation;
            }
        }

        if (!StringUtils.isEmpty(video.getObjectId())) {
            relation = fileRelationDao.queryByObjectId(video.getObjectId());
            if (relation != null) {
                return relation;
            }
        }

        if (!StringUtils.isEmpty(video.getUrl())) {
            relation = fileRelationDao.queryByUrl(video.getUrl());
            if (relation != null) {
                return relation;
            }
        }

        relation = new FileRelation();
        relation.setUrl(video.getUrl());
        relation.setCrc(video.getObjectId());
        relation.setObjectid(video.getObjectId2());
        return relation;
    }

    /**
     * Updates the existing row matched by the first non-empty key in the order objectid, crc, url,
     * the same order findOrCreateRelation searches. When no row matches, the relation is inserted.
     */
    private void saveRelation(FileRelation relation) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);

        if (!StringUtils.isEmpty(relation.getObjectid())
                && fileRelationDao.queryByObjectId2(relation.getObjectid()) != null) {
            fileRelationDao.updateByObjectId2(relation);
        } else if (!StringUtils.isEmpty(relation.getCrc())
                && fileRelationDao.queryByObjectId(relation.getCrc()) != null) {
            fileRelationDao.updateByObjectId(relation);
        } else if (!StringUtils.isEmpty(relation.getUrl())
                && fileRelationDao.queryByUrl(relation.getUrl()) != null) {
            fileRelationDao.updateByUrl(relation);
        } else {
            fileRelationDao.insert(relation);
        }
    }

    /**
     * An explicit localPath wins when that file exists; otherwise the cache path derived from the
     * relation's url is checked. Returns null for a null relation, for an empty url without a
     * usable localPath, or when neither file exists.
     */
    private File findLocalFile(FileRelation relation) {
        if (relation == null) {
            return null;
        }

        String localPath = relation.getLocalPath();
        if (!StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                return file;
            }
        }

        if (StringUtils.isEmpty(relation.getUrl())) {
            return null;
        }

        localPath = CachePaths.getVideoPath(relation.getUrl());
        File file = new File(localPath);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Receives every playback request. While it is null, addresses are still resolved and saved,
     * but nothing is played.
     */
    private PlaybackCallback callback;

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public interface PlaybackCallback {
        /**
         * source is the address to open, while hd and sd may be empty, as on the older lookup
         * path.
         */
        void onPlay(String source, AttVideo video, String hd, String sd);
    }
}
