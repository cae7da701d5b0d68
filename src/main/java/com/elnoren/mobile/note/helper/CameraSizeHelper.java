/*
 * Looks up the preview-size and picture-size getters of Camera.Parameters by reflection once, when
 * the class loads. The static getters then call them on whatever parameters object is passed in.
 * Both getters go through invokeSizeMethod, which returns null when a lookup failed or access was
 * denied, and otherwise passes on whatever the getter itself threw.
 */
package com.elnoren.mobile.note.helper;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraSizeHelper {

    private static Method previewSizesMethod;
    private static Method pictureSizesMethod;

    static {
        loadSizeMethods();
    }

    private static void loadSizeMethods() {
        try {
            previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
            pictureSizesMethod = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Both fields are cleared together, so one failed lookup makes both getters return
            // null. If the preview lookup fails, the picture lookup is never attempted.
            pictureSizesMethod = previewSizesMethod = null;
        }
    }

    public static List<Camera.Size> getPreviewSizes(Camera.Parameters cp) {
        return invokeSizeMethod(cp, previewSizesMethod);
    }

    public static List<Camera.Size> getPictureSizes(Camera.Parameters cp) {
        return invokeSizeMethod(cp, pictureSizesMethod);
    }

    private static List<Camera.Size> invokeSizeMethod(Camera.Parameters cp, Method sizeMethod) {
        if (sizeMethod != null) {
            try {
                return (List<Camera.Size>) sizeMethod.invoke(cp);
            } catch (InvocationTargetException e) {
                // Unwraps the getter's own exception so callers see it unchanged. A checked cause
                // is wrapped in a RuntimeException instead.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else {
                    throw new RuntimeException(e);
                }
            } catch (IllegalAccessException e) {
                // inaccessible method: report no sizes
            }
        }
        // Reached when the lookup failed at class load or the call was denied access.
        return null;
    }
}
