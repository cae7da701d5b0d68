/*
 * Adapts GroupApplyDialog's callbacks to two caller-facing interfaces through two apply overloads
 * that differ in the listener type. Both go through show, which puts the group into the dialog's
 * arguments and shows the dialog under the tag "groupApply". Each adapter checks its target for
 * null on every callback, so a null listener still shows the dialog but hears nothing. The
 * overloads forward different events: the ApplyListener one passes on finish, the ApplyCallback
 * one passes on cancel.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupApplyDialog;
import com.gartetor.to.TData;

/**
 * Applies to join a group that checks its members: GroupApplyDialog takes the user's message and
 * sends it; the outcome goes to an ApplyListener (the topic screen) or an ApplyCallback (the web
 * protocol).
 */
public class GroupApplyHelper {

    /**
     * Success and failure arrive on separate methods here, while ApplyCallback gets the message
     * for both through one method.
     */
    public interface ApplyListener {
        void onStart();

        void onApplied(Group group, String info);

        void onFailed(String error);

        void onResult(TData<String> data);

        void onFinish();
    }

    public interface ApplyCallback {
        void onApplyStart();

        void onApplySent(Group group, String result);

        void onApplyResult(TData<String> result);

        void onApplyCancel();

        void onApplyMessage(String message);
    }

    /**
     * Shows the application dialog for the group over the activity.
     */
    public static void apply(FragmentActivity activity, Group group, final ApplyListener listener) {
        show(activity, group, new GroupApplyDialog.ApplyListener() {
            @Override
            public void onApplyStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onData(TData<String> result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onApplySuccess(Group group, String message) {
                if (listener != null) {
                    listener.onApplied(group, message);
                }
            }

            @Override
            public void onApplyFailure(String message) {
                if (listener != null) {
                    listener.onFailed(message);
                }
            }

            @Override
            public void onApplyFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    public static void apply(FragmentActivity activity, Group group, final ApplyCallback callback) {
        show(activity, group, new GroupApplyDialog.ApplyListener() {
            @Override
            public void onApplyStart() {
                if (callback != null) {
                    callback.onApplyStart();
                }
            }

            @Override
            public void onData(TData<String> result) {
                if (callback != null) {
                    callback.onApplyResult(result);
                }
            }

            @Override
            public void onApplySuccess(Group group, String message) {
                if (callback != null) {
                    // On success the callback hears twice: first the group with the message, then
                    // the same message alone through the method that failures also use.
                    callback.onApplySent(group, message);
                    callback.onApplyMessage(message);
                }
            }

            @Override
            public void onApplyFailure(String message) {
                if (callback != null) {
                    // A failure reaches the callback only as a message; only the absence of
                    // onApplySent sets it apart from a success.
                    callback.onApplyMessage(message);
                }
            }

            // Cancel is forwarded only by this overload.
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onApplyCancel();
                }
            }
        });
    }

    private static void show(FragmentActivity activity, Group group, GroupApplyDialog.ApplyListener listener) {
        // Returns without any callback when there is no usable activity or group, so a caller
        // waiting for onStart or onApplyStart hears nothing.
        if (activity == null || activity.isFinishing() || group == null) {
            return;
        }
        Bundle args = new Bundle();
        // The group goes under the "group" key of the dialog's arguments.
        args.putParcelable("group", group);
        GroupApplyDialog dialog = GroupApplyDialog.newInstance(args);
        dialog.setApplyListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "groupApply");
    }
}
