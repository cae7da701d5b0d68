package com.elnoren.mobile.recent;

import android.content.Context;

import com.gartetor.common.GsonProvider;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;

/**
 * Adds opened items to the recent-use list: a notebook becomes a resource of catalogue 100000023
 * keyed by its cid, with the notebook as its JSON content, stored by RecentRecordManager.
 */
public class RecentManager {

    private static final RecentManager INSTANCE = new RecentManager();

    public static RecentManager getInstance() {
        return INSTANCE;
    }

    public void addNoteBook(Context context, NoteBook noteBook) {
        if (context == null || noteBook == null) {
            return;
        }
        Resource resource = new Resource();
        resource.setCataid("100000023");
        resource.setKey(noteBook.getCid());
        resource.setContent(GsonProvider.getGson().toJson(noteBook));
        RecentRecordManager.getInstance().addResource(context, resource);
    }
}
