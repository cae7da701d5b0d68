package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;

/**
 * Toggles a recommended resource in the user's collection: one already collected is removed
 * (after the user confirms), another is collected into the folder the user picks.
 */
public class NoteDetailAdapter {

    public void request(Context context, Resource resource, final Callback callback) {
        CollectionActions.CollectCallback collectCallback = new CollectionActions.CollectCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinished(int resultCode, String msg) {
                callback.onComplete(resultCode, msg);
            }
        };
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (ResourceDao.getInstance(context).exists(uid, resource.getCataid(), resource.getKey())) {
            new CollectionActions().confirmRemove(context, resource, collectCallback);
        } else {
            new CollectionActions().collectResource(context, resource, collectCallback);
        }
    }

    public interface Callback {
        void onStart();

        void onComplete(int loadStatus, String msg);
    }
}
