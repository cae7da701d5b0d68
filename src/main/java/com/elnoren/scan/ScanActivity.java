/*
 * The user picks an image, and onActivityResult loads it scaled through loadBitmap and hands it to
 * QrCodeUtils.decodeBitmap. When the "options" extra allows input, the user can type the code
 * instead. Both paths end in finishWithCode, which sets the result and closes the screen.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.Result;

import java.io.InputStream;

/**
 * The scan screen QrCodeUtils.startScan opens. There is no camera preview here (the camera is a
 * plain stand-in): a code is read from a picture the user chooses (zxing decodes it), or typed in
 * when the options allow input. The code goes back as the result extra "SCAN_RESULT".
 */
public class ScanActivity extends Activity {

    /**
     * The caller reads the code under this key in its own onActivityResult.
     */
    public static final String EXTRA_RESULT = "SCAN_RESULT";

    /**
     * Matched in onActivityResult, so only the answer to the image pick is handled.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 1;

    /**
     * Null unless the options allow input; only the confirm button reads it.
     */
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, options is null and the screen offers only the image picker.
        ScanOptions options = getIntent().getParcelableExtra("options");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        if (options != null && options.isInput()) {
            input = new EditText(this);
            content.addView(input);
            Button confirm = new Button(this);
            confirm.setText(android.R.string.ok);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed; a blank entry is ignored and the screen stays open.
                    String code = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        finishWithCode(code);
                    }
                }
            });
            content.addView(confirm);
        }
        Button choose = new Button(this);
        choose.setText(android.R.string.search_go);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user may pick an image from any content provider; its Uri comes back to
                // onActivityResult.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_CHOOSE_IMAGE);
            }
        });
        content.addView(choose);
        setContentView(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri is ignored.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Result result = QrCodeUtils.decodeBitmap(loadBitmap(data.getData()));
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                finishWithCode(result.getText());
            } else {
                // The screen stays open so another picture can be chosen.
                Toast.makeText(this, "No code found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes twice. The first pass reads only the bounds, without pixels, to choose the sample
     * size; the second decodes the scaled image. A stream can be read only once, so it is opened
     * again.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // Example: a 4000x3000 picture gives 4000/1000 = 4 and is decoded at about 1000x750. A
            // picture under 2000 px on its longer side gives 1 and is decoded at full size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Large pictures are scaled down so the pixel array stays small.
            options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / 1000);
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets RESULT_OK with the code under EXTRA_RESULT, then finishes so the caller receives it.
     */
    private void finishWithCode(String code) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, code);
        setResult(RESULT_OK, data);
        finish();
    }
}
