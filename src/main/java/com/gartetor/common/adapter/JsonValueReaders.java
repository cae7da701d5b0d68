/*
 * Static helpers behind the adapter classes that read one JSON value of any token type and coerce
 * it to a target Java type, returning null instead of failing when the value is null, blank, of
 * the wrong kind or unparsable. Each reader peeks at the token and consumes the value, using
 * skipValue when it has no use for it, so the enclosing object's next member is read next. Numbers
 * are read as text into BigDecimal before conversion. readString rebuilds nested objects and
 * arrays as org.json trees through two private recursive readers. The list readers accept either a
 * JSON array or a string that holds one.
 */
package com.gartetor.common.adapter;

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

@NBSInstrumented
public class JsonValueReaders {
	/**
	 * A null collection is written as JSON null; otherwise an array with one string per element,
	 * in iteration order.
	 */
	public static void writeStringCollection(JsonWriter out, Collection<String> collection)
	        throws IOException {
	    if (collection == null) {
	        out.nullValue();
	        return;
	    }
	    out.beginArray();
	    for (String string : collection) {
	        out.value(string);
	    }
	    out.endArray();
	}

	/**
	 * Returns any value as text: strings as they are, booleans as "true" or "false", numbers in a
	 * canonical form, and objects or arrays as their JSON text. A null or any other token gives
	 * null.
	 */
	public static String readString(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		} else if (token == JsonToken.STRING) {
			return in.nextString();
		} else if (token == JsonToken.NUMBER) {
			// Whole numbers come back without a decimal part and others go through double. For 1e3
			// the plain form is "1000", all digits, so it returns "1000". For 12.0 the ".0" stays,
			// so it returns "12.0". For -7 the sign fails the digit test, so it returns "-7.0".
			String number = in.nextString();
			BigDecimal bigDecimal = new BigDecimal(number);
			if (isDigitsOnly(bigDecimal.toPlainString())) {
				try {
					return bigDecimal.longValue()+"";
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					return bigDecimal.doubleValue()+"";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (token == JsonToken.BOOLEAN) {
        	return in.nextBoolean()+"";
        }else if (token == JsonToken.BEGIN_OBJECT){
        	JSONObject jsonObject = readJsonObject(in);
        	if(jsonObject != null){
        		return jsonObject instanceof JSONObject ?NBSJSONObjectInstrumentation.toString(jsonObject):jsonObject.toString();
        	}
        }else if (token == JsonToken.BEGIN_ARRAY){
        	JSONArray jsonArray = readJsonArray(in);
        	if(jsonArray != null){
        		return jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray):jsonArray.toString();
        	}
        }else{
			in.skipValue();
			return null;
		}
		return null;
	}

	/**
	 * Builds a JSONObject from the object at the reader, recursing for nested objects and arrays
	 * and converting numbers the same way as readString. Members whose value is null are left out,
	 * so {"a":null,"b":1} yields {"b":1}. An exception stops the loop and is printed, and the
	 * members read so far are returned; the result is never null.
	 */
	private static JSONObject readJsonObject(JsonReader in) {
		JSONObject jsonObject = new JSONObject();
		try {
			in.beginObject();

			while (in.hasNext()) {
				String name = in.nextName();
				JsonToken token = in.peek();
				if (token == JsonToken.NULL) {
					in.nextNull();
				} else if (token == JsonToken.NUMBER) {
					String number = in.nextString();
					BigDecimal bigDecimal = new BigDecimal(number);
					if (isDigitsOnly(bigDecimal.toPlainString())) {
						try {
							jsonObject.put(name, bigDecimal.longValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							jsonObject.put(name, bigDecimal.doubleValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (token == JsonToken.STRING) {
					jsonObject.put(name, in.nextString());
				} else if (token == JsonToken.BOOLEAN) {
					jsonObject.put(name, in.nextBoolean());
				} else if (token == JsonToken.BEGIN_OBJECT){
					JSONObject tempJSONObject = readJsonObject(in);
					if(tempJSONObject != null){
						jsonObject.put(name, tempJSONObject);
					}
				}else if (token == JsonToken.BEGIN_ARRAY){
					JSONArray jsonArray = readJsonArray(in);
					if(jsonArray != null){
						jsonObject.put(name, jsonArray);
					}
				}else {
					in.skipValue();
					continue;
				}
				
			}
			in.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Array counterpart of readJsonObject. Null elements are dropped, so [1,null,"x"] becomes
	 * [1,"x"], and after an exception the elements read so far are returned.
	 */
	private static JSONArray readJsonArray(JsonReader in) {
		JSONArray jsonArray = new JSONArray();
		try {
			in.beginArray();
			
			while (in.hasNext()) {
				JsonToken token = in.peek();
				if (token == JsonToken.BEGIN_OBJECT){
					JSONObject tempJSONObject = readJsonObject(in);
					if(tempJSONObject != null){
						jsonArray.put(tempJSONObject);
					}
				}else if (token == JsonToken.BEGIN_ARRAY){
					JSONArray tempJSONArray = readJsonArray(in);
					if(tempJSONArray != null){
						jsonArray.put(tempJSONArray);
					}
				}else if (token == JsonToken.NULL) {
					in.nextNull();
				} else if (token == JsonToken.NUMBER) {
					String number = in.nextString();
					BigDecimal bigDecimal = new BigDecimal(number);
					if (isDigitsOnly(bigDecimal.toPlainString())) {
						try {
							jsonArray.put(bigDecimal.longValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							jsonArray.put(bigDecimal.doubleValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (token == JsonToken.STRING) {
					jsonArray.put(in.nextString());
				} else if (token == JsonToken.BOOLEAN) {
					jsonArray.put(in.nextBoolean());
				} else {
					in.skipValue();
					continue;
				}
				
			}
			
			in.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
    /**
     * Accepts a number or a numeric string, trimmed, and returns its int value. Blank or
     * unparsable text gives null, and the text is consumed either way.
     */
    public static Number readInteger(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		} else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
			try {
				String value = in.nextString();
				if(value == null || value.trim().equals("")){
					return null;
				}
				value = value.trim();
				BigDecimal bigDecimal = new BigDecimal(value);
				// intValue drops the fraction and keeps only the low 32 bits, so "12.9" gives 12
				// and 3000000000 gives -1294967296.
				return bigDecimal.intValue();
			} catch (Exception e) {
				return null;
			}
		} else {
			in.skipValue();
			return null;
		}
	}

	/**
	 * Same rules as readInteger but returns a long: "12.9" gives 12, and values beyond the long
	 * range keep only their low 64 bits.
	 */
	public static Number readLong(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		} else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
			try {
				String value = in.nextString();
				if(value == null || value.trim().equals("")){
					return null;
				}
				value = value.trim();
				BigDecimal bigDecimal = new BigDecimal(value);
				return bigDecimal.longValue();
			} catch (Exception e) {
				return null;
			}
		} else {
			in.skipValue();
			return null;
		}
	}

	/**
	 * A real JSON boolean is returned as it is, but strings and numbers go through text matching.
	 * So a JSON false returns false, while the text "false" and the number 0 return null.
	 */
	public static Boolean readBoolean(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.BOOLEAN) {
			return in.nextBoolean();
		} else if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		} else if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
			try {
				String value = in.nextString();
				if(value == null || value.trim().equals("")){
					return null;
				}
				value = value.trim();
				// Only "true" or "1" map to true; any other text yields null
				if(value.trim().equalsIgnoreCase("true") || value.equals("1")){
					return true;
				}else{
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		} else {
			in.skipValue();
			return null;
		}
	}

	/**
	 * Converts a number or numeric string to double through BigDecimal, so "1e3" gives 1000.0 and
	 * " 2.5 " gives 2.5 after trimming. Null, blank and unparsable input follow readInteger.
	 */
	public static Number readDouble(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		} else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
			try {
				String value = in.nextString();
				if(value == null || value.trim().equals("")){
					return null;
				}
				value = value.trim();
				BigDecimal bigDecimal = new BigDecimal(value);
				return bigDecimal.doubleValue();
			} catch (Exception e) {
				return null;
			}
		} else {
			in.skipValue();
			return null;
		}
	}

	/**
	 * Float counterpart of readDouble; magnitudes beyond float range become infinity.
	 */
	public static Number readFloat(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		} else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
			try {
				String value = in.nextString();
				if(value == null || value.trim().equals("")){
					return null;
				}
				value = value.trim();
				BigDecimal bigDecimal = new BigDecimal(value);
				return bigDecimal.floatValue();
			} catch (Exception e) {
				return null;
			}
		} else {
			in.skipValue();
			return null;
		}
	}
	
	/**
	 * For an array, only the string elements are kept, so ["a",1,"b"] gives [a, b]. A string value
	 * is parsed as JSON text with the given Gson, so "[\"x\"]" gives [x]. Any other token is
	 * skipped and gives null.
	 */
	public static ArrayList<String> readArrayList(JsonReader reader,Gson gson) throws IOException{
		ArrayList<String> list = null;
	    JsonToken token = reader.peek();
	    if(token == JsonToken.BEGIN_ARRAY){
	    	list = new ArrayList<String>(); 
	    	reader.beginArray();
	           while (reader.hasNext()) {
	               if(reader.peek() == JsonToken.STRING)
	                   list.add(reader.nextString());
	               else
	                   reader.skipValue();
	           }
	           reader.endArray();
	           
	    }else if(token == JsonToken.STRING){
	    	String valueStr = reader.nextString();
	    	Type collectionType = new TypeToken<ArrayList<String>>(){}.getType();  
	    	list = gson instanceof Gson? NBSGsonInstrumentation.fromJson(gson, valueStr, collectionType):gson.fromJson(valueStr, collectionType);
	    }else{
	    	reader.skipValue();
	    }
    	return list;
	}

	/**
	 * Same behaviour as readArrayList but builds a LinkedList.
	 */
	public static LinkedList<String> readLinkedList(JsonReader in,Gson gson) throws IOException{
		LinkedList<String> list = null;
	    JsonToken token = in.peek();
	    if(token == JsonToken.BEGIN_ARRAY){
	    	list = new LinkedList<String>(); 
	    	in.beginArray();
	           while (in.hasNext()) {
	               if(in.peek() == JsonToken.STRING)
	                   list.add(in.nextString());
	               else
	            	   in.skipValue();
	           }
	           in.endArray();
	           
	    }else if(token == JsonToken.STRING){
	    	String valueStr = in.nextString();
	    	Type collectionType = new TypeToken<LinkedList<String>>(){}.getType();  
	    	list = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, valueStr, collectionType):gson.fromJson(valueStr, collectionType);
	    }else{
	    	in.skipValue();
	    }
    	return list;
	}
	/**
	 * True only for a non-blank string of ASCII digits after trimming. A sign, decimal point or
	 * exponent makes it false, and that sends a number to the double path.
	 */
	private static boolean isDigitsOnly(String str)
	  {
	    if ((str == null) || (str.trim().equals("")))
	      return false;

	    str = str.trim();
	    Pattern pattern = Pattern.compile("[0-9]+");
	    return pattern.matcher(str).matches();
	  }
}
