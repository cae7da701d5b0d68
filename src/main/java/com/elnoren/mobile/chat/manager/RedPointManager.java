/*
 * Keeps the ids that show a red point, stored in preferences as a JSON list of strings. The
 * singleton loads the list once when it is built and answers hasRedPoint from memory. addRedPoint
 * and removeRedPoint write the whole list back, but only when it changed.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RedPointManager extends ContextHolder {

    private static final String RED_POINT_KEY = "CONVERSATION_RED_POINT";

    private static RedPointManager instance;

    private List<String> redPointIds;

    protected RedPointManager(Context context) {
        super(context);

        // A missing value reads as an empty string, and a null parse result falls back to an empty
        // list below.
        String json = PreferenceUtils.getString(context, RED_POINT_KEY, "");
        if(!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            Gson g = GsonProvider.getGson();
            redPointIds = (List<String>) (!(g instanceof Gson) ? g.fromJson(json, type)
                    : NBSGsonInstrumentation.fromJson(g, json, type));
        }

        if(redPointIds == null) {
            redPointIds = new ArrayList<>();
        }
    }

    public static RedPointManager getInstance(Context context) {
        if(instance == null) {
            // Holds the application context, so the long-lived singleton keeps no reference to an
            // activity.
            instance = new RedPointManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean hasRedPoint(String id) {
        return redPointIds.contains(id);
    }

    public void removeRedPoint(String id) {
        // Removes one occurrence and saves only when something was removed.
        if(redPointIds.remove(id)) {
            saveRedPoints();
        }
    }

    public void saveRedPoints() {
        Gson g = GsonProvider.getGson();
        // Serializes the full list each time, overwriting the stored value instead of merging with
        // it.
        String json = !(g instanceof Gson) ? g.toJson(redPointIds) : NBSGsonInstrumentation.toJson(g, redPointIds);
        PreferenceUtils.putString(context, RED_POINT_KEY, json);
    }

    public void addRedPoint(String id) {
        // Duplicates are skipped, so an id added here appears only once.
        if(!redPointIds.contains(id)) {
            redPointIds.add(id);
            saveRedPoints();
        }
    }

}
