/*
 * Gets a download URL for a cloud-disk file and saves the file into a per-object folder under the
 * app root, reporting progress, the finished file or an error to a DownloadListener2. download
 * makes sure a user token is held in a static field, requesting it first if it is blank.
 * resolveAndDownload then picks an endpoint. For the signed-in user's own file it goes by resid,
 * object id or parent path. For someone else's file it uses a share endpoint keyed on resid or
 * object id, falling back to parent path. Each request's parser writes the URL into the same
 * CloudDiskFile1, and a non-null result leads to downloadFile, which enqueues a download task.
 * Replies arrive through LiveData observers bound to the context, so the context must be a
 * LifecycleOwner or the cast throws ClassCastException.
 */
package com.elnoren.mobile.clouddisk.invite;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.HeaderUtils;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileDownloader {
    /**
     * Lazily created by getInstance; the class keeps no per-instance state, so all callers share
     * the static token below.
     */
    private static CloudFileDownloader instance;
    /**
     * Set by fetchUserToken and read by every URL request; nothing here clears it, so once a token
     * is stored, later downloads skip the token request.
     */
    private static String token;

    /**
     * The second null check inside the lock means two threads racing on the first call do not both
     * construct an instance.
     */
    public static CloudFileDownloader getInstance() {
        if (instance == null) {
            synchronized (CloudFileDownloader.class) {
                if (instance == null) {
                    instance = new CloudFileDownloader();
                }
            }
        }
        return instance;
    }


    /**
     * A blank token (null, empty or whitespace only) means the token request runs first;
     * fetchUserToken continues to resolveAndDownload only after it has stored a token.
     */
    public void download(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        if (StringUtils.isBlank(token)) {
            fetchUserToken(context, cloudDiskFile1, downloadListener);
        } else {
            resolveAndDownload(context, cloudDiskFile1, downloadListener);
        }
    }

    /**
     * The whole body is parsed with Gson into UserToken. Loading emissions are ignored, success
     * with data stores the token and continues the download, and success without data or an error
     * reports failure to the listener.
     */
    private void fetchUserToken(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser<UserToken>() {
            @Override
            public UserToken parse(ResponseBody responseBody) throws IOException {
                String bodyString = responseBody.string();
                return GsonProvider.getGson().fromJson(bodyString, UserToken.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).getUserToken()
                .observe((LifecycleOwner) context, new Observer<ApiResponse<UserToken>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UserToken> apiResponse) {
                // Intermediate loading emissions are skipped; the same observer is called again
                // with the final success or error.
                if (apiResponse.isLoading()) {
                    // still loading, wait for the result
                } else if (apiResponse.isSuccessful()) {
                    if (apiResponse.data != null) {
                        token = apiResponse.data.get_token();
                        resolveAndDownload(context, cloudDiskFile1, downloadListener);
                    } else {
                        downloadListener.onError("获取用户信息出错");
                    }
                } else if (apiResponse.isError()) {
                    downloadListener.onError("获取用户信息出错");
                }
            }
        });
    }

    /**
     * A file counts as the user's own only when the account puid is non-empty and equals the
     * file's puid. For own files, resid takes priority, then object id, then parent path; if none
     * is set, no request is made and the listener gets no callback.
     */
    public void resolveAndDownload(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        // The file belongs to the current user
        if (!StringUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())
                && StringUtils.isEqual(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getPuid())){
            if (cloudDiskFile1 != null && !StringUtils.isEmpty(cloudDiskFile1.getResid())) {
                fetchUrlByResid(context, cloudDiskFile1, downloadListener);
            } else if (cloudDiskFile1 != null && !StringUtils.isEmpty(cloudDiskFile1.getObjectId())) {
                fetchUrlByObjectId(context, cloudDiskFile1, downloadListener);
            } else if (!StringUtils.isEmpty(cloudDiskFile1.getParentPath())) {
                fetchUrlByParentPath(context, cloudDiskFile1, downloadListener);
            }
        }else {

            // A missing resid is replaced by an empty string, so the share endpoint gets ""
            // instead of null.
            String resid = cloudDiskFile1.getResid();
            if (StringUtils.isEmpty(resid)) {
                resid = "";
            }
            // The share endpoint is used when at least one of resid or object id is non-empty. For
            // example, resid "" with object id "abc" still goes through fetchUrlByResidOrId with
            // an empty resid.
            if (!(StringUtils.isEmpty(resid) && StringUtils.isEmpty(cloudDiskFile1.getObjectId()))) {
                fetchUrlByResidOrId(context, resid, cloudDiskFile1, downloadListener);

            } else if (!StringUtils.isEmpty(cloudDiskFile1.getParentPath())) {
                fetchUrlByParentPath(context, cloudDiskFile1, downloadListener);
            }

        }



    }

    /**
     * The parent path is URL-encoded as UTF-8 before it is put into the status URL; for example,
     * "/a b" becomes "%2Fa+b". Any exception thrown while building or starting the request is only
     * printed, and the listener is not told.
     */
    private void fetchUrlByParentPath(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        try {
            String url = ApiUrls.ananasTokenStatusUrl(token, URLEncoder.encode(cloudDiskFile1.getParentPath(), "utf-8"));
            NetworkManager.getInstance().withParser(new ResponseBodyParser<CloudDiskFile1>() {
                @Override
                public CloudDiskFile1 parse(ResponseBody responseBody) throws IOException {
                    String bodyString = responseBody.string();
                    // parseCloudObject puts the URL into cloudDiskFile1 and returns null when none
                    // was found, which drives the null check in the observer below.
                    return parseCloudObject(bodyString, cloudDiskFile1);
                }
            }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).getFileByUrl(url)
                    .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudDiskFile1>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<CloudDiskFile1> apiResponse) {
                    if (apiResponse.isLoading()) {
                        // still loading, wait for the result
                    } else if (apiResponse.isSuccessful()) {
                        // The parser returns null when no URL was found.
                        if (apiResponse.data != null) {
                            downloadFile(context, cloudDiskFile1, downloadListener);
                        } else {
                            downloadListener.onError("获取下载地址出错");
                        }
                    } else if (apiResponse.isError()) {
                        downloadListener.onError("获取下载地址出错");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The share request sends both the current user's puid and the file owner's puid, along with
     * object id, resid (possibly "") and the shared token. Its reply uses the same result/url
     * format as the owner endpoints.
     */
    private void fetchUrlByResidOrId(Context context, String resid, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser<CloudDiskFile1>() {
            @Override
            public CloudDiskFile1 parse(ResponseBody responseBody) throws IOException {
                String bodyString = responseBody.string();
                return parseDownloadResult(bodyString, cloudDiskFile1);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class)
                .getShareDownloadUrl(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getPuid(), cloudDiskFile1.getObjectId(), resid, token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudDiskFile1>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CloudDiskFile1> apiResponse) {
                if (apiResponse.isLoading()) {
                    // still loading, wait for the result
                } else if (apiResponse.isSuccessful()) {
                    if (apiResponse.data != null) {
                        downloadFile(context, cloudDiskFile1, downloadListener);
                    } else {
                        downloadListener.onError("获取下载地址出错");
                    }
                } else if (apiResponse.isError()) {
                    downloadListener.onError("获取下载地址出错");
                }
            }
        });
    }

    /**
     * The CloudObject's download field is copied into downUrl even when it is empty. The file is
     * returned only when that field is non-empty, so an empty body, a null parse or a blank
     * download field all become null.
     */
    private CloudDiskFile1 parseCloudObject(String bodyString, CloudDiskFile1 cloudDiskFile1) {
        if (!StringUtils.isEmpty(bodyString)) {
            CloudObject cloudObject = GsonProvider.getGson().fromJson(bodyString, CloudObject.class);
            if (cloudObject != null) {
                cloudDiskFile1.setDownUrl(cloudObject.getDownload());
                return StringUtils.isEmpty(cloudObject.getDownload()) ? null : cloudDiskFile1;
            }
        }
        return null;
    }

    /**
     * Looks up the URL by the owner's puid and object id; this path is used only when the file has
     * no resid.
     */
    private void fetchUrlByObjectId(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser<CloudDiskFile1>() {
            @Override
            public CloudDiskFile1 parse(ResponseBody responseBody) throws IOException {
                String bodyString = responseBody.string();
                return parseDownloadResult(bodyString, cloudDiskFile1);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class)
                .getDownloadUrlByObjectId(cloudDiskFile1.getPuid(), cloudDiskFile1.getObjectId(), token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudDiskFile1>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CloudDiskFile1> apiResponse) {
                if (apiResponse.isLoading()) {
                    // still loading, wait for the result
                } else if (apiResponse.isSuccessful()) {
                    if (apiResponse.data != null) {
                        downloadFile(context, cloudDiskFile1, downloadListener);
                    } else {
                        downloadListener.onError("获取下载地址出错");
                    }
                } else if (apiResponse.isError()) {
                    downloadListener.onError("获取下载地址出错");
                }
            }
        });
    }

    /**
     * Looks up the URL by the owner's puid and resid, the first choice for the user's own files.
     */
    private void fetchUrlByResid(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser<CloudDiskFile1>() {
            @Override
            public CloudDiskFile1 parse(ResponseBody responseBody) throws IOException {
                String bodyString = responseBody.string();
                return parseDownloadResult(bodyString, cloudDiskFile1);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class)
                .getDownloadUrl(cloudDiskFile1.getPuid(), cloudDiskFile1.getResid(), token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudDiskFile1>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CloudDiskFile1> apiResponse) {
                if (apiResponse.isLoading()) {
                    // still loading, wait for the result
                } else if (apiResponse.isSuccessful()) {
                    if (apiResponse.data != null) {
                        downloadFile(context, cloudDiskFile1, downloadListener);
                    } else {
                        downloadListener.onError("获取下载地址出错");
                    }
                } else if (apiResponse.isError()) {
                    downloadListener.onError("获取下载地址出错");
                }
            }
        });
    }

    /**
     * The URL is taken only when "result" is true. On an empty body, a false result, a missing url
     * or malformed JSON, null comes back, so the caller reports an error instead of downloading.
     */
    private CloudDiskFile1 parseDownloadResult(String bodyString, CloudDiskFile1 cloudDiskFile1) {
        if (StringUtils.isEmpty(bodyString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            // optBoolean yields false when the key is absent, so a reply without "result" is
            // treated as a failure.
            boolean result = jsonObject.optBoolean("result");
            if (result) {
                String downUrl = jsonObject.optString("url");
                // downUrl is written to the shared file object before the emptiness check, so a
                // previous URL is overwritten even when this reply has none.
                cloudDiskFile1.setDownUrl(downUrl);
                return StringUtils.isEmpty(downUrl) ? null : cloudDiskFile1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Files go into AppConfig.ROOT_PATH/cloud/<objectId>/. Both the folder and the file name are
     * checked against their parent after canonical resolution, so a path-escaping object id or
     * name is reported as an error before anything is created or fetched.
     */
    private void downloadFile(Context context, CloudDiskFile1 cloudDiskFile1, DownloadListener2 downloadListener) {
        File cloudDir = new File(AppConfig.ROOT_PATH + "/cloud/");
        File dir = new File(AppConfig.ROOT_PATH + "/cloud/" + cloudDiskFile1.getObjectId() + "/");
        // For example, an object id of "../x" resolves to a sibling of the cloud folder and is
        // rejected.
        if (!isWithin(cloudDir, dir)) {
            downloadListener.onError("文件路径出错");
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // With a blank name no task is built, and the listener gets no callback.
        if (!StringUtils.isBlank(cloudDiskFile1.getName())) {
            File targetFile = new File(dir, cloudDiskFile1.getName());
            // A name such as "../../f" resolves outside the object folder and is rejected.
            if (!isWithin(dir, targetFile)) {
                downloadListener.onError("文件路径出错");
                return;
            }
            // okdownload takes header fields as a map from name to a list of values, hence the
            // one-element lists.
            Map<String, List<String>> header = new HashMap<>();
            List<String> mList = new ArrayList<>();
            mList.add(NetworkUtils.USER_AGENT);

            List<String> mList1 = new ArrayList<>();
            mList1.add(HeaderUtils.getAcceptLanguage());

            header.put("User-Agent", mList);
            header.put("Accept-Language", mList1);
            // Progress callbacks are throttled to at most one every 30 ms. Because
            // setPassIfAlreadyCompleted is false, a file already completed is downloaded again
            // rather than being reported done at once.
            DownloadTask task = new DownloadTask.Builder(cloudDiskFile1.getDownUrl(), dir) // with a file name, the File given is its folder
                    .setFilename(cloudDiskFile1.getName())
                    .setHeaderMapFields(header)
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false)
                    .build();
            task.enqueue(new DownloadListener1() {
                @Override
                public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                    downloadListener.onProgress(currentOffset, totalLength);
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                    // Success is reported only if the target file exists on disk after completion;
                    // otherwise a completed task produces no callback.
                    if (cause == EndCause.COMPLETED) {
                        if (targetFile != null && targetFile.exists()) {
                            downloadListener.onSuccess(targetFile);
                        }
                    } else {
                        // The underlying exception's message is preferred; without one, the end
                        // cause's enum name is sent, for example "CANCELED".
                        downloadListener.onError(realCause != null ? realCause.getMessage() : cause.name());
                    }
                }

                @Override
                public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {

                }

                @Override
                public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The separator is
     * appended to the base so that "/root/cloud2" does not count as inside "/root/cloud". The base
     * itself counts as inside. If a path cannot be resolved, the IOException makes the result
     * false, so that case is treated as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callbacks are made from the LiveData observers and from okdownload's listener. onProgress
     * gets the bytes received so far and the total length, and onError gets a displayable message.
     */
    public interface DownloadListener2 {
        void onProgress(long currentOffset, long totalLength);

        void onSuccess(File task);

        void onUrl(String downUrl);

        void onError(String e);

    }
}
