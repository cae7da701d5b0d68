/*
 * Tracks whether each one-time guide cover, boot page or dialog has been shown. Each one has two
 * records: a persisted preference entry and a runtime flag in AppConfig. The mark methods write
 * both, except markFirstCreateNoteCoverShown, which writes only the preference. The should methods
 * read only the AppConfig flags, while the get…State methods read only the preferences, so the two
 * agree only after a flag has been set from a stored state or by a mark call. The single shared
 * instance also holds an in-memory manage-hint state, a page number and two listeners for guide
 * paging and dismissal.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.AppConfig;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

/**
 * 管理新功能引导页面的显示状态
 */
public class NewFeatureGuideManager {
    /**
     * Values written to the AppConfig flags and returned by every get…State method; the should
     * methods treat any flag other than STATE_SHOWN as still to show.
     */
    public static final int STATE_SHOWN = 1;
    public static final int STATE_NOT_SHOWN = 0;
    /**
     * Preference keys. The module cover, course boot page and save dialog keys hold int 1 once
     * shown. The rest hold the app's version name at the time of marking, and only blank versus
     * non-blank is ever checked.
     */
    private static final String MODULE_COVER_KEY = "moduleCover";
    private static final String NEW_VERSION_COVER_IN_MODEL_KEY = "newVersionCoverInModel";
    private static final String MODULE_NEW_VERSION_COVER_KEY = "moduleNewversionCover";
    private static final String NEW_VERSION_GUIDE_PAGER_KEY = "newVersionGuidePager00";
    private static final String NEW_VERSION_312_KEY = "newVersion_3.1.2";
    private static final String FIRST_COME_COURSE_COVER_KEY = "firstComeCourseCoverView";
    private static final String FIRST_CREATE_NOTE_COVER_KEY = "firstCreateNoteCoverView";
    private static final String NEW_NOTE_COVER_321_KEY = "newNoteCoverView_3.2.1";
    private static final String NEW_NOTE_COVER_322_KEY = "newNoteCoverView_3.2.2";
    private static final String COURSE_BOOT_PAGE_KEY = "course_boot_page";
    private static final String SAVE_SU_KE_DIALOG_KEY = "save_su_ke_dialog";

    /**
     * Created lazily by getInstance and shared, so listeners, page and manage-hint state set by
     * one caller are seen by all.
     */
    private static NewFeatureGuideManager instance;
    private GuidePageListener pageListener;
    private GuideDismissListener dismissListener;
    /**
     * Plain value set and read by callers; setPage and notifyPageChanged do not touch each other.
     */
    private int page;

    private NewFeatureGuideManager() {
    }

    /**
     * The outer null test avoids locking once the instance exists; the inner test under the class
     * lock stops two racing threads from each creating one.
     */
    public static NewFeatureGuideManager getInstance() {
        if (instance == null) {
            synchronized (NewFeatureGuideManager.class) {
                if (instance == null) {
                    instance = new NewFeatureGuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否应该显示模块封面
     */
    public boolean shouldShowModuleCover(Context context) {
        // Reads only the runtime flag; 0, the int default, or any value other than 1 means the
        // cover is still wanted.
        return AppConfig.moduleCoverShown != 1;
    }

    /**
     * Writes the preference before the flag, so the cover stays marked in later runs and also
     * reads as shown for the rest of this run.
     */
    public void markModuleCoverShown(Context context) {
        PreferenceUtils.putInt(context, MODULE_COVER_KEY, 1);
        AppConfig.moduleCoverShown = 1;
    }

    /**
     * 0 when nothing was ever stored, 1 after markModuleCoverShown.
     */
    public int getModuleCoverState(Context context) {
        return PreferenceUtils.getInt(context, MODULE_COVER_KEY, 0);
    }

    /**
     * Same two-layer marking as the module cover, for the course boot page.
     */
    public void markCourseBootPageShown(Context context) {
        PreferenceUtils.putInt(context, COURSE_BOOT_PAGE_KEY, 1);
        AppConfig.courseBootPageShown = 1;
    }

    public int getCourseBootPageState(Context context) {
        return PreferenceUtils.getInt(context, COURSE_BOOT_PAGE_KEY, 0);
    }

    /**
     * Same two-layer marking, for the save dialog.
     */
    public void markSaveSuKeDialogShown(Context context) {
        PreferenceUtils.putInt(context, SAVE_SU_KE_DIALOG_KEY, 1);
        AppConfig.saveSuKeDialogShown = 1;
    }

    public int getSaveSuKeDialogState(Context context) {
        return PreferenceUtils.getInt(context, SAVE_SU_KE_DIALOG_KEY, 0);
    }

    public boolean shouldShowNewVersionCover(Context context) {
        return AppConfig.newVersionCoverShown != STATE_SHOWN;
    }

    /**
     * Stores the current version name instead of a flag value; getNewVersionCoverInModelState
     * later only checks that it is non-blank.
     */
    public void markNewVersionCoverShown(Context context) {
        PreferenceUtils.putString(context, NEW_VERSION_COVER_IN_MODEL_KEY, ActivityUtils.getVersionName(context));
        AppConfig.newVersionCoverShown = STATE_SHOWN;
    }

    public void markNewVersionGuidePagerShown(Context context, int version) {
        PreferenceUtils.putString(context, NEW_VERSION_GUIDE_PAGER_KEY, ActivityUtils.getVersionName(context));
        AppConfig.newVersionGuidePagerShown = STATE_SHOWN;
    }

    /**
     * Persists only; no AppConfig field is set here, so nothing runtime-side changes until the
     * state is read back.
     */
    public void markFirstCreateNoteCoverShown(Context context) {
        PreferenceUtils.putString(context, FIRST_CREATE_NOTE_COVER_KEY, ActivityUtils.getVersionName(context));
    }

    /**
     * Missing key gives the default "", which is blank, so the result is STATE_NOT_SHOWN; any
     * stored version name such as "5.0" gives STATE_SHOWN. The other version-string getters below
     * work the same way on their own keys.
     */
    public int getFirstCreateNoteCoverState(Context context) {
        String lastVersion = PreferenceUtils.getString(context, FIRST_CREATE_NOTE_COVER_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    public int getNewVersionGuidePagerState(Context context) {
        String lastVersion = PreferenceUtils.getString(context, NEW_VERSION_GUIDE_PAGER_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    /**
     * Flag-only check, so it needs no Context.
     */
    public boolean shouldShowNewVersionGuidePager(){
        return AppConfig.newVersionGuidePagerShown != STATE_SHOWN;
    }

    public int getNewVersionCoverInModelState(Context context) {
        String lastVersion = PreferenceUtils.getString(context, NEW_VERSION_COVER_IN_MODEL_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    public boolean shouldShowNewVersion312Cover() {
        return AppConfig.newVersion312Shown != STATE_SHOWN;
    }

    public int getNewVersion312State(Context context) {
        String lastVersion = PreferenceUtils.getString(context, NEW_VERSION_312_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    public void markNewVersion312Shown(Context context) {
        PreferenceUtils.putString(context, NEW_VERSION_312_KEY, ActivityUtils.getVersionName(context));
        AppConfig.newVersion312Shown = STATE_SHOWN;
    }

    public boolean shouldShowFirstComeCourseCover() {
        return AppConfig.firstComeCourseCoverShown != STATE_SHOWN;
    }

    public int getFirstComeCourseCoverState(Context context) {
        String lastVersion = PreferenceUtils.getString(context, FIRST_COME_COURSE_COVER_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    public void markFirstComeCourseCoverShown(Context context) {
        PreferenceUtils.putString(context, FIRST_COME_COURSE_COVER_KEY, ActivityUtils.getVersionName(context));
        AppConfig.firstComeCourseCoverShown = STATE_SHOWN;
    }

    public boolean shouldShowNewNoteCover321() {
        return AppConfig.newNoteCover321Shown != STATE_SHOWN;
    }

    public int getNewNoteCover321State(Context context) {
        String lastVersion = PreferenceUtils.getString(context, NEW_NOTE_COVER_321_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    public void markNewNoteCover321Shown(Context context) {
        PreferenceUtils.putString(context, NEW_NOTE_COVER_321_KEY, ActivityUtils.getVersionName(context));
        AppConfig.newNoteCover321Shown = STATE_SHOWN;
    }

    public boolean shouldShowNewNoteCover322() {
        return AppConfig.newNoteCover322Shown != STATE_SHOWN;
    }

    public int getNewNoteCover322State(Context context) {
        String lastVersion = PreferenceUtils.getString(context, NEW_NOTE_COVER_322_KEY, "");
        boolean isBlank = StringUtils.isBlank(lastVersion);
        if (isBlank) {
            return STATE_NOT_SHOWN;
        }
        return STATE_SHOWN;
    }

    public void markNewNoteCover322Shown(Context context) {
        PreferenceUtils.putString(context, NEW_NOTE_COVER_322_KEY, ActivityUtils.getVersionName(context));
        AppConfig.newNoteCover322Shown = STATE_SHOWN;
    }

    /**
     * Lives only in this in-memory instance and is never persisted, so it starts as
     * STATE_NOT_SHOWN in every process.
     */
    private int manageHintState = STATE_NOT_SHOWN;

    /** The shelf's manage hint is wanted until it has been given once in this run of the app. */
    public boolean shouldShowManageHint(Context context) {
        return manageHintState == STATE_NOT_SHOWN;
    }

    /**
     * Only STATE_NOT_SHOWN makes shouldShowManageHint true. Setting it back re-enables the hint,
     * and any other int, not just STATE_SHOWN, suppresses it.
     */
    public void setManageHintState(int state) {
        manageHintState = state;
    }

    /** Gives the manage hint: it counts as shown, so the shelf asks for it only once. */
    public void notifyManageHint() {
        manageHintState = STATE_SHOWN;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setPageListener(GuidePageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Calls the listener with no null check, so setPageListener must have been called first.
     */
    public void notifyPageChanged(int page) {
        pageListener.onPageChanged(page);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    /**
     * Does nothing when no dismiss listener is registered.
     */
    public void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public interface GuidePageListener {
        void onPageChanged(int page);
    }

    /**
     * Replaces any earlier listener; passing null stops dismiss callbacks.
     */
    public void setDismissListener(GuideDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface GuideDismissListener {
        void onDismiss();
    }
}
