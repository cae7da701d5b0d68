package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the group selector (GroupSelectorFragment) and carries its result back: the screen that
 * asks sets a GroupSelectListener, the selector reports the chosen groups to it. Also keeps the
 * selection while the selector's search screen runs, and the listener of the topic-folder picker.
 */
public class GroupBranchManager {

    /**
     * Told which groups the user chose.
     */
    public interface GroupSelectListener {
        void onGroupsSelected(List<Group> groups);

        /**
         * Same as onGroupsSelected; the selector calls this one.
         */
        default void onSelected(List<Group> groups) {
            onGroupsSelected(groups);
        }
    }

    /**
     * Told which topic folder of the group the user chose.
     */
    public interface FolderSelectListener {
        void onFolderSelected(Group group, TopicFolder folder);
    }

    private static GroupBranchManager instance;

    private GroupSelectListener listener;
    private final List<GroupSelectListener> extraListeners = new ArrayList<>();
    private FolderSelectListener folderSelectListener;
    private final List<Group> selectedGroups = new ArrayList<>();

    public static synchronized GroupBranchManager getInstance() {
        if (instance == null) {
            instance = new GroupBranchManager();
        }
        return instance;
    }

    // ---- opening the selector

    public static void open(Activity activity) {
        open(activity, null, Integer.MAX_VALUE);
    }

    public static void open(Activity activity, String title) {
        open(activity, title, Integer.MAX_VALUE);
    }

    /**
     * Opens the selector with the title (null for the default) allowing at most maxSelectCount
     * groups.
     */
    public static void open(Activity activity, String title, int maxSelectCount) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", GroupSelectorFragment.class.getName());
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("maxSelectCount", maxSelectCount > 0 ? maxSelectCount : Integer.MAX_VALUE);
        activity.startActivity(intent);
    }

    /**
     * Same as open.
     */
    public static void openGroupSelector(Activity activity) {
        open(activity);
    }

    /**
     * Same as open.
     */
    public static void openGroupSelector(Activity activity, String title) {
        open(activity, title);
    }

    /**
     * Same as open.
     */
    public static void openGroupSelector(Activity activity, String title, int maxSelectCount) {
        open(activity, title, maxSelectCount);
    }

    /**
     * Opens the selector from any context.
     */
    public static void selectGroups(Context context) {
        if (context instanceof Activity) {
            open((Activity) context);
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", GroupSelectorFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- the listener

    /**
     * The listener the selector reports to; the screens that registered more get them called too.
     */
    public synchronized GroupSelectListener getListener() {
        if (extraListeners.isEmpty()) {
            return listener;
        }
        final GroupSelectListener main = listener;
        final List<GroupSelectListener> extra = new ArrayList<>(extraListeners);
        return new GroupSelectListener() {
            @Override
            public void onGroupsSelected(List<Group> groups) {
                if (main != null) {
                    main.onGroupsSelected(groups);
                }
                for (GroupSelectListener l : extra) {
                    l.onGroupsSelected(groups);
                }
            }
        };
    }

    public synchronized void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener.
     */
    public void setGroupSelectListener(GroupSelectListener listener) {
        setListener(listener);
    }

    /**
     * Same as setListener.
     */
    public void setSelectListener(GroupSelectListener listener) {
        setListener(listener);
    }

    /**
     * Adds a listener beside the one set by setListener.
     */
    public synchronized void addGroupSelectListener(GroupSelectListener listener) {
        if (listener != null && !extraListeners.contains(listener)) {
            extraListeners.add(listener);
        }
    }

    public synchronized void clearListener() {
        listener = null;
    }

    public synchronized void clearListeners() {
        listener = null;
        extraListeners.clear();
    }

    public synchronized FolderSelectListener getFolderSelectListener() {
        return folderSelectListener;
    }

    public synchronized void setFolderSelectListener(FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    // ---- the selection kept across the search screen

    public synchronized List<Group> getSelectedGroups() {
        return new ArrayList<>(selectedGroups);
    }

    public synchronized void setSelectedGroups(List<Group> groups) {
        selectedGroups.clear();
        if (groups != null) {
            selectedGroups.addAll(groups);
        }
    }

    /**
     * Forgets the kept selection.
     */
    public synchronized void clear() {
        selectedGroups.clear();
    }

    /**
     * Forgets the listeners and the selection, when the asking screen goes away.
     */
    public synchronized void release() {
        clearListeners();
        folderSelectListener = null;
        selectedGroups.clear();
    }
}
