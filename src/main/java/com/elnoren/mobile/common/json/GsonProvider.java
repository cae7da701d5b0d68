/*
 * Builds one Gson instance configured with the project's type adapters and hands out that same
 * instance. Each numeric kind, boolean and String share one adapter between the primitive and
 * boxed forms. String lists use list adapters keyed by their exact generic type, and four domain
 * classes get their own deserializers. getGson creates the instance on its first call and returns
 * the cached one afterwards.
 */
package com.elnoren.mobile.common.json;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendDeserializer;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDeserializer;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteInfoAdapter;
import com.elnoren.mobile.notify.SelPersonInfoAdapter;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.common.adapter.ArrayListTypeAdapter;
import com.gartetor.common.adapter.BooleanTypeAdapter;
import com.gartetor.common.adapter.DoubleTypeAdapter;
import com.gartetor.common.adapter.FloatTypeAdapter;
import com.gartetor.common.adapter.IntegerTypeAdapter;
import com.gartetor.common.adapter.LinkedListTypeAdapter;
import com.gartetor.common.adapter.LongTypeAdapter;
import com.gartetor.common.adapter.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GsonProvider {
    /**
     * Each adapter is created once and is registered below for both the primitive and the boxed
     * type.
     */
    private static final IntegerTypeAdapter intAdapter = new IntegerTypeAdapter();
    private static final LongTypeAdapter longAdapter = new LongTypeAdapter();
    private static final FloatTypeAdapter floatAdapter = new FloatTypeAdapter();
    private static final DoubleTypeAdapter doubleAdapter = new DoubleTypeAdapter();
    private static final BooleanTypeAdapter booleanAdapter = new BooleanTypeAdapter();
    private static final StringTypeAdapter stringAdapter = new StringTypeAdapter();
    private static final ArrayListTypeAdapter stringListAdapter = new ArrayListTypeAdapter();
    private static final LinkedListTypeAdapter linkedListAdapter = new LinkedListTypeAdapter();
    private static final DynamicRecommendDeserializer dynamicRecommendAdapter= new DynamicRecommendDeserializer();
    private static final SelPersonInfoAdapter selPersonInfoAdapter= new SelPersonInfoAdapter();
    private static final NoteDeserializer noteAdapter= new NoteDeserializer();
    private static final NoteInfoAdapter noteInfoAdapter= new NoteInfoAdapter();
    /**
     * Stays null until the first getGson call builds it, and is then reused.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // Gson looks adapters up by exact type, so int.class and Integer.class are each
            // registered; registering only one would leave the other on Gson's default handling.
            // Generic lists are matched by their full parameterized type through TypeToken, so
            // List<String>, ArrayList<String> and LinkedList<String> each need an entry, and a
            // field such as List<Integer> uses none of these list adapters.
            gson = new GsonBuilder()
                    .registerTypeAdapter(int.class,intAdapter)
                    .registerTypeAdapter(Integer.class,intAdapter)
                    .registerTypeAdapter(long.class,longAdapter)
                    .registerTypeAdapter(Long.class,longAdapter)
                    .registerTypeAdapter(float.class,floatAdapter)
                    .registerTypeAdapter(Float.class,floatAdapter)
                    .registerTypeAdapter(double.class,doubleAdapter)
                    .registerTypeAdapter(Double.class,doubleAdapter)
                    .registerTypeAdapter(boolean.class,booleanAdapter)
                    .registerTypeAdapter(Boolean.class,booleanAdapter)
                    .registerTypeAdapter(String.class,stringAdapter)
                    .registerTypeAdapter(new TypeToken<List<String>>(){}.getType(),stringListAdapter)
                    .registerTypeAdapter(new TypeToken<ArrayList<String>>(){}.getType(),stringListAdapter)
                    .registerTypeAdapter(new TypeToken<LinkedList<String>>(){}.getType(),linkedListAdapter)
                    .registerTypeAdapter(DynamicRecommend.class,dynamicRecommendAdapter)
                    .registerTypeAdapter(SelPersonInfo.class,selPersonInfoAdapter)
                    .registerTypeAdapter(Note.class,noteAdapter)
                    .registerTypeAdapter(NoteInfo.class,noteInfoAdapter)
                    .create();
        }
        return gson;
    }
}
