/*
 * Caches recipients in the private "recipients" SharedPreferences file. loadRecipients pulls a
 * JSONArray from the provider, stores its string form under one key and returns it, and the cached
 * string can later be read back or cleared. Without a provider, loading returns null and
 * refreshing does nothing.
 */
package com.elnoren.email.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;

@NBSInstrumented
public class RecipientStore {

    private static final String RECIPIENTS_PREFS = "recipients";

    private static final String RECIPIENTS_KEY = "recipients_key";

    private RecipientProvider provider;

    private RecipientStore() { }

    public static RecipientStore getInstance() {
        return RecipientStoreHolder.INSTANCE;
    }

    /**
     * Holder class, so the singleton is created on the first getInstance call.
     */
    private static class RecipientStoreHolder {
        private static RecipientStore INSTANCE = new RecipientStore();
    }

    public JSONArray loadRecipients(Context context) {
        if (provider != null) {
            JSONArray json = provider.loadRecipients(context);
            String jsonString = null;
            if (json instanceof JSONArray) {
                jsonString = NBSJSONArrayInstrumentation.toString(json);
            } else {
                jsonString = json.toString();
            }
            saveRecipients(context, jsonString);
            return json;
        }
        return null;
    }

    public void saveRecipients(Context context, String json) {
        // Null or empty strings leave the previously cached value untouched; commit writes
        // synchronously before returning.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(RECIPIENTS_PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(RECIPIENTS_KEY, json).commit();
    }

    public String getSavedRecipients(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(RECIPIENTS_PREFS, Context.MODE_PRIVATE);
        return sp.getString(RECIPIENTS_KEY, "");
    }

    public void clearSavedRecipients(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(RECIPIENTS_PREFS, Context.MODE_PRIVATE);
        // Clears every key in the file, not only the recipients key.
        sp.edit().clear().commit();
    }

    public void setProvider(RecipientProvider provider) {
        this.provider = provider;
    }

    public void refreshRecipients() {
        if (provider != null) {
            provider.onRecipientsChanged();
        }
    }
}
