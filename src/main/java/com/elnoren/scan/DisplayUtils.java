/*
 * Converts dp and sp to pixels using the display metrics, and looks up a file path for a content
 * Uri through the MediaStore DATA column.
 */
package com.elnoren.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 长度转换工具
 */
public class DisplayUtils {
    // dp转px
    public static int dipToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    // sp转px
    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so 14 sp at 3.0 gives 42 px.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }

    // uri转路径
    public static String getRealPath(Context context, Uri uri) {
        // Stays null when the cursor is null or empty, or when the query throws.
        String s = null;
        try {
            Context ctx = context.getApplicationContext();
            final String[] columns = {MediaStore.MediaColumns.DATA};
            ContentResolver cursor = ctx.getContentResolver();
            Cursor query = cursor.query(uri, columns, null, null, null);
            if (query != null && query.getCount() > 0 && query.moveToFirst()) {
                // getColumnIndex gives -1 when the provider lacks the column; errors from reading
                // it are caught below and leave null.
                int i = query.getColumnIndex(columns[0]);
                s = query.getString(i);
                try {
                    query.close();
                } catch (Exception e) {
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return s;
    }
}
