/*
 * Gson adapter for String that reads through JsonValueReader.readString, turning booleans,
 * numbers, objects and arrays into text, and writes the value as a plain JSON string.
 */
package com.elnoren.library.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter {
	@Override
	public Object read(JsonReader reader) throws IOException {
		return readString(reader);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeString(out, (String) value);
	}
	
	public void writeString(JsonWriter out, String value)throws IOException{
		out.value(value);
	}
	
	//解析成String型的数据
	public String readString(JsonReader in)throws IOException{
		// Exceptions from the reader are printed and then fall through to null.
		try {
			return JsonValueReader.readString(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
