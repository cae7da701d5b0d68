/*
 * Opens a user's profile from a uid and/or puid. It resolves a missing puid from local contacts,
 * requests the profile, and on success shows PersonalInfoDynamicFragment with all intent extras
 * plus the loaded "user". It closes when no id is known, when the request fails, or when the
 * answer has no profile.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PersonalInfoDynamicFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.task.MsgRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ToastUtils2;

/**
 * A user's profile page: loads the profile of the user named by the "uid" and/or "puid" extras
 * and shows it with its activity feed in PersonalInfoDynamicFragment. The other extras (for
 * example "showUnit", "clazzData") are handed to the fragment with the profile under "user".
 */
public class LoginInfoActivity extends BaseFragmentActivity {

    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_PUID = "puid";

    /**
     * A null context is ignored without error. Either id may be null, and loadProfile decides
     * which one is used.
     */
    public static void start(Context context, String uid, String puid) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_PUID, puid);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as an application or service.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Does exactly what start does.
     */
    public static void launch(Context context, String uid, String puid) {
        start(context, uid, puid);
    }

    /**
     * Called by screens that open the profile with their own intent; the profile screen needs
     * nothing more from them.
     */
    public static void onProfileOpened(FragmentActivity activity, String uid, String puid) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment that showProfile added, so
        // the profile is requested only on the first creation.
        if (savedInstanceState == null) {
            loadProfile();
        }
    }

    private void loadProfile() {
        String uid = getIntent().getStringExtra(EXTRA_UID);
        String puid = getIntent().getStringExtra(EXTRA_PUID);
        // Example: uid "u1" with no puid looks up contact "u1". If the contact is found, its puid
        // is used. If not, puid stays empty and the uid-based URL is requested.
        if (TextUtils.isEmpty(puid) && !TextUtils.isEmpty(uid)) {
            ContactPersonInfo person = ContactPersonInfoDao.getInstance(this).getPersonByUid(uid);
            if (person != null) {
                puid = person.getPuid();
            }
        }
        // With neither id there is nothing to load, so the screen closes before it makes any
        // request.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) {
            finish();
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // The puid-based URL is preferred whenever a puid is known, whether it came from the
        // extras or from contacts.
        String url = !TextUtils.isEmpty(puid)
                ? ApiUrls.getUserUrl(account.getUid(), account.getPuid(), puid)
                : ApiUrls.getUserByUidUrl(account.getUid(), account.getPuid(), uid);
        new MsgRequestTask<UserProfile>(this, url, UserProfile.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The request can finish after the user has left the screen, so a result that
                // arrives then is dropped.
                if (isFinishing()) {
                    return;
                }
                TMsg<UserProfile> response = (TMsg<UserProfile>) result;
                // Success requires result 1 and a non-null profile. Any other answer shows the
                // server's error text, if it has any, and closes the screen. A null response
                // closes the screen without a toast.
                if (response != null && response.getResult() == 1 && response.getMsg() != null) {
                    showProfile(response.getMsg());
                } else {
                    if (response != null) {
                        ToastUtils2.showToastIfNotEmpty(LoginInfoActivity.this, response.getErrorMsg());
                    }
                    finish();
                }
            }
        }).execute();
    }

    private void showProfile(UserProfile user) {
        // The extras are copied so that the fragment receives every one of them, with "user"
        // added, and the intent itself is left unchanged.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putSerializable("user", user);
        PersonalInfoDynamicFragment fragment = new PersonalInfoDynamicFragment();
        fragment.setArguments(args);
        // The callback may run after onSaveInstanceState, where commit() would throw an
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
