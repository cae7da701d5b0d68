/*
 * Hook that starts pickers and feature pages from an activity or fragment: linker, discuss
 * mission, location, grade, pictures, persons, videos, vote question, red packet, missions, files,
 * my resources, notes, camera, cloud disk and group list. Most methods take a bundle, or a URL and
 * title plus a bundle, with a request code for the result. startFilePicker takes a view and
 * container view id, startMyResources and startGroupList take a callback, and startNotePicker
 * takes counts, current lists and a page index. There are no default methods, so an implementation
 * must write every one, and DEFAULT ignores every call.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.callback.GroupListCallback;
import com.elnoren.mobile.callback.ResourceListCallback;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment启动器接口
 */
public interface FragmentLauncher {
    
    /**
     * 使用bundle启动Fragment
     */
    void startLinker(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 使用URL启动Fragment
     */
    void startDiscussMission(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode);
    
    /**
     * 使用bundle打开页面
     */
    void startLocation(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 使用URL打开页面
     */
    void startGrade(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode);
    
    /**
     * 使用bundle开始页面
     */
    void startPicturePicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 使用URL开始页面
     */
    void startSelectPerson(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode);
    
    /**
     * 使用bundle显示页面
     */
    void startVideoPicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 使用URL显示页面
     */
    void startVoteQuestion(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode);
    
    /**
     * 使用bundle进入页面
     */
    void startRedPacket(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 使用URL进入页面
     */
    void startMissions(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode);
    
    /**
     * 使用view启动Fragment
     */
    void startFilePicker(Activity activity, Fragment fragment, View view, int containerViewId, int requestCode);
    
    /**
     * 使用callback启动
     */
    void startMyResources(Activity activity, Fragment fragment, int requestCode, ResourceListCallback callback);
    
    /**
     * 启动笔记本选择器
     */
    void startNotePicker(Activity activity, Fragment fragment, int maxCount, int requestCode, 
                         ArrayList<Note> existingNotes, ArrayList<NoteBook> noteBooks, 
                         int selectionType, int pageIndex);
    
    /**
     * 启动相机
     */
    void startCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode);
    
    /**
     * 启动多选器
     */
    void startCloudDisk(Context context, Fragment fragment, int requestCode, 
                           List<String> items, 
                           int maxCount);
    
    /**
     * 绑定Callback
     */
    void startGroupList(Activity activity, GroupListCallback callback);
    
    /**
     * 空实现
     */
    FragmentLauncher DEFAULT = new NoOpFragmentLauncher();
    
    /**
     * Every override is empty. Nothing is started with any request code, and the callbacks given
     * to startMyResources and startGroupList are never called.
     */
    class NoOpFragmentLauncher implements FragmentLauncher {
        
        /**
         * No page starts, so no result ever arrives for this requestCode.
         */
        @Override
        public void startLinker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * The url, title and bundle are all dropped, and no page is shown.
         */
        @Override
        public void startDiscussMission(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * No location page opens, so the caller gets no result back.
         */
        @Override
        public void startLocation(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * Same shape as startDiscussMission, and all its arguments are ignored the same way.
         */
        @Override
        public void startGrade(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * No picture picker opens, so no picked pictures are returned.
         */
        @Override
        public void startPicturePicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * No person selection page opens, so no selection is returned.
         */
        @Override
        public void startSelectPerson(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * No video picker opens, so no result is delivered.
         */
        @Override
        public void startVideoPicker(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        @Override
        public void startVoteQuestion(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * Ignored like the other bundle-based starts.
         */
        @Override
        public void startRedPacket(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        @Override
        public void startMissions(Activity activity, Fragment fragment, String url, String title, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * The view and containerViewId are not touched, so nothing is added to the container.
         */
        @Override
        public void startFilePicker(Activity activity, Fragment fragment, View view, int containerViewId, int requestCode) {
            // no-op
        }
        
        /**
         * The ResourceListCallback is never called, so no resource list is delivered.
         */
        @Override
        public void startMyResources(Activity activity, Fragment fragment, int requestCode, ResourceListCallback callback) {
            // no-op
        }
        
        /**
         * maxCount, existingNotes, noteBooks, selectionType and pageIndex are all ignored, and no
         * notes are picked.
         */
        @Override
        public void startNotePicker(Activity activity, Fragment fragment, int maxCount, int requestCode, 
                                     ArrayList<Note> existingNotes, ArrayList<NoteBook> noteBooks, 
                                     int selectionType, int pageIndex) {
            // no-op
        }
        
        /**
         * The JCameraConfig is not read and no camera opens.
         */
        @Override
        public void startCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode) {
            // no-op
        }
        
        /**
         * Unlike its siblings it takes a Context rather than an Activity. items and maxCount are
         * ignored.
         */
        @Override
        public void startCloudDisk(Context context, Fragment fragment, int requestCode, 
                                      List<String> items, 
                                      int maxCount) {
            // no-op
        }
        
        /**
         * The GroupListCallback is never called.
         */
        @Override
        public void startGroupList(Activity activity, GroupListCallback callback) {
            // no-op
        }
    };
}
