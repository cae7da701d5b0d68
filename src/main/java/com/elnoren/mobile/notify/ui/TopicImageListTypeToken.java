/*
 * Gson TypeToken subclass that captures the generic type ArrayList<TopicImage>, so Gson can
 * deserialize JSON into that list type despite erasure. It also holds a reference to the
 * CreateNoticeActivity2 that created it.
 */
package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.group.TopicImage;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class TopicImageListTypeToken extends TypeToken<ArrayList<TopicImage>> {
    final CreateNoticeActivity2 activity;

    TopicImageListTypeToken(CreateNoticeActivity2 activity) {
        this.activity = activity;
    }
}
