/*
 * Holds one static implementation for each hook interface, so modules install behaviour with the
 * setters and other code fetches it with the getters. No getter returns null, because each falls
 * back to that interface's DEFAULT object, and every DEFAULT is created with new. Nine getters
 * store DEFAULT into their field on first read: ContactPicker, ActivityStarter,
 * StringActivityLauncher, AttachmentFactory, FlowerDialogs, ResourceProvider, EditorDataProvider,
 * LayoutParamsProvider and FileDownloader. The other seven return DEFAULT and leave the field
 * null. Several interfaces' default methods call back into this class, so one hook can route a
 * call to another hook that was registered here.
 */
package com.elnoren.mobile.hooks;

import com.elnoren.mobile.hooks.callbacks.ActivityLauncher;
import com.elnoren.mobile.hooks.callbacks.ActivityOpener;
import com.elnoren.mobile.hooks.callbacks.ActivityStarter;
import com.elnoren.mobile.hooks.callbacks.AttachmentFactory;
import com.elnoren.mobile.hooks.callbacks.AttachmentHolder;
import com.elnoren.mobile.hooks.callbacks.BundleLauncher;
import com.elnoren.mobile.hooks.callbacks.CloudDiskHelper;
import com.elnoren.mobile.hooks.callbacks.ContactPicker;
import com.elnoren.mobile.hooks.callbacks.EditorDataProvider;
import com.elnoren.mobile.hooks.callbacks.FileDownloader;
import com.elnoren.mobile.hooks.callbacks.FlowerDialogs;
import com.elnoren.mobile.hooks.callbacks.FragmentLauncher;
import com.elnoren.mobile.hooks.callbacks.LayoutParamsProvider;
import com.elnoren.mobile.hooks.callbacks.LiveController;
import com.elnoren.mobile.hooks.callbacks.ResourceProvider;
import com.elnoren.mobile.hooks.callbacks.StringActivityLauncher;

/**
 * 回调注册中心
 */
public class CallbackRegistry {

    // 联系人选择器
    private static ContactPicker contactPicker;

    // Activity启动器
    private static ActivityStarter activityStarter;

    // 字符串参数Activity启动器
    private static StringActivityLauncher stringActivityLauncher;

    // 附件工厂
    private static AttachmentFactory attachmentFactory;

    // FlowerDialogs
    private static FlowerDialogs flowerDialogs;

    // 资源提供者
    private static ResourceProvider resourceProvider;

    // 编辑器数据提供者
    private static EditorDataProvider editorDataProvider;

    // 布局参数提供者
    private static LayoutParamsProvider layoutParamsProvider;

    // 云盘助手
    private static CloudDiskHelper cloudDiskHelper;

    /**
     * The six fields from here through activityLauncher, like cloudDiskHelper, have getters that
     * return DEFAULT without storing it, so each field stays null until its setter runs.
     */
    private static ActivityOpener activityOpener;
    private static LiveController liveController;
    private static AttachmentHolder attachmentHolder;
    private static BundleLauncher bundleLauncher;
    private static FragmentLauncher fragmentLauncher;
    private static ActivityLauncher activityLauncher;
    /**
     * Unlike the six fields above, this one is filled with DEFAULT the first time
     * getFileDownloader reads it.
     */
    private static FileDownloader fileDownloader;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private CallbackRegistry() {
    }

    // ===== ContactPicker =====

    public static ContactPicker getContactPicker() {
        // A null field means nothing was set, or null was passed to the setter. In both cases
        // DEFAULT is stored and returned, and later calls skip this branch.
        if (contactPicker == null) {
            contactPicker = ContactPicker.DEFAULT;
        }
        return contactPicker;
    }

    /**
     * Passing null is accepted: the next getContactPicker call puts DEFAULT back.
     * ActivityStarter's default methods reach the picker through this class on each call, so a
     * replacement also applies to starters that were fetched earlier.
     */
    public static void setContactPicker(ContactPicker picker) {
        contactPicker = picker;
    }

    // ===== ActivityStarter =====

    public static ActivityStarter getActivityStarter() {
        // FileDownloader's openGroup and openDeptSettings also come here, so this one starter
        // serves them as well.
        if (activityStarter == null) {
            activityStarter = ActivityStarter.DEFAULT;
        }
        return activityStarter;
    }

    public static void setActivityStarter(ActivityStarter starter) {
        activityStarter = starter;
    }

    // ===== StringActivityLauncher =====

    public static StringActivityLauncher getStringActivityLauncher() {
        // ActivityOpener.openPersonDetail and getUserCallback both resolve to this same launcher.
        if (stringActivityLauncher == null) {
            stringActivityLauncher = StringActivityLauncher.DEFAULT;
        }
        return stringActivityLauncher;
    }

    public static void setStringActivityLauncher(StringActivityLauncher launcher) {
        stringActivityLauncher = launcher;
    }

    // ===== AttachmentFactory =====

    public static AttachmentFactory getAttachmentFactory() {
        // getContactCallback and getProfileLauncher return this same object, so one
        // setAttachmentFactory call changes all three.
        if (attachmentFactory == null) {
            attachmentFactory = AttachmentFactory.DEFAULT;
        }
        return attachmentFactory;
    }

    public static void setAttachmentFactory(AttachmentFactory factory) {
        attachmentFactory = factory;
    }

    // ===== FlowerDialogs =====

    public static FlowerDialogs getFlowerDialogs() {
        // FlowerDialogs.DEFAULT returns null from createDialog, so a dialog is only produced
        // after a real implementation is set.
        if (flowerDialogs == null) {
            flowerDialogs = FlowerDialogs.DEFAULT;
        }
        return flowerDialogs;
    }

    public static void setFlowerDialogs(FlowerDialogs dialogs) {
        flowerDialogs = dialogs;
    }

    // ===== ResourceProvider =====

    public static ResourceProvider getResourceProvider() {
        if (resourceProvider == null) {
            resourceProvider = ResourceProvider.DEFAULT;
        }
        return resourceProvider;
    }

    public static void setResourceProvider(ResourceProvider provider) {
        resourceProvider = provider;
    }

    // ===== EditorDataProvider =====

    public static EditorDataProvider getEditorDataProvider() {
        if (editorDataProvider == null) {
            editorDataProvider = EditorDataProvider.DEFAULT;
        }
        return editorDataProvider;
    }

    public static void setEditorDataProvider(EditorDataProvider provider) {
        editorDataProvider = provider;
    }

    // ===== LayoutParamsProvider =====

    public static LayoutParamsProvider getLayoutParamsProvider() {
        // The provider itself is never null, but LayoutParamsProvider.DEFAULT returns null from
        // getLayoutParams, so callers still need to check the params.
        if (layoutParamsProvider == null) {
            layoutParamsProvider = LayoutParamsProvider.DEFAULT;
        }
        return layoutParamsProvider;
    }

    public static void setLayoutParamsProvider(LayoutParamsProvider provider) {
        layoutParamsProvider = provider;
    }

    // ===== CloudDiskHelper =====

    public static CloudDiskHelper getCloudDiskHelper() {
        // The field is not written here. After setCloudDiskHelper(null), each call returns DEFAULT
        // again.
        return cloudDiskHelper != null ? cloudDiskHelper : CloudDiskHelper.DEFAULT;
    }

    public static void setCloudDiskHelper(CloudDiskHelper helper) {
        cloudDiskHelper = helper;
    }

    // ===== ActivityOpener =====

    public static ActivityOpener getActivityOpener() {
        return activityOpener != null ? activityOpener : ActivityOpener.DEFAULT;
    }

    public static void setActivityOpener(ActivityOpener opener) {
        activityOpener = opener;
    }

    // ===== LiveController =====

    public static LiveController getLiveController() {
        return liveController != null ? liveController : LiveController.DEFAULT;
    }

    public static void setLiveController(LiveController controller) {
        liveController = controller;
    }

    // ===== AttachmentHolder =====

    public static AttachmentHolder getAttachmentHolder() {
        return attachmentHolder != null ? attachmentHolder : AttachmentHolder.DEFAULT;
    }

    public static void setAttachmentHolder(AttachmentHolder holder) {
        attachmentHolder = holder;
    }

    // ===== BundleLauncher =====

    public static BundleLauncher getBundleLauncher() {
        return bundleLauncher != null ? bundleLauncher : BundleLauncher.DEFAULT;
    }

    public static void setBundleLauncher(BundleLauncher launcher) {
        bundleLauncher = launcher;
    }

    // ===== FragmentLauncher =====

    public static FragmentLauncher getFragmentLauncher() {
        return fragmentLauncher != null ? fragmentLauncher : FragmentLauncher.DEFAULT;
    }

    public static void setFragmentLauncher(FragmentLauncher launcher) {
        fragmentLauncher = launcher;
    }

    // ===== ActivityLauncher =====

    public static ActivityLauncher getActivityLauncher() {
        return activityLauncher != null ? activityLauncher : ActivityLauncher.DEFAULT;
    }

    public static void setActivityLauncher(ActivityLauncher launcher) {
        activityLauncher = launcher;
    }

    // ===== FileDownloader =====

    public static FileDownloader getFileDownloader() {
        // Same lazy pattern as the first getters. A later setFileDownloader call still replaces
        // the stored DEFAULT.
        if (fileDownloader == null) {
            fileDownloader = FileDownloader.DEFAULT;
        }
        return fileDownloader;
    }

    public static void setFileDownloader(FileDownloader downloader) {
        fileDownloader = downloader;
    }

    // Names the contact screens use for hooks registered above.
    public static AttachmentFactory getContactCallback() {
        // An alias with no state of its own; it reads the same field as getAttachmentFactory.
        return getAttachmentFactory();
    }

    public static AttachmentFactory getProfileLauncher() {
        return getAttachmentFactory();
    }

    /**
     * An alias for getStringActivityLauncher. Setting that launcher changes what this returns.
     */
    public static StringActivityLauncher getUserCallback() {
        return getStringActivityLauncher();
    }

    /**
     * An alias for getActivityStarter. Setting that starter changes what this returns.
     */
    public static ActivityStarter getGroupSelectStarter() {
        return getActivityStarter();
    }
}
