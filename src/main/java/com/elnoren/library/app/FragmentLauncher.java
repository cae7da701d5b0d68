package com.elnoren.library.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Starts a fragment in FragmentContainerActivity: the class name goes in the "fragment" extra and
 * the arguments as the Intent's extras, which the container hands to the fragment.
 */
public class FragmentLauncher {

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        return intent;
    }

    public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        startFragment(context, fragmentClass, args, !(context instanceof Activity));
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which a start from a context that is not an activity
     * needs.
     */
    public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args,
                                     boolean newTask) {
        Intent intent = createIntent(context, fragmentClass, args);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        startFragment(context, fragmentClass, args);
    }

    public static void startFragmentForResult(Activity activity, Class<? extends Fragment> fragmentClass,
                                              Bundle args, int requestCode) {
        activity.startActivityForResult(createIntent(activity, fragmentClass, args), requestCode);
    }

    /** Started from the fragment, so its onActivityResult gets the result. */
    public static void startFragmentForResult(Fragment fragment, Class<? extends Fragment> fragmentClass,
                                              Bundle args, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), fragmentClass, args), requestCode);
    }

    public static void startForResult(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args,
                                      int requestCode) {
        startFragmentForResult(activity, fragmentClass, args, requestCode);
    }

    public static void startForResult(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle args,
                                      int requestCode) {
        startFragmentForResult(fragment, fragmentClass, args, requestCode);
    }
}
