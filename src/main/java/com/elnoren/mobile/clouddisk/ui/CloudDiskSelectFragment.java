/*
 * Keeps the list of cloud-disk files picked so far and tells registered listeners after each
 * change, while a child CloudFragment built from the same arguments does the browsing. On view
 * creation, any files passed under "selectList" are added first, and then the child is created and
 * attached. Every add, remove and set method ends with a notification, and getSelectedFiles hands
 * back the live list. setKeyword forwards a search to the child, so onCreateView must have run
 * before it is called.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CloudDiskSelectFragment extends HubFragment {

    private CloudFragment cloudFragment;

    /**
     * Keeps the order of adding. addFile blocks duplicates by equals(), but addFiles blocks them
     * by resid.
     */
    private List<CloudDiskFile1> selectedFiles = new ArrayList<>();

    /**
     * Because this is a set, registering the same listener twice still gives one callback per
     * change. The order in which listeners are called is not defined.
     */
    private Set<SelectionListener> selectionListeners = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(getArguments() != null){
            ArrayList<CloudDiskFile1> list = getArguments().getParcelableArrayList("selectList");
            if(list != null){
                addFiles(list);
            }
        }
        cloudFragment = CloudFragment.newInstance(getArguments());
        addFragment(cloudFragment, false);
        return view;
    }

    //  ---------   public methods. ------------------------------------------

    public static CloudDiskSelectFragment newInstance(Bundle bundle) {
        CloudDiskSelectFragment fragment = new CloudDiskSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //  添加文件
    public void addFile(CloudDiskFile1 diskFile) {
        // The listeners are notified even when the file was already present and nothing changed.
        if (!selectedFiles.contains(diskFile)) {
            selectedFiles.add(diskFile);
        }
        notifySelectionChanged();
    }

    //  添加多个文件
    public void addFiles(List<CloudDiskFile1> files) {
        // The incoming list is pruned in place, so the caller's list, including the argument list
        // from onCreateView, loses entries that are already selected.
        List<CloudDiskFile1> list = filterDuplicates(files);
        selectedFiles.addAll(list);
        notifySelectionChanged();
    }

    //  过滤文件当中的重复文件
    private List<CloudDiskFile1> filterDuplicates(List<CloudDiskFile1> files) {
        // Compares each incoming file with the current selection by resid. For example, selection
        // [A] and input [A, B] leave the input as [B]. Two equal entries inside the input itself
        // both survive.
        Iterator<CloudDiskFile1> iterator = files.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 file = iterator.next();
            for (CloudDiskFile1 selectedFile : selectedFiles) {
                if (StringUtils.isEqual(selectedFile.getResid(), file.getResid())) {
                    // After a removal the inner loop stops, so the same element is removed only once.
                    iterator.remove();
                    break;
                }
            }
        }
        return files;
    }

    /** Replaces the selection with the files a sub-list (search, a folder) handed back; null clears it. */
    public void setSelectedFiles(List<CloudDiskFile1> files) {
        selectedFiles.clear();
        if (files != null) {
            selectedFiles.addAll(files);
        }
        notifySelectionChanged();
    }

    //  移除已选择文件
    public void removeFile(CloudDiskFile1 file) {
        selectedFiles.remove(file);
        notifySelectionChanged();
    }

    //  获取已选择文件
    public List<CloudDiskFile1> getSelectedFiles() {
        // Returns the backing list, not a copy, so edits made through it skip the listener
        // notification.
        return selectedFiles;
    }

    private void notifySelectionChanged() {
        for (SelectionListener listener : selectionListeners) {
            listener.onSelectionChanged();
        }
    }

    public void setKeyword(String keyword) {
        cloudFragment.loadKeywordResults(keyword);
    }

    public void addListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        selectionListeners.clear();
        super.onDestroy();
    }

    //  选择文件的一切的监听器
    public interface SelectionListener {

        //  如果选择文件选择就会触发这个方法
        void onSelectionChanged();
    }
}
