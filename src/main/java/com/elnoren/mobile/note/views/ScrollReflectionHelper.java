/*
 * Reads a view's vertical scroll range, extent and offset by calling View's protected compute
 * methods through reflection, so a subclass's own overrides are the ones used. findMethod supplies
 * each Method, and any reflection failure reaches the caller as an exception.
 */
package com.elnoren.mobile.note.views;

import android.view.View;

import java.lang.reflect.Method;

public class ScrollReflectionHelper {
    public static int getVerticalScrollRange(View v) throws Exception {
        Method verticalScrollRangeMethod = findMethod(v.getClass(), "computeVerticalScrollRange");
        verticalScrollRangeMethod.setAccessible(true);
        return (Integer) verticalScrollRangeMethod.invoke(v);
    }

    public static int getVerticalScrollExtent(View v) throws Exception {
        Method verticalExtentMethod = findMethod(v.getClass(), "computeVerticalScrollExtent");
        return (Integer) verticalExtentMethod.invoke(v);
    }

    public static int getVerticalScrollOffset(View v) throws Exception {
        Method verticalOffsetMethod = findMethod(v.getClass(), "computeVerticalScrollOffset");
        return (Integer) verticalOffsetMethod.invoke(v);
    }

    /**
     * Starts at the runtime class and walks up the superclasses, since getDeclaredMethod only sees
     * methods declared on that exact class. The first match, the most-derived override, is made
     * accessible. Returns null when no class in the chain declares the name.
     */
    private static Method findMethod(Class currentClass, String name, Class<?>... argTypes) {
        Method method = null;
        try {
            method = currentClass.getDeclaredMethod(name, argTypes);
        } catch (NoSuchMethodException e) {
            // not declared here, look in the superclass below
        }
        if (method == null && currentClass.getSuperclass() != null) {
            return findMethod(currentClass.getSuperclass(), name, argTypes);
        } else {
            if (method != null) {
                method.setAccessible(true);
            }
            return method;
        }
    }
}
