/*
 * Shows centred text toasts through one shared Toast. Its TextView is styled once, on first use,
 * and after that only its text is replaced. The styling resources are looked up by name through
 * ResourceUtil.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.gartetor.util.DensityUtils;

class ToastUtil {
    /**
     * Built lazily by initToast with the context of the first displayToast call, then reused by
     * every later message.
     */
    private static Toast toast;

    public static void showToastRes(Context ctx, int msgId) {
        // Switches to the application context before the message lookup, and before that context
        // might be used to build the shared toast.
        ctx = ctx.getApplicationContext();
        showToast(ctx, ctx.getString(msgId));
    }

    public static void showNoNetworkToast(Context ctx) {
        showToast(ctx, ctx.getString(ResourceUtil.getId(ctx, "string", "message_no_network")));
    }

    public static void showToast(Context context, String msg) {
        displayToast(context, msg);
    }

    protected static void displayToast(Context ctx, String msg) {
        if (toast == null) {
            initToast(ctx);
        }
        // The view is the TextView set in initToast; replacing its text lets each new message show
        // through the same toast.
        TextView tv = (TextView) toast.getView();
        tv.setText(msg);
        toast.show();
    }

    private static void initToast(Context ctx) {
        toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = new TextView(ctx);
        tv.setBackgroundResource(ResourceUtil.getId(ctx, "drawable", "bg_toast"));
        tv.setTextSize(18f);
        tv.setLineSpacing(1.4f, 1.2f);
        tv.setPadding(DensityUtils.dp2px(ctx, 32f), DensityUtils.dp2px(ctx, 30f), DensityUtils.dp2px(ctx, 32f), DensityUtils.dp2px(ctx, 30f));
        tv.setTextColor(0xffffffff);
        // Leaves 40dp clear on each side of the screen width.
        tv.setMaxWidth(DensityUtils.getScreenWidth(ctx) - DensityUtils.dp2px(ctx, 80f));
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
    }


}
