/*
 * Takes a screen capture when page script asks and routes the image by the type field: 1 forwards
 * it in-app, 0 sends it to the page as base64 and adds it to the gallery, and 2 opens an upload
 * list whose selection goes back to the page. handleProtocol records actionType and a fresh
 * capturePath, may cache a remote image first, then asks the system for capture permission.
 * onActivityResult runs ScreenCaptureProcessor on the granted data and dispatches on the stored
 * actionType. actionType, capturePath and croppedPath are instance state carried across these
 * asynchronous steps, so a second request before the first result arrives overwrites them.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elnoren.mobile.downloadcenter.util.ToastHelper;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ScreenCaptureProcessor;
import com.elnoren.util.AppConfig;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.ImageItem;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = ScreenshotProtocol.PROTOCOL_NAME)
public class ScreenshotProtocol extends BaseJsProtocol {

    static final String PROTOCOL_NAME = "CLIENT_SNAPSHOT";

    /**
     * Request codes that tell onActivityResult whether a result is the capture permission or the
     * upload list closing.
     */
    private static final int REQUEST_CAPTURE = 0xff00;
    private static final int REQUEST_PICK_IMAGE = 0xff01;

    /**
     * Set by each request and read again when the capture finishes; a value other than 0, 1 or 2
     * starts nothing.
     */
    private int actionType = 0;
    private Activity activity21;
    private final WebClient webClient3;

    // 应用内分享截屏 - 当前app的文件路径
    private String capturePath;
    // 调用截屏时,远程网络图片的本地地址
    private String croppedPath;

    /**
     * Opens the upload list for type 2; its result returns under REQUEST_PICK_IMAGE.
     */
    private final JsMediaSelector imagePicker;

    public ScreenshotProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity21 = activity;
        this.webClient3 = webClient;

        imagePicker = new JsMediaSelector();
    }

    @Override
    public void handleProtocol(String json) {
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonType = new JSONObject(json);
                // optInt yields 0 when type is absent, so a bare {} takes the type 0 path.
                actionType = jsonType.optInt("type");

                // 分享截屏,调用 glide 方法
                if (actionType == 1) {
                    String remoteUrl = jsonType.optString("litUrl");
                    // For type 1 the capture itself is started from cacheRemoteImage once the
                    // image is local. capturePath is set after this call, but it is read only in
                    // onActivityResult, which arrives after this handler returns.
                    cacheRemoteImage(remoteUrl);

                    // 截屏路径生成
                    prepareCapturePath();

                } else if (actionType == 0 || actionType == 2) {
                    // 截屏路径生成
                    prepareCapturePath();
                    startScreenCapture();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name. When it is absent the method returns -1, and that
        // value is passed to the processor unchanged.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return -1;
    }

    private void prepareCapturePath() {
        long time = System.currentTimeMillis();
        // A millisecond timestamp names the file, e.g. time 1234 gives BASE_PATH/images/1234.png;
        // two requests in the same millisecond get the same name.
        capturePath = AppConfig.BASE_PATH + File.separator + "images" + File.separator + time + ".png";
    }

    /**
     * 分享截屏时,先下载图片,进行缓存,跳转系统截屏
     */
    private void cacheRemoteImage(String url) {
        // 是否有缓存
        String cachePath = CachePaths.getImagePath(url);
        // A non-empty cache path whose file exists is reused at once, and no download happens.
        if (!StringUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
            croppedPath = cachePath;
            // 跳转系统截图
            startScreenCapture();
            return;
        }

        // Otherwise Glide loads the URL as a bitmap. On failure the loading state is cancelled and
        // no capture starts; on success the bitmap is written to the same cache path before
        // capturing.
        Glide.with(activity21)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable placeholder) {
                        // Both callbacks do nothing once the activity is gone or finishing, since
                        // they may arrive after the page has closed.
                        if (activity21 != null && !activity21.isFinishing()) {
                            webClient3.cancelLoading();
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (activity21 != null && !activity21.isFinishing()) {
                            ActivityUtils.saveBitmap(resource, cachePath);
                            croppedPath = cachePath;
                            webClient3.finishLoading();

                            // 跳转系统截图
                            startScreenCapture();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * 跳转系统截图
     */
    private void startScreenCapture() {
        // Screen capture through MediaProjection needs API 21; older devices get only a toast, and
        // no result ever comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mProjectionManager = (MediaProjectionManager) activity21.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
            startForResult(captureIntent, REQUEST_CAPTURE);
        } else {
            ToastHelper.show((Context) activity21, "版本过低,无法截屏");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code before the result is checked, so the loading indicator ends
        // even on cancel.
        webClient3.finishLoading();

        if (requestCode == REQUEST_CAPTURE) {
            // Denied permission or missing data ends here with no reply to the page.
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            ScreenCaptureProcessor processor = new ScreenCaptureProcessor(activity21.getApplicationContext(), data);
            // The status bar height is handed over, and capturePath and croppedPath go in as the
            // last two arguments to process.
            processor.setStatusBarHeight(getStatusBarHeight(activity21));
            processor.process(new ScreenCaptureProcessor.ScreenCaptureListener() {
                                  @Override
                                  public void onCancel() {
                                      webClient3.cancelLoading();
                                  }

                                  @Override
                                  public void onCaptured(String localPath) {
                                      // Delivery is skipped once the activity is finishing, so no
                                      // forward screen, upload list or gallery write starts on a
                                      // closing page.
                                      if (activity21 != null && !activity21.isFinishing()) {
                                          if (actionType == 1) {
                                              // Type 1 forwards the file at capturePath, not the
                                              // localPath given to this callback.
                                              forwardCapturePicture();
                                          } else if (actionType == 0) {
                                              sendImageToJs(localPath);

                                              // 保存到相册
                                              saveToGallery(localPath);
                                          } else if (actionType == 2) {

                                              ImageItem imageItem = new ImageItem();
                                              imageItem.setImagePath(localPath);
                                              ArrayList<ImageItem> selectedImages = new ArrayList<>();
                                              selectedImages.add(imageItem);
                                              // The single capture is offered as the preselected
                                              // image; the list's answer arrives as
                                              // REQUEST_PICK_IMAGE below.
                                              imagePicker.openUploadListForContext(activity21, selectedImages,REQUEST_PICK_IMAGE);
                                          }
                                          webClient3.finishLoading();
                                      }
                                  }

                                  @Override
                                  public void onError(String error) {

                                  }
                              }
                    , capturePath, croppedPath);
        } else if (requestCode == REQUEST_PICK_IMAGE) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                // The images extra is passed through as a string. A cancel or an empty result
                // sends an empty string, so the page still gets a reply.
                sendFilesResult(data.getStringExtra("images"));
            } else {
                sendFilesResult("");
            }

        }
    }

    private void sendFilesResult(String files) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("files", files);
            // Raised under the protocol's own event name with the body {"files": ...}.
            trigger(protocolName, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存到相册
    private void saveToGallery(String localPath) {
        File imageDir = AppCacheDir.getInstance().getSubDir("chaoxingmobile_images");

        // Copied under a millisecond-timestamp .jpg name into a cache subfolder, then registered
        // with MediaStore by absolute path so gallery apps list it.
        File target = new File(imageDir, System.currentTimeMillis() + ".jpg");
        ActivityUtils.copyFile(new File(localPath), target);

        // 照片的信息
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        // 保存
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 分享截屏给 js
     *
     * @param localPath 本地截屏图片 的绝对路径
     */
    private void sendImageToJs(String localPath) {
        File source = new File(localPath);
        // A missing capture file sends nothing.
        if (!source.exists()) {
            return;
        }

        try {
            String fileName = source.getName();
            String base64Data = VideoUploadUtils.encodeFileToBase64(localPath);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // The extension is the text after the last dot, e.g. 1234.png gives png and then
            // image/png. A name with no dot uses the whole name, and an unknown extension yields a
            // null type.
            String extendsion = fileName.substring(fileName.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extendsion);
            jsonObject.put("name", fileName);
            jsonObject.put("type", mimeType);
            jsonObject.put("data", base64Data);

            jsonArray.put(jsonObject);

            JSONObject dataObject = new JSONObject();
            // The page receives {"files": [{name, type, data}]} with the whole file as base64 in
            // one string, so large captures make a large message.
            dataObject.put("files", jsonArray);

            String eventName = PROTOCOL_NAME;

            trigger(eventName, dataObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 同步转发 原始文件已经准备就绪
     */
    private void forwardCapturePicture() {
        webClient3.finishLoading();
        // Builds a one-picture source and opens the forward screen with it.
        List<ForwardPictureInfo> forwardPictureInfos = new ArrayList<ForwardPictureInfo>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(capturePath);
        forwardPictureInfos.add(pictureInfo);
        SourceData source = new SourceData();
        source.setPictureInfoList(forwardPictureInfos);
        ForwardHelper2.launchForwardActivity(activity21, 2, source, null, 0);
    }
}
