package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.core.BaseFragment;
import com.elnoren.core.FragmentContainerActivity;

/**
 * The host through which the resource pages show a further page (a folder, the market, a
 * bookmark list): the parent fragment or activity when it is a BaseFragment.Callback, otherwise
 * the page opens as a screen of its own, with its arguments as the screen's extras.
 */
public class FragmentScreenHost implements BaseFragment.Callback {

    private final Context context;

    public FragmentScreenHost(Context context) {
        this.context = context;
    }

    public static BaseFragment.Callback of(Fragment fragment) {
        if (fragment.getParentFragment() instanceof BaseFragment.Callback) {
            return (BaseFragment.Callback) fragment.getParentFragment();
        }
        if (fragment.getActivity() instanceof BaseFragment.Callback) {
            return (BaseFragment.Callback) fragment.getActivity();
        }
        return new FragmentScreenHost(fragment.getActivity());
    }

    @Override
    public void addFragment(Fragment fragment) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", fragment.getClass().getName());
        if (fragment.getArguments() != null) {
            intent.putExtras(fragment.getArguments());
        }
        context.startActivity(intent);
    }
}
