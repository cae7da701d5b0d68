/*
 * Lets a FragmentActivity user take a photo on the camera screen, crop it to a square and keep the
 * resulting file so it can be checked or deleted. requestPermissionsAndCrop asks for storage and
 * camera permission and opens the camera only if both are granted. The caller then passes the
 * returned path to resolvePath, which turns it into a file path and stores imageFile for
 * hasImageFile, getImageFile and deleteImage.
 */
package com.elnoren.mobile.wifi.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.gartetor.util.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import io.reactivex.functions.Consumer;

public class ImageCropper {
    /**
     * Request code passed to startForResult; the activity's onActivityResult receives the result
     * under this code.
     */
    public static final int CROP_REQUEST_CODE = 0xFE21;
    /**
     * Must be a FragmentActivity for the permission request and an Activity for startForResult;
     * any other context fails those casts.
     */
    private Context context;
    private File imageFile;

    public ImageCropper(Context context) {
        this.context = context;
    }

    public void requestPermissionsAndCrop() {
        new RxPermissions((FragmentActivity) context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // granted is true only when both requested permissions were granted.
                        if (granted) {
                            startCropActivity(context);
                        } else {
                            Toaster.showText(context.getApplicationContext(), R.string.fz_permission_camera_write_external_storage);
                        }
                    }
                });
    }

    public void deleteImage() {
        // imageFile is cleared only when the file existed; otherwise the reference is kept.
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
            imageFile = null;
        }
    }

    private void startCropActivity(Context context) {
        // The camera screen opens only when external storage is mounted; otherwise a no-SD-card
        // message is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            JCameraConfig.Builder bulider = new JCameraConfig.Builder();

            JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
            // aspectX and aspectY of 1 give a square crop, and maxPx caps its size at 1024.
            cutImageConfig.aspectX = 1;
            cutImageConfig.aspectY = 1;
            cutImageConfig.maxPx = 1024;
            bulider.withCutImageConfig(cutImageConfig);

            bulider.withCptureType(0);

            bulider.withImageHome(CropHelper.getImageDirectory());

            bulider.withCptureType(1);
            bulider.withStatus(257);
            JCameraActivity.startForResult((Activity) context, bulider.build(), CROP_REQUEST_CODE);
        } else {
            ToastUtils2.showToast(this.context, R.string.msg_no_sdcard);
        }
    }

    public File getImageFile() {
        return imageFile;
    }

    public String resolvePath(Context context, String path) {
        if (path.startsWith("content://")) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = context.getContentResolver().query(Uri.parse(path), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        imageFile = new File(path);
        return path;
    }

    public boolean hasImageFile() {
        return imageFile != null && imageFile.exists();
    }
}
