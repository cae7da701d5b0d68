package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

public class AvatarSelectFragment extends BaseFragment {
    /**
     * The request codes tell the results of the camera and album activities apart in
     * onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 61412;
    private static final int REQUEST_SELECT_IMAGE = 61413;
    private static final int REQUEST_CROP = 61414;
    private static final int MAX_PIXEL = 1024;
    private static final int CROP_SIZE = 180;
    /**
     * Set in onAttach and used for inflating, toasts, intents and content queries, so the fragment
     * must be attached before any of these run.
     */
    protected Activity activity;
    private File cameraFile;
    private File cropFile;
    /**
     * Crop aspect ratio sent to both the camera and the album picker; the default 1:1 gives a
     * square crop, and subclasses may change it before showing the options.
     */
    protected int aspectX = 1;
    protected int aspectY = 1;
    protected boolean setOutputSize = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Needs the fragment's view to exist and to contain R.id.parentView, which anchors the popup.
     * A null, empty or blank previewUrl hides the preview row.
     */
    protected void showAvatarOptions(final String previewUrl) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_group_avatar_options, null);
        // Full screen and focusable, so the popup takes all touches until it is dismissed.
        final PopupWindow pwImgSelect = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwImgSelect.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        pwImgSelect.setOutsideTouchable(false);
        pwImgSelect.setAnimationStyle(R.style.popup_window);
        View rootView = getView();

        // Tapping the backdrop container dismisses the popup without choosing anything.
        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pwImgSelect.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pwImgSelect.showAtLocation((View) rootView.findViewById(R.id.parentView), Gravity.CENTER, 0, 0);
        DialogManager.getInstance().register(pwImgSelect);

        TextView btnTakePhoto = (TextView) contentView.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Each action dismisses the popup before starting its activity.
                pwImgSelect.dismiss();
                startTakePhoto();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView btnSelectImage = (TextView) contentView.findViewById(R.id.btnSelectImage);
        // The label is set in code, overriding any text from the layout.
        btnSelectImage.setText("从相册选择");
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pwImgSelect.dismiss();
                startSelectImage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        LinearLayout llPreview = (LinearLayout) contentView.findViewById(R.id.llPreview);

        if (!StringUtils.isBlank(previewUrl)) {
            llPreview.setVisibility(View.VISIBLE);
            TextView btnPreview = (TextView) llPreview.findViewById(R.id.btnPreview);
            btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    pwImgSelect.dismiss();
                    previewAvatar(previewUrl);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            llPreview.setVisibility(View.GONE);
        }

        TextView btnCancel = (TextView) contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pwImgSelect.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Aborts with a toast when getImageDir returns an empty string; the directory serves only as a
     * storage check here and is not passed to the camera.
     */
    private void startTakePhoto() {
        String imageDir = getImageDir();
        if (imageDir == null || imageDir.isEmpty()) {
            ToastUtils2.showToast(activity, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectX;
        cutImageConfig.aspectY = aspectY;
        cutImageConfig.maxPx = MAX_PIXEL;
        builder.withCutImageConfig(cutImageConfig);
        builder.withCptureType(1);
        builder.withStatus(257);
        JCameraActivity.startForResult(getActivity(), builder.build(), REQUEST_TAKE_PHOTO);
    }

    /**
     * Returns an empty string when external storage is not mounted; otherwise creates the cache
     * "images" folder if it is missing and returns its path.
     */
    private String getImageDir() {
        String imagePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = AppCacheDir.getInstance().getFile("images");
            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }
            imagePath = sdDir.toString();
        }
        return imagePath;
    }

    /**
     * imgMaxSize 1 limits the pick to one image, and crop asks AlbumActivity to crop it with the
     * same aspect values. The extra keys must match the ones AlbumActivity reads, so they are used
     * exactly as spelled.
     */
    private void startSelectImage() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", setOutputSize);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * The URL travels inside a nested Bundle under "args" with the key imageUrl.
     */
    private void previewAvatar(String avatarUrl) {
        if (avatarUrl == null) {
            return;
        }
        Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", avatarUrl);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The camera result arrives as a parcelable under "data"; only operation mode 1 is
                // handled, and only the first URI is used.
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> uris = result.getImageUris();
                    if (uris == null || uris.isEmpty()) {
                        return;
                    } else {
                        handleImagePath(uris.get(0).toString());
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The album picker returns the cropped file's path under cutImagePath; an empty
                // value ends handling with no message.
                String path = data.getStringExtra("cutImagePath");
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                handleImagePath(path);
            }
        }

    }

    private void handleImagePath(String path) {
        // content:// URIs are resolved to a file path through the media "_data" column
        if (path.startsWith("content://")) {
            String[] proj = {"_data"};
            Cursor cursor = activity.getContentResolver().query(Uri.parse(path), proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider has
                    // no _data column.
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
                // The cursor is closed on both the empty and non-empty outcomes.
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        // A null path comes from a null _data value; a null or blank result shows an upload error
        // toast instead of calling the hook.
        if (path == null || path.trim().equals("")) {
            ToastUtils2.showToast(activity, activity.getString(R.string.message_upload_group_photo_error));
            return;
        } else {
            onAvatarSelected(path);
        }
    }

    /**
     * Hook for subclasses; does nothing by default and receives only a non-blank path.
     */
    protected void onAvatarSelected(String path) {

    }
}
