/*
 * Runs one capture-then-upload round trip: onCreate starts the camera writing into a cache file,
 * onActivityResult hands that file to a background upload, and the upload's JSON answer decides
 * the result through finishWith. The photo file's path is kept in the saved-instance bundle, so a
 * recreated activity still finds the file the camera is writing. Every exit goes through
 * finishWith, which sets the result and finishes.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.File;

/**
 * Face recognition for a page (JS CLIENT_FACE_REC): takes a photo of the face with the camera,
 * posts it as the multipart "file" to the page's recognition URL (extra "url") and returns what
 * the server recognised: RESULT_OK with "id" (the server's "objectid", or "id") and "url". A
 * cancelled photo, a failed post or an answer without an id ends with RESULT_CANCELED; the server
 * alone decides what is recognised.
 */
public class FaceRecognitionActivity extends Activity {

    public static final String EXTRA_URL = "url";
    private static final int REQUEST_CAPTURE = 0xfc01;
    private static final String STATE_PHOTO = "photo_file";

    private String recognitionUrl;
    private File photoFile;
    private TextView statusView;

    /**
     * The result returns to the given fragment's onActivityResult; the fragment must be attached,
     * since its activity is the intent's context.
     */
    public static void startForResult(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), FaceRecognitionActivity.class);
        intent.putExtra(EXTRA_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recognitionUrl = getIntent().getStringExtra(EXTRA_URL);
        statusView = new TextView(this);
        setContentView(statusView);
        // Without a URL there is nowhere to post, so the activity cancels before any camera opens.
        if (StringUtils.isBlank(recognitionUrl)) {
            finishWith(null, null);
            return;
        }
        // After recreation the camera may still be writing to the file chosen earlier; restoring
        // its path lets onActivityResult check it.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PHOTO) != null) {
            photoFile = new File(savedInstanceState.getString(STATE_PHOTO));
        }
        // Only a fresh start launches the camera; a recreated instance waits for the result of the
        // launch already under way.
        if (savedInstanceState == null) {
            // The timestamp gives each capture its own name; the external cache is used when
            // available, else the internal one.
            photoFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            try {
                // Starting throws when no app handles the capture action; that ends as a cancel.
                startActivityForResult(capture, REQUEST_CAPTURE);
            } catch (Exception e) {
                finishWith(null, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(STATE_PHOTO, photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A cancelled capture, or one that left no file behind, ends with RESULT_CANCELED and no
        // upload.
        if (resultCode != RESULT_OK || photoFile == null || !photoFile.exists()) {
            finishWith(null, null);
            return;
        }
        statusView.setText(R.string.face_recognizing);
        new RecognizeTask().execute(photoFile);
    }

    private void finishWith(String id, String url) {
        // A blank id is the only failure test, so an answer with a url but no id still cancels.
        if (StringUtils.isBlank(id)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("id", id);
            result.putExtra("url", url);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private class RecognizeTask extends AsyncTask<File, Void, String> {
        @Override
        protected String doInBackground(File... files) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody("file", files[0]);
            // Runs off the main thread; whatever string postMultipart returns is parsed in
            // onPostExecute.
            return NetworkUtils.postMultipart(recognitionUrl, builder.build());
        }

        @Override
        protected void onPostExecute(String answer) {
            String id = null;
            String url = null;
            if (!StringUtils.isBlank(answer)) {
                try {
                    JSONObject json = new JSONObject(answer);
                    // Accepts both a wrapped and a flat answer:
                    // {"data":{"objectid":"7","url":"u"}} and {"objectid":"7","url":"u"} both give
                    // id 7 and url u.
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        data = json;
                    }
                    // objectid wins over id; with neither, the null fallback leaves id null and
                    // the result is a cancel.
                    id = data.optString("objectid", data.optString("id", null));
                    url = data.optString("url", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finishWith(id, url);
        }
    }
}
