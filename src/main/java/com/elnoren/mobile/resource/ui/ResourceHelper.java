package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ToastUtils2;

import java.util.List;

/**
 * Adds a notebook to the user's resource collection: as a resource of catalogue 100000023 keyed
 * by its cid, into the folder the user picks; the outcome is shown as a toast.
 */
public class ResourceHelper {

    public static void addNoteBook(final Activity activity, NoteBook noteBook) {
        Resource resource = new Resource();
        resource.setCataid("100000023");
        resource.setKey(noteBook.getCid());
        resource.setContent(GsonProvider.getGson().toJson(noteBook));
        ResourceManager.getInstance().chooseFolderAndCollect(activity, resource, new ResourceManager.CollectCallback() {
            private boolean shown;

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context appContext, List<Resource> items, boolean succeed, String msg) {
                show(appContext, msg);
            }

            @Override
            public void onFailure(Context appContext, List<Resource> items, boolean succeed, String msg) {
                show(appContext, msg);
            }

            // ResourceManager may report a finished upload a second time; one toast is enough.
            private void show(Context context, String msg) {
                if (!shown) {
                    shown = true;
                    ToastUtils2.showToast(context, msg);
                }
            }
        });
    }
}
