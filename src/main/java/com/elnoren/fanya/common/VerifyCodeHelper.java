/*
 * Turns a server JSON reply that carries an error into either a VerifyCodeActivity screen, when it
 * includes a verification image path, or a toast with the error description. The string entry
 * points parse the JSON and delegate to handleVerifyResult.
 */
package com.elnoren.fanya.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

public class VerifyCodeHelper {
    /**
     * Request code used only when startForResult is true and the context is an Activity.
     */
    public static final int REQUEST_CODE_VERIFY = 0x6878;

    public static void handleVerifyMessage(final Context context, final String json) {
        // This entry point never starts the activity for a result.
        handleVerifyJson(context, json, false);
    }

    public static void handleVerifyJson(final Context context, final String json, final boolean startForResult) {
        // Parsing runs inside RunUtil.runSafely because the JSONObject constructor throws a
        // checked JSONException for malformed text, which a ThrowingRunnable may throw.
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                JSONObject resultJson = new JSONObject(json);
                handleVerifyResult(context, resultJson, startForResult);
            }
        });
    }

    public static void handleVerifyResult(Context context, JSONObject resultJson, boolean startForResult) {
        String error = resultJson.optString("error");
        // optString yields an empty string for a missing key, so a reply without an error does
        // nothing.
        if (!StringUtils.isBlank(error)) {
            String description = resultJson.optString("error_description");
            String path = resultJson.optString("unlock_form_path");
            String name = resultJson.optString("unlock_form_ucodename");
            String imgUrl = resultJson.optString("verify_png_path");
            Intent intent = new Intent(context, VerifyCodeActivity.class);
            intent.putExtra("description", description);
            intent.putExtra("path", path);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("name", name);
            if (!StringUtils.isBlank(imgUrl)) {
                // A non-Activity context cannot receive results and has no task of its own, so
                // startForResult is ignored there and FLAG_ACTIVITY_NEW_TASK is added.
                if (context instanceof Activity) {
                    if (startForResult) {
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                // Without an image URL the activity is not started; only the description is
                // toasted.
                ToastUtils2.showText(context, description);
            }
        }
    }
}
