/*
 * Gson type adapter for String fields. Reading goes through JsonValueReaders.readString, which
 * turns numbers, booleans, objects and arrays into text; writing emits a JSON string, or null.
 */
package com.gartetor.common.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<Object>{
	@Override
	public Object read(JsonReader in) throws IOException {
		return readString(in);
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		writeString(out, (String)value);
	}
	
	public void writeString(JsonWriter out,String value) throws IOException{
		out.value(value);
	}
	
	/**
	 * Exceptions from the reader are printed and the field becomes null.
	 */
	public String readString(JsonReader in) throws IOException{
		String value = null;
		try {
			value = JsonValueReaders.readString(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
