/*
 * Contract for sharing a JSON array or a JSON object from a plain Context, an Activity or a
 * support Fragment. The Activity and Fragment variants also take a request code; the Context
 * variants do not.
 */
package com.elnoren.study.share.api;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ShareTarget {

    void shareArrayInContext(Context context, JSONArray arr);

    void shareArrayInActivity(Activity context, JSONArray arr, int requestCode);

    void shareArrayInFragment(Fragment fragment, JSONArray arr, int requestCode);

    void shareObjectInContext(Context context, JSONObject obj);

    void shareObjectInActivity(Activity context, JSONObject obj, int requestCode);

    void shareObjectInFragment(Fragment fragment, JSONObject obj, int requestCode);
}
