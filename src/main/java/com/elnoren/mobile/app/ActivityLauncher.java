/*
 * Turns an explicit intent that names a fragment class into one that starts a container activity,
 * and passes the fragment's class name in the "fragment" extra. The plain launch methods load the
 * named class and pick the core package's FragmentContainerActivity for BaseFragment2 subclasses,
 * or this package's FragmentContainerActivity for any other class. The swipe-back methods skip
 * that check and always target SwipeBackFragmentContainerActivity. Every method changes the
 * caller's intent in place before starting it or returning it.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.core.BaseFragment2;
import com.elnoren.core.TransitionAnimations;

@Deprecated
public class ActivityLauncher {

    /**
     * Loads the component's class by name to test whether it extends BaseFragment2. It then keeps
     * the component's package and swaps in the matching container class. If the class cannot be
     * loaded, only the stack trace is printed and nothing is started.
     */
    public static void launchFragment(Context context, Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            // Example: a component class that extends BaseFragment2 goes to the core container,
            // while any other loadable class goes to this package's container.
            if (BaseFragment2.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                intent.setClassName(component.getPackageName(), com.elnoren.core.FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
            }
            // The local component was read before setClassName replaced the intent's component, so
            // the extra carries the fragment's name and not the container's.
            intent.putExtra("fragment", component.getClassName());
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same rewrite, but starts from the fragment, so the result comes back to that
     * fragment's onActivityResult under requestCode.
     */
    public static void launchFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            if (BaseFragment2.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                intent.setClassName(component.getPackageName(), com.elnoren.core.FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", component.getClassName());
            fragment.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the Fragment overload of launchFragmentForResult.
     */
    public static void startForResult(Fragment fragment, Intent intent, int requestCode) {
        launchFragmentForResult(fragment, intent, requestCode);
    }

    /**
     * Activity overload: the result returns to the activity's onActivityResult.
     */
    public static void launchFragmentForResult(Activity activity, Intent intent, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            if (BaseFragment2.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                intent.setClassName(component.getPackageName(), com.elnoren.core.FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", component.getClassName());
            activity.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does no class lookup, so no ClassNotFoundException can arise here, and every intent is sent
     * to the swipe-back container.
     */
    public static void launchSwipeBackFragment(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        context.startActivity(intent);
    }

    /**
     * Applies the swipe-back rewrite without starting anything. It returns the same intent
     * instance it was given, so the caller can add to it and start it later.
     */
    public static Intent prepareSwipeBackIntent(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        return intent;
    }

    public static void launchSwipeBackFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        fragment.startActivityForResult(intent, requestCode);
        // Reads "animType" from the intent, defaulting to 2, and uses it to get an enter/exit
        // pair. overridePendingTransition comes right after the start call so it applies to that
        // transition. A null pair keeps the default animation. getActivity() requires the fragment
        // to be attached.
        TransitionAnimations.AnimationPair animations = TransitionAnimations.getAnimationPair(intent.getIntExtra("animType", 2));
        if (animations != null) {
            fragment.getActivity().overridePendingTransition(animations.enterAnim, animations.exitAnim);
        }
    }

    /**
     * Unlike the Fragment overload, this version does not override the transition animation.
     */
    public static void launchSwipeBackFragmentForResult(Activity activity, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        intent.setClassName(component.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        activity.startActivityForResult(intent, requestCode);
    }
}
