/*
 * Starts a uCrop crop of an image URI into a new JPEG in the app's "images" cache directory, and
 * separately measures an image to choose a display width. Each crop method first asks
 * getImageDirectory for the folder and shows the no_sdcard toast and returns null when it is
 * empty. Otherwise it builds the destination file and applies the same black bars, frame, gesture
 * and JPEG options. It then launches the crop activity under requestCode and returns the
 * destination File for the caller to read once the result comes back. The variants differ in
 * aspect ratio, output size cap, file naming, and whether an Activity or a Fragment receives the
 * result.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.gartetor.cache.AppCacheDir;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropHelper {

    /**
     * Lower bound of the width reported by loadImageWidth.
     */
    private static final int MIN_SIZE = 180;
    /**
     * Upper bound of that width. Combined with MIN_SIZE, every reported width lies between 180 and
     * 1024.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * outputX and outputY cap the cropped image size through withMaxResultSize. The returned File
     * is only the target path, and uCrop fills it when the crop is confirmed.
     */
    public static File cropImage(Activity act, String uri, int aspectX,
                                 int aspectY, int outputX, int outputY, int requestCode) {
        String path = getImageDirectory();
        if (path == null || path.isEmpty()) {
            Toast.makeText(act, act.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return null;
        }
        // Named by the current epoch milliseconds. Two calls within the same millisecond would get
        // the same name.
        File file = new File(path, System.currentTimeMillis() + ".jpg");
        Uri destination = Uri.fromFile(file);
        // The source string is read with Uri.parse, so it must already be in URI form.
        UCrop uCrop = UCrop.of(Uri.parse(uri), destination);
        uCrop.withAspectRatio(aspectX, aspectY);
        uCrop.withMaxResultSize(outputX, outputY);
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(Color.BLACK);
        options.setToolbarColor(Color.BLACK);
        options.setFreeStyleCropEnabled(true);// 自由缩放
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);// 生成格式
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.ALL);
        options.setMaxScaleMultiplier(3);// 放大3倍
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);
        uCrop.withOptions(options);
        uCrop.start(act, requestCode);
        return file;
    }

    /**
     * Same setup as cropImage, except that no maximum result size is set.
     */
    public static File cropImageWithRatio(Activity act, String uri, int aspectX,
                                          int aspectY, int requestCode) {
        String path = getImageDirectory();
        if (path == null || path.isEmpty()) {
            Toast.makeText(act, act.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return null;
        }
        File file = new File(path, System.currentTimeMillis() + ".jpg");
        Uri destination = Uri.fromFile(file);
        UCrop uCrop = UCrop.of(Uri.parse(uri), destination);
        uCrop.withAspectRatio(aspectX, aspectY);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);// 生成格式
        options.setToolbarColor(Color.BLACK);
        options.setStatusBarColor(Color.BLACK);
        options.setFreeStyleCropEnabled(true);// 自由缩放
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.ALL);
        options.setMaxScaleMultiplier(3);// 放大3倍
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);
        uCrop.withOptions(options);
        uCrop.start(act, requestCode);
        return file;
    }

    /**
     * Builds the intent and starts it from the fragment, so the result arrives in the fragment's
     * onActivityResult with requestCode. The fragment must be attached, because its context and
     * resources are used.
     */
    public static File cropImageFromFragment(Fragment fragment, String uri, int aspectX,
                                          int aspectY, int requestCode) {
        String path = getImageDirectory();
        if (path == null || path.isEmpty()) {
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return null;
        }
        File file = new File(path, System.currentTimeMillis() + ".jpg");
        Uri destination = Uri.fromFile(file);
        UCrop uCrop = UCrop.of(Uri.parse(uri), destination);
        uCrop.withAspectRatio(aspectX, aspectY);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);// 生成格式
        options.setToolbarColor(Color.BLACK);
        options.setStatusBarColor(Color.BLACK);
        options.setFreeStyleCropEnabled(true);// 自由缩放
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.ALL);
        options.setMaxScaleMultiplier(3);// 放大3倍
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);
        uCrop.withOptions(options);
        // Unlike the Activity variants, this uses getIntent plus the fragment's own
        // startActivityForResult instead of uCrop.start.
        fragment.startActivityForResult(uCrop.getIntent(fragment.getContext()), requestCode);
        return file;
    }

    /**
     * No aspect ratio or size cap is set, and the file is named from the current time rather than
     * epoch milliseconds.
     */
    public static File cropImageToDateFile(Activity activity, String uri, int requestCode) {
        String path = getImageDirectory();
        if (path == null || path.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return null;
        }
        // The pattern gives a 17-digit name down to milliseconds, in the default locale and time
        // zone.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = s.format(new Date()) + ".jpg";
        File file = new File(path, fileName);
        Uri destination = Uri.fromFile(file);
        UCrop uCrop = UCrop.of(Uri.parse(uri), destination);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);// 生成格式
        options.setStatusBarColor(Color.BLACK);
        options.setToolbarColor(Color.BLACK);
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.ALL);
        options.setMaxScaleMultiplier(3);// 放大3倍
        options.setFreeStyleCropEnabled(true);// 自由缩放
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);
        uCrop.withOptions(options);
        uCrop.start(activity, requestCode);
        return file;
    }

    /**
     * Returns "" when external storage is not mounted, which every crop method treats as failure.
     * Otherwise it creates the "images" cache folder if absent and returns its path.
     */
    public static String getImageDirectory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File file = AppCacheDir.getInstance().getFile("images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    /**
     * Receives the width chosen by loadImageWidth.
     */
    public interface SizeCallback {
        void onWidthReady(int width);
    }

    /**
     * Loads the image as a Bitmap through Glide and reports one width derived from its size.
     */
    public static void loadImageWidth(Context context, String url, final SizeCallback callback) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // Examples: 2000x1500 gives 1024, because both sides reach MAX_SIZE.
                            // 3000x800 takes the smaller side and gives 800. 100x150 gives 100,
                            // which is raised to 180.
                            if (width >= MAX_SIZE && height >= MAX_SIZE) {
                                width = MAX_SIZE;
                            } else {
                                width = width > height ? height : width;
                                width = width < MIN_SIZE ? MIN_SIZE : width;
                            }
                            // The bitmap is only used to measure it; it belongs to Glide, so it
                            // is left for Glide to release.
                            // If nothing was loaded, the callback is never called.
                            if (callback != null) {
                                callback.onWidthReady(width);
                            }
                        }
                    }

                });
    }
}
