package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and keeps the flowers of the users a list shows (reply authors, members...), by uid, and
 * tells its listener when new ones arrived. A uid whose flower is held is not asked for again.
 */
public class FlowerManager {

    public interface FlowerChangeListener {
        void onFlowerChanged();
    }

    private final Context context;
    private final LoaderManager loaderManager;
    private final Map<String, UserFlower> flowers = new HashMap<>();
    private FlowerChangeListener listener;

    public FlowerManager(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public void setOnFlowerChangeListener(FlowerChangeListener listener) {
        this.listener = listener;
    }

    public void setFlowerChangeListener(FlowerChangeListener listener) {
        setOnFlowerChangeListener(listener);
    }

    public void setListener(FlowerChangeListener listener) {
        setOnFlowerChangeListener(listener);
    }

    /** The flower of a user by uid (or puid), null until it was loaded. */
    public UserFlower getFlower(String id) {
        return flowers.get(id);
    }

    /** Loads the flowers of the given uids not held yet (one request; a newer one replaces it). */
    public void loadFlowers(List<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (String uid : uids) {
            if (uid == null || uid.length() == 0 || flowers.containsKey(uid)) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(uid);
        }
        if (ids.length() == 0) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        String tongId = account != null ? account.getUid() : null;
        FlowerRepository.getInstance().loadUserFlowers(context, loaderManager, tongId, ids.toString(), "",
                new FlowerRepository.UserFlowerCallback() {
                    @Override
                    public void onLoaded(List<UserFlower> data) {
                        if (data == null) {
                            return;
                        }
                        for (UserFlower flower : data) {
                            if (flower.getUid() != null) {
                                flowers.put(flower.getUid(), flower);
                            }
                            if (flower.getPuid() != null) {
                                flowers.put(flower.getPuid(), flower);
                            }
                        }
                        if (listener != null) {
                            listener.onFlowerChanged();
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }

    public void requestFlowers(List<String> uids) {
        loadFlowers(uids);
    }
}
