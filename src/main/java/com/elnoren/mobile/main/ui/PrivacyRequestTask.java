package com.elnoren.mobile.main.ui;

import android.content.Context;

import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads a user's privacy items from the rights URL it is given: the answer is a TMsgList of
 * PersonalPrivacy ({"result":1,"msg":[{"code":32,"status":1}]}), or null when the request or
 * its parse fails.
 */
public class PrivacyRequestTask extends MyAsyncTask<String, Void, Object> {

    private final Context context;

    public PrivacyRequestTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            String json = NetworkUtils.requestGet(params[0], false);
            return new Gson().fromJson(json, new TypeToken<TMsgList<PersonalPrivacy>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
