/*
 * The captcha screen is built in code from the intent extras. The picture is loaded at start and
 * again on each tap or failed try. Submit appends the typed code to "path" under the "name" field,
 * "ucode" when blank, and fetches it on a background task. The answer is read on the main thread:
 * the activity ends with RESULT_OK only for a JSON object with no "error" key. Any other answer
 * clears the input and loads a new picture.
 */
package com.elnoren.fanya.aphone.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The captcha the server asks for (VerifyCodeHelper): shows the "imgUrl" picture and the
 * "description", and sends the typed code to the "path" form under the "name" field. Only the
 * server's JSON answer without an error passes it (RESULT_OK); otherwise a new picture is shown.
 */
public class VerifyCodeActivity extends KeyboardAwareActivity {

    private String path;
    private String name;
    private String imgUrl;
    private ImageView codeImage;
    private EditText codeInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        imgUrl = getIntent().getStringExtra("imgUrl");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView descriptionView = new TextView(this);
        descriptionView.setText(getIntent().getStringExtra("description"));
        codeImage = new ImageView(this);
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        codeInput = new EditText(this);
        codeInput.setSingleLine(true);
        submitButton = new Button(this);
        submitButton.setText(android.R.string.ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(descriptionView);
        root.addView(codeImage);
        root.addView(codeInput);
        root.addView(submitButton);
        setContentView(root);
        loadImage();
    }

    private void loadImage() {
        if (!StringUtils.isBlank(imgUrl)) {
            // The timestamp makes every request address different, so a new picture is fetched
            // each time; "?" or "&" is chosen by whether imgUrl already has a query.
            String sep = imgUrl.contains("?") ? "&" : "?";
            ActivityUtils.loadImage(this, imgUrl + sep + "t=" + System.currentTimeMillis(), codeImage);
        }
    }

    private void submit() {
        final String code = codeInput.getText().toString().trim();
        // An empty code or a blank path sends nothing.
        if (TextUtils.isEmpty(code) || StringUtils.isBlank(path)) {
            return;
        }
        // Disabled while the request runs and re-enabled in onPostExecute, so one code is not sent
        // twice.
        submitButton.setEnabled(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String field = StringUtils.isBlank(name) ? "ucode" : name;
                    // For path "p?a=1", field "ucode" and code "ab" this gives "p?a=1&ucode=ab";
                    // the code is UTF-8 URL-encoded.
                    String url = path + (path.contains("?") ? "&" : "?") + field + "=" + URLEncoder.encode(code, "utf-8");
                    return NetworkUtils.getString(url);
                } catch (Exception e) {
                    // Any failure while building or fetching becomes null, which onPostExecute
                    // treats as a failed try.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                submitButton.setEnabled(true);
                // null here means passed; "" means failed with nothing to show; any other text is
                // shown as a toast.
                String error = null;
                if (response == null) {
                    error = "";
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // error stays null only when the answer has no "error" key.
                        error = json.optString("error", null);
                        if (error != null) {
                            // When both are present, the "error_description" text is shown in
                            // place of the bare "error" value.
                            error = json.optString("error_description", error);
                        }
                    } catch (Exception e) {
                        // Only a JSON answer without an error passes.
                        error = "";
                    }
                }
                if (error == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils2.showText(VerifyCodeActivity.this, error);
                    }
                    // A failed code is cleared and a new picture is loaded for the next try.
                    codeInput.setText("");
                    loadImage();
                }
            }
        }.execute();
    }
}
