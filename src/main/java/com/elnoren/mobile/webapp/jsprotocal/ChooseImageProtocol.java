/*
 * Serves the page's CLIENT_CHOOSE_IMAGE request. handleProtocol parses the JSON options into
 * fields, then, by the "camare" mode, launches the camera, the album, a video picker or recorder,
 * or a custom camera, or shows a two-option bottom sheet. Each launched screen answers through
 * onActivityResult, told apart by request code, which reads those fields back and collects picked
 * files into selectedImages. selectedImages is shared state that is emptied at the start of every
 * request. When images were gathered, chooseMode routes them to one of three paths: an upload-list
 * screen, background compression followed by a cloud upload, or background compression with one
 * base64 event per image sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;

import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.widget.AnimationEndListener;
import com.elnoren.util.AppConfig;
import com.gartetor.common.ImageItem;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_CHOOSE_IMAGE")
@NBSInstrumented
public class ChooseImageProtocol extends BaseJsProtocol implements View.OnClickListener {
    /**
     * The request codes differ from one another so onActivityResult can tell which screen is
     * answering. All of them stay below 0x10000, the limit that support-library fragments place on
     * request codes.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 0xff51;
    private static final int REQUEST_ALBUM_CHOOSE = 0xff52;
    private static final int REQUEST_CROP_IMAGE = 0xff53;
    private static int REQUEST_PICK_MEDIA = 0xff54;
    private static int REQUEST_RECORD_VIDEO = 0xff55;
    private static int REQUEST_MULTI_IMAGES = 0xff56;
    private static final int REQUEST_JCAMERA = 0xff57;

    private int chooseMode; // 0: 默认，只照相 2: 选择或录制视频 3: 支持多图选择 4: 用于第三方应用互通，
    // 5: 群组分享的相机照相，
    // 6: 弹出多选框，但不支持拍照
    // 7: 自定义相机，支持拍照、视频录制
    private static final int MODE_CAMERA = 0;
    private static final int MODE_RECORD = 2;
    private static final int MODE_MULTI_IMAGES = 3;
    private static final int MODE_THIRD_DATA = 4;//用做第三方应用互通，支持拍照选择和相册多选框
    private static final int MODE_CAMERA_ALT = 5;
    private static final int MODE_ALBUM = 6;//弹出多选框，但不支持拍照
    private static final int MODE_JCAMERA = 7;//自定义相机
    private BottomOptionsWindow actionSheet;

    /**
     * This is the file the camera app is told to write into. It is kept in a field because
     * onActivityResult reads the photo from this path, not from the result intent.
     */
    private File cameraFile;
    /**
     * Holds the images for the current request. It is emptied at the start of handleProtocol and
     * after the upload paths run, and it is replaced as a whole by the list the album returns.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();

    /**
     * Starts at 9, is then replaced by the img_choose_maxSize resource in the constructor, and is
     * replaced again by the page's maxImageCount when the page sends one.
     */
    private int maxImageCount = 9;
    private boolean closing = false;
    private Animation slideInAnimation, slideOutAnimation;
    private boolean singleImage = false;

    private boolean allowsEditing;

    /**
     * -1 means no quality was asked for, and compressBitmap then uses 30. handleProtocol stores
     * optDouble's NaN when the key is absent; because NaN <= 1 is false, NaN also leaves the
     * quality at 30.
     */
    private double compressQuality = -1;

    private File croppedFile;
    public static final int DEFAULT_MAX_SIDE_WIDTH = 850;
    /**
     * This is the target for an image's longer side in compressBitmap. It is reset to 850 on every
     * request that omits maxSideWidth.
     */
    private int maxSideWidth = DEFAULT_MAX_SIDE_WIDTH;

    private static final int MAX_IMAGE_SIDE = 1024;

    private String pendingCallback;

    private JsMediaSelector mediaPicker;
    /**
     * The size limit handed to the video selector. optLong yields 0 when the page leaves it out.
     */
    private long maxVideoSize;

    public ChooseImageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        maxImageCount = activity.getResources().getInteger(R.integer.img_choose_maxSize);
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        // The sheet is built once for each protocol object with two options; later requests only
        // show it.
        initActionSheet();
        mediaPicker = new JsMediaSelector();
    }

    @Override
    public void handleProtocol(String content) {
        try {
            // Each request starts from an empty selection, so images from an earlier round are not
            // sent again.
            selectedImages.clear();
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                singleImage = jsonObject.optBoolean("singleImage");
                // The key is read as "camare". A missing key gives -1, which matches no branch, so
                // the request falls through to showing the option sheet.
                chooseMode = jsonObject.optInt("camare", -1);
                // Defaults to true, so single-image requests go through cropping unless the page
                // sends false.
                allowsEditing = jsonObject.optBoolean("allowsEditing", true);
                compressQuality = jsonObject.optDouble("compressQuality");
                maxImageCount = jsonObject.optInt("maxImageCount", maxImageCount);
                maxSideWidth = jsonObject.optInt("maxSideWidth", DEFAULT_MAX_SIDE_WIDTH);
                maxVideoSize = jsonObject.optLong("maxVideoSize");
                if (chooseMode == MODE_CAMERA || chooseMode == MODE_CAMERA_ALT) {
                    requestCameraPermission();
                    return;
                } else if (chooseMode == MODE_RECORD) {
                    JsMediaSelector.startVideoSelectFragment(getFragment(), REQUEST_PICK_MEDIA, REQUEST_RECORD_VIDEO);
                    return;
                } else if (chooseMode == MODE_THIRD_DATA) {
                    // thirdDataType 0 opens the camera, 1 shows the option sheet and 2 opens video
                    // selection; any other value returns without showing anything.
                    int type = jsonObject.optInt("thirdDataType");
                    if (type == 0) {
                        requestCameraPermission();
                    } else if (type == 1) {
                        hideKeyboardAndToggle();
                    } else if (type == 2) {
                        JsMediaSelector.startVideoSelectFragment(getFragment(), REQUEST_PICK_MEDIA, REQUEST_RECORD_VIDEO);
                    }
                    return;
                } else if (chooseMode == MODE_ALBUM) {
                    openAlbum();
                    return;
                } else if (chooseMode == MODE_JCAMERA) {
                    mediaPicker.openCameraFragment(getFragment(), maxImageCount, REQUEST_JCAMERA);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for null content, unparsable JSON and every mode without its own branch, such as
        // -1, 1 or MODE_MULTI_IMAGES.
        hideKeyboardAndToggle();
    }

    private void hideKeyboardAndToggle() {
        hideKeyboard();
        toggleSheet(true);
    }

    public void initActionSheet() {
        actionSheet = new BottomOptionsWindow();
        actionSheet.open(activity, buildChoiceList());
        actionSheet.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String option) {
                // Options are matched by their display text, so these comparisons must use the
                // same string resources that buildChoiceList adds.
                if (StringUtils.isEqual(option, activity.getResources().getString(R.string.choose_camera))) {
                    requestCameraPermission();
                } else if (StringUtils.isEqual(option, activity.getResources().getString(R.string.choose_pick))) {
                    openAlbum();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private List<String> buildChoiceList() {
        List<String> optionList = new ArrayList<>();
        optionList.add(activity.getResources().getString(R.string.choose_camera));
        optionList.add(activity.getResources().getString(R.string.choose_pick));
        return optionList;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.choose_canncel
                || v.getId() == R.id.rlMain) {
            toggleSheet(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        // Single-image mode caps the album at one pick and, when editing is allowed, asks it to
        // crop. Multi mode passes the current list and the maximum count instead.
        if (singleImage) {
            intent.putExtra("imgMaxSize", 1);
            intent.putExtra("albumChooseModle", 0);
            if (allowsEditing) {
                intent.putExtra("crop", true);
                intent.putExtra("setOutputSixe", false);// 不设置输出图片大小
            }
        } else {
            intent.putExtra("selectedBmp", (Serializable) selectedImages);
            intent.putExtra("canChooseOriginalImg", 1);
            intent.putExtra("imgMaxSize", maxImageCount);
        }
        getFragment().startActivityForResult(intent, REQUEST_ALBUM_CHOOSE);
    }

    private void toggleSheet(boolean switcher) {
        // Acts only on a change of state: asking to show an open sheet or to hide a closed one
        // does nothing.
        if (switcher && !actionSheet.isShowing()) {
            actionSheet.show(contentView);
        } else if (!switcher && actionSheet.isShowing()) {
            // closing stops a second end listener from being attached while a slide-out is under
            // way; the listener dismisses the sheet and clears the flag when the animation ends.
            if (closing) return;
            slideOutAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    closing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    actionSheet.dismiss();
                    closing = false;
                }
            });
        }
    }

    private void requestCameraPermission() {
        // The cast requires the host activity to be a FragmentActivity. RxPermissions emits a
        // single Boolean that is true only when both storage and camera are granted.
        new RxPermissions((FragmentActivity) getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onPermissionResult(granted);
                    }
                });
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            openCamera();
        } else {
            Toaster.showText(getActivity(), R.string.fz_permission_camera_write_external_storage);
        }
    }

    /**
     * 打开摄像机
     */
    private void openCamera() {
        // The photo goes to external storage, so capture is refused with a toast when that storage
        // is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dirPath = CropHelper.getImageDirectory();
            String filename = System.currentTimeMillis() + ".jpg";
            cameraFile = new File(dirPath, filename);
            if (!cameraFile.getParentFile().exists())
                cameraFile.getParentFile().mkdirs();

            // A content URI from the file provider is given to the camera app in place of a raw
            // file URI, so that the other app can write into this file.
            Uri uri = AppFileProvider.getUriForFile(activity, "com.elnoren.mobile.henangongyedaxue.appFileProvider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // file就是拍照后存放的图片
            getFragment().startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } else {
            ToastUtils2.showText(activity, R.string.msg_no_sdcard);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // hasResult decides whether the gathered images are sent on at the end. Branches that
        // return early, or that hand the result to mediaPicker, skip that step.
        boolean hasResult = false;
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraFile == null) {
                    return;
                }
                // Unless both singleImage and allowsEditing are set, the photo is used directly,
                // after a sideways shot is turned upright.
                if (!singleImage || !allowsEditing) {
                    hasResult = true;
                    String path = cameraFile.getPath();
                    int flag = getExifRotation(path);
                    if (flag != 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding at half width and half height before rotating cuts memory to a
                        // quarter; a 4000x3000 photo is decoded as 2000x1500.
                        options.inSampleSize = 2;
                        Bitmap mBitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
                        File file = rotateAndSaveBitmap(flag, mBitmap);
                        ImageItem imageItem = new ImageItem();
                        // If saving the rotated copy returned null, the unrotated original path is
                        // used instead.
                        imageItem.setImagePath(file != null ? file.getPath() : path);
                        mBitmap.recycle();
                        selectedImages.add(imageItem);
                    } else {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(cameraFile.getPath());
                        selectedImages.add(imageItem);
                    }
                } else {
                    Uri uri = Uri.fromFile(cameraFile);
                    // The returned file is remembered so the REQUEST_CROP_IMAGE branch can add it
                    // once cropping succeeds.
                    croppedFile = CropHelper.cropImageFromFragment(getFragment(), uri.toString(), 1, 1, REQUEST_CROP_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_ALBUM_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {
                hasResult = true;
                if (data == null) {
                    return;
                }
                if (singleImage && allowsEditing) {
                    String path = data.getStringExtra("cutImagePath");
                    if (StringUtils.isEmpty(path)) {
                        return;
                    }
                    // A content URI is turned into a file path through MediaStore's DATA column.
                    // If the cursor is null or empty, the URI string stays as the path.
                    if (path.startsWith("content://")) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = activity.getContentResolver().query(Uri.parse(path), filePathColumn, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()){
                                int column_index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                                cursor.moveToFirst();
                                path = cursor.getString(column_index);
                            }
                            cursor.close();
                        }
                    } else if (path.startsWith("file://")) {
                        path = path.substring(7);
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(path);
                    selectedImages.add(imageItem);
                } else {
                    // In multi-pick mode the whole list is replaced by the one the album hands
                    // back under selectedBmp.
                    selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                hasResult = true;
                if (data == null) {
                    return;
                }
                if (croppedFile == null) {
                    return;
                }
                ImageItem imageItem = new ImageItem();
                imageItem.setImagePath(croppedFile.getPath());
                selectedImages.add(imageItem);
            }
        } else if (requestCode == REQUEST_PICK_MEDIA) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // Third-party mode sends the video together with its duration; other modes go
                // through the selector that checks maxVideoSize.
                if (chooseMode == MODE_THIRD_DATA) {
                    processVideo(uri);
                } else {
                    mediaPicker.selectVideoWithLimit(activity, uri, chooseMode, maxVideoSize, this);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Only an explicit cancel is reported here; other non-OK codes send nothing,
                // whereas the recorder branch below reports every non-OK result.
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // The recorder returns its video as the string extra "video_uri", not as intent
                // data.
                Uri uri = Uri.parse(data.getStringExtra("video_uri"));
                if (chooseMode == MODE_THIRD_DATA) {
                    processVideo(uri);
                } else {
                    mediaPicker.selectVideoWithLimit(activity, uri, chooseMode, maxVideoSize, this);
                }
            } else {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_MULTI_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String images = data.getStringExtra("images");
                    // The upload-list screen returns a string under "images", which the selector
                    // forwards. hasResult stays false, so the list screen is not opened again.
                    mediaPicker.sendCameraImageResult(images, chooseMode, this);
                    selectedImages.clear();
                }
            }
        } else if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // 1: 拍照，其他: 录像
                    if (result.getOptMode() == 1) {
                        List<Uri> uriList = result.getImageUris();
                        if (uriList == null || uriList.isEmpty()) {
                            return;
                        }
                        for (Uri uri : uriList) {
                            // The image path is taken as the URI's scheme-specific part.
                            String path = uri.getSchemeSpecificPart();
                            ImageItem imageItem = new ImageItem();
                            imageItem.setImagePath(path);
                            selectedImages.add(imageItem);
                        }
                        hasResult = true;
                    } else {
                        Uri videoUri = result.getVideoUri();
                        // Video from the custom camera goes through the size-limited selector and
                        // does not set hasResult.
                        mediaPicker.selectVideoWithLimit(activity, videoUri, chooseMode, maxVideoSize, this);
                    }
                }
            }
        }

        if (hasResult) {
            // Modes 3, 5, 6 and 7 open the upload-list screen, which answers with
            // REQUEST_MULTI_IMAGES. Mode 4 compresses and uploads to the cloud. Every other mode
            // compresses the images and sends them to the page as base64.
            if (chooseMode == MODE_MULTI_IMAGES
                    || chooseMode == MODE_CAMERA_ALT
                    || chooseMode == MODE_ALBUM
                    || chooseMode == MODE_JCAMERA) {
                mediaPicker.openUploadListForFragment(getFragment(), selectedImages, REQUEST_MULTI_IMAGES);
            } else if (chooseMode == MODE_THIRD_DATA) {
                compressImagesAsync();
            } else {
                uploadImagesAsync();
            }
        }
    }

    private void sendCancelResult() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The page receives result -1 together with the mode it asked for.
            jsonObject.put("result", -1);
            jsonObject.put("camera", chooseMode);
            trigger("CLIENT_CHOOSE_IMAGE_RESULT", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processVideo(Uri videoUri) {
        mediaPicker.sendVideoWithDuration(activity, videoUri, this);
    }

    /**
     * 异步方式压缩后上传
     */
    private void compressImagesAsync() {
        // The copy is taken on the main thread, so the background loop works on a fixed snapshot
        // even if the field is later emptied or replaced.
        final List<ImageItem> images = new ArrayList<>(selectedImages);
        new AsyncTask<Void, Void, List<ImageItem>>() {
            @Override
            protected void onPreExecute() {
                webClient.showProgress(activity.getString(R.string.common_please_wait));
            }

            @Override
            protected List<ImageItem> doInBackground(Void... voids) {
                List<ImageItem> itemsForUpload = new ArrayList<>();
                for (ImageItem imageItem : images) {
                    try {
                        String imgPath = imageItem.getImagePath();
                        ImageItem item = new ImageItem();
                        // Items marked upload-original keep their path. Every other item is
                        // recompressed into a new JPEG named by millisecond timestamp under
                        // ROOT_PATH/topicimg/zipimg.
                        if (imageItem.isUploadOriginal()) {
                            item.setImagePath(imgPath);
                            item.setUploadOriginal(true);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            String imageName = sdf.format(new Date()) + ".jpg";
                            File imgFile = new File(AppConfig.ROOT_PATH + "/topicimg/zipimg/", imageName);
                            if (!imgFile.getParentFile().exists()) {
                                imgFile.getParentFile().mkdirs();
                            }
                            compressBitmap(imgPath, imgFile.getAbsolutePath());
                            item.setImagePath(imgFile.getAbsolutePath());
                            item.setUploadOriginal(false);
                        }
                        itemsForUpload.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return itemsForUpload;
            }

            @Override
            protected void onPostExecute(List<ImageItem> imagePaths) {
                // When the activity is finishing, this returns at once, before the progress
                // dismissal and the upload below.
                if (activity.isFinishing()) {
                    return;
                }

                webClient.dismissProgress();
                // An empty result uploads nothing and leaves selectedImages as it was.
                if (imagePaths != null && !imagePaths.isEmpty()) {
                    mediaPicker.uploadImagesToCloud(activity, imagePaths, ChooseImageProtocol.this);
                    selectedImages.clear();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the selected images' paths in selection order.
     */
    private List<String> getImagePaths() {
        List<String> filePath = new ArrayList<String>();
        for (ImageItem i : selectedImages) {
            filePath.add(i.getImagePath());
        }
        return filePath;
    }

    private void uploadImagesAsync() {
        final List<ImageItem> images = new ArrayList<>(selectedImages);
        new AsyncTask<Void, String, List<String>>() {
            @Override
            protected void onPreExecute() {
                webClient.showProgress(activity.getString(R.string.common_please_wait));
            }

            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> allImgPaths = new ArrayList<String>();
                for (ImageItem imageItem : images) {
                    // Each image gets its own one-entry "files" array, so the page receives a
                    // separate CLIENT_CHOOSE_IMAGE_RESULT event for each image.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject object = new JSONObject();
                    try {
                        String imgName;
                        String imgPath = imageItem.getImagePath();
                        if (imageItem.isUploadOriginal()) {
                            imgName = new File(imgPath).getName();
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            String imageName = sdf.format(new Date()) + ".jpg";
                            /**
                             * 上传图片压缩后存放路径
                             */
                            File imgFile = new File(AppConfig.ROOT_PATH + "/topicimg/zipimg/", imageName);
                            if (!imgFile.getParentFile().exists()) {
                                imgFile.getParentFile().mkdirs();
                            }
                            compressBitmap(imgPath, imgFile.getAbsolutePath());
                            imgPath = imgFile.getAbsolutePath();
                            imgName = imgFile.getName();
                            // Only compressed copies are recorded here; onPostExecute deletes
                            // them, and original files are left alone.
                            allImgPaths.add(imgFile.getAbsolutePath());
                        }
                        // The MIME type comes from the text after the last dot: "a.png" gives
                        // "png", which maps to "image/png". Compressed copies always end in .jpg.
                        String postfix = imgName.substring(imgName.lastIndexOf(".") + 1);
                        object.put("name", imgName);
                        object.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(postfix));
                        // The file content is inlined as base64, so each payload is about a third
                        // larger than the file.
                        object.put("data", VideoUploadUtils.encodeFileToBase64(imgPath));
                        jsonArray.put(object);
                        JSONObject data = new JSONObject();
                        data.put("files", jsonArray);
                        // publishProgress passes each payload to onProgressUpdate, which runs on
                        // the main thread where trigger is called.
                        publishProgress(!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return allImgPaths;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                trigger("CLIENT_CHOOSE_IMAGE_RESULT", values[0]);
            }

            @Override
            protected void onPostExecute(List<String> imagePaths) {
                // The temporary compressed files are removed only after every image has been sent.
                for (String path : imagePaths) {
                    File imgFile = new File(path);
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                }
                webClient.dismissProgress();
                selectedImages.clear();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void compressBitmap(String path, String pathTo) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. RGB_565
            // then stores 2 bytes per pixel in the real decode.
            newOpts.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(path, newOpts);
            // Worked example: a 4000x3000 image with maxSideWidth 850 gives 4000/850 ≈ 4.7, which
            // falls in the 3 to 6 band and becomes 4, so the image decodes at 1000x750. A ratio of
            // 7 becomes 8, and anything above 8 becomes 16.
            float be = (float) Math.max(newOpts.outWidth, newOpts.outHeight) / maxSideWidth;
            if (be > 8.0f)
                be = 16.0f;
            else if (be >= 6.0f)
                be = 8.0f;
            else if (be >= 3.0f)
                be = 4.0f;
            else if (be > 1.5)
                be = 2.0f;
            // A ratio below 2 means no subsampling; for example, a 1200 px long side gives
            // 1200/850 ≈ 1.41, so the image decodes at full size.
            if (be >= 2.0f)
                newOpts.inSampleSize = (int) be;
            newOpts.inJustDecodeBounds = false;
            bm = NBSBitmapFactoryInstrumentation.decodeFile(path, newOpts);
            int quality = 30;
            // A compressQuality of 0.8 gives 80. Values above 1, and the -1 default, keep 30.
            if (compressQuality != -1 && compressQuality <= 1) {
                quality = (int) (compressQuality * 100);
            }
            ActivityUtils.saveBitmap(bm, pathTo,
                    Bitmap.CompressFormat.JPEG, quality);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            throw new RuntimeException(e);
        } finally {
            // The decoded bitmap is recycled whether or not saving succeeded.
            if (bm != null) {
                bm.recycle();
            }
            System.gc();
        }
    }

    /**
     * 读取拍照图片需要旋转的角度
     */
    public static int getExifRotation(String path) {
        // Returns 90, 180 or 270 for the EXIF rotation tags. It returns 0 for normal or mirrored
        // orientations and when the file cannot be read. The second switch passes the same value
        // through unchanged.
        int result = 0;
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int ori = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            switch (rotate) {
                case 90:
                    result = 90;
                    break;
                case 180:
                    result = 180;
                    break;
                case 270:
                    result = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rotates clockwise by flag degrees and saves the result at JPEG quality 100 under topicimg
     * with a timestamp name. null is returned when writing it failed.
     */
    public static File rotateAndSaveBitmap(int flag, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // 设置旋转角度
        matrix.postRotate(flag);

        // 重新生成旋转后的Bitmap对象
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        // Rotated copies are stored under ROOT_PATH/topicimg, apart from the zipimg temporary
        // files, and uploadImagesAsync does not delete them.
        String sdcardPath = AppConfig.ROOT_PATH;
        File imgFile = new File(sdcardPath + "/topicimg/");
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String imageName = sdf.format(new Date()) + ".jpg";
        File file = new File(imgFile, imageName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false result from compress is turned into an exception, so the same cleanup closes
            // the stream, deletes the partial file and returns null.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            file.delete();
            return null;
        }
        return file;
    }

}
