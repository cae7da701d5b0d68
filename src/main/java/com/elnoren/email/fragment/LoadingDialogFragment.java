/*
 * Concrete loading dialog whose message resource key travels in its arguments Bundle, so the key
 * survives fragment recreation.
 */
package com.elnoren.email.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

public class LoadingDialogFragment extends BaseLoadingDialogFragment {

    private int resKey;

    public static LoadingDialogFragment newInstance(int resKey) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resKey", resKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Read in onCreate, which runs before onCreateDialog asks getResKey for it; without
            // arguments the key stays 0.
            resKey = bundle.getInt("resKey");
        }
    }

    @Override
    protected int getResKey() {
        return resKey;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        show(fm, "showDialog");
    }
}
