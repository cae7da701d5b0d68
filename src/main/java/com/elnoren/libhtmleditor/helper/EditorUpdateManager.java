/*
 * Keeps a downloadable copy of the HTML editor pages under the app's files directory and decides
 * whether the editor pages load from there or from the bundled assets. checkUpdate asks the server
 * for the latest version, sending the stored version raised to at least MIN_VERSION. When a newer
 * version exists or editor.html is missing, downloadUpdate fetches a zip, installUpdate unpacks it
 * into a temporary directory and verifyMd5 checks it against md5.txt; only then is the live
 * directory replaced and the new version saved. A successful install triggers checkUpdate again,
 * so consecutive releases are applied one after another. The stored version in SharedPreferences
 * is the state that checkUpdate, getEditorUrl and getPreviewUrl all read.
 */
package com.elnoren.libhtmleditor.helper;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.libhtmleditor.api.EditorPluginApi;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.ApiConfig;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.study.api.Data;
import com.elnoren.mobile.util.ChoiceListActivity;
import com.elnoren.mobile.util.SharedPrefsUtil;
import com.elnoren.util.StringHasher;
import com.gartetor.util.FileUtil;
import com.gartetor.util.HashUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

@NBSInstrumented
public class EditorUpdateManager extends ContextHolder {

    private static EditorUpdateManager instance;

    /**
     * SharedPreferences key holding the installed version; it reads back as 0 until the first
     * successful install.
     */
    private static final String VERSION_KEY = "SP_CUR_HTML_EDITOR_VERSION";
    /**
     * Requests never send a version below this. A stored version must be strictly above it before
     * downloaded pages are served, so a stored 47 still means the bundled assets.
     */
    private static final int MIN_VERSION = 47;  // 编辑器自身的最低版本

    /**
     * Bound to the main looper, so a delayed check starts on the main thread whichever thread
     * scheduled it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private File editorDir;

    protected EditorUpdateManager(Context context) {
        super(context);
        // Live install location, files/htmlEditor; installUpdate replaces the whole directory
        // rather than updating files inside it.
        editorDir = new File(context.getFilesDir(), "htmlEditor");
    }

    public static EditorUpdateManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the single long-lived instance does not
            // hold the caller's own context.
            instance = new EditorUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    public void checkUpdateDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, delayMillis);
    }

    public void checkUpdate() {
        // Sends the effective version as a string, "47" when nothing is stored. Only a successful
        // response with non-null data can lead to a download; other responses are dropped without
        // action.
        NetworkManager.getInstance()
                .baseUrl("https://editor-api.example/")
                .create(EditorPluginApi.class)
                .fetchEditorUpdate("" + getEffectiveVersion())
                .observeForever(new Observer<ApiResponse<Data<EditorUpdateResponse>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Data<EditorUpdateResponse>> response) {
                        if (response.isSuccessful()) {
                            EditorUpdateResponse updateResponse = response.data.getData();
                            if (updateResponse == null) {
                                return;
                            }
                            boolean missingEditor = !new File(editorDir, "/editor.html").isFile();
                            int currentVersion = getCurrentVersion();
                            // Worked case: stored 0 and server version 50 gives 0 < 50, so the zip
                            // is fetched. With stored 50 and editor.html present, nothing happens.
                            // A missing editor.html forces a download even when the versions are
                            // equal.
                            if (missingEditor || currentVersion < updateResponse.getVersion()) {
                                downloadUpdate(updateResponse);
                            }
                        }
                    }
                });
    }

    public void downloadUpdate(EditorUpdateResponse response) {
        String url = response.getDownloadUrl();
        // The download center names a task by the hash of its url and reports under that id.
        final String taskId = HashUtils.hash(url);
        // Every download writes to the same temp/tempEditor.zip path under the files directory.
        File destFile = new File(context.getFilesDir(), "temp/tempEditor.zip");
        CallbackRegistry.getFileDownloader()
                .downloadFile(url, taskId, destFile, new DownloadCallback2() {
                    @Override
                    public void onProgress(long current, long total, int progress, String id) {

                    }

                    @Override
                    public void onComplete(String path, String id) {
                        // Completions reported under any other id are ignored, so only the file
                        // from this request gets installed.
                        if (TextUtils.equals(id, taskId)) {
                            installUpdate(new File(path), response);
                        }
                    }

                    @Override
                    public void onStart(String id) {

                    }

                    @Override
                    public void onPause(String id) {

                    }

                    @Override
                    public void onCancel(String id) {

                    }

                    // A failed, paused or cancelled download changes nothing; the installed editor
                    // and the stored version stay as they were until a later check starts over.
                    @Override
                    public void onFailure(String id) {

                    }
                });
    }

    /**
     * Does nothing unless the downloaded path is an existing regular file. An IOException from
     * unpacking is printed and leaves the live directory untouched.
     */
    private void installUpdate(File file, EditorUpdateResponse response) {
        if (file != null && file.isFile()) {
            try {
                File tempEditorDir = new File(context.getFilesDir(), "temp_" + editorDir.getName());
                // Clears whatever an earlier rejected install left in temp_htmlEditor, so leftover
                // files do not end up mixed into the new editor.
                FileUtil.delete(tempEditorDir);
                tempEditorDir.mkdirs();
                String outDir = tempEditorDir.getPath();
                outDir = outDir.endsWith(File.separator) ? outDir : (outDir + File.separator);  // 解压到文件
                ChoiceListActivity.unzip(file, outDir);
                // The old directory is deleted before the rename so the htmlEditor name is free.
                // The version is saved only after that, so a failed check keeps both the old files
                // and the old number.
                if (verifyMd5(tempEditorDir)) {
                    Log.d("EditorUpdateManager", "md5验证成功！");
                    FileUtil.delete(editorDir);
                    tempEditorDir.renameTo(editorDir);
                    saveVersion2Sp(response.getVersion());
                    // Checks again with the newly saved version, picking up any release newer than
                    // the one just installed.
                    checkUpdate();
                } else {
                    Log.d("EditorUpdateManager", "md5验证失败！");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here editorDir is the parameter, the unpacked temporary directory, not the field. md5.txt
     * must hold a JSON object mapping each relative path to its expected MD5; every listed file
     * must exist and match exactly, and unlisted files are not checked.
     */
    private boolean verifyMd5(File editorDir) {
        File md5File = new File(editorDir, "md5.txt");
        if (md5File.isFile()) {
            try {
                FileReader fileReader = new FileReader(md5File);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    // Lines are joined without separators, which JSON parsing accepts because line
                    // breaks between tokens are only whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    bufferedReader.close();
                }
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(sb.toString());
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String md5 = jsonObject.getString(key);
                    File file = new File(editorDir, key);
                    if (file.isFile()) {
                        String fileMd5 = StringHasher.md5(file);
                        if (!TextUtils.equals(md5, fileMd5)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                // An unreadable or malformed md5.txt, or a non-string value, counts as a failed
                // check.
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        // Reached when every listed entry matched, including when the object has no keys at all.
        return true;
    }

    private int getEffectiveVersion() {
        int version = getCurrentVersion();
        // For example, a stored 0 is sent as 47, while a stored 52 is sent as 52.
        if (version < MIN_VERSION) {
            version = MIN_VERSION;
        }
        return version;
    }

    private int getCurrentVersion() {
        return SharedPrefsUtil.getInt(context, VERSION_KEY, 0);
    }

    private void saveVersion2Sp(int version) {
        SharedPrefsUtil.putInt(context, VERSION_KEY, version);
    }

    public File getEditorDir() {
        return editorDir;
    }

    public String getEditorUrl() {
        // The downloaded page is used only when bundled assets are not forced, the stored version
        // exceeds 47 and editor.html exists. Otherwise the copy packaged in the app's assets is
        // returned; getPreviewUrl applies the same test to preview.html.
        if (!ApiConfig.useBundledAssets && MIN_VERSION < getCurrentVersion() && editorDir != null && editorDir.exists()) {
            File file = new File(editorDir, "/editor.html");
            if (file.isFile()) {
                return Uri.fromFile(file).toString();
            }
        }
        return "file:///android_asset/editor/editor.html";
    }

    public String getPreviewUrl() {
        if (!ApiConfig.useBundledAssets && MIN_VERSION < getCurrentVersion() && editorDir != null && editorDir.exists()) {
            File file = new File(editorDir, "/preview.html");
            if (file.isFile()) {
                return Uri.fromFile(file).toString();
            }
        }
        return "file:///android_asset/editor/preview.html";
    }
}
