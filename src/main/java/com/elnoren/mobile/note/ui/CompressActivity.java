package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * Prepares a picked video (video_path) for upload. This build has no video encoder, so the
 * video is handed back as it is: RESULT_OK with video_path when the file exists, otherwise the
 * screen closes without a result.
 */
public class CompressActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("video_path");
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            Intent data = new Intent();
            data.putExtra("video_path", path);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
