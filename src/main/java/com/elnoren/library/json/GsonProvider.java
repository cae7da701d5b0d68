/*
 * Builds lenient Gson instances that send primitive and boxed int, long, float, double and
 * boolean, String, and List, ArrayList and LinkedList of String to this package's adapters.
 * createBuilder wires in the shared adapter instances, create builds a fresh Gson from that
 * builder, and getGson keeps one lazily made Gson that the fromJson and toJson helpers use. The
 * list adapters call create themselves to get the Gson they use for list JSON held inside a
 * string.
 */
package com.elnoren.library.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *  @desc  use int float long double as default basetype
 */
@NBSInstrumented
public class GsonProvider {

	/**
	 * Static-only holder; nothing creates instances.
	 */
	private GsonProvider(){}
	
	static public GsonBuilder createBuilder(){
		// Each type is registered in both primitive and boxed form, so int and Integer fields
		// follow the same coercion rules. List<String> and ArrayList<String> share the adapter
		// that returns an ArrayList, and LinkedList<String> gets its own.
		return new GsonBuilder().setLenient()
		.registerTypeAdapter(Integer.TYPE, intAdapter)
		.registerTypeAdapter(Integer.class, intAdapter)
		.registerTypeAdapter(Long.TYPE, longAdapter)
		.registerTypeAdapter(Long.class, longAdapter)
		.registerTypeAdapter(Float.TYPE, floatAdapter)
		.registerTypeAdapter(Float.class, floatAdapter)
		.registerTypeAdapter(Double.TYPE, doubleAdapter)
		.registerTypeAdapter(Double.class, doubleAdapter)
		.registerTypeAdapter(Boolean.TYPE, booleanAdapter)
		.registerTypeAdapter(Boolean.class, booleanAdapter)
		.registerTypeAdapter(String.class, stringAdapter)
		.registerTypeAdapter( new TypeToken<List<String>>(){}.getType(), listAdapter)
		.registerTypeAdapter( new TypeToken<ArrayList<String>>(){}.getType(), listAdapter)
		.registerTypeAdapter( new TypeToken<LinkedList<String>>(){}.getType(), linkedListAdapter);
	}

	/**
	 * A single instance of each adapter is shared by every builder this class makes, so any state
	 * an adapter keeps is shared as well.
	 */
	private static final IntegerAdapter intAdapter = new IntegerAdapter();
	private static final LongAdapter longAdapter = new LongAdapter();
	private static final FloatAdapter floatAdapter = new FloatAdapter();
	private static final DoubleAdapter doubleAdapter = new DoubleAdapter();
	private static final BooleanAdapter booleanAdapter = new BooleanAdapter();
	private static final StringAdapter stringAdapter = new StringAdapter();
	private static final StringListAdapter listAdapter = new StringListAdapter();
	private static final LinkedStringListAdapter linkedListAdapter = new LinkedStringListAdapter();
	
	private static Gson gson;
	static public Gson create(){
		return createBuilder().create();
	}
	
	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * building a Gson.
	 */
	static public Gson getGson(){
		if (gson == null){
			synchronized (GsonProvider.class) {
				if(gson==null){
					gson = create();
				}
			}
		}
		return gson;
	}
	
	static public <T> T fromJson(String json, Class<T> classOfT){
		Gson gson= getGson();
		// Parsing goes through the imported instrumentation helper, with the shared Gson passed
		// in.
		return !(gson instanceof Gson) ? gson.fromJson(json, classOfT) : NBSGsonInstrumentation.fromJson(gson, json, classOfT); 
	}
	
	static public <T> T fromJson(String json, Type type){
		Gson gson= getGson();
		return !(gson instanceof Gson) ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type); 
	}
	
	static public String toJson(Object obj){
		Gson gson= getGson();
		return !(gson instanceof Gson) ? gson.toJson(obj) : NBSGsonInstrumentation.toJson(gson, obj);
	}
}
