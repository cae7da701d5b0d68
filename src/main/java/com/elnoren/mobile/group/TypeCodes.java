/*
 * Holds string type codes as public static fields and builds a small JSON string from a position
 * key, a type and a name.
 */
package com.elnoren.mobile.group;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeCodes {
    public static String CODE_1000 = "1000";
    public static String CODE_1001 = "1001";
    public static String CODE_1002 = "1002";
    public static String CODE_1003 = "1003";
    public static String CODE_1004 = "1004";
    public static String CODE_1005 = "1005";
    public static String CODE_1006 = "1006";
    public static String CODE_1007 = "1007";
    public static String CODE_1008 = "1008";
    public static String CODE_2000 = "2000";
    public static String CODE_2001 = "2001";
    public static String CODE_2002 = "2002";
    public static String CODE_2003 = "2003";
    public static String CODE_2004 = "2004";
    public static String CODE_2005 = "2005";
    public static String CODE_3000 = "3000";
    public static String CODE_3001 = "3001";

    /**
     * 生成包含 sid、type、name 的 JSON 字符串。
     */
    public static String buildJson(String positionKey, String type,
                                   String typeName) {
        // The three values are stored under the keys "sid", "type" and "name". A null value leaves
        // its key out. A JSONException is printed, and the object built so far is still returned.
        JSONObject jb = new JSONObject();
        try {
            jb.put("sid", positionKey);
            jb.put("type", type);
            jb.put("name", typeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jb.toString();
    }
}
