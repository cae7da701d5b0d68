/*
 * Opens a topic page that page script names by URL, always from local files. Online mode loads the
 * decoded URL under DownloadPaths.BASE_DIR. Offline mode takes the topic id from the URL and opens
 * TOPIC_DIR/<id>/course_detail.html, unpacking the topic's finished download first when the file
 * the URL names is absent. Unpacking shows a blocking dialog, moves images that landed outside the
 * images folder into it, and offers a retry on failure. Paths built from the URL are checked with
 * isWithinDir before use, and offlineMode is a static flag shared by every instance.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.UnzipHelper;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "ZHUANTI_TURN_PAGE")
public class TopicTurnPageProtocol extends BaseJsProtocol {

    private DownloadManager2 downloadManager;

    private static final String COURSE_DETAIL_PAGE = "/course_detail.html";

    private static final String CHAPTERS_PATH = "/chapters/";

    private static final int TYPE_ZERO = 0;
    private static final int TYPE_ONE = 1;

    /**
     * Static and public, so setting it switches every instance between the two path schemes.
     */
    public static boolean offlineMode = false;

    public TopicTurnPageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        String url = null;
        // The default title used when the JSON has no title. url is already set by then, so the
        // page still opens.
        String chapterName = activity.getString(R.string.downloadres_chapterDownload_notKnow);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The type is read only so that a missing or non-integer type throws before url is
            // set, leaving url null and the call ignored.
            jsonObject.getInt("type");
            url = jsonObject.getString("url");
            // Decodes percent escapes and turns + into spaces, e.g.
            // %2Fchapters%2Fab%2Fcourse_detail.html becomes /chapters/ab/course_detail.html.
            url = URLDecoder.decode(url, "utf-8");
            chapterName = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url != null) {
            if (offlineMode) {
                String type1Url;
                int index1 = url.indexOf(CHAPTERS_PATH);
                int index2 = url.indexOf(COURSE_DETAIL_PAGE);
                // The offset 10 is the length of "/chapters/", so this takes the text between that
                // and "/course_detail.html". Either marker being absent, or out of order, leaves
                // the request ignored.
                if (index1 < 0 || index2 < index1 + 10) {
                    return;
                }
                // e.g. .../chapters/ab12/course_detail.html gives ab12.
                String uuid = url.substring(index1 + 10, index2);// 专题id
                // Both the topic folder and the file the URL names must resolve inside TOPIC_DIR,
                // so .. segments cannot lead out of it.
                if (!isWithinDir(DownloadPaths.TOPIC_DIR, DownloadPaths.TOPIC_DIR + File.separator + uuid)
                        || !isWithinDir(DownloadPaths.TOPIC_DIR, DownloadPaths.TOPIC_DIR + url.substring(index1 + 10))) {
                    return;
                }
                downloadManager = DownloadManager2.getInstance(activity);
                DownloadTask task = downloadManager.getTask(uuid);
                type1Url = DownloadPaths.TOPIC_DIR + url.substring(index1 + 10);
                File urlFile = new File(type1Url);
                // When the named file is already unpacked, the topic's fixed course_detail.html is
                // opened.
                if (urlFile.exists()) {
                    url = DownloadPaths.TOPIC_DIR + File.separator +
                            uuid + File.separator + "course_detail.html";
                    openLocalPage(url, chapterName);
                } else {
                    if (task != null) {
                        // A finished task whose package file is missing does nothing; an
                        // unfinished one gets a toast.
                        if (task.getDownloadState() == DownloadState.FINISHED) {
                            // 获取专题所在路径和Id
                            String fileDirPath = task.getFilePath();   // 文件夹路径
                            String fileName = task.getFileName();   // 文件名称
                            File file = new File(fileDirPath + fileName);
                            if (file.exists()) {
                                extractTopicPackage(fileDirPath + fileName, uuid, chapterName);
                            }
                        } else {
                            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_thetaskisexist));
                        }
                    } else {
                        ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_thetasknotexit));
                    }
                }
            } else {
                // Online mode appends the decoded URL to BASE_DIR and opens it only if the result
                // stays inside that folder.
                if (!isWithinDir(DownloadPaths.BASE_DIR, DownloadPaths.BASE_DIR + url)) {
                    return;
                }
                openLocalPage(DownloadPaths.BASE_DIR + url, chapterName);
            }
        }
    }

    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical forms resolve .. and links. The separator check rejects a sibling that
            // shares the prefix, e.g. base /a/topic accepts /a/topic/x but rejects /a/topic2. Any
            // IOException counts as outside.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 解压专题包并打开专题
     *
     * @param zipPath     专题zip包路径
     * @param topicId     专题id
     * @param chapterName 专题名称
     */
    private void extractTopicPackage(final String zipPath, final String topicId, final String chapterName) {
        UnzipHelper unzipHelper = new UnzipHelper();
        // A non-cancelable dialog shown from onStart and dismissed from onFinish or onError.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        unzipHelper.setListener(new UnzipHelper.UnzipListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish(File[] files) {
                // Stray images are moved before the page loads, so its image references can
                // resolve.
                openExtractedTopic(topicId);

                String urlPath = DownloadPaths.TOPIC_DIR + File.separator + topicId + File.separator + "course_detail.html";
                openLocalPage(urlPath, chapterName);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // Failure offers a retry that calls this method again with the same arguments.
                showExtractFailedDialog(zipPath, topicId, chapterName);
                dialog.dismiss();
            }
        });
        File packageFile = new File(zipPath);
        if (packageFile.exists()) {
            unzipHelper.extract(packageFile, DownloadPaths.TOPIC_DIR,
                    "ZIP_PASSWORD", true);
        }
    }

    private void openLocalPage(String url, String chapterName) {
        url = "file://" + url;
        webClient.loadUrl(url);
        webClient.setTitle(chapterName);
        if (dialogFragment != null) {
            dialogFragment.setTitle(chapterName);
        }
    }

    /**
     * 专题解压失败对话框
     */
    private void showExtractFailedDialog(final String zipPath, final String topicId, final String chapterName) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("专题解压失败，请重新点击进行解压！");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retries with the original zip, topic id and title; the negative button only
                // closes the dialog.
                extractTopicPackage(zipPath, topicId, chapterName);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 点击打开，找到无法显示的图片，手动复制图片到images文件下
     *
     * @param topicId Id
     */
    private void openExtractedTopic(String topicId) {
        File topicFile = new File(DownloadPaths.TOPIC_DIR + topicId);
        if (topicFile.exists()) {
            File[] files = topicFile.listFiles();
            // listFiles returns null when the path is not a readable directory.
            if (files != null) {
                for (final File bindHtmlFile : files) {
                    final String bindHtmlName = bindHtmlFile.getName();
                    // Entries unzipped with Windows separators land as flat names such as
                    // "images\a.png"; substring(7) removes "images\". Every one found is moved.
                    if (bindHtmlName.contains("images\\")) {
                        final String name = bindHtmlName.substring(7);
                        copyImageFile(name, bindHtmlName, topicId);
                    }
                }
            }
        }
    }

    private void copyImageFile(String name, String topicName, String topicId) {
        BufferedInputStream bufferinput = null;
        BufferedOutputStream bufferoutput = null;
        try {
            // topicName is the flat entry name, such as images\a.png, and name is its part after
            // the prefix, so the file moves to images/a.png inside the topic folder.
            File topicImageFile = new File(DownloadPaths.TOPIC_DIR + File.separator + topicId,
                    topicName);
            if (!topicImageFile.exists()) {
                return;
            }
            // If the topic has no images folder, FileOutputStream throws; the outer catch prints
            // it and the source stays in place.
            bufferinput = new BufferedInputStream(new FileInputStream(topicImageFile));
            bufferoutput = new BufferedOutputStream(
                    new FileOutputStream(
                            new File(DownloadPaths.TOPIC_DIR + File.separator + topicId + File.separator + "images", name)));
            int readbytes = -1;//读取的字节的长度
            byte[] buffer = new byte[1024];// 每次填充的缓冲池大小
            try {
                // Copies in 1 KB chunks; the source is deleted only after the loop ends without an
                // exception.
                while ((readbytes = bufferinput.read(buffer)) != -1) {
                    bufferoutput.write(buffer, 0, readbytes);
                    bufferoutput.flush();
                }
                topicImageFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here, whichever path the copy took.
            if (bufferinput != null) {
                try {
                    bufferinput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferoutput != null) {
                try {
                    bufferoutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
