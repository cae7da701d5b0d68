/*
 * Supplies a modal progress dialog as a DialogFragment. onCreateDialog builds a ProgressDialog
 * whose message comes from the resource key a subclass returns, and subclasses also decide how the
 * fragment is shown. Lifecycle callbacks report fragment creation, start and stop to the NBS
 * tracing agent.
 */
package com.elnoren.email.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.ResourceManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 加载提示的基础 DialogFragment
 */
@NBSInstrumented
public abstract class BaseLoadingDialogFragment extends DialogFragment {
    /**
     * Null until onCreateDialog runs; kept so dismissProgressDialog can close the dialog directly.
     */
    protected ProgressDialog progressDialog;
    public NBSTraceUnit traceUnit;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogUtils.init runs before createProgressDialog on every dialog creation, including
        // when the fragment is recreated.
        DialogUtils.init();
        progressDialog = DialogUtils.createProgressDialog(getActivity(), ResourceManager.getString(getActivity(), getResKey()));
        return progressDialog;
    }

    protected abstract int getResKey();

    public abstract void showDialog(FragmentManager fm);

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // The session stop is reported before super.onPause, with isVisible telling the agent
        // whether the fragment was still on screen.
        NBSFragmentSession.getInstance().fragmentSessionStopped(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName());
        super.onStart();
    }
}
