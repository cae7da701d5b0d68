package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.util.ActivityUtils;

/**
 * Shows one avatar or group logo full screen: the url under "imageUrl" in the "args" bundle.
 * A tap closes it.
 */
public class UserAvatarViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        String imageUrl = args == null ? null : args.getString("imageUrl");
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        ActivityUtils.loadImage(this, imageUrl, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
