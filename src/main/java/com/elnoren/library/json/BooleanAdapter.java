/*
 * Reads and writes booleans for Gson through JsonValueReader, so a value can arrive as a boolean,
 * a number or a string; writes pass the Boolean straight to the writer.
 */
package com.elnoren.library.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter {
	@Override
	public Object read(JsonReader reader) throws IOException {
		return readBoolean(reader);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeBoolean(out, (Boolean) value);
	}
	
	public void writeBoolean(JsonWriter out, Boolean value)throws IOException{
		out.value(value);
	}
	
	//解析成 boolean型的数据
	public Boolean readBoolean(JsonReader in){
		// Any exception from the reader is printed and becomes null, so the error is never passed
		// on to Gson.
		try {
		    return JsonValueReader.readBoolean(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
