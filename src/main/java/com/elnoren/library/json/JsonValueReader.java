/*
 * Static helpers that read one JSON value from a Gson JsonReader and coerce it to a target type
 * for the adapters in this package. Each read peeks the token first and then consumes the value,
 * skipping tokens it cannot use so the reader moves on to the next value. Numbers go through
 * BigDecimal. readString and the private object and array readers call isDigits to keep whole
 * numbers as long and all others as double. Nested objects and arrays are rebuilt as org.json
 * trees, which readString returns as JSON text.
 */
package com.elnoren.library.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 用于解析json字符串的字段值并转成指定的格式
 *
 */
@NBSInstrumented
public class JsonValueReader {
	
	
	/**
	 * A null collection is written as JSON null; otherwise the strings are written as one array in
	 * iteration order.
	 */
	public static void writeStrings(JsonWriter out,Collection<String> value)throws IOException{
		if(value==null){
			out.nullValue();
		}else{
			out.beginArray();
			for(String item:value){
				out.value(item);
			}
			out.endArray();
		}
	}
	
	/**
	 * 
	 * @param reader
	 * @return 读取jsonReader 里面的值, 并转成String类型, 这个值可能是int或long类型
	 * @throws IOException
	 */
	public static String readString(JsonReader reader) throws IOException{
		String result =null;
		
		// The token is peeked once, and every branch below relies on it matching what the reader
		// consumes next.
		JsonToken nt = reader.peek();
		if(reader.peek() == JsonToken.NULL){
			reader.nextNull();
			return null;
		}
		
		if(nt == JsonToken.BOOLEAN){
			boolean tempBoolean = reader.nextBoolean();
			result = tempBoolean+"";
			
		}else if(nt == JsonToken.NUMBER){
			// BigDecimal normalizes the number text before the long/double split. Example: 1e3 has
			// plain form "1000", matches isDigits and gives "1000"; 1.50 keeps plain form "1.50",
			// so it is read as a double and gives "1.5". longValue keeps only the low 64 bits, so
			// whole numbers past the long range wrap.
			String numberString = reader.nextString();
			BigDecimal temMumberBigDecimal = new BigDecimal(numberString);
			if(isDigits(temMumberBigDecimal.toPlainString())){
				try {
					long tempLong = temMumberBigDecimal.longValue();
					result = tempLong+"";
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				try {
					double tempDouble = temMumberBigDecimal.doubleValue();
					result = tempDouble+"";
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}else if(nt == JsonToken.STRING){
			result = reader.nextString();
		}else if(nt == JsonToken.BEGIN_OBJECT){
			// Objects and arrays are read into org.json trees and returned as their JSON text, so
			// a String field can hold raw nested JSON.
			JSONObject json = readJsonObject(reader);
			if(json != null){
				result = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
			}
		}else if(nt == JsonToken.BEGIN_ARRAY){
			JSONArray json = readJsonArray(reader);
			if(json != null){
				result =  !(json instanceof JSONArray) ? json.toString() : NBSJSONArrayInstrumentation.toString(json);
			}
		}else{
			// Other tokens are skipped so the reader still moves past this value, and the result
			// stays null.
			reader.skipValue();
		}
		
		return result;
	}
	
	/**
	 * Reads one object into a JSONObject, with numbers split into long or double as in readString.
	 * Members whose value is null are consumed but not stored. An exception is printed, and the
	 * members read so far are returned, so the result is never null.
	 */
	private static JSONObject readJsonObject(JsonReader in){
		JSONObject result = new JSONObject();
		
		try {
			JsonToken nt;
			in.beginObject();
			
			while(in.hasNext()){
				
				String name = in.nextName();
				nt = in.peek();
				if(nt == JsonToken.NULL){
					in.nextNull();
				}else if(nt == JsonToken.NUMBER){
					String numberString = in.nextString();
					BigDecimal temMumberBigDecimal = new BigDecimal(numberString);
					if(isDigits(temMumberBigDecimal.toPlainString())){
						try{
							long tempLong = temMumberBigDecimal.longValue();
							result.put(name, tempLong);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						try{
							double tempDouble = temMumberBigDecimal.doubleValue();
							result.put(name, tempDouble);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
				}else if(nt == JsonToken.STRING){
					result.put(name, in.nextString());
				}else if(nt == JsonToken.BOOLEAN){
					boolean tempBoolean = in.nextBoolean();
					result.put(name, tempBoolean);
					
				}else if(nt == JsonToken.BEGIN_OBJECT){
					JSONObject json = readJsonObject(in);
					if(json != null){
						result.put(name, json);
					}
				}else if(nt == JsonToken.BEGIN_ARRAY){
					JSONArray json = readJsonArray(in);
					if(json != null){
						result.put(name, json);
					}
				}else{
					in.skipValue();
				}
			}
			
			// endObject runs only after hasNext reports no more members, closing the object opened
			// by beginObject.
			in.endObject();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Array counterpart of readJsonObject. Null elements are consumed but not added, so later
	 * elements move to lower indexes: [1,null,2] gives [1,2]. An exception is printed, and the
	 * partial array is returned.
	 */
	private static JSONArray readJsonArray(JsonReader in){
		JSONArray result = new JSONArray();
		
		try {
			JsonToken nt;
			in.beginArray();
			while(in.hasNext()){
				nt = in.peek();
				if(nt == JsonToken.BEGIN_OBJECT){
					JSONObject json = readJsonObject(in);
					if(json != null){
						result.put(json);
					}
				}else if(nt == JsonToken.BEGIN_ARRAY){
					JSONArray json = readJsonArray(in);
					if(json != null){
						result.put(json);
					}
				}else if(nt == JsonToken.NULL){
					in.nextNull();
				}else if(nt == JsonToken.NUMBER){
					String numberString = in.nextString();
					BigDecimal temMumberBigDecimal = new BigDecimal(numberString);
					if(isDigits(temMumberBigDecimal.toPlainString())){
						
						try{
							long tempLong = temMumberBigDecimal.longValue();
							result.put(tempLong);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						try{
							double tempDouble = temMumberBigDecimal.doubleValue();
							result.put(tempDouble);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
				}else if(nt == JsonToken.STRING){
					result.put(in.nextString());
				}else if(nt == JsonToken.BOOLEAN){
					boolean tempBoolean = in.nextBoolean();
					result.put(tempBoolean);
				}else{
					in.skipValue();
				}
			}
			
			in.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	
	/**
	 * Takes a number or a string, trims it and converts it with BigDecimal.intValue: "12.9" gives
	 * 12, "3e2" gives 300, and values past the int range wrap. A null token, blank text or
	 * unparsable text gives null, and any other token is skipped and also gives null.
	 */
	public static Number readInteger(JsonReader reader)throws IOException{
		JsonToken nt = reader.peek();
    	if(nt == JsonToken.NULL){
			reader.nextNull();
			return null;
		}else if(nt == JsonToken.NUMBER || nt == JsonToken.STRING){
			try{
				String numberString = reader.nextString();
	    		if(numberString == null || numberString.trim().equals("")){
	    			return null;
	    		}
	    		// If BigDecimal rejects the text, nextString has already consumed the value, so
	    		// the final return of null leaves the reader at the next value.
	    		return new BigDecimal(numberString.trim()).intValue();
			}catch (Exception e) {
				
			}
		}else{
			reader.skipValue();
			return null;
		}
    	
    	return null;
	}
	
	/**
	 * Follows the same rules as readInteger but narrows with longValue, so "9.99" gives 9.
	 */
	public static Number readLong(JsonReader reader)throws IOException{
		JsonToken nt = reader.peek();
    	if( nt == JsonToken.NULL){
			reader.nextNull();
			return null;
		}else if(nt == JsonToken.NUMBER || nt == JsonToken.STRING){
			try{
				String numberString = reader.nextString();
				if(numberString == null || numberString.trim().equals("")){
	    			return null;
	    		}
				return new BigDecimal(numberString.trim()).longValue();
			}catch (Exception e) {
				
			}
		}else{
			reader.skipValue();
			return null;
		}
    	
    	return null;
	}
	
	/**
	 * A boolean token is returned as-is. A string or number gives true only for "1" or "true" in
	 * any case. Any other text, including "false" and "0", falls through to null.
	 */
	public static Boolean readBoolean(JsonReader reader)throws IOException{
		JsonToken nt = reader.peek();
		if(nt == JsonToken.BOOLEAN){
			return reader.nextBoolean();
		}else if(nt == JsonToken.NULL){
			reader.nextNull();
			return null;
		}else if(nt == JsonToken.STRING || nt == JsonToken.NUMBER){
			try{
				String booleanString = reader.nextString();
				if(booleanString == null || booleanString.trim().equals("")){
					return null;
				}else if(booleanString.trim().equalsIgnoreCase("true") || booleanString.trim().equals("1")){
					return true;
				}
			}catch (Exception e) {
				
			}
		}else{
			reader.skipValue();
			return null;
		}
		
		return null;
	}
	
	/**
	 * A null token is consumed and falls through to the final null. Strings are trimmed and parsed
	 * with BigDecimal, so " 2.5 " gives 2.5, and blank or unparsable text gives null.
	 */
	public static Number readDouble(JsonReader reader)throws IOException{
		JsonToken nt = reader.peek();
		if(nt == JsonToken.NULL){
			reader.nextNull();
		}else if(nt == JsonToken.NUMBER || nt == JsonToken.STRING){
			try{
				String numberString = reader.nextString();
				if(numberString == null || numberString.trim().equals("")){
					return null;
				}else{
					return new BigDecimal(numberString.trim()).doubleValue();
				}
			}catch (Exception e) {
				
			}
		}else{
			reader.skipValue();
			return null;
		}
		
		return null;
	}
	
	/***
     *读浮点类型的数
     * @param reader
     * @return
     * @throws IOException
     */
    public static Number readFloat(JsonReader reader) throws IOException {
    	// Works like readDouble but narrows with floatValue, so a number too large for a float
    	// becomes infinity.
    	JsonToken nt = reader.peek();
    	if(nt == JsonToken.NULL){
			reader.nextNull();
		}else if(nt == JsonToken.NUMBER || nt == JsonToken.STRING){
			try{
				String numberString = reader.nextString();
				if(numberString == null || numberString.trim().equals("")){
					return null;
				}else{
					return new BigDecimal(numberString.trim()).floatValue();
				}
			}catch (Exception e) {
				
			}
		}else{
			reader.skipValue();
			return null;
		}
    	
		return null;
    }
    
    /***
     *读字符串列表, 也接受json数组格式的字符串
     * @param reader
     * @param gson
     * @return
     * @throws IOException
     */
    public static ArrayList<String> readStringArrayList(JsonReader reader, Gson gson) throws IOException {
    	// From an array only the string elements are kept; numbers, booleans, nulls and nested
    	// values are skipped, so ["a",1,"b"] gives [a, b]. A string token is treated as JSON text
    	// and parsed again. Any other token is skipped and gives null.
    	if (reader.peek() == JsonToken.BEGIN_ARRAY){
    		ArrayList<String> tags = new ArrayList<String>();
    		reader.beginArray();
    		while(reader.hasNext()){
    			if(reader.peek() == JsonToken.STRING){
    				tags.add(reader.nextString());
    			}else{
					reader.skipValue();
				}
    		}
    		reader.endArray();
    		return tags;
    	}else if(reader.peek() == JsonToken.STRING){
    		String jsoStr = reader.nextString();
			Type type =new TypeToken<ArrayList<String>>(){}.getType();
			// With a Gson from GsonProvider.create, ArrayList<String> is registered to
			// StringListAdapter, so the text inside the string follows these same rules.
			return (ArrayList<String>) (!(gson instanceof Gson) ? gson.fromJson(jsoStr, type) : NBSGsonInstrumentation.fromJson(gson, jsoStr, type));
    	}else{
    		reader.skipValue();
    		return null;
    	}
		
    }
    
    /***
     *读字符串列表, 也接受json数组格式的字符串
     * @param reader
     * @param gson
     * @return
     * @throws IOException
     */
    public static LinkedList<String> readStringLinkedList(JsonReader reader, Gson gson) throws IOException {
    	// LinkedList counterpart of readStringArrayList, with the same handling of arrays, strings
    	// and other tokens.
    	if (reader.peek() == JsonToken.BEGIN_ARRAY){
    		LinkedList<String> tags = new LinkedList<String>();
    		reader.beginArray();
    		while(reader.hasNext()){
    			if(reader.peek() == JsonToken.STRING){
    				tags.add(reader.nextString());
    			}else{
					reader.skipValue();
				}
    		}
    		reader.endArray();
    		return tags;
    	}else if(reader.peek() == JsonToken.STRING){
    		String jsoStr = reader.nextString();
			Type type =new TypeToken<LinkedList<String>>(){}.getType();
			return (LinkedList<String>) (!(gson instanceof Gson) ? gson.fromJson(jsoStr, type) : NBSGsonInstrumentation.fromJson(gson, jsoStr, type));
    	}else{
    		reader.skipValue();
    		return null;
    	}
		
    }
    
    /**
     * True only when the trimmed text is an optional minus followed by one or more digits: "-42"
     * matches, while "4.0" and a blank string do not.
     */
    private static boolean isDigits(String value){
		if(value != null && !value.trim().equals("")){
			Pattern p = Pattern.compile("-?[0-9]+");
			return p.matcher(value.trim()).matches();
		}else{
			return false;
		}
	}
    
}
