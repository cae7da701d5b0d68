package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.model.Account;

/**
 * A user's page opened by the web app ("userInfo" Account, "title"): the activity feed of
 * PersonalInfoDynamicFragment for that user, under a top bar showing the title.
 */
public class PersonalInfoFragment extends PersonalInfoDynamicFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Account account = args != null ? (Account) args.getParcelable("userInfo") : null;
        if (account != null && args.getSerializable("user") == null) {
            UserProfile user = new UserProfile();
            user.setPuid(account.getPuid());
            user.setName(account.getName());
            user.setSex(account.getSex());
            args.putSerializable("user", user);
            args.putBoolean("isShowTopBar", true);
            args.putString("activityTitle", args.getString("title"));
        }
        super.onCreate(savedInstanceState);
    }
}
