/*
 * Three public getters differ only in the resource type string they pass to one private
 * getIdentifier lookup.
 */
package net.drarara.pay.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package.
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a wrong name shows up later as a
        // missing resource, not here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }
}
