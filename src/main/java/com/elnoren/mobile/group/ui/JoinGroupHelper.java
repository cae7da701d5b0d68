/*
 * Sends one join request per join() call and reports the outcome to two optional observers, a
 * JoinCallback and a JoinListener. join() first tells both that it is starting. It then builds the
 * join URL from the current account's puid and the group id and runs it through a DepDataLoader
 * under the caller's loader id. When the load finishes, onJoined decides success and notifies the
 * callback before the listener. The loader is destroyed before each start and again after each
 * result, so each call makes a fresh request. showApplyDialog does not use the loader; it only
 * relays the apply dialog's events to an ApplyHelper.Callback.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupApplyDialog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

/**
 * Joins the current user to a group through the group's join endpoint, loaded with the given
 * LoaderManager, and tells the callback or listener how it went. For a group that checks its
 * members, showApplyDialog sends an application instead.
 */
public class JoinGroupHelper {

    /**
     * Told how a join goes; only success and failure must be written.
     */
    public interface JoinCallback {
        void onJoinSuccess();

        void onJoinFailed(String message);

        default void onJoinStart() {
        }

        default void onJoinEnd() {
        }

        default void onJoinResult(TData<String> result) {
        }
    }

    /**
     * Same steps as JoinCallback under the names some screens use.
     */
    public interface JoinListener {
        void onJoinSuccess();

        void onJoinFailed(String message);

        default void onStart() {
        }

        default void onResult(TData<String> result) {
        }

        default void onCancel() {
        }
    }

    private final Activity activity;
    private final Group group;
    private final LoaderManager loaderManager;
    /**
     * The one loader id every join uses; another loader in the same LoaderManager with this id
     * would be destroyed by join().
     */
    private final int loaderId;
    /**
     * Either observer or both may be set; when both are, each gets every step, the callback first.
     */
    private JoinCallback callback;
    private JoinListener listener;

    private JoinGroupHelper(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        this.activity = activity;
        this.group = group;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public static JoinGroupHelper create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        return new JoinGroupHelper(activity, group, loaderManager, loaderId);
    }

    public void setCallback(JoinCallback callback) {
        this.callback = callback;
    }

    public void setJoinListener(JoinListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the join request.
     */
    public void join() {
        // Returns without telling either observer, so in this case neither onJoinStart nor
        // onJoinEnd is ever called.
        if (group == null || activity == null) {
            return;
        }
        if (callback != null) {
            callback.onJoinStart();
        }
        if (listener != null) {
            listener.onStart();
        }
        Bundle args = new Bundle();
        // Relies on a current account being present, since getPuid is called on it directly.
        args.putString("url", ServerUrls.joinCircle(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId()));
        // initLoader reuses a live loader with the same id and ignores the new args, so the old
        // one is destroyed first to make the request use this URL.
        loaderManager.destroyLoader(loaderId);
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
                // The bundle passed in is args, so the loader reads its "url" entry and parses the
                // reply into TData<String>.
                return new DepDataLoader<String>(activity, bundle, String.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                // Destroyed as soon as the result arrives so the LoaderManager cannot hand this
                // finished result back later and report a second join.
                loaderManager.destroyLoader(loaderId);
                onJoined(data);
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }

    private void onJoined(TData<String> data) {
        // Only a result code of exactly 1 counts as success. For example, null data fails with a
        // null message, and a result of 0 fails with the server's getErrorMsg.
        boolean success = data != null && data.getResult() == 1;
        String message = data != null ? data.getErrorMsg() : null;
        if (callback != null) {
            callback.onJoinResult(data);
            if (success) {
                callback.onJoinSuccess();
            } else {
                callback.onJoinFailed(message);
            }
            // onJoinEnd follows both success and failure, so a callback can hide its progress
            // here.
            callback.onJoinEnd();
        }
        // The listener gets the raw result and then success or failure, but it has no end step.
        if (listener != null) {
            listener.onResult(data);
            if (success) {
                listener.onJoinSuccess();
            } else {
                listener.onJoinFailed(message);
            }
        }
    }

    /**
     * Asks to join a group that checks its members: the dialog starts with the message and tells
     * the callback how the application went.
     */
    public void showApplyDialog(View parent, String message, final ApplyHelper.Callback applyCallback) {
        // The dialog needs a support FragmentManager, so a plain Activity or a missing group makes
        // this return silently with no apply callback.
        if (!(activity instanceof FragmentActivity) || group == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putString("message", message);
        GroupApplyDialog dialog = GroupApplyDialog.newInstance(args);
        // Each dialog event is passed to the matching apply callback step (response to
        // onApplyResult, finish to onApplyFinished), and a null applyCallback just drops them.
        dialog.setListener(new GroupApplyDialog.ApplyListener() {
            @Override
            public void onApplySuccess(Group g, String msg) {
                if (applyCallback != null) {
                    applyCallback.onApplySuccess(g, msg);
                }
            }

            @Override
            public void onApplyStart() {
                if (applyCallback != null) {
                    applyCallback.onApplyStart();
                }
            }

            @Override
            public void onApplyFailed(String msg) {
                if (applyCallback != null) {
                    applyCallback.onApplyFailed(msg);
                }
            }

            @Override
            public void onApplyResponse(TData<String> result) {
                if (applyCallback != null) {
                    applyCallback.onApplyResult(result);
                }
            }

            @Override
            public void onApplyFinish() {
                if (applyCallback != null) {
                    applyCallback.onApplyFinished();
                }
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "apply");
    }
}
