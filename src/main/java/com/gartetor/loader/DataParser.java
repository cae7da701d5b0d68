package com.gartetor.loader;

import android.content.Context;

import com.gartetor.R;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Result's raw response, {"result":1,"msg":..,"errorMsg":..,"data":..}, into its status,
 * message and data. Status becomes 1 only when "result" is 1 (or true); the message is "msg" on
 * success and "errorMsg" (or "msg" when that is empty) on failure. Blank or broken JSON leaves
 * status 0 with an error message.
 */
public class DataParser {

    /**
     * Sets status and message only.
     */
    public static void parseResultStatus(Context context, Result result) {
        readStatus(context, result);
    }

    /**
     * On success, "data" is read as one clazz object.
     */
    public static void parseObject(Context context, Result result, Class<?> clazz) {
        JSONObject root = readStatus(context, result);
        if (root != null && result.getStatus() == 1) {
            result.setData(fromJson(context, result, root.opt("data"), clazz));
        }
    }

    /**
     * On success, "msg" is read as one clazz object.
     */
    public static void parseMsgObject(Context context, Result result, Class<?> clazz) {
        JSONObject root = readStatus(context, result);
        if (root != null && result.getStatus() == 1) {
            result.setData(fromJson(context, result, root.opt("msg"), clazz));
        }
    }

    /**
     * On success, "data" is read as ListData of clazz: {"list":[..],"page":..,"pageCount":..}.
     */
    public static void parseList(Context context, Result result, Class<?> clazz) {
        JSONObject root = readStatus(context, result);
        if (root != null && result.getStatus() == 1) {
            Object data = fromJson(context, result, root.opt("data"), type(ListData.class, clazz));
            result.setData(data != null ? data : new ListData());
        }
    }

    /**
     * Marks the result failed. The message is msg when given, otherwise the one that names the
     * kind of failure e stands for (network, timeout, unreadable data).
     */
    public static <T> Result<T> processError(Context context, Result<T> result, Exception e, String msg) {
        result.setStatus(0);
        if (msg != null) {
            result.setMessage(msg);
        } else if (context != null) {
            result.setMessage(e != null ? ActivityUtils.getErrorMessage(context, e)
                    : context.getString(R.string.ftask_data_error));
        }
        return result;
    }

    /**
     * The generic type raw<args...>, e.g. type(ListData.class, Group.class) for ListData<Group>.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * On success the data becomes an ArrayList of clazz, read from the array in "data" (or in its
     * "list"), or else in "msg".
     */
    public static void parseArray(Context context, Result result, Class<?> clazz) {
        JSONObject root = readStatus(context, result);
        if (root == null || result.getStatus() != 1) {
            return;
        }
        JSONArray array = arrayOf(root.opt("data"));
        if (array == null) {
            array = arrayOf(root.opt("msg"));
        }
        List<Object> list = new ArrayList<Object>();
        if (array != null) {
            Object parsed = fromJson(context, result, array, type(ArrayList.class, clazz));
            if (parsed != null) {
                list = (List<Object>) parsed;
            }
        }
        if (result.getStatus() == 1) {
            result.setData(list);
        }
    }

    private static JSONArray arrayOf(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).optJSONArray("list");
        }
        return null;
    }

    /**
     * Sets status and message from the raw response and returns its root object, or null (status
     * 0) when it is blank or not JSON.
     */
    private static JSONObject readStatus(Context context, Result result) {
        String json = result.getRawData();
        if (StringUtils.isBlank(json)) {
            // Nothing to read: a reason the loader already gave is kept.
            if (result.getMessage() == null) {
                processError(context, result, null, context != null ? context.getString(R.string.ftask_data_empty) : null);
            } else {
                result.setStatus(0);
            }
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            boolean success = root.optInt("result", root.optBoolean("result") ? 1 : 0) == 1;
            String msg = root.opt("msg") instanceof String ? root.optString("msg") : null;
            if (success) {
                result.setStatus(1);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                String errorMsg = root.optString("errorMsg", null);
                result.setMessage(StringUtils.isBlank(errorMsg) ? msg : errorMsg);
            }
            return root;
        } catch (JSONException e) {
            e.printStackTrace();
            processError(context, result, e, null);
            return null;
        }
    }

    private static Object fromJson(Context context, Result result, Object value, Type type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(value.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
            processError(context, result, e, null);
            return null;
        }
    }
}
