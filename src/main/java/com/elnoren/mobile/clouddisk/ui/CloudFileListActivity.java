/*
 * Hosts the cloud list fragment and offers static launchers that pack browsing and selection
 * settings into the intent. Every launcher builds its argument bundle through buildArgs, may split
 * a mixed list through putList, wraps the bundle with newIntent, and hands it to the private
 * launch. launch starts the activity from a fragment, an activity or a plain context. onCreate
 * turns those extras back into the fragment's arguments, so the keys written here are the ones the
 * fragment receives.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud disk screen: hosts {@link CloudDiskSelectFragment} (which wraps {@link CloudFragment})
 * with the intent's extras as arguments, or with the bundle under "args" when a caller packs them
 * that way. With editMode 1 the fragment returns the picked files as this activity's result.
 */
public class CloudFileListActivity extends KeyboardAwareActivity {

    public static final String EXTRA_ARGS = "args";

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager has already restored the fragment into the
        // container; reusing it avoids stacking a second copy.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        // The extras are copied into a new bundle for the fragment. With no extras at all, as from
        // start(context, requestCode), the fragment gets an empty bundle.
        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        if (args == null) {
            args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        }
        fragment = CloudDiskSelectFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    // ------------------------------ launchers ------------------------------

    public static void start(Context context, int requestCode) {
        // This launcher sends no extras, so the fragment gets an empty argument bundle.
        launch(context, null, new Intent(context, CloudFileListActivity.class), requestCode);
    }

    public static void start(Context context, int editMode, int maxSelect, int requestCode) {
        startForResult(context, editMode, maxSelect, requestCode);
    }

    /**
     * The context and fragment variants differ only in who starts the screen and therefore who
     * receives the result.
     */
    public static void startForResult(Context context, int editMode, int maxSelect, int requestCode) {
        Bundle args = buildArgs(null, editMode, maxSelect, 0, 0, null, 0);
        launch(context, null, newIntent(context, args), requestCode);
    }

    public static void startForResult(Fragment fragment, int editMode, int maxSelect, int requestCode) {
        Bundle args = buildArgs(null, editMode, maxSelect, 0, 0, null, 0);
        // The fragment must be attached, because its context supplies the package for the intent.
        launch(null, fragment, newIntent(fragment.getContext(), args), requestCode);
    }

    /**
     * The list holds either the files already picked ({@link CloudDiskFile1}) or the file types
     * allowed (extensions as strings).
     */
    public static void startForResult(Context context, int editMode, int maxSelect, int folderEnable,
                                      List<?> list, int requestCode) {
        Bundle args = buildArgs(null, editMode, maxSelect, folderEnable, 0, null, 0);
        // putList runs after buildArgs, which wrote no "supports" here, so file types from the
        // list overwrite nothing.
        putList(args, list);
        launch(context, null, newIntent(context, args), requestCode);
    }

    public static void startForResult(Fragment fragment, int editMode, int maxSelect, int folderEnable,
                                      List<?> list, int requestCode) {
        Bundle args = buildArgs(null, editMode, maxSelect, folderEnable, 0, null, 0);
        putList(args, list);
        launch(null, fragment, newIntent(fragment.getContext(), args), requestCode);
    }

    public static void startForResult(Fragment fragment, int editMode, int maxSelect, int folderEnable,
                                      int titleClickable, List<String> supports, boolean addRec, int requestCode) {
        Bundle args = buildArgs(null, editMode, maxSelect, folderEnable, titleClickable, supports, 0);
        args.putBoolean("addRec", addRec);
        launch(null, fragment, newIntent(fragment.getContext(), args), requestCode);
    }

    public static void startForSelect(Fragment fragment, int editMode, int maxSelect, int folderEnable,
                                      int titleClickable, List<String> supports, int requestCode) {
        Bundle args = buildArgs(null, editMode, maxSelect, folderEnable, titleClickable, supports, 0);
        launch(null, fragment, newIntent(fragment.getContext(), args), requestCode);
    }

    /**
     * openForResult and both launch overloads forward to startForSelect; the shorter launch passes
     * 0 for titleClickable.
     */
    public static void openForResult(Fragment fragment, int editMode, int maxSelect, int folderEnable,
                                     int titleClickable, List<String> supports, int requestCode) {
        startForSelect(fragment, editMode, maxSelect, folderEnable, titleClickable, supports, requestCode);
    }

    public static void launch(Fragment fragment, int editMode, int maxSelect, int folderEnable,
                              int titleClickable, List<String> supports, int requestCode) {
        startForSelect(fragment, editMode, maxSelect, folderEnable, titleClickable, supports, requestCode);
    }

    public static void launch(Fragment fragment, int editMode, int maxSelect, int folderEnable,
                              List<String> supports, int requestCode) {
        startForSelect(fragment, editMode, maxSelect, folderEnable, 0, supports, requestCode);
    }

    /**
     * Opens a folder (null for the root) with every setting given; comeFrom is the fragment's
     * source mode ({@link CloudFragment#SHARE_MODE} to browse a shared folder).
     */
    public static void start(Context context, CloudDiskFile1 folder, int editMode, int maxSelect, int folderEnable,
                             int titleClickable, List<String> supports, int comeFrom, int requestCode) {
        Bundle args = buildArgs(folder, editMode, maxSelect, folderEnable, titleClickable, supports, comeFrom);
        launch(context, null, newIntent(context, args), requestCode);
    }

    public static void openForSelect(Activity activity, CloudDiskFile1 folder, int editMode, int maxSelect,
                                     int folderEnable, int titleClickable, List<String> supports, int comeFrom,
                                     int requestCode) {
        start(activity, folder, editMode, maxSelect, folderEnable, titleClickable, supports, comeFrom, requestCode);
    }

    private static Bundle buildArgs(CloudDiskFile1 folder, int editMode, int maxSelect, int folderEnable,
                                    int titleClickable, List<String> supports, int comeFrom) {
        Bundle args = new Bundle();
        if (folder != null) {
            args.putParcelable("folder", folder);
        }
        args.putInt("editMode", editMode);
        // A maxSelect of 0 or less leaves the "maxSelect" key out entirely.
        if (maxSelect > 0) {
            args.putInt("maxSelect", maxSelect);
        }
        args.putInt("folderEnable", folderEnable);
        // The key is spelled "titleClickAble", and whatever reads it must use the same spelling.
        args.putInt("titleClickAble", titleClickable);
        args.putInt("comeFrom", comeFrom);
        // The supports are copied into an ArrayList, since a Bundle stores string lists only as
        // that type.
        if (supports != null) {
            args.putStringArrayList("supports", new ArrayList<>(supports));
        }
        return args;
    }

    private static void putList(Bundle args, List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList<CloudDiskFile1> files = new ArrayList<>();
        ArrayList<String> supports = new ArrayList<>();
        // For example, [a CloudDiskFile1, "pdf", null] gives "selectList" [that file] and
        // "supports" ["pdf"]. Null items are dropped, and any other object becomes its string.
        for (Object item : list) {
            if (item instanceof CloudDiskFile1) {
                files.add((CloudDiskFile1) item);
            } else if (item != null) {
                supports.add(item.toString());
            }
        }
        // Empty groups aren't written, so a list of extensions only leaves "selectList" absent.
        if (!files.isEmpty()) {
            args.putParcelableArrayList("selectList", files);
        }
        if (!supports.isEmpty()) {
            args.putStringArrayList("supports", supports);
        }
    }

    private static Intent newIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /** A negative request code, or a context that is no activity, starts without a result. */
    private static void launch(Context context, Fragment fragment, Intent intent, int requestCode) {
        // A fragment takes precedence, so fragment launchers pass a null context; the result then
        // arrives in the fragment's onActivityResult.
        if (fragment != null) {
            if (requestCode >= 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
        } else if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Starting from a context that is not an activity requires a new task, and such a
                // context can't receive a result, so the request code is not used there.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
