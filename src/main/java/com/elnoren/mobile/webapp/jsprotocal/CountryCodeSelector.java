/*
 * Handles CLIENT_INTERNATIONAL_PHONE by opening NationalCodeActivity for a result; the params are
 * not used. When that activity returns RESULT_OK with data, onActivityResult reads the
 * NationalCode parcelable and picks its Chinese or English name according to the device locale. It
 * then sends the URL-encoded name, the dialing code and the pinyin to the page through
 * triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_INTERNATIONAL_PHONE")
public class CountryCodeSelector extends BaseJsProtocol {
    private static final int REQUEST_CODE_NATIONAL_CODE = 0xaaa0;

    public CountryCodeSelector(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String params) {
        // The activity is started from the fragment with REQUEST_CODE_NATIONAL_CODE, which
        // onActivityResult checks.
        NationalCodeActivity.startForResult(getFragment(), REQUEST_CODE_NATIONAL_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NATIONAL_CODE
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                NationalCode code = bundle.getParcelable("nationalCode");
                String countryName = "";
                // The Chinese name is used for a zh locale; every other locale gets the English
                // name.
                if (isChinese(getActivity())) {
                    countryName = code.getZh();
                } else {
                    countryName = code.getEn();
                }
                String countryCode = code.getCode();
                // A null pinyin becomes an empty string, so the page always receives a string
                // value.
                String countryPinyin = code.getPinyin() == null ? "" : code.getPinyin();
                try {
                    JSONObject object = new JSONObject();
                    // The name is URL-encoded as UTF-8, so a space becomes a plus sign and
                    // non-ASCII characters become percent escapes.
                    object.put("countryName ", URLEncoder.encode(countryName, "UTF-8"));
                    object.put("phoneCode", countryCode);
                    object.put("countryPinyin", countryPinyin);
                    triggerEvent(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isChinese(Context context) {
        // The check uses the language of the resources' configuration locale. For example, "zh"
        // returns true and "en" returns false.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }
}
