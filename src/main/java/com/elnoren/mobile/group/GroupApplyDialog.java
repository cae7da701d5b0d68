/*
 * Shows a text-input dialog for asking to join a group and sends the request on a background
 * thread, then reports the outcome through ApplyListener on the main thread. onCreateDialog reads
 * the group and an optional prefilled message from the arguments, and the send button calls apply.
 * apply captures the listener and group at the moment of the press. The server's reply passes
 * through toData, and the listener then hears onData, then onApplySuccess or onApplyFailure, and
 * finally onApplyFinish.
 */
package com.elnoren.mobile.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks to join a group that checks its members (the "group" argument): the user writes a message
 * and the application goes to the group's join endpoint; the listener hears how it went.
 */
public class GroupApplyDialog extends DialogFragment {

    /**
     * Told how an application goes. Only onApplySuccess must be written; the other steps do
     * nothing unless overridden.
     */
    public interface ApplyListener {
        void onApplySuccess(Group group, String message);

        default void onApplyStart() {
        }

        /**
         * onApplyFailure and onApplyFailed name one step: by default the first forwards to the
         * second, so a listener overriding either name hears failures.
         */
        default void onApplyFailure(String message) {
            onApplyFailed(message);
        }

        default void onApplyFailed(String message) {
        }

        /** The server's answer, before success or failure is told. */
        default void onData(TData<String> result) {
            // By default this forwards to onApplyResponse, so either name can be overridden to see
            // the raw answer.
            onApplyResponse(result);
        }

        default void onApplyResponse(TData<String> result) {
        }

        default void onApplyFinish() {
        }

        default void onCancel() {
        }

        default void onDismiss() {
        }
    }

    private ApplyListener listener;
    private Group group;

    public static GroupApplyDialog newInstance(Bundle args) {
        GroupApplyDialog dialog = new GroupApplyDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener.
     */
    public void setApplyListener(ApplyListener listener) {
        setListener(listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The group is read here, so a missing "group" argument makes the send button do nothing.
        group = getArguments() != null ? (Group) getArguments().getParcelable("group") : null;
        final EditText input = new EditText(getContext());
        // A view id lets Android save and restore the typed text along with the dialog's state.
        input.setId(R.id.etContent);
        input.setHint(R.string.group_apply_hint);
        // A non-empty "message" argument prefills the input; a null or empty one leaves the hint
        // visible.
        String message = getArguments() != null ? getArguments().getString("message") : null;
        if (!TextUtils.isEmpty(message)) {
            input.setText(message);
        }
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.group_apply_title)
                .setView(input)
                .setPositiveButton(R.string.group_apply_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so "  hello " is sent as "hello"; an empty text is
                        // still sent.
                        apply(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons also dismiss the dialog, so onDismiss below follows
                        // this onCancel.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs however the dialog closes, after sending as well as after cancelling.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void apply(String message) {
        // The listener and group are copied at press time, so a later setListener call does not
        // redirect this request, and the answer still reaches this listener after the dialog is
        // gone.
        final ApplyListener l = listener;
        final Group g = group;
        // Without a group, nothing happens and no callback is made, not even onApplyStart.
        if (g == null) {
            return;
        }
        if (l != null) {
            l.onApplyStart();
        }
        // The endpoint is built from the current account's puid and the group's id; the user's
        // text travels as the "message" parameter.
        final String url = ServerUrls.joinCircle(AccountManager.getInstance().getCurrentAccount().getPuid(), g.getId());
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("message", message));
        // The application context is used because the thread can outlive the dialog.
        final android.content.Context context = getContext().getApplicationContext();
        // Posting through a main-looper handler makes every listener callback run on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load blocks, so it runs on its own thread; toData always returns an object,
                // even when the request failed.
                final TData<String> data = toData(new LoaderHelper().load(context, url, params, null));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener, the answer is dropped.
                        if (l == null) {
                            return;
                        }
                        l.onData(data);
                        // Only result 1 counts as success; any other value, including the 0 that
                        // toData gives a failed request, is reported as failure.
                        if (data.getResult() == 1) {
                            l.onApplySuccess(g, data.getMsg());
                        } else {
                            l.onApplyFailure(data.getErrorMsg());
                        }
                        l.onApplyFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * The server's envelope {"result":..,"msg":..,"errorMsg":..}; a failed request gives result 0.
     */
    static TData<String> toData(Result result) {
        TData<String> data = new TData<>();
        try {
            // Example: {"result":1,"msg":"ok"} gives result 1, msg "ok" and errorMsg "", because
            // the opt calls return 0 or "" for missing keys. A body that is not a JSON object
            // lands in the catch, which gives result 0 and the load's own message as errorMsg.
            JSONObject json = new JSONObject(result.getRawData());
            data.setResult(json.optInt("result"));
            data.setMsg(json.optString("msg"));
            data.setErrorMsg(json.optString("errorMsg"));
        } catch (Exception e) {
            data.setResult(0);
            data.setErrorMsg(result.getMessage());
        }
        return data;
    }
}
