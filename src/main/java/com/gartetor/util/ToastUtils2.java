/*
 * Shows short and long toast messages from a string or a string resource, with many alias methods
 * that all lead into a few core paths. Short messages go through showToast or showToastIfNotEmpty.
 * Each skips a null context. When the static useCustomToast flag is set, each hands the text to
 * ToastUtils.showToast; otherwise each builds a styled TextView toast through createToast. Long
 * and centred toasts always take the createToast path, whatever the flag says. createToast sets
 * the shared look: bottom placement, a bg_toast background looked up by name, white 14 sp text,
 * padding and a width cap.
 */
package com.gartetor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;

public class ToastUtils2 {
    protected static final String TAG = "z";
    /**
     * Read on every showToast and showToastIfNotEmpty call. It is false by default, so the
     * built-in styled toast is used until a caller sets it.
     */
    public static boolean useCustomToast;

    /**
     * Resolves the resource text with the given context, but shows the toast with that context's
     * application context.
     */
    public static void showResToast(Context context, int messageId) {
        showToast(context.getApplicationContext(), context.getString(messageId));
    }

    public static void showNoNetworkToast(Context context) {
        // The message id is looked up by type and name through ResourceUtil.getResId, so a string
        // resource named message_no_network has to exist.
        showToast(context, context.getString(ResourceUtil.getResId(context, "string", "message_no_network")));
    }

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        if(useCustomToast) {
            ToastUtils.showToast(context,message);
        } else {
            showDefaultToast(context,message);
        }
    }
    public static void showToastIfNotEmpty(Context context, String message) {
        if (context == null) {
            return;
        }
        // Messages that StringUtils.isEmpty rejects show no toast at all.
        if(StringUtils.isEmpty(message)){
            return;
        }
        if(useCustomToast) {
            ToastUtils.showToast(context,message);
        } else {
            showDefaultToast(context,message);
        }
    }
    // Other names callers use for the short toast.
    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void show(Context context, int messageId) {
        showResToast(context, messageId);
    }

    public static void showToast(Context context, int messageId) {
        showResToast(context, messageId);
    }

    public static void showText(Context context, String message) {
        showToast(context, message);
    }

    public static void showText(Context context, int messageId) {
        showResToast(context, messageId);
    }

    public static void showTextRes(Context context, int messageId) {
        showResToast(context, messageId);
    }

    public static void showToastRes(Context context, int messageId) {
        showResToast(context, messageId);
    }

    public static void showShort(Context context, String message) {
        showToast(context, message);
    }

    public static void showShortText(Context context, String message) {
        showToast(context, message);
    }

    public static void showShortToast(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessageToast(Context context, String message) {
        showToast(context, message);
    }

    public static void showError(Context context, String message) {
        showToast(context, message);
    }

    public static void showTip(Context context, String message) {
        showToast(context, message);
    }

    public static void showHint(Context context, String message) {
        showToast(context, message);
    }

    public static void showLoading(Context context, String message) {
        showToast(context, message);
    }

    public static void showNoNetwork(Context context) {
        showNoNetworkToast(context);
    }

    public static void showNetworkError(Context context) {
        showNoNetworkToast(context);
    }

    // Other names callers use for the long toast.
    public static void showLong(Context context, String message) {
        showLongToast(context, message);
    }

    public static void showLongText(Context context, String message) {
        showLongToast(context, message);
    }

    public static void showTextLong(Context context, String message) {
        showLongToast(context, message);
    }

    public static void showToastLong(Context context, String message) {
        showLongToast(context, message);
    }

    /** The default-style toast in the middle of the screen. */
    public static void showTextCenter(Context context, String message) {
        if (context == null) {
            return;
        }
        // Takes the same styled short toast and only moves it to the centre with no offset,
        // replacing the bottom gravity set in createToast. useCustomToast is not consulted here.
        Toast toast = createToast(context, message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //默认显示样式
    private static void showDefaultToast(Context context,String message) {
        Toast toast = createToast(context,message);
        toast.show();
    }

    public static void showLongToast(Context context,String message){
        Toast toast = createToast(context, message);
        // Replaces the LENGTH_SHORT that createToast sets. Like showTextCenter, this path ignores
        // useCustomToast.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    private static Toast createToast(Context context,String message){
        // A bare Toast with its own view, so text, background and size come entirely from the
        // TextView built below.
        Toast toast = new Toast(context);
        // Anchored to the bottom and raised 100 pixels; callers that want another spot change the
        // gravity after this returns, as showTextCenter does.
        toast.setGravity(Gravity.BOTTOM,0,100);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setBackgroundResource(ResourceUtil.getResId(context,"drawable","bg_toast"));
        textView.setTextSize(14f);
        // Horizontal padding is 12 dp and vertical padding 10 dp, each converted to pixels by
        // DensityUtils.dp2px.
        textView.setPadding(DensityUtils.dp2px(context,12),DensityUtils.dp2px(context,10),DensityUtils.dp2px(context,12),DensityUtils.dp2px(context,10));
        textView.setTextColor(Color.WHITE);
        // Caps the bubble at screen width minus 40 dp so long text wraps with margins. For
        // example, if dp2px gives 120 for 40 on a 1080-pixel screen, lines wrap at 960 pixels.
        textView.setMaxWidth(DensityUtils.getScreenWidth(context)-DensityUtils.dp2px(context,40));
        textView.setGravity(Gravity.CENTER);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
