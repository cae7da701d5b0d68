/*
 * Opens the app's own screens for the FragmentLauncher hooks: note linker, camera, map location,
 * note, picture, video and file pickers, cloud disk, resource and group selection, and web pages
 * for grading, person selection, voting and publish settings. Most entry points first swap in the
 * fragment's host activity when a fragment is given, return quietly if no activity is left, and
 * then start the screen for a result. They start it through the fragment when there is one, else
 * through the activity. Web screens receive a WebViewerParams under the "webViewerParams" extra,
 * with a URL built from FanyaUrls or ApiUrls plus ids of the current account. Resource and group
 * selection hand results back through listeners set on shared singletons instead of activity
 * results.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.library.app.FragmentRouter;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.callback.GroupListCallback;
import com.elnoren.mobile.callback.ResourceListCallback;
import com.elnoren.mobile.chat.ui.ChatActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.hooks.callbacks.FragmentLauncher;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so calls share no state here and each call builds a fresh intent.
 */
public class AppNavigator implements FragmentLauncher {

    /**
     * Opens NoteLinkerActivity with the caller's bundle copied into the intent extras, and passes
     * requestCode so the result can be matched in onActivityResult.
     */
    @Override
    public void startLinker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // A given fragment takes precedence over the activity argument; a detached fragment
        // returns a null activity, and then nothing is launched.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // Starting through the fragment delivers onActivityResult to that fragment rather than
        // only to its host activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Passes the camera config and request code to JCameraActivity, using the fragment overload
     * when a fragment is given so the fragment gets the result.
     */
    @Override
    public void startCamera(Activity activity, Fragment fragment, JCameraConfig cameraConfig, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        if (fragment != null) {
            JCameraActivity.startForResult(fragment, cameraConfig, requestCode);
        } else {
            JCameraActivity.startForResult(activity, cameraConfig, requestCode);
        }
    }

    /**
     * Opens MyLocationMapActivity with the bundle's extras, using the same host resolution and
     * result routing as startLinker.
     */
    @Override
    public void startLocation(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyLocationMapActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Unlike most launchers here, it neither resolves the fragment's activity nor checks for null
     * before delegating to NoteLauncher.showNotePicker.
     */
    @Override
    public void startNotePicker(Activity activity, Fragment fragment, int requestCode, int configuration, ArrayList<Note> notes, ArrayList<NoteBook> noteBooks, int operation, int targetView) {
        // The notes, note books, operation and target view arguments are forwarded to the picker.
        NoteLauncher.showNotePicker(activity, fragment, requestCode, configuration, notes, noteBooks, operation, targetView);
    }

    /**
     * Resolves the context like the others, then starts CloudFileListActivity with the path list
     * and max, through the fragment when one is given.
     */
    @Override
    public void startCloudDisk(Context context, Fragment fragment, int requestCode, List<String> pathList, int max) {
        if (fragment != null) {
            context = fragment.getActivity();
        }
        if (context == null) {
            return;
        }

        if (fragment != null) {
            CloudFileListActivity.startForResult(fragment, 1, 0, 0, pathList, max);
        } else {
            CloudFileListActivity.startForResult(context, 1, 0, 0, pathList, max);
        }

    }

    /**
     * Opens AlbumActivity with the bundle's extras, using the same host resolution and result
     * routing as startLinker.
     */
    @Override
    public void startPicturePicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens VideoSelectActivity with the bundle's extras, using the same host resolution and
     * result routing as startLinker.
     */
    @Override
    public void startVideoPicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Uses the same host resolution, extras copying and result routing as the other bundle
     * launchers.
     */
    @Override
    public void startRedPacket(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        // ChatActivity is an activity: it reads the red packet ("attachs") from its intent extras.
        Intent intent = new Intent(activity, ChatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * A null callback only clears the SelectedResources listener and launches nothing. Otherwise
     * the intent from ResourceSelectorFragment.createSpecialChapterIntent is started when it is
     * non-null, and a listener then forwards each selection list to callback.onResourcesLoaded.
     */
    @Override
    public void startMyResources(Activity activity, Fragment fragment, int requstCode, final ResourceListCallback callback) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        if (callback == null) {
            SelectedResources.getInstance().setListener(null);
        } else {
            Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(activity);
            if (intent != null) {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requstCode);
                } else {
                    activity.startActivityForResult(intent, requstCode);
                }
            }
            // Registered even when no intent could be created, so a later selection change on the
            // shared SelectedResources instance still reaches this callback.
            SelectedResources.getInstance().setListener(new SelectedResources.SelectionListener() {

                @Override
                public void onSelectionChanged(List<Resource> list) {
                    callback.onResourcesLoaded(list);
                }
            });
        }
    }

    /**
     * Takes no fragment or request code; results reach the caller only through the
     * GroupBranchManager listener, which is set, or cleared for a null callback, before the screen
     * is opened.
     */
    @Override
    public void startGroupList(Activity activity, final GroupListCallback callback) {
        if (activity == null) {
            return;
        }

        if (callback == null) {
            GroupBranchManager.getInstance().setListener((GroupBranchManager.GroupSelectListener) null);
        } else {
            GroupBranchManager.getInstance().setListener(new GroupBranchManager.GroupSelectListener() {
                @Override
                public void onGroupsSelected(List<Group> list) {
                    callback.onGroupsLoaded(list);
                }
            });
        }
        // Runs for a null callback too, so the group screen still opens with the listener cleared.
        GroupBranchManager.open(activity);
    }

    /**
     * Starts ClassTopicDiscussionActivity with the bundle's extras, using the same host resolution
     * and result routing as the other launchers.
     */
    @Override
    public void startDiscussMission(Activity activity, Fragment fragment, String args1, String args2, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ClassTopicDiscussionActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Chooses between a fixed grade-creation page and a task grade page built from args1 and
     * args2, then starts it for a result.
     */
    @Override
    public void startGrade(Activity activity, Fragment fragment, String args1, String args2, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        Intent intent;
        // Only both strings being empty selects the fixed page; for example, args1 "" with a
        // non-empty args2 goes to the else branch and its formatted URL.
        if (StringUtils.isEmpty(args1) && StringUtils.isEmpty(args2)) {
            WebViewerParams params = new WebViewerParams();
            String url = "http://learning.example/newGrade/createGrade?&appType=5";
            params.setUrl(url);
            params.setUseClientTool(1);
            intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
        } else {
            WebViewerParams params = new WebViewerParams();
            // Arguments fill the FanyaUrls format in order: args1, args2, 1, the current account's
            // puid, an empty string, then 1; "&isTeachingCalendar=1" is appended afterwards.
            String url = String.format(
                    FanyaUrls.createTaskGradeUrl(),
                    args1,
                    args2,
                    Integer.valueOf(1),
                    AccountManager.getInstance().getCurrentAccount().getPuid(), "",
                    Integer.valueOf(1)).concat("&isTeachingCalendar=1");
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            // This branch uses WebAppCommonViewer with toolbar type 2, while the fixed page uses
            // WebAppViewerActivity and leaves toolbar type unset.
            intent = new Intent(activity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
        }


        // Bundle extras are added after webViewerParams, so a bundle key with that same name would
        // replace the params built above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds the person-selection URL from FanyaUrls.goSelectPersonUrl, appends the bundle's
     * url_append value, and opens it in WebAppCommonViewer with the whole bundle also copied into
     * the extras.
     */
    @Override
    public void startSelectPerson(Activity activity, Fragment fragment, String args1, String args2, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaUrls.goSelectPersonUrl(),
                args1, args2, Integer.valueOf(1),
                AccountManager.getInstance().getCurrentAccount().getPuid(), "",
                Integer.valueOf(1));
        // url_append is joined by plain concatenation, so it must carry its own separator; for
        // example, a URL ending in "?id=3" plus "&mode=1" gives "?id=3&mode=1". A null or empty
        // value adds nothing.
        if (bundle != null) {
            String urlAppend = bundle.getString("url_append");
            if (!StringUtils.isEmpty(urlAppend)) {
                url = url.concat(urlAppend);
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Follows the same steps as startSelectPerson, but formats FanyaUrls.preAddQuestionUrl with
     * args1, args2, the account's puid and uid, then 1 and 0.
     */
    @Override
    public void startVoteQuestion(Activity activity, Fragment fragment, String args1, String args2, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        String url = String.format(
                FanyaUrls.preAddQuestionUrl(),
                args1,
                args2,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(),
                Integer.valueOf(1),
                Integer.valueOf(0));
        if (bundle != null) {
            String urlAppend = bundle.getString("url_append");
            if (!StringUtils.isEmpty(urlAppend)) {
                url = url.concat(urlAppend);
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Gets the URL from FanyaUrls.newPublishSettingUrl rather than String.format and opens
     * WebAppViewerActivity. The bundle is read only for url_append; its extras are not copied into
     * the intent.
     */
    @Override
    public void startMissions(Activity activity, Fragment fragment, String args1, String args2, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        String url = FanyaUrls.newPublishSettingUrl(args1, args2);
        if (bundle != null) {
            String urlAppend = bundle.getString("url_append");
            if (!StringUtils.isEmpty(urlAppend)) {
                url = url.concat(urlAppend);
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Shows a bottom options window anchored to view, listing the PC file option and then the
     * local file option. Each choice launches its own source with its own request code:
     * pcRequestCode for the PC upload page, fileRequestCode for the local file manager.
     */
    @Override
    public void startFilePicker(final Activity activity, final Fragment fragment, View view, final int fileRequestCode, final int pcRequestCode) {
        // Parameters and this local are final because the anonymous listener reads them after this
        // method has returned.
        final Activity context = fragment != null ? fragment.getActivity() : activity;
        if (context == null) {
            return;
        }

        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<String> options = new ArrayList<>();
        options.add(context.getResources().getString(R.string.pc_file));
        options.add(context.getResources().getString(R.string.pupop_window_local_file));
        bottomOptionsWindow.open(context, options);
        bottomOptionsWindow.show(view);
        bottomOptionsWindow.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String option) {
                // The chosen option is matched by its displayed text, read again from resources.
                // The local file option is tested first, and text matching neither option launches
                // nothing.
                if (StringUtils.isEqual(option, context.getResources().getString(R.string.pupop_window_local_file))) {
                    openFileManager(context, fragment, fileRequestCode);
                } else if (StringUtils.isEqual(option, context.getResources().getString(R.string.pc_file))) {
                    openPcFiles(context, fragment, pcRequestCode);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Starts FileManagerActivity with destination and mode extras, routing the result to the
     * fragment when present. Its only caller passes the host activity after the null check.
     */
    private static void openFileManager(Activity context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the default upload-key page from ApiUrls in WebAppViewerActivity with client tool 0
     * and toolbar type 0, whereas the other web launches set client tool to 1.
     */
    private static void openPcFiles(Activity context, Fragment fragment, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        String defaultUploadKeyUrl = ApiUrls.defaultUploadKeyUrl();
        params.setUrl(defaultUploadKeyUrl);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

}
