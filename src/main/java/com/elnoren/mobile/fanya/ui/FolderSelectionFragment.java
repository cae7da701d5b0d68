/*
 * Holds a list of selected folders and tells registered listeners each time the add or remove
 * methods are called. When its view is created, it builds a MoveFolderFragment from its own
 * arguments and hands it to addFragment. Listeners are kept in a set, so adding one twice
 * registers it once, and all of them are dropped in onDestroy.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.fanya.ClassPPT;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 自定义文件夹选择页，提供操作方法
 */
public class FolderSelectionFragment extends HubFragment {


    /**
     * 所有已选择的文件夹
     */
    private List<ClassPPT> selectedFolders = new ArrayList<>();
    /**
     *选择文件夹列表页面
     */
    private MoveFolderFragment folderFragment;
    /**
     * HashSet iteration order is unspecified, so listeners must not rely on being called in
     * registration order.
     */
    private Set<SelectionListener> listeners = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        folderFragment = MoveFolderFragment.newInstance(getArguments());
        addFragment(folderFragment, false);
        return view;
    }

    public static FolderSelectionFragment newInstance(Bundle args) {
        FolderSelectionFragment fragment = new FolderSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        super.onDestroy();
    }

    /**
     * 添加新的选择文件夹
     */
    public void addSelected(ClassPPT folder) {
        // The duplicate check uses equals, whereas addAllSelected compares by aid; listeners are
        // notified even when the folder was already present.
        if (!selectedFolders.contains(folder)) {
            selectedFolders.add(folder);
        }
        notifyListeners();
    }

    /**
     * 添加多项选择，先去重
     */
    public void addAllSelected(List<ClassPPT> folders) {
        // The passed list is shortened in place, and its remaining items are appended in their own
        // order.
        List<ClassPPT> noDuplicate = removeDuplicates(folders);
        selectedFolders.addAll(noDuplicate);
        notifyListeners();
    }

    /**
     * Removes in place from the caller's list any folder whose aid is already selected; the list
     * must support Iterator.remove. An item matching several selected entries is removed
     * once.
     */
    private List<ClassPPT> removeDuplicates(List<ClassPPT> folders) {
        Iterator<ClassPPT> iterator = folders.iterator();
        while (iterator.hasNext()) {
            ClassPPT next = iterator.next();
            for (ClassPPT folder:selectedFolders){
                if(folder.getAid()==next.getAid()){
                    iterator.remove();
                    break;
                }
            }
        }
        return folders;
    }

    /**
     * 移除文件夹
     */
    public void removeSelected(ClassPPT folder) {
        selectedFolders.remove(folder);
        notifyListeners();
    }

    public List<ClassPPT> getSelected() {
        // Returns the live list, not a copy; changes made through it notify no listener.
        return selectedFolders;
    }

    /**
     * 当有文件夹添加或移除时，提醒selectedFolders变化
     */
    private void notifyListeners() {
        for (SelectionListener l: listeners) {
            // Runs synchronously on the caller's thread; a listener must not add or remove
            // listeners from inside the callback, since the set is being iterated.
            l.onSelectionChanged();
        }
    }

    public void addListener(SelectionListener l) {
        listeners.add(l);
    }

    public void removeListener(SelectionListener l) {
        listeners.remove(l);
    }

    public interface SelectionListener {

        /**
         * 选择文件夹改变的监听
         */
        void onSelectionChanged();
    }

}
