/*
 * Background loader that opens a mail session from a login name and password and stores it in
 * AppConfig.session. On success it optionally records the current account binding, then passes the
 * session to SessionHelper.init and SessionManager. Each start forces a new load and each stop
 * cancels the one in flight.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.Account;
import com.elnoren.email.data.AccountBindDao;
import com.elnoren.email.manager.StudyUidManager;
import com.elnoren.email.utils.LoadHelper;
import com.elnoren.email.utils.LogUtil;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.email.utils.SessionHelper;
import com.elnoren.email.utils.SessionManager;

import javax.mail.Session;

public class BindAccountLoader extends AsyncTaskLoader{

    private String loginName;
    private String password;

    private OnBoundListener listener;
    private LoadHelper helper = new LoadHelper();
    /**
     * When true, a successful login also passes an AccountBind marked current to
     * updateAccountBind.
     */
    private boolean bindAfterLoad;

    public BindAccountLoader(Context context, String loginName, String password, boolean bindAfterLoad) {
        super(context);
        this.loginName = loginName;
        this.password = password;
        this.bindAfterLoad = bindAfterLoad;
    }

    @Override
    protected void onStopLoading(){
        super.onStopLoading();
        cancelLoad();
    }
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad on every start reruns the login even when a result was already delivered.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadSession();
    }

    /**
     * Returns the session of this login, null when the server refused it or the login failed
     * (AppConfig.session then keeps the session stored before the call).
     */
    public Session loadSession(){
        try {
            // If createSession or load throws, this assignment never happens and AppConfig.session
            // is left as it was.
            AppConfig.session = helper.load(SessionHelper.createSession(loginName, password));
            // The credentials are handed to SessionHelper before the null check; they reach the
            // preferences only through SessionHelper.init, i.e. after a login that gave a session.
            SessionHelper.saveCredentials(loginName, password);
            SessionHelper.clear();
            // The binding is saved before SessionHelper.init and SessionManager see the session.
            // An exception from any of them lands in the catch, which returns null although
            // AppConfig.session already holds the new session.
            if (AppConfig.session != null){
                if(bindAfterLoad){
                    saveAccountBinding();
                }
                SessionHelper.init(getContext());
                SessionManager.getInstance().setSession(AppConfig.session);
            }
        } catch (Exception e) {
            LogUtil.log("BindAccountLoader.java", Log.getStackTraceString(e));
            return null;
        }
        return AppConfig.session;
    }

    private void saveAccountBinding(){
        // uid and login name come from the spConfigInfo preferences, not from this loader's
        // loginName, so the binding reflects whatever those keys hold at this moment.
        PreferenceHelper preferenceHelper = new PreferenceHelper(getContext(), "spConfigInfo");
        AccountBindDao accountBindService = new AccountBindDao(getContext());
        AccountBind accountBind = new AccountBind();
        accountBind.setCurrent(Account.CURRENT.getDefaultValue());
        accountBind.setUid(preferenceHelper.getLong("sp_uid"));
        accountBind.setStudyUid(StudyUidManager.getInstance().getStudyUid(getContext()));
        accountBind.setLoginName(preferenceHelper.getString("sp_userName"));
        accountBindService.updateAccountBind(accountBind);
    }

    public void setListener(OnBoundListener listener) {
        this.listener = listener;
    }

    public interface OnBoundListener{
        void onBound();
    }
}
