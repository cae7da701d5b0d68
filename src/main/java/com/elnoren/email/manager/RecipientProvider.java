/*
 * Callback contract a component implements to load, persist and read recipients, open a picker
 * screen and hear about recipient changes.
 */
package com.elnoren.email.manager;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;

public interface RecipientProvider {

    JSONArray loadRecipients(Context context);

    void saveRecipients(Context context, String json);

    String readRecipients(Context context);

    void openRecipientPicker(Activity activity, int requestCode);

    void onRecipientsChanged();
}
