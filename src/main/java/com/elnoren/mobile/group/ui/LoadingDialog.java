/*
 * Shows a non-cancelable dialog whose content is the page_loading_circle layout; both constructors
 * go through init, and the one-argument form passes theme id 0.
 */
package com.elnoren.mobile.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(@NonNull Context context) {
       this(context, 0);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }


    private void init() {
        super.setContentView(R.layout.page_loading_circle);
        setCancelable(false);
    }
}
