/*
 * Shows centered short toasts through one shared Toast whose TextView is styled once and then
 * reused. Every public helper ends in displayToast, which sets the text and shows it, so a new
 * message replaces the text of the same Toast object.
 */
package com.gartetor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;

public class ToastUtils {

    public static void showToastResource(Context context, int resId){
        showToast(context.getApplicationContext(), context.getString(resId));
    }

    public static void showNoNetworkMessage(Context context) {
        // The string id is resolved by its type and name at run time rather than through a
        // compiled R constant.
        showToast(context, context.getString(ResourceUtil.getResourceId(context, "string", "message_no_network")));
    }

    public static void showToast(Context context, String content) {
        displayToast(context, content);
    }

    // Other names callers use.
    public static void show(Context context, String content) {
        showToast(context, content);
    }

    public static void showText(Context context, String content) {
        showToast(context, content);
    }

    /**
     * The toast still shows for LENGTH_SHORT, because createToast fixes the duration and nothing
     * changes it.
     */
    public static void showLongToast(Context context, String content) {
        showToast(context, content);
    }

    public static void showNoNetwork(Context context) {
        showNoNetworkMessage(context);
    }

    /**
     * Static, so it lives as long as the process; it is built from the application context, never
     * from an Activity.
     */
    private static Toast toast;

    /**
     * The toast is built on first use with the application context. Later calls reuse its view and
     * only change the text.
     */
    protected static void displayToast(Context context, String content) {
        if (toast == null){
            createToast(context.getApplicationContext());
        }
        // The cast holds because createToast sets a TextView as the toast's view.
        TextView view = (TextView) toast.getView();
        view.setText(content);
        toast.show();
    }

    private static void createToast(Context context) {
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);

        TextView view = new TextView(context);
        view.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "bg_toast"));
        view.setTextSize(22);
        // Adds 1.4 px of extra spacing and scales each line's height by 1.2.
        view.setLineSpacing(1.4f, 1.2f);
        view.setPadding(DensityUtils.dipToPx(context, 32), DensityUtils.dipToPx(context, 30), DensityUtils.dipToPx(context, 32), DensityUtils.dipToPx(context, 30));
        view.setTextColor(Color.WHITE);
        // The text wraps before the screen edge, leaving 80 dp of the screen width free.
        view.setMaxWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(context, 80));
        view.setGravity(Gravity.CENTER);

        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }
}
