/*
 * Builds an Account from the page's puid, realname and sex. It then opens the profile fragment
 * inside FragmentContainerActivity, passing that account and a title taken from the name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_USERINFO {"puid", "realname", "sex"}: opens a person's profile page, as the AboutUser handlers do.
 */
@JsProtocol(protocolName = "CLIENT_OPEN_USERINFO")
public class OpenUserInfoProtocol extends BaseJsProtocol {

    /** The main part's profile page, named so this handler does not depend on that part to build. */
    public static final String PERSONAL_INFO_FRAGMENT = "com.elnoren.mobile.login.personalInfo.PersonalInfoFragment";

    public OpenUserInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String puid = object.optString("puid");
            // A puid is required; an absent one reads as "" and nothing opens.
            if (TextUtils.isEmpty(puid)) {
                return;
            }
            Account account = new Account();
            account.setPuid(puid);
            account.setName(object.optString("realname"));
            // An absent or non-numeric sex reads as 0.
            account.setSex(object.optInt("sex"));
            Intent intent = new Intent(activity, FragmentContainerActivity.class);
            // FragmentContainerActivity is given the profile fragment's class name under the
            // "fragment" extra.
            intent.putExtra("fragment", PERSONAL_INFO_FRAGMENT);
            Bundle bundle = new Bundle();
            // The account travels as a Parcelable under "userInfo", and the title is the realname,
            // which is "" when it is absent.
            bundle.putParcelable("userInfo", account);
            bundle.putString("title", account.getName());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Invalid JSON or a failed start is only printed, and nothing opens.
            e.printStackTrace();
        }
    }
}
