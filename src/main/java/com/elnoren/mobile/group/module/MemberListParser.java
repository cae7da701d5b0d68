/*
 * Turns a Result's raw JSON into a MemberListData of the given element class with Gson, then
 * writes the outcome back into that Result. Success gives status 1 with the MemberData and
 * message; other outcomes give status 0 with an error message. createParameterizedType builds the
 * generic Type Gson needs, because a plain Class would leave the element type unknown.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

@NBSInstrumented
public class MemberListParser {

    /**
     * result must be non-null. A null context sets status 0 with no message and does not read the
     * raw data. If Gson yields null, for example for empty raw data, the method returns without
     * setting any status.
     */
    public static void parseMemberList(Context context, Result result, Class groupClass) {
        if (context == null) {
            result.setStatus(0);
            return;
        }
        context = context.getApplicationContext();
        try {
            // For groupClass Foo.class this describes MemberListData<Foo>, letting Gson resolve T
            // as Foo.
            ParameterizedType type = createParameterizedType(MemberListData.class, groupClass);
            Gson gson = GsonProvider.getGson();
            MemberListData topicOffsetData = (MemberListData) NBSGsonInstrumentation.fromJson(gson, result.getRawData(), type);
            if (topicOffsetData == null) return;

            // Result code 1 means success; any other code copies the response's errorMsg into the
            // Result.
            if (topicOffsetData.getResult() == 1) {
                MemberData memberData = topicOffsetData.getData();
                if (memberData != null) {
                    result.setStatus(1);
                    result.setData(memberData);
                    result.setMessage(topicOffsetData.getMsg());

                    if (result.getData() == null) {
                        result.setData(new ListData());
                    }
                    MemberData resultData = (MemberData) result.getData();
                    // A list missing from the JSON becomes an empty ArrayList, so callers get a
                    // non-null list.
                    if (resultData.getList() == null) {
                        resultData.setList(new ArrayList<>());
                    }
                } else {
                    result.setStatus(0);
                    // A success code with no data is reported with the error message ActivityUtils
                    // gives for a JSON syntax error.
                    result.setMessage(ActivityUtils.getErrorMessage(context, new JsonSyntaxException("")));
                }
            } else {
                result.setStatus(0);
                result.setMessage(topicOffsetData.getErrorMsg());
            }
        } catch (Exception e) {
            // Any exception from parsing or from the setters ends here, with status 0 and a
            // message derived from the exception.
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ActivityUtils.getErrorMessage(context, e));
        }
    }

    public static ParameterizedType createParameterizedType(final Class raw, final Type... args) {

        // The owner type is null because the raw type is used as a top-level class.
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
