/*
 * Uploads a selection's local images as one multipart request and builds a semicolon-separated
 * string of image references in selection order. upload uses dedupeImages to drop server images
 * and duplicate paths, sends the rest, and records the name the server returns for each file. Any
 * file that got no name is sent again through a recursive call. Once no file is missing,
 * joinUploadedUrls walks the original selection, using the stored URL for server images and the
 * returned name for local ones. The singleton keeps its maps and lists between calls, so names
 * from earlier uploads remain available.
 */
package com.elnoren.mobile.group.upload;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.clouddisk.upload.ProgressListener;
import com.elnoren.mobile.clouddisk.upload.ProgressRequestBody;
import com.elnoren.mobile.group.api.TopicApi;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupImageUploader {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static GroupImageUploader instance;
    /**
     * Maps each uploaded file's name to the name the server returned for it. Each successful reply
     * adds entries, and the shown code never removes them.
     */
    private Map<String, String> serverNames = new HashMap<>();
    /**
     * Links each file sent in the current request to its item so the reply can be matched back; it
     * is cleared before each request is built.
     */
    private Map<File, ImageItem> fileToItem = new HashMap<>();
    /**
     * Items whose files got no server name and must be sent again. It is cleared only when upload
     * receives a list other than this one.
     */
    private List<ImageItem> pendingImages = new ArrayList<>();
    private Context context;
    private UploadCallback callback;
    /**
     * Maps an original file name to the name of the file uploaded in its place, so
     * joinUploadedUrls can look up the server name by the name that was actually sent.
     */
    private Map<String, String> renamedFiles = new HashMap<>();
    /**
     * The list from the outside caller; it fixes the order and content of the joined result, and
     * retries leave it unchanged.
     */
    private List<ImageItem> selectedImages;
    /**
     * Working list reused by dedupeImages; its contents are replaced on every call.
     */
    List<ImageItem> compressedImages = new ArrayList<>();
    /**
     * Stores the application context rather than the caller's, because the shared instance
     * outlives any one caller.
     */
    private GroupImageUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GroupImageUploader getInstance(Context context) {
        if (instance == null) {
            instance = new GroupImageUploader(context);
        }
        return instance;
    }

    /**
     * The request is enqueued and runs asynchronously, so this returns before any callback fires.
     * Success hands the joined text to onUploadComplete. A failed request or a result other than 1
     * goes to onUploadFailed.
     */
    public void upload(List<ImageItem> imageItems, final UploadCallback uploadCallback) {
        // Identity check: only a retry passes pendingImages itself. An outside call, which cannot
        // reach the private list, starts a new selection and drops old pending items. A retry
        // keeps selectedImages from the first call.
        if (imageItems != pendingImages) {
            selectedImages = imageItems;
            pendingImages.clear();
        }
        //去重+去服务器的图片
        List<ImageItem> compressImages = dedupeImages(imageItems);
        // When every item is a server image nothing is sent, and the result comes straight from
        // the stored URLs. If the joined text is empty, neither callback is called.
        if (compressImages.size() <= 0) {//没得附件，直接返回
            //拼接
            String uploadText = joinUploadedUrls();
            if (!StringUtils.isEmpty(uploadText) && uploadCallback != null) {
                uploadCallback.onUploadComplete(uploadText);
            }
            return;
        }
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The current account's puid is sent as a form field ahead of the file parts.
        bodyBuilder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        fileToItem.clear();
        for (ImageItem item : compressImages) {
            if (item.isFromServer()) continue;
            File file = new File(item.getImagePath());
            String originalName = file.getName();
            // Unless the item asks for the original, a file over 200 * 1024 = 204800 bytes is
            // replaced by the path ImageCompressUtil.fixImageOrientation returns. A 150 KB file is
            // sent as is; a 300 KB file goes through the helper.
            if (!item.isUploadOriginal() && file.length() > 200 * 1024) {
                String compressedPath = ImageCompressUtil.fixImageOrientation(item.getImagePath());
                // An empty returned path keeps the original file. Otherwise the new file's name is
                // recorded under the old name for the later lookup.
                if (!StringUtils.isEmpty(compressedPath)) {
                    file = new File(compressedPath);
                    renamedFiles.put(originalName, file.getName());
                }
            }
            ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long currentBytesCount, long totalBytesCount, boolean done) {
                }
            });
            // Each image goes in a part named files, with its current file name as the filename
            // the reply is keyed by.
            bodyBuilder.addFormDataPart("files", file.getName(), requestBody);
            // Keyed by the File actually sent, so names matched on that file's name lead back to
            // the selected item.
            fileToItem.put(file, item);
        }

        NetworkManager.builder().connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE)
                .baseUrl("http://api.example/")
                .create(TopicApi.class)
                .uploadImage(bodyBuilder.build()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A null body is reported through onUploadFailed with the HTTP status
                        // message.
                        String jsonData = response.body();
                        if (jsonData == null) {
                            if (uploadCallback != null) {
                                uploadCallback.onUploadFailed(response.message());
                            }
                            return;
                        }
                        try {
                            JSONObject json = NBSJSONObjectInstrumentation.init(jsonData);
                            // Any result other than 1 is reported as a failure.
                            if (json.optInt("result") == 1) {
                                Object data = json.optJSONObject("data");
                                String dataStr = data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) data) : data.toString();
                                // Reads the data object as a map from sent file name to server
                                // name, so a file sent as a.jpg is looked up under the key a.jpg.
                                Map<String, String> imageNames = com.alibaba.fastjson.JSONObject.parseObject(dataStr, new TypeReference<Map<String, String>>() {
                                });
                                // Merged rather than replaced, so names from earlier rounds stay
                                // available for joinUploadedUrls.
                                serverNames.putAll(imageNames);
                                for (Map.Entry<File, ImageItem> entry : fileToItem.entrySet()) {
                                    File localFile = entry.getKey();
                                    ImageItem imageItem = entry.getValue();
                                    // Looks up by the sent file's name, which is the replacement
                                    // name whenever the helper returned a new path.
                                    String name = serverNames.get(localFile.getName());
                                    // A file with no returned name is queued for another round. A
                                    // file that now has a name is taken off the queue if an
                                    // earlier round had put it there.
                                    if (StringUtils.isEmpty(name)) {
                                        pendingImages.add(imageItem);
                                    } else if (pendingImages.contains(imageItem)) {
                                        pendingImages.remove(imageItem);
                                    }
                                }
                                if (pendingImages.size() > 0) {
                                    // Sends only the missing files again with the same callback;
                                    // rounds repeat while any file still lacks a name.
                                    upload(pendingImages, uploadCallback);
                                } else {
                                    String uploadText = joinUploadedUrls();
                                    if (!StringUtils.isEmpty(uploadText) && uploadCallback != null) {
                                        uploadCallback.onUploadComplete(uploadText);
                                    }
                                }
                            } else if (uploadCallback != null) {
                                uploadCallback.onUploadFailed(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // A JSONException raised while parsing is logged with its stack trace
                            // and ends the handling of this response.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network and conversion errors arrive here; the throwable's message is
                        // passed on and may be null.
                        if (uploadCallback != null) {
                            uploadCallback.onUploadFailed(t.getMessage());
                        }
                    }
                });
    }

    /**
     * 去重
     */
    private List<ImageItem> dedupeImages(List<ImageItem> imageItems) {
        // Copies the input into compressedImages, drops server images, then removes later
        // duplicates by image path, keeping the first of each. For paths [a, b, a, c, b], the pass
        // with a removes the second a, giving [a, b, c, b]. The pass with b then removes the last
        // b, giving [a, b, c]. The returned list is the shared field itself.
        compressedImages.clear();
        compressedImages.addAll(imageItems);
        //去服务器的
        for (int i = 0; i < compressedImages.size(); i++) {
            ImageItem imageItem = compressedImages.get(i);
            if (imageItem.isFromServer()) {
                compressedImages.remove(imageItem);
                // Steps back after a removal so the element that shifted into index i is not
                // skipped.
                i--;
            }
        }
        //去重
        for (int i = 0; i < compressedImages.size() - 1; i++) {
            ImageItem keyItem = compressedImages.get(i);
            // Walks j down from the end, so removing index j shifts only elements that were
            // already checked.
            for (int j = compressedImages.size() - 1; j > i; j--) {
                if (compressedImages.get(j).getImagePath().equals(keyItem.getImagePath())) {
                    compressedImages.remove(j);
                }
            }
        }
        return compressedImages;
    }

    /**
     * 拼接
     */
    private String joinUploadedUrls() {
        // Walks selectedImages in order and appends ; after every item except the last. A server
        // URL U followed by a local file whose server name is S gives U;S.
        StringBuffer finalText = new StringBuffer();
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageItem item = selectedImages.get(i);
            // Server images use their stored URL and are never uploaded.
            if (item.isFromServer()) {
                if (i == selectedImages.size()-1) {
                    finalText.append(item.getImgUrl());
                } else {
                    finalText.append(item.getImgUrl() + ";");
                }
            } else {
                String originalPath=item.getImagePath();
                File originalFile=new File(originalPath);
                String name = originalFile.getName();
                // When a replacement file was uploaded, the server name is keyed by the
                // replacement's name, so that name is used for the lookup.
                String renameFile=renamedFiles.get(name);
                if (!StringUtils.isEmpty(renameFile)){
                    name=renameFile;
                }
                StringBuffer itemText = new StringBuffer("" + serverNames.get(name));
                if (!StringUtils.isEmpty(String.valueOf(itemText))) {
                    if (i == selectedImages.size()-1) {
                        finalText.append(itemText);
                    } else {
                        finalText.append(itemText + ";");
                    }
                }
            }
        }
        return String.valueOf(finalText);
    }

    /**
     * Receives the outcome of one upload call; across all its retry rounds, an upload ends in at
     * most one of these two calls.
     */
    public interface UploadCallback {
        void onUploadComplete(String uploadText);

        void onUploadFailed(String message);
    }
}
