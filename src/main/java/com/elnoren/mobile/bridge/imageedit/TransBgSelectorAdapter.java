/*
 * Opens the transparent-background selector screen for a result on behalf of the image edit
 * library, and turns off the open animation by passing zero for both transition resources.
 */
package com.elnoren.mobile.bridge.imageedit;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.imageeditlibrary.host.TransBgSelector;
import com.elnoren.mobile.group.topic.SelectSmailAndTransBgActivity;

public class TransBgSelectorAdapter implements TransBgSelector {
    @Override
    public void openTransBgSelector(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectSmailAndTransBgActivity.class), requestCode);
        if (activity instanceof Activity) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
