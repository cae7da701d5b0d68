/*
 * Eager singleton that shows a floating ReadSubjectFloatView over the app with a configurable logo
 * and target URL. saveConfig writes the logo, URL and enabled flag both to static fields and to
 * preferences; the getters fall back to preferences while the static field is empty. showFloatView
 * needs the overlay permission and the enabled flag. It then creates the view once and registers a
 * lifecycle listener that shows the view in the foreground and hides it in the background.
 * Clicking the view opens the URL and hides it. destroyFloatView dismisses the view and
 * unregisters the listener, while hideFloatView only hides it.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.AppLifecycleListener;
import com.elnoren.library.app.AppManager;
import com.elnoren.library.app.EmptyLifecycleListener;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.launcher.PermissionUtils;
import com.elnoren.mobile.study.launcher.WebPageLauncher;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.webapp.ui.ReadSubjectFloatView;
import com.gartetor.util.StringUtils;

/**
 * 阅读核验的入口类，用于展示跳转
 */
public class ReadSubjectFloatManager {
    private static ReadSubjectFloatManager instance = new ReadSubjectFloatManager();

    /**
     * Static caches shared by the static config methods and the instance; empty means "read
     * preferences".
     */
    private static String logoUrl;
    private static String openUrl;
    public static final String OPEN_URL_KEY = "readSubjectFloatOpenUrl";
    public static final String LOGO_URL_KEY = "readSubjectFloatLogoUrl";
    public static final String STATUS_KEY = "readSubjectFloatStatus";

    public static ReadSubjectFloatManager getInstance() {
        return instance;
    }

    private ReadSubjectFloatManager() {
    }

    private ReadSubjectFloatView floatView;

    /**
     * Keeps the overlay visible only while the app is in the foreground.
     */
    private AppLifecycleListener activityCallback = new EmptyLifecycleListener() {

        @Override
        public void onAppForeground(Activity activity) {
            if (floatView != null) {
                floatView.showFloatView();
            }
        }

        @Override
        public void onAppBackground(Activity activity) {
            if (floatView != null) {
                floatView.hideFloatView();
            }
        }
    };

    public void showFloatView(Activity activity) {


        // Returns silently without permission; nothing is shown or registered.
        if(!PermissionUtils.checkPermission(activity)){
            return;
        }

        if(!isFloatEnabled(AppContextHolder.getAppContext())){
            return;
        }
        logoUrl = getLogoUrl(AppContextHolder.getAppContext());
        // Needed for the foreground/background toggling; destroyFloatView removes it again.
        AppManager.getInstance().addLifecycleListener(activityCallback);
        // The view is built and attached once; later calls only refresh its logo and click
        // handler.
        if(floatView == null){
            floatView = new ReadSubjectFloatView(AppContextHolder.getAppContext());
            floatView.show();
        }
        floatView.setLogo(logoUrl);
        floatView.setOnClickListener(new ReadSubjectFloatView.FloatClickListener() {
            @Override
            public void onFloatClick() {
               // Read at click time, so a saveConfig made after the view was shown still takes
               // effect.
               openUrl = getOpenUrl(AppContextHolder.getAppContext());
                if(!StringUtils.isEmpty(openUrl)){
                    WebPageLauncher.openWebPage(AppContextHolder.getAppContext(), null, openUrl);
                }
                // Hides the view even when no URL is configured.
                hideFloatView();
            }
        });
        if(!floatView.isFloatViewVisible()){
            floatView.showFloatView();
        }
    }

    public void hideFloatView(){
        if(floatView != null){
            floatView.hideFloatView();
        }
    }

    public void destroyFloatView(){
        if(floatView != null){
            floatView.dismiss();
            floatView = null;
        }
        // Removed even when no view exists.
        AppManager.getInstance().removeLifecycleListener(activityCallback);
    }

    

    public static void saveConfig(Context context, String logo, String url, boolean enable){
        logoUrl = logo;
        openUrl = url;
        PreferenceUtils.put(context, OPEN_URL_KEY, url);
        PreferenceUtils.put(context, LOGO_URL_KEY, logo);
        PreferenceUtils.put(context, STATUS_KEY, enable);
    }

    public static boolean isFloatEnabled(Context context){
        boolean enabled = false;
        try{
            // A missing key gives false, and any failure such as a stored value of another type is
            // caught and also treated as disabled.
            enabled = (boolean) PreferenceUtils.get(context, STATUS_KEY, false);
        }catch (Exception e){

        }

        return enabled;
    }

    public static String getLogoUrl(Context context){
        // An empty cache reads the stored logo, defaulting to "", so an empty saved value is
        // re-read on every call.
        if(StringUtils.isEmpty(logoUrl)){
            logoUrl = PreferenceUtils.get(context, LOGO_URL_KEY, "");
        }
        return logoUrl;
    }

    public static String getOpenUrl(Context context){
        if(StringUtils.isEmpty(openUrl)){
            openUrl = PreferenceUtils.get(context, OPEN_URL_KEY, "");
        }
        return openUrl;
    }

    private void showPermissionDialog(final Activity activity){
        // A null or finishing activity cannot host the dialog.
        if(activity == null || activity.isFinishing()){
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.comon_permission_system_alert_window);
        dialog.setPositiveButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOverlaySettings(activity);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    private void openOverlaySettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // Opens the system application-details settings screen for this app's package, not a
        // specific permission page.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", AppContextHolder.getAppContext().getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
