/*
 * Asks for the camera permission through RxPermissions on a fresh start, and
 * CameraPermissionConsumer routes the answer. If granted, onPermissionGranted makes an output
 * file, exposes it as a content URI and starts the system image or video capture intent. If
 * refused, onPermissionRefused shows a toast and closes. onActivityResult wraps the written file
 * in a JCameraResult and closes either way. outputFile is carried through onSaveInstanceState so
 * that a recreated activity can still find the capture.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.gartetor.provider.AppFileProvider;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Takes a photo (or, with status 257, records a video) through the device's camera once the camera
 * permission is granted, and hands it back as a JCameraResult under "data". The JCameraConfig comes
 * under "JCameraConfig".
 */
public class JCameraActivity extends KeyboardAwareActivity {

    /** JCameraConfig status that asks for a video only. */
    public static final int STATUS_ONLY_VIDEO = 257;

    /**
     * Lets onActivityResult tell the capture reply from any other.
     */
    private static final int REQUEST_CAPTURE = 1;
    /**
     * The authority handed to AppFileProvider.getUriForFile for the output file's URI.
     */
    private static final String FILE_PROVIDER = "com.elnoren.mobile.henangongyedaxue.appFileProvider";
    /**
     * The saved-state key under which the output file's absolute path survives recreation.
     */
    private static final String STATE_OUTPUT_FILE = "outputFile";

    private JCameraConfig config;
    /**
     * Set in onPermissionGranted, restored in onCreate and checked in onActivityResult; it stays
     * null until a capture is started.
     */
    private File outputFile;

    /**
     * The config travels under JCameraConfig.TAG_CONFIG, the key onCreate reads.
     */
    public static Intent createIntent(android.content.Context context, JCameraConfig config) {
        Intent intent = new Intent(context, JCameraActivity.class);
        intent.putExtra(JCameraConfig.TAG_CONFIG, config);
        return intent;
    }

    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        activity.startActivityForResult(createIntent(activity, config), requestCode);
    }

    /**
     * The fragment variant delivers the result to the fragment's own onActivityResult.
     */
    public static void start(Fragment fragment, JCameraConfig config, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), config), requestCode);
    }

    /**
     * Same as start.
     */
    public static void startForResult(Activity activity, JCameraConfig config, int requestCode) {
        start(activity, config, requestCode);
    }

    /**
     * Same as start.
     */
    public static void startForResult(Fragment fragment, JCameraConfig config, int requestCode) {
        start(fragment, config, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(JCameraConfig.TAG_CONFIG);
        // Without an extra, a default JCameraConfig is used, so later getStatus calls always have
        // an object.
        if (config == null) {
            config = new JCameraConfig();
        }
        // Only a fresh start asks for the permission and opens the camera. A recreated activity is
        // still waiting for that capture and only needs the file path back.
        if (savedInstanceState == null) {
            new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new CameraPermissionConsumer(this));
        } else if (savedInstanceState.getString(STATE_OUTPUT_FILE) != null) {
            outputFile = new File(savedInstanceState.getString(STATE_OUTPUT_FILE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outputFile != null) {
            outState.putString(STATE_OUTPUT_FILE, outputFile.getAbsolutePath());
        }
    }

    /**
     * Opens the camera app; its picture or video goes to a new file.
     */
    void onPermissionGranted() {
        // Status 257 selects video; every other status takes a photo.
        boolean video = config.getStatus() == STATUS_ONLY_VIDEO;
        String home = video ? config.getVideoHome() : config.getImageHome();
        // With no configured home, the file goes in a "camera" folder under the external cache, or
        // under the internal cache when there is no external cache.
        File dir = home != null ? new File(home) : new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has millisecond precision plus ".mp4" or ".jpg", so captures taken a
        // millisecond apart get different files.
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + (video ? ".mp4" : ".jpg");
        outputFile = new File(dir, name);
        // A content URI, together with the write grant below, lets the separate camera app write
        // into this app's file.
        Uri uri = AppFileProvider.getUriForFile(this, FILE_PROVIDER, outputFile);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A limit is passed only for video and only when the configured duration is positive; 0
        // means no limit.
        if (video && config.getDuration() > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getDuration());
        }
        try {
            // If no app can handle the intent, the exception is caught and the screen closes
            // without a result, which the caller receives as RESULT_CANCELED.
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * The camera permission was refused: tells the user and closes.
     */
    static void onPermissionRefused(JCameraActivity activity, JCameraActivity context) {
        Toast.makeText(context, "Camera permission is needed to take a picture", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies to other request codes are left alone.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A capture counts only when the camera replied OK and the file really exists; otherwise
        // the caller gets RESULT_CANCELED.
        if (resultCode == RESULT_OK && outputFile != null && outputFile.exists()) {
            JCameraResult result = new JCameraResult();
            // The result carries a plain file URI to the output, not the content URI given to the
            // camera.
            Uri uri = Uri.fromFile(outputFile);
            if (config.getStatus() == STATUS_ONLY_VIDEO) {
                result.setOptMode(JCameraResult.MODE_VIDEO);
                result.setVideoUri(uri);
            } else {
                result.setOptMode(JCameraResult.MODE_IMAGE);
                // A photo is returned as a one-element URI list.
                List<Uri> uris = new ArrayList<>();
                uris.add(uri);
                result.setImageUris(uris);
            }
            Intent intent = new Intent();
            intent.putExtra("data", result);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Closes after either outcome, so the caller always gets an answer.
        finish();
    }

    /**
     * The RxPermissions request emits whether the permission was granted; this raw Consumer
     * receives that value.
     */
    static class CameraPermissionConsumer implements Consumer {
        final JCameraActivity activity;

        CameraPermissionConsumer(JCameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void accept(Object value) throws Exception {
            // The value is cast to Boolean; any other type throws ClassCastException.
            handleResult((Boolean) value);
        }

        /**
         * A grant opens the camera right away.
         */
        public void handleResult(Boolean granted) throws Exception {
            if (granted.booleanValue()) {
                this.activity.onPermissionGranted();
            } else {
                // Called when the permission is refused; what it does is not shown here.
                JCameraActivity.onPermissionRefused(this.activity, this.activity);
            }
        }
    }
}
