package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A course-chapter entry of the feed. It shows like a subject entry (title, text, images, the
 * "recommended" mark); ShareDynamicSubjectView already lays out the chapter type without the
 * avatar.
 */
public class ShareDynamicChapterView extends ShareDynamicSubjectView {

    public ShareDynamicChapterView(Context context) {
        super(context);
    }

    public ShareDynamicChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
