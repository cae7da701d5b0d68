/*
 * Starts a camera screen for OCR and, once a photo comes back, sends it to RecognitionHelper and
 * shows any recognized text in RecognitionActivity. handleProtocol launches the camera with the
 * picture file's path as its output, and onActivityResult reads that path back. Both steps ask
 * RecognitionPicFiles.getPicFile for the file, so they must get the same one.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.elnoren.mobile.recognition.RecognitionHelper;
import com.elnoren.mobile.recognition.RecognitionActivity;
import com.elnoren.mobile.recognition.RecognitionPicFiles;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;

/**
 * 调用拍照OCR文字识别
 */
@JsProtocol(protocolName = "CLIENT_PHOTO_OCR")
public class PhotoOcrExecutor extends BaseJsProtocol {

    /**
     * Matched in onActivityResult to tell the camera's result apart from other results.
     */
    private static final int REQUEST_OCR = 1;
    private Activity activity19;

    public PhotoOcrExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        activity19 = activity;
    }

    @Override
    public void handleProtocol(String request) {
        // The request content is not read; any call opens the camera.
        if (activity19 != null) {
            startCamera();
        }
    }

    private void startCamera() {
        Intent intent = new Intent(activity19, CameraActivity.class);
        intent.putExtra("outputFilePath", RecognitionPicFiles.getPicFile(activity19).getAbsolutePath());
        intent.putExtra("contentType", "general");
        startForResult(intent, REQUEST_OCR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture ends here without a message.
        if (requestCode == REQUEST_OCR && resultCode == Activity.RESULT_OK) {
            ToastUtils2.show(activity19, "识别中....");
            RecognitionHelper.recognize(activity19, RecognitionPicFiles.getPicFile(activity19).getAbsolutePath(), new RecognitionHelper.RecognitionCallback() {
                @Override
                public void onResult(String result) {
                    // An empty recognition result opens nothing.
                    if (!TextUtils.isEmpty(result)) {
                        Intent intent = new Intent(activity19, RecognitionActivity.class);
                        intent.putExtra("receive_content", result);
                        activity19.startActivity(intent);
                    }
                }
            });

        }
    }
}
