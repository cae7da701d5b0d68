/*
 * Shows a success toast at the top of the screen after an automatic punch; tapping it opens
 * WiFiPunchMainActivity. The toast is built once and kept in a static field. On each show, its
 * hidden window parameters are rewritten by reflection so it spans the screen width with only the
 * flags set here.
 */
package com.elnoren.mobile.wifi.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.reflect.Field;

public class QuickPunchToast {

    private static final String TAG = QuickPunchToast.class.getSimpleName();

    /**
     * Built on first use with the application context and reused for every later call.
     */
    private static Toast toast;

    public static void showQuickPunchToast(final Context context) {
        if (toast == null) {
            LayoutInflater inflate = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflate != null) {
                View layout = inflate.inflate(R.layout.quick_punch_toast_view, null);
                final Context appContext = context.getApplicationContext();
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent(appContext, WiFiPunchMainActivity.class);
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                toast = Toast.makeText(context.getApplicationContext(),
                        context.getApplicationContext().getResources().getString(R.string.quick_punch_success),
                        Toast.LENGTH_SHORT);
                // Top centre, offset 100 px down from the top edge.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.setView(layout);
            }
        }

        try {
            // Reads the toast's hidden mTN object and then its mParams layout params. If either
            // field is missing, the exception is logged and the toast is shown with its default
            // window settings.
            Object mTN = getHiddenField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getHiddenField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    // Assignment replaces all earlier flags instead of adding to them, so only
                    // these two remain.
                    params.flags = 8 | 128; // FLAG_NOT_FOCUSABLE | FLAG_KEEP_SCREEN_ON
                    // MATCH_PARENT makes the toast window span the full screen width.
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        toast.show();
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, and throws
     * NoSuchFieldException when the field is absent. setAccessible lets a private field be read.
     */
    private static Object getHiddenField(Object instance, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = instance.getClass().getDeclaredField(fieldName);
        Object retObj = null;

        if (field != null) {
            field.setAccessible(true);
            retObj = field.get(instance);
        }

        return retObj;
    }
}
