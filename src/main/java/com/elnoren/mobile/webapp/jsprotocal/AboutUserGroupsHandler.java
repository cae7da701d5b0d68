/*
 * Opens a user's personal info page for the CLIENT_OPEN_ABOUTUSER_GROUPS protocol. handleProtocol
 * reads puid, realname and sex from the JSON query. It picks a title string resource by checking
 * whether the puid is the signed-in user's and, if it is not, by sex. It then builds an Account
 * and passes it with the title to openPersonalInfo, which starts FragmentContainerActivity hosting
 * PersonalInfoFragment. Exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.login.personalInfo.PersonalInfoFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_GROUPS")
@NBSInstrumented
public class AboutUserGroupsHandler extends BaseJsProtocol {

    public AboutUserGroupsHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        if (StringUtils.isEmpty(query)) return;

        try {
            JSONObject jsonObject1 = NBSJSONObjectInstrumentation.init(query);
            int puid = jsonObject1.optInt("puid");
            String realname = jsonObject1.optString("realname");
            int sex = jsonObject1.optInt("sex");
            String title;
            // A matching puid picks myAddedGroup whatever the sex. Otherwise sex 0 picks
            // herAddedGroup, 1 picks hisAddedGroup, and any other value such as 2 picks
            // taAddedGroup. A query without "sex" parses as 0 and so gets the sex-0 title.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.something_xuexitong_myAddedGroup);
            } else {
                if (sex == 0) {
                    title = activity.getString(R.string.something_xuexitong_herAddedGroup);
                } else if (sex == 1) {
                    title = activity.getString(R.string.something_xuexitong_hisAddedGroup);
                } else {
                    title = activity.getString(R.string.something_xuexitong_taAddedGroup);
                }
            }

            Account account = new Account();
            account.setPuid(puid + "");
            account.setName(realname);
            account.setSex(sex);
            // The mode argument is 0 from this caller and is stored under "addedGroupCount".
            openPersonalInfo(activity, 0,title,account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPersonalInfo(Activity activity, int mode, String title, Account account) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // The fragment class goes by name under "fragment"; the user, count and title follow as
        // top-level extras via putExtras.
        intent.putExtra("fragment", PersonalInfoFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", account);
        bundle.putInt("addedGroupCount",mode);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
