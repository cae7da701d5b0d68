/*
 * Holds a process-wide list of selected resources and a one-shot result listener for the folder
 * picker. openFolderList stores the listener, clears the selection and starts
 * FolderChildListActivity with its options as extras. Screens then add or remove resources through
 * the static methods, and deliverResult passes a list to the listener once and clears it. All
 * state is static, so only one selection flow is tracked at a time.
 */
package com.elnoren.fanya.aphone;

import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.course.FolderChildListActivity;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceSelector {

    private ResourceSelector() {
    }

    /**
     * Shared by every caller; setResources swaps in the caller's own list object, so later adds go
     * into that list.
     */
    private static List<Resource> selectedResources = new ArrayList<>();

    public static List<Resource> getResources() {
        return selectedResources;
    }

    public static void setResources(List<Resource> resources) {
        selectedResources = resources;
    }

    public static void addResource(Resource resource) {
        selectedResources.add(resource);
    }

    /**
     * 更新已选中资源列表
     *
     * @param selected 是否选中
     * @param resource 修改的资源
     */
    public static void updateResource(boolean selected, Resource resource) {
        if (selected) {
            // Adding does not check for duplicates, so selecting the same resource twice keeps two
            // entries.
            selectedResources.add(resource);
        } else {
            removeResource(resource);
        }
    }

    public static void clearResources() {
        if (selectedResources != null) {
            selectedResources.clear();
        }
    }

    /**
     * Matches by getKey() and removes only the first match; for keys [a, b, a], removing a leaves
     * [b, a].
     */
    private static void removeResource(Resource resource) {
        Iterator<Resource> ite = selectedResources.iterator();
        while (ite.hasNext()) {
            Resource r = ite.next();
            if (StringUtils.isEqual(resource.getKey(), r.getKey())) {
                ite.remove();
                break;
            }
        }
    }

    public interface ResultListener {
        void onResult(List<Resource> resources);
    }

    private static ResultListener listener;

    public static void openFolderList(Context context, String rootId, String courseId, String courseName, boolean teacher,
                                               String title, int justShow, int selectMode, boolean showQuoteButton,
                                               ResultListener resultListener) {
        Intent intent = new Intent(context, FolderChildListActivity.class);
        intent.putExtra("rootId", rootId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("teacher", teacher);
        intent.putExtra("title", title);
        intent.putExtra("just_show", justShow);
        intent.putExtra("selectMode", selectMode);
        intent.putExtra("show_quote_button", showQuoteButton);
        // Set before the activity starts so that the result has a target; a previous listener that
        // never got a result is replaced.
        listener = resultListener;
        clearResources();
        context.startActivity(intent);
    }

    public static void deliverResult(List<Resource> resources) {
        if (listener != null) {
            listener.onResult(resources);
        }
        // Cleared after delivery, so a second deliverResult call reaches no listener.
        listener = null;
    }
}
