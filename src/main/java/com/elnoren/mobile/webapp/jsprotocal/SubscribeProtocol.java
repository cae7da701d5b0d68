/*
 * Connects a web page's JavaScript calls to a native download button and to a resource
 * subscription flow. handleProtocol stores the page's JSON, and startDownload parses it.
 * startDownload then looks up or creates a DownloadTask keyed by the resource key and picks a
 * display state, and setupDownloadView positions the overlay button and wires its click handler. A
 * click either opens the download center or runs size, network and storage checks before starting
 * the task. DownloadTaskListener writes progress, pause, error and completion back into the shared
 * progressBar, statusText and downloadState fields. subscribeResource posts a resource to the
 * subscribe API, stores the returned resource locally, reports the outcome to the page as a
 * CLIENT_SUBSCRIBE_RES event and then starts the same download task.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.downloadcenter.util.ToastHelper;
import com.elnoren.mobile.downloadspecial.CustomDialog;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.dao.SpecialChapterDao;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.mobile.util.FileSizeUtil;
import com.elnoren.mobile.webapp.ChapterDownloadTask;
import com.elnoren.mobile.webapp.ResourceSubscribeTask;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.gartetor.refresh.PullToRefreshWebView;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.ui.ScrollWebView;
import com.gartetor.ui.WebClient;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one download at a time: downloadTask, resourceKey, the parsed metadata and downloadState
 * are overwritten on each handleProtocol call, and the lifecycle callbacks below act on whichever
 * task was set up last.
 */
public class SubscribeProtocol extends BaseJsProtocol {
    /**
     * Request code for the chapter screen; onActivityResult reacts only to results that carry this
     * code.
     */
    private static final int REQUEST_CHAPTER_DOWNLOAD = 0xABCD;

    /**
     * Button states kept in downloadState; onDownloadButtonClick treats every value except
     * STATE_NOT_DOWNLOADED as a reason to open the download center instead of starting a download.
     */
    private static final int STATE_NOT_DOWNLOADED = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_ERROR = 4;

    private static final int KEY_CHARSET_SIZE = 62;
    private static final int KEY_ALPHABET_SIZE = 26;
    private static final int LARGE_PACKAGE_SIZE = 10 * 1024 * 1024;

    /**
     * Unpacked resources live under SUBSCRIPT_DIR plus the key, while the zip being downloaded
     * goes to TEMP_DIR as key.zip; startDownload checks both locations with isInsideDir before it
     * uses the key.
     */
    public static final String SUBSCRIPT_DIR = AppConfig.ROOT_PATH + File.separator + "subscript" + File.separator;
    public static final String TEMP_DIR = AppConfig.ROOT_PATH + File.separator + "subscript" + File.separator + "temp" + File.separator;

    /**
     * Application context taken in the constructor; used for the chapter DAO, formatted no-Wi-Fi
     * messages and the resource list refresh after subscribing.
     */
    private Context context;
    /**
     * Assigned only in startDownload while the dialog fragment is attached, so it can stay null;
     * every use below checks it for null first.
     */
    private DownloadManager2 downloadManager;
    private DownloadTask downloadTask;
    private ResourceSubscribeTask subscribeTask;
    private String downUrl;
    public String filePath;
    /**
     * Key left after extractKey has dropped everything up to the first underscore; it is the
     * download task id, the chapter DAO id and the base of both file paths.
     */
    private String resourceKey;
    private String appName;
    private String logoPath;
    private String author;
    private String content;
    /**
     * Package size in bytes taken from the page JSON in setupDownloadView; the size dialog and the
     * storage check read this field.
     */
    private long packageSize;

    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Starts as STATE_FINISHED, so together with hasReceivedCall onPause does nothing until
     * startDownload has chosen a real state.
     */
    private int downloadState = STATE_FINISHED;
    private boolean hasReceivedCall = false;

    public SubscribeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        context = activity.getApplicationContext();
    }

    @Override
    public void handleProtocol(final String message) {
        hasReceivedCall = true;
        // createDownloadTask attaches this raw message to a new task, so it has to be stored
        // before startDownload runs.
        content = message;
        try {
            // A missing field in the JSON aborts the whole setup with a JSONException, and the
            // button is not shown or changed.
            startDownload(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startDownload(String value) throws JSONException {
        // While the dialog fragment is detached no manager is fetched, so no existing task is
        // found and a new task is not registered anywhere.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            downloadManager = DownloadManager2.getInstance(activity);
        }
        JSONObject jsonObject = new JSONObject(value);
        String key = jsonObject.getString("key");
        downUrl = jsonObject.getString("downUrl");
        JSONObject contentJson = jsonObject.getJSONObject("content");
        logoPath = contentJson.getString("logopath");
        appName = contentJson.getString("appname");

        JSONObject otherConfigObject = contentJson.getJSONObject("otherConfig");
        author = otherConfigObject.getString("author");

        // A key of "res_abc123" becomes "abc123". Keys whose canonical path would leave the
        // subscript or temp folders are rejected, and nothing is shown; for example,
        // "x_../../data" becomes "../../data".
        resourceKey = extractKey(key);
        if (!isInsideDir(SUBSCRIPT_DIR, resourceKey) || !isInsideDir(TEMP_DIR, resourceKey + ".zip")) {
            return;
        }
        filePath = SUBSCRIPT_DIR + resourceKey;
        File file = new File(filePath);

        if (downloadManager != null) {
            downloadTask = downloadManager.getTask(resourceKey);
        }
        // For an existing unfinished task, the old callback is removed before a new listener is
        // added, so the listener bound to this instance's current views replaces any earlier one.
        if (downloadManager != null && downloadTask != null) {
            if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
                downloadState = STATE_FINISHED;
            } else {
                downloadManager.removeCallback(downloadTask);
                downloadManager.addCallback(downloadTask, new DownloadTaskListener(downloadTask));
                downloadState = STATE_DOWNLOADING;
            }
        } else {
            // With no known task, a fresh one is built and registered when a manager exists, and
            // the button starts in the not-downloaded state.
            createDownloadTask(downUrl, resourceKey);
            downloadState = STATE_NOT_DOWNLOADED;
        }
        // A chapter record whose first item has status 1 overrides the task lookup and marks the
        // package as already downloaded.
        List<SpecialForChapterItem> items = SpecialChapterDao.getInstance(context).queryBySpecialId(resourceKey);
        if (items != null && !items.isEmpty() && items.get(0) != null) {
            if (items.get(0).getStatus() == 1) {
                downloadState = STATE_FINISHED;
            }
        }

        setupDownloadView(value);
    }

    /**
     * Parses the same JSON again to get the button position (abscissa and ordinate, in dp) and the
     * package size. It then paints the button for the current downloadState and attaches the click
     * listener. contentView must contain the referenced view ids.
     */
    public void setupDownloadView(String value) throws JSONException {
        RelativeLayout rlDownload = contentView.findViewById(R.id.rlDownload);
        progressBar = contentView.findViewById(R.id.progress);
        statusText = contentView.findViewById(R.id.tvShow);
        SmartRefreshLayout smartRefreshLayout = contentView.findViewById(R.id.refresh_layout);

        JSONObject jsonObject = new JSONObject(value);
        int leftOffset = jsonObject.getInt("abscissa");
        int topOffset = jsonObject.getInt("ordinate");
        packageSize = jsonObject.getLong("packageSize");

        // The dp offsets are converted to pixels and applied only while the dialog fragment is
        // attached.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            int left = DensityUtils.dp2px(activity, leftOffset);
            int top = DensityUtils.dp2px(activity, topOffset);
            setViewOffset(rlDownload, left, top);
        }

        WebView webView = contentView.findViewById(R.id.webView);
        if (webView != null && (webView instanceof ScrollWebView)) {
            // keep the download button aligned with the page while it scrolls
            ((ScrollWebView) webView).setOnScrollListener(new PullToRefreshWebView.OnWebScrollListener() {
                @Override
                public void onScrollChanged(int scrollX, int scrollY, int clampedX, int clampedY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                    // Checked on every scroll event, so the button stops following the page once
                    // the fragment is detached.
                    if (SubscribeProtocol.this.dialogFragment != null && SubscribeProtocol.this.dialogFragment.isAdded()) {
                        int left = DensityUtils.dp2px(activity, leftOffset);
                        // The button moves up by exactly the page's scroll distance; an ordinate
                        // converting to 300 px with scrollY 120 puts the top margin at 180 px.
                        int top = DensityUtils.dp2px(activity, topOffset) - ((ScrollWebView) webView).getScrollY();
                        setViewOffset(rlDownload, left, top);
                    }
                }
            });
        }

        statusText.setBackgroundColor(Color.TRANSPARENT);
        statusText.setTextSize(12);
        // After startDownload the state is finished, not downloaded or downloading; finished and
        // downloading both set the progress bar to 100 of 100, while not downloaded leaves the bar
        // untouched.
        if (downloadState == STATE_FINISHED) {
            statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
            statusText.setTextColor(Color.WHITE);
            progressBar.setMax(100);
            progressBar.setProgress(100);
        } else if (downloadState == STATE_NOT_DOWNLOADED) {
            statusText.setText("下载");
            statusText.setTextColor(activity.getResources().getColor(R.color.download_subscript_text));
        } else if (downloadState == STATE_DOWNLOADING) {
            statusText.setText("下载中");
            statusText.setTextColor(Color.WHITE);
            progressBar.setMax(100);
            progressBar.setProgress(100);
        }

        // The local copy fixes the size handed to the click listener at setup time; later changes
        // to the field do not reach this listener.
        long packageSize = this.packageSize;

        rlDownload.setOnClickListener(new DownloadClickListener(value, packageSize));
        rlDownload.setVisibility(View.VISIBLE);
    }

    /**
     * Runs ChapterDownloadTask for resourceKey and, when it reports 1, flips the button back to
     * the not-downloaded state so the next click goes through handleDownloadRequest.
     */
    private void checkDownloaded() {
        ChapterDownloadTask task = new ChapterDownloadTask();
        task.setListener(new ChapterDownloadTask.ChapterTaskListener() {
            @Override
            public void onChapterTaskStart() {

            }

            @Override
            public void onChapterTaskResult(int result) {
                if (result == 1) {
                    downloadState = STATE_NOT_DOWNLOADED;
                    statusText.setText("下载");
                    statusText.setTextColor(activity.getResources().getColor(R.color.download_subscript_text));
                }
            }
        });
        task.execute(resourceKey);
    }

    /**
     * Packages above LARGE_PACKAGE_SIZE (10,485,760 bytes) go to the chapter screen with the raw
     * JSON, and its answer arrives in onActivityResult. For smaller packages, Wi-Fi asks to
     * confirm the size, a mobile connection goes to promptMobileDownload, and no network shows
     * only a toast. For example, 12,000,000 bytes opens the chapter screen and 5,000,000 bytes on
     * mobile data reaches the mobile prompt. The small-package branch does nothing while the
     * dialog fragment is detached.
     */
    public void handleDownloadRequest(String value, long packageSize) {
        if (packageSize > LARGE_PACKAGE_SIZE) {
            Intent intent = new Intent(activity, ChapterDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_CHAPTER_DOWNLOAD);
        } else {
            if (dialogFragment != null && dialogFragment.isAdded()) {
                if (NetworkUtils.isWifiConnected(activity)) {
                    showSizeConfirmDialog(value);
                } else if (NetworkUtils.isNetworkAvailable(activity)) {
                    promptMobileDownload(true, packageSize, value);
                } else {
                    ToastUtils2.showText(activity, activity.getString(R.string.downloadres_Network_connection_exception));
                }
            }
        }
    }

    /**
     * Returns true (and warns the user) when the package does not fit into the free storage.
     */
    private boolean isSpaceInsufficient(long fileSize) {
        // A size of -1 from either side counts as unknown and lets the download go ahead, as does
        // unavailable external storage.
        if (FileSizeUtil.isExternalStorageAvailable()) {
            long freeSpace = FileSizeUtil.getAvailableExternalSize();
            if (freeSpace != -1 && fileSize != -1) {
                if (fileSize > freeSpace) {
                    showStorageWarning(fileSize);
                    return true;
                }
            }
        }
        return false;
    }

    private void showSizeConfirmDialog(final String value) {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle("提示");
            // The message shows the packageSize field rather than a passed-in value, so it relies
            // on setupDownloadView having run.
            dialog.setMessage("专题包大小为" + formatSize(packageSize) + ",允许下载?");
            dialog.setPositiveButton(activity.getString(R.string.downloadres_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    beginDownload(value);
                }
            }).setNegativeButton(activity.getString(R.string.downloadres_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    /**
     * Canonicalising both paths resolves ".." segments before comparing. Appending the separator
     * stops a sibling such as "../subscript2" from passing as inside ".../subscript". A name of
     * "." resolves to the directory itself and is accepted, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Drops everything up to and including the first underscore: "a_b_c" gives "b_c", and a key
     * without an underscore is returned unchanged.
     */
    private String extractKey(String key) {
        int index = key.indexOf("_");
        if (index != -1) {
            key = key.substring(index + 1);
        }
        return key;
    }

    /**
     * Returns right after the storage warning when space is short. If starting the task throws, a
     * toast is shown and the button is not switched to downloading.
     */
    private void beginDownload(String value) {
        if (isSpaceInsufficient(packageSize)) {
            return;
        }
        try {
            if (downloadManager != null) {
                downloadManager.startTask(downloadTask);
            }
            showDownloadingState();
        } catch (Exception e) {
            ToastUtils2.showText(activity, "下载链接异常！！");
            e.printStackTrace();
        }
    }

    /**
     * Besides updating the button, it opens the download center and shows the added-to-downloads
     * toast; it runs even when no manager was available to start the task.
     */
    private void showDownloadingState() {
        statusText.setText("下载中");
        statusText.setTextColor(Color.WHITE);
        progressBar.setMax(100);
        progressBar.setProgress(100);
        downloadState = STATE_DOWNLOADING;
        openDownloadCenter();
        showAddedToast();
    }

    /**
     * The task id is the resource key and the target file is TEMP_DIR plus key.zip. The task
     * carries the name, logo and author parsed in startDownload plus the raw protocol message, so
     * those fields must be set before this call.
     */
    private void createDownloadTask(String url, String name) {
        downloadTask = new DownloadTask(name, url,
                TEMP_DIR, name + ".zip",
                appName, logoPath, author, 0);
        downloadTask.setContent(content);
        if (downloadManager != null) {
            downloadManager.addTask(downloadTask);
            downloadManager.addCallback(downloadTask, new DownloadTaskListener(downloadTask));
        }
    }

    /**
     * Shown only while the dialog fragment is attached; its single button is given no click
     * handler of its own.
     */
    private void showStorageWarning(long fileSize) {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            String sizeText = formatSize(fileSize);
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("当前专题包大小为" + sizeText + ",由于手机存储空间不足导致无法下载，请前去清理!");
            dialog.setPositiveButton(activity.getString(R.string.dialog_btn_add_group_cancel), null).show();
        }
    }

    /**
     * Converts bytes to megabytes with at most one fraction digit and switches to gigabytes at
     * 1024 MB: 1,572,864 bytes gives "1.5M " and 2,147,483,648 gives "2G ". The result keeps a
     * trailing space and follows the default locale's number format.
     */
    private String formatSize(long fileSize) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        double size = fileSize / 1024.0 / 1024;
        if (size >= 1024) {
            return format.format(size / 1024) + "G ";
        } else {
            return format.format(size) + "M ";
        }
    }

    public void showAddedToast() {
        ToastUtils2.showText(activity, activity.getString(R.string.downloadres_addtodownloadcneter));
    }

    /**
     * When isOver is true, the message includes the size, and packages under 2,097,152 bytes skip
     * the dialog: the task is allowed on mobile data and started at once. Larger packages and the
     * isOver false case need the user's confirmation, which grants the same permission before
     * beginDownload. Without that permission, onProgress pauses the task whenever Wi-Fi is off.
     */
    private void promptMobileDownload(boolean isOver, long packageSize, String value) {
        String message;
        if (isOver) {
            message = String.format(context.getString(R.string.comment_no_wifi_message), formatSize(packageSize));
            if (packageSize < 2 * 1024 * 1024) {
                if (downloadTask != null) {
                    downloadTask.setAllowDownOnNoWifi(true);
                }
                beginDownload(value);
                return;
            }
        } else {
            message = context.getString(R.string.comment_no_wifi_message_without_size);
        }

        if (dialogFragment != null && dialogFragment.isAdded()) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(message).setPositiveButton(activity.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadTask != null) {
                        downloadTask.setAllowDownOnNoWifi(true);
                    }
                    beginDownload(value);
                }
            }).setNegativeButton(activity.getString(R.string.downloadres_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Copies the view's current size into margin params and sets the left and top margins, with
     * the right and bottom margins set to width plus left and height plus top. The result is
     * installed as RelativeLayout.LayoutParams, whatever type the view had before.
     */
    public static void setViewOffset(View view, int left, int top) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        params.setMargins(left, top, params.width + left, params.height + top);
        view.setLayoutParams(new RelativeLayout.LayoutParams(params));
    }

    /**
     * The -1 cfid survives only when the web client's extras are empty or not valid JSON.
     */
    public void subscribe(String infomation) {
        subscribeResource(infomation, -1);
    }

    /**
     * Ignores the call while an earlier subscribe task is still running, or when info is empty,
     * unparseable or yields no Resource. A cfid in the extras JSON wins over the argument, and
     * valid extras without one give 0: {"cfid":42} sends 42, {} sends 0.
     */
    public void subscribeResource(String info, final long cfid) {
        if (subscribeTask != null && !subscribeTask.isFinished()) {
            return;
        }
        if (StringUtils.isEmpty(info)) {
            return;
        }
        // A one-element array lets the anonymous callback read the loading message that is
        // assigned inside the try block.
        final String[] loadingMsgHolder = new String[1];
        final Resource resource;
        try {
            JSONObject jsonObject = new JSONObject(info);
            loadingMsgHolder[0] = jsonObject.optString("loadingMsg", "正在添加");
            resource = ResourceParser.parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (resource == null) {
            return;
        }
        String extras = params.getExtras();
        long cfid_t = cfid;
        if (!StringUtils.isEmpty(extras)) {
            try {
                JSONObject jsonObject = new JSONObject(extras);
                cfid_t = jsonObject.optLong("cfid");
                resource.setCfid(cfid_t);
            } catch (JSONException e) {
                e.printStackTrace();
                resource.setCfid(cfid_t);
            }
        } else {
            resource.setCfid(cfid_t);
        }
        long cfid1 = cfid_t;

        subscribeTask = new ResourceSubscribeTask();
        subscribeTask.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                if (dialogFragment != null && dialogFragment.isAdded()) {
                    webClient.showLoading(loadingMsgHolder[0]);
                }
            }

            // Everything here, including the CLIENT_SUBSCRIBE_RES event, happens only while the
            // dialog fragment is attached. Success needs a JSON string with result 1 and a msg
            // object that parses to a Resource. Any other outcome, including a non-JSON result,
            // reports status 0 for the resource that was sent.
            @Override
            public void onPostExecute(Object result) {
                if (dialogFragment != null && dialogFragment.isAdded()) {
                    webClient.hideLoading();
                    if (result != null) {
                        JSONObject rstJo = null;
                        try {
                            rstJo = new JSONObject((String) result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (rstJo != null) {
                            int status = rstJo.optInt("result");
                            if (status == 1) {
                                JSONObject msgJSONObject = rstJo.optJSONObject("msg");
                                if (msgJSONObject != null) {
                                    Resource resource1 = ResourceParser.parse(msgJSONObject);
                                    if (resource1 == null) {
                                        trigger("CLIENT_SUBSCRIBE_RES", String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", resource.getKey(), resource.getCataid(), 0));
                                        return;
                                    }
                                    final ResourceManager resourceManager = ResourceManager.getInstance();
                                    // Saves the returned resource through ResourceManager, and the
                                    // subscription list is refreshed in its result callback.
                                    resourceManager.collectResource(context, resource1, -1, new ResourceManager.FavoriteCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onResult(Context context, boolean result, String content) {
                                            MyAndFriendsSubDataFragment.refreshResource(SubscribeProtocol.this.context);
                                        }
                                    }, null, null);

                                    // Content that parses to an app or an RSS collection goes into
                                    // the matching DAO unless a row with the same ids already
                                    // exists, so repeated subscriptions add no duplicate rows.
                                    Object obj = ResourceUtils2.parseContent(resource1);
                                    if (obj != null) {
                                        if (obj instanceof AppInfo) {
                                            AppInfo appInfo = (AppInfo) obj;
                                            AppDao appDao = AppDao.getInstance(getActivity(), resource1.getCataid());
                                            if (!appDao.exists(appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId())) {
                                                appDao.insert(appInfo);
                                            }
                                        } else if (obj instanceof RssCollectionsInfo) {
                                            RssCollectionsInfo rssInfo = (RssCollectionsInfo) obj;
                                            SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(getActivity());
                                            if (!subscriptionDao.exists(rssInfo.getSiteId(), rssInfo.getUnitId(), rssInfo.getOwner())) {
                                                subscriptionDao.insert(rssInfo);
                                            }
                                        }
                                    }

                                    String format = "{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}";
                                    String data = String.format(format, resource1.getKey(), resource1.getCataid(), 1);
                                    // The success event carries the returned resource's key and
                                    // cataid with status 1; afterwards the download task prepared
                                    // in startDownload is started.
                                    trigger("CLIENT_SUBSCRIBE_RES", data);

                                    if (downloadManager != null) {
                                        try {
                                            downloadManager.startTask(downloadTask);
                                        } catch (Exception e) {
                                            ToastUtils2.showText(activity, "下载链接异常！！");
                                            e.printStackTrace();
                                        }
                                    }
                                    showDownloadingState();
                                    return;
                                }
                            }
                        }
                    }
                    String format = "{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}";
                    String data = String.format(format, resource.getKey(), resource.getCataid(), 0);
                    trigger("CLIENT_SUBSCRIBE_RES", data);
                }
            }
        });
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("resinfo", info));
        subscribeTask.setParams(valuePairs);
        // The _source_ flag defaults to 0. A missing content object makes optJSONObject return
        // null, and the resulting exception is caught, leaving the flag at 0.
        int flag = 0;
        try {
            JSONObject jsonObject = new JSONObject(info);
            jsonObject = jsonObject.optJSONObject("content");
            flag = jsonObject.optInt("_source_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL combines the current account's uid, the resolved cfid and the source flag, and
        // the raw info travels as the resinfo parameter.
        String url = ApiUrls.getSubscribeUrl(AccountManager.getInstance().getAccount().getUid(), cfid1, flag);
        subscribeTask.start(url);
    }

    public void openDownloadCenter() {
        Intent intent = new Intent(activity, DownloadCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Paused, downloading, finished and error states all just open the download center; only a
     * not-yet-downloaded resource goes through the download checks.
     */
    private void onDownloadButtonClick(String value, long fileSize) {
        if (downloadState != STATE_NOT_DOWNLOADED) {
            openDownloadCenter();
        } else {
            handleDownloadRequest(value, fileSize);
        }
    }

    /**
     * Runs only after a protocol call and while the package is not finished. If the manager
     * reports the task finished, the button switches to downloaded and the resource list is
     * refreshed. Otherwise the task is re-added and its listener replaced, so later progress
     * reaches this instance's views.
     */
    @Override
    public void onPause() {
        if (!hasReceivedCall) {
            return;
        }
        if (downloadState == STATE_FINISHED) {
            return;
        }

        if (downloadManager != null && downloadTask != null) {
            DownloadTask task = downloadManager.getTask(downloadTask.getId());
            if (task != null && task.getDownloadState() == DownloadState.FINISHED) {
                MyAndFriendsSubDataFragment.refreshResource(activity);
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressBar.setMax(100);
                }
                downloadState = STATE_FINISHED;
                if (statusText != null) {
                    statusText.setTextColor(Color.WHITE);
                    statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
                }
            } else {
                downloadManager.addTask(downloadTask);
                downloadManager.removeCallback(downloadTask);
                downloadManager.addCallback(downloadTask, new DownloadTaskListener(downloadTask));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the chapter request whose result extra is true marks the package
        // as downloaded; a cancel or a false result leaves the button as it was.
        if (activity != null && !activity.isFinishing()) {
            if (requestCode == REQUEST_CHAPTER_DOWNLOAD && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean downloaded = data.getBooleanExtra("result", false);
                    if (downloaded) {
                        statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
                        statusText.setTextColor(Color.WHITE);
                        progressBar.setMax(100);
                        progressBar.setProgress(100);
                        downloadState = STATE_FINISHED;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the listener stops callbacks for downloadTask from reaching this protocol's
        // views after it is destroyed.
        super.onDestroy();
        if (downloadManager != null) {
            downloadManager.removeCallback(downloadTask);
        }
    }

    /**
     * Despite its name, key holds the whole protocol JSON, which handleDownloadRequest passes to
     * the chapter screen and the dialogs.
     */
    class DownloadClickListener implements View.OnClickListener {
        private String key;
        private long size;

        public DownloadClickListener(String key, long size) {
            this.key = key;
            this.size = size;
        }

        @Override
        public void onClick(View v) {
            onDownloadButtonClick(key, size);
        }
    }

    /**
     * Maps manager callbacks onto the shared progressBar, statusText and downloadState. Completion
     * and progress events are filtered by task id, while prepare, pause and error events are
     * applied for any url.
     */
    public class DownloadTaskListener implements DownloadCallback2 {
        private DownloadTask task;

        public DownloadTaskListener(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onCompleted(String url, String id) {
            // Events carrying another task's id are ignored.
            if (task.getId().equals(id)) {
                MyAndFriendsSubDataFragment.refreshResource(activity);
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressBar.setMax(100);
                }
                downloadState = STATE_FINISHED;
                if (statusText != null) {
                    statusText.setTextColor(Color.WHITE);
                    statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
                }
            }
        }

        @Override
        public void onPrepared(String url) {
            if (statusText != null) {
                statusText.setTextColor(Color.BLACK);
                statusText.setText(activity.getString(R.string.downloadres_readying));
            }
        }

        @Override
        public void onPaused(String url) {
            if (statusText != null) {
                // downloadState becomes paused only when statusText exists, which means
                // setupDownloadView has run.
                downloadState = STATE_PAUSED;
                statusText.setTextColor(Color.BLACK);
                statusText.setText(activity.getString(R.string.downloadres_pausetask));
            }
        }

        @Override
        public void onCanceled(String url) {

        }

        @Override
        public void onError(String url) {
            // Shows the error text but leaves downloadState unchanged, so what a click does stays
            // the same.
            if (statusText != null) {
                statusText.setTextColor(Color.BLACK);
                statusText.setText(activity.getString(R.string.downloadres_netWorkError));
            }
        }

        @Override
        public void onProgress(long haveRead, long totalPage, int percent, String id) {
            // Off Wi-Fi, a task without the mobile-data permission is paused and a toast is shown.
            // The bar uses raw byte counts as progress and max, and the label is computed from
            // those counts rather than from percent: 3,145,728 of 10,485,760 bytes reads "30%".
            if (task.getId().equals(id)) {
                boolean wifiConnected = NetworkUtils.isWifiConnected(activity);
                if (!wifiConnected) {
                    if (!task.isAllowDownOnNoWifi()) {
                        if (downloadManager != null) {
                            downloadManager.pauseTask(task);
                        }
                        ToastHelper.show(activity, activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi));
                    }
                }
                if (progressBar != null) {
                    progressBar.setProgress((int) haveRead);
                    progressBar.setMax((int) totalPage);
                }
                if (statusText != null) {
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    double haveReadD = haveRead;
                    double totalPageD = totalPage;
                    String value = format.format((haveReadD * 100) / totalPageD);
                    statusText.setTextColor(Color.BLACK);
                    statusText.setText(value + "%");
                }
                downloadState = STATE_DOWNLOADING;
            }
        }
    }
}
