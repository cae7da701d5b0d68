/*
 * Handles the CLIENT_CHOOSE_IMAGE bridge message from a card web view. onMessage reads the options
 * into fields, then opens the camera, the album, a file or video picker, a combined
 * photo-and-video capture page, or a bottom popup that offers camera or album. Each launched
 * screen comes back through onActivityResult, which collects picks into selectedImages and sets a
 * flag. That flag triggers a hand-off chosen by chooseType: an upload list page, compression plus
 * third-party cloud upload, or Base64 JSON passed to triggerJs as CLIENT_CHOOSE_IMAGE_RESULT. The
 * option fields set by a message are shared state that later steps read, so each new message
 * restarts the flow, while videos and picked files are handed to MediaUploadHelper.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.widget.AnimationEndListener;
import com.elnoren.util.AppConfig;
import com.gartetor.R;
import com.gartetor.common.ImageItem;
import com.gartetor.provider.AppFileProvider;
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

/**
 * 选择图像协议
 */
@NBSInstrumented
public class ChooseImageProtocol extends BaseJsBridge implements View.OnClickListener {
    private static final int ROTATE_180 = 180;
    private static final int MAX_SIZE = 1024;
    /**
     * Longest side in pixels that compressBitmap aims for when a message gives no maxSideWidth.
     */
    public static final int DEFAULT_MAX_SIDE_WIDTH = 850;
    /**
     * The request codes 0xff51 to 0xff57 are all distinct, and onActivityResult uses them to tell
     * which launched screen is returning.
     */
    private static final int REQUEST_CAMERA = 0xff51;// 拍照
    private static final int REQUEST_ALBUM = 0xff52;// 相册中选择
    private static final int REQUEST_CROP = 0xff53;// 剪切图片

    private static int REQUEST_PICK_FILE = 0xff54; // 第三方文件夹
    private static int REQUEST_VIDEO = 0xff55; // 有限制的视频选择页
    private static int REQUEST_MULTI_IMAGES = 0xff56; // 多图合一的页面
    private static final int REQUEST_JCAMERA = 0xff57;// 照片、短视频

    /**
     * Values of the camare option. 0 and 5 both open the camera, while 3 matches no branch in
     * onMessage and ends at the menu. After a pick, 3, 5, 6 and 7 go to the upload list page and 4
     * goes to cloud upload.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_PICK_FILE = 2;
    private static final int TYPE_MIXED = 3; // 图片和视频的混合采集页面
    private static final int TYPE_THIRD_PARTY = 4;
    private static final int TYPE_CAMERA_ALBUM = 5; // 图片(相机、系统相册)
    private static final int TYPE_VIDEO = 6;
    private static final int TYPE_JCAMERA = 7; // 扩展视频、照片选择
    /**
     * Set to -1 when the message has no camare key. A pick made from the menu then ends in
     * uploadImagesAsJson.
     */
    private int chooseType;

    private CardContentFragment fragment;

    private PopupWindow menuPopup;

    private View menuView;

    private Handler handler = new Handler();

    /**
     * Picks gathered for the current request. The list is cleared at each new message and after
     * each hand-off, and it is replaced outright by the list the album returns in multi mode.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Starts from a resource integer and keeps its previous value when a message omits
     * maxImageCount.
     */
    private int maxImageCount = 9;

    /**
     * Set just before the camera is launched. onActivityResult reads the photo from this file, not
     * from the result intent.
     */
    private File cameraFile;
    /**
     * Output file returned by CropHelper. The REQUEST_CROP result adds it as the picked image.
     */
    private File cropFile;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private View menuButtons;
    /**
     * True while the slide-out animation runs, so further hide calls are ignored until it ends.
     */
    private boolean animating = false;
    private boolean singleImage = false;
    private boolean allowsEditing;
    /**
     * -1 stands for unset here. optDouble in onMessage yields NaN for a missing key, and
     * compressBitmap's check also falls back to quality 30 for NaN.
     */
    private double compressQuality = -1;
    private int maxSideWidth = DEFAULT_MAX_SIDE_WIDTH;

    private String imageFileName;

    private MediaUploadHelper mediaUploader;

    /**
     * optLong gives 0 when the key is absent; the value is passed unchanged to the size-limited
     * video send.
     */
    private long maxVideoSize;

    public ChooseImageProtocol(CardContentFragment fragment, CardWebView workView) {
        super(fragment, workView);
        this.fragment = fragment;
        handlerName = "CLIENT_CHOOSE_IMAGE";
        // This default cap is read once here. A message can override it, and the override persists
        // into later messages.
        maxImageCount = fragment.getResources().getInteger(R.integer.img_choose_maxSize);
        slideInAnimation = AnimationUtils.loadAnimation(activity, com.elnoren.mobile.R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, com.elnoren.mobile.R.anim.slide_out_bottom);
        initMenu();
        mediaUploader = new MediaUploadHelper();
    }

    @Override
    public void onMessage(String message) {
        try {
            // Clearing first keeps picks from an earlier request out of this one.
            selectedImages.clear();
            if (message != null) {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(message);
                singleImage = jsonObject.optBoolean("singleImage");
                // The key is spelled camare. A missing key gives -1, which matches no branch and
                // falls through to the menu.
                chooseType = jsonObject.optInt("camare", -1);
                allowsEditing = jsonObject.optBoolean("allowsEditing", true);
                compressQuality = jsonObject.optDouble("compressQuality");
                maxImageCount = jsonObject.optInt("maxImageCount", maxImageCount);
                // Unlike maxImageCount, this resets to 850 whenever the key is absent.
                maxSideWidth = jsonObject.optInt("maxSideWidth", DEFAULT_MAX_SIDE_WIDTH);
                maxVideoSize = jsonObject.optLong("maxVideoSize");

                if (chooseType == TYPE_NONE || chooseType == TYPE_CAMERA_ALBUM) {
                    requestCameraPermission();
                    return;
                } else if (chooseType == TYPE_PICK_FILE) {
                    // The result arrives as either REQUEST_PICK_FILE or REQUEST_VIDEO, and
                    // onActivityResult handles both.
                    MediaUploadHelper.startVideoSelect(activity, REQUEST_PICK_FILE, REQUEST_VIDEO);
                    return;
                } else if (chooseType == TYPE_THIRD_PARTY) {
                    // thirdDataType 0 opens the camera, 1 the menu and 2 the file or video picker.
                    // Any other value returns without opening anything, not even the menu.
                    int thirdDataType = jsonObject.optInt("thirdDataType");

                    if (thirdDataType == 0) {// 图片采集
                        requestCameraPermission();
                    } else if (thirdDataType == 1) {// 图片源的选择
                        showMenu();
                    } else if (thirdDataType == 2) {// 视频或者其他文件
                        MediaUploadHelper.startVideoSelect(activity, REQUEST_PICK_FILE, REQUEST_VIDEO);
                    }
                    return;
                } else if (chooseType == TYPE_VIDEO) {
                    // TYPE_VIDEO opens the image album, and its picks later go to the upload list
                    // page.
                    openAlbum();
                    return;
                } else if (chooseType == TYPE_JCAMERA) {
                    // The capture page receives maxImageCount, and its result comes back as
                    // REQUEST_JCAMERA.
                    mediaUploader.startJCamera(activity, maxImageCount, REQUEST_JCAMERA);
                    return;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a null message, a JSON error, or any type without its own branch, TYPE_MIXED
        // included.
        showMenu();
    }

    private void showMenu() {
        hideKeyboard();
        setMenuVisible(true);
    }

    /**
     * Built once, from the constructor. The popup gets a background drawable together with outside
     * touch, which PopupWindow needs for a tap outside to dismiss it.
     */
    public void initMenu() {
        menuPopup = new PopupWindow(activity);
        menuView = activity.getLayoutInflater().inflate(com.elnoren.mobile.R.layout.choosemenuview, null);
        menuButtons = menuView.findViewById(com.elnoren.mobile.R.id.menuBtns);
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        menuPopup.setContentView(menuView);

        Button btn_camera = (Button) menuView.findViewById(com.elnoren.mobile.R.id.choose_camera);
        Button btn_pick = (Button) menuView.findViewById(com.elnoren.mobile.R.id.choose_pick);
        Button btn_cannel = (Button) menuView.findViewById(com.elnoren.mobile.R.id.choose_canncel);

        btn_camera.setOnClickListener(this);
        btn_pick.setOnClickListener(this);
        btn_cannel.setOnClickListener(this);
        // The button panel gets a listener only so it consumes taps. onClick has no branch for it,
        // so a tap on the panel background does not reach rlMain, whose click closes the menu.
        menuButtons.setOnClickListener(this);
        menuView.findViewById(com.elnoren.mobile.R.id.rlMain).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Camera and album close the popup after a short delay without the slide-out. Cancel and
        // the outer area use the animated hide.
        if (v.getId() == com.elnoren.mobile.R.id.choose_camera) {
            requestCameraPermission();
            dismissMenuDelayed();
        } else if (v.getId() == com.elnoren.mobile.R.id.choose_pick) {// 从相册中选择照片
            openAlbum();
            dismissMenuDelayed();
        } else if (v.getId() == com.elnoren.mobile.R.id.choose_canncel || v.getId() == com.elnoren.mobile.R.id.rlMain) {
            setMenuVisible(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openAlbum() {
        // Single mode caps the album at one image and asks it to crop when editing is allowed.
        // Multi mode passes the current picks along and caps at maxImageCount.
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        if (singleImage) {
            intent.putExtra("imgMaxSize", 1);
            intent.putExtra("albumChooseModle", 0);

            if (allowsEditing) {
                intent.putExtra("crop", true);
                intent.putExtra("setOutputSixe", false);
            }
        } else {
            intent.putExtra("selectedBmp", (Serializable) selectedImages);
            intent.putExtra("canChooseOriginalImg", 1);
            intent.putExtra("imgMaxSize", maxImageCount);
        }

        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void setMenuVisible(boolean visible) {
        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // A call that matches the current state does nothing, so a repeated show or hide has no
        // effect.
        if (visible && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // Registering the shown popup with DialogManager happens on each show.
            DialogManager.getInstance().addPopupWindow(menuPopup);
            menuButtons.startAnimation(slideInAnimation);
        } else if (!visible && menuPopup.isShowing()) {
            // A second hide during the slide-out would replace the listener mid-animation, so it
            // is dropped.
            if (animating) {
                return;
            }

            slideOutAnimation.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dismiss is posted to run after the animation callback returns, while
                    // animating is cleared immediately.
                    menuButtons.post(new Runnable() {

                        @Override
                        public void run() {
                            menuPopup.dismiss();
                        }
                    });
                    animating = false;
                }
            });
            menuButtons.startAnimation(slideOutAnimation);
        }
    }

    // 获取读写权限，只有在有权限的情况下，才能启动相机进行拍照
    @SuppressLint({"CheckResult", "NewApi"})
    private void requestCameraPermission() {
        // RxPermissions emits true only when both storage and camera are granted. The camera opens
        // only in that case; otherwise a toast is shown.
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

    private void openCamera() {
        // 判断是否有SD卡
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(activity, R.string.msg_no_sdcard);
            return;
        }

        String filepath = CropHelper.getImageDirectory();
        // Names are millisecond timestamps in the form yyyyMMddHHmmssSSS.jpg.
        imageFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        cameraFile = new File(filepath, imageFileName);
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        // The camera app receives a content URI from the app's file provider that points at
        // cameraFile, and it writes the photo there.
        Uri uri = AppFileProvider.getUriForFile(activity, "com.elnoren.mobile.henangongyedaxue.appFileProvider", cameraFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        fragment.startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void dismissMenuDelayed() {
        // After 210 ms the popup is closed directly, with no slide-out. The null and isShowing
        // checks cover a menu that was already closed by then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
            }
        }, 210);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // next marks that selectedImages is ready for the hand-off at the end. Branches that
        // forward results elsewhere leave it false.
        boolean next = false;
        if (requestCode == REQUEST_CAMERA) {
            next = resultCode == Activity.RESULT_OK;

            if (next) {
                if (cameraFile == null) {
                    return;
                }

                // A single editable photo goes through a 1:1 crop first. next stays false and the
                // image is added only when REQUEST_CROP returns.
                if (singleImage && allowsEditing) {
                    next = false;
                    cropFile = CropHelper.cropImageWithRatio(activity, Uri.fromFile(cameraFile).toString(), 1, 1, REQUEST_CROP);
                } else {
                    // A photo with an EXIF rotation is decoded at half size (inSampleSize 2),
                    // rotated and saved as a new JPEG. If saving returns null, the unrotated
                    // original path is used.
                    int pictureDegree = readExifRotation(cameraFile.getPath());
                    if (pictureDegree != 0) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 2;
                        //根据路径加载bitmap对象
                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(cameraFile.getPath(), opts);
                        File file = rotateAndSaveBitmap(pictureDegree, bitmap);
                        ImageItem item = new ImageItem();
                        item.setImagePath(file != null ? file.getPath() : cameraFile.getPath());
                        bitmap.recycle();
                        selectedImages.add(item);
                    } else {
                        ImageItem item = new ImageItem();
                        item.setImagePath(cameraFile.getPath());
                        selectedImages.add(item);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            next = resultCode == Activity.RESULT_OK;
            if (next) {
                if (data == null) {
                    return;
                }

                if (singleImage && allowsEditing) {
                    // In single crop mode the album returns a path string, not a list.
                    String cropFile = data.getStringExtra("cutImagePath");

                    if (StringUtils.isEmpty(cropFile)) {
                        return;
                    }
                    String filePath = cropFile;
                    String cropPath = cropFile;
                    if (cropPath.startsWith("content://")) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = activity.getContentResolver().query(Uri.parse(cropPath), proj, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                                cursor.moveToFirst();
                                filePath = cursor.getString(column_index);
                            }
                            cursor.close();
                        }
                    } else if (cropPath.startsWith("file://")) {
                        filePath = cropPath.substring(7);
                    }
                    ImageItem item = new ImageItem();
                    item.setImagePath(filePath);
                    selectedImages.add(item);
                } else {
                    // Multi mode replaces the list with the album's list, which started from the
                    // picks passed in openAlbum.
                    selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            next = resultCode == Activity.RESULT_OK;
            if (next) {
                // Both the result intent and the file from the crop launch must be present, or
                // nothing is added.
                if (data == null || cropFile == null) {
                    return;
                }

                ImageItem item = new ImageItem();
                item.setImagePath(cropFile.getPath());
                selectedImages.add(item);
            }
        } else if (requestCode == REQUEST_PICK_FILE) {
            // Here only an explicit cancel sends the cancel result. REQUEST_VIDEO below sends it
            // for any non-OK code.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (chooseType == TYPE_THIRD_PARTY) {
                    handlePickedUri(uri);
                } else {
                    // Outside third-party mode, the picked URI goes through the size-limited video
                    // send with maxVideoSize.
                    mediaUploader.sendVideoWithLimit(activity, uri, chooseType, maxVideoSize, this);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // This picker returns its choice as a video_uri string extra rather than through
                // getData.
                String uriStr = data.getStringExtra("video_uri");
                Uri uri = Uri.parse(uriStr);
                if (chooseType == TYPE_THIRD_PARTY) {
                    handlePickedUri(uri);
                } else {
                    mediaUploader.sendVideoWithLimit(activity, uri, chooseType, maxVideoSize, this);
                }
            } else {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_MULTI_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                // The upload list page returns a JSON string of images that is forwarded as the
                // final result. next stays false, so the flow ends here.
                if (data != null) {
                    String json = data.getStringExtra("images");
                    mediaUploader.sendCameraResult(json, chooseType, this);
                    selectedImages.clear();
                }
            }
        } else if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    JCameraResult cameraResult = data.getParcelableExtra("data");
                    if (cameraResult != null) {
                        int mode = cameraResult.getOptMode();
                        // Mode 1 means images: each URI's scheme-specific part becomes the path
                        // and next is set. Any other mode is sent as a video with the size limit.
                        if (mode == 1) {
                            List<Uri> imageUris = cameraResult.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : imageUris) {
                                String filePath = uri.getSchemeSpecificPart();
                                ImageItem item = new ImageItem();
                                item.setImagePath(filePath);
                                selectedImages.add(item);
                            }
                            next = true;
                        } else {
                            Uri uri = cameraResult.getVideoUri();
                            mediaUploader.sendVideoWithLimit(activity, uri, chooseType, maxVideoSize, this);
                        }
                    }
                }
            }
        }

        if (next) {
            // For TYPE_MIXED, CAMERA_ALBUM, VIDEO and JCAMERA, the picks open the upload list
            // page, which returns as REQUEST_MULTI_IMAGES. Third-party picks are compressed and
            // uploaded to the cloud. Every other type, including 0, 2 and -1 from the menu, sends
            // each image as Base64 JSON.
            if (chooseType == TYPE_MIXED || chooseType == TYPE_CAMERA_ALBUM || chooseType == TYPE_VIDEO || chooseType == TYPE_JCAMERA) {
                // 使用新的页面完成多图合一的效果
                mediaUploader.openUploadList(fragment, selectedImages, REQUEST_MULTI_IMAGES);
            } else if (chooseType == TYPE_THIRD_PARTY) {
                prepareImages();
            } else {
                uploadImagesAsJson();
            }
        }
    }

    private void sendCancelResult() {
        try {
            // Tells the page the pick was cancelled, with result -1 and the current type under the
            // key camera. JSON errors are only logged.
            JSONObject result = new JSONObject();
            result.put("result", -1);
            result.put("camera", chooseType);

            triggerJs("CLIENT_CHOOSE_IMAGE_RESULT", NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePickedUri(Uri uri) {
        mediaUploader.sendThirdCloudVideo(activity, uri, this);
    }

    /**
     * 完成图片的压缩，然后发送
     */
    private void prepareImages() {
        // The background task gets a copy, so later changes to selectedImages do not affect this
        // batch.
        final List<ImageItem> images = new ArrayList<>(selectedImages);
        new AsyncTask<Void, Void, List<ImageItem>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected List<ImageItem> doInBackground(Void... args) {
                List<ImageItem> tmpImages = new ArrayList<>();
                for (ImageItem image : images) {
                    try {
                        String filepath = image.getImagePath();
                        ImageItem tmpImage = new ImageItem();
                        // Images marked original keep their path. Others are compressed into a new
                        // file under topicimg/zipimg, and an image that throws is left out of the
                        // batch.
                        if (image.isUploadOriginal()) {
                            tmpImage.setImagePath(filepath);
                            tmpImage.setUploadOriginal(true);
                        } else {
                            String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                            File zipImgFile = new File(AppConfig.rootPath + "/topicimg/zipimg/", fileName);
                            if (!zipImgFile.getParentFile().exists()) {
                                zipImgFile.getParentFile().mkdirs();
                            }
                            compressBitmap(filepath, zipImgFile.getAbsolutePath());
                            tmpImage.setImagePath(zipImgFile.getAbsolutePath());
                            tmpImage.setUploadOriginal(false);
                        }
                        tmpImages.add(tmpImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return tmpImages;
            }

            @Override
            protected void onPostExecute(List<ImageItem> list) {
                // Nothing is sent when the activity is finishing or no image made it through.
                if (ChooseImageProtocol.this.activity.isFinishing()) {
                    return;
                }
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The compressed list goes to the cloud upload with this protocol as the callback,
                // and the picks are cleared once it is sent.
                mediaUploader.sendThirdCloudImages(activity, list, ChooseImageProtocol.this);
                selectedImages.clear();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void uploadImagesAsJson() {
        // Works on a copy, for the same reason as in prepareImages.
        final List<ImageItem> images = new ArrayList<>(selectedImages);
        new AsyncTask<Void, String, List<String>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected List<String> doInBackground(Void... args) {
                List<String> tmpPaths = new ArrayList<>();

                for (ImageItem image : images) {
                    // Each image becomes its own message of the form
                    // {"files":[{"name","type","data"}]}, where data is the file in Base64. It is
                    // published as progress, so triggerJs runs on the main thread once per image.
                    JSONArray msg = new JSONArray();
                    JSONObject dataObj = new JSONObject();
                    try {
                        String filepath = image.getImagePath();
                        String name;
                        if (image.isUploadOriginal()) {
                            name = new File(filepath).getName();
                        } else {
                            //压缩文件
                            String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                            File zipImgFile = new File(AppConfig.rootPath + "/topicimg/zipimg/", fileName);
                            if (!zipImgFile.getParentFile().exists()) {
                                zipImgFile.getParentFile().mkdirs();
                            }
                            compressBitmap(filepath, zipImgFile.getAbsolutePath());
                            filepath = zipImgFile.getAbsolutePath();
                            name = zipImgFile.getName();
                            // Only compressed copies are recorded, so cleanup never deletes an
                            // original.
                            tmpPaths.add(filepath);
                        }

                        // The text after the last dot chooses the MIME type, so x.jpg gives jpg
                        // and image/jpeg. A name without a dot uses the whole name as the
                        // extension.
                        String ext = name.substring(name.lastIndexOf(".") + 1);
                        dataObj.put("name", name);
                        dataObj.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
                        String data = VideoUploadUtils.encodeFileToBase64(filepath);
                        dataObj.put("data", data);
                        msg.put(dataObj);
                        JSONObject wrapperObj = new JSONObject();
                        wrapperObj.put("files", msg);
                        publishProgress(!(wrapperObj instanceof JSONObject) ? wrapperObj.toString() : NBSJSONObjectInstrumentation.toString((wrapperObj)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return tmpPaths;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                sendProgress(progress);
            }

            protected void sendProgress(String... progress) {
                triggerJs("CLIENT_CHOOSE_IMAGE_RESULT", progress[0]);
            }

            @Override
            protected void onPostExecute(List<String> tmpPaths) {
                // Runs after every image has been published. It deletes the compressed temp files
                // and clears the picks.
                cleanupTempFiles(tmpPaths);
            }

            protected void cleanupTempFiles(List<String> tmpPaths) {
                for (String path : tmpPaths) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                selectedImages.clear();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 按最大边长压缩图片文件
     */
    private void compressBitmap(String source, String target) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first decode reads only the dimensions, which are used to choose a sample size.
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(source, options);
            int w = options.outWidth;
            int h = options.outHeight;
            float be = (float) Math.max(w, h);
            // be is the longest side divided by maxSideWidth, rounded up to a step. For example,
            // 4000x3000 at 850 gives 4.7, which becomes 4 and decodes to about 1000x750. A ratio
            // of 1.5 or less stays below 2 and decodes at full size.
            be = be / maxSideWidth;
            if (be > 8.0f) {
                be = 16.0f;
            } else if (be >= 6.0f) {
                be = 8.0f;
            } else if (be >= 3.0f) {
                be = 4.0f;
            } else if (be > 1.5) {
                be = 2.0f;
            }

            if (be >= 2.0) {
                options.inSampleSize = (int) be;
            }
            options.inJustDecodeBounds = false;
            bm = NBSBitmapFactoryInstrumentation.decodeFile(source, options);
            int quality = 30;
            // The default JPEG quality is 30. A compressQuality from 0 to 1 scales it, so 0.8
            // gives 80, while NaN from a missing option fails the <= test and keeps 30.
            if (compressQuality != -1 && compressQuality <= 1) {
                quality = (int) (compressQuality * 100);
            }

            ActivityUtils.saveBitmap(bm, target, Bitmap.CompressFormat.JPEG, quality);

        } catch (OutOfMemoryError ofm) {
            // Out-of-memory errors are logged and not rethrown.
            ofm.printStackTrace();
            System.gc();
        } finally {
            // The decoded bitmap is recycled and a collection is requested on every exit path.
            if (bm != null) {
                bm.recycle();
                bm = null;
            }
            System.gc();
        }
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readExifRotation(String path) {
        // EXIF orientations 90, 180 and 270 map to those degrees. Any other tag, mirrored ones
        // included, or a read error gives 0.
        int rotation = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * 旋转图片并保存到文件
     */
    public static File rotateAndSaveBitmap(int rotation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Filtering is on for the rotated copy. The bitmap passed in is left for the caller to
        // recycle.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File dir = new File(AppConfig.rootPath + "/topicimg/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The file is saved at JPEG quality 100 under topicimg with a timestamp name. A failed
            // compress is turned into an exception, so the partial file is deleted and null is
            // returned.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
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

        // null is returned when writing failed.
        return file;
    }

}
