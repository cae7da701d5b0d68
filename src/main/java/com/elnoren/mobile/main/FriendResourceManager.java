/*
 * Loads the full resource list from ResourceManager and passes it to a ListCallback. refresh runs
 * one load at a time. If a result is empty and no subscription refresh has reported yet, it asks
 * ResourceManager to refresh subscriptions, and when that succeeds or fails the list is loaded
 * again. The loaded flag stops further fallbacks once a refresh has reported back.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class FriendResourceManager {

    private Context context;
    private List<Resource> friends = new ArrayList<>();
    private boolean loaded = false;
    private ListCallback<Resource> callback;

    public FriendResourceManager(ListCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
        // Field initializers run before this body, so accountListener is already set when it is
        // registered here.
        ResourceManager.getInstance().addListener(accountListener);

        loadListener = new ResourceManager.FolderListCallback() {
            @Override
            public void onLoaded(Context context, List<Resource> list, Account account) {
                // Uses the MyAndFriendsSubDataFragment class object as the lock.
                synchronized (MyAndFriendsSubDataFragment.class) {
                    loading = false;
                    friends.clear();
                    friends.addAll(list);
                    if (friends.isEmpty() && !loaded) {
                        // The callback below still gets the empty list at once; the filled list
                        // arrives after the subscription refresh.
                        fallbackLoad();
                    }
                    FriendResourceManager.this.callback.onListLoaded(friends);
                }
            }

            @Override
            public void onStart() {
            }
        };
    }

    /**
     * Reset only in onLoaded, so refresh is blocked until a load reports back.
     */
    private boolean loading = false;

    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        loadFriends();
    }

    private void fallbackLoad() {
        ResourceManager.getInstance().addListener(accountListener);
        ResourceManager.getInstance().refreshSubscriptions(context);
    }

    private ResourceManager.SubscriptionListener accountListener = new ResourceManager.SubscriptionListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure() {
            loaded = true;
            // Loads directly and skips refresh's loading guard; success and failure are handled
            // the same way.
            loadFriends();
        }

        @Override
        public void onSuccess() {
            loaded = true;
            loadFriends();
        }

    };

    private ResourceManager.FolderListCallback loadListener;

    private void loadFriends() {
        ResourceManager.getInstance().loadAllResources(context, loadListener);
    }

    public void unregisterListeners(){
        // Detaches the subscription listener; the folder callback is passed per call and is not
        // registered here.
        ResourceManager.getInstance().removeListener(accountListener);
    }

}
