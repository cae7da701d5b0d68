package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.bookshelf.view.BookShelfLeftDeleteItem;

/**
 * A topic-folder row that slides left to show its edit and delete buttons (layouts
 * item_topiclist_folder and the folder rows of the topic lists). The sliding row itself is the
 * bookshelf's copy of it, BookShelfLeftDeleteItem.
 */
public class TopicFolderListItem extends BookShelfLeftDeleteItem {

    public TopicFolderListItem(Context context) {
        super(context);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
