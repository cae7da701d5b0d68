/*
 * Container fragment that keeps a stack of child fragments in its own child FragmentManager. It
 * adds or replaces them in a container view and usually pushes each one onto the back stack under
 * its tag. A back press is offered first to the top child if that child is a BaseFragment;
 * otherwise the top entry is popped. The first entry is never popped here, so the hub handles back
 * only while two or more entries exist. Activity results go to every child, and visibility notices
 * go to added ChildFragment instances.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingSupplier;
import com.elnoren.library.ui.KeyboardUtils;
import com.gartetor.R;

import java.util.List;

/**
 * HubFragment，容器Fragment，它本身就是个独立的Fragment，不依赖其他Fragment，因而不会受其他Fragment的lifecycle影响。<br/>
 *
 * 一包含子Fragment，且子Fragment之间内部是有关联的，即它们构成了一个HubFragment，子Fragment依赖HubFragment的lifecycle。
 */

public class HubFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hub, container, false);
    }

    /**
     * The shorter overloads fill in defaults: animation on, the fragment's tag or else its class
     * name as the tag, the back stack on, and the layout's default container.
     */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, true);
    }

    public void addFragment(Fragment fragment, boolean animEnabled) {
        String tag = fragment.getTag();
        // Example: an untagged fragment of class com.x.DetailFragment gets tag
        // "com.x.DetailFragment". Because that string is both the fragment tag and the back stack
        // name, onBackPressed can look the fragment up again.
        addFragment(fragment, tag == null ? fragment.getClass().getName() : tag, true, animEnabled);
    }

    public void addFragment(Fragment fragment, @Nullable String tag, boolean addToBackStack, boolean animEnabled) {
        addFragment(R.id.fl_container, fragment, tag, addToBackStack, animEnabled);
    }

    public void addFragment(@IdRes int hubpoint, Fragment fragment, @Nullable String tag, boolean addToBackStack, boolean animEnabled) {
        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (animEnabled) {
                // New fragments slide in from the right while the others hold still; on pop, the
                // top fragment slides out to the right.
                ft.setCustomAnimations(R.anim.activity_slide_in_right, R.anim.hold, R.anim.hold, R.anim.activity_slide_out_right);
            }
            ft.add(hubpoint, fragment, tag);
            if (addToBackStack) {
                // Names the back stack entry with the same tag, which onBackPressed uses with
                // findFragmentByTag.
                ft.addToBackStack(tag);
            }
            // commitAllowingStateLoss lets the add go through even after the host's state is
            // saved, but the add may then be missing after a restore. The commit only schedules
            // the transaction, so parentHub is set before the child's lifecycle runs.
            ft.commitAllowingStateLoss();
            if (fragment instanceof ChildFragment) {
                ChildFragment childFragment = (ChildFragment) fragment;
                childFragment.setParentHub(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openFragment(Fragment fragment, boolean animEnabled) {
        addFragment(fragment, animEnabled);
    }

    /**
     * Replace uses the same default-tag rule as add, but never sets custom animations.
     */
    public void replaceFragment(Fragment fragment) {
        String tag = fragment.getTag();
        replaceFragment(fragment, tag == null ? fragment.getClass().getName() : tag, true);
    }

    public void replaceFragment(Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        replaceFragment(R.id.fl_container, fragment, tag, addToBackStack);
    }

    public void replaceFragment(@IdRes int hubpoint, Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(hubpoint, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(tag);
            }
            // Uses plain commit, which throws IllegalStateException once the host's state is
            // saved; the catch below swallows that exception.
            ft.commit();
            if (fragment instanceof ChildFragment) {
                ChildFragment childFragment = (ChildFragment) fragment;
                childFragment.setParentHub(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when more than one child entry is on the back stack, so the first child
     * counts as the hub's root. false is given to getOrElse as its fallback.
     */
    @Override
    public boolean canGoBack() {
        return RunUtil.getOrElse(false, new ThrowingSupplier<Boolean>() {
            @Override
            public Boolean get() throws Throwable {
                if (isFinishing()) {
                    return false;
                } else {
                    return getChildFragmentManager().getBackStackEntryCount() > 1;
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (isFinishing()) {
            return false;
        }
        try {
            FragmentManager fm = getChildFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            if (backStackEntryCount > 1) {
                // The top entry's name is the tag given when the child was added or replaced, so
                // the matching fragment can be looked up by that name.
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(backStackEntryCount - 1);
                Fragment pendingFragment = fm.findFragmentByTag(backStackEntry.getName());
                boolean handled = false;
                if (pendingFragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) pendingFragment;
                    handled = baseFragment.onBackPressed();
                }
                // With more than one entry, true is returned either way: the child either consumes
                // the press itself or is popped.
                if (handled) {
                    return true;
                } else {
                    // The pop runs synchronously, so the previous child is already restored when
                    // the keyboard is hidden.
                    fm.popBackStackImmediate();
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A finishing hub, one or no entries, or an exception each return false, which lets the
        // host handle back itself.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int hubpoint, Intent data) {
        super.onActivityResult(requestCode, hubpoint, data);
        FragmentManager fm = getChildFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            fragment.onActivityResult(requestCode, hubpoint, data);
        }
    }

    /**
     * Skips the work when getFragments returns null, and skips children that are not ChildFragment
     * or are not added.
     */
    public void notifyChildFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null == fragments) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChildFragment) {
                ChildFragment childFragment = (ChildFragment) fragment;
                if (childFragment.isAdded()) {
                    childFragment.onVisibilityChanged(true);
                }
            }
        }
    }

}
