/*
 * Lets the user change their avatar from a popup: take a photo with a camera screen, pick one from
 * an album screen, view the current avatar at full size, or cancel. Camera and album results are
 * handled in onActivityResult, which turns the returned URI or path into a local file path and
 * passes it through onImagePathReady and checkAndUpload to an upload task. On success, the picture
 * URL in the result message is written into the current account. Subclasses can override
 * onUploadProgress and showMessage to show feedback, since both do nothing here. The popup is
 * built once and reused, and the upload task is cancelled when the view is destroyed.
 */
package com.elnoren.mobile.login.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.util.PhotoUrlUtils;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.AvatarUploadTask;
import com.elnoren.study.account.AccountFilter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * 头像选择 Fragment：拍照或从相册选择图片并上传头像
 */
public class AvatarPickerFragment extends BaseFragment {

    /**
     * Set in onAttach and used as the context for inflating, starting screens, querying content
     * and broadcasting.
     */
    protected Activity activity;
    /**
     * Request codes that tell camera and album results apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0xff01;
    private static final int REQUEST_ALBUM = 0xff02;
    private static final int REQUEST_CROP = 0xff03;

    private static final int THUMBNAIL_SIZE = 180;
    /**
     * Longest side, in pixels, passed as maxPx in the camera's square crop settings.
     */
    private static final int MAX_PIXELS = 1024;

    protected File tempFile;
    /**
     * Created on the first showPopup call and kept, so later calls reuse the same window and
     * listeners.
     */
    private PopupWindow popupWindow;
    /**
     * Holds the latest upload so onDestroyView can cancel it.
     */
    private AvatarUploadTask uploadTask;
    private File photoFile;

    protected Handler handler;
    protected RxPermissions permissions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        handler = new Handler();
        permissions = new RxPermissions(this);
    }

    /**
     * Builds a full-screen, focusable popup with a transparent background and registers it with
     * DialogManager. Each option closes the popup before acting, either directly or through the
     * method it calls.
     */
    private void showOptionsPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_avatar_options, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor((R.color.transparent))));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        DialogManager.getInstance().add(popupWindow);

        // The backdrop fills the whole window and outside touches are off, so tapping the empty
        // area here is how the user closes the popup.
        view.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.tvTakePhoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                requestCameraPermission();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.tvChooseLocalImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                chooseLocalImage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.tvViewOriginalImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissPopup();
                viewOriginalImage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ((TextView) view.findViewById(R.id.tvViewCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissPopup();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Needs the fragment's view to exist and to contain a rootView, because the popup is centred
     * on it.
     */
    protected void showPopup() {
        if (popupWindow == null) {
            showOptionsPopup();
        }
        popupWindow.showAtLocation((View) getView().findViewById(R.id.rootView), Gravity.CENTER, 0, 0);
    }

    protected void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Both storage and camera access are requested together, and the single result decides whether
     * the camera opens or a toast explains the missing permission.
     */
    private void requestCameraPermission() {
        dismissPopup();
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(granted -> onCameraPermissionResult(granted));
    }

    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            startCamera();
        } else {
            Toaster.showText(getActivity(), R.string.fz_permission_camera_write_external_storage);
        }
    }

    /**
     * Asks the camera screen for a 1:1 crop no larger than MAX_PIXELS. The result comes back under
     * REQUEST_CAMERA.
     */
    private void startCamera() {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig ();
        cutImageConfig.aspectX = 1;
        cutImageConfig.aspectY = 1;
        cutImageConfig.maxPx = MAX_PIXELS;
        builder.withCutImageConfig(cutImageConfig);
        builder.withCptureType(1);
        builder.withStatus(257);
        JCameraConfig config = builder.build();
        JCameraActivity.startForResult(this, config, REQUEST_CAMERA);
    }

    /**
     * Asks the album screen for one image with cropping on, and the cropped file's path is read
     * back from the "cutImagePath" extra. Any failure to start is printed and ignored.
     */
    private void chooseLocalImage() {
        dismissPopup();
        try {
            Intent intent = new Intent();
            intent.setClass(activity, AlbumActivity.class);
            intent.putExtra("imgMaxSize", 1);
            intent.putExtra("albumChooseModle", 0);
            intent.putExtra("crop", true);
            getActivity().startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast and stops if the account has no picture URL.
     */
    private void viewOriginalImage() {
        String url = AccountManager.getInstance().getCurrentAccount().getPic();
        if (StringUtils.isEmpty(url)) {
            ToastUtils2.showToast(activity, R.string.msg_you_haven_t_upload_picture);
            return;
        }
        // Avatar-host URLs are rewritten to the original-size form; any other URL gets a size
        // query appended after a "?" or "&" separator.
        if (url.contains("photo.avatars.example")) {
            url = PhotoUrlUtils.toOriginUrl(url);
        } else {
            url += (url.contains("?") ? "&" : "?") + "w=1024&h=1024";
        }
        Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("args", bundle);
        bundle.putString("imageUrl", url);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (data == null) return;
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    if (result.getOptMode() == 1) {
                        List<Uri> uriList = result.getImageUris();
                        if (uriList != null && !uriList.isEmpty()) {
                            handleImagePath(uriList.get(0).toString());
                        }
                    }
                }
                break;
            case REQUEST_ALBUM:
                if (data == null) return;
                String path = data.getStringExtra("cutImagePath");
                if (StringUtils.isEmpty(path)) return;
                handleImagePath(path);
                break;
        }
    }

    /**
     * Resolves a content URI to a file path through the media DATA column, or strips the file
     * scheme. If the query returns no row, the original string passes through unchanged.
     */
    private void handleImagePath(String path) {
        if (path.startsWith("content://")) {
            final String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Uri uri = Uri.parse(path);
            Cursor c = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndexOrThrow(filePathColumn[0]);
                    c.moveToFirst();
                    path = c.getString(columnIndex);
                }
                c.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        // A null or blank path, for example when the DATA column is empty, ends here with the
        // upload-failed message instead of an upload.
        if (path == null || path.trim().equals("")) {
            showMessage(getString(R.string.upload_photo_faild_with_net_error), false);
            return;
        }
        onImagePathReady(path);
    }

    /**
     * Sits between resolving the path and uploading. The default sends the path straight on.
     */
    protected void onImagePathReady(String path) {
        checkAndUpload(path);
    }

    protected void checkAndUpload(String filePath) {
        if (filePath == null) return;
        uploadAvatar(filePath);
    }


    /**
     * Without a logged-in account, this only prompts for login. Otherwise the task gets the
     * current uid and the file path, in that order.
     */
    private void uploadAvatar(String filePath) {
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().promptLogin();
            return;
        }
        uploadTask = new AvatarUploadTask(activity);
        uploadTask.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progressValue) {
                // Progress values from the task are treated as Integer and forwarded to the
                // overridable hook.
                onUploadProgress((Integer) progressValue);
            }

            @Override
            public void onPostExecute(Object result) {
                // Skips all feedback and account changes when isFinishing() reports true.
                if (isFinishing()) return;
                final TMsg msg = (TMsg) result;
                // A result code of 1 means success, and the message body is then taken as the new
                // picture URL.
                if (msg.getResult() == 1) {
                    showMessage(getString(R.string.upload_photo_success), true);
                    // The filter writes the new URL and returns true, so the account update goes
                    // ahead.
                    AccountManager.getInstance().updateAccount(new AccountFilter() {
                        @Override
                        public boolean isAllowed(Account account) {
                            account.setPic((String) msg.getMsg());
                            return true;
                        }
                    });
                } else {
                    showMessage(msg.getErrorMsg(), false);
                }
            }
        });
        uploadTask.execute(new String[]{AccountManager.getInstance().getCurrentAccount().getUid(), filePath});
    }

    /**
     * Progress hook that does nothing here and is meant to be overridden.
     */
    protected void onUploadProgress(int progress) {
    }

    /**
     * Feedback hook that does nothing here. It receives both success texts and error texts.
     */
    protected void showMessage(String message, boolean success) {
    }

    /**
     * Broadcasts a media-scanner request so the file shows up in media queries. A null file does
     * nothing.
     */
    private void scanMediaFile(File file) {
        if (file == null) return;
        Uri uri = Uri.fromFile(file);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        activity.sendBroadcast(scanIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uploadTask != null && !uploadTask.isCancelled()) {
            // Interrupting the running upload stops work for a view that no longer exists.
            uploadTask.cancel(true);
        }
    }

    /**
     * Copies all of source into dest through file channels. Errors are printed, not thrown, so
     * callers cannot tell whether the copy succeeded. The nested finally blocks attempt every
     * close even if an earlier one throws.
     */
    public static void copyFile(File source, File dest) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inchannel = null;
        FileChannel outchannel = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            inchannel = inputStream.getChannel();
            outchannel = outputStream.getChannel();
            inchannel.transferTo(0, inchannel.size(), outchannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (inchannel != null) {
                        inchannel.close();
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                    } finally {
                        try {
                            if (outchannel != null) {
                                outchannel.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

    }
}
