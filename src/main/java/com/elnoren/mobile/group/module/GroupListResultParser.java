/*
 * Parses the raw JSON of a Result into a TopicOffsetListData whose item type is supplied at
 * runtime, then writes status, data and message back onto that same Result. Status becomes 1 only
 * when the server result is 1 and data is present. A server error, missing data or a thrown
 * exception sets status 0 with a message. parameterizedType builds the generic Type that Gson
 * needs to fill the list with itemClass objects.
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
public class GroupListResultParser {

    public static void parseListResult(Context context, Result result, Class itemClass) {
        // Without a context no error message can be looked up, so the method marks failure and
        // skips parsing.
        if (context == null) {
            result.setStatus(0);
            return;
        }
        Context appContext = context.getApplicationContext();

        try {
            // For example, an itemClass of Foo gives TopicOffsetListData<Foo>, so list entries are
            // built as Foo.
            ParameterizedType dataType = parameterizedType(TopicOffsetListData.class, itemClass);
            Gson gson = GsonProvider.getGson();
            String json = result.getRawData();
            TopicOffsetListData topicOffsetListData = (TopicOffsetListData) (!(gson instanceof Gson) ? gson.fromJson(json, dataType) : NBSGsonInstrumentation.fromJson(gson, json, dataType));
            // A null parse result, such as from empty raw data, leaves the Result untouched.
            if (topicOffsetListData != null) {
                if (topicOffsetListData.getResult() == 1) {
                    if (topicOffsetListData.getData() != null) {
                        result.setStatus(1);
                        result.setData(topicOffsetListData.getData());
                        result.setMessage(topicOffsetListData.getMsg());
                        // These fallbacks leave the data and its list non-null, so callers can
                        // iterate without null checks.
                        if (result.getData() == null) {
                            result.setData(new ListData());
                        }
                        TopicOffsetData topicOffsetData = (TopicOffsetData) result.getData();
                        if (topicOffsetData.getList() == null) {
                            topicOffsetData.setList(new ArrayList());
                        }
                    } else {
                        result.setStatus(0);
                        // Missing data is reported through the same message lookup used for syntax
                        // errors, by passing an empty JsonSyntaxException.
                        JsonSyntaxException e = new JsonSyntaxException("");
                        String msg = ActivityUtils.getErrorMessage(appContext, e);
                        result.setMessage(msg);
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage(topicOffsetListData.getErrorMsg());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            String msg = ActivityUtils.getErrorMessage(appContext, e);
            result.setMessage(msg);
        }
    }

    /**
     * Returns the raw class and arguments exactly as given. A null owner marks a top-level type.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return raw;
            }
        };
    }


}
