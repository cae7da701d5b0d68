/*
 * Default ExtendedAccountHandler that launches account screens from the Application context and
 * answers its queries with false or null. logout and openUrl both ask getActivityClass for the
 * certification screen. When it returns null they fall back to SimpleCertificationActivity, so a
 * subclass can swap the screen by overriding that one method.
 */
package com.elnoren.study.account;

import android.app.Application;
import android.content.Intent;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.study.account.sample.SampleLoginActivity;

public class DefaultAccountNavigator implements ExtendedAccountHandler {
    /**
     * Context used for every startActivity call in this class; it is set once in the constructor.
     */
    protected Application application;

    public DefaultAccountNavigator(Application application) {
        this.application = application;
    }

    @Override
    public boolean openLink(String url, boolean isCertification) {
        return false;
    }

    @Override
    public void showUrl(String showTitle, String url) {
    }

    @Override
    public boolean needsLogin() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void reload() {
        Intent intent = new Intent(application, SampleLoginActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it Android rejects the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    @Override
    public void logout() {
        if(AccountManager.getInstance().isAccountIncomplete()){//不完整用户，要求重新登录
            reload();
        }else{
            // A complete account goes to the certification screen, which here is opened without a
            // URL extra.
            Class activityClass = getActivityClass();
            if (activityClass == null) {
                activityClass = SimpleCertificationActivity.class;
            }
            Intent intent = new Intent(application, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    @Override
    public boolean replaceLink(String url, boolean isCertification) {
        // Both arguments are ignored: the call always logs out through AccountManager and reports
        // the link as handled.
        AccountManager.getInstance().logout();
        return true;
    }

    @Override
    public void openUrl(String url) {
        // A blank or null URL launches nothing.
        if (EmptyUtil.isNotBlank(url)) {
            Class activityClass = getActivityClass();
            if (activityClass == null) {
                activityClass = SimpleCertificationActivity.class;
            }
            Intent intent = new Intent(application, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("certificationUrl", url);
            application.startActivity(intent);
        }
    }

    @Override
    public Class getActivityClass() {
        return null;
    }
}
