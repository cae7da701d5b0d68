/*
 * Asks AppOpsManager.checkOp, through reflection, whether this app may draw over other apps, and
 * returns true only for MODE_ALLOWED. A missing service, a missing method or any exception thrown
 * during the call all give false.
 */
package com.elnoren.mobile.chat.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public class OverlayPermissionUtil {
    @SuppressWarnings("unchecked")
    public static boolean hasOverlayPermission(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class opsClass = object.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            Method method = opsClass.getMethod("checkOp", parameterTypes);
            if (method == null) {
                return false;
            }
            // 24 is the app-op code for drawing over other apps
            Object[] args = new Object[3];
            args[0] = 24;
            // Outside an incoming binder call, this returns the app's own uid.
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            int mode = (Integer) method.invoke(object, args);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignore) {
        }
        return false;
    }
}
