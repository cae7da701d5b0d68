package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Shows one avatar or group logo full screen: the url under "imageUrl" in the "args" bundle,
 * on the topic image viewer.
 */
public class UserAvatarViewerActivity extends TopicImageViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        String imageUrl = args == null ? null : args.getString("imageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(imageUrl);
            getIntent().putParcelableArrayListExtra(EXTRA_IMAGES, toTopicImages(urls));
            getIntent().putExtra(EXTRA_INDEX, 0);
        }
        super.onCreate(savedInstanceState);
    }
}
