/*
 * Supports HTML file inputs in the web view. handleProtocol stores the input type requested by
 * CLIENT_FILEINPUTTYPE on the web client. When a result arrives with REQUEST_FILE_CHOOSER,
 * onActivityResult completes the pending upload callback that the web client holds. The callback
 * is cleared after each delivery, so each pending input receives one value.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.video.log.AppLog;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_FILEINPUTTYPE")
@NBSInstrumented
public class FileInputHandler extends BaseJsProtocol {
    /**
     * The request code that onActivityResult matches. The chooser must be started with this value
     * for its result to reach the upload callback.
     */
    public static final int REQUEST_FILE_CHOOSER = 12;

    public FileInputHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(protocol);
            String libType = jsonObject.optString("type");
            // A missing type is stored as an empty string.
            webClient.setFileInputType(libType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            ValueCallback<Uri> vc = webClient.getFileUploadCallback();
            // Without a pending callback no file input is waiting, so the result is dropped.
            if (vc == null) {
                return;
            }

            // A cancelled chooser or a missing intent gives null, which tells the page that no
            // file was picked.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

            // RESULT_OK with no intent is treated as a camera capture, and the photo is read from
            // the stored camera file path. A null path becomes an empty path that does not exist,
            // so result stays null.
            if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(webClient.getCameraFilePath() == null ? "" : webClient.getCameraFilePath());
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            AppLog.debug("path:" + webClient.getCameraFilePath() + ", " + result);
            vc.onReceiveValue(result);
            // With the callback cleared, a later result carrying this request code finds no
            // callback and returns early.
            webClient.setFileUploadCallback((ValueCallback<Uri>) null);
        }
    }
}
