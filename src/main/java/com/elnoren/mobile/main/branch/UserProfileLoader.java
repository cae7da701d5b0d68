/*
 * Loads the current account's profile through a LoaderManager and reports the outcome to a
 * callback supplied by the caller. loadUserProfile destroys any loader under the fixed ID, skips
 * the request when the account is incomplete and starts a MsgLoader with the built URL in its
 * arguments. When data arrives, handleResult destroys the loader again. It then calls
 * onProfileLoaded for result 1, or onProfileFailed with the server message otherwise.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TMsg;

public class UserProfileLoader {
    public static final int LOADER_ID = 65315;

    public interface UserProfileCallback {
        void onProfileLoaded(UserProfile user);

        void onProfileFailed(String message);
    }

    public void loadUserProfile(Context context, LoaderManager lm, UserProfileCallback resultCallback) {
        // stop loader
        lm.destroyLoader(LOADER_ID);
        // check account complete
        if (AccountManager.getInstance().isAccountIncomplete()) {
            // An incomplete account ends the call with no callback at all, after the old loader is
            // already gone.
            return;
        }
        // The puid fills both the second and the third URL parameters.
        String url = ApiUrls.getUserUrl(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // initLoader reuses an existing loader with the same ID and ignores new arguments, which
        // is why the ID is destroyed first.
        lm.initLoader(LOADER_ID, bundle, new ProfileLoaderCallbacks(context, lm, resultCallback));
    }

    private class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<UserProfile>> {
        private Context context;
        private LoaderManager manager;
        private UserProfileCallback callback;

        public ProfileLoaderCallbacks(Context context, LoaderManager lm, UserProfileCallback callback) {
            this.context = context;
            this.manager = lm;
            this.callback = callback;
        }

        @Override
        public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new MsgLoader<>(context, args, UserProfile.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> result) {
            // Destroying the loader here means the finished result is not delivered again later,
            // and the next call starts fresh.
            manager.destroyLoader(LOADER_ID);
            if (result.getResult() == 1) {
                UserProfile data = result.getMsg();
                if (callback != null) {
                    callback.onProfileLoaded(data);
                }
            } else if (callback != null) {
                callback.onProfileFailed(result.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {
        }
    }
}
