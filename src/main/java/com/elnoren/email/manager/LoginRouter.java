/*
 * Eagerly created singleton that forwards requests to open the recipient picker to whichever
 * provider was set last; with no provider, openActivity does nothing.
 */
package com.elnoren.email.manager;

import android.app.Activity;

public class LoginRouter {

    private static LoginRouter INSTANCE = new LoginRouter();

    private RecipientProvider provider;

    public static LoginRouter getInstance() {
        return INSTANCE;
    }

    private LoginRouter() { }

    public void openActivity(Activity activity, int requestCode) {
        if (provider != null) {
            provider.openRecipientPicker(activity, requestCode);
        }
    }

    public void setProvider(RecipientProvider provider) {
        this.provider = provider;
    }
}
