/*
 * Every name-based lookup funnels into the three-argument getResId, which asks
 * Resources.getIdentifier for the name within the context's own package; the many aliases differ
 * only in which resource type they fix. The getters that return a String, text or Drawable turn
 * such an id into a value. The two styleable getters instead read static fields of the generated
 * R$styleable class by reflection, because declare-styleable arrays have no identifier to look up.
 */
package com.elnoren.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

/**
 * Looks resources up by type and name, for code that names its resources instead of using R.
 * A name that does not resolve gives 0 (getIdentifier's answer).
 */
public class ResourceUtil {

    public static int getResId(Context context, String type, String name) {
        // Only the package the context reports is searched, e.g. type "drawable" and name "icon"
        // resolve to that package's drawable/icon.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A drawable's id by name. */
    public static int getResId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    /**
     * Returns the id, not the text; the overloads taking an int id return the text itself.
     */
    public static int getString(Context context, String name) {
        return getResId(context, "string", name);
    }

    public static int getLayout(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getDrawable(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    public static int getAnim(Context context, String name) {
        return getResId(context, "anim", name);
    }

    public static int getColor(Context context, String name) {
        return getResId(context, "color", name);
    }

    public static int getDimen(Context context, String name) {
        return getResId(context, "dimen", name);
    }

    public static int getRawResId(Context context, String name) {
        return getResId(context, "raw", name);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(int resId) {
        // Depends on AppContextHolder.init having run first; before that getContext() is null and
        // this call throws NullPointerException.
        return AppContextHolder.getContext().getString(resId);
    }

    public static CharSequence getText(Context context, String type, String name) {
        // A name that does not resolve passes id 0 here, so getText throws
        // Resources.NotFoundException instead of returning null.
        return context.getResources().getText(getResId(context, type, name));
    }

    public static Drawable getDrawableByName(Context context, String name) {
        // Same as getText: an unresolved name gives id 0, and getDrawable throws instead of
        // returning null.
        return context.getResources().getDrawable(getResId(context, "drawable", name));
    }

    /** The int[] of a declare-styleable, read from the app's R.styleable. */
    public static int[] getStyleableArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        // A missing field, or one that holds an attribute index rather than an array, gives an
        // empty array.
        return value instanceof int[] ? (int[]) value : new int[0];
    }

    /** The index of one attribute of a declare-styleable ("Name_attr"), read from R.styleable. */
    public static int getStyleableIndex(Context context, String name) {
        Object value = getStyleableField(context, name);
        // Field.get boxes a static int to Integer; any other result, including a missing field,
        // gives 0, which is also the index of a styleable's first attribute.
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static Object getStyleableField(Context context, String name) {
        try {
            // R$styleable is the binary name of the nested class, and it is looked up under the
            // context's package name, so it is found only when R was generated in that package.
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            // get(null) reads a static field; any failure (class or field not found, no access) is
            // logged and turns into null.
            return field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
