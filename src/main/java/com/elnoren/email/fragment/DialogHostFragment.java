/*
 * Base fragment that shows and hides a loading dialog as a child fragment. It keeps its own hidden
 * state across recreation by saving it in onSaveInstanceState and reapplying hide or show in
 * onCreate. Like the dialog base class, it reports lifecycle events to the NBS agent.
 */
package com.elnoren.email.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class DialogHostFragment extends Fragment {

    public NBSTraceUnit traceUnit;
    private LoadingDialogFragment dialog;
    private static final String SAVE_HIDDEN_STATE_KEY = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Only a restored fragment has saved state. Reapplying hide or show here brings it back
        // with the visibility it had when saved, and a missing key reads as false, so the fragment
        // is shown.
        if (savedInstanceState != null) {
            final boolean is_Parent_Fragment_Hidden = savedInstanceState.getBoolean(SAVE_HIDDEN_STATE_KEY);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (is_Parent_Fragment_Hidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_HIDDEN_STATE_KEY, isHidden());
    }

    protected void showLoading(int resKey) {
        // Each call creates a new dialog and the field keeps only the latest one. The child
        // fragment manager ties the dialog to this fragment's lifetime.
        dialog = LoadingDialogFragment.newInstance(resKey);
        dialog.showDialog(getChildFragmentManager());
    }

    protected void dismissLoading() {
        if (dialog != null) {
            dialog.dismissProgressDialog();
            // dismissAllowingStateLoss still works after the state has been saved, where a plain
            // dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionStopped(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName());
        super.onStart();
    }
}
