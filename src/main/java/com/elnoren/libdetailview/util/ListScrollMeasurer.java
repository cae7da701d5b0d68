/*
 * Reads a View's protected vertical scroll metrics by reflection and derives how far its content
 * can scroll. Each getter finds the named no-argument method on the view's runtime class or an
 * ancestor, makes it accessible, invokes it and unboxes the Integer result. getMaxScrollY combines
 * two of these getters.
 */
package com.elnoren.libdetailview.util;

import android.view.View;

import java.lang.reflect.Method;

public class ListScrollMeasurer {

    public static int getVerticalScrollRange(View view) throws Exception {
        Method method = findDeclaredMethod(view.getClass(), "computeVerticalScrollRange");
        method.setAccessible(true);
        Object result = method.invoke(view);
        return (int) result;
    }

    public static int getVerticalScrollExtent(View view) throws Exception {
        Method method = findDeclaredMethod(view.getClass(), "computeVerticalScrollExtent");
        Object result = method.invoke(view);
        return (int) result;
    }

    public static int getVerticalScrollOffset(View view) throws Exception {
        Method method = findDeclaredMethod(view.getClass(), "computeVerticalScrollOffset");
        Object result = method.invoke(view);
        return (int) result;
    }

    // Walks up the class hierarchy until the declared method is found
    private static Method findDeclaredMethod(Class clazz, String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            // getDeclaredMethod sees only methods declared on this exact class, not inherited
            // ones, so a miss here falls through to the superclass; if no class up to Object
            // declares the method, null is returned.
            method = clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException ex) {
            // ignore
        }

        if (method == null && clazz.getSuperclass() != null) {
            return findDeclaredMethod(clazz.getSuperclass(), name, parameterTypes);
        }

        if (method != null) {
            method.setAccessible(true);
        }
        return method;
    }

    /** How far the view's content can scroll vertically: its scroll range less its visible extent. */
    public static int getMaxScrollY(View view) throws Exception {
        // Clamped at zero: a range of 1500 and an extent of 600 give 900, while a range of 400 and
        // an extent of 600 give 0 rather than -200.
        return Math.max(0, getVerticalScrollRange(view) - getVerticalScrollExtent(view));
    }
}
