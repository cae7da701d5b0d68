/*
 * Shows one image file, named by the "filePath" extra, full screen and zoomable on black, and
 * closes on a tap. The view is set before the path is checked, so a missing path closes the
 * activity at once without loading anything.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Shows an image of an EPUB page full screen, zoomable; the extra "filePath" names the image file.
 * A tap closes it.
 */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        String filePath = getIntent().getStringExtra("filePath");
        // isFile is false for directories and for paths that don't exist, so both cases end the
        // activity.
        if (filePath == null || !new File(filePath).isFile()) {
            finish();
            return;
        }
        imageView.setImage(ImageSource.uri(Uri.fromFile(new File(filePath))));
    }
}
