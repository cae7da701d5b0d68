/* Stand-in for the TodayStep library's JSON helper (not served): turns the service's step string into a JSON object. */
package com.today.step.lib;

import org.json.JSONObject;

public class SportStepJsonUtils {

    /** The step string as a JSON object, or null when it is empty or not a JSON object. */
    public static JSONObject getSportStepJson(String steps) {
        if (steps == null || steps.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(steps);
        } catch (Exception e) {
            return null;
        }
    }
}
