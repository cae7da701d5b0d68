package com.elnoren.mobile.group.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.elnoren.core.AppContextHolder;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.util.EditFileUtils;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.library.util.DigestUtils;
import com.elnoren.library.util.TextUtil;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskSaver;
import com.elnoren.mobile.clouddisk.CloudDiskUploadTask;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.api.TopicApi;
import com.elnoren.mobile.group.util.ColorUtils;
import com.elnoren.mobile.main.ScanResultHandler;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.scan.QrDecoder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.davemorrissey.labs.subscaleview.FingerPanGroup;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.ExifUtils;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.FileTypeUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@NBSInstrumented
public class TopicImageViewerFragment extends BaseFragment implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Compared with ScreenCastController2's state; the touch tracker and scheduleControlHide only
     * do anything while the state equals this value.
     */
    private static final int DEFAULT_STATE = 1;

    private int screenHeight;
    private String pendingPath;
    /**
     * Preferred over filePath by uploadImageToCloud and uploadToCloudDisk. The edited-image branch
     * of onActivityResult sets it, and saveListener deletes the file and clears the field after a
     * parsed upload response.
     */
    private String uploadPath;   // pending file to upload
    /**
     * From the image argument; when it names an existing file, loadLocalImage shows it and no
     * network or cache lookup happens.
     */
    private String localPath;

    /**
     * Allows exactly one automatic Glide retry after a failure; tapping the error text sets it
     * back to true before loading again.
     */
    private boolean retryAllowed = true;

    /**
     * Used to hide the spinner after a fixed delay and to bring QR decode results from the worker
     * thread back to the views.
     */
    private Handler uiHandler = new Handler();
    /**
     * Messages with what 1 make it call reportViewState; its active flag lets touch handling drop
     * a pending report while a finger is down or the screen is closing.
     */
    private ControlHandler controlHandler = new ControlHandler();

    /**
     * Zero-based position of this image; the indicator shows it plus one over totalCount.
     */
    protected int offset;
    protected int totalCount;
    /**
     * originalUrl is the full-size image; displayUrl is the resized thumbnail URL built in
     * parseArguments, or the original itself when the original is small.
     */
    protected String originalUrl;
    protected String displayUrl;

    private ProgressDialog scanProgressDialog;
    private ScanResultHandler scanResultHandler;
    private GestureDetector gestureDetector;

    /**
     * Captured in onAttach and used as the Context for dialogs, intents, density conversions and
     * the gesture detector.
     */
    private Activity hostActivity;
    /**
     * Assigned only when an ImageMenuPopup is constructed, so it stays null until the first menu
     * has been shown; saveToCollection's callback disables it.
     */
    private Button subscribeButton;

    private SubsamplingScaleImageView imageView;
    private ProgressBar loadingProgress;
    private TextView pageIndicator;
    private View loadErrorView;
    private View errorLayout;
    private TextView errorText;
    private View checkOriginalLayout;
    private TextView checkOriginalButton;
    private ImageView cancelDownloadButton;
    private TextView reviewButton;
    private GifImageView gifImageView;
    private View rootView;

    private View uploadView;
    private ProgressBar uploadProgress;
    private TextView cancelUploadButton;
    private TextView uploadProgressText;
    private View uploadingLayout;
    private View uploadSuccessLayout;
    private View uploadFailLayout;
    private TextView retryUploadButton;
    private FingerPanGroup fingerPanGroup;

    protected PreviewConfig previewConfig;
    /**
     * Whether the "check original" button may be offered; parseArguments forces it off when the
     * original is small enough to be shown directly.
     */
    private boolean canCheckOriginal = false;
    /**
     * Original size in bytes, from a HEAD request or from the URL's _fileSize parameter;
     * DownloadTask2 uses it when the server sends no Content-Length.
     */
    private long originalSize = 0;
    /**
     * -1 until the first long press has decoded the shown file; then 0 means no QR code was found
     * and 1 means one was. Later long presses reuse the stored value without decoding again.
     */
    private int scanState = -1;
    private int longPressState;

    /**
     * 1 for portrait and 0 for landscape. computeScales compares it with
     * Configuration.ORIENTATION_PORTRAIT, which is 1, so only portrait takes those branches.
     */
    private int orientation = 1;

    /**
     * Bundle keys read by parseArguments and bindListeners; newInstance stores the caller's bundle
     * unchanged.
     */
    public static final String ARG_CAN_CHECK_ORI_IMG = "canCheckOriImg";
    public static final String ARG_IMAGE_ITEM = "imageItem";
    public static final String ARG_TOTAL_COUNT = "totalCount";
    public static final String ARG_OFFSET = "offset";
    public static final String ARG_CAN_CLICK_CLOSE = "canClickClose";

    /**
     * Kept so that onDestroy can dismiss a popup that is still showing.
     */
    private ImageMenuPopup menuPopup;

    /**
     * While the image is dragged more than 10 px vertically, the page indicator and the
     * check-original bar are made fully transparent; within 10 px they are fully opaque again.
     */
    private FingerPanGroup.onAlphaChangedListener alphaListener = new FingerPanGroup.onAlphaChangedListener() {
        @Override
        public void onTranslationYChanged(float translationY) {
            if (Math.abs(translationY) <= 10) {
                pageIndicator.setAlpha(1f);
                checkOriginalLayout.setAlpha(1f);
            } else {
                pageIndicator.setAlpha(0);
                checkOriginalLayout.setAlpha(0);
            }
        }

        @Override
        public void onAlphaChanged(float a) {

        }
    };

    /**
     * One listener serves the download, upload and close controls by comparing the clicked view
     * with the fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == checkOriginalButton) {
                // The target file is named from displayUrl while the bytes come from originalUrl;
                // originalSize is passed along as the fallback length for the progress percentage.
                String path = CachePaths.getOriginalImagePath(displayUrl);
                downloadTask = new DownloadTask2(path, originalSize);
                downloadTask.execute(new String[]{originalUrl});
            } else if (v == cancelDownloadButton) {
                // Nothing to cancel when no download has started or it was already cancelled.
                if (downloadTask == null || downloadTask.isCancelled()) {
                    return;
                }
                // A cancelled download leaves a partial file; it is removed because
                // loadImageSource treats any existing file at the original path as a complete
                // cached original.
                downloadTask.cancel(true);
                if (!StringUtils.isEmpty(downloadTask.getFilePath())) {
                    File f = new File(downloadTask.getFilePath());
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } else if (v == cancelUploadButton) {
                // The task is cancelled (its callback hears onCancel), and then the panel is hidden.
                if (saveToCloudTask != null) {
                    saveToCloudTask.cancel(true);
                }
                uploadView.setVisibility(View.GONE);
            } else if (v == retryUploadButton) {
                // Starts the stored task object again.
                if (saveToCloudTask != null) {
                    saveToCloudTask.execute(new String[0]);
                }
            } else if (v == imageView || v == loadErrorView || v == gifImageView) {
                // Deactivating first means a report message still queued for reportViewState is
                // ignored while the screen closes.
                controlHandler.setActive(false);
                closeWithAnimation();
            } else if (v == reviewButton) {
                openImageEditor();
            }
        }
    };
    /**
     * The first long press decodes the shown file in the background and opens the menu when
     * decoding ends; later presses open the menu at once with the stored scanState.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            longPressState = 0;
            if (scanState == -1) {
                scanLocalImage();
            } else {
                showMenu(scanState);
            }
            return true;
        }
    };
    /**
     * Connects the scale view's load events to the spinner and error views and captures the
     * reference centre used by reportViewState.
     */
    private SubsamplingScaleImageView.OnImageEventListener imageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onReady() {
            errorLayout.setVisibility(View.GONE);
            // The spinner stays up for one more second after the image becomes ready.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.GONE);
                }
            }, 1000);
        }

        @Override
        public void onImageLoaded() {
            // The centre at first load is the zero point for the offsets sent by reportViewState;
            // lastCenter is what rotateImage re-centres on.
            initialCenter = imageView.getCenter();
            lastCenter = imageView.getCenter();
        }

        @Override
        public void onPreviewLoadError(Exception e) {
            // Only a preview error hides the spinner here; image and tile load errors leave the
            // views unchanged.
            loadingProgress.setVisibility(View.GONE);
        }

        @Override
        public void onImageLoadError(Exception e) {

        }

        @Override
        public void onTileLoadError(Exception e) {

        }

        @Override
        public void onPreviewReleased() {

        }
    };
    /**
     * Latest scale reported by the view; rotateImage re-applies it so rotating keeps the current
     * zoom.
     */
    private float currentScale = 1.0f;
    /**
     * Every scale or centre change restarts the 200 ms debounce, so a pinch gesture produces a
     * single report once it stops.
     */
    private SubsamplingScaleImageView.OnStateChangedListener stateListener = new SubsamplingScaleImageView.OnStateChangedListener() {
        @Override
        public void onScaleChanged(float newScale, int origin) {
            currentScale = newScale;
            scheduleControlHide();
        }

        @Override
        public void onCenterChanged(PointF newCenter, int origin) {
            scheduleControlHide();
        }
    };

    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_FORWARD = 16539;
    public static final int REQUEST_SAVE = 16540;
    private static final int REQUEST_EDIT_IMAGE = 16538;
    private static final int SCALE_TYPE_CENTER = 3;

    /**
     * downloadTask is the current original-image download, replaced on every tap of the
     * check-original button. saveToCloudTask is the current cloud upload.
     */
    private DownloadTask2 downloadTask;
    private CloudUploadTask saveToCloudTask;
    /**
     * Absolute path of the file currently displayed, set by displayFile. The menu, editor, save,
     * forward, QR and upload actions all read it.
     */
    private String filePath;

    private CloudDiskUploadTask.UploadListener listener = new CloudDiskUploadTask.UploadListener() {
        @Override
        public void onStart() {
            uploadView.setVisibility(View.VISIBLE);
            uploadingLayout.setVisibility(View.VISIBLE);
            uploadFailLayout.setVisibility(View.GONE);
            uploadSuccessLayout.setVisibility(View.GONE);
            uploadProgress.setProgress(0);
            uploadProgressText.setText("");
        }

        @Override
        public void onComplete(Result result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            String str = result.getRawData();
            if (StringUtils.isEmpty(str)) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(str);
                if (obj.optBoolean("result")) {
                    uploadingLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.GONE);
                    uploadSuccessLayout.setVisibility(View.VISIBLE);
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isBlank(uploadPath)) {
                File f = new File(uploadPath);
                if (f.exists()) {
                    f.delete();
                }
                uploadPath = null;
            }
        }

        @Override
        public void onProgress(int v, int max) {
            uploadProgress.setMax(max);
            uploadProgress.setProgress(v);
            uploadProgressText.setText((int) ((v * 1.0 / max) * 100) + "%");
        }
    };
    /**
     * Callback registered by uploadImageToCloud; it drives the upload panel and, on success, hands
     * the server response to saveToCollection.
     */
    private CloudUploadTask.UploadCallback saveListener = new CloudUploadTask.UploadCallback() {
        @Override
        public void onStart() {
            uploadingLayout.setVisibility(View.VISIBLE);
            uploadFailLayout.setVisibility(View.GONE);
            uploadSuccessLayout.setVisibility(View.GONE);
            uploadProgress.setProgress(0);
            uploadProgressText.setText("");
        }

        @Override
        public void onComplete(Result result) {
            // Once the fragment is finishing, the result is ignored and the views are left
            // untouched.
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            // A null result or empty body returns early, which also skips the cleanup of
            // uploadPath below.
            String str = result.getRawData();
            if (StringUtils.isEmpty(str)) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(str);
                // The body's boolean "result" decides success: the panel is hidden at once and the
                // JSON is passed on so the uploaded file can be filed into a resource folder.
                if (obj.optBoolean("result")) {
                    uploadingLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.GONE);
                    uploadSuccessLayout.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);
                    saveToCollection(str);
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    // On failure the fail layout is shown and the whole panel is hidden after one
                    // second.
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON is shown as a failure.
                e.printStackTrace();
                uploadingLayout.setVisibility(View.GONE);
                uploadSuccessLayout.setVisibility(View.GONE);
                uploadFailLayout.setVisibility(View.VISIBLE);
            }
            // Runs after both success and failure, but not after the early returns above, so the
            // temporary upload source is removed only once a body was parsed.
            if (!StringUtils.isBlank(uploadPath)) {
                File f = new File(uploadPath);
                if (f.exists()) {
                    f.delete();
                }
                uploadPath = null;
            }
        }

        @Override
        public void onProgress(int v, int max) {
            // This callback's onStart does not show the panel, so the first progress event makes
            // it visible.
            uploadView.setVisibility(View.VISIBLE);
            uploadProgress.setMax(max);
            uploadProgress.setProgress(v);
            // The ratio is computed in double to avoid integer division: v 512 of max 2048 gives
            // 0.25 and shows "25%".
            uploadProgressText.setText((int) ((v * 1.0 / max) * 100) + "%");
        }
    };

    /**
     * The bundle is expected to carry the ARG_* keys declared above and CommonCodes.EXTRA_FROM.
     */
    public static TopicImageViewerFragment newInstance(Bundle bundle) {
        TopicImageViewerFragment fragment = new TopicImageViewerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public TopicImageViewerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    /**
     * Each call starts a new 300 ms animator that blends the root background from transparent to
     * black; returning true lets the pending draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        final ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rootView.setBackgroundColor(
                        ColorUtils.blendArgb((float) anim.getAnimatedValue(), Color.TRANSPARENT, Color.BLACK));
            }
        });
        anim.setDuration(300);
        anim.start();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_image_viewer, container, false);
        // parseArguments must run before initViews, because initViews reads offset, totalCount and
        // previewConfig.
        boolean loadLocalImage = parseArguments();
        initViews(view);
        initHelpers();
        bindListeners();
        // The storage permission is requested only when there is an image to load; without one the
        // spinner is simply hidden after one second.
        if (loadLocalImage) {
            requestPermissionThenLoad();
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.GONE);
                }
            }, 1000);
        }
        return view;
    }

    /**
     * RxPermissions delivers one Permission per requested name; loading starts only after the
     * grant, since loading reads and writes image files in cache directories.
     */
    private void requestPermissionThenLoad() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(this::onLoadPermissionResult);
    }

    /**
     * Both denial cases behave the same: a toast, then onBackPressed, which closes the upload
     * panel if it is visible or leaves the screen otherwise.
     */
    private void onLoadPermissionResult(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
        if (permission.granted) {
            loadImage();
        } else if (permission.shouldShowRequestPermissionRationale) {
            Toaster.showText(getContext(), R.string.public_permission_external_storage_failed);
            onBackPressed();
        } else {
            Toaster.showText(getContext(), R.string.public_permission_external_storage_failed);
            onBackPressed();
        }
    }

    /**
     * Returns true only when the image argument carries at least one of a full URL, a thumbnail or
     * a local path. previewConfig is non-null on every return path.
     */
    protected boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            previewConfig = new PreviewConfig();
            return false;
        }
        canCheckOriginal = bundle.getBoolean(ARG_CAN_CHECK_ORI_IMG, false);
        TopicImage topicImage = bundle.getParcelable(ARG_IMAGE_ITEM);
        offset = bundle.getInt(ARG_OFFSET);
        totalCount = bundle.getInt(ARG_TOTAL_COUNT);
        openMode = bundle.getInt(CommonCodes.EXTRA_FROM);
        if (topicImage == null || (StringUtils.isBlank(topicImage.getImgUrl()) && StringUtils.isBlank(topicImage.getLitimg()) && StringUtils.isBlank(topicImage.getLocalPath()))) {
            previewConfig = new PreviewConfig();
            return false;
        }
        previewConfig = topicImage.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }
        String litimg = topicImage.getLitimg();
        // The thumbnail source is litimg when present, otherwise imgUrl, resized by
        // buildThumbnailUrl.
        displayUrl = buildThumbnailUrl(StringUtils.isBlank(litimg) ? topicImage.getImgUrl() : litimg);
        originalUrl = topicImage.getImgUrl();
        // With no full URL the thumbnail doubles as the original.
        if (StringUtils.isEmpty(originalUrl)) {
            originalUrl = displayUrl;
        }
        // Small originals are shown directly: _fileSize=150000 is under 204800, so displayUrl
        // becomes originalUrl and the check-original button is disabled; 300000 keeps the
        // thumbnail.
        int size = parseFileSizeParam(originalUrl);
        if (size != -1 && size < 200 * 1024) {
            displayUrl = originalUrl;
            canCheckOriginal = false;
        }
        localPath = topicImage.getLocalPath();
        return true;
    }

    private void initViews(View view) {
        loadingProgress = view.findViewById(R.id.pbLoading);
        loadingProgress.setVisibility(View.VISIBLE);
        pageIndicator = view.findViewById(R.id.tvIndicator);
        // offset 2 with totalCount 5 shows "3/5".
        pageIndicator.setText((offset + 1) + "/" + totalCount);
        imageView = view.findViewById(R.id.ivImage);

        errorText = view.findViewById(R.id.error_text);
        loadErrorView = view.findViewById(R.id.vg_error_view2);
        errorLayout = view.findViewById(R.id.rl_error_view);
        checkOriginalLayout = view.findViewById(R.id.rlCheckOriginalImg);
        checkOriginalButton = view.findViewById(R.id.tvProgress);
        cancelDownloadButton = view.findViewById(R.id.ivCanncel);
        rootView = view.findViewById(R.id.rootView);

        uploadView = view.findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgress = uploadView.findViewById(R.id.progress_bar);
        cancelUploadButton = uploadView.findViewById(R.id.btn_close);
        uploadProgressText = uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(R.id.rl_upload_fail);
        retryUploadButton = uploadView.findViewById(R.id.tv_fail_reload);
        retryUploadButton.setText("上传失败");

        fingerPanGroup = view.findViewById(R.id.fingerGroup);

        reviewButton = view.findViewById(R.id.tvReview);
        // A showReview value of 1 shows the review button, whose click opens the image editor.
        if (previewConfig != null) {
            if (previewConfig.getShowReview() == 1) {
                reviewButton.setVisibility(View.VISIBLE);
            } else {
                reviewButton.setVisibility(View.GONE);
            }
        }

        gifImageView = view.findViewById(R.id.ivGifView);
    }

    /**
     * The double-tap hook only restarts the debounce; returning the superclass result leaves
     * double-tap zoom to the view itself.
     */
    private void initHelpers() {
        screenHeight = DensityUtils.getScreenHeight(getActivity());
        updateOrientation();
        scanResultHandler = new ScanResultHandler(this);
        gestureDetector = new GestureDetector(hostActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scheduleControlHide();
                return super.onDoubleTap(e);
            }
        });
    }

    private void updateOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0;
        } else {
            orientation = 1;
        }
    }

    /**
     * canClickClose defaults to true only when there is no bundle at all; a bundle without the key
     * yields false, so single taps no longer close the screen.
     */
    private void bindListeners() {
        Bundle bundle = getArguments();
        boolean canClickClose = true;
        if (bundle != null) {
            canClickClose = bundle.getBoolean(ARG_CAN_CLICK_CLOSE);
        }
        checkOriginalButton.setOnClickListener(clickListener);
        cancelDownloadButton.setOnClickListener(clickListener);
        cancelUploadButton.setOnClickListener(clickListener);
        if (canClickClose) {
            imageView.setOnClickListener(clickListener);
            loadErrorView.setOnClickListener(clickListener);
            gifImageView.setOnClickListener(clickListener);
        }
        reviewButton.setOnClickListener(clickListener);
        imageView.setOnImageEventListener(imageEventListener);
        fingerPanGroup.setOnAlphaChangeListener(alphaListener);
        imageView.setOnLongClickListener(longClickListener);
        gifImageView.setOnLongClickListener(longClickListener);
        imageView.setOnStateChangedListener(stateListener);
        // Touch tracking is installed only while the screen-cast state equals DEFAULT_STATE at
        // bind time.
        if (ScreenCastController2.getInstance().getState() == DEFAULT_STATE) {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                float downX;
                float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    // On release the handler is re-enabled. A release within 5 dp of the press on
                    // both axes counts as a tap and schedules nothing; anything longer counts as a
                    // pan and schedules a report.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        controlHandler.setActive(true);
                        if (Math.abs(event.getX() - downX) < DensityUtils.dp2px(hostActivity, 5)
                                && Math.abs(event.getY() - downY) < DensityUtils.dp2px(hostActivity, 5)) {
                            return false;
                        }
                        scheduleControlHide();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controlHandler.setActive(false);
                        downX = event.getX();
                        downY = event.getY();
                    }
                    // Always returns false so the scale view still receives every event for its
                    // own pan and zoom.
                    return false;
                }
            });
        }
    }

    /**
     * True while a view-state request is in flight; reportViewState does nothing until the
     * observer clears it.
     */
    private boolean centerRequesting = false;
    private PointF initialCenter, lastCenter;

    /**
     * Sends the current scale and the centre's displacement from initialCenter as a fraction of
     * the image size. Example: initial x 500, current x 300, width 1000 gives 0.2. For orientation
     * 90 or 270 the axes swap, so x is divided by the height.
     */
    private void reportViewState() {
        if (StringUtils.isBlank(displayUrl)) {
            return;
        }
        if (centerRequesting) {
            return;
        }
        PointF pf = imageView.getCenter();
        if (pf == null) {
            return;
        }
        lastCenter = pf;
        float x = pf.x;
        float y = pf.y;
        int orientation = imageView.getOrientation();
        // Zero source dimensions mean no image has loaded yet, and dividing by them would be
        // meaningless.
        if (imageView.getSWidth() == 0 || imageView.getSHeight() == 0) {
            return;
        }
        if (initialCenter == null) {
            return;
        }
        float scaledX, scaledY;
        if (orientation == 90 || orientation == 270) {
            scaledX = (initialCenter.x - x) / imageView.getSHeight();
            scaledY = (initialCenter.y - y) / imageView.getSWidth();
        } else {
            scaledX = (initialCenter.x - x) / imageView.getSWidth();
            scaledY = (initialCenter.y - y) / imageView.getSHeight();
        }
        float newScale = imageView.getScale();

        try {
            // The parser keeps the raw body as the Result's raw data and lets DataParser fill in
            // the status and message.
            NetworkClient.getInstance().setParser(new ResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody responseBody) throws IOException {
                    String str = responseBody.string();
                    Result result = new Result<>();
                    result.setRawData(str);
                    DataParser.parseResultStatus(hostActivity, result);
                    return result;
                }
            }).baseUrl("https://x.service.example/")
                    .create(TopicApi.class)
                    .adjustImageControl(displayUrl, newScale, scaledX, scaledY)
                    .observe(this, new Observer<ApiResponse<Result>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<Result> response) {
                            // Loading shows the spinner and blocks new reports. On success, a
                            // status other than 1 shows the server's message. Success and error
                            // both clear the flag and hide the spinner.
                            if (response.isLoading()) {
                                loadingProgress.setVisibility(View.VISIBLE);
                                centerRequesting = true;
                            } else if (response.isSuccess()) {
                                Result result = response.data;
                                if (result.getStatus() != 1) {
                                    ToastUtils2.showToast(hostActivity, result.getMessage());
                                }
                                centerRequesting = false;
                                loadingProgress.setVisibility(View.GONE);
                            } else if (response.isError()) {
                                centerRequesting = false;
                                loadingProgress.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            // If building or sending the request throws, the flag is cleared so later reports are
            // not blocked for good.
            centerRequesting = false;
        }
    }

    private void loadImage() {
        if (loadLocalImage()) return;
        String originalFilePath = CachePaths.getOriginalImagePath(originalUrl);
        File originalFile = new File(originalFilePath);
        String uriPath = uriToPath(originalUrl);
        if (!StringUtils.isBlank(uriPath) && new File(uriPath).exists()) {
            displayFile(new File(uriPath));
            onImageReady();
        } else if (originalFile.exists()) {
            displayFile(originalFile);
            onImageReady();
        } else {
            File cacheFile = null;
            // Looks up the file Glide cached under the key built from originalUrl and an empty
            // signature; only an existing file counts as a hit.
            final File dir = Glide.getPhotoCacheDir((Context) hostActivity);
            if (dir != null) {
                cacheFile = com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.get(dir, 262144000)
                        .get(new UrlSignatureKey(originalUrl, com.bumptech.glide.signature.EmptySignature.obtain()));
            }
            boolean available = cacheFile != null && cacheFile.exists();
            if (available) {
                displayFile(cacheFile);
                onImageReady();
            } else {
                // justShowOriginImg 1 skips the thumbnail and fetches the original. Otherwise the
                // thumbnail is loaded, and in CODE_15 mode the original is fetched right after it
                // as well.
                if (previewConfig.getJustShowOriginImg() == 1) {
                    showImageOrLoad(originalFilePath, originalFile);
                } else {
                    loadImageSource(displayUrl);
                    if (openMode == CommonCodes.CODE_15) {
                        showImageOrLoad(originalFilePath, originalFile);
                    }
                }
            }
        }
    }

    private boolean loadLocalImage() {
        if (!StringUtils.isBlank(localPath) && new File(localPath).exists()) {
            displayFile(new File(localPath));
            onImageReady();
            return true;
        }
        return false;
    }

    private String uriToPath(String uri) {
        String path = null;
        if (StringUtils.isBlank(uri)) {
            return null;
        }
        if (uri.startsWith("file://")) {
            try {
                path = Uri.parse(uri).getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * A cached original is displayed at once, but the Glide load below still runs, and its result
     * replaces the display and rewrites the cache file.
     */
    private void showImageOrLoad(String originalFilePath, File originalFile) {
        if (originalFile.exists()) {
            displayFile(originalFile);
        }
        loadWithGlide(originalFilePath, originalUrl);
    }

    /**
     * One-shot: the flag is reset to 0 before the editor opens, so later displays such as after a
     * rotation do not open it again.
     */
    private void onImageReady() {
        if (previewConfig.getImmediatelyEdit() == 1) {
            previewConfig.setImmediatelyEdit(0);
            openImageEditor();
        }
    }

    /**
     * Downloads the URL to a file through Glide rather than decoding a bitmap. The file is copied
     * to originalFilePath so the next visit finds it in the cache, then displayed. A failure
     * triggers one retry, and only the second failure shows the error views.
     */
    private void loadWithGlide(String originalFilePath, String url) {
        if (ActivityUtils.isActivityFinished(getActivity())) {
            return;
        }
        loadingProgress.setVisibility(View.VISIBLE);
        com.bumptech.glide.DrawableTypeRequest<String> builder = Glide.with(this).load(url);
        final RequestListener<String, File> listener = new RequestListener<String, File>() {
            @Override
            public boolean onException(@Nullable Exception e, String model, Target<File> target, boolean isFirstResource) {
                loadingProgress.setVisibility(View.GONE);
                if (retryAllowed) {
                    retryAllowed = false;
                    loadWithGlide(originalFilePath, url);
                } else {
                    showLoadFailure();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, String model, Target<File> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // A result that arrives after the fragment was removed is ignored.
                if (!TopicImageViewerFragment.this.isAdded()) {
                    return false;
                }
                loadingProgress.setVisibility(View.GONE);
                if (resource != null && resource.isFile() && resource.exists()) {
                    if (!StringUtils.isBlank(originalFilePath)) {
                        ActivityUtils.copyFile(resource, new File(originalFilePath));
                    }
                    displayFile(resource);
                    onImageReady();
                }
                // Runs even when the downloaded file was unusable, so the check-original button
                // can still be offered.
                if (canCheckOriginal) {
                    updateOriginalButton();
                }
                return false;
            }
        };
        // The SimpleTarget callbacks are forwarded to the listener with url as the model, so both
        // success and failure go through the single logic above.
        builder.downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                listener.onResourceReady(resource, url, this, false, true);
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                listener.onException(e, url, this, true);
            }
        });
    }

    /**
     * Leaves through the activity's back handling and swaps in a fade transition.
     */
    private void closeWithAnimation() {
        if (!isFinishing()) {
            getActivity().onBackPressed();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @SuppressLint("CheckResult")
    private void loadImageSource(String imageUrl) {
        errorLayout.setVisibility(View.GONE);
        String path;
        boolean showOriginalButton = true;
        String uriPath = uriToPath(imageUrl);
        if (StringUtils.isBlank(uriPath)) {
            path = CachePaths.getOriginalImagePath(imageUrl);
            if (new File(path).exists()) {
                showOriginalButton = false;
            } else {
                path = CachePaths.getImagePath(imageUrl);
            }
        } else {
            path = uriPath;
        }

        if (!StringUtils.isEmpty(path) && new File(path).exists()) {
            displayFile(new File(path));
            onImageReady();
            if (canCheckOriginal && showOriginalButton) {
                updateOriginalButton();
            }
        } else {
            loadWithGlide(path, imageUrl);
        }
    }

    /**
     * In CODE_15 mode the full-screen error view appears, which closes the screen when tapped if
     * canClickClose was set. Otherwise the error text becomes a retry that re-enables the
     * automatic retry and reloads the thumbnail.
     */
    private void showLoadFailure() {
        loadingProgress.setVisibility(View.GONE);
        if (openMode == CommonCodes.CODE_15) {
            showLoadErrorLayout();
            return;
        }
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAllowed = true;
                loadImageSource(displayUrl);
            }
        });
    }

    private void showLoadErrorLayout() {
        loadErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * fitScales holds {initial, min, max} from computeScales, and imageRotation holds the EXIF
     * rotation; restoreViewState resets the view from both.
     */
    private float[] fitScales = null;
    private int imageRotation = 0;

    /**
     * filePath is recorded before the type check, so GIFs also become the target of menu actions.
     * GIFs go to the GIF view; other files are decoded whole, with tiling disabled, into the scale
     * view at the computed initial scale and EXIF rotation.
     */
    private void displayFile(File file) {
        if (isFinishing() || file == null || !file.exists()) {
            return;
        }
        try {
            filePath = file.getAbsolutePath();
            int rotation = ExifUtils.getRotation(file.getAbsolutePath());
            imageRotation = rotation;
            float[] scales = computeScales(file, rotation);
            fitScales = scales;
            if (FileTypeUtils.isGif(file)) {
                gifImageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }, 1000);
                gifImageView.setImageURI(Uri.fromFile(file));
            } else {
                gifImageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setMinScale(scales[1]);
                imageView.setMaxScale(scales[2]);
                imageView.setMinimumScaleType(SCALE_TYPE_CENTER);
                // The limits are set before setImage so the initial ImageViewState scale is
                // applied within the new bounds.
                imageView.setImage(ImageSource.uri(Uri.fromFile(file)).tilingDisabled(), new ImageViewState(scales[0], new PointF(0, 0), rotation));
                imageView.setDoubleTapZoomStyle(SCALE_TYPE_CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes zoom, pan and rotateImage by going back to the fit scale and EXIF rotation; it does
     * nothing before the first successful displayFile.
     */
    public void restoreViewState() {
        if (isFinishing() || fitScales == null) {
            return;
        }
        lastCenter = initialCenter;
        currentScale = fitScales[0];
        imageView.setOrientation(imageRotation);
        imageView.setScaleAndCenter(fitScales[0], new PointF(0, 0));
    }

    /**
     * Returns {initial, min, max} scales. Portrait 1080x1920 with a 60 px status bar: a 1000x4000
     * image at rotation 0 gets w=4000 and h=1000, so initial is 1080/1000=1.08, min is
     * min(1860/4000, 1.08)=0.465, and max is max(3*0.465, 2*1.08)=2.16.
     */
    private float[] computeScales(File file, int rotation) {
        int minScreenWidth = DensityUtils.getScreenWidth(getActivity());
        int statusBarHeight = getStatusBarHeight();
        int maxScreenWidth = DensityUtils.getScreenHeight(getActivity()) - statusBarHeight;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        // w ends up along the screen height and h along the screen width
        if (!((rotation > 0 && rotation <= 90) || (rotation > 180 && rotation <= 270))) {
            int t = w;
            w = h;
            h = t;
        }
        opts.inJustDecodeBounds = false;
        // Bounds of 0 mean the file could not be decoded as a bitmap, for example a GIF the
        // decoder rejects, so neutral scales of 1 are returned.
        if (w == 0 || h == 0) {
            return new float[]{1, 1, 1};
        }
        float min = 1f, max = 3f, center;
        // Images longer than the usable screen height may shrink below the fitting scale, and the
        // maximum stays at least twice the fit.
        if (w >= maxScreenWidth) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                center = 1f * minScreenWidth / h;
                min = Math.min(1f * maxScreenWidth / w, center);
                max = Math.max(max * min, 2f * center);
            } else {
                center = 1f * maxScreenWidth / w;
                min = center;
                max = Math.max(max * min, 1f * minScreenWidth / h);
            }
        } else {
            // Example: an 800x600 image at rotation 0 in portrait gives w=600 and h=800, so
            // initial is 1080/800=1.35, min is min(1860/600, 1.35)=1.35, and max is 3*1.35=4.05.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                center = 1f * minScreenWidth / h;
                min = Math.min(1f * maxScreenWidth / w, center);
            } else {
                // In landscape the initial scale is the smaller of the two fit ratios, so initial
                // and min come out equal.
                float ratio = 1f * maxScreenWidth / w;
                center = 1f * minScreenWidth / h;
                if (!(ratio > center)) {
                    center = ratio;
                }
                min = Math.min(ratio, center);
            }
            max = max * min;
        }
        return new float[]{center, min, max};
    }

    /**
     * Reads the platform's status_bar_height dimension; returns -1 when the resource is missing,
     * which makes computeScales use one pixel more than the screen height.
     */
    private int getStatusBarHeight() {
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Re-displaying the current file recomputes the scale limits for the new orientation, which
     * also resets any zoom and rotation the user applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        if (StringUtils.isBlank(filePath)) {
            return;
        }
        displayFile(new File(filePath));
    }

    /**
     * Steps the view orientation down by 90 degrees, wrapping 0 to 270, and keeps the current zoom
     * and last recorded centre.
     */
    public void rotateImage() {
        if (imageView.getOrientation() == 0) {
            imageView.setOrientation(270);
        } else {
            imageView.setOrientation(imageView.getOrientation() - 90);
        }
        imageView.setScaleAndCenter(currentScale, lastCenter);
    }

    /**
     * Uploads a timestamped copy, not the displayed file itself, through CloudUploadTask with
     * saveListener; nothing happens when neither path points to an existing file.
     */
    private void uploadImageToCloud() {
        String path = !StringUtils.isBlank(uploadPath) ? uploadPath : filePath;
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return;
        }
        File upLoadFile = copyToImageDir(imageFile);
        if (upLoadFile != null) {
            saveToCloudTask = new CloudUploadTask(upLoadFile, this.getContext());
            saveToCloudTask.setCallback(saveListener);
            saveToCloudTask.execute(new String[0]);
        }
    }

    private Button findButton(View view, int id) {
        return (Button) view.findViewById(id);
    }

    /**
     * The editor writes its output next to the current file under a digest-based name. The menu
     * labels passed here are matched again as resultType in onActivityResult, so both places must
     * use the same strings.
     */
    private void openImageEditor() {
        if (StringUtils.isBlank(filePath)) {
            return;
        }
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            return;
        }
        String fileName = imageFile.getName();
        String prefix = DigestUtils.digest(EditFileUtils.createFileKey());
        String newFileName = filePath.replace(fileName, prefix + ".jpg");
        Intent intent = new Intent(hostActivity, EditImageActivity.class);
        intent.putExtra("showMenu", previewConfig.getShowOpt());
        ArrayList<String> menuItem = new ArrayList<>();
        menuItem.add(getString(R.string.image_edit_forward));
        // The replace entry appears only when the preview config allows it, and it sits between
        // forward and save to cloud.
        if (previewConfig.getReplace() == 1) {
            menuItem.add(getString(R.string.image_edit_replace_image));
        }
        menuItem.add(getString(R.string.image_edit_save_to_cloud));
        menuItem.add(getString(R.string.image_edit_save_image));
        intent.putStringArrayListExtra("menuItem", menuItem);
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", newFileName);
        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    /**
     * Forward mode 2 with one picture. The thumbnail URL is added unless the config shows only
     * originals, in which case only the local file is sent.
     */
    private void forwardImage(String filePath) {
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(filePath);
        if (previewConfig.getJustShowOriginImg() != 1) {
            info.setImgUrl(displayUrl);
        }
        pictureInfoList.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfoList);
        startForwardActivity(2, sourceData, null, REQUEST_FORWARD);
    }

    public void startForwardActivity(int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(hostActivity, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The chosen folder and its parent go straight to uploadToCloudDisk.
     */
    private void chooseCloudDiskFolder() {
        FolderChooser.launchChooser(getContext(), new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderChosen(CloudDiskFile1 resource, CloudDiskFile1 parentResource) {
                uploadToCloudDisk(resource, parentResource);
            }
        });
    }

    /**
     * Uses the same source rule as uploadImageToCloud; CloudDiskSaver reports its outcome through
     * toasts.
     */
    private void uploadToCloudDisk(CloudDiskFile1 folder, CloudDiskFile1 parentFolder) {
        String path = !StringUtils.isBlank(uploadPath) ? uploadPath : filePath;
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return;
        }
        File upLoadFile = copyToImageDir(imageFile);
        if (upLoadFile != null) {
            CloudDiskSaver.getInstance(getActivity()).saveFile(getActivity(), upLoadFile, folder, parentFolder, new CloudDiskSaver.MessageCallback() {
                @Override
                public void onMessage(String message) {
                    ToastUtils2.showToast(getActivity(), message);
                }
            });
        }
    }

    /**
     * Copies the file under a timestamped name in the app image cache directory. Returns null when
     * the directory cannot be created, and callers then skip the upload.
     */
    private File copyToImageDir(File f) {
        File f1 = null;
        File dir = AppCacheDir.getInstance().getFile("chaoxingmobile_images");
        if (!dir.exists() && !dir.mkdirs()) {
            return f1;
        }
        // Names have one-second resolution, so two copies within the same second get the same file
        // name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        f1 = new File(dir, "图片" + format.format(date) + ".jpg");
        ActivityUtils.copyFile(f, f1);
        return f1;
    }

    /**
     * With the upload panel visible, back closes the panel and cancels the upload without passing
     * back to the base class; it returns false in both cases.
     */
    @Override
    public boolean onBackPressed() {
        if (uploadView.getVisibility() == View.VISIBLE) {
            uploadView.setVisibility(View.GONE);
            if (saveToCloudTask != null) {
                saveToCloudTask.cancel(true);
            }
        } else {
            super.onBackPressed();
        }
        return false;
    }

    /**
     * Parses the "data" object of the upload response into a cloud file and gives it a timestamped
     * name if it has none, then converts it into a Resource for the current account. If no
     * resource with that key exists under the fixed catalog id, the user picks a folder and the
     * file is collected there; otherwise a message is shown.
     */
    private void saveToCollection(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            final Gson gson = GsonProvider.getGson();
            String dataStr = obj.optString("data");
            final CloudDiskFile1 diskFile = gson.fromJson(dataStr, CloudDiskFile1.class);
            if (StringUtils.isEmpty(diskFile.getName())) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                diskFile.setName("图片" + format.format(date) + ".jpg");
            }
            final Resource sourceResource = CloudDiskFileUtils.toResource(diskFile, AccountManager.getInstance().getCurrentAccount());
            ResourceDao dao = ResourceDao.getInstance(getActivity());
            Resource resource = dao.getResource(AccountManager.getInstance().getCurrentAccount().getUid(), "100000019", "" + sourceResource.getKey());
            if (resource == null) {
                ResourceFolderChooser.start(getActivity(), new ResourceFolderChooser.OnResourceChosenListener() {
                    @Override
                    public void onResourceChosen(Resource resource) {
                        ResourceCollector2.collectResource(getActivity(),
                                resource,
                                sourceResource,
                                new ResourceCollector2.ActionCallback() {
                                    @Override
                                    public void onStart() {
                                        // subscribeButton comes from the most recently built
                                        // ImageMenuPopup and is disabled while collecting.
                                        subscribeButton.setEnabled(false);
                                    }

                                    @Override
                                    public void onResult(Result result) {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        ToastUtils2.showMessage(getActivity(), result.getMessage());
                                    }
                                });
                    }
                });
            } else {
                ToastUtils2.showMessage(getActivity(), getContext().getString(R.string.subscribe_to_my_collection));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int openMode;

    /**
     * Editor results count only when RESULT_OK came with data and the image was actually edited.
     * With showOpt 1 the chosen menu label picks an action on the edited file; otherwise the
     * edited path and originalUrl are returned to the host activity, which then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_IMAGE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                String savePath = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
                String resultType = data.getStringExtra("resultType");
                if (isEdit) {
                    File imageFile = new File(savePath);
                    if (StringUtils.isBlank(savePath) || !imageFile.exists()) {
                        return;
                    }
                    if (previewConfig.getShowOpt() == 1) {
                        if (StringUtils.isEqual(getString(R.string.image_edit_save_to_cloud), resultType)) {
                            // Setting uploadPath makes the folder upload send the edited file
                            // instead of the displayed one.
                            uploadPath = savePath;
                            chooseCloudDiskFolder();
                        } else if (StringUtils.isEqual(getString(R.string.image_edit_forward), resultType)) {
                            forwardImage(savePath);
                        } else if (StringUtils.isEqual(getString(R.string.image_edit_save_image), resultType)) {
                            saveImageToGallery(savePath);
                        } else if (StringUtils.isEqual(getString(R.string.image_edit_replace_image), resultType)) {
                            showImageFromPath(savePath, offset);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("filePath", savePath);
                        intent.putExtra("originalUrl", originalUrl);
                        hostActivity.setResult(Activity.RESULT_OK, intent);
                        hostActivity.finish();
                    }
                }
            }
        } else if (requestCode == REQUEST_FORWARD) {
        } else if (requestCode == 993) {
            // For request code 993, only a result code of 1 shows the bookshelf dialog.
            if (resultCode == 1) showBookshelfDialog();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores offset and shows the file in place, which also makes it the new filePath for later
     * menu actions.
     */
    protected void showImageFromPath(String savePath, int offset) {
        displayFile(new File(savePath));
    }

    private void openAppSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", AppContextHolder.getContext().getPackageName(), null));
        activity.startActivity(intent);
    }

    private void requestPermissionThenSave() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(this::onSavePermissionResult);
    }

    /**
     * On a grant the displayed file is saved; a denial shows a toast and goes through
     * onBackPressed.
     */
    private void onSavePermissionResult(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
        if (permission.granted) {
            saveImageToGallery(filePath);
        } else if (permission.shouldShowRequestPermissionRationale) {
            Toaster.showText(getContext(), R.string.public_permission_external_storage_failed);
            onBackPressed();
        } else {
            Toaster.showText(getContext(), R.string.public_permission_external_storage_failed);
            onBackPressed();
        }
    }

    /**
     * Copies the file into the app image directory under a millisecond-based name and registers it
     * in MediaStore as JPEG. Failures, including a null Uri from insert on Android 10 and above,
     * are caught, and then no success toast appears.
     */
    private void saveImageToGallery(String filePath) {
        try {
            File file = AppCacheDir.getInstance().getFile("chaoxingmobile_images");
            File saveFile = new File(file, System.currentTimeMillis() + ".jpg");
            ActivityUtils.copyTo(new File(filePath), saveFile);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATA, saveFile.getAbsolutePath());
            ContentResolver resolver = getActivity().getContentResolver();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Since Android 10 the media store takes no file path from an app: it is handed the picture itself.
                values.remove(MediaStore.Images.ImageColumns.DATA);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveFile.getName());
                try (InputStream in = new java.io.FileInputStream(saveFile);
                     java.io.OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
                    android.os.FileUtils.copy(in, out);
                }
            } else {
                // Below Android 10 only a row pointing at the copied file's path is inserted; the
                // media store reads the file itself.
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            ToastUtils2.showMessage(getActivity(), getString(R.string.preview_image_save));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-cancelable progress dialog stays up while a plain thread decodes the file. The result
     * is posted back one second later: no code shows a message dialog, and a code's text goes to
     * ScanResultHandler.
     */
    private void scanQrCode(final String path) {
        scanProgressDialog = new ProgressDialog(hostActivity, R.style.ScanProgressDialog);
        scanProgressDialog.setMessage("正在识别...");
        scanProgressDialog.setCancelable(false);
        scanProgressDialog.show();
        DialogManager.getInstance().register(scanProgressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final com.google.zxing.Result result = QrDecoder.decode(path);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scanProgressDialog != null && scanProgressDialog.isShowing()) {
                            scanProgressDialog.dismiss();
                        }
                        if (result == null) {
                            AlertDialog dialog = new AlertDialog.Builder(hostActivity).setTitle(R.string.cscan_tip).
                                    setMessage(R.string.cscan_empty_result).setPositiveButton(R.string.cscan_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                            dialog.show();
                            DialogManager.getInstance().register(dialog);
                        } else {
                            handleScanResult(result.getText());
                        }
                    }
                }, 1000);
            }
        }).start();
    }

    /**
     * Decodes the displayed file for a QR code on the shared executor. The outcome is stored in
     * scanState and decides whether the menu offers the QR button; nothing happens if the fragment
     * is finishing by then.
     */
    private void scanLocalImage() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return decodeImage((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object obj) {
                onDecoded((com.google.zxing.Result) obj);
            }

            protected com.google.zxing.Result decodeImage(Void... params) {
                return QrDecoder.decode(filePath);
            }

            protected void onDecoded(com.google.zxing.Result obj) {
                if (isFinishing()) {
                    return;
                }
                if (obj == null) {
                    scanState = 0;
                } else {
                    scanState = 1;
                }
                showMenu(scanState);
            }

        }.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Static, so every instance of this fragment shares one executor for QR decoding.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    /**
     * Builds a new popup on every call and registers it with DialogManager; state 1 makes the QR
     * button visible.
     */
    private void showMenu(int state) {
        if (isFinishing()) {
            return;
        }
        menuPopup = new ImageMenuPopup(hostActivity, state, previewConfig.getEdit());
        menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(menuPopup);
    }

    protected void handleScanResult(CharSequence resultString) {
        String text = resultString.toString();
        scanResultHandler.handleScanResult(text);
    }

    /**
     * Asks for the original's size with a HEAD request and shows it on the check-original button.
     */
    @NBSInstrumented
    private class FileSizeTask extends AsyncTask {
        String url;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchContentLength((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showOriginalSize((Integer) o);
        }

        public FileSizeTask(String url) {
            this.url = url;
        }

        /**
         * Uses the URL given to the constructor and ignores the execute arguments. It returns -1
         * when the header is missing and 0 when the request throws; only positive lengths are
         * shown.
         */
        protected Integer fetchContentLength(String... urls) {
            int contentLength = 0;

            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.setRequestMethod("HEAD");
                contentLength = conn.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return contentLength;
        }

        protected void showOriginalSize(Integer length) {
            if (hostActivity.isFinishing()) {
                return;
            }
            if (length.intValue() > 0) {
                checkOriginalButton.setText(getString(R.string.check_original_img) + "(" + formatFileSize(length.intValue()) + ")");
                originalSize = length.intValue();
            }
        }
    }

    /**
     * Binary units with one decimal: 512 gives "512B", 1536 gives "1.5K", 5242880 gives "5.0M".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    public static String formatFileSize(long l) {
        String retsult;
        if ((float) l < 1024.0f) {
            retsult = l + "B";
        } else if (l < 1048576) {
            retsult = String.format("%.1f", ((float) l) / 1024f) + "K";
        } else if (l < 1073741824) {
            retsult = String.format("%.1f", ((float) l) / 1048576f) + "M";
        } else {
            retsult = String.format("%.1f", ((double) l) / 1.073741824E9d) + "G";
        }
        return retsult;
    }

    private void showToast(String msg) {
        ToastUtils2.showToast(getActivity(), msg);
    }

    /**
     * Keeps the URL's own rw and rh when both are positive and at least one is below the screen
     * size, otherwise asks for screen-sized output. On a 1080x1920 screen, rw=400 and rh=300 stays
     * 400x300, while 2000x3000 becomes 1080x1920. A non-numeric value leaves a zero, which falls
     * back to the screen size.
     */
    protected String buildThumbnailUrl(String orignalUrl) {
        String tmpurl = orignalUrl;
        String ret = null;
        int maxRh = DensityUtils.getScreenHeight(this.getActivity());
        int maxRw = DensityUtils.getScreenWidth(this.getActivity());
        int rw = 0;
        int rh = 0;

        String rwStr;
        String rhStr;
        try {
            Uri uri = Uri.parse(tmpurl);
            rwStr = uri.getQueryParameter("rw");
            rhStr = uri.getQueryParameter("rh");
            if (!StringUtils.isEmpty(rwStr) && !StringUtils.isEmpty(rhStr)) {
                rw = Integer.parseInt(rwStr);
                rh = Integer.parseInt(rhStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rw > 0 && rh > 0 && (rw < maxRw || rh < maxRh)) {
            ret = ActivityUtils.buildImageUrl(tmpurl, rw, rh, 0);
        } else {
            ret = ActivityUtils.buildImageUrl(tmpurl, maxRw, maxRh, 0);
        }

        return ret;
    }

    /**
     * Returns the decoded _fileSize query value, for example "?a=1&_fileSize=150000" gives 150000.
     * It returns -1 for an invalid URL, no query, a missing or empty value, or a value that
     * Integer.parseInt rejects, since the exception is swallowed.
     */
    private int parseFileSizeParam(String urlStr) {
        int size = -1;
        try {
            if (!URLUtil.isValidUrl(urlStr)) {
                return size;
            }
            URL url = new URL(urlStr);
            String query = url.getQuery();
            if (query == null) {
                return size;
            }
            String[] params = query.split("&");
            if (params == null) {
                return size;
            }
            for (String param : params) {
                int pos = param.indexOf("=");
                // A parameter without "=" is compared whole and undecoded, and it never yields a
                // value.
                String name = param;
                String value = null;
                if (pos > 0) {
                    name = URLDecoder.decode(param.substring(0, pos), "UTF-8");
                }
                if (name.equals("_fileSize")) {
                    if (pos > 0 && param.length() > pos + 1) {
                        value = URLDecoder.decode(param.substring(pos + 1), "UTF-8");
                    }
                    if (!StringUtils.isBlank(value)) {
                        size = Integer.parseInt(value);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Drops a queued report so reportViewState cannot run after destruction, and closes a popup
     * that is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        controlHandler.removeMessages(1);
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Streams the original image into filePath, showing a percentage on the check-original button.
     * It finishes with the saved path, or with an empty string on error or cancellation.
     */
    @NBSInstrumented
    public class DownloadTask2 extends AsyncTask {
        String filePath;
        long expectedLength;

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadFinished((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            updateProgress((Integer[]) objects);
        }

        /**
         * Runs instead of onPostExecute after a cancel; the empty path resets the button as a
         * failure does.
         */
        @Override
        protected void onCancelled() {
            onDownloadFinished("");
        }

        public DownloadTask2(String filePath, long length) {
            this.filePath = filePath;
            expectedLength = length;
        }

        public String getFilePath() {
            return filePath;
        }

        /**
         * The button shows "0%" and is disabled so a second download cannot start while this one
         * runs.
         */
        @Override
        protected void onPreExecute() {
            if (cancelDownloadButton.getVisibility() == View.GONE) {
                cancelDownloadButton.setVisibility(View.VISIBLE);
            }
            checkOriginalButton.setText(0 + "%");
            checkOriginalButton.setEnabled(false);
        }

        protected String downloadFile(String... urls) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setConnectTimeout(20 * 1000);
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                // A cancel that arrives while connecting stops here, before any file is created.
                if (isCancelled()) {
                    return "";
                }
                if (responseCode == 200) {
                    inputStream = conn.getInputStream();
                    long size = conn.getContentLength();
                    File file = new File(filePath);
                    // Any earlier file at the path is replaced.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    int b;
                    byte[] buff = new byte[128];
                    long allSize = 0;
                    // Content-Length missing falls back to the known size. Example: a size of 2000
                    // after three 128-byte reads gives 384 and 19%. Without either, available() is
                    // used as the estimate.
                    if (size <= 0 && expectedLength > 0) {
                        size = expectedLength;
                    }
                    while ((b = inputStream.read(buff)) != -1) {
                        if (size <= 0) {
                            size = inputStream.available();
                        }
                        allSize += b;
                        final int progress = (int) (allSize / (float) size * 100);
                        publishProgress(new Integer[]{progress});
                        fileOutputStream.write(buff, 0, b);
                    }
                    fileOutputStream.flush();
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An empty path makes onDownloadFinished treat the download as failed.
                filePath = "";
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A cancel during the transfer deletes what was written and reports an empty path.
            if (isCancelled()) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                filePath = "";
            }
            return filePath;
        }

        /**
         * Clamps to 0..100, since estimated sizes can give values above 100.
         */
        protected void updateProgress(Integer... progresses) {
            if (progresses[0] < 0) {
                progresses[0] = 0;
            }
            if (progresses[0] > 100) {
                progresses[0] = 100;
            }
            String text = progresses[0] + "%";
            checkOriginalButton.setText(text);
        }

        /**
         * Failure restores the cancel icon, the button and its label; success shows the downloaded
         * file and hides the check-original bar.
         */
        protected void onDownloadFinished(String path) {
            if (isFinishing()) {
                return;
            }
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                cancelDownloadButton.setVisibility(View.GONE);
                checkOriginalButton.setEnabled(true);
                updateOriginalButton();
                return;
            }
            displayFile(new File(path));
            checkOriginalLayout.setVisibility(View.GONE);
        }

    }

    /**
     * With getOriginSize 1 the label is set now and a HEAD request adds the size later; otherwise
     * the size comes from the URL's _fileSize, if present. The bar is shown only when the original
     * URL starts with "http" in any case.
     */
    private void updateOriginalButton() {
        if (isFinishing()) {
            return;
        }
        if (previewConfig.getGetOriginSize() == 1) {
            new FileSizeTask(originalUrl).execute(new String[0]);
            checkOriginalButton.setText(R.string.check_original_img);
        } else {
            int size = parseFileSizeParam(originalUrl);
            if (size != -1) {
                checkOriginalButton.setText(getString(R.string.check_original_img) + "(" + formatFileSize(size) + ")");
                originalSize = size;
            } else {
                checkOriginalButton.setText(R.string.check_original_img);
            }
        }
        if (TextUtil.isNotEmpty(originalUrl) && originalUrl.toLowerCase().startsWith("http")) {
            checkOriginalLayout.setVisibility(View.VISIBLE);
        } else {
            checkOriginalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bottom menu. isQrCode is the scanState value and isEdit is the config's edit flag; the
     * subscribe button is created hidden.
     */
    @NBSInstrumented
    class ImageMenuPopup extends PopupWindow implements View.OnClickListener {
        private Button saveButton;
        private Button shareButton;
        private Button cancelButton;
        private Button editButton;
        private Button qrButton;
        private Button saveCloudButton;

        public ImageMenuPopup(Context context, int isQrCode, int isEdit) {
            super(context);
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.topic_image_menu, null);
            saveButton = findButton(view, R.id.btnSave);
            shareButton = findButton(view, R.id.btnShare);
            cancelButton = findButton(view, R.id.btnCancel);
            editButton = findButton(view, R.id.btnEdit);
            saveButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            qrButton = findButton(view, R.id.btn_rq_code);
            qrButton.setOnClickListener(this);

            saveCloudButton = view.findViewById(R.id.btn_save_cloud);
            saveCloudButton.setOnClickListener(this);

            subscribeButton = view.findViewById(R.id.btnSubscribe);
            subscribeButton.setVisibility(View.GONE);
            subscribeButton.setOnClickListener(this);

            setContentView(view);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(
                    context.getResources().getColor(android.R.color.transparent)));
            setOutsideTouchable(true);
            setAnimationStyle(R.style.popupwindow_bottom_anmation_short);

            if (isQrCode == 1) {
                qrButton.setVisibility(View.VISIBLE);
            } else {
                qrButton.setVisibility(View.GONE);
            }

            // Editing is offered only when enabled in the config and a displayed file exists.
            if (isEdit == 1 && !StringUtils.isBlank(filePath) && !FileTypeUtils.isGif(new File(filePath))) {//gif非静态图片不支持编辑
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }

        /**
         * Saving asks for the storage permission first. Sharing requires an existing file and
         * otherwise shows a toast with the popup left open. The QR entry also keeps the popup open
         * when no file is shown.
         */
        @Override
        public void onClick(View v) {
            if (v.equals(saveButton)) {
                requestPermissionThenSave();
                dismiss();
            } else if (v.equals(cancelButton)) {
                dismiss();
            } else if (v.equals(shareButton)) {
                if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
                    ToastUtils2.showToast(hostActivity, R.string.image_note_found);
                    return;
                }
                forwardImage(filePath);
                dismiss();
            } else if (v.equals(qrButton)) {
                if (!StringUtils.isBlank(filePath)) {
                    scanQrCode(filePath);
                    dismiss();
                    return;
                }
            } else if (v.getId() == R.id.btn_save_cloud) {
                chooseCloudDiskFolder();
                dismiss();
            } else if (v.getId() == R.id.btnEdit) {
                dismiss();
                openImageEditor();
            } else if (v.getId() == R.id.btnSubscribe) {
                dismiss();
                uploadImageToCloud();
            }
        }
    }

    /**
     * Handles only the delayed report message, which it forwards to reportViewState; messages are
     * ignored while inactive.
     */
    private class ControlHandler extends Handler {
        private boolean active = true;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isActive()) {
                return;
            }
            reportViewState();
        }
    }

    /**
     * Debounces reports: each call drops the queued message and posts a new one 200 ms ahead, so a
     * burst of changes yields one report 200 ms after the last. It does nothing unless the
     * screen-cast state is DEFAULT_STATE.
     */
    private void scheduleControlHide() {
        if (ScreenCastController2.getInstance().getState() != DEFAULT_STATE) {
            return;
        }
        controlHandler.removeMessages(1);
        controlHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Disk-cache key built from a URL and another key. Its digest is the URL's UTF-8 bytes
     * followed by the wrapped key's own contribution, so loadImage finds a file only if an entry
     * was stored under the same digest.
     */
    private class UrlSignatureKey implements com.bumptech.glide.load.Key {
        private final String url;
        private final com.bumptech.glide.load.Key key;

        private UrlSignatureKey(String url, com.bumptech.glide.load.Key key) {
            this.url = url;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            UrlSignatureKey that = (UrlSignatureKey) o;
            // Equality and hashCode both cover the URL and the wrapped key, consistent with the
            // digest.
            return url.equals(that.url) && key.equals(that.key);
        }

        @Override
        public int hashCode() {
            int result = url.hashCode();
            result = 31 * result + key.hashCode();
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
            try {
                // Java requires every platform to support UTF-8, so this catch does not fire in
                // practice.
                digest.update(url.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            key.updateDiskCacheKey(digest);
        }
    }

    /**
     * Offers to open the bookshelf; cancel just dismisses the dialog.
     */
    private void showBookshelfDialog() {
        new ConfirmDialog(getContext())
                .setMessage(R.string.already_add_to_bookshelf)
                .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoBookshelf();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * CLEAR_TOP brings an existing bookshelf screen forward and finishes the activities above it
     * rather than stacking a new copy.
     */
    private void gotoBookshelf() {
        Intent it = new Intent(AppConfig.ACTION_BOOKSHELF);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }
}
