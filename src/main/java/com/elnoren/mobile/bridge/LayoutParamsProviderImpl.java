/*
 * Supplies window layout params by casting the global context from AppContextHolder to
 * AppApplication and returning the params it holds.
 */
package com.elnoren.mobile.bridge;

import android.view.WindowManager;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.AppApplication;

public class LayoutParamsProviderImpl implements com.elnoren.mobile.hooks.callbacks.LayoutParamsProvider {
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        AppApplication application = (AppApplication) AppContextHolder.getContext();
        return application.getLayoutParams();
    }
}
